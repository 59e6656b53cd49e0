/*
 * Builds SQL text for the ucap_fw_transfer table, combining column names from TransferConstant
 * with caller-supplied values that escape() quotes as string literals. The select and delete
 * builders take an instance id plus an optional transferor or transactor id. The insert and update
 * builders turn a column-to-value map into a statement. None of the methods run SQL; each only
 * returns a string, and the select and delete builders return "" when a required argument is
 * empty.
 */
package com.pelnetro.ucap.workflow.tbl.transfer;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;

public class Transfer
{
	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String escape(String value)
	{
		// Doubling each single quote keeps a value such as O'Neil inside its literal as 'O''Neil',
		// and null passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	public static String getSelectSqlByTransferor(String transId, String  instanceId)
	{
		String sql = "";
		// Both ids are required; the caller receives "" instead of a statement with a blank
		// condition.
		if(StringUtils.isEmpty(transId) || StringUtils.isEmpty(instanceId))
		{
			return sql;
		}

		sql = " SELECT * FROM "+ TransferConstant.TABLE_NAME + 
				" WHERE "+TransferConstant.INSTANCE_UNID+" ='"+ escape(instanceId) + "'"
						+ " AND "+TransferConstant.TRANSFEROR+" ='"+ escape(transId) + "'";
		return sql;
	}
	
	public static String getSelectSqlByTransactor(String transactorId, String  instanceId)
	{
		String sql = "";
		if(StringUtils.isEmpty(transactorId) || StringUtils.isEmpty(instanceId))
		{
			return sql;
		}

		// A lone id gains a trailing comma, so u1 is searched as '%u1,%', which does not match a
		// value such as u12, whereas '%u1%' would.
		if(transactorId.indexOf(",")<0)
		{
			transactorId+=",";
		}
		
		sql = " SELECT * FROM "+ TransferConstant.TABLE_NAME + 
				" WHERE  "+TransferConstant.INSTANCE_UNID+" ='"+ escape(instanceId) + "'"
				+ " AND "+TransferConstant.TRANSACTOR+" LIKE '%"+escape(transactorId)+ "%'";
		return sql;
	}	

	/**
	 * 根据 ucap_fw_transfer 表中相关的数据 生成相关的插入SQL
	 * @param transferMap 键值对，其中键对应着相关的字段，而值对应相关的值
	 * @return 插入SQL
	 */
	public static String getInsertSQL(HashMap transferMap)
	{
		String sql = "";
		if(transferMap == null)
		{
			return sql;
		}
		
		Iterator iter = transferMap.keySet().iterator();
		String fieldName = "";
		String v = "";
		String fields = "";
		String values = "";
		while(iter.hasNext())
		{
			fieldName = (String)iter.next();
			v = (String)transferMap.get(fieldName);
			// Values that are null or the literal text "null" are left out, so the database
			// supplies those columns.
			if (v != null && !"null".equals(v))
			{
				fields += fieldName + ",";
				values += "'" + escape(v) + "',";
			}

		}
		// Callers must supply at least one usable value; otherwise fields is empty, substring
		// receives -1 and throws.
		fields = fields.substring(0, fields.length() - 1);
		values = values.substring(0, values.length() - 1);

		sql += "INSERT INTO "+TransferConstant.TABLE_NAME+"(" + fields
				+ ") VALUES(" + values + ")";
		return sql;
	}
	
	public static String getUpdateSQL(HashMap transferMap, String instanceId, String transferorId)
	{
		String sql = "";
		if(transferMap == null)
		{
			return sql;
		}
		
		Iterator iter = transferMap.keySet().iterator();
		String fieldName = "";
		String v = "";
		String sql_kv = "";
		String transferUnid = "";
		while(iter.hasNext())
		{
			fieldName = (String)iter.next();
			v = (String)transferMap.get(fieldName);

			// The unique-id key is matched case-insensitively, and its value becomes the WHERE
			// target while also staying in the SET list.
			if(fieldName.equalsIgnoreCase(TransferConstant.UNID))
			{
				transferUnid = (String)transferMap.get(fieldName) ;
			}
			
			if(v != null && !"null".equals(v))
			{
				sql_kv += fieldName + "='"  + escape(v)  + "',";
			}

		}

		// Dropping the last character removes the trailing comma left by the loop.
		sql += "UPDATE "+TransferConstant.TABLE_NAME+" SET "+sql_kv.substring(0,sql_kv.length()-1)+" ";
		sql +=" WHERE "+TransferConstant.UNID+" ='"+escape(transferUnid)+"'" ;
		return sql;
	}
	
	public static String getDeleteSQL(String instanceId, String transferorId)
	{
		if(StringUtils.isEmpty(instanceId) || StringUtils.isEmpty(transferorId))
		{
			return "";
		}
		
		return "DELETE  FROM "+TransferConstant.TABLE_NAME+" WHERE "+TransferConstant.INSTANCE_UNID+" = '"+escape(instanceId)+"' AND "+TransferConstant.TRANSFEROR+" ='"+escape(transferorId)+"'";
	}
	
	/**
	 * Removes every transfer row of the instance, whatever its transferor.
	 */
	public static String getDeleteSQL(String instanceId)
	{
		if(StringUtils.isEmpty(instanceId))
		{
			return "";
		}
		
		return "DELETE  FROM "+TransferConstant.TABLE_NAME+" WHERE "+TransferConstant.INSTANCE_UNID+" = '"+escape(instanceId)+"'";
	}
	
}
