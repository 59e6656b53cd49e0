package com.pelnetro.ucap.db.checker;

/**
 * 
 *  数据库字段对应的值的
 * <!多字节字符>大小计算，截取等算法:
 * 
 *       值中的多字节字符要按照:
 *       计算该字段_值_
 *  的大小.
 * 
 */
public interface ValueSizeChecker {

    /**
     * @param value the value to set
     */
    void setValue(String value);
    
    /**
     * @param oneUnicodeCharSize the oneUnicodeCharSize to set
     */
    void setOneUnicodeCharSize(int oneUnicodeCharSize);
    /**
     * 计算值的大小
     * @return
     */
    public int getSize();
    /**
     * 设置字段的最大值的长度
     * @param maxSize
     */
    public void setMaxSize(int maxSize);
    /**
     * 超长的值会被截取
     */
    public String truncate();
}
