/*
 * Caches the lower-cased column names of table ucap_config_flow per database utility and answers
 * case-insensitive checks on whether a field is one of them. getInstance looks in a shared static
 * map under dbUtil.getKey(), or under a fixed key when dbUtil is null. On a miss it builds a new
 * instance, whose init runs a query and takes the first result row as the column header.
 */
package com.pelnetro.ucap.workflow.bean.flowList;

import com.pelnetro.ucap.workflow.interfaces.IUcapWorkflowDBUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 流程字段缓存类文件
 *
 */
public class FlowFieldContains {
	private static Map containsMap = null;
	
	private List fields;
	private FlowFieldContains(){}
	/**
	 * 用dbUtil初始化字段列表
	 * @param dbUtil
	 */
	private FlowFieldContains(IUcapWorkflowDBUtil dbUtil){
		init(dbUtil);
	}
	
	 
	/**
	 * 取得FlowFieldContains实例对象
	 * @param dbUtil
	 */
	public static FlowFieldContains getInstance(IUcapWorkflowDBUtil dbUtil){
		String key = "dbUtil_key_";
		if(dbUtil!=null)
			key = dbUtil.getKey();
		FlowFieldContains fieldContains = null;
		// An empty key is never cached, so each call with such a key builds and queries a fresh
		// instance.
		if(StringUtils.isNotEmpty(key) && containsMap!=null && containsMap.containsKey(key)){
			fieldContains = (FlowFieldContains)containsMap.get(key);
		}
		if(containsMap==null)
			containsMap = new HashMap();
		
		if(fieldContains==null){
			fieldContains = new FlowFieldContains(dbUtil);
			if(StringUtils.isNotEmpty(key)){
				containsMap.remove(key);
				containsMap.put(key, fieldContains);
			}
		}
		return fieldContains;
	}
	
	/**
	 * 从数据库中取出ucap_config_flow的表头
	 * @param dbUtil
	 */
	private void init(IUcapWorkflowDBUtil dbUtil){
		String selectSql = "select * from ucap_config_flow where flow_unid=''";
		String[][] rs = dbUtil==null ? null : dbUtil.executeQuery(selectSql);
		List list = null;
		// When the query returns nothing, or dbUtil is null, fields stays null and contains
		// answers false for every name.
		if(rs!=null && rs.length>0){
			list = new ArrayList();
			for(int i=0; i<rs[0].length; i++){
				list.add(rs[0][i].toLowerCase());
			}
		}else{
			return;
		}
		this.fields = list;
	}

	/**
	 * 是否在field中
	 * @param fieldName
	 */
	public boolean contains(String fieldName){
		boolean result = false;
		if(fields!=null)
			result = fields.contains(fieldName.toLowerCase());
		return result;
	}
}
