/*
 * Builds JSON for a UI tree from a module and its items using json-lib JsonConfig rules. These
 * rules drop listed properties, rename the module's item list to "uiModule" and rename item fields
 * to the names the tree reads, such as text, icon, id, children and qtip. They also add appPath in
 * front of non-empty smallPicture values. getModuleJson loads the module through ModuleManager and
 * passes it to getUiTreeModule, so appPath should be set first.
 */
package com.pelnetro.ucap.platform.authorized.module;

import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.JsonUtil;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;

import org.apache.commons.lang.StringUtils;

/**
*@Description:模块的UI模块
*/
public class UiModule {
	
	/**图片路径前缀*/
	private String appPath;
	
	
	/**
	*@Description:获得模块JSON
	*@param moduleUnid
	*@param session
	*@return
	*/
	public String getModuleJson(String moduleUnid,Session session){
		ModuleManager mm = new ModuleManager();
		Module module = null;
		try {
			// If loading fails, the exception is printed, module stays null, and the method
			// returns an empty string.
			module = mm.getModule(moduleUnid, session);
		} catch (ManageException e) {
			e.printStackTrace();
		}
		return this.getUiTreeModule(module);
	}
	/**
	*@Description:获得json对象
	*@param obj
	*@return
	*/
	public JSONObject getCommonJson(Object obj){
		if(obj==null){
			return null;
		}
		JsonConfig jscfg = new JsonConfig();
		// Only ModuleItem's handler property is excluded; other types in obj are serialized in
		// full.
		String[] exArry = { "handler" };
		JsonUtil.filterPropertyInClass(jscfg,
				ModuleItem.class, exArry);
		return JSONObject.fromObject(obj, jscfg);
	}
	
	/**
	*@Description:获得ui树上的模块JSON字符串 
	*@param module
	*@return
	*/
	public String getUiTreeModule(Object module){
		// Returns an empty string rather than null, so callers can write the result out directly.
		if(module==null){
			return "";
		}
		JsonConfig jscfg = new JsonConfig();

		/**不需要JSON转换的属性*/
		String[] exPro = { "nameSpell", "childrens","punid", "unuseScopes", "useScopes",
				"displayNameSpell", "interaction", "edit","unedit","isDisplay"};
		JsonUtil.filterProperty(jscfg);
		JsonUtil.excludesProperty(jscfg, exPro);
		/**模块不转换name属性*/
		String[] exArry = {"name"};
		JsonUtil.filterPropertyInClass(jscfg, Module.class,
				exArry);
		String[] exArrya = { "handler" };
		JsonUtil.filterPropertyInClass(jscfg,
				ModuleItem.class, exArrya);
		
		/**模块项列表改名为uiModule*/
		String[] mArr = {"moduleItems"};
		// Names are paired by position. On Module, moduleItems is written as "uiModule". On
		// ModuleItem, the renaming below writes it as "children".
		String[] newMArr = {"uiModule"};
		/**修改模块的属性名称*/
		JsonUtil.registerJsonPropertyName(jscfg,
				Module.class, mArr,newMArr);
		/**图片需要增加项目的路径*/
		registerJsonValue(jscfg,"smallPicture",this.appPath);
		
		/**修改模块项的属性名称*/
		String[] moduleName = {"name","smallPicture","unid","moduleItems","tip"};
		// For example, an item with name "A" and smallPicture "x.png" becomes
		// {"text":"A","icon":appPath+"x.png"}; nested item lists come out under "children".
		String[] newModuleName = {"text","icon","id","children","qtip"};
		JsonUtil.registerJsonPropertyName(jscfg,
				ModuleItem.class, moduleName,newModuleName);
				
		JSONObject json = JSONObject.fromObject(module, jscfg);

		return json.toString();
	}
	/**
	*@Description:增加需要特殊属性的转换器
	*@param jsonConfig
	*@param propertyName
	*@param appPath
	*/
	public static void registerJsonValue(JsonConfig jsonConfig,final String propertyName,final String appPath){
		// The processor is registered by property name, so it applies to that property on every
		// bean being serialized.
		jsonConfig.registerJsonValueProcessor(propertyName, new JsonValueProcessor() {
			@Override
			public Object processArrayValue(Object value, JsonConfig jsonConfig) {
				// Array values are returned as they are, with no prefix added.
				return value;
			}
			
			@Override
			public Object processObjectValue(String key, Object value, JsonConfig jsonConfig) {
				// The key is compared without regard to case, and null or empty values are
				// returned unchanged. For example, appPath "/app/" and value "img\a.png" give
				// "/app/img/a.png", since every backslash in the joined string becomes "/".
				if(key.equalsIgnoreCase(propertyName) && StringUtils.isNotEmpty((String)value)){
					return new StringBuilder(String.valueOf(appPath)).append(value).toString().replaceAll("\\\\", "/");
				}else {
					return value;
				}
			}
		});
	}
	public String getAppPath() {
		return appPath;
	}
	public void setAppPath(String appPath) {
		this.appPath = appPath;
	}
}
