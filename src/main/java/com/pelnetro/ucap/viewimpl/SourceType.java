package com.pelnetro.ucap.viewimpl;

/**
 * 
 * <pre>
 * 功能说明：视图源类型
 * </pre>
 */
public enum SourceType {
    
    /**
     * 数据库表
     */
    DB_TABLE,

    /**
     * 数据库视图
     */
    DB_VIEW,
    /**
     * RSS
     */
    RSS,
    /**
     * XML
     */
    XML;

}
