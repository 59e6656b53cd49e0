/*
 * Builds Msg objects from a Head, a BizHead and a payload, and reads payloads back out of received
 * messages. The builders always create a new Body holding the BizHead and a Data made by
 * DataUtils. A payload that DataUtils rejects leaves a Msg whose body data is null rather than
 * failing. The readers walk msg, body, data and then tables or parameters, return null as soon as
 * any link is missing, and hand the rest to TablesUtils or ParametersUtils.
 */
package com.pelnetro.ucap.pattern;

import com.pelnetro.ucap.pattern.bean.BizHead;
import com.pelnetro.ucap.pattern.bean.Body;
import com.pelnetro.ucap.pattern.bean.Head;
import com.pelnetro.ucap.pattern.bean.Msg;
import com.pelnetro.ucap.pattern.bean.ObjectBean;
import com.pelnetro.ucap.pattern.bean.RowBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgUtils {

	//从消息对象获取数据库表信息 (一个string二维数组)
	public static Map<String,String[][]> getRows(Msg msg){
		// The result maps each table name to a string array whose row 0 holds field names and
		// whose later rows hold values; unnamed tables get a generated key.
		if(msg==null || msg.getBody()==null || msg.getBody().getData()==null || msg.getBody().getData().getTables()==null){
			return null;
		}else{
			return TablesUtils.getMapArrayOfTables(msg.getBody().getData().getTables());
		}
	}

	//从消息对象获取数据库表信息 (一个RowBean列表Map集合)
	public static Map<String,List<RowBean>> getRowsOfTables(Msg msg){
		if(msg==null || msg.getBody()==null || msg.getBody().getData()==null || msg.getBody().getData().getTables()==null){
			return null;
		}else{
			return TablesUtils.getRowsOfTables(msg.getBody().getData().getTables());
		}
	}

	public static List<RowBean> getRowsOfTable(Msg msg){
		if(msg==null || msg.getBody()==null || msg.getBody().getData()==null || msg.getBody().getData().getTables()==null){
			return null;
		}else{
			// Only the first table of the message is read; any further tables are ignored.
			return TablesUtils.getRowsOfTable(msg.getBody().getData().getTables());
		}
	}
	/**从消息对象获取单个参数的形式
	 * @param msg
	 * @return
	 */
	public static Map<String,String> getParamtersMap(Msg msg){
		// Items with an empty name are dropped, and a repeated name keeps its last value.
		if(msg==null || msg.getBody()==null || msg.getBody().getData()==null || msg.getBody().getData().getParameters()==null){
			return null;
		}else{
			return ParametersUtils.getMap(msg.getBody().getData().getParameters());
		}
	}
	
	/**单表
	 * @param head
	 * @param rs
	 * @param bizHead
	 * @return
	 */
	public static Msg getMsg(Head head,String[][] rs,String tableName,BizHead bizHead){
		Msg msg=new Msg();
		msg.setHead(head);
		Body body=new Body();
		body.setBizHead(bizHead);
		// If tableName is empty or rs has fewer than two rows, the body data is null.
		body.setData(DataUtils.getTablesData(tableName,rs));
		msg.setBody(body);
		return msg;
	}
	
	public static Msg getMsg(Head head,List<RowBean> rowBeanList,String tableName,BizHead bizHead){
		Msg msg=new Msg();
		msg.setHead(head);
		Body body=new Body();
		body.setBizHead(bizHead);
		body.setData(DataUtils.getTablesData(tableName,rowBeanList));
		msg.setBody(body);
		return msg;
	}
	
	/**多表
	 * @param head
	 * @param map
	 * @param bizHead
	 * @return
	 */
	public static Msg getMsg(Head head,Map<String,List<RowBean>> map,BizHead bizHead){
		Msg msg=new Msg();
		msg.setHead(head);
		Body body=new Body();
		body.setBizHead(bizHead);
		// Each map key becomes one table name; a null map gives null body data.
		body.setData(DataUtils.getTablesData(map));
		msg.setBody(body);
		return msg;
	}
	
	public static Msg getMsgByObj(Head head,List<ObjectBean> list,String removeFields,String tableName,BizHead bizHead){
		Msg msg=new Msg();
		msg.setHead(head);
		Body body=new Body();
		body.setBizHead(bizHead);
		// removeFields names object fields to leave out of each row; TablesUtils matches them by
		// substring.
		body.setData(DataUtils.getTablesData(tableName,list,removeFields));
		msg.setBody(body);
		return msg;
	}
	
	public static Msg getMsgByObj(Head head,ObjectBean obj,String removeFields,String tableName,BizHead bizHead){
		Msg msg=new Msg();
		msg.setHead(head);
		Body body=new Body();
		body.setBizHead(bizHead);
		// The single object is wrapped in a one-element list so it goes through the same
		// reflection path as the list overload.
		List<ObjectBean> list=new ArrayList<ObjectBean>();
		list.add(obj);
		body.setData(DataUtils.getTablesData(tableName,list,removeFields));
		msg.setBody(body);
		return msg;
	}
	
	
	
	/**回传消息
	 * @param head
	 * @param messageType
	 * @param messageInfo
	 * @return
	 */
	public static Msg getMsg(Head head,BizHead bizHead,String messageType,String messageInfo){
		Msg msg=new Msg();
		msg.setHead(head);
		Body body=new Body();
		body.setBizHead(bizHead);
		// An empty messageType makes DataUtils return null, giving a reply with no data.
		body.setData(DataUtils.getResultData(messageType, messageInfo));
		msg.setBody(body);
		return msg;
	}
	
	/**参数
	 * @param head
	 * @param map
	 * @return
	 */
	public static Msg getMsg(Head head,BizHead bizHead,Map<String,String> map){
		Msg msg=new Msg();
		msg.setHead(head);
		Body body=new Body();
		body.setBizHead(bizHead);
		body.setData(DataUtils.getParametersData(map));
		msg.setBody(body);
		return msg;		
	}
	
	public static void main(String[] arg) {
		// Builds a single-table message from two RowBeans, one marked insert and one update, and
		// prints it.
		Head head=new Head("1.0","SGTY","SGTY","abc","000215","YES","1","RESULTS",null,null);
		BizHead bizHead=new BizHead();
		    
        Map<String,String> map=new HashMap<String,String>();
        map.put("abc","ABC");
        map.put("bcd","BCD");
        
        List<RowBean> rowBeanList= new ArrayList<RowBean>();
        RowBean rowBean=new RowBean();
        rowBean.setMap(map);
        rowBean.setOperation("insert");
        rowBeanList.add(rowBean);
        rowBean=new RowBean();
        
        map=new HashMap<String,String>();
        map.put("cc","ABC");
        map.put("dd","BCD");
        
        rowBean.setMap(map);
        rowBean.setOperation("update");
        rowBeanList.add(rowBean);
        Msg msg=MsgUtils.getMsg(head, rowBeanList, "table", bizHead);
        System.out.println(msg.toString());
	}
	
}
