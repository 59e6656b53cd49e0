/*
 * Lists three column operations, each holding an uppercase keyword: ADD, MODIFY or DROP.
 */
package com.pelnetro.ucap.table;

public enum ColumnOperateType
{
    Add("ADD"), Modify("MODIFY"), Drop("DROP");

    private String value;

    private ColumnOperateType (String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return this.value;
    }

}
