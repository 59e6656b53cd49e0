/*
 * Describes one editable configuration file. It serves as ConfigManager's input, and also as the
 * row class when configFile.xml itself is read. Every field needs a getX method and a setX(String)
 * method. ConfigManager writes rows through getX and builds rows from JSON through setX(String),
 * so a field lacking either makes those operations fail.
 */
package com.pelnetro.ucap.config.bean;

/**
 * 配置文件描述(WEB-INF/classes/configFile.xml中的configFileBeans/configFileBean)。
 * 声明的字段名即XML属性名，ConfigManager按字段名建立Digester规则。
 */
public class ConfigFileBean {

	/** 对应的action名称 */
	private String actionName;

	/** 配置行对应的实体类全名 */
	private String bean;

	/** 配置文件相对路径 */
	private String filePath;

	/** 配置行的xpath，如doc/item */
	private String xpathExpression;

	/** 文件类型：xml或perproties */
	private String type;

	/** 页面html片段 */
	private String html;

	/** 写回文件时的编码 */
	private String encoding;

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public String getBean() {
		return bean;
	}

	public void setBean(String bean) {
		this.bean = bean;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getXpathExpression() {
		return xpathExpression;
	}

	public void setXpathExpression(String xpathExpression) {
		this.xpathExpression = xpathExpression;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	/**
	 * Used both in the XML declaration and for the byte conversion when ConfigManager writes the
	 * file, so it must be a charset name Java accepts.
	 */
	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
}
