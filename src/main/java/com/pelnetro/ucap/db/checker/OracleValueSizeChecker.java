/*
 * Measures a string the way a byte-limited column would: characters in the range 0x00 to 0xFF
 * count 1 and all others count oneUnicodeCharSize. Callers set the value, optionally the limit and
 * weight, then call getSize or truncate, which read those same fields.
 */
package com.pelnetro.ucap.db.checker;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/**
 * Oracle数据库字段对应的值的
 * <!多字节字符>大小计算，截取等算法:
 * 
 *       值中的多字节字符要按照:
 *       计算该字段_值_
 *  的大小.
 *   
 */
public class OracleValueSizeChecker implements ValueSizeChecker {

    private String value;
    /**
     * Weight of each character outside 0x00 to 0xFF, 2 unless set.
     */
    private int oneUnicodeCharSize = 2;
    /**
     * Size limit used by truncate, 4000 unless set.
     */
    private int maxSize = 4000;

    /**
     * @param value the value to set
     */
    public void setValue(String value) {
        this.value = value;
    }
    
    /**
     * 计算当前值的大小
     * @return
     */
    public int getSize() {
        return getSize(value);
    }

    /**
     * 计算多字节字符串长度：
     * 半角字符算长度1，其他字符按oneUnicodeCharSize计算；
     * 字符串为null或出错时返回-1.
     * @param str
     * @return
     */
    private int getSize(String str) {
        RE re = null;
        try {
            if (str == null) {
                return -1;
            }
            if (str.length() == 0) {
                return 0;
            }
            // Matches one character in 0x00 to 0xFF; subst removes every match, leaving only the
            // heavier characters, so "ab中文" with weight 2 gives 2*2 + (4-2) = 6.
            re = new RE("[\\x00-\\xFF]");//半角字符
            String multiBytesString = re.subst(str, "");//去掉半角字符后的字符串
            return multiBytesString.length()*this.oneUnicodeCharSize + (str.length() - multiBytesString.length());
        } catch (RESyntaxException e) {
            Log LOG = LogFactory.getLog(this.getClass().getName());
            LOG.error("", e);
        } catch (Exception e) {
            Log LOG = LogFactory.getLog(this.getClass().getName());
            LOG.error("", e);

        }
        return -1;
    }
    
    /**
     * Set maxSize 
     * @param maxSize the maxSize to set
     */
    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }
   
    
    /**
     * 截取超出限制的字符串
     * @return
     */
    public String truncate() {
        int size = getSize();
        // A null value has size -1, which is within any non-negative limit, so null is returned
        // unchanged.
        if (size <= maxSize) return value;
        
        return truncate(value, maxSize);
    }
    
    /**
     * 递归截取超限值
     * @param str
     * @return
     */
    private String truncate(String str, int max) {
        String ret = null;
        if (str.length() <= 1) {
            return getSize(str) <= max ? str : "";
        }
        // Splits by character count and spends the budget left to right; for example, "中文a" with
        // max 3 keeps "中" (size 2), and the remainder "文a" gets a budget of 1, where "文" alone is
        // too big, so the result is "中".
        int halfSize = str.length() / 2;
        String halfStr = str.substring(0, halfSize);
        int halfStrSize = getSize(halfStr);
        if (halfStrSize > max) {
            ret = truncate(halfStr, max);
        }
        else {
            if (halfSize == max || halfSize == max - 1) {
                return halfStr;
            } else {
               ret = halfStr + truncate(str.substring(halfSize), max - halfStrSize);
            }
        }
        return ret;
    }

    /**
     * @param oneUnicodeCharSize the oneUnicodeCharSize to set
     */
    public void setOneUnicodeCharSize(int oneUnicodeCharSize) {
        this.oneUnicodeCharSize = oneUnicodeCharSize;
    }
}
