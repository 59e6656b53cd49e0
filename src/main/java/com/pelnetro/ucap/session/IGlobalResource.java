package com.pelnetro.ucap.session;

import com.pelnetro.ucap.util.UcapRequest;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 
 * <p>
 * 
 * Description: 继承该接口的类作为全局资源使用，放入GlobalResourceManager管理对象中
 * </p>
 */
public interface IGlobalResource extends Serializable {

	/**
	 * 获取元数据
	 * 
	 * @param pkValue
	 * @return
	 */
	public List<String> getData(String pkValue);

	/**
	 * 获取元数据field字段
	 * 
	 * @param pkValue
	 * @param field
	 * @return
	 */
	public String getData(String pkValue, String field);

	/**
	 * 获取显示名称字段字符串形式，使用","分隔
	 * 
	 * @param pkValues
	 * @return
	 */
	public String getDisplayNamesString(String pkValues);

	/**
	 * 获取显示名称字段字符串形式，使用splitStr分隔
	 * 
	 * @param pkValues
	 * @param splitStr
	 * @return
	 */
	public String getDisplayNamesString(String pkValues, String splitStr);

	/**
	 * 获取显示名称字段数组形式，使用","分隔
	 * 
	 * @param pkValues
	 * @return
	 */
	public List<String> getDisplayNames(String pkValues);

	/**
	 * 获取显示名称字段
	 * 
	 * @param pkValue
	 * @return
	 */
	public String getDisplayName(String pkValue);

	/**
	 * 重置元数据
	 * 
	 * @throws SessionException
	 */
	public void reset() throws SessionException;

	/**
	 * 指定unids内容，重置元数据
	 * 
	 * @param unids
	 * @throws SessionException
	 */
	public void reset(String unids) throws SessionException;

	/**
	 * 判断fieldValue是已存在于fieldName字段中
	 * 
	 * @param fieldName
	 * @param fieldValue
	 * @return
	 */
	public boolean contains(String fieldName, String fieldValue);

	public Map<String, List<String>> getDatasMap();

	public List<String> getTableFields();

	public void setRequest(UcapRequest request);

	public void setGlobalSessionName(String globalSessionName);
	
	public void setDatasMapNull();
}
