/*
 * The two kinds of form a view can be based on: display and combination.
 */
package com.pelnetro.ucap.viewimpl;

/**
 * 视图的表单类型
 *
 */
public enum ViewFormType {
    DISPLAY_FORM,
    COMBINATION_FORM

}
