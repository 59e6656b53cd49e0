/*
 * Carries one named value and maps it to an ITEM element: the name attribute holds the name and
 * the VALUE child holds the text. Parameters writes and reads lists of these.
 */
package com.pelnetro.ucap.pattern.bean;

import com.pelnetro.ucap.util.Dom4jUtil;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class Item implements IBase {
	private String name = "";
	private String value = "";
	public Item() {}
	public Item(String name, String value) {
		this.name = name;
		this.value = value;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
	public String toString() {
		Document doc =  DocumentHelper.createDocument();
		Element root =  doc.addElement("doc");
		Element el = this.setParentElement(root);
		return el.asXML();
	}

	@Override
	public Element setParentElement(Element el) {
		Element item = el.addElement("ITEM");
		if(StringUtils.isEmpty(this.getName())) {this.setName("");}
		item.addAttribute("name", this.getName());
		Element valueEl = item.addElement("VALUE");
		if(StringUtils.isEmpty(this.getValue())) {this.setValue("");}
		valueEl.setText(this.getValue());
		
		return item;
	}
	@Override
	public Object parseToObject(String xml) {
		Document doc = Dom4jUtil.getInstance().getXmlDocByString(xml);
		if(doc == null) {return null;}
		Element nameEl = (Element)doc.selectSingleNode("ITEM");
		String name = "";
		String value = "";
		if(null != nameEl) {
			name = nameEl.attributeValue("name");
			
			Element valueEl = (Element)nameEl.selectSingleNode("VALUE");
			if(null != valueEl) {
				value = valueEl.getText();
			}
			Item item = new Item();
			item.setName(name);
			if(StringUtils.isEmpty(value)) {
				item.setValue("");
			} else {
				item.setValue(value);
			}
			return item;
		} else {
			return null;
		}
		
	}
}
