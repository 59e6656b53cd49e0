/*
 * Represents the message header as twelve string fields and maps it to a HEAD element holding VER,
 * SRC, DES, APP, MSGID, CORID, WORKDATE, PERSONNEL, REPLY, PRIORITY, BIZTYPE and RESERVE in that
 * order. One constructor takes every value as given. The other derives the message number and work
 * date from the current time, and the correlation number too when none is passed. setParentElement
 * writes into a caller's tree, and parseToObject builds a new Head from XML rooted at HEAD.
 */
package com.pelnetro.ucap.pattern.bean;

import com.pelnetro.ucap.util.DateTime;
import com.pelnetro.ucap.util.Dom4jUtil;

import java.util.Random;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class Head implements IBase {
	/**
	 * Fields start as "", so a Head from the no-argument constructor holds no nulls until a setter
	 * or the twelve-argument constructor puts one in.
	 */
	private String ver = "";//版本号
	private String src = "";//发送方
	private String des = "";//接收方
	private String app = "";//业务名称
	
	/*MSGID发送方消息号：消息号作为消息报文的唯一标识，取值方案：
		YYYYMMDDHHMMSS+五位数字
		YYYYMMDDHHMMSS前14个字符表示年月日时分秒；后五位为0-9之间的随机数；*/
	private String msgId = "";
	
	/*CORID对应消息号：
	YYYYMMDDHHMMSS+五位数字，
	YYYYMMDDHHMMSS前14个字符表示年月日时分秒；后五位为0-9之间的随机数。*/
	private String corId = "";
	/*WORKDATE日期：格式为YYYYMMDDHHMMSS,前14位表示年月日时分秒。*/
	private String workDate = "";
	/*PERSONNEL 用户代码：代表当前处理人的用户名。*/
	private String persionnel = "";
	/*REPLY 应答标识：取值1，或0，或：1：表示要报文接受方回复；0：表示不需要报文接收方回复*/
	private String reply = "";
	/*PRIORITY 报文优先级*/
	private String priority = "";
	/*BIZTYPE 业务类型*/
	private String bizType = "";
	/*RESERVE 保留：预留字段*/
	private String reserve = "";

	//构造函数
	public Head() {
	}
	/**
	 * Copies all twelve values as given, with no generation or checks. Nulls pass through here and
	 * become "" only when setParentElement writes them.
	 */
	public Head(String ver, String src, String des, String app, String msgId, String corId, String workDate,
			String persionnel, String reply, String priority, String bizType, String reserve) {
		this.ver = ver;
		this.src = src;
		this.des = des;
		this.app = app;
		this.msgId = msgId;
		this.corId = corId;
		this.workDate = workDate;
		this.persionnel = persionnel;
		this.reply = reply;
		this.priority = priority;
		this.bizType = bizType;
		this.reserve = reserve;
	}
	/**
	 * Takes everything except msgId and workDate, which it derives itself, and takes corId as the
	 * last argument. An empty corId is replaced by a generated one.
	 */
	public Head(String ver, String src, String des, String app,
			String persionnel, String reply, String priority, String bizType, String reserve,String corId) {
		this.ver = ver;
		this.src = src;
		this.des = des;
		this.app = app;
		
		
		this.persionnel = persionnel;
		this.reply = reply;
		this.priority = priority;
		this.bizType = bizType;
		this.reserve = reserve;
		
		DateTime dateTime = new DateTime();
		Random ran = new Random();
		String endNum = "";
		// One timestamp is read once and shared by msgId, workDate and any generated corId, so all
		// three carry the same date-time prefix.
		String nowTime = dateTime.getNowTime("yyyyMMddHHmmss");
		// Five calls to nextInt(10) each append a single digit from 0 to 9, so the suffix is
		// always exactly five characters. For example, draws 4, 8, 2, 1, 3 give "48213", and msgId
		// becomes the timestamp followed by 48213.
		for(int i = 0; i < 5; i++) {
			endNum += ran.nextInt(10);
		}
		this.msgId = nowTime + endNum;
		// workDate is the bare timestamp, without the random suffix.
		this.workDate = nowTime;
		
		//为空的时候需要自动生成
		if(StringUtils.isEmpty(corId)) {
			// The suffix is reset and redrawn from the same Random. A generated corId therefore
			// shares msgId's prefix but has its own five digits, which may or may not match.
			endNum = "";
			for(int i = 0; i < 5; i++) {
				endNum += ran.nextInt(10);
			}
			this.corId = nowTime +endNum;
		} else {
			// A corId passed in is kept as given, without any check of its length or format.
			this.corId = corId;
		}
	}
	public String getVer() {
		return ver;
	}
	public void setVer(String ver) {
		this.ver = ver;
	}
	public String getSrc() {
		return src;
	}
	public void setSrc(String src) {
		this.src = src;
	}
	public String getDes() {
		return des;
	}
	public void setDes(String des) {
		this.des = des;
	}
	public String getApp() {
		return app;
	}
	public void setApp(String app) {
		this.app = app;
	}
	public String getMsgId() {
		return msgId;
	}
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	public String getCorId() {
		return corId;
	}
	public void setCorId(String corId) {
		this.corId = corId;
	}
	public String getWorkDate() {
		return workDate;
	}
	public void setWorkDate(String workDate) {
		this.workDate = workDate;
	}
	public String getPersionnel() {
		return persionnel;
	}
	public void setPersionnel(String persionnel) {
		this.persionnel = persionnel;
	}
	public String getReply() {
		return reply;
	}
	public void setReply(String reply) {
		this.reply = reply;
	}
	public String getPriority() {
		return priority;
	}
	public void setPriority(String priority) {
		this.priority = priority;
	}
	public String getBizType() {
		return bizType;
	}
	public void setBizType(String bizType) {
		this.bizType = bizType;
	}
	public String getReserve() {
		return reserve;
	}
	public void setReserve(String reserve) {
		this.reserve = reserve;
	}
	
	//转换方法
	@Override
	public String toString() {
		Document doc =  DocumentHelper.createDocument();
		Element root =  doc.addElement("doc");
		Element el = this.setParentElement(root);
		return el.asXML();
	}
	@Override
	public Element setParentElement(Element el) {
		Element headEl = el.addElement("HEAD");
		
		if(StringUtils.isEmpty(this.getVer())) {this.setVer("");}
		headEl.addElement("VER").setText(this.getVer());
		
		if(StringUtils.isEmpty(this.getSrc())) {this.setSrc("");}
		headEl.addElement("SRC").setText(this.getSrc());
		
		if(StringUtils.isEmpty(this.getDes())) {this.setDes("");}
		headEl.addElement("DES").setText(this.getDes());
		
		if(StringUtils.isEmpty(this.getApp())) {this.setApp("");}
		headEl.addElement("APP").setText(this.getApp());
		
		if(StringUtils.isEmpty(this.getMsgId())) {this.setMsgId("");}
		headEl.addElement("MSGID").setText(this.getMsgId());
		
		if(StringUtils.isEmpty(this.getCorId())) {this.setCorId("");}
		headEl.addElement("CORID").setText(this.getCorId());
		
		if(StringUtils.isEmpty(this.getWorkDate())) {this.setWorkDate("");}
		headEl.addElement("WORKDATE").setText(this.getWorkDate());
		
		if(StringUtils.isEmpty(this.getPersionnel())) {this.setPersionnel("");}
		headEl.addElement("PERSONNEL").setText(this.getPersionnel());
		
		if(StringUtils.isEmpty(this.getReply())) {this.setReply("");}
		headEl.addElement("REPLY").setText(this.getReply());
		
		if(StringUtils.isEmpty(this.getPriority())) {this.setPriority("");}
		headEl.addElement("PRIORITY").setText(this.getPriority());
		
		//业务类型
		if(StringUtils.isEmpty(this.getBizType())) {this.setBizType("");}
		headEl.addElement("BIZTYPE").setText(this.getBizType());
		
		if(StringUtils.isEmpty(this.getReserve())) {this.setReserve("");}
		headEl.addElement("RESERVE").setText(this.getReserve());
		
		return headEl;
	}
	
	@Override
	public Object parseToObject(String xml) {
		Document doc = Dom4jUtil.getInstance().getXmlDocByString(xml);
		if(doc == null) {return null;}
		// The path is relative to the document node, so it matches only a root element named HEAD.
		Element headEl = (Element)doc.selectSingleNode("HEAD");
		if(null != headEl) {
			Head head = new Head();
			Element temEl = null;
			temEl = (Element)headEl.selectSingleNode("VER");
			if(null != temEl) {head.setVer(temEl.getText());}
			
			temEl = (Element)headEl.selectSingleNode("SRC");
			if(null != temEl) {head.setSrc(temEl.getText());}
			
			temEl = (Element)headEl.selectSingleNode("DES");
			if(null != temEl) {head.setDes(temEl.getText());}
			
			temEl = (Element)headEl.selectSingleNode("APP");
			if(null != temEl) {head.setApp(temEl.getText());}
			
			temEl = (Element)headEl.selectSingleNode("MSGID");
			if(null != temEl) {head.setMsgId(temEl.getText());}
			
			temEl = (Element)headEl.selectSingleNode("CORID");
			if(null != temEl) {head.setCorId(temEl.getText());}
			
			temEl = (Element)headEl.selectSingleNode("WORKDATE");
			if(null != temEl) {head.setWorkDate(temEl.getText());}
			
			temEl = (Element)headEl.selectSingleNode("PERSONNEL");
			if(null != temEl) {head.setPersionnel(temEl.getText());}
			
			temEl = (Element)headEl.selectSingleNode("REPLY");
			if(null != temEl) {head.setReply(temEl.getText());}
			
			temEl = (Element)headEl.selectSingleNode("PRIORITY");
			if(null != temEl) {head.setPriority(temEl.getText());}
			
			temEl = (Element)headEl.selectSingleNode("BIZTYPE");
			if(null != temEl) {head.setBizType(temEl.getText());}
			
			temEl = (Element)headEl.selectSingleNode("RESERVE");
			if(null != temEl) {head.setReserve(temEl.getText());}
			return head;
		} else {
			return null;
		}
		
	}
	
}
