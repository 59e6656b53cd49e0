/*
 * Table names for pushable element types, plus parallel arrays that describe each type: its
 * display label, table, listing columns, application column, module columns and join condition.
 * Entry i of every REC_ array refers to the same type.
 */
package com.pelnetro.ucap.function.push;

import com.pelnetro.ucap.platform.cache.form.Form;

public class ElementType {

    public static final String VIEW_TYPES = "ucap_view";
    public static final String FORM_TYPES = Form.TABLE_NAME;
    public static final String FORM_FIELD_TYPES = "ucap_form_item";
    public static final String DB_VIEW_TYPES = "ucap_db_view";
    public static final String DB_VIEW_FIELD_TYPES = "ucap_db_view_item";
    public static final String FORM_SHOW_TYPES = "ucap_form_show";
    public static final String FORM_COMPOSE_TYPES = "ucap_compose_form";
    public static final String VIEW_QUERY_TYPES = "ucap_view_query";
    public static final String BUTTON_TYPES = "ucap_button";

    /**
     * Display labels, one per entry of REC_TABNAME and in the same order.
     */
    public static final String[] REC_TYPENAMES = {"表单","数据库视图","视图","视图查询","按钮","显示表单","组合表单"};
    /**
     * Index order shared by all REC_ arrays: 0 form table, 1 ucap_db_view, 2 ucap_view, 3
     * ucap_view_query, 4 ucap_button, 5 ucap_form_show, 6 ucap_compose_form; the item tables are
     * not listed.
     */
    public static final String[] REC_TABNAME = {ElementType.FORM_TYPES,DB_VIEW_TYPES,VIEW_TYPES, VIEW_QUERY_TYPES, BUTTON_TYPES,FORM_SHOW_TYPES,FORM_COMPOSE_TYPES};
    /**
     * Each entry names five columns in a fixed order: unid, name, relsource unid, version and
     * modified. For example, entry 2 for ucap_view starts with view_unid.
     */
    public static final String[] REC_FIELDS = {"form_unid,form_name_cn,form_relsource_unid,form_version,form_modified",
    		"dbview_unid,dbview_name_cn,dbview_relsource_unid,dbview_version,dbview_modified",
    		"view_unid,view_display_name,view_relsource_unid,view_version,view_modified",
    		"query_unid,query_name,query_relsource_unid,query_version,query_modified",
    		"button_unid,button_name,button_relsource_unid,button_version,button_modified",
    		"sform_unid,sform_name,sform_relsource_unid,sform_version,sform_modified",
    		"cform_unid,cform_name,cform_relsource_unid,cform_version,cform_modified"};
    /**
     * Per type, the column holding the owning application of a record.
     */
    public static final String[] REC_APPFIELDS = {"form_belong_to_app",
            "dbview_belong_to_app",
            "view_belong_to_app",
            "query_belong_to_app",
            "button_belong_to_app",
            "sform_belong_to_app",
            "cform_belong_to_app"};
    /**
     * Per type, the relsource module column; entry i pairs with REC_MODULEFIELDS[i].
     */
    public static final String[] REC_RECMODULEFIELDS =
            {
                    "form_relsource_module",
                    "dbview_relsource_module",
                    "view_relsource_module",
                    "query_relsource_module",
                    "button_relsource_module",
                    "sform_relsource_module",
                    "cform_relsource_module"};
    public static final String[] REC_MODULEFIELDS =
            {
                    "form_module_unid",
                    "dbview_module_unid",
                    "view_module_unid",
                    "query_module_unid",
                    "button_module_unid",
                    "sform_module_unid",
                    "cform_module_unid",
            };

    /**
     * Each entry is a left=right column pair; for views and view queries the right side is the
     * punid column rather than the unid.
     */
    public static final String[] REC_CONDITION = {"form_unid=form_unid","dbview_unid=dbview_unid", "view_unid=view_punid","query_unid=query_punid","button_unid=button_unid","sform_unid=sform_unid",
            "cform_unid=cform_unid"};

}
