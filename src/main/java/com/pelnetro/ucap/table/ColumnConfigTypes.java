package com.pelnetro.ucap.table;

public enum ColumnConfigTypes
{

    /**
     * Date and Time share sysValue 12 with Text, so sysValue alone cannot tell these three types
     * apart.
     */
    Text("01", 12), Date("02", 12), Time("03", 12), Number("04", 4), BLOB("05", 2004), Float("06", 2);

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
