package com.pelnetro.ucap.table;

/**
 * 
 * @description:主键操作类型
 * @ClassName: PKOperateType
 */
public enum PKOperateType {
	/**
	 * Chooses whether bulidPKVarietySQL builds the add-key or the drop-key statement.
	 */
	Add,//添加主键
	Del//删除主键
}
