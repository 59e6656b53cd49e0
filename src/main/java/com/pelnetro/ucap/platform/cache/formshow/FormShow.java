/*
 * Holds one row of the form-show table as plain String properties, each with a getter and setter
 * and no checks. FormShowManager.translateArrayToFormShow fills them from the matching sform_*
 * columns of a query result, and any column missing from the result leaves its field null.
 */
package com.pelnetro.ucap.platform.cache.formshow;

import com.pelnetro.ucap.resource.IResource;

/**
 * Form_show
 */
public class FormShow implements IResource {
    private static final long serialVersionUID = 4287638113937430657L;

    /**
     * Name of the form-show table; it is public and not final, so any class can reassign it.
     */
    public static String TABLE_NAME = "ucap_form_show";

    /**
     * translateArrayToFormShow never sets this field, so it stays null unless a caller sets it
     * directly.
     */
    private String titleStyle;

    public String getTitleStyle() {
        return titleStyle;
    }

    public void setTitleStyle(String titleStyle) {
        this.titleStyle = titleStyle;
    }

    /**
     * sform_belong_to_app
     */
    private String belongToApp;

    public String getBelongToApp() {
        return belongToApp;
    }

    public void setBelongToApp(String belongToApp) {
        this.belongToApp = belongToApp;
    }

    /**
     * sform_unid
     */
    private String unid;

    /**
     * sform_form_unid
     */
    private String formUnid;

    /**
     * sform_html_url
     */
    private String htmlUrl;

    /**
     * sform_name
     */
    private String name;

    /**
     * sform_name_spell
     */
    private String nameSpell;

    /**
     * sform_form_css
     */
    private String formCsss;

    /**
     * sform_form_jsp
     */
    private String formJsp;

    /**
     * sform_form_jss
     */
    private String formJss;


    /***************************************************
     * 关联数据的UNID,及关联数据所属APP及关联数据的MODULE
     **************************************************/
    private String relsourceUnid;

    /**
     * Filled from column sform_relsource_app; relsourceModule below comes from
     * sform_relsource_module.
     */
    private String relsourceApp;

    private String relsourceModule;

    /**
     * 关联的模块的UNID
     **/
    private String moduleUnid;

    /**
     * Filled from column sform_public_type and kept as raw text, with no check on its value.
     */
    private String publicType;

    public String getUnid() {
        return unid;
    }

    public void setUnid(String unid) {
        this.unid = unid;
    }

    public String getFormUnid() {
        return formUnid;
    }

    public void setFormUnid(String formUnid) {
        this.formUnid = formUnid;
    }

    public String getHtmlUrl() {
        return htmlUrl;
    }

    public void setHtmlUrl(String htmlUrl) {
        this.htmlUrl = htmlUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameSpell() {
        return nameSpell;
    }

    public void setNameSpell(String nameSpell) {
        this.nameSpell = nameSpell;
    }

    /**
     * Holds the value read from column sform_form_css.
     */
    public String getFormCsss() {
        return formCsss;
    }

    public void setFormCsss(String formCsss) {
        this.formCsss = formCsss;
    }

    public String getFormJsp() {
        return formJsp;
    }

    public void setFormJsp(String formJsp) {
        this.formJsp = formJsp;
    }

    public String getFormJss() {
        return formJss;
    }

    public void setFormJss(String formJss) {
        this.formJss = formJss;
    }

    public String getRelsourceUnid() {
        return relsourceUnid;
    }

    public void setRelsourceUnid(String relsourceUnid) {
        this.relsourceUnid = relsourceUnid;
    }

    public String getRelsourceApp() {
        return relsourceApp;
    }

    public void setRelsourceApp(String relsourceApp) {
        this.relsourceApp = relsourceApp;
    }

    public String getRelsourceModule() {
        return relsourceModule;
    }

    public void setRelsourceModule(String relsourceModule) {
        this.relsourceModule = relsourceModule;
    }

    public String getModuleUnid() {
        return moduleUnid;
    }

    public void setModuleUnid(String moduleUnid) {
        this.moduleUnid = moduleUnid;
    }

    /**
     * The setter comes before the getter here, unlike the other properties.
     */
    public void setPublicType(String publicType) {
        this.publicType = publicType;
    }

    public String getPublicType() {
        return publicType;
    }

}
