/*
 * Reads and rewrites three kinds of XML configuration: the interface file holding the flow file
 * storage path, the connector encoding in Tomcat's server.xml, and the connection pool file. Reads
 * go through readDocument, which returns null for an empty path, a missing file or a parse error,
 * and each caller turns that null into an empty result or a fresh document. Writers edit the dom4j
 * tree in memory and pass it to writeDocument, which pretty-prints the whole file back over the
 * same path. No state is kept between calls, so every call rereads the file.
 */
package com.pelnetro.ucap.setup.manager;

import com.pelnetro.ucap.proxool.bean.DriverPropertie;
import com.pelnetro.ucap.proxool.bean.Proxool;
import com.pelnetro.ucap.proxool.bean.Proxools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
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
 * <pre>
 *  XML配置文件操作管理类：流程存储路径、连接池配置文件、服务器编码
 * </pre>
 */
public class OperXmlManager {

	private static final Log LOG = LogFactory.getLog(OperXmlManager.class);

	/** 流程文件存储路径在ucap_para_interface_configure.xml中的接口id */
	private static final String FLOW_FILE_ID = "file";

	/**
	 * 读取流程文件存储路径(doc/interface[@id='file']的内容)
	 * 
	 * @param filePath ucap_para_interface_configure.xml的完整路径
	 * @return 存储路径，未设置时为空串
	 */
	public String getFlowSavePath(String filePath) {
		Document doc = readDocument(filePath);
		if (doc == null) {
			return "";
		}
		Element el = getFlowFileElement(doc.getRootElement());
		if (el == null) {
			return "";
		}
		return el.getTextTrim();
	}

	/**
	 * 设置流程文件存储路径
	 * 
	 * @param savePath 存储路径，空串表示使用默认路径
	 * @param filePath ucap_para_interface_configure.xml的完整路径
	 * @return 成功返回true
	 */
	public boolean setFlowSavePath(String savePath, String filePath) {
		Document doc = readDocument(filePath);
		if (doc == null) {
			// A missing or unparsable file gets a new document with a "doc" root, and writing it
			// replaces whatever was at filePath.
			doc = DocumentHelper.createDocument();
			doc.addElement("doc");
		}
		Element el = getFlowFileElement(doc.getRootElement());
		if (el == null) {
			el = doc.getRootElement().addElement("interface");
			el.addAttribute("id", FLOW_FILE_ID);
		}
		// A null savePath is written as empty text, so null and "" produce the same file content.
		el.setText(StringUtils.defaultString(savePath));
		return writeDocument(doc, filePath);
	}

	/**
	 * 读取Tomcat配置文件server.xml中Connector的URIEncoding属性，即服务器默认编码
	 * 
	 * @param filePath server.xml的完整路径
	 * @return 编码，未配置或文件不存在时为空串
	 */
	public String getXmlNodeAttribueValue(String filePath) {
		Document doc = readDocument(filePath);
		if (doc == null) {
			return "";
		}
		List connectors = doc.selectNodes("//Connector");
		// Connectors are checked in document order and the first non-empty URIEncoding wins; a
		// connector whose attribute is absent or "" is skipped.
		for (Object obj : connectors) {
			String value = ((Element) obj).attributeValue("URIEncoding");
			if (StringUtils.isNotEmpty(value)) {
				return value;
			}
		}
		return "";
	}

	/**
	 * 读取连接池配置文件
	 * 
	 * @param filePath proxool.xml的完整路径
	 * @return 连接池配置
	 */
	public Proxools readProxoolConfigFileInfo(String filePath) {
		return Proxools.getInstance(filePath);
	}

	/**
	 * 把连接池写入连接池配置文件。文件中别名相同的连接池被替换，其它连接池保留。
	 * 
	 * @param filePath proxool.xml的完整路径
	 * @param map 别名 -> 连接池
	 * @return 成功返回true
	 */
	public boolean writProxoolConfigFile(String filePath, Map<String, Proxool> map) {
		if (StringUtils.isEmpty(filePath) || map == null) {
			return false;
		}
		// proxoolROOT is split at slashes: the part before the first "/" names the root element
		// and the part after the last "/" names each pool element, so a value of the form
		// "root/pool" yields "root" and "pool".
		String rootName = StringUtils.substringBefore(Proxools.proxoolROOT, "/");
		String proxoolName = StringUtils.substringAfterLast(Proxools.proxoolROOT, "/");
		Document doc = readDocument(filePath);
		if (doc == null) {
			doc = DocumentHelper.createDocument();
			doc.addElement(rootName);
		}
		Element root = doc.getRootElement();
		// 去掉将被替换的同名连接池
		for (Object obj : new ArrayList(root.elements(proxoolName))) {
			Element el = (Element) obj;
			if (map.containsKey(el.elementTextTrim("alias"))) {
				root.remove(el);
			}
		}
		// New pools are appended after the kept ones. A null map value is skipped, but its key has
		// still removed any old pool with that alias. Each written pool takes its alias from the
		// Proxool, not from the map key.
		for (Proxool proxool : map.values()) {
			if (proxool != null) {
				addProxoolElement(root.addElement(proxoolName), proxool);
			}
		}
		if (!writeDocument(doc, filePath)) {
			return false;
		}
		return true;
	}

	/**
	 * 按proxool.xml的格式写入一个连接池
	 */
	private void addProxoolElement(Element el, Proxool proxool) {
		addTextElement(el, "alias", proxool.getAlias());
		addTextElement(el, "driver-url", proxool.getDriverUrl());
		addTextElement(el, "driver-class", proxool.getDriverClass());
		// driver-properties is written only when the list has entries; a null name or value
		// becomes an empty attribute.
		List dps = proxool.getDriverProperties();
		if (dps != null && dps.size() > 0) {
			Element dpsEl = el.addElement("driver-properties");
			for (Object obj : dps) {
				DriverPropertie dp = (DriverPropertie) obj;
				Element p = dpsEl.addElement("property");
				p.addAttribute("name", StringUtils.defaultString(dp.getName()));
				p.addAttribute("value", StringUtils.defaultString(dp.getValue()));
			}
		}
		addTextElement(el, "house-keeping-sleep-time", proxool.getHouseKeepingSleepTime());
		addTextElement(el, "simultaneous-build-throttle", proxool.getSimultaneousBuildThrottle());
		addTextElement(el, "prototype-count", proxool.getPrototypeCount());
		addTextElement(el, "maximum-connection-count", proxool.getMaximumConnectionCount());
		addTextElement(el, "minimum-connection-count", proxool.getMinimumConnectionCount());
	}

	/**
	 * 值不为空时添加文本子元素
	 */
	private void addTextElement(Element parent, String name, String value) {
		if (value != null) {
			parent.addElement(name).setText(value);
		}
	}

	/**
	 * 取doc/interface中id为file的元素
	 */
	private Element getFlowFileElement(Element root) {
		// Only direct interface children of root are searched, and the first whose id attribute
		// equals "file" is returned.
		for (Iterator it = root.elementIterator("interface"); it.hasNext();) {
			Element el = (Element) it.next();
			if (FLOW_FILE_ID.equals(el.attributeValue("id"))) {
				return el;
			}
		}
		return null;
	}

	/**
	 * 读取XML文件，不解析外部实体
	 * 
	 * @return 文件不存在或解析失败时为null
	 */
	private Document readDocument(String filePath) {
		if (StringUtils.isEmpty(filePath)) {
			return null;
		}
		File file = new File(filePath);
		if (!file.isFile()) {
			return null;
		}
		SAXReader reader = new SAXReader();
		// The first unsupported feature is logged, the features after it in this block are not
		// set, and reading still goes ahead.
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			LOG.error(e);
		}
		try {
			return reader.read(file);
		} catch (DocumentException e) {
			LOG.error("解析XML文件出错:" + filePath, e);
			return null;
		}
	}

	/**
	 * 按文档原有编码(默认UTF-8)写入XML文件
	 */
	private boolean writeDocument(Document doc, String filePath) {
		File file = new File(filePath);
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		OutputFormat format = OutputFormat.createPrettyPrint();
		// The file keeps the encoding declared in the document that was read, falling back to
		// UTF-8 for a new document or one without a declaration.
		format.setEncoding(StringUtils.isEmpty(doc.getXMLEncoding()) ? "UTF-8" : doc.getXMLEncoding());
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			XMLWriter writer = new XMLWriter(out, format);
			writer.write(doc);
			writer.flush();
			return true;
		} catch (IOException e) {
			LOG.error("写XML文件出错:" + filePath, e);
			return false;
		} finally {
			// A failure while closing is only logged and does not change the result already
			// chosen.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LOG.error(e);
				}
			}
		}
	}
}
