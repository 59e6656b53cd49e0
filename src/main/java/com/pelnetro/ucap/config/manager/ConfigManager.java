/*
 * Edits XML configuration files as lists of beans, driven by a ConfigFileBean that names the file,
 * the row class, the row xpath and the encoding. getConfigObj parses the rows with Digester, and
 * StringXmlJson turns them into a grid description for the page. saveForm and deleteSelectionRows
 * change the list, and writeXmlFile then rewrites the whole file from it. Bean fields are matched
 * to XML attributes, JSON keys and getX, isX or setX methods purely by declared field name. Column
 * headers and primary keys come from a shared properties file. The class also reads, writes and
 * tests the proxool pool settings and the flow save path.
 */
package com.pelnetro.ucap.config.manager;

import com.pelnetro.ucap.config.bean.ConfigFileBean;
import com.pelnetro.ucap.proxool.bean.DriverPropertie;
import com.pelnetro.ucap.proxool.bean.Proxool;
import com.pelnetro.ucap.proxool.bean.Proxools;
import com.pelnetro.ucap.setup.bean.ConfigFilePath;
import com.pelnetro.ucap.setup.manager.OperXmlManager;
import com.pelnetro.ucap.setup.manager.PropertiesFileManager;
import com.pelnetro.ucap.util.EnvironmentUtil;
import com.pelnetro.ucap.util.JsonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.digester.Digester;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 系统配置管理器
 * 
 */
public class ConfigManager {

	
	/**
	 * 将JSON字段保存到xml
	 * 
	 * @param bean
	 * @param strJson
	 * @return
	 */
	public boolean saveForm(ConfigFileBean bean, String strJson) {
		// Expects JSON such as {isNew:false, oldKeyValue:"k1", items:[{name:"a"},{id:"k1"}]}. An
		// edit first blanks the row whose primary key is k1 and then appends the rebuilt row, so
		// edited rows move to the end of the file; isNew true only appends. Every failing step
		// returns false before writeXmlFile runs, leaving the file as it was.
		if (StringUtils.isEmpty(strJson))
			return false;
		JSONObject jsonObj = JSONObject.fromObject(strJson);
		// isNew must be a JSON boolean, because the cast to Boolean fails on a string value.
		boolean isNew = (Boolean) jsonObj.get("isNew");
		String keyValue = jsonObj.getString("oldKeyValue");
		JSONArray jsonArray = jsonObj.getJSONArray("items");
		List list = this.getConfigObj(bean);
		if (list == null)
			return false;
		Object obj = this.jsonArrayToOjbect(bean.getBean(), jsonArray);
		if (obj == null)
			return false;
		if (!isNew) {
			list = this.getDeletedList(list, bean.getBean(), bean.getFilePath(),
					keyValue);
			if (list == null)
				return false;
		}
		System.out.println(list.size());
		list.add(obj);
		System.out.println(list.size());
		return this.writeXmlFile(bean, list);
	}

	/**
	 * JSON数组转OBJECt
	 * 
	 * @param className
	 * @param jsonArray
	 * @return
	 */
	public Object jsonArrayToOjbect(String className, JSONArray jsonArray) {
		// Creates the bean and calls setX for each declared field, taking the value from the first
		// array element that has that key, or "" if none has it. Boolean fields get
		// Boolean.parseBoolean, so only "true" in any letter case sets true. Every other field
		// must have a setX(String); a field without one, or any other reflection error, makes the
		// result null.
		try {
			Class clazz = Class.forName(className);
			Object obj = clazz.newInstance();
			Field[] fields = clazz.getDeclaredFields();
			String methodStr = "";
			Method method = null;
			for (int i = 0; i < fields.length; i++) {
				methodStr = new StringBuilder("set").append(
						fields[i].getName().substring(0, 1).toUpperCase())
						.append(fields[i].getName().substring(1)).toString();
				Object value = this.getJsonArrayByKey(jsonArray, fields[i].getName());
				if("boolean".equalsIgnoreCase(fields[i].getType().getName())){
					method = obj.getClass().getDeclaredMethod(methodStr,
							boolean.class);
					method.invoke(obj, new Boolean[] { Boolean.parseBoolean(String.valueOf(value)) });
				}else{
					method = obj.getClass().getDeclaredMethod(methodStr,
					String.class);
					method.invoke(obj, new String[] { String.valueOf(value) });
				}
			}
			return obj;
		} catch (Exception e) {
			System.out.println(e);
			return null;
		}
	}

	/**
	 * Linear scan over elements that must be JSONObjects; when a key appears in several elements,
	 * the first one wins.
	 */
	private Object getJsonArrayByKey(JSONArray jsonArray, String key) {
		Iterator iter = jsonArray.iterator();
		JSONObject jObject;
		while (iter.hasNext()) {
			jObject = (JSONObject) iter.next();
			if (jObject.has(key))
				return jObject.get(key);
		}
		return "";
	}

	/**
	 * 根据配置文件信息获取配置的BEAN组
	 * 
	 * @return
	 */
	public List getConfigObj(ConfigFileBean bean) {
		// Digester starts with the list on its stack and creates a bean for each element matching
		// the xpath. It copies each same-named XML attribute into the bean and adds the bean to
		// the list when the element closes. A field named nodeTextValue receives the element's
		// body text instead. A file with no matching elements gives an empty list, while any
		// class, parse or I/O failure prints the trace and gives null.
		List list;
		try {
			list = new ArrayList();
			File file = new File(bean.getFilePath());
			Digester digester = new Digester();
			digester.setValidating(false);
			digester.push(list);
			digester.addObjectCreate(bean.getXpathExpression(), Class
					.forName(bean.getBean()));
			Class clazz = Class.forName(bean.getBean());
			Field[] fields = clazz.getDeclaredFields();
			if (fields == null)
				return null;
			String fieldName = "";
			for (int i = 0; i < fields.length; i++) {
				fieldName = fields[i].getName();
				if ("nodeTextValue".equalsIgnoreCase(fieldName)) {
					digester.addCallMethod(bean.getXpathExpression(),
							"setNodeTextValue", 0);
				} else {
					digester.addSetProperties(bean.getXpathExpression(),
							fieldName, fieldName);
				}
			}
			digester.addSetNext(bean.getXpathExpression(), "add", Class
					.forName(bean.getBean()).getName());
			digester.parse(file);
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据ActionName获取配置的ConfigFileBean
	 * 
	 * @param actionName
	 * @return
	 */
	public ConfigFileBean getConfigFileBeanByActionName(String actionName) {
		if (StringUtils.isEmpty(actionName))
			return null;
		// configFile.xml is read with ConfigFileBean itself as the row class. Action names match
		// regardless of case, and the first match is returned. The result is null for an empty
		// name, an unreadable file or no match.
		ConfigFileBean bean = new ConfigFileBean();
		bean.setBean("com.pelnetro.ucap.config.bean.ConfigFileBean");
		bean.setFilePath(new StringBuilder(String.valueOf(EnvironmentUtil
				.getInstance().getWebInfPath())).append("/classes/configFile.xml").toString());
		bean.setXpathExpression("configFileBeans/configFileBean");

		List list = this.getConfigObj(bean);
		if (list != null) {
			bean = null;
			for (int i = 0; i < list.size(); i++) {
				bean = (ConfigFileBean) list.get(i);
				if (actionName.equalsIgnoreCase(bean.getActionName()))
					return bean;
			}
		} else
			return null;
		return null;
	}

	/**
	 * 删除选择的行
	 * 
	 * @param bean
	 * @param selectRowsUnids
	 * @return
	 */
	public boolean deleteSelectionRows(ConfigFileBean bean,
			String selectRowsUnids) {
		// selectRowsUnids is a comma-separated list of primary key values. If the file cannot be
		// read, getDeletedList yields null and writeXmlFile then returns false.
		List list = this.getConfigObj(bean);
		list = this.getDeletedList(list, bean.getBean(), bean.getFilePath(),
				selectRowsUnids);
		return this.writeXmlFile(bean, list);
	}

	/**
	 * 排除删除的数据
	 * 
	 * @param list
	 * @param className
	 * @param filePath
	 * @param selectRowsUnids
	 * @return
	 */
	public List getDeletedList(List list, String className, String filePath,
			String selectRowsUnids) {
		// Rows are marked for deletion by setting them to null, so positions stay stable during
		// the loop; writeXmlFile skips null entries. The list passed in is changed in place. The
		// key field is read through isX for booleans and getX otherwise, and values are compared
		// regardless of case, so "A1,b2" removes rows keyed a1 or B2. If the key is not a declared
		// field, the list comes back unchanged. A null key from a missing file, or any reflection
		// error, ends in the catch and returns null.
		try {
			Class clazz = Class.forName(className);
			Object obj = clazz.newInstance();
			String[] selectRows = selectRowsUnids.split(",");
			Map<String, String> map = new HashMap<String, String>();
			for (int i = 0; i < selectRows.length; i++) {
				map.put(selectRows[i].toLowerCase(), "");
			}
			Field[] fields = clazz.getDeclaredFields();
			int i = 0;
			boolean flag = false;
			String primaryKey = this.getFilePrimaryKey(filePath);
			for (i = 0; i < fields.length; i++) {
				if (primaryKey.equalsIgnoreCase(fields[i].getName())) {
					flag = true;
					break;
				}
			}
			if (!flag)
				return list;
			String methodStr = "";
			if ("boolean".equalsIgnoreCase(fields[i].getType().getName())) {
				methodStr = new StringBuilder("is").append(
						fields[i].getName().substring(0, 1).toUpperCase())
						.append(fields[i].getName().substring(1)).toString();
			} else {
				methodStr = new StringBuilder("get").append(
						fields[i].getName().substring(0, 1).toUpperCase())
						.append(fields[i].getName().substring(1)).toString();
			}
			Method method = null;
			for (i = 0; i < list.size(); i++) {
				obj = list.get(i);
				method = obj.getClass().getDeclaredMethod(methodStr);
				Object priamryKeyValue = method.invoke(obj);
				if (priamryKeyValue != null
						&& map.containsKey(priamryKeyValue.toString()
								.toLowerCase()))
					list.set(i, null);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 获取xml的头文件属性和主键属性
	 * 
	 * @return
	 */
	public Map<String, Object> getMessageHeaderAndPrimaryKey() {
		// One properties file holds both the column entries (fileName.field) and the primary key
		// entries (fileName.fileName_Primary_Key) used by the methods below.
		PropertiesFileManager pf = new PropertiesFileManager();
		return pf
				.getConfigFileKeyValues(ConfigFilePath.DEFAULT_MESSAGE_XML_ATTR_TRANS);
	}

	/**
	 * 获取文件的主键
	 * 
	 * @param filePath
	 * @return
	 */
	public String getFilePrimaryKey(String filePath) {
		// The lookup key is built from the file name without its last extension: menu.xml gives
		// menu.menu_Primary_Key. The name must contain a dot. The result is null if the file does
		// not exist or the key is absent.
		Map<String, Object> map = this.getMessageHeaderAndPrimaryKey();
		File file = new File(filePath);
		if (!file.exists())
			return null;
		String fileName = file.getName();
		fileName = fileName.substring(0, fileName.lastIndexOf("."));
		return (String) map
				.get(new StringBuilder(String.valueOf(fileName)).append(".")
						.append(fileName).append("_Primary_Key").toString());
	}

	/**
	 * XML转化成JSON
	 * 
	 * @param bean
	 * @return
	 */
	public String StringXmlJson(ConfigFileBean bean) {
		// Builds a JavaScript-style object literal with unquoted keys: primaryKey, totalCount,
		// primaryKeyColumnId, html, columns, datas and displayColumns. Column definitions come
		// from properties values of the form header!@@@!order!@@@!width, with width 150 when it is
		// omitted. A field whose entry is missing, or holds only a header, gets no column. Returns
		// null if the class, file, primary key or rows cannot be loaded.
		Class clazz = null;
		try {
			clazz = Class.forName(bean.getBean());
		} catch (ClassNotFoundException e1) {
			return null;
		}
		Map<String, Object> map = this.getMessageHeaderAndPrimaryKey();
		File file = new File(bean.getFilePath());
		if (!file.exists())
			return null;
		String fileName = file.getName();
		fileName = fileName.substring(0, fileName.lastIndexOf("."));
		Iterator<String> it = map.keySet().iterator();
		Map<String, Object> fieidMap = new HashMap<String, Object>();
		String temKey = "";
		// 获取该文件的头文件
		while (it.hasNext()) {
			temKey = it.next();
			if (new StringBuilder(String.valueOf(fileName)).append(".")
					.toString().equalsIgnoreCase(temKey))
				fieidMap.put(temKey, map.get(temKey));
		}
		String primaryKeyName = this.getFilePrimaryKey(bean.getFilePath());
		if (StringUtils.isEmpty(primaryKeyName))
			return null;
		StringBuffer outStr = new StringBuffer();
		StringBuffer strColumns = new StringBuffer();
		StringBuffer strDatas = new StringBuffer();
		StringBuffer displayColmns = new StringBuffer();
		strColumns.append("columns:[");
		strDatas.append("datas:[");
		displayColmns.append("displayColumns:[");
		String key = "";
		Field[] fields = clazz.getDeclaredFields();
		if (fields == null)
			return null;
		Map<Integer, String> columnSMap = new HashMap<Integer, String>();
		List list = this.getConfigObj(bean);
		if (list == null)
			return null;
		Object obj = null;
		String methodStr = "";
		Method method = null;
		int ColumnId = 1;
		String[] headerAndWidth = null;
		String width = "";
		String temValue = null;
		int num = 0;
		for (int i = 0; i < list.size(); i++) {
			// Remembers where this row starts, so a row whose getter fails is cut back out and the
			// other rows are kept.
			int rowStart = strDatas.length();
			try {
				obj = clazz.newInstance();
				obj = list.get(i);
				// The first row follows the opening bracket directly; later rows are prefixed with
				// a comma.
				if (strDatas.charAt(strDatas.length() - 1) == '[')
					strDatas.append("{");
				else
					strDatas.append(",{");
				// 遍历
				for (int j = 0; j < fields.length; j++) {
					// Column metadata is gathered only while reading row 0, so an empty list gives
					// empty columns and displayColumns.
					if (i == 0) {
						key = new StringBuilder(String.valueOf(fileName))
								.append(".").append(fields[j].getName())
								.toString();
						if (map.get(key) == null)
							continue;
						headerAndWidth = map.get(key).toString()
								.split("!@@@!");
						if (headerAndWidth.length > 2) {
							num = Integer.parseInt(headerAndWidth[1]);
							width = headerAndWidth[2];
						} else if (headerAndWidth.length == 2) {
							num = Integer.parseInt(headerAndWidth[1]);
							width = "150";
						} else
							continue;
						// Order 1 is the leading column and gets no comma, orders 2 to 4 are
						// visible, and 5 or more are hidden. For example, Name!@@@!2!@@@!200 on
						// field name gives
						// ,{header:"Name",width:200,dataIndex:"name",sortable:true}.
						if (num == 1)
							temValue = new StringBuilder("{header:\"").append(
									headerAndWidth[0]).append("\",width:")
									.append(width).append(",dataIndex:\"")
									.append(fields[j].getName()).append(
											"\",sortable:true}").toString();
						else if (num < 5)
							temValue = new StringBuilder(",{header:\"").append(
									headerAndWidth[0]).append("\",width:")
									.append(width).append(",dataIndex:\"")
									.append(fields[j].getName()).append(
											"\",sortable:true}").toString();
						else
							temValue = new StringBuilder(",{header:\"").append(
									headerAndWidth[0]).append("\",width:")
									.append(width).append(
											",hidden:true,dataIndex:\"").append(
											fields[j].getName()).append(
											"\",sortable:true}").toString();
						// Entries are keyed by order, so two fields with the same order keep only
						// the later one.
						columnSMap.put(num, temValue);
						if (j == 0)
							displayColmns.append(new StringBuilder("{name: '")
									.append(fields[j].getName()).append("'}")
									.toString());
						else
							displayColmns.append(new StringBuilder(",{name: '")
									.append(fields[j].getName()).append("'}")
									.toString());
						// The key column id is the 1-based position of the key among declared
						// fields, not among displayed columns. It stays 1 if no field matches.
						if (primaryKeyName.equalsIgnoreCase(fields[j].getName()))
							ColumnId = j + 1;
					}
					// The getter name follows bean convention: isX for boolean fields and getX
					// otherwise.
					if ("boolean".equalsIgnoreCase(fields[j].getType()
							.getName())) {
						methodStr = new StringBuilder("is").append(
								fields[j].getName().substring(0, 1)
										.toUpperCase()).append(
								fields[j].getName().substring(1)).toString();
					} else {
						methodStr = new StringBuilder("get").append(
								fields[j].getName().substring(0, 1)
										.toUpperCase()).append(
								fields[j].getName().substring(1)).toString();
					}
					method = obj.getClass().getDeclaredMethod(methodStr);
					Object value = method.invoke(obj);
					if (value == null)
						value = "";
					if (j != 0)
						strDatas.append(",");
					// Booleans are written bare. Other values are quoted and escaped with
					// JsonUtil.escapeJson, and nulls become empty strings.
					if ("boolean".equalsIgnoreCase(fields[j].getType()
							.getName())) {
						strDatas.append(new StringBuilder("\"").append(
								fields[j].getName()).append("\":").append(value)
								.toString());
					} else
						strDatas.append(new StringBuilder("\"").append(
								fields[j].getName()).append("\":\"").append(
								JsonUtil.escapeJson(String.valueOf(value))).append("\"").toString());
				}
				strDatas.append("}");
			} catch (Exception e) {
				strDatas.setLength(rowStart);
			}
		}
		displayColmns.append("]");
		// Columns are emitted by order 1, 2, 3 and so on, up to the number of entries. Orders must
		// therefore run from 1 without gaps: with orders 1 and 3, only get(1) and get(2) are read.
		for (int i = 0; i < columnSMap.size(); i++) {
			strColumns.append(columnSMap.get(1 + i));
		}
		strColumns.append("]");
		strDatas.append("]");
		outStr
				.append(new StringBuilder("{primaryKey:\"").append(
						primaryKeyName).append("\"").toString());
		outStr.append(",");
		// totalCount is the number of parsed rows, which counts any row dropped by a failed
		// getter.
		outStr.append(new StringBuilder("totalCount:\"").append(list.size())
				.append("\"").toString());
		outStr.append(",");
		outStr.append(new StringBuilder("primaryKeyColumnId:\"").append(
				ColumnId).append("\"").toString());
		outStr.append(",");
		outStr.append(new StringBuilder("html:\"").append(bean.getHtml())
				.append("\"").toString());
		outStr.append(",");
		outStr.append(strColumns.toString());
		outStr.append(",");
		outStr.append(strDatas.toString());
		outStr.append(",");
		outStr.append(displayColmns.toString());
		outStr.append("}");
		return outStr.toString();
	}

	/**
	 * 将LIST对象写入XML文件
	 * 
	 * @param bean
	 * @param list
	 * @return
	 */
	public boolean writeXmlFile(ConfigFileBean bean, List list) {
		// Rewrites the whole existing file from the list. The root and row element names come from
		// the first two xpath parts, so doc/item writes <doc> with one <item a="..." /> per
		// non-null entry, and deeper parts are ignored. Attribute values come from getX or isX;
		// null becomes empty, and every value is XML-escaped.
		File file = new File(bean.getFilePath());
		if (!file.exists())
			return false;
		if (list == null)
			return false;
		Class obj = null;
		try {
			obj = Class.forName(bean.getBean());
		} catch (ClassNotFoundException e1) {
			return false;
		}
		if (obj == null)
			return false;
		if (StringUtils.isEmpty(bean.getXpathExpression()))
			return false;
		// The xpath needs at least a root part and a row part.
		String[] xpath = bean.getXpathExpression().split("/");
		if (xpath == null)
			return false;
		if (xpath.length < 2)
			return false;
		Field[] fields = obj.getDeclaredFields();
		if (fields == null)
			return false;
		try {
			StringBuffer outstr = new StringBuffer();
			outstr	.append(new StringBuilder("<?xml version='1.0' encoding='")
					.append(bean.getEncoding()).append("'?>\r\n").toString());
			outstr.append(new StringBuilder("<").append(xpath[0]).append(">\r\n")
					.toString());
			Object newObj = obj.newInstance();
			Method method = null;
			Object nodeTextValue = "";
			Object value = "";
			boolean hasValue = false;
			for (int i = 0; i < list.size(); i++) {
				// 遍历
				newObj = list.get(i);
				if (newObj != null) {
					outstr.append(new StringBuilder("<").append(xpath[1])
							.append(" ").toString());
					for (int j = 0; j < fields.length; j++) {
						String methodStr = "";
						// A nodeTextValue field becomes the element body instead of an attribute.
						if ("nodeTextValue".equalsIgnoreCase(fields[j]
								.getName())) {
							methodStr = "getNodeTextValue";
							method = newObj.getClass().getDeclaredMethod(
									methodStr);
							nodeTextValue = method.invoke(newObj);
							hasValue = true;
						} else {
							if ("boolean".equalsIgnoreCase(fields[j].getType()
									.getName())) {
								methodStr = new StringBuilder("is").append(
										fields[j].getName().substring(0, 1)
												.toUpperCase()).append(
										fields[j].getName().substring(1))
										.toString();
							} else {
								methodStr = new StringBuilder("get").append(
										fields[j].getName().substring(0, 1)
												.toUpperCase()).append(
										fields[j].getName().substring(1))
										.toString();
							}
							method = newObj.getClass().getDeclaredMethod(
									methodStr);
							value = method.invoke(newObj);
							if (value == null)
								value = "";
							String key = fields[j].getName();
                            // 统一属性名 IManagerType 的大小写
                            if ("IManagerType".equalsIgnoreCase(key)) {
                                // Whatever the field's letter case, this attribute is always
                                // written as IManagerType.
                                key = "IManagerType";
                            }
							outstr.append(new StringBuilder(String.valueOf(key))
									.append("=\"").append(StringEscapeUtils.escapeXml(String.valueOf(value))).append("\" ")
									.toString());
						}
					}
					if (hasValue)
						outstr.append(new StringBuilder(">")
								.append(StringEscapeUtils.escapeXml(String.valueOf(nodeTextValue))).append("</").append(
										xpath[1]).append(">\r\n").toString());
					else {
						outstr.append("/>\r\n");
					}
				}
			}
			outstr.append(new StringBuilder("</").append(xpath[0]).append(">")
					.toString());
			// The file is opened for writing only after the whole document is built, so a
			// reflection failure earlier leaves the old content in place.
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(outstr.toString().getBytes(bean.getEncoding()));
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e);
			return false;
		}
	}

	/**
	 * 获取配置连接池配置字符串
	 * 
	 * @param filePath
	 * @return
	 */
	public String getProxoolJson(String filePath) {
		// Reads the pool with alias proxool and replaces its driverProperties with
		// [{userName:...},{pwd:...}]. The first two entries are taken as user and password in that
		// order, the shape strToProxool reads back. The result is
		// {action:"setProxool",items:{...}}.
		OperXmlManager oxm = new OperXmlManager();
		Proxools ps = oxm.readProxoolConfigFileInfo(filePath);
		Proxool proxool = ps.getProxoolByAlias("proxool");
		JSONObject j = JSONObject.fromObject(proxool);
		JSONArray array = (JSONArray) j.get("driverProperties");
		JSONObject first = (JSONObject) array.get(0);
		JSONObject sec = (JSONObject) array.get(1);
		String driverProperties = new StringBuilder("[{userName:\"").append(
				first.getString("value")).append("\"},{pwd:\"").append(
				sec.getString("value")).append("\"}]").toString();
		JSONArray newArray = JSONArray.fromObject(driverProperties);
		j.put("driverProperties", newArray);
		String result = "{";
		result = new StringBuilder(String.valueOf(result)).append(
				"action:\"setProxool\",").toString();
		result = new StringBuilder(String.valueOf(result)).append("items:")
				.toString();
		result = new StringBuilder(String.valueOf(result)).append(j.toString())
				.toString();
		result = new StringBuilder(String.valueOf(result)).append("}")
				.toString();
		return result;
	}

	/**
	 * 保存连接池配置
	 * 
	 * @param str
	 * @return
	 */
	public boolean saveProxools(String str) {
		// Replaces the pool aliased proxool with the parsed one and writes the file. Always
		// returns true.
		Proxool proxool = this.strToProxool(str);
		Proxools proxools = Proxools.getInstance(ConfigFilePath.PROXOOLPATH);
		proxools.removeProxool("proxool");
		proxools.addProxool(proxool);
		proxools.writeToFile(ConfigFilePath.PROXOOLPATH);
		return true;
	}

	/**
	 * 测试连接池配置
	 * 
	 * @param str
	 * @return
	 */
	public boolean checkProxools(String str) {
		// Opens one real connection with the driver class, the URL and the first two driver
		// properties as user and password, then closes it. Any failure returns false, including
		// fewer than two driver properties.
		Proxool proxool = this.strToProxool(str);
		if (proxool == null)
			return false;
		Connection conn = null;
		try {
			Class.forName(proxool.getDriverClass());
			List<DriverPropertie> list = proxool.getDriverProperties();
			DriverPropertie d = list.get(0);
			String name = d.getValue();
			d = list.get(1);
			String password = d.getValue();
			conn = DriverManager.getConnection(proxool.getDriverUrl(), name,
					password);
		} catch (Exception e) {
			System.out.println(e);
			return false;
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception e) {
			}
		}
		return true;
	}

	/**
	 * 转换成PROXOEL对象
	 * 
	 * @param str
	 * @return
	 */
	public Proxool strToProxool(String str) {
		// Expects {items:{alias, driverClass, driverUrl, ...,
		// driverProperties:[{userName},{pwd}]}}, with pool sizes and times kept as strings. Only
		// an array of exactly two entries yields the user and password properties; otherwise the
		// list stays empty.
		JSONObject json = JSONObject.fromObject(str);
		json = json.getJSONObject("items");
		Proxool p = new Proxool();
		p.setAlias(json.getString("alias"));
		p.setDriverClass(json.getString("driverClass"));
		p.setDriverUrl(json.getString("driverUrl"));
		p.setHouseKeepingSleepTime(json.getString("houseKeepingSleepTime"));
		p.setMaximumConnectionCount(json.getString("maximumConnectionCount"));
		p.setMinimumConnectionCount(json.getString("minimumConnectionCount"));
		p.setPrototypeCount(json.getString("prototypeCount"));
		p.setSimultaneousBuildThrottle(json.getString("simultaneousBuildThrottle"));
		List<DriverPropertie> list = new ArrayList<DriverPropertie>();
		// 取用户名和密码
		DriverPropertie d = null;
		JSONArray jsonArray = (JSONArray) json.get("driverProperties");
		JSONObject tem = null;
		if (jsonArray != null && jsonArray.size() == 2) {
			d = new DriverPropertie();
			tem = (JSONObject) jsonArray.get(0);
			d.setName("user");
			d.setValue(tem.getString("userName"));
			list.add(d);
			d = new DriverPropertie();
			tem = (JSONObject) jsonArray.get(1);
			d.setName("password");
			d.setValue(tem.getString("pwd"));
			list.add(d);
		}
		p.setDriverProperties(list);
		return p;
	}

	/**
	 * 读取流程存储路径
	 * @return
	 */
	public String getFlowSavePath() {
		// isLocal is 1 when no flow path is stored and 0 otherwise. For example, a stored path
		// D:/flow gives {action:"setFlow",items:{ isLocal:"0", filePath:"D:/flow"}}.
		OperXmlManager oxm = new OperXmlManager();
		String result = "{";
		result = new StringBuilder(String.valueOf(result)).append(
				"action:\"setFlow\",").toString();
		String filePath = oxm
				.getFlowSavePath(ConfigFilePath.FLOWFILEPATH);
		int i = 0;
		if (StringUtils.isEmpty(filePath))
			i = 1;
		else
			i = 0;
		result = new StringBuilder(String.valueOf(result)).append(
				"items:{ isLocal:\"").append(i)
				.append("\", filePath:\"").append(
						oxm.getFlowSavePath(ConfigFilePath.FLOWFILEPATH))
				.append("\"}").toString();
		result = new StringBuilder(String.valueOf(result)).append("}")
				.toString();
		return result;
	}

	/**
	 * 存储流程存放路径
	 * @param strJson
	 * @return
	 */
	public boolean setFlowSavePath(String strJson) {
		// Both filePath and isLocal must be present. isLocal 0 stores the given path, and any
		// other number stores an empty one, matching the flag getFlowSavePath reports.
		JSONObject jsonObj = JSONObject.fromObject(strJson);
		jsonObj = jsonObj.getJSONObject("items");
		if (jsonObj != null && jsonObj.containsKey("filePath")
				&& jsonObj.containsKey("isLocal")) {
			int i = jsonObj.getInt("isLocal");
			String filePath = "";
			if (i == 0)
				filePath = jsonObj.getString("filePath");
			else
				filePath = "";
			OperXmlManager oxm = new OperXmlManager();
			return oxm.setFlowSavePath(filePath,
					ConfigFilePath.FLOWFILEPATH);
		}
		return false;
	}
}
