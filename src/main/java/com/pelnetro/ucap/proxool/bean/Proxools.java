/*
 * Loads a pool configuration XML file with Commons Digester into a map of Proxool objects keyed by
 * alias. It can also write itself back out as XML with Betwixt. getInstance caches one instance
 * per file path in a static map, and a new instance is built by the private constructor. The
 * constructor pushes itself onto the Digester stack, registers rules through setProxool, and
 * parses. Each completed Proxool element ends up in addProxool. Only instances whose parse
 * finished are cached, so a file that failed to parse is parsed again on the next call.
 */
package com.pelnetro.ucap.proxool.bean;

import com.pelnetro.ucap.util.EnvironmentUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.betwixt.XMLIntrospector;
import org.apache.commons.betwixt.io.BeanWriter;
import org.apache.commons.digester.Digester;
import org.apache.commons.lang.StringUtils;
import org.xml.sax.SAXException;

/**
 * <p>类功能描述:proxool.xml配置文件对象
 */
public class Proxools {
	
	/** 解析数据源配置文件XML基本标签*/
	public static final String proxoolROOT="something-else-entirely/proxool";
	/** 数据源Map*/
	private Map<String,Proxool> proxoolMap = new HashMap<String,Proxool>();
	/** 配置文件是否解析成功*/
	private boolean parsed = false;
	/** 配置文件路径对应的Proxools实例Map*/
	private static Map<String,Proxools> proxoolsMap;
	/** 数据源列表*/
	private List<Proxool> proxoolList;
	/** 默认配置文件Proxool.xml的完整路径
	 * */
	public static String DEFAULT_FILE_NAME = EnvironmentUtil.getInstance().getWebInfPath()+File.separator+"proxool.xml";
	/**根据filename获取Proxools实例
	 * @param filename proxool.xml完整路径
	 * @return Proxools 数据源列表
	 * */
	public static synchronized Proxools getInstance(String filename){
		Proxools proxools = null;
		// A null or empty filename returns null without touching the cache.
		if(StringUtils.isEmpty(filename)){
			return proxools;
		}
		if(proxoolsMap!=null&&proxoolsMap.containsKey(filename)){
			// A cache hit returns the same shared instance, so changes made through addProxool or
			// removeProxool are seen by every later caller of this path.
			proxools = proxoolsMap.get(filename);
		}else{
			proxools = new Proxools(filename);
			if(proxoolsMap==null){
				proxoolsMap = new HashMap<String,Proxools>();
			}
			// After a failed parse the caller still gets an instance, holding whatever was added
			// before the error, but it is not cached.
			if(proxools.parsed){
				proxoolsMap.put(filename, proxools);
			}
		}
		
		return proxools;
	}
	public Proxool getProxoolByAlias(String alias){
		return getProxoolMap().get(alias);
	}
	public Map<String,Proxool> getProxoolMap(){
		return proxoolMap;
	}
	public void setProxoolMap(Map<String,Proxool> theProxoolMap){
		proxoolMap = theProxoolMap;
	}
	/**添加一个数据源*/
	public void addProxool(Proxool proxool){
		if(proxoolMap == null){
			proxoolMap = new HashMap<String,Proxool>();
		}
		// Entries are keyed by alias, so a later element with the same alias replaces the earlier
		// one.
		proxoolMap.put(proxool.getAlias(), proxool);
	}
	/**解析数据源配置文件的XML文件构造Proxools对象
	 * @param filename 配置文件完整路径，proxool.xml
	 * */
	private Proxools(String filename){

		File xmlFile = new File(filename);
		Digester digester = new Digester();
		// With validation off, no DTD or schema check is made on the file.
		digester.setValidating(false);
		// 不解析外部实体
		try {
			// If the parser rejects these features, the error is only printed and parsing goes on.
			digester.setFeature("http://xml.org/sax/features/external-general-entities", false);
			digester.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The instance sits at the bottom of the stack, so the addSetNext rule for each top-level
		// element calls addProxool on it.
		digester.push(this);
		setProxool(digester,proxoolROOT,"addProxool",Proxool.class);
		try {
			digester.parse(xmlFile);
			// This is reached only when parse returns without IOException or SAXException.
			parsed = true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}
	private void setProxool(Digester digester,String patternName,String addMethod,Class clazz){
		 
		// A new Proxool is pushed for each matching element, and matching attributes are copied
		// onto its properties. The call rules with zero parameters pass each child element's body
		// text to the named setter.
		digester.addObjectCreate(patternName,clazz);
		digester.addSetProperties(patternName);
		digester.addCallMethod(patternName+"/alias", "setAlias", 0);
		digester.addCallMethod(patternName+"/driver-url", "setDriverUrl", 0);
		digester.addCallMethod(patternName+"/driver-class", "setDriverClass", 0);

		digester.addCallMethod(patternName+"/house-keeping-sleep-time", "setHouseKeepingSleepTime", 0);
		digester.addCallMethod(patternName+"/simultaneous-build-throttle", "setSimultaneousBuildThrottle", 0);
		digester.addCallMethod(patternName+"/prototype-count", "setPrototypeCount", 0);
		digester.addCallMethod(patternName+"/maximum-connection-count", "setMaximumConnectionCount", 0);
		digester.addCallMethod(patternName+"/minimum-connection-count", "setMinimumConnectionCount", 0);

		// Each nested property element creates a DriverPropertie, fills it from its attributes,
		// and hands it to addDriverPropertie on the Proxool beneath it.
		setDriverPropertie(digester,patternName+"/driver-properties/property","addDriverPropertie",DriverPropertie.class);
		// When the element closes, the finished Proxool is passed to the object below it on the
		// stack, which is this instance.
		digester.addSetNext( patternName, addMethod,clazz.getName() );
	
	}
	private void setDriverPropertie(Digester digester,String patternName, String addMethod, Class clazz) {
		digester.addObjectCreate(patternName,clazz);
		digester.addSetProperties(patternName);
		digester.addSetNext( patternName, addMethod,clazz.getName() );
	}
	public List<Proxool> getProxoolList(){
		// The same list is cleared and refilled on each call, so a list returned earlier changes
		// too. Its order follows HashMap iteration, not the order in the file.
		if(proxoolList == null){
			proxoolList = new ArrayList<Proxool>();
		}else{
			proxoolList.clear();
		}
		Map<String,Proxool> map = getProxoolMap();
		Object[] objects = map.keySet().toArray();
		for(Object key:objects){
			proxoolList.add( map.get(key));
		}
		return proxoolList;
	}
	/**
	 * <p>写入本类对象到文件
	 * @param filename 目标写入的文件路径
	 * */
	public void writeToFile(String filename){
		Writer out = null;
		try{
		    out = new FileWriter(filename);
		    BeanWriter beanWriter = new BeanWriter( out );

		    XMLIntrospector introspector = beanWriter.getXMLIntrospector();
		    // With this set to false, string and primitive properties are written as child
		    // elements, not as attributes.
		    introspector.setAttributesForPrimitives(false);
		    beanWriter.setWriteIDs(false);
		    beanWriter.enablePrettyPrint();
		    beanWriter.setIndent("	");
		    beanWriter.writeXmlDeclaration("<?xml version='1.0' encoding='iso-8859-1'?>");
		    beanWriter.write( this );
		    // The writer is closed here and again in finally; a second close of a closed Writer
		    // has no effect. Exceptions are only printed, so the caller cannot tell that a write
		    // failed.
		    out.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(out != null){
				try{
					out.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
	}
	public void removeProxool(String appUnid){
		if(proxoolMap!=null){
			// The key is the alias under which addProxool stored the entry.
			proxoolMap.remove(appUnid);
		}
		
	}
}
