/*
 * Wraps table rows, name-value parameters or a result code into a new Data object, the payload
 * that MsgUtils places in a message body. Each method first checks its key input and returns null
 * if it is missing. It then hands the conversion to TablesUtils or ParametersUtils and stores the
 * result on a fresh Data.
 */
package com.pelnetro.ucap.pattern;

import com.pelnetro.ucap.pattern.bean.Data;
import com.pelnetro.ucap.pattern.bean.ObjectBean;
import com.pelnetro.ucap.pattern.bean.RowBean;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/** 数据操作工具类
 */
public class DataUtils {
	
	/**回传结果数据
	 * 
	 * messageType 0 操作成功
	 *			 1	企业服务总线接收数据错误，收到的数据为空
	 *			 2	企业服务总线找不到指定的接收系统
	 *			 3	企业服务总线连接接收系统失败
	 *			 4	企业服务总线连接接收系统失败
	 *			 5 	图片接收错误
	 *			 6 	其他错误
	 * 
	 */
	public static Data getResultData(String messageType,String messageInfo){
		// An empty or null code gives no Data at all, while a null messageInfo is stored as is;
		// the codes are the strings defined in MessageStatus.
		if(StringUtils.isEmpty(messageType)){
			return null;
		}
		
		Data data=new Data();
		data.setMessageType(messageType);
		data.setMessageInfo(messageInfo);
		return data;
	}
	
	/**多个表
	 * 
	 * @param map
	 * @return
	 */
	public static Data getTablesData(Map<String,List<RowBean>> map){
		if(map==null){
			return null;
		}
		
		Data data=new Data();
		// An empty map still gives a Data, holding an empty table list rather than null.
		data.setTables(TablesUtils.getTables(map));
		return data;				
	}
	
	public static Data getTablesDataByObj(Map<String,List<ObjectBean>> map,Map<String,String> removeFields){
		if(map==null){
			return null;
		}
		
		Data data=new Data();
		data.setTables(TablesUtils.getTables(map,removeFields));
		return data;				
	}
	
	
	/**一个表
	 * 
	 * @param tableName
	 * @param rs
	 * @return
	 */
	public static Data getTablesData(String tableName,String[][] rs){
		if(StringUtils.isEmpty(tableName)){
			return null;
		}
		
		Data data=new Data();
		// TablesUtils returns null when rs has fewer than two rows (a header plus at least one
		// data row), so the Data can carry null tables.
		data.setTables(TablesUtils.getTables(tableName,rs));
		return data;			
	}
	
	public static Data getTablesData(String tableName,List<RowBean> list){
		if(StringUtils.isEmpty(tableName)){
			return null;
		}
		
		Data data=new Data();
		data.setTables(TablesUtils.getTables(tableName,list));
		return data;			
	}
	
	public static Data getTablesData(String tableName,List<ObjectBean> list,String removeFields){
		if(StringUtils.isEmpty(tableName)){
			return null;
		}
		
		Data data=new Data();
		data.setTables(TablesUtils.getTables(tableName,list,removeFields));
		return data;			
	}
	
	
	/**参数
	 * 
	 * @param map
	 * @return
	 */
	public static Data getParametersData(Map<String,String> map){
		if(map==null){
			return null;
		}
		Data data=new Data();
		data.setParameters(ParametersUtils.getParameters(map));
		return data;		
	}
}
