/*
 * Per-database source of table names, primary keys, column metadata, type mappings and platform
 * table configuration, used by SpecialFormManager.
 */
package com.pelnetro.ucap.web.form.db;

import com.pelnetro.ucap.jdbc.core.JdbcTemplate;

import java.util.Map;

public interface ITableInfo {
    Map<String,String> getAllTableNames(String owner, JdbcTemplate jt);

    String getPkName(String tableName, String owner, JdbcTemplate jt);

    String[][] getColumnsInfo(String tabName, String owner, JdbcTemplate jt);

    Map<String, String>  getColumnDataTypeMap();

    String[][] getPfTablesCfg(String dataSourceId, JdbcTemplate jt);
}
