/*
 * Holds the business header of a message as five strings and converts it to and from a BIZHEAD XML
 * element with dom4j. setParentElement appends BIZHEAD with ACTION, COMMAND, SUM, PRESENT and END
 * children to a caller's element. toString builds a throwaway doc root only to return that
 * element's XML. parseToObject reads the other way and expects BIZHEAD as the document root, which
 * is why a containing element passes bizHeadEl.asXML() rather than its own document.
 */
package com.pelnetro.ucap.pattern.bean;

import com.pelnetro.ucap.util.Dom4jUtil;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class BizHead implements IBase {
	
	
	private String action = "";//动作类型：CALL、TRANSACT
	private String command = "";//功能命令：SAVE（保存）、DELETE（删除）、CHANGE（修改）、DISPENSE（办结）、BACK（拒绝办理并退文）、ABORT（作废）
	private String sum = "";//String类型,单包通信信息总包数：取值为1代表单包信息；取值大于1代表总包数；
	private String persent = "";//String型,单包报文顺序号：取值为[1,SUM]
	private String end = "";//String型,取值是字符1或0，取值为1表示该包是某次通信的最后一个数据包；取值为0或该字段缺省表示该包不是某次通信的最后一个数据包。
	
	
	public BizHead() {}
	public BizHead(String action, String command, String sum, String persent,String end) {
		this.action = action;
		this.command = command;
		this.sum = sum;
		this.persent = persent;
		this.end = end;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getCommand() {
		return command;
	}
	public void setCommand(String command) {
		this.command = command;
	}
	public String getSum() {
		return sum;
	}
	public void setSum(String sum) {
		this.sum = sum;
	}
	public String getPersent() {
		return persent;
	}
	public void setPersent(String persent) {
		this.persent = persent;
	}

	public String getEnd() {
		return end;
	}
	public void setEnd(String end) {
		this.end = end;
	}
	
	public String toString() {
		Document doc =  DocumentHelper.createDocument();
		Element root =  doc.addElement("doc");
		Element el = this.setParentElement(root);
		return el.asXML();
	}

	@Override
	public Element setParentElement(Element el) {
		Element bizHeadEl = el.addElement("BIZHEAD");
		if(StringUtils.isEmpty(this.getAction())) {this.setAction("");}
		bizHeadEl.addElement("ACTION").setText(this.getAction());
		if(StringUtils.isEmpty(this.getCommand())) {this.setCommand("");}
		bizHeadEl.addElement("COMMAND").setText(this.getCommand());
		if(StringUtils.isEmpty(this.getSum())) {this.setSum("");}
		bizHeadEl.addElement("SUM").setText(this.getSum());
		if(StringUtils.isEmpty(this.getPersent())) {this.setPersent("");}
		bizHeadEl.addElement("PRESENT").setText(this.getPersent());
		if(StringUtils.isEmpty(this.getEnd())) {this.setEnd("");}
		bizHeadEl.addElement("END").setText(this.getEnd());
		
		return bizHeadEl;
	}
	@Override
	public Object parseToObject(String xml) {
		Document doc = Dom4jUtil.getInstance().getXmlDocByString(xml);
		if(doc == null) {return null;}
		// The path is relative to the document node, so it matches only a root element named
		// BIZHEAD, not one nested deeper.
		Element bizBeadEl = (Element)doc.selectSingleNode("BIZHEAD");
		if(null != bizBeadEl) {
			BizHead bizHead = new BizHead();
			Element temEl = null;
			temEl = (Element)bizBeadEl.selectSingleNode("ACTION");
			if(null != temEl) {bizHead.setAction(temEl.getText());}
			
			temEl = (Element)bizBeadEl.selectSingleNode("COMMAND");
			if(null != temEl) {bizHead.setCommand(temEl.getText());}
			
			temEl = (Element)bizBeadEl.selectSingleNode("SUM");
			if(null != temEl) {bizHead.setSum(temEl.getText());}
			
			temEl = (Element)bizBeadEl.selectSingleNode("PRESENT");
			if(null != temEl) {bizHead.setPersent(temEl.getText());}
			
			temEl = (Element)bizBeadEl.selectSingleNode("END");
			if(null != temEl) {bizHead.setEnd(temEl.getText());}
			return bizHead;
		} else {
			return null;
		}
		
	}
	
	
}
