/*
 * Tells whether a view condition is entered by hand or comes from user configuration.
 */
package com.pelnetro.ucap.viewimpl;

public enum ConditionType {
    MANUAL,        //手工或表达式
    CONFIGURATION  //用户配置
}
