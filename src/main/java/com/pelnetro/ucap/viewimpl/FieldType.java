package com.pelnetro.ucap.viewimpl;

/**
 * <pre>
 * 功能说明：
 * 系统支持的字段类型。
 * </pre>
 */
public enum FieldType {

    /**
     * 流程的字段
     */
    FLOW("~!@FW@!~"),
    

    /**
     * URL参数
     */
    URL("~!@UR@!~"),
    
    /**
     * 系统变量
     */
    SYS("~!@XY@!~"),
    
    /**
     * 常量
     */
    CONST("~!@CL@!~"),
    
    /**
     * 字段为数据库字段
     */
    DB("~!@DB@!~");
    
    /**
     * 前缀
     */
    private String prefix;
    
    /**
     * 后缀
     */
    private String postfix = "~!@E@!~";

    /**
     * 构造函数
     * 
     * @param prefix
     */
    FieldType(String prefix) {
        this.prefix = prefix;
    }

    /**
     * @return prefix 返回属性prefix的值
     */
    public String getPrefix() {
        return prefix;
    }

    /**
     * @return postfix 返回属性postfix的值
     */
    public String getPostfix() {
        // Every type shares this postfix, so only the prefix tells the field types apart.
        return postfix;
    }
}
