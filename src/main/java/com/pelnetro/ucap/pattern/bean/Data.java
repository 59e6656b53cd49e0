/*
 * Models the DATA part of a message body: optional Parameters and Tables sections plus a message
 * type and message text, written to and read from a DATA XML element. Nested sections are handed
 * to their own setParentElement and parseToObject. Each one receives its child element
 * re-serialized as a standalone document whose root it expects.
 */
package com.pelnetro.ucap.pattern.bean;

import com.pelnetro.ucap.util.Dom4jUtil;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class Data implements IBase {
	private Parameters parameters = null;
	private Tables tables = null;
	private String messageType ;//String(3),消息类型  :001	请求	     002	应答	  003	通知	    004	数据广播
	private String messageInfo;//String(255),消息内容  当MESSAGETYPE为004时，MESSAGEINFO为数据广播内容
	
	public String getMessageType() {
		return messageType;
	}
	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}
	public String getMessageInfo() {
		return messageInfo;
	}
	public void setMessageInfo(String messageInfo) {
		this.messageInfo = messageInfo;
	}
	public Parameters getParameters() {
		return parameters;
	}
	public void setParameters(Parameters parameters) {
		this.parameters = parameters;
	}
	public Tables getTables() {
		return tables;
	}
	public void setTables(Tables tables) {
		this.tables = tables;
	}
	
	public String toString() {
		Document doc =  DocumentHelper.createDocument();
		Element root =  doc.addElement("doc");
		Element el = this.setParentElement(root);
		return el.asXML();
	}
	@Override
	public Element setParentElement(Element el) {
		Element parametersEl = el.addElement("DATA");
		if(null != parameters) {parameters.setParentElement(parametersEl);}
		if(null != tables) {tables.setParentElement(parametersEl);}
		if(StringUtils.isNotEmpty(this.getMessageType())) {
			parametersEl.addElement("MESSAGETYPE").setText(this.getMessageType());
		}
		if(StringUtils.isNotEmpty(this.getMessageInfo())) {
			parametersEl.addElement("MESSAGEINFO").setText(this.getMessageInfo());
		}
		return parametersEl;
	}
	@Override
	public Object parseToObject(String xml) {
		Document doc = Dom4jUtil.getInstance().getXmlDocByString(xml);
		if(doc == null) {return null;}
		Element dataEl = (Element)doc.selectSingleNode("DATA");
		if(null != dataEl) {
			Data data = new Data();
			Element parametersEl = (Element)dataEl.selectSingleNode("PARAMETERS");
			if(null != parametersEl) {
				Parameters parameters = new Parameters();
				data.setParameters((Parameters)parameters.parseToObject(parametersEl.asXML()));
			}
			
			Element tablesEl = (Element)dataEl.selectSingleNode("TABLES");
			if(null != tablesEl) {
				Tables tbs = new Tables();
				data.setTables((Tables)tbs.parseToObject(tablesEl.asXML()));			
			}
			
			Element typeEl = (Element)dataEl.selectSingleNode("MESSAGETYPE");
			if(null != typeEl) {data.setMessageType(typeEl.getText());	}
			
			Element infoEl = (Element)dataEl.selectSingleNode("MESSAGEINFO");
			if(null != infoEl) {data.setMessageInfo(infoEl.getText());}
			return data;
		} else {
			return null;
		}
		
	}
	/**
	 * These single-argument constructors fill just one part and leave the others null, and
	 * setParentElement then skips the null parts.
	 */
	public Data(Tables tables) {
		this.tables = tables;
	}
	public Data(Parameters parameters) {
		this.parameters = parameters;
	}
	public Data(String messageType,String messageInfo) {
		this.messageType = messageType;
		this.messageInfo = messageInfo;
	}
	public Data() {}
}
