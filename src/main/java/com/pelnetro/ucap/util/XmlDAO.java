package com.pelnetro.ucap.util;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * XML文本与文件的读写
 */
public class XmlDAO {

	/** 写入文件的编码 */
	private static final String ENCODING = "UTF-8";

	public XmlDAO() {
	}

	/**
	 * 为XML文本加上XML声明(已有声明时不加)
	 * @param xml XML文本
	 * @param encoding 声明中的编码
	 * @return
	 */
	public String addXmlHeader(String xml, String encoding) {
		if (xml == null) {
			xml = "";
		}
		if (xml.trim().startsWith("<?xml")) {
			return xml;
		}
		return "<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>" + xml;
	}

	/**
	 * 删除XML文件
	 * @param fileName
	 * @return 删除成功或文件不存在时为true
	 */
	public boolean remove(String fileName) {
		File file = new File(fileName);
		if (!file.exists()) {
			return true;
		}
		return file.delete();
	}

	/**
	 * 把XML文本写入文件(UTF-8)
	 * @param fileName
	 * @param xml
	 * @throws IOException
	 */
	public void write(String fileName, String xml) throws IOException {
		FileUtils.writeStringToFile(new File(fileName), xml, ENCODING);
	}
}
