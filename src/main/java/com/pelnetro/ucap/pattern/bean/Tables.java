/*
 * Maps a list of Table objects to and from a TABLES element, the outermost level of the TABLE,
 * ROWS, ROW, ITEM nesting. Writing appends each table under the new element, and reading reparses
 * each TABLE child's serialized text with one reused Table prototype.
 */
package com.pelnetro.ucap.pattern.bean;

import com.pelnetro.ucap.util.Dom4jUtil;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 表的实体
 */
public class Tables implements IBase{
	private List<Table> listTable = null;
	public List<Table> getListTable() {
		return listTable;
	}
	public void setListTable(List<Table> listTable) {
		this.listTable = listTable;
	}
	
	@Override
	public String toString() {
		Document doc = DocumentHelper.createDocument();
		Element root= doc.addElement("doc");
		Element el = setParentElement(root);
		return el.asXML();
	}
	public Element setParentElement(Element el) {
		Element tables = el.addElement("TABLES");
		// Unlike in Rows and Row, an empty but non-null list also enters the loop, which then adds
		// nothing.
		if(getListTable()!=null){
			for(Table table:getListTable()){
				table.setParentElement(tables);
			}
			return tables;
		}else{
			 return tables;
		}
	}
	@SuppressWarnings("unchecked")
	public Object parseToObject(String xml) {
		Document doc = Dom4jUtil.getInstance().getXmlDocByString(xml);
		if(doc==null){
			return null;
		}
		// TABLES must be the document root; a different root, like a null document, returns null.
		Element tablesEl = (Element)doc.selectSingleNode("TABLES");
		if(tablesEl!=null){
			List tableElList = tablesEl.selectNodes("TABLE");
			Element tableEl = null;
			List<Table> listTB = new ArrayList<Table>();
			if(tableElList!=null&&tableElList.size()>0){
				Table table = new Table();
				Table tableTem = null;
				for(Object obj:tableElList){
					if(obj!=null){
						tableEl = (Element)obj;
						tableTem = (Table)table.parseToObject(tableEl.asXML());
						// Tables that fail to parse are skipped, so the list can be shorter than
						// the number of TABLE children.
						if(tableTem!=null){
							listTB.add(tableTem);
						}
					}
				}
			}
			Tables tables = new Tables();
			tables.setListTable(listTB);
			return tables;
		}else{
			return null;
		}
	}
	
	public Tables(List<Table> listTable) {
		super();
		this.listTable = listTable;
	}
	public Tables(){}
	
}
