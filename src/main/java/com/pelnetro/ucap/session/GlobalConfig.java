/*
 * Keeps one process-wide list of GlobalConfigItem entries read from XML files in WEB-INF/classes
 * and answers lookups on it. GetInstance creates the single instance on first call and then runs
 * initGlobalConfig. That method parses each file whose name starts with "globalsession" and ends
 * in ".xml". Digester builds an item from each sessions/session element, copies its attributes
 * onto it and hands it to addGlobalConfigItem. The three lookup methods scan the list in order and
 * return the first match or null.
 */
package com.pelnetro.ucap.session;

import com.pelnetro.ucap.util.EnvironmentUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.digester.Digester;
import org.apache.commons.lang.StringUtils;
import org.xml.sax.SAXException;

public class GlobalConfig extends HttpServlet {
	private static final long serialVersionUID = 1L;
	/**
	 * 配置文件的Class路径，相对于WEB-INF目录
	 */
	private static final String DEFAULT_CLASSPATH_CONFIGURATION_FILE = "/classes";
	/**
	 * Both fields are static, so items from every parsed file accumulate in one list shared by all
	 * callers.
	 */
	private static GlobalConfig globalConfig;
	private static List<GlobalConfigItem> globalConfigItems;

	/**
	 * 私有构造器
	 * 
	 * @throws SessionException
	 */
	private GlobalConfig() throws SessionException {

	}

	/**
	 * 单例模式，获得单例对象
	 * 
	 * @return
	 */
	public synchronized static GlobalConfig GetInstance() {
		try {
			if (globalConfig == null) {
				// The instance is assigned before initGlobalConfig runs because the parser pushes
				// it as the root object that receives each item.
				globalConfig = new GlobalConfig();
				initGlobalConfig();
			}
		} catch (SessionException se) {
			se.printStackTrace();
		}
		return globalConfig;
	}

	/**
	 * getGlobalConfigItems
	 * 
	 * @return
	 */
	public List<GlobalConfigItem> getGlobalConfigItems() {
		// null until the first item has been added.
		return globalConfigItems;
	}

	/**
	 * 得到指定SelectBoxDictValue的GlobalConfigItem对象
	 * 
	 * @param selectBoxDictValue
	 * @return
	 */
	public GlobalConfigItem getGlobalConfigItem(String selectBoxDictValue) {
		if (selectBoxDictValue == null || globalConfigItems == null) {
			return null;
		}
		Iterator iterator = globalConfigItems.iterator();
		GlobalConfigItem globalConfigItem;
		String CfgSelectBoxDictValue;
		while (iterator.hasNext()) {
			globalConfigItem = (GlobalConfigItem) iterator.next();
			CfgSelectBoxDictValue = globalConfigItem.getSelectBoxDictValue();
			// Case-sensitive match, unlike getGlobalConfigItemByTableName, which ignores case;
			// with duplicate values, the item parsed first wins.
			if (selectBoxDictValue.equals(CfgSelectBoxDictValue)) {
				return globalConfigItem;
			}
		}
		return null;
	}

	/**
	 * 得到表名为tableName的GlobalConfigItem对象
	 * 
	 * @param tableName
	 * @return
	 */
	public GlobalConfigItem getGlobalConfigItemByTableName(String tableName) {
		if (StringUtils.isEmpty(tableName) || globalConfigItems == null) {
			return null;
		}
		Iterator iterator = globalConfigItems.iterator();
		GlobalConfigItem globalConfigItem;
		String inTableName;
		while (iterator.hasNext()) {
			globalConfigItem = (GlobalConfigItem) iterator.next();
			inTableName = globalConfigItem.getTableName();
			if (tableName.equalsIgnoreCase(inTableName)) {
				return globalConfigItem;
			}
		}
		return null;
	}

	public GlobalConfigItem getGlobalConfigItemByName(String sessionName) {
		if (sessionName == null || globalConfigItems == null) {
			return null;
		}
		Iterator iterator = globalConfigItems.iterator();
		GlobalConfigItem globalConfigItem;
		String name;
		while (iterator.hasNext()) {
			globalConfigItem = (GlobalConfigItem) iterator.next();
			name = globalConfigItem.getName();
			if (sessionName.equals(name)) {
				return globalConfigItem;
			}
		}
		return null;
	}

	/**
	 * 用于digester框架的解析
	 * 
	 * @param globalConfigItem
	 */
	public void addGlobalConfigItem(GlobalConfigItem globalConfigItem) {
		// The list is created lazily, so it stays null if no matching file yields an item.
		if (globalConfigItems == null) {
			globalConfigItems = new ArrayList<GlobalConfigItem>();
		}
		globalConfigItems.add(globalConfigItem);
	}

	/**
	 * 初始化项目配置
	 * 
	 * @throws SessionException
	 */
	private static void initGlobalConfig() throws SessionException {
		String filePath = EnvironmentUtil.getInstance().getWebInfPath() +DEFAULT_CLASSPATH_CONFIGURATION_FILE;
		try {
			File folder = new File(filePath);
			String[] arrFile = folder.list();
			String xpathExpression = "sessions/session";
			// The try wraps the whole loop, so an exception from one file stops the scan and files
			// listed after it are not read; items already added stay.
			for (int i = 0; i < arrFile.length; i++) {
				File file = new File(filePath + File.separator + arrFile[i]);
				if (file.isFile()) {
					String fileName = file.getName();
					if (!(fileName.startsWith("globalsession") && fileName
							.endsWith(".xml")))
						continue;
					
					Digester digester = new Digester();
					// A fresh Digester is set up for each file, each with the same single instance
					// pushed as its root.
					digester.setValidating(false);
					// 禁止解析外部实体
					digester.setFeature("http://xml.org/sax/features/external-general-entities", false);
					digester.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					digester.push(globalConfig);
					digester.addObjectCreate(xpathExpression,
							GlobalConfigItem.class);
					digester.addSetProperties(xpathExpression);
					// addSetNext calls addGlobalConfigItem on the pushed instance with each
					// completed item.
					digester.addSetNext(xpathExpression, "addGlobalConfigItem",
							GlobalConfigItem.class.getName());
					digester.parse(file);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		if (globalConfig == null) {
			throw new SessionException("无法获取全局缓存配置文件对象！");
		}
	}
}
