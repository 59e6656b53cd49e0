/*
 * Reads ucap_element_fk_cfg.xml under the WEB-INF path into FkTable objects once, on the first
 * getInstance call, and serves them by table name. Digester rules cover three levels: each
 * doc/table becomes an FkTable passed to addTable, each field inside it an FkField passed to the
 * table's addField, and each sort inside a field an FkSort passed to the field's addFkSort. XML
 * attributes fill the bean properties with the same names.
 */
package com.pelnetro.ucap.element;

import com.pelnetro.ucap.util.EnvironmentUtil;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.digester.Digester;
import org.xml.sax.SAXException;

public class LoadElementFkCfg {

	/**
	 * Stays null until the first table is added, so it is null when the file yields no tables; a
	 * repeated table name replaces the earlier one.
	 */
	public Map<String,FkTable> tab;//所有表，每个表名称不同
	private static LoadElementFkCfg lefc=null;
	/**
	 * 单例模式
	 * */
	public static synchronized LoadElementFkCfg getInstance(){
		if(lefc==null){
			lefc=new LoadElementFkCfg();
			lefc.initOption();
		}
		return lefc;
	}
	/**
	 * 初始化
	 * */
	public void initOption(){
		String filename=EnvironmentUtil.getInstance().getWebInfPath()+File.separator+"ucap_element_fk_cfg.xml";
		File file=new File(filename);
		Digester digester=new Digester();
		digester.push(this);
		this.setOptions(digester, "doc/table", "addTable", FkTable.class);
		try {
			digester.parse(file);
		} catch (IOException e) {
			// Parse errors are only printed; tables added before the failure remain.
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 设置表
	 * */
	public void setOptions(Digester digester,String xpathExpression,
			String method,Class c){
		digester.addObjectCreate(xpathExpression, c);
		digester.addSetProperties(xpathExpression);
		this.setOption(digester, xpathExpression+"/field", "addField",FkField.class);
		digester.addSetNext(xpathExpression, method, c.getName());
	}
	/**
	 * 设置字段
	 * */
	public void setOption(Digester digester,String xpathExpression,
			String method,Class c){
		digester.addObjectCreate(xpathExpression, c);
		digester.addSetProperties(xpathExpression);
		this.setSortOption(digester, xpathExpression+"/sort", "addFkSort",FkSort.class);
		digester.addSetNext(xpathExpression, method, c.getName());
	}
	/**
	 * 设置排序
	 * */
	public void setSortOption(Digester digester,String xpathExpression,
			String method,Class c){
		digester.addObjectCreate(xpathExpression, c);
		digester.addSetProperties(xpathExpression);
		digester.addSetNext(xpathExpression, method, c.getName());
	}
	/**
	 * 添加表
	 * */
	public void addTable(FkTable t){
		if(tab==null){
			tab=new LinkedHashMap<String,FkTable>();
		}
		tab.put(t.getTabName(), t);
	}
	/**
	 * 获取表
	 * */
	public FkTable getTableByTabName(String tabName){
		return tab==null?null:tab.get(tabName);
	}
}
