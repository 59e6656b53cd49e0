/*
 * Wraps an optional Head and Body as a MSG element and hands each part's writing and reading to
 * that part's own setParentElement and parseToObject. toString builds MSG under a throwaway "doc"
 * root and returns it with an XML declaration. parseToObject finds MSG, turns each HEAD or BODY
 * child back into text and gives it to a fresh Head or Body. A null part is skipped on write and
 * stays null on read.
 */
package com.pelnetro.ucap.pattern.bean;

import com.pelnetro.ucap.pattern.MsgUtils;
import com.pelnetro.ucap.util.Dom4jUtil;

import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Top-level message with an optional HEAD and an optional BODY under MSG.
 */
public class Msg implements IBase {
	private Head head = null;
	private Body body = null;
	
	public Head getHead() {
		return head;
	}

	public void setHead(Head head) {
		this.head = head;
	}

	public Body getBody() {
		return body;
	}

	public void setBody(Body body) {
		this.body = body;
	}
	
	public String toString() {
		Document doc =  DocumentHelper.createDocument();
		Element root =  doc.addElement("doc");
		Element el = this.setParentElement(root);
		// Only this class prepends an XML declaration. The nested beans return bare elements so
		// they can be embedded in a parent.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"+el.asXML();
	}

	@Override
	public Element setParentElement(Element el) {
		Element msgEl = el.addElement("MSG");
		// Head is added before Body, so HEAD comes before BODY in the output.
		if(null != head) {head.setParentElement(msgEl);}
		if(null != body) {body.setParentElement(msgEl);}
		return msgEl;
	}
	
	/**
	 * 测试用
	 * @param arg
	 */
	public static void main(String[] arg) {
		// Parses a sample message and prints the rows that MsgUtils extracts from it.
		Msg m = new Msg();
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><MSG><HEAD><VAR></VAR><SRC></SRC><DES></DES><APP>abc</APP><MSGID></MSGID><CORID></CORID><WORKDATE></WORKDATE><PERSONNEL></PERSONNEL><REPLY></REPLY><PRIORITY></PRIORITY><BIZTYPE>aaa</BIZTYPE><RESERVE></RESERVE></HEAD><BODY><DATA><TABLES><TABLE><ROWS><ROW><ITEM name=\"sex\"><VALUE>男</VALUE></ITEM><ITEM name=\"age\"><VALUE>24</VALUE></ITEM></ROW></ROWS></TABLE></TABLES></DATA></BODY></MSG>";
		// parseToObject ignores m's own fields and returns a new Msg, or null if the text has no
		// MSG root.
		m = (Msg)m.parseToObject(xml);
		Map<String, String[][]> map =  MsgUtils.getRows(m);
		System.out.println(map.toString());
	}

	@Override
	public Object parseToObject(String xml) {
		Document doc = Dom4jUtil.getInstance().getXmlDocByString(xml);
		if(doc == null) {return null;}
		// Searched from the document node, this matches only a root element named MSG.
		Element msgEl = (Element)doc.selectSingleNode("MSG");
		if(null != msgEl) {
			Msg msg = new Msg();
			Element HeadEl = (Element)msgEl.selectSingleNode("HEAD");
			if(null != HeadEl) {
				Head bh = new Head();
				// HEAD is written out as text and parsed again by Head, so if Head.parseToObject
				// returns null the message keeps a null head.
				msg.setHead((Head)bh.parseToObject(HeadEl.asXML()));
			}
			
			Element bodyEl = (Element)msgEl.selectSingleNode("BODY");
			if(null != bodyEl) {
				Body temBody = new Body();
				msg.setBody((Body)temBody.parseToObject(bodyEl.asXML()));
			}
			return msg;
		} else {
			return null;
		}
		
	}
	
	public Msg(Head head, Body body) {
		this.head = head;
		this.body = body;
	}
	public Msg() {}
}
