/*
 * Holds an ordered list of Item objects and maps it to a PARAMETERS element with one ITEM child
 * per entry, in list order. Each entry is written and read by Item itself.
 */
package com.pelnetro.ucap.pattern.bean;

import com.pelnetro.ucap.util.Dom4jUtil;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class Parameters implements IBase {
	private List<Item> listItem = null;
	

	public List<Item> getListItem() {
		return listItem;
	}

	public void setListItem(List<Item> listItem) {
		this.listItem = listItem;
	}

	public String toString() {
		Document doc =  DocumentHelper.createDocument();
		Element root =  doc.addElement("doc");
		Element el = this.setParentElement(root);
		return el.asXML();
	}

	@Override
	public Element setParentElement(Element el) {
		Element parametersEl = el.addElement("PARAMETERS");
		
		if(null != listItem) {
			for(Item item : listItem) {
				item.setParentElement(parametersEl);
			}
			return parametersEl;	
		} else {
			return parametersEl;	
		}
	}

	@Override
	public Object parseToObject(String xml) {
		Document doc = Dom4jUtil.getInstance().getXmlDocByString(xml);
		if(doc == null) {return null;}
		Element parametersEl = (Element)doc.selectSingleNode("PARAMETERS");
		if(null != parametersEl) {
			List list = parametersEl.selectNodes("ITEM");
			Element itemEl = null;
			Item temItem = null;
			List<Item> itemList2 = new ArrayList<Item>();
			if(null != list && list.size() > 0) {
				// One Item serves only as the parser for every child. Each child is re-serialized
				// as its own document, and null results are dropped.
				Item item = new Item();
				
				for (Object obj : list) {
					if (null != obj) {
						itemEl = (Element)obj;
						temItem = (Item)item.parseToObject(itemEl.asXML());
						if(null != temItem) {
							itemList2.add(temItem);
						}
					}
				}
			}
			Parameters parameters = new Parameters();
			parameters.setListItem(itemList2);
			return parameters;
		} else {
			return null;
		}
		
	}
	public Parameters(List<Item> listItem) {
		this.listItem = listItem;
	}
	
	public Parameters() {}
	
}
