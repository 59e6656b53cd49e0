/*
 * Loads copy settings once from ucap_copy_para_configure.xml under the WEB-INF path and keeps them
 * per table name. getInstance builds the single instance and parses the file with Commons
 * Digester, whose rules build Options from doc/options, Option from each option child and
 * SubOption from each subOption child, copying XML attributes onto bean properties. Parse errors
 * are only printed, so options may stay null or be partly filled, and getOptionsByTabName then
 * returns null.
 */
package com.pelnetro.ucap.function.copy;

import com.pelnetro.ucap.util.EnvironmentUtil;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.digester.Digester;
import org.xml.sax.SAXException;

public class CopyOption {
	public Map<String, Object> options;
	private static CopyOption co = null;

	/**
	 * Synchronized so that concurrent first calls create and parse only one instance.
	 */
	public static synchronized CopyOption getInstance() {
		if (co == null) {
			co = new CopyOption();
			co.initOption();
		}
		return co;
	}

	public void initOption() {
		String filename = EnvironmentUtil.getInstance().getWebInfPath()	+ File.separator + "ucap_copy_para_configure.xml";
		final File file = new File(filename);
		Digester digester = new Digester();
		// 禁止解析外部实体
		try {
			digester.setFeature("http://xml.org/sax/features/external-general-entities", false);
			digester.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		// Pushing this instance as the stack root lets the set-next rule for doc/options call
		// addOptions on it.
		digester.push(this);
		setOptions(digester, "doc/options", "addOptions", Options.class);
		try {
			digester.parse(file);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}

	public void setOptions(Digester digester, String xpathExpression,String method, Class c) {
		digester.addObjectCreate(xpathExpression, c);
		digester.addSetProperties(xpathExpression);
		setOption(digester, xpathExpression + "/option", "addOption",Option.class);
		// The set-next rule fires when the element closes and hands the finished object to the
		// object beneath it on the Digester stack, here this instance.
		digester.addSetNext(xpathExpression, method, c.getName());
	}

	public void setOption(Digester digester, String xpathExpression,String method, Class c) {
		digester.addObjectCreate(xpathExpression, c);
		digester.addSetProperties(xpathExpression);
		setSubOption(digester, xpathExpression + "/subOption","addSubOption", SubOption.class);
		digester.addSetNext(xpathExpression, method, c.getName());
	}

	public void setSubOption(Digester digester, String xpathExpression,String method, Class c) {
		digester.addObjectCreate(xpathExpression, c);
		digester.addSetProperties(xpathExpression);
		digester.addSetNext(xpathExpression, method, c.getName());
	}

	public void addOptions(Options o) {
		if (options == null) {
			options = new LinkedHashMap<String, Object>();
		}
		// A repeated table name replaces the earlier Options but keeps its original position in
		// the LinkedHashMap.
		options.put(o.getTabName(), o);
	}

	public Map<String, Object> getOptions() {
		return options;
	}

	public void setOptions(Map<String, Object> options) {
		this.options = options;
	}

	public Options getOptionsByTabName(String tabName) {
		if (options == null) {
			return null;
		}
		return (Options) options.get(tabName);
	}
}
