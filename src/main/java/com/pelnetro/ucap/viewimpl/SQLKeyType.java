/*
 * Maps marker strings used in stored conditions to SQL operator text padded with spaces. A
 * condition is turned into SQL by matching a constant's front identifier and emitting its keyword.
 * CONTAIN, LEFT_CONTAIN and RIGHT_CONTAIN all emit " LIKE ", so getSqlKeyword alone cannot tell
 * them apart.
 */
package com.pelnetro.ucap.viewimpl;

/**
 * <pre>
 * 功能说明：SQL关键字
 * </pre>
 */

public enum SQLKeyType {

    /**
     * Equality operator. The comparison markers in this group share one form and differ only in
     * their final character.
     */
    EQ("~!@0~!@0", " = "),

    /**
     * >=
     */
    GTEQ("~!@0~!@1", " >= "),

    /**
     * <=
     */
    LTEQ("~!@0~!@2", " <= "),

    /**
     * >
     */
    GT("~!@0~!@3", " > "),

  
    LT("~!@0~!@4", " < "),
    /**
     * LIKE
     */
    CONTAIN("~!@0~!@5", " LIKE "),
    
    /**
     * LIKE
     */
    LEFT_CONTAIN("~!@0~!@6", " LIKE "),
    
    /**
     * LIKE
     */
    RIGHT_CONTAIN("~!@0~!@7", " LIKE "),
    
    /**
     * NOT LIKE
     */
    NOT_CONTAIN("~!@0~!@8", " NOT LIKE "),

    /**
     * IS NULL
     */
    NULL("~!@0~!@9", " IS NULL "),

    /**
     * IS NOT NULL
     */
    NOT_NULL("~!@0~!@A", " IS NOT NULL "),

    /**
     * !=
     */
    NOT_EQ("~!@0~!@B", " != "),

    /**
     * IN
     */
    IN("~!@0~!@C", " IN "),

    /**
     * NOT IN
     */
    NOT_IN("~!@0~!@D", " NOT IN "),
    
    /**
     * The logical connectors use a marker form separate from the one used by the comparison
     * operators.
     */
    AND("~!@AND@!~"," AND "),
    
    OR("~!@OR@!~"," OR ");

    /**
     * 关键字SQL前标识
     */
    private String FrontIdentifier;

    /**
     * SQL关键字
     */
    private String sqlKeyword;

    /**
     * @param frontIdentifier
     * @param sqlKeyword
     */
    SQLKeyType(String frontIdentifier, String sqlKeyword) {
        this.FrontIdentifier = frontIdentifier;
        this.sqlKeyword = sqlKeyword;
    }
    

    /**
     * @return FrontIdentifier 返回属性FrontIdentifier的值
     */
    public String getFrontIdentifier() {
        return FrontIdentifier;
    }

    /**
     * @return sqlKeyword 返回属性sqlKeyword的值
     */
    public String getSqlKeyword() {
        return sqlKeyword;
    }
}
