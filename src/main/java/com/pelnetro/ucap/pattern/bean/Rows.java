/*
 * Wraps a list of Row objects as a ROWS XML element and rebuilds that list from ROWS text. Writing
 * delegates each row to Row.setParentElement under the new element, and reading reparses each ROW
 * child through Row.parseToObject.
 */
package com.pelnetro.ucap.pattern.bean;

import com.pelnetro.ucap.util.Dom4jUtil;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 行实体类
 */

public class Rows implements IBase{
	private List<Row> rowList = null;
	public Rows(){}
	public Rows(List<Row> rowList){
		this.rowList = rowList;
	}
	public List<Row> getRowList() {
		return rowList;
	}
	public void setRowList(List<Row> rowList) {
		this.rowList = rowList;
	}
	
	@Override
	public String toString() {
		Document doc = DocumentHelper.createDocument();
		Element root= doc.addElement("doc");
		Element el = setParentElement(root);
		return el.asXML();
	}
	public Element setParentElement(Element el) {
		Element rows=el.addElement("ROWS");
		// A null or empty list still emits an empty ROWS element.
		if(getRowList()!=null&&getRowList().size()>0){
			for(Row row:getRowList()){
				row.setParentElement(rows);
			}
			return rows;
		}else{
			 return rows;
		}
	}
	
	 /**
     * <p>Description: 从xml字符串解析出实体</p>
     */
	public Object parseToObject(String xml) {
		Document doc = Dom4jUtil.getInstance().getXmlDocByString(xml);
		if(doc==null){
			return null;
		}
		// ROWS must be the document root; any other root makes this return null.
		Element rowsEl = (Element)doc.selectSingleNode("ROWS");
		if(rowsEl!=null){
			List rowElList = rowsEl.selectNodes("ROW");
			Element rowEl = null;
			List<Row> listRow = new ArrayList<Row>();
			if(rowElList!=null&&rowElList.size()>0){
				Row row = new Row();
				Row temRow = null;
				for(Object obj:rowElList){
					if(obj!=null){
						rowEl = (Element)obj;
						temRow = (Row)row.parseToObject(rowEl.asXML());
						if(temRow!=null){
							listRow.add(temRow);
						}
					}
				}
			}
			// A ROWS element with no usable ROW children gives a Rows holding an empty list, not
			// null.
			Rows rows = new Rows();
			rows.setRowList(listRow);
			return rows;
		}else{
			return null;
		}
	}
	
}
