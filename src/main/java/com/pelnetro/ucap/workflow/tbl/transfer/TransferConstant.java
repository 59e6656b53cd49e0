/*
 * Holds the ucap_fw_transfer table name and its column names, which Transfer concatenates into
 * every statement it builds.
 */
package com.pelnetro.ucap.workflow.tbl.transfer;

public class TransferConstant
{
	/**
	 * 表名称
	 */
	public static final String TABLE_NAME = "ucap_fw_transfer";
	/**
	 * 对应字段信息，详见表结构设计
	 */
	//唯一标识
	public static final String UNID = "transfer_unid";
	//实例ID
	public static final String INSTANCE_UNID = "transfer_instance_unid";
	//转办人
	public static final String TRANSFEROR = "transfer_transferor";
	//被转办人
	public static final String TRANSACTOR = "transfer_transactor";
	//转办或取消转办的标志位
	public static final String ISTRANSFER="transfer_istransfer";
	
}
