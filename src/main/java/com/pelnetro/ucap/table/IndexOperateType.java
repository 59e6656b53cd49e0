package com.pelnetro.ucap.table;

/**
 * 
 * @Description:限制索引操作符
 * @ClassName: IndexOperateType
 */
public enum IndexOperateType {
	/**
	 * Chooses whether getIndexSQL creates or removes an index on the column.
	 */
	Add,
	Drop
}
