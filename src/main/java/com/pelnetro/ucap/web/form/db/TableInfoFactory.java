/*
 * Picks the ITableInfo implementation from the database product name, compared case-insensitively.
 */
package com.pelnetro.ucap.web.form.db;

import com.pelnetro.ucap.web.form.db.impl.GBaseTableInfo;
import com.pelnetro.ucap.web.form.db.impl.KingBaseTableInfo;
import com.pelnetro.ucap.web.form.db.impl.MySqlTableInfo;
import com.pelnetro.ucap.web.form.db.impl.OracleTableInfo;
import com.pelnetro.ucap.web.form.db.impl.SqlServerTableInfo;

public class TableInfoFactory {

    /**
     * dbType must not be null. Unknown names, "mssqlserver2000" and "Adaptive Server Enterprise"
     * give null, and SpecialFormManager calls the returned object without checking it.
     */
    public static ITableInfo getTableInfo(String dbType){

        ITableInfo tableInfo = null;

        if(dbType.equalsIgnoreCase("MySQL")){
            tableInfo = new MySqlTableInfo();
        }else if(dbType.equalsIgnoreCase("Oracle")){
            tableInfo = new OracleTableInfo();
        }else if(dbType.equalsIgnoreCase("Microsoft SQL Server")){
            tableInfo = new SqlServerTableInfo();
        }else if(dbType.equalsIgnoreCase("mssqlserver2000") || dbType.equalsIgnoreCase("Adaptive Server Enterprise")){
            // 无对应实现，返回null
        }else if(dbType.equalsIgnoreCase("KingbaseES")){
            tableInfo = new KingBaseTableInfo();
        }else if(dbType.equalsIgnoreCase("GBase")){
            tableInfo = new GBaseTableInfo();
        }

        // Every call creates a new instance.
        return  tableInfo;
    }

}
