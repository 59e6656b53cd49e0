/*
 * A node of the manager-item tree. It holds display and source properties taken from a manager
 * item, the app and module the node sits under, leaf and checked flags, and a list of child nodes
 * of the same type, so one root holds a whole nested tree. The child list starts as an empty
 * ArrayList, and leaf and checked start false, so a newly built node is an unchecked branch with
 * no children.
 */
package com.pelnetro.ucap.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title: UIManagers</p>
 * <p>Description: 管理项树的节点，以json输出到Ext树</p>
 */
public class UIManagers {
    /**
     * 管理项标识
     */
    private String unid;
    /**
     * 显示名称
     */
    private String text;
    /**
     * 类型，"00"应用，"01"业务模块，"02"附属项
     */
    private String type;
    /**
     * 来源类型
     */
    private String sourceType;
    /**
     * 来源标识
     */
    private String sourceUnid;
    /**
     * 是否可编辑
     */
    private String edit;
    /**
     * 图标
     */
    private String icon;
    /**
     * 所属应用
     */
    private String belongApp;
    /**
     * 复制来源应用
     */
    private String relsourceApp;
    /**
     * 复制来源管理项
     */
    private String relsourceUnid;
    /**
     * 节点所在的应用管理项标识
     */
    private String belongToAppId;
    /**
     * 节点所在的业务模块标识
     */
    private String belongToModuleId;
    /**
     * 是否叶子节点
     */
    private boolean leaf;
    /**
     * 是否已授权（选中）
     */
    private boolean checked;
    /**
     * 下级节点，以children输出
     */
    private List<UIManagers> uiManagers = new ArrayList<UIManagers>();

    public String getUnid() {
        return this.unid;
    }

    public void setUnid(String unid) {
        this.unid = unid;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSourceType() {
        return this.sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getSourceUnid() {
        return this.sourceUnid;
    }

    public void setSourceUnid(String sourceUnid) {
        this.sourceUnid = sourceUnid;
    }

    public String getEdit() {
        return this.edit;
    }

    public void setEdit(String edit) {
        this.edit = edit;
    }

    public String getIcon() {
        return this.icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getBelongApp() {
        return this.belongApp;
    }

    public void setBelongApp(String belongApp) {
        this.belongApp = belongApp;
    }

    public String getRelsourceApp() {
        return this.relsourceApp;
    }

    public void setRelsourceApp(String relsourceApp) {
        this.relsourceApp = relsourceApp;
    }

    public String getRelsourceUnid() {
        return this.relsourceUnid;
    }

    public void setRelsourceUnid(String relsourceUnid) {
        this.relsourceUnid = relsourceUnid;
    }

    /**
     * The app and module ids are set independently of belongApp and are not computed from the
     * parent node.
     */
    public String getBelongToAppId() {
        return this.belongToAppId;
    }

    public void setBelongToAppId(String belongToAppId) {
        this.belongToAppId = belongToAppId;
    }

    public String getBelongToModuleId() {
        return this.belongToModuleId;
    }

    public void setBelongToModuleId(String belongToModuleId) {
        this.belongToModuleId = belongToModuleId;
    }

    /**
     * leaf is set by the caller and is not derived from whether the child list is empty.
     */
    public boolean isLeaf() {
        return this.leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    /**
     * checked defaults to false, so a node counts as unchecked until setChecked(true) is called.
     */
    public boolean isChecked() {
        return this.checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Returns the live list, not a copy, so adding to it adds children to this node. It is never
     * null unless setUiManagers(null) was called.
     */
    public List<UIManagers> getUiManagers() {
        return this.uiManagers;
    }

    /**
     * Stores the given list reference itself, so later changes to that list show up in this node.
     */
    public void setUiManagers(List<UIManagers> uiManagers) {
        this.uiManagers = uiManagers;
    }
}
