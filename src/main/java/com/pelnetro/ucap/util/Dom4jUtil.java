/*
 * Singleton helper that parses XML from a string, a file or a request body into dom4j Documents,
 * builds a small result document and writes documents to a servlet response. The parse methods log
 * failures and return null instead of throwing, so callers must check for null.
 */
package com.pelnetro.ucap.util;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

/**
 * dom4j工具类：解析XML文本、文件和请求体，向客户端输出XML
 */
public class Dom4jUtil {

	private static final Log LOG = LogFactory.getLog(Dom4jUtil.class);

	private static Dom4jUtil instance = new Dom4jUtil();

	private Dom4jUtil() {
	}

	public static Dom4jUtil getInstance() {
		return instance;
	}

	/**
	 * 解析XML文本，失败时为null
	 */
	public Document getXmlDocByString(String xml) {
		// Blank input gives null without parsing.
		if (xml == null || xml.trim().length() == 0) {
			return null;
		}
		try {
			SAXReader reader = new SAXReader();
			// External general entities, parameter entities and external DTDs are switched off for
			// string input. If the parser rejects a feature, the SAXException is logged and null
			// is returned.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// Trimming lets text with whitespace before the XML declaration parse.
			return reader.read(new StringReader(xml.trim()));
		} catch (DocumentException e) {
			LOG.error(e);
			return null;
		} catch (SAXException e) {
			LOG.error(e);
			return null;
		}
	}

	/**
	 * 解析XML文件，失败时为null
	 */
	public Document getXmlDocByFileName(String fileName) {
		if (fileName == null) {
			return null;
		}
		File file = new File(fileName);
		// A missing file is logged and gives null.
		if (!file.exists()) {
			LOG.error("文件不存在：" + fileName);
			return null;
		}
		try {
			SAXReader reader = new SAXReader();
			return reader.read(file);
		} catch (DocumentException e) {
			LOG.error(e);
			return null;
		}
	}

	/**
	 * 解析请求体中的XML，失败时为null
	 */
	public Document getXmlDocByInputStream(UcapRequest request) {
		if (request == null) {
			return null;
		}
		// The request body arrives as a string and is parsed by getXmlDocByString, so the same
		// entity settings and blank handling apply.
		return getXmlDocByString(request.getInputStream());
	}

	/**
	 * 把一个结果值包装为结果文档：&lt;result&gt;&lt;flag&gt;true&lt;/flag&gt;&lt;msg&gt;值&lt;/msg&gt;&lt;/result&gt;
	 */
	public Document getResultDoc(String value) {
		Document doc = DocumentHelper.createDocument();
		Element root = doc.addElement("result");
		// flag is always "true", and a null value gives an empty msg element.
		root.addElement("flag").setText("true");
		root.addElement("msg").setText(value == null ? "" : value);
		return doc;
	}

	/**
	 * 以指定编码向客户端输出XML文档
	 */
	public void outPutXmlToPrint(HttpServletResponse response, Document doc, String encoding) {
		// Encoding and content type are set before getWriter so the writer uses that encoding. A
		// null document sends only these headers.
		response.setCharacterEncoding(encoding);
		response.setContentType("text/xml;charset=" + encoding);
		if (doc == null) {
			return;
		}
		try {
			// Compact format writes no indentation or line breaks.
			OutputFormat format = OutputFormat.createCompactFormat();
			format.setEncoding(encoding);
			XMLWriter writer = new XMLWriter(response.getWriter(), format);
			writer.write(doc);
			// The writer is flushed but not closed, so the response writer stays open.
			writer.flush();
		} catch (IOException e) {
			LOG.error(e);
		}
	}
}
