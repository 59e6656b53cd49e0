/*
 * Wraps a BizHead and a Data into one BODY XML element and reads them back, handing each part's
 * XML to that part's own setParentElement and parseToObject.
 */
package com.pelnetro.ucap.pattern.bean;

import com.pelnetro.ucap.util.Dom4jUtil;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class Body implements IBase {
	private BizHead bizHead = null;
	private Data data = null;
	public Body(BizHead bizHead, Data data) {
		this.bizHead = bizHead;
		this.data= data;
	}
	
	public Body() {}
	public BizHead getBizHead() {
		return bizHead;
	}
	public void setBizHead(BizHead bizHead) {
		this.bizHead = bizHead;
	}
	public Data getData() {
		return data;
	}
	public void setData(Data data) {
		this.data = data;
	}
	
	public String toString() {
		Document doc =  DocumentHelper.createDocument();
		Element root =  doc.addElement("doc");
		Element el = this.setParentElement(root);
		return el.asXML();
	}
	@Override
	public Element setParentElement(Element el) {
		Element bodyEl = el.addElement("BODY");
		if(null != bizHead) {bizHead.setParentElement(bodyEl);}
		if(null != data) {data.setParentElement(bodyEl);}	
		return bodyEl;
		
	}
	@Override
	public Object parseToObject(String xml) {
		Document doc = Dom4jUtil.getInstance().getXmlDocByString(xml);
		if(doc == null) {return null;}
		// This matches only when BODY is the document root.
		Element bodyEl = (Element)doc.selectSingleNode("BODY");
		if(null != bodyEl) {
			Body body = new Body();
			Element bizHeadEl = (Element)bodyEl.selectSingleNode("BIZHEAD");
			if(null != bizHeadEl) {
				BizHead bh = new BizHead();
				// The child element is re-serialized so that it becomes the root
				// BizHead.parseToObject looks for. If that parse yields null, the field is set to
				// null.
				body.setBizHead((BizHead)bh.parseToObject(bizHeadEl.asXML()));
				
			}
			Element dataEl = (Element)bodyEl.selectSingleNode("DATA");
			if(null != dataEl) {
				Data temData = new Data();
				body.setData((Data)temData.parseToObject(dataEl.asXML()));
			}
			
			
			return body;
		} else {
			return null;
		}
	}

	
}
