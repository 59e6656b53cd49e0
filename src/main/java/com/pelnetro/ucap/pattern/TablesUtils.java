/*
 * Converts table data between the bean form carried in messages and three caller-facing forms. In
 * the bean form, Tables holds named Table objects, each with Rows of Row items as name-value pairs
 * plus an operation. The three forms are lists of RowBean maps, two-dimensional string arrays with
 * a header row, and objects read by reflection. Building goes from objects to RowBean lists, then
 * from lists or arrays to Rows, Table and Tables; reading goes back from Tables to lists or
 * arrays.
 */
package com.pelnetro.ucap.pattern;

import com.pelnetro.ucap.pattern.bean.Item;
import com.pelnetro.ucap.pattern.bean.ObjectBean;
import com.pelnetro.ucap.pattern.bean.Row;
import com.pelnetro.ucap.pattern.bean.RowBean;
import com.pelnetro.ucap.pattern.bean.Rows;
import com.pelnetro.ucap.pattern.bean.Table;
import com.pelnetro.ucap.pattern.bean.Tables;
import com.pelnetro.ucap.util.UNIDGenerate;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**数据库表
 */
public class TablesUtils {
	
	/** 转换对象列表为map RowBean列表
	 * @param list
	 * @return
	 */
	private static List<RowBean> getListMap(List<ObjectBean> list,String removeFields){
		// A null or empty list gives null, which makes the single-table object overload of
		// getTables return null too.
		if(list==null || list.size()==0){
			return null;
		}
		
		List<RowBean> result = new ArrayList<RowBean>();
		
		Class cla=null;
		String fieldName=null;
		Field[] fields=null;
		RowBean rowBean=null;
		Map<String,String> map=null;
		for(ObjectBean objBean:list){
			rowBean=new RowBean();
			rowBean.setOperation(objBean.getOper());
			
			// Only fields declared directly on the object's class are read, not inherited ones;
			// getObj must not be null.
			cla=objBean.getObj().getClass();
			fields=cla.getDeclaredFields();
			map=new HashMap<String,String>();
			
			for(Field field:fields){
				fieldName=field.getName();
				// Exclusion is a substring test on the removeFields string. With "id,name", the
				// fields id and name are skipped, and so would be a field named am.
				if(StringUtils.isNotEmpty(removeFields) && removeFields.contains(fieldName)){
					continue;
				}
				
				// The getter name capitalises the first letter, so field userName gives
				// getUserName; a field without such a public getter throws and is left out of the
				// row.
				String firstLetter =fieldName.substring(0, 1).toUpperCase();
				String getMethodName ="get" + firstLetter + fieldName.substring(1);
				try {
					Method getMethod=cla.getMethod(getMethodName);				
					Object value= getMethod.invoke(objBean.getObj());
					// A null property becomes an empty string, so values read this way are never
					// null in the row map.
					if(value==null){
						value="";
					}
					map.put(fieldName, String.valueOf(value));
				} catch (Exception e) {
					continue;
				}
			}
			
			rowBean.setMap(map);
			result.add(rowBean);
		}
		
		return result;
	}
		
	/**多表
	 * @param map
	 * @return
	 */
	public static Tables getTables(Map<String,List<ObjectBean>> map,Map<String,String> removeFields){
		if(map==null){
			return null;
		}	
		
		Map<String,List<RowBean>> mapList=new HashMap<String,List<RowBean>>();
		
		String removeValues=null;
		for(Map.Entry<String, List<ObjectBean>> entry:map.entrySet()){
			// removeFields is keyed by table name; a table without an entry keeps all its readable
			// fields.
			if(removeFields!=null && removeFields.containsKey(entry.getKey())){
				removeValues=removeFields.get(entry.getKey());
			}else{
				removeValues=null;
			}
			
			mapList.put(entry.getKey(),getListMap(entry.getValue(),removeValues));
		}
		
		return getTables(mapList);
	}
	
	/**
	 * @param tableName
	 * @param list
	 * @param removeFields
	 * @return
	 */
	public static Tables getTables(String tableName,List<ObjectBean> list,String removeFields){
		return getTables(tableName,getListMap(list,removeFields));
	}
	
	public static Tables getTables(Map<String,List<RowBean>> map){
		if(map==null){
			return null;
		}
		
		Tables tables=new Tables();
		
		List<Table> listTable=new ArrayList<Table>();
		Table table=null;
		// Each map entry becomes one Table, in the map's iteration order; a null RowBean list
		// gives a Table with null rows.
		for(Map.Entry<String, List<RowBean>> entry:map.entrySet()){
			if(entry==null){
				continue;
			}
			table=new Table();
			table.setName(entry.getKey());
			table.setRows(getRows(entry.getValue()));
			listTable.add(table);
		}
		tables.setListTable(listTable);
		
		return tables;
	}	
	
	
	/**数据库单表数据
	 * 
	 * @param tableName
	 * @param list
	 * @return
	 */
	public static Tables getTables(String tableName,List<RowBean> list){
		// Unlike the map overload, a missing name or an empty row list returns null instead of an
		// empty table.
		if(StringUtils.isEmpty(tableName) || list==null || list.size()==0){
			return null;
		}	
				
		Tables tables=new Tables();
		
		List<Table> listTable=new ArrayList<Table>();
		Table table=new Table();
		table.setName(tableName);
		table.setRows(getRows(list));
		listTable.add(table);
		
		tables.setListTable(listTable);
		return tables;
	}

	
	/**数据库单表数据
	 * 
	 * @param tableName
	 * @param rs
	 * @return
	 */
	public static Tables getTables(String tableName,String[][] rs){
		// Row 0 of rs is the header of field names, so at least one more row is needed for any
		// data.
		if(StringUtils.isEmpty(tableName) || rs==null || rs.length<2){
			return null;
		}
				
		Tables tables=new Tables();
		
		List<Table> listTable=new ArrayList<Table>();
		Table table=new Table();
		table.setName(tableName);
		table.setRows(getRows(rs));
		listTable.add(table);
		
		tables.setListTable(listTable);
		return tables;
	}
	
	
	/** tables 获取第1个表的数据
	 * @param tables
	 * @return
	 */
	public static List<RowBean> getRowsOfTable(Tables tables){
		if(tables==null){
			return null;
		}
		
		List<Table> tableList= tables.getListTable();
		if(tableList==null || tableList.size()==0){
			return null;
		}
				
		Table table=null;		
		table=tables.getListTable().get(0);
		
		return getListMapFromRows(table.getRows());
	}
	
	/** tables 获取所有表的数据
	 * @param tables
	 * @return
	 */
	public static Map<String,List<RowBean>> getRowsOfTables(Tables tables){
		if(tables==null){
			return null;
		}
		
		List<Table> tableList= tables.getListTable();
		if(tableList==null){
			return null;
		}
		
		Map<String,List<RowBean>> map=new HashMap<String,List<RowBean>>();
					
		List<RowBean> tList=null;
		String tableName=null;
		for(Table table:tableList){
			if(table==null){
				continue;
			}
			
			tableName=table.getName();
			// A table with an empty name is stored under a key from UNIDGenerate.getUnid() rather
			// than under an empty key.
			if(StringUtils.isEmpty(tableName)){
				UNIDGenerate unid=new UNIDGenerate();
				tableName=unid.getUnid();
			}
			tList=new ArrayList<RowBean>();
			tList=getListMapFromRows(table.getRows());
			
			map.put(tableName, tList);
		}
		
		return map;
	}
	
	public static Map<String,String[][]> getMapArrayOfTables(Tables tables){
		if(tables==null){
			return null;
		}
		
		List<Table> tableList= tables.getListTable();
		if(tableList==null){
			return null;
		}
		
		Map<String,String[][]> map=new HashMap<String,String[][]>();
					
		String[][] rs=null;
		String tableName=null;
		for(Table table:tableList){
			if(table==null){
				continue;
			}
			
			tableName=table.getName();
			if(StringUtils.isEmpty(tableName)){
				UNIDGenerate unid=new UNIDGenerate();
				tableName=unid.getUnid();
			}
			
			rs=getStringArrayFromRows(table.getRows());
			
			map.put(tableName, rs);
		}
		
		return map;
	}
	
	
	/**Rows转化为二维字符串数组
	 * 取第0行元素个数的二维数组 第0行 
	 * @param rows
	 * @return
	 */
	public static String[][] getStringArrayFromRows(Rows rows){
		if(rows==null || rows.getRowList()==null || rows.getRowList().size()==0){
			return null;
		}
		
		// The height is the row count plus one for the header, and the width is the first row's
		// item count. Two rows of three items give a 3 by 3 array: rs[0] holds the names, and
		// rs[1] and rs[2] hold the values. Each rs[i] is then replaced by a new array, so a row
		// with a different item count keeps its own length.
		String[][] rs=new String[rows.getRowList().size()+1][rows.getRowList().get(0).getItems().size()];
		String[] rowStr=null;
		int i=0;		
		for(Row row:rows.getRowList()){
			// Field names come from the first row only, and i advances twice on that pass so the
			// first row's values land at index 1; later rows are assumed to list their items in
			// the same order.
			if(i==0){//获得字段集合
				rowStr=getFieldNameArray(row);
				rs[i]=rowStr;
				i++;
			}			
			rowStr=getStringArr(row);
			rs[i]=rowStr;
			i++;
		}
		return rs;
	}
	
	/**获取字段名称的数组
	 * @param row
	 * @return
	 */
	public static String[] getFieldNameArray(Row row){
		if(row==null || row.getItems()==null || row.getItems().size()==0){
			return null;
		}
		
		//处理Item数组转化为二维数组
		String[] rs=new String[row.getItems().size()];
		
		int i=0;
		for(Item item:row.getItems()){
			rs[i++]=item.getName();
		}
		return rs;
	}
	
	
	/**将数据库表结构 Row元素转化为二维数组中的一维数组字符串
	 * @param row
	 * @return
	 */
	public static String[] getStringArr(Row row){
		if(row==null || row.getItems()==null || row.getItems().size()==0){
			return null;
		}
		
		//处理Item数组转化为二维数组
		String[] rs=new String[row.getItems().size()];
		
		int i=0;
		for(Item item:row.getItems()){
			rs[i++]=item.getValue();
		}
		return rs;
	}
	
	/**Rows转化为map
	 * @param rows
	 * @return
	 */
	public static List<RowBean> getListMapFromRows(Rows rows){
		if(rows==null){
			return null;
		}
		
		List<RowBean> listMap=new ArrayList<RowBean>();
		
		RowBean rowBean=new RowBean();
		// getRowList must not be null here; each Row becomes one RowBean, and a null Row adds a
		// null entry.
		for(Row row:rows.getRowList()){
			rowBean=getMapFromRow(row);
			listMap.add(rowBean);
		}
		
		return listMap;
	}
	
	/**将数据库表结构 Row元素转化为map类型的目的为了节省交换的内容大小
	 * @param row
	 * @return
	 */
	public static RowBean getMapFromRow(Row row){
		if(row==null){
			return null;
		}
		
		RowBean rowBean=new RowBean();
		rowBean.setOperation(row.getOperation());
		
		Map<String,String> rowMap=new HashMap<String,String>();		
		// Items with an empty name are skipped and a repeated name keeps the last value; getItems
		// must not be null.
		for(Item item:row.getItems()){
			if(StringUtils.isNotEmpty(item.getName())){
				rowMap.put(item.getName(), item.getValue());
			}
		}

		rowBean.setMap(rowMap);
		
		return rowBean;
	}
	
	/**将自定义类型RowBean转化为数据库表结构 Row元素
	 * @param rowBean
	 * @return
	 */
	public static Row getRow(RowBean rowBean){
		if(rowBean==null){
			return null;
		}
	
		Row row=new Row();	
		Item item=null;
		List<Item> mapItem=new ArrayList<Item>();
		// Items follow the RowBean map's iteration order, so the original column order is not
		// kept; getMap must not be null.
		for(Map.Entry<String, String> entry:rowBean.getMap().entrySet()){
			if(entry==null){
				continue;
			}
			item=new Item();
			item.setName(entry.getKey());
			item.setValue(entry.getValue());
			mapItem.add(item);
		}
		row.setItems(mapItem);		
		row.setOperation(rowBean.getOperation());
		
		return row;
	}
	
	
	/**数据库表结构 Rows 由二维字符数组转化为Rows元素
	 * @return
	 */
	public static Rows getRows(String[][] rs){
		if(rs==null || rs.length<2){
			return null;
		}
		
		Rows rows=new Rows();
		List<Row> rowList=new ArrayList<Row>();
		Row row=null;
		// Each data row is paired by position with the header. A row whose length differs from the
		// header, such as {"1"} under {"id","name"}, is dropped.
		String[] fieldsName=rs[0];
		for(int i=1;i<rs.length;i++){
			row=getRow(fieldsName,rs[i]);
			if(row!=null){
				rowList.add(row);
			}
		}
		rows.setRowList(rowList);
		
		return rows;
	}
	
	/**数据库表结构 Row 由一维字符串转化为Row元素
	 * @param fieldsName
	 * @param fieldsValue
	 * @return
	 */
	public static Row getRow(String[] fieldsName,String[] fieldsValue){
		if(fieldsName==null || fieldsValue==null || fieldsValue.length!=fieldsName.length){
			return null;
		}
		
		// Rows built from arrays are given no operation, unlike rows built from RowBeans.
		Row row=new Row();
		Item item=null;
		List<Item> mapItem=new ArrayList<Item>();
		for(int i=0;i<fieldsName.length;i++){
			item=new Item();
			item.setName(fieldsName[i]);
			item.setValue(fieldsValue[i]);
			mapItem.add(item);
		}
		row.setItems(mapItem);
		
		return row;
	}
	
	/**数据库表结构 Rows 由RowBean列表转化为Rows元素
	 * @return
	 */
	public static Rows getRows(List<RowBean> list){
		if(list==null){
			return null;
		}
		
		Rows rows=new Rows();
		List<Row> rowList=new ArrayList<Row>();
		Row row=null;
		for(RowBean rowBean:list){
			row=getRow(rowBean);
			if(row!=null){
				rowList.add(row);
			}
		}
		rows.setRowList(rowList);
		
		return rows;
	}
		
}
