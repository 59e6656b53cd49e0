/*
 * Pairs each column kind with a two-character configuration code and a java.sql.Types constant.
 */
package com.pelnetro.ucap.table;

import java.sql.Types;

public enum ColumnConfigTypes
{

    /**
     * Date and Time map to VARCHAR like Text, so sysValue alone cannot distinguish them.
     */
    Text("01", Types.VARCHAR), Date("02", Types.VARCHAR), Time("03", Types.VARCHAR), Number("04", Types.INTEGER), BLOB("05", Types.BLOB), Float("06", Types.NUMERIC);

    private String ConfigValue;

    private int sysValue;

    private ColumnConfigTypes (String ConfigValue, int sysValue)
    {
        this.ConfigValue = ConfigValue;
        this.sysValue = sysValue;
    }

    public String getConfigValue()
    {
        return this.ConfigValue;
    }

    public int getSysValue()
    {
        return this.sysValue;
    }

}
