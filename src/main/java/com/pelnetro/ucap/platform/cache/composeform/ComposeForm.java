/*
 * Holds one compose form: the string fields read from a row of ucap_compose_form, its list of Tab
 * objects and the position of its default tab. ComposeFormManager fills it through the setters,
 * and its session-aware lookup later swaps in a permission-filtered tab list through setTabs.
 */
package com.pelnetro.ucap.platform.cache.composeform;

import com.pelnetro.ucap.resource.IResource;

import java.util.List;

/**
 * ClassName: ComposeForm
 * Function: 组合表单
 *
 */
public class ComposeForm implements IResource {

    private static final long serialVersionUID = -5905157095018631224L;
    /**
     * 唯一编码
     */
    private String unid;
    /**
     * Copied from the cform_name column when that column is present.
     */
    private String name;
    /**
     * Copied from the cform_jsp_url column when that column is present.
     */
    private String jspUrl;
    /**
     * 主表单的一个引用id
     */
    private String mainFormId;
    /**
     * 表单类型
     */
    private String mainFormType;
    /**
     * 所属应用
     */
    private String belongToApp;
    /**
     * Tabs in tab_sort order as built by ComposeFormManager; null when the form has no tab rows,
     * and in the session-aware lookup it holds only the tabs that session may access.
     */
    private List<Tab> tabs;
    /**
     * 组合表单关联资源的标识
     */
    private String relsourceUnid;
    /**
     * 关联资源所属的应用
     */
    private String relsourceApp;
    /**
     * 关联资源所属的模块
     */
    private String relsourceModule;
    /**
     * 归属模块的唯一编码
     */
    private String moduleUnid;
    
    /**
     * Zero-based position, in the unfiltered tab list, of the first tab flagged default, or -1
     * when none is; e.g. tabs flagged false, true, true give 1. It stays 0 until a setter call,
     * since the field has no initializer.
     */
    private int defaultTabIndex;

    public String getUnid() {
        return unid;
    }

    public void setUnid(String unid) {
        this.unid = unid;
    }

    public String getJspUrl() {
        return jspUrl;
    }

    public void setJspUrl(String jspUrl) {
        this.jspUrl = jspUrl;
    }

    public String getMainFormId() {
        return mainFormId;
    }

    public void setMainFormId(String mainFormId) {
        this.mainFormId = mainFormId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the tabs
     */
    public List<Tab> getTabs() {
        return tabs;
    }

    /**
     * @param tabs
     *            the tabs to set
     */
    public void setTabs(List<Tab> tabs) {
        // Stores the given reference as is; ComposeFormManager calls this on the object returned
        // by the resource cache to attach the filtered tabs.
        this.tabs = tabs;
    }

    /**
     * @return the belongToApp
     */
    public String getBelongToApp() {
        return belongToApp;
    }

    /**
     * @param belongToApp
     *            the belongToApp to set
     */
    public void setBelongToApp(String belongToApp) {
        this.belongToApp = belongToApp;
    }

    public String getMainFormType() {
        return mainFormType;
    }

    public void setMainFormType(String mainFormType) {
        this.mainFormType = mainFormType;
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

    public int getDefaultTabIndex() {
        return defaultTabIndex;
    }

    public void setDefaultTabIndex(int defaultTabIndex) {
        this.defaultTabIndex = defaultTabIndex;
    }

}
