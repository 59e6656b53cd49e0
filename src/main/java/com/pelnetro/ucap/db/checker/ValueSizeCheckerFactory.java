/*
 * Ignores dbType and returns a new OracleValueSizeChecker on every call, whatever database is
 * named.
 */
package com.pelnetro.ucap.db.checker;

/**
 *    数据库字段对应的值的
 * <!多字节字符>大小计算，截取等算法:
 * 
 *       值中的多字节字符要按照:
 *       计算该字段_值_
 *  的大小.
 *  
 */
public class ValueSizeCheckerFactory {

    public ValueSizeChecker getChecker(String dbType) {
        return new OracleValueSizeChecker();
    }
}
