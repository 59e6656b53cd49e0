/*
 * Turns a web service reply in the MSG format into a WebServiceResult. The reply is parsed through
 * Dom4jUtil, and the first DATA/MESSAGETYPE and DATA/MESSAGEINFO nodes found anywhere in it are
 * read.
 */
package com.pelnetro.ucap.util.webservices;

import org.dom4j.Document;
import org.dom4j.Node;

import com.pelnetro.ucap.util.Dom4jUtil;

/**
 * Web服务返回报文的解析
 */
public class XmlUtils {

	/**
	 * 解析Web服务返回的MSG报文，取DATA中的MESSAGETYPE与MESSAGEINFO
	 * @param xml 返回报文
	 * @return 结果，无法解析或没有MESSAGETYPE时为null
	 */
	public static WebServiceResult parseWebServiceReturn(String xml) {
		Document doc = Dom4jUtil.getInstance().getXmlDocByString(xml);
		if (doc == null) {
			return null;
		}
		Node typeNode = doc.selectSingleNode("//DATA/MESSAGETYPE");
		if (typeNode == null) {
			return null;
		}
		WebServiceResult result = new WebServiceResult();
		// The type is trimmed so a code such as " 0 " compares as "0", while the info text is kept
		// exactly as sent.
		result.setMessageType(typeNode.getText().trim());
		Node infoNode = doc.selectSingleNode("//DATA/MESSAGEINFO");
		if (infoNode != null) {
			result.setMessageInfo(infoNode.getText());
		}
		return result;
	}
}
