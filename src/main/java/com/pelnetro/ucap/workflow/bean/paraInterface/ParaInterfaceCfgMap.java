/*
 * Builds an in-memory table of parameter-interface configurations by parsing an XML file or stream
 * with Commons Digester, without DTD validation and with external entity features switched off.
 * Each parsed configuration is passed to addParaInterfaceConfigure, which files it under its id
 * for getParaInterfaceConfigureById. The map stays null until the first configuration is added,
 * and the lookup and toString methods treat null as empty. Parse errors are printed, not thrown,
 * so a bad file yields an instance with fewer or no entries.
 */
package com.pelnetro.ucap.workflow.bean.paraInterface;

import com.pelnetro.ucap.util.DigesterUtil;
import com.pelnetro.ucap.workflow.bean.BeanResource;
import com.pelnetro.ucap.workflow.picServlet.PicServletUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.digester.Digester;
import org.xml.sax.SAXException;

/**
 * 调用外部参数服务接口配置bean
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ParaInterfaceCfgMap implements BeanResource {
	private static final long serialVersionUID = 1L;
	private Map paraInterfaceConfigures; // 配置

	public ParaInterfaceCfgMap(){
		// Delegates to the path constructor, using the path returned by
		// PicServletUtil.getUcapParaInterfaceConfigure().
		this(PicServletUtil.getUcapParaInterfaceConfigure());
		
	}
	
	public ParaInterfaceCfgMap(String ucap_para_interface_configure){
		File file = new File(ucap_para_interface_configure);
		Digester digester = new Digester();
		digester.setValidating(false); // 不需要验证
		disableExternalEntities(digester);
		// Pushing this makes the instance the root of the Digester stack, the object that rules
		// naming addParaInterfaceConfigure can act on.
		digester.push(this);
		String xpathExpression = "doc/interface";
		DigesterUtil.getInstance().setResource(digester, xpathExpression, "setContent","addParaInterfaceConfigure", ParaInterfaceConfigure.class);
		try {
			// IOException and SAXException are only printed, so the constructor still returns and
			// keeps any entries added before the failure.
			digester.parse(file);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 构造函数，创建一个 ParaInterfaceCfgMap 实例
	 * @param input
	 */
	public ParaInterfaceCfgMap(InputStream input){
		Digester digester = new Digester();
		digester.setValidating(false); // 不需要验证
		disableExternalEntities(digester);
		digester.push(this);
		String xpathExpression = "doc/interface";
		DigesterUtil.getInstance().setResource(digester, xpathExpression, "setContent","addParaInterfaceConfigure", ParaInterfaceConfigure.class);
		try {
			digester.parse(input);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭外部实体解析
	 * @param digester
	 */
	private static void disableExternalEntities(Digester digester){
		// If the parser rejects either feature, the error is printed and parsing still goes ahead
		// with the parser's own setting.
		try {
			digester.setFeature("http://xml.org/sax/features/external-general-entities", false);
			digester.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return 返回 paraInterfaceConfigures
	 */
	public Map getParaInterfaceConfigures() {
		return paraInterfaceConfigures;
	}
	/**
	 * @param paraInterfaceConfigures 要设置的 paraInterfaceConfigures
	 */
	public void setParaInterfaceConfigures(Map paraInterfaceConfigures) {
		this.paraInterfaceConfigures = paraInterfaceConfigures;
	}
	
	/**
	 * 将新建立的外部参数服务接口序列配置加入，并随ParaInterfaceCfgMap 的创建而被创建
	 * @param paraInterfaceConfigure
	 */
	public void addParaInterfaceConfigure(ParaInterfaceConfigure paraInterfaceConfigure){
		// 在创建map时，如果map为null，则new一个HashMap给它
		if (null == paraInterfaceConfigures){
			// The map is created lazily, so an instance whose document holds no interface element
			// keeps a null map.
			paraInterfaceConfigures = new HashMap();
		}
		// Keys are the configuration ids, so a later entry with an id already present replaces the
		// earlier one.
		paraInterfaceConfigures.put(paraInterfaceConfigure.getId(), paraInterfaceConfigure);
	}
	
	public String toString(){
		String str = "";
		Map paraInterfaceConfigures = getParaInterfaceConfigures();
		if (paraInterfaceConfigures == null){
			return str;
		}
		String paraInterfaceConfigure = ""; 
		Iterator it = paraInterfaceConfigures.entrySet().iterator();
		while (it.hasNext()){
			Map.Entry entry = (Map.Entry)it.next();
			ParaInterfaceConfigure f = (ParaInterfaceConfigure)entry.getValue();
			paraInterfaceConfigure = paraInterfaceConfigure + "{" + f.toString() + "},";
		}
		// The trailing comma is dropped before wrapping: two entries build "{a},{b}," and then
		// "[{a},{b}]"; an empty map returns "".
		if(paraInterfaceConfigure.length()>0)
			str += "[" + paraInterfaceConfigure.substring(0, paraInterfaceConfigure.length() - 1) + "]";
		return str;
	}

	/**
	 * 通过ParaInterfaceId的值得到ParaInterfaceConfigure
	 * @param id
	 * @return
	 */
	public ParaInterfaceConfigure getParaInterfaceConfigureById(String id) {
		// Returns null if no interface was ever added, because the map is then still null.
		if (paraInterfaceConfigures == null){
			return null;
		}
		return (ParaInterfaceConfigure) paraInterfaceConfigures.get(id);
	}

}
