/*
 * Maps a named table holding one Rows block to and from a TABLE element. Writing always emits a
 * name attribute and a ROWS child, and reading restores the name and, when a ROWS child exists,
 * the rows through Rows.parseToObject.
 */
package com.pelnetro.ucap.pattern.bean;

import com.pelnetro.ucap.util.Dom4jUtil;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 表实体类
 */
public class Table implements IBase {
	private String name = "";
	private Rows rows = null;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Rows getRows() {
		return rows;
	}
	public void setRows(Rows rows) {
		this.rows = rows;
	}
	@Override
	public String toString() {
		Document doc = DocumentHelper.createDocument();
		Element root= doc.addElement("doc");
		Element el = setParentElement(root);
		return el.asXML();
	}
	public Element setParentElement(Element el) {
		Element table =el.addElement("TABLE");
		// Serializing changes this object: a null name becomes empty and a null rows field is
		// replaced by a new Rows, so both stay set afterwards.
		if(StringUtils.isEmpty(getName())){
			setName("");
		}
		table.addAttribute("name",getName());
		if(rows==null){
			rows = new Rows();
		}
		rows.setParentElement(table);
		return table;
	}
	public Object parseToObject(String xml) {
		Document doc = Dom4jUtil.getInstance().getXmlDocByString(xml);
		if(doc==null){
			return null;
		}
		Element tableEl = (Element)doc.selectSingleNode("TABLE");
		if(tableEl!=null){
			Table  table = new Table();
			table.setName(tableEl.attributeValue("name")==null?"":tableEl.attributeValue("name"));
			// Without a ROWS child the parsed table keeps rows as null, yet writing it back would
			// add an empty ROWS.
			Element rowsEl = (Element)tableEl.selectSingleNode("ROWS");
			if(rowsEl!=null){
				Rows rows = new Rows();
				rows = (Rows)rows.parseToObject(rowsEl.asXML());
				table.setRows(rows);
			}
			return table;
		}else{
			return null;
		}
	}
	public Table(String name, Rows rows) {
		super();
		this.name = name;
		this.rows = rows;
	}
	public Table(){};
	
}
