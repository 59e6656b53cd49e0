/*
 * Carries one form field's id, name, type and value as strings for condition evaluation. According
 * to the field notes, type "1" marks a numeric value and "0" a character value, but nothing here
 * checks that the value fits its type.
 */
package com.pelnetro.ucap.workflow.rule;

/**
 * 条件项：表单字段的当前值，供条件表达式计算
 */
public class ConditionItem
{
    /** 字段ID*/
    private String id;
    /** 字段英文名*/
    private String name;
    /** 类型：1 数值，0 字符*/
    private String type;
    /** 字段值*/
    private String value;

    public ConditionItem()
    {
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }
}
