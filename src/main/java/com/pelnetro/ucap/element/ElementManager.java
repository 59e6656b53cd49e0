/*
 * Loads a tree of table settings from ucap_element_para_cfg.xml under the WEB-INF path into
 * PushElement objects, then flattens that tree into a second map. The shared instance is built and
 * parsed once, on the first getInstance call. Digester calls addElement for each top-level option
 * and addSubElement on the parent for each nested one. getOptionsByTabName finds top-level
 * entries, and getElementByTabName finds entries at any depth.
 */
package com.pelnetro.ucap.element;

import com.pelnetro.ucap.util.EnvironmentUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.digester.Digester;
import org.xml.sax.SAXException;

public class ElementManager {
	/**
	 * Top-level entries keyed by table name, in file order; a repeated name replaces the earlier
	 * entry.
	 */
	private Map<String,PushElement> element=new LinkedHashMap<String,PushElement>();//ucap_element_para_cfg.xml
	private static ElementManager em=null;
	/**
	 * Counts setOptions calls to limit how deep the nested option rules go; nothing resets it.
	 */
	private int num=1;
	private Map<String,PushElement> allElement=new HashMap<String,PushElement>();
	/**
	 * 单例模式
	 * */
	public static synchronized ElementManager getInstance(){
		if(em==null){
			em=new ElementManager();
			em.initOption();
		}
		return em;
	}
	/**
	 * 初始化
	 * */
	public void initOption(){
		String filename=EnvironmentUtil.getInstance().getWebInfPath()+File.separator+"ucap_element_para_cfg.xml";
		File file=new File(filename);
		Digester digester=new Digester();
		// The manager sits at the bottom of the Digester stack, so doc/option objects are handed
		// to its addElement.
		digester.push(this);
		this.setOptions(digester, "doc/option", "addElement", PushElement.class);
		try {
			digester.parse(file);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		//获取所有的表，包括子表
		Iterator<String> iter=element.keySet().iterator();
		while(iter.hasNext()){
			String key=iter.next();
			PushElement subEl=element.get(key);
			this.getAllOption(subEl);
		}
	}
	/**
	 * 获取子表集合
	 * */
	private void getAllOption(PushElement pushElement){
		// Walks the tree depth-first; if a table name appears at two levels, the entry visited
		// last is kept.
		allElement.put(pushElement.getTabName(), pushElement);
		Map<String,PushElement> emap=pushElement.getSubElement();
		if(emap==null||emap.isEmpty()){
			return;
		}else{
			Iterator<String> iter=emap.keySet().iterator();
			while(iter.hasNext()){
				String key=iter.next();
				this.getAllOption(emap.get(key));
			}
		}
	}
	/**
	 * 设置参数
	 * */
	public void setOptions(Digester digester,String xpathExpression,
			String method,Class c){
		num++;
		digester.addObjectCreate(xpathExpression, c);
		digester.addSetProperties(xpathExpression);
		digester.addSetNext(xpathExpression, method, c.getName());
		// num goes 2, 3, ..., 10 over nine calls, so rules cover doc/option plus eight nested
		// option levels; options nested deeper get no rules.
		if(num<10){
			this.setOptions(digester, xpathExpression+"/option", "addSubElement", PushElement.class);
		}
	}
	/**
	 * 获取表配置
	 * */
	public PushElement getOptionsByTabName(String tabName){
		return element.get(tabName);
	}
	/**
	 * 获取子表配置
	 * */
	public PushElement getElementByTabName(String tabName){
		return allElement.get(tabName);
	}
	/**
	 * 添加表
	 * */
	public void addElement(PushElement e){
		if(element==null){
			element=new LinkedHashMap<String,PushElement>();
		}
		element.put(e.getTabName(), e);
	}
	/**
	 * 获取所有表，包括子表
	 * */
	public Map<String,PushElement> getAllElement(){
		return allElement;
	}
}
