/*
 * Turns properties files into JavaScript-style object strings for a grid and for log and cache
 * settings forms, and writes edits made in those forms back to the files. Each method makes its
 * own PropertiesFileManager and loads the file as a key/value map. Write methods parse the
 * incoming JSON text with json-lib, change the map, and pass it back to writeConfigFile or
 * updateConfigFile, returning that call's boolean. Property names in the output are unquoted, so
 * the strings are object literals rather than strict JSON. getLogJson and getCacheJson produce the
 * same shapes that saveLogConfig and setCacheConfig read back.
 */
package com.pelnetro.ucap.config.manager;

import com.pelnetro.ucap.config.bean.ConfigFileBean;
import com.pelnetro.ucap.setup.bean.ConfigFilePath;
import com.pelnetro.ucap.setup.manager.PropertiesFileManager;
import com.pelnetro.ucap.setup.util.SetupConfigUtil;
import com.pelnetro.ucap.util.JsonUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

/**
 * 类功能描述:properties的配置文件转换到ext grid的业务处理类
 */
public class ConfigPerprotiesManager {
	/**
	 * 读取配置文件转换为json.
	 *
	 * @param bean the bean
	 * @return the json from perproties file
	 */
	public String getJsonFromPerprotiesFile(ConfigFileBean bean){
		
		PropertiesFileManager propertiesFileManager = new PropertiesFileManager();
		Map<String, Object> map=propertiesFileManager.getConfigFileKeyValues(bean.getFilePath());
		File file= new File(bean.getFilePath());
		String fileName = file.getName();
		fileName = fileName.substring(0, fileName.lastIndexOf("."));
		StringBuffer outStr = new StringBuffer();
		StringBuffer strColumns = new StringBuffer();
		StringBuffer strDatas = new StringBuffer();
		StringBuffer displayColmns = new StringBuffer();
		// displayColumns always lists the same two fields, key and value, whatever the file holds.
		displayColmns.append("displayColumns:[");
		displayColmns.append("{name:\""+"key"+"\"}");
		displayColmns.append(",{name:\""+"value"+"\"}");
		displayColmns.append("]");
		
		// Rows come out in the map's own iteration order; i counts them so that every row but the
		// first gets a leading comma.
		Iterator<Entry<String, Object>> iterator = map.entrySet().iterator();
		int i=0;
		Entry<String, Object> entry;
		while(iterator.hasNext()){
			entry = iterator.next();
			String key=entry.getKey();
			Object value = entry.getValue();
			// A null value is replaced by an empty string so the row shows value:"" instead of the
			// text "null".
			if(value==null){
				value = "";
			}
			
			//第一行时输出列定义和数据源开头
			if(i==0){
				
				//设置列
				strColumns.append("columns:[");
				// The column list is written once, when the first entry is reached; its dataIndex
				// names match the key and value fields of every data row.
				strColumns.append("{header:\"主键\",width:300,dataIndex:\""+"key"+"\",sortable:true}");
				strColumns.append(",{header:\"键值\",width:400,dataIndex:\""+"value"+"\",sortable:true}");
				strColumns.append("]");
				
				//设置数据源
				strDatas.append("datas:[");
				// Both key and value pass through JsonUtil.escapeJson before being put between
				// double quotes.
				strDatas.append("{key:\""+JsonUtil.escapeJson(key)+"\",value:\""+JsonUtil.escapeJson(String.valueOf(value))+"\"}");

			}else{
				
				//设置数据源
				strDatas.append(",{key:\""+JsonUtil.escapeJson(key)+"\",value:\""+JsonUtil.escapeJson(String.valueOf(value))+"\"}");
			}
			i++;
		}
		// With an empty map the loop never runs, so the column list and the opening of datas are
		// written here instead, giving datas:[] and the same overall shape.
		if(i==0){
			strColumns.append("columns:[");
			strColumns.append("{header:\"主键\",width:300,dataIndex:\""+"key"+"\",sortable:true}");
			strColumns.append(",{header:\"键值\",width:400,dataIndex:\""+"value"+"\",sortable:true}");
			strColumns.append("]");
			strDatas.append("datas:[");
		}
		strDatas.append("]");
		
		// For a map {a=1} and html "x" this builds
		// {primaryKey:"key",totalCount:"1",html:"x",columns:[...],datas:[{key:"a",value:"1"}],displayColumns:[...]};
		// totalCount is the map size written as a quoted string.
		outStr.append("{primaryKey:\""+"key"+"\"");
		outStr.append(",");	
		outStr.append("totalCount:\""+map.size()+"\"");
		outStr.append(",");	
		outStr.append("html:\""+bean.getHtml()+"\"");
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
	 * 删除属性文件中的一行.
	 * 
	 * 
	 * 
	 * @param bean the bean
	 * @param keys the keys
	 * 
	 * @return true, if delete perproties file rows
	 */
	public boolean deletePerprotiesFileRows(ConfigFileBean bean,String keys){
		boolean flag = false;
		PropertiesFileManager propertiesFileManager = new PropertiesFileManager();
		// keys is a comma-separated list such as "a,b". Names not present in the file are skipped,
		// and the whole remaining map is then written back.
		Map<String, Object> map=propertiesFileManager.getConfigFileKeyValues(bean.getFilePath());
		if(map==null){
			return flag;
		}
		String[] key = keys.split(",");//使用","作为分隔符
		if (key == null) {
			return flag;
		}
		for (int i = 0; i < key.length; i++) {
			if (map.containsKey(key[i])) {
				map.remove(key[i]);
			}
		}
		// The file is rewritten from the reduced map, so the result is whatever writeConfigFile
		// reports.
		flag = propertiesFileManager.writeConfigFile(bean.getFilePath(), map);
		return flag;
	}
	
	
	/**
	 * 更新或新增属性文件中的一行.
	 * 
	 * @param bean the bean
	 * @param strJson the str json
	 * 
	 * @return true, if update perproties file rows
	 */
	public boolean updatePerprotiesFileRows(ConfigFileBean bean,String strJson){
		
		PropertiesFileManager propertiesFileManager = new PropertiesFileManager();
		
		//json转换和处理
		JSONObject jsonObj = JSONObject.fromObject(strJson);
		// For an edit (isNew false), the entry under oldKeyValue is removed first, so renaming a
		// key does not leave the old entry behind. For a new row the old key is ignored.
		boolean isNew = (Boolean)jsonObj.get("isNew");
		String keyValue = jsonObj.getString("oldKeyValue");//旧的键名的值
		JSONArray jsonArray = jsonObj.getJSONArray("items");	
		boolean flag=false;
		//获取所有的键值对
		Map<String, Object> map=propertiesFileManager.getConfigFileKeyValues(bean.getFilePath());
	
		if(!isNew&&map.containsKey(keyValue)){
			map.remove(keyValue);
		}
			
		if(jsonArray!=null){
			//第一个元素是键名，第二个元素是键值
			Iterator iter = jsonArray.iterator();
			// Only the first two items are read: the first supplies "key" and the second supplies
			// "value". For example, {isNew:false,oldKeyValue:"a",items:[{key:"b"},{value:"2"}]}
			// removes a, adds b=2, and rewrites the file.
			JSONObject jObject=(JSONObject)iter.next();
			String key = jObject.getString("key");
			jObject=(JSONObject)iter.next();
			Object value = jObject.get("value");
			map.put(key, value);
			flag = propertiesFileManager.writeConfigFile(bean.getFilePath(), map);
		}
		
		return flag;
	}
	
	/**
	 * Gets the perproties file map by keys.
	 * 
	 * 
	 * 
	 * @param filePath the file path
	 * @param keys the keys
	 * 
	 * @return the perproties file map by keys
	 */
	public String getPerprotiesFileMapByKeys(String filePath,String keys){
		
		// The result is a fragment without outer braces, "items:{keyValue:[...]}", meant to be
		// embedded by a caller. Empty keys or a null map give null.
		if(StringUtils.isEmpty(keys)){
			return null;
		}
		PropertiesFileManager propertiesFileManager = new PropertiesFileManager();
		Map<String, Object> map=propertiesFileManager.getConfigFileKeyValues(filePath);
		if(map==null){
			return null;
		}
		String[] key = keys.split(",");//使用","作为分隔符
		String result = "items:{keyValue:[";
		boolean flag = false;
		for (int i = 0; i < key.length; i++) {
			if (map.containsKey(key[i])) {
				if (flag) {
					result += ",";
				}
				// Only requested keys present in the file are emitted, with the key in double
				// quotes. For keys "a,b" where only b=2 exists, the result is
				// items:{keyValue:[{"b":"2"}]}.
				result += "{\"" + key[i] + "\":\"" + JsonUtil.escapeJson(String.valueOf(map.get(key[i]))) + "\"}";
				flag = true;
			}
		}
		result += "]}";
		return result;
	}
	
	
	public String getLogJson(){
		String result = "{";
		result += "action:\"setLog\",";
		result += getPerprotiesFileMapByKeys(ConfigFilePath.LOGFILEPATH,"log4j.appender.R.File");
		// Renaming the property gives
		// {action:"setLog",items:{keyValue:[{"log4jFilePath":"..."}]}}, the exact path that
		// saveLogConfig walks when saving.
		result = result.replace("log4j.appender.R.File", "log4jFilePath");
		result += "}";
		return result;
	}
	
	public String getCacheJson(){
		PropertiesFileManager propertiesFileManager = new PropertiesFileManager();
		
		Map<String, Object> map=propertiesFileManager.getConfigFileKeyValues(ConfigFilePath.CACAHEIMPLFILEPATH);
		String implClass = (String) map.get("implClass");
		String result = "{";
		result += "action:\"setCache\",";
		// A case-insensitive match on the OscacheImpl class name selects "oscache"; any other
		// implClass value is reported as "memcache".
		if (implClass.equalsIgnoreCase("com.pelnetro.ucap.util.cache.OscacheImpl"))
			result += "items:{cacheType:\"oscache\",";
		else
			result += "items:{cacheType:\"memcache\",";
		
		result += " oscache:[";
		
		Map<String, Object> oscacheMap=propertiesFileManager.getConfigFileKeyValues(ConfigFilePath.OSCACHEFILEPATH);
		String isMemory = (String) oscacheMap.get("cache.memory");
		// cache.memory "true" (any case) becomes "1" and anything else becomes "0"; setCacheConfig
		// maps "1" back to true.
		if ("true".equalsIgnoreCase(isMemory)){
			result += "{isMemory:\"1\",";
		}else{
			result += "{isMemory:\"0\",";
		}
		
		String temp = (String) oscacheMap.get("cache.path");
		if (StringUtils.isNotEmpty(temp)) {
			// Backslashes become forward slashes, because a backslash inside the quoted literal
			// would be read as an escape.
			temp = temp.replace("\\", "/");
		}
		result += "path:\"" + temp + "\"}],";
		
		result += " memcache:[{";
		Map<String, Object> memcache=propertiesFileManager.getConfigFileKeyValues(ConfigFilePath.MEMCACHEDFILEPATH);
		Iterator<Entry<String, Object>> iterator = memcache.entrySet().iterator();
		Entry<String, Object> entry = null;
		int i=0;
		while(iterator.hasNext()){
			entry = iterator.next();
			if (i != 0)
				result += ",";
			// nagle is turned into "1" or "0" like isMemory. Every other memcached property is
			// copied as key:"value", without escaping.
			if ("nagle".equalsIgnoreCase(entry.getKey())){
				temp = (String) entry.getValue();
				if ("true".equalsIgnoreCase(temp))
					result += entry.getKey() + ":\"1\"";
				else
					result += entry.getKey() + ":\"0\"";
			} else {
				result += entry.getKey() + ":\"" + entry.getValue() + "\"";
			}
			i++;
		}
	
		
		// Closes the memcache array, then the items object and the outer object.
		result += "}]";
		result += "}}";
		return result;
	}
	
	public boolean setCacheConfig(String strJson){
		JSONObject jsonObj = JSONObject.fromObject(strJson);
		jsonObj = jsonObj.getJSONObject("items");
		String cacheType = jsonObj.getString("cacheType");
		boolean flag = false;
		JSONArray jsonArray = null;
		
		Map<String, Object> map = new HashMap<String, Object>();	
		PropertiesFileManager propertiesFileManager = new PropertiesFileManager();
		SetupConfigUtil util = new SetupConfigUtil();
		
		// An unrecognised cacheType falls through both branches and returns false without writing
		// anything.
		if ("oscache".equalsIgnoreCase(cacheType))	{
			jsonArray = jsonObj.getJSONArray("oscache");
			jsonObj = jsonArray.getJSONObject(0);
			
			if ("1".equalsIgnoreCase(jsonObj.getString("isMemory"))){
				map.put("cache.memory", true); //设置成内存（如果false就是存磁盘）
			}else{
				map.put("cache.memory", false);
			}
				
			map.put("cache.path", jsonObj.get("path"));
			
			// Only cache.memory (as a Boolean) and cache.path are passed to updateConfigFile.
			flag = propertiesFileManager.updateConfigFile(ConfigFilePath.OSCACHEFILEPATH, map);
			
			// The cache type file is switched to the new implementation only after the settings
			// file update succeeds; otherwise false is returned and the type is left unchanged.
			if (flag) {
				//修改 com.pelnetro.ucap.cache.type配置文件
				flag = util.writeCacheTypeFile("com.pelnetro.ucap.util.cache.OscacheImpl");
			}
			
			
		}else if ("memcache".equalsIgnoreCase(cacheType)){
			jsonArray = jsonObj.getJSONArray("memcache");
			jsonObj = jsonArray.getJSONObject(0);
			// Every key of the first memcache object is copied. nagle "1" becomes true and any
			// other nagle value becomes false.
			Iterator iterater = jsonObj.keys();
			String key = null;
			while(iterater.hasNext()){
				key = (String)iterater.next();
				if ("nagle".equalsIgnoreCase(key)){
					if ("1".equalsIgnoreCase(jsonObj.getString(key))){
						map.put(key, true);
					}else{
						map.put(key, false);
					}
				}else {
					map.put(key, jsonObj.get(key));
				}
			}
			flag = propertiesFileManager.updateConfigFile(ConfigFilePath.MEMCACHEDFILEPATH, map);
			if (flag) {
				//修改 com.pelnetro.ucap.cache.type配置文件
				flag = util.writeCacheTypeFile("com.pelnetro.ucap.util.cache.MemcacheImpl");
			}
			return flag;
			
		}
		
		return flag;
		
	}
	
	
	
	
	public boolean saveLogConfig(String strJson){
		JSONObject jsonObj = JSONObject.fromObject(strJson);
		jsonObj = jsonObj.getJSONObject("items");
		// Each missing level (items, keyValue, its first element, log4jFilePath) ends the method
		// with false before any file is touched.
		if(jsonObj==null){
			return false;
		}
		
		if(!jsonObj.containsKey("keyValue")){
			return false;
		}
		JSONArray jsonArray = jsonObj.getJSONArray("keyValue");
		if(jsonArray==null){
			return false;
		}
		jsonObj = jsonArray.getJSONObject(0);
		if(jsonObj==null){
			return false;
		}
		
		if(!jsonObj.containsKey("log4jFilePath")){
			return false;
		}
		
		String log4jFilePath = jsonObj.getString("log4jFilePath");
		
		Map<String, Object> map = new HashMap<String, Object>();	
		// Only this one log4j property goes to updateConfigFile, under the name that getLogJson
		// renamed to log4jFilePath.
		map.put("log4j.appender.R.File", log4jFilePath);
		PropertiesFileManager propertiesFileManager = new PropertiesFileManager();
		return propertiesFileManager.updateConfigFile(ConfigFilePath.LOGFILEPATH, map);


	}
}
