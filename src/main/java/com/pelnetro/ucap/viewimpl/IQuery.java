package com.pelnetro.ucap.viewimpl;

/**
 * <pre>
 * 功能说明：数据库查询操作 ，主要是由QueryBuilder
 * </pre>
 */
public interface IQuery {

    /**
     * 获得SQL
     * 
     * @return 返回参数设置完毕的SQL
     */
    String getSelectSql();

    /**
     * 为新查询对象设置SQL
     * 
     * @param sql
     */
    void setSelectSql(String sql);
}
