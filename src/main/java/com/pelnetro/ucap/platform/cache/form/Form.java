/*
 * Holds one form's definition: scalar attributes copied from a single ucap_form row, plus the
 * lists of fields (Item), foreign keys and events that FormManager attaches after loading. The
 * public static strings name the table and columns. PK_NAME is "form_" + "unid" = "form_unid" and
 * NAME_EN is "form_name_en"; both are computed once at class initialisation, so changing
 * FIELD_PREFIX later does not change them. Three lookups walk the items list in order and return
 * the first match or null: by the unid held in primary, by English name ignoring case, and by
 * unid.
 */
package com.pelnetro.ucap.platform.cache.form;

import com.pelnetro.ucap.resource.IResource;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 表单对象
 *
 */
public class Form implements IResource {

    private static final long serialVersionUID = -7290892384302331138L;

    /** 表单字段前缀 */
    public static String FIELD_PREFIX = "form_";

    /** 表名称 */
    public static String TABLE_NAME = "ucap_form";

    /** 表主键名 */
    public static String PK_NAME = FIELD_PREFIX + "unid";

    /** 英文名称字段名 */
    public static String NAME_EN = FIELD_PREFIX + "name_en";

    /** 流程引擎所使用的表单ID */
    public static String FLOW_FORM_ID = "9EA80039761D4ED90051205D000A0A0F";

    /** 表单唯一标识 */
    private String unid;

    /** 表单中文名称 */
    private String nameCn;

    /** 表单英文名称 */
    private String nameEn;

    /** 表单主键字段 */
    private String primary;

    /** 表单日志 */
    private String logs;

    /** 表单标题样式 */
    private String titleStyle;

    /** 页面地址 */
    private String htmlUrl;

    /** 表单被监视对象 */
    private String watchUsers;

    /** 表单创建者 */
    private String creators;

    /** 管理账号 */
    private String manager;

    /** 更新者id */
    private String editors;

    /** 表单字段验证 */
    private String verifyFields;

    /** 表单所属应用 */
    private String belongToApp;

    /** 表单来源应用id */
    private String relsourceUnid;

    /** 表单来源应用名 */
    private String relsourceApp;

    /** 表单来源包名 */
    private String relsourceModule;

    /* 所属模块唯一标识 */
    private String moduleUnid;

    /* 表单可在不同的数据源进行存储 */
    private String dataSourceUnid;

    /** 表单计算可能用到的处理类 */
    private String editJs;

    /** 表单外键对象 */
    private List<Foreign> foreigns;

    /** 表单事件对象 */
    private List<FormEvent> formEvents;

    /** 表单字段对象 */
    private List<Item> items;

    /** 表单唯一性根据对应的处理类 */
    private String uniqueAchieveObject;

    /** @return 表单唯一标识 */
    public String getUnid() {
        return unid;
    }

    /** @param unid 表单唯一标识 */
    public void setUnid(String unid) {
        this.unid = unid;
    }

    /**
     * 获取表单创建者id
     *
     * @return 表单创建者id
     */
    public String getCreators() {
        return creators;
    }

    /**
     * 设置表单创建者id
     *
     * @param creators
     *            创建者id
     */
    public void setCreators(String creators) {
        this.creators = creators;
    }

    /**
     * 获取更改表单id
     *
     * @return 表单更改id
     */
    public String getEditors() {
        return editors;
    }

    /**
     * 设置表单更改者id
     *
     * @param editors
     *            更改表单id
     */
    public void setEditors(String editors) {
        this.editors = editors;
    }

    /**
     * @return 页面地址
     */
    public String getHtmlUrl() {
        return htmlUrl;
    }

    /**
     * @param htmlUrl 页面地址
     */
    public void setHtmlUrl(String htmlUrl) {
        this.htmlUrl = htmlUrl;
    }

    /**
     * @return 日志
     */
    public String getLogs() {
        return logs;
    }

    /**
     * @param logs 日志
     */
    public void setLogs(String logs) {
        this.logs = logs;
    }

    /**
     * @return 中文名称
     */
    public String getNameCn() {
        return nameCn;
    }

    /**
     * @param nameCn 中文名称
     */
    public void setNameCn(String nameCn) {
        this.nameCn = nameCn;
    }

    /**
     * @return 英文名称
     */
    public String getNameEn() {
        // FormManager.doFindByTabNameEn finds a form by this name only when the stored value is
        // all lower case or all upper case.
        return nameEn;
    }

    /**
     * @param nameEn 英文名称
     */
    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    /**
     * @return 表单主键
     */
    public String getPrimary() {
        // Holds the unid of the primary-key Item, not a column name; getPrimaryItem resolves it
        // against items.
        return primary;
    }

    /**
     * @param primary 表单主键
     */
    public void setPrimary(String primary) {
        this.primary = primary;
    }

    /**
     * @return 表单标题样式
     */
    public String getTitleStyle() {
        return titleStyle;
    }

    /**
     * @param titleStyle 表单标题样式
     */
    public void setTitleStyle(String titleStyle) {
        this.titleStyle = titleStyle;
    }

    /**
     * @return 表单被监视对象
     */
    public String getWatchUsers() {
        return watchUsers;
    }

    /**
     * @param watchUsers 表单被监视对象
     */
    public void setWatchUsers(String watchUsers) {
        this.watchUsers = watchUsers;
    }

    /**
     * @return 表单所属应用
     */
    public String getBelongToApp() {
        return belongToApp;
    }

    /**
     * @param belongToApp 表单所属应用
     */
    public void setBelongToApp(String belongToApp) {
        this.belongToApp = belongToApp;
    }

    /**
     * @return 表单事件对象
     */
    public List<FormEvent> getFormEvents() {
        // When the form comes from FormManager, events, foreigns and items are each set only if
        // their query returned rows, so any of these lists may be null rather than empty and
        // callers must check.
        return formEvents;
    }

    /**
     * @param formEvents 表单事件对象
     */
    public void setFormEvents(List<FormEvent> formEvents) {
        this.formEvents = formEvents;
    }

    /**
     * @return 表单外键
     */
    public List<Foreign> getForeigns() {
        return foreigns;
    }

    /**
     * @param foreigns 表单外键
     */
    public void setForeigns(List<Foreign> foreigns) {
        this.foreigns = foreigns;
    }

    /**
     * @return 表单字段
     */
    public List<Item> getItems() {
        // getPrimaryItem, getItemByNameEn and getItemByUnid all read this same list, and the
        // setter stores the caller's list by reference, so later changes to it change their
        // results.
        return items;
    }

    /**
     * @param items 表单字段
     */
    public void setItems(List<Item> items) {
        this.items = items;
    }

    /**
     * 获取表单计算数据来源的处理类
     *
     * @return 表单计算的处理类
     */
    public String getEditJs() {
        return editJs;
    }

    /**
     * 设置表单计算的处理类
     *
     * @param editJs
     *            表单计算处理类
     */
    public void setEditJs(String editJs) {
        this.editJs = editJs;
    }

    /**
     * 获取表单验证字段
     *
     * @return 表单验证字段
     */
    public String getVerifyFields() {
        return verifyFields;
    }

    /**
     * 设置表单验证字段
     *
     * @param verifyFields
     *            表单验证字段
     */
    public void setVerifyFields(String verifyFields) {
        this.verifyFields = verifyFields;
    }

    /**
     * 根据主键唯一标识获取表单主键字段对象
     *
     * @return 表单主键字段对象
     */
    public Item getPrimaryItem() {
        // Walks items in order and returns the first non-null item whose unid equals primary; a
        // null primary or an empty list gives null. Example: primary "A1" with items of unid "B2"
        // then "A1" returns the second item.
        Item item = null;
        if (items == null || items.isEmpty()) {
            return item;
        }
        for (int i = 0; i < items.size(); i++) {
            Item tmpItem = items.get(i);
            // equals is called on the item's unid with primary as its argument, so a null primary
            // matches nothing instead of failing.
            if (tmpItem != null && tmpItem.getUnid().equals(primary)) {
                item = tmpItem;
                break;
            }
        }
        return item;
    }

    /**
     * 根据字段编号获取相应的字段对象
     *
     * @param nameEn
     *            字段编号
     * @return 字段对象
     */
    public Item getItemByNameEn(String nameEn) {
        // Matches case-insensitively by lower-casing both sides, so "Title" finds an item named
        // "TITLE". It returns the first match, or null for empty input, an empty list or no match.
        Item item = null;

        if (StringUtils.isEmpty(nameEn)) {
            return item;
        }

        if (items == null || items.isEmpty()) {
            return item;
        }
        for (int i = 0; i < items.size(); i++) {
            Item tmpItem = items.get(i);

            // Null entries in the list are skipped rather than compared.
            if (tmpItem != null
                    && tmpItem.getNameEn().toLowerCase().equals(
                            nameEn.toLowerCase())) {
                item = tmpItem;
                break;
            }
        }
        return item;
    }

    /**
     * 根据字段唯一标识获取相应的字段对象
     *
     * @param unid
     *            字段唯一标识
     * @return 字段信息
     */
    public Item getItemByUnid(String unid) {
        // Unlike getItemByNameEn, the comparison here is exact and case-sensitive. An empty unid,
        // an empty list or no match gives null.
        Item item = null;

        if (StringUtils.isEmpty(unid)) {
            return item;
        }

        if (items == null || items.isEmpty()) {
            return item;
        }
        for (int i = 0; i < items.size(); i++) {
            Item tmpItem = items.get(i);

            if (tmpItem != null && tmpItem.getUnid().equals(unid)) {
                item = tmpItem;
                break;
            }
        }
        return item;
    }

    /**
     * @return 资源管理者
     */
    public String getManager() {
        return manager;
    }

    /**
     * @param manager 资源管理者
     */
    public void setManager(String manager) {
        this.manager = manager;
    }

    /**
     * @return 表单唯一性验证处理类
     */
    public String getUniqueAchieveObject() {
        return uniqueAchieveObject;
    }

    /**
     * @param uniqueAchieveObject
     *            表单唯一性验证处理类
     */
    public void setUniqueAchieveObject(String uniqueAchieveObject) {
        this.uniqueAchieveObject = uniqueAchieveObject;
    }

    /**
     * FormManager fills the source fields below from the form_relsource_unid, form_relsource_app
     * and form_relsource_module columns when those columns are present.
     */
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

    /**
     * Filled from form_module_unid, and stays null when the result header lacks that column.
     */
    public String getModuleUnid() {
        return moduleUnid;
    }

    public void setModuleUnid(String moduleUnid) {
        this.moduleUnid = moduleUnid;
    }

    /**
     * Filled from form_data_source_unid when that column is present in the form row.
     */
    public String getDataSourceUnid() {
        return dataSourceUnid;
    }

    public void setDataSourceUnid(String dataSourceUnid) {
        this.dataSourceUnid = dataSourceUnid;
    }

}
