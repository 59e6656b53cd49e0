/*
 * Holds the extra inputs for converting a view column: the view's rows, each row a map of column
 * names to string values, and the name of the column to convert.
 */
package com.pelnetro.ucap.viewimpl;

import java.util.List;
import java.util.Map;

/**
 * 视图列转换交互的其他参数：视图的数据及要转换的列名
 */
public class InteractionParams {
    /**
     * 视图数据，每行一个Map
     */
    private List<Map<String, String>> datas;
    /**
     * 要转换的列名
     */
    private String columnName;

    public List<Map<String, String>> getDatas() {
        return this.datas;
    }

    public void setDatas(List<Map<String, String>> datas) {
        this.datas = datas;
    }

    public String getColumnName() {
        return this.columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }
}
