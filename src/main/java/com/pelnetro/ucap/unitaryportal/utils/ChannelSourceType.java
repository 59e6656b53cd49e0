/*
 * Holds one public static source-type code, the one for multi-tab channel mode.
 */
package com.pelnetro.ucap.unitaryportal.utils;

/**
 * <pre>
 * 功能说明：栏目来源类型
 * </pre>
 */
public class ChannelSourceType
{
    /** 多标签模式 */
    public static String  MULTI_TAB          =   "11";
    
    public ChannelSourceType()
    {
        
    }
}
