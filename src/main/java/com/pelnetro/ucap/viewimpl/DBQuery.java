/*
 * A minimal IQuery that only stores the SELECT text given to setSelectSql and returns it unchanged
 * from getSelectSql. It runs no SQL itself.
 */
package com.pelnetro.ucap.viewimpl;

/**
 * <pre>
 * 功能说明：DB查询操作封装
 * </pre>
 */
public class DBQuery implements IQuery {

    /**
     * SQL
     */
    private String sql;
    
    /*
     * @see com.pelnetro.ucap.viewimpl.IQuery#getSelectSql()
     */
    public String getSelectSql() {
        return this.sql;
    }
    
    /*
     * @see com.pelnetro.ucap.viewimpl.IQuery#setSelectSql(String)
     */
    public void setSelectSql(String sql) {
        this.sql = sql;
        
    }
}
