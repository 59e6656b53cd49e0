/*
 * Converts a row of Item objects plus an optional operation flag to and from a ROW XML element,
 * which sits inside ROWS and holds ITEM children. Parsing turns each ITEM child back into XML text
 * and hands it to Item's own parser.
 */
package com.pelnetro.ucap.pattern.bean;

import com.pelnetro.ucap.util.Dom4jUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * ROW实体
 */
public class Row implements IBase{
	private List<Item> items = null;
	private String operation = "";
	public Row(){}
	public Row(List<Item> items,String operation){
		this.items = items;
		this.operation = operation;
	}
	public List<Item> getItems() {
		return items;
	}
	public void setItems(List<Item> items) {
		this.items = items;
	}
	public String getOperation() {
		return operation;
	}
	public void setOperation(String operation) {
		this.operation = operation;
	}
	@Override
	public String toString() {
		Document doc = DocumentHelper.createDocument();
		Element root= doc.addElement("doc");
		// The throwaway doc root only gives ROW a parent; the returned string is the ROW element
		// alone, not the doc wrapper.
		Element el = setParentElement(root);
		return el.asXML();
	}
	public Element setParentElement(Element el) {
		Element row = el.addElement("ROW");
		// An empty or null operation writes no attribute, so parsing that XML back gives a null
		// operation rather than the empty string.
		if(StringUtils.isNotEmpty(getOperation())){
			row.addAttribute("operation",getOperation());
		}
		if(getItems()!=null&&getItems().size()>0){
			for(Item item:getItems()){
				item.setParentElement(row);
			}
			return row;
		}else{
			 return row;
		}
	}
	public Object parseToObject(String xml) {
		Document doc = Dom4jUtil.getInstance().getXmlDocByString(xml);
		if(doc==null){
			return null;
		}
		// The path is relative to the document, so ROW must be the root of the given XML; any
		// other root makes this return null.
		Element rowEl = (Element)doc.selectSingleNode("ROW");
		if(rowEl!=null){
			List itemList = rowEl.selectNodes("ITEM");
			Element itemEl = null;
			List<Item> listIt = new ArrayList<Item>();
			if(itemList!=null&&itemList.size()>0){
				Item item = new Item();
				Item temItem = null;
				for(Object obj:itemList){
					if(obj!=null){
						itemEl = (Element)obj;
						// One reused prototype reparses each ITEM from its own serialized text,
						// and null results are dropped.
						temItem = (Item)item.parseToObject(itemEl.asXML());
						if(temItem!=null){
							listIt.add(temItem);
						}
					}
				}
			}
			Row row = new Row();
			row.setItems(listIt);
			row.setOperation(rowEl.attributeValue("operation"));
			return row;
		}else{
			return null;
		}
	}
	
}
