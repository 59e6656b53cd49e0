/*
 * Plain bean for one node of the comparison tree, holding no logic beyond field access.
 * MenuCompareManager fills it, links nodes through children, and JSONArray.fromObject serialises
 * lists of it through its getters, so each getter name becomes a JSON key.
 */
package com.pelnetro.ucap.function.push.compare;

import java.util.List;

public class MenuCompareTree {
    /**
     * 子节点
     */
    private List<MenuCompareTree> children;
    /**
     * 节点图标
     */
    private String icon;
    /**
     * 节点编号
     */
    private String id;
    /**
     * 当前节点指向的子节点字符串
     */
    private String curChildren;
    /**
     * 是否叶子节点
     */
    private boolean leaf = false;
    /**
     * 是否勾选
     */
    private boolean isChecked = false;
    /**
     * 主系统Unid
     */
    private String mainAppUnid;
    /**
     * 子系统unid
     */
    private String subAppUnid;
    /**
     * 关联资源unid
     */
    private String relUnid;
    /**
     * 子系统父节点unid
     */
    private String subAppFatherUnid;
    /**
     * 子系统父节点类型
     */
    private int subAppFatherType;
    /**
     * 子系统父节点内容
     */
    private String subAppFatherContent;
    /**
     * 错误信息
     */
    private String errorMsg;
    /**
     * 版本号
     */
    private int version;
    /**
     * 是否系统已经做修改
     */
    private boolean modify;
    /**
     * 资源类型
     * 1为菜单
     */
    private int resourceType;

    /**
     * 节点递归类型
     * 0：app(子系统)
     * 1：菜单
     * 2：菜单项
     * 3：模块
     * 4：模块项
     */
    private int recType;
    /**
     * 节点状态
     * 1：新增
     * 2：减少
     * 999：无变化
     */
    private int state;
    /**
     * 节点显示文字
     */
    private String text;
    
    /**
     * Unid of the sub-system item paired with this node; the manager sets it only for nodes that
     * exist on both sides.
     */
    private String subUnid;
    
    /**
     * Set for menu items of type "01"; because the getter is isMenuTypeIsModule, the bean property
     * is named menuTypeIsModule.
     */
    private boolean isMenuTypeIsModule = false;

    /**
     * Stays null for nodes that were never given compared descendants; the pruning code treats
     * null and empty lists alike.
     */
    public List<MenuCompareTree> getChildren() {
        return children;
    }

    public void setChildren(List<MenuCompareTree> children) {
        this.children = children;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCurChildren() {
        return curChildren;
    }

    public void setCurChildren(String curChildren) {
        this.curChildren = curChildren;
    }

    /**
     * Getter isChecked with setter setChecked means the bean property is named checked, not
     * isChecked.
     */
    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    /**
     * The manager sets 0 for sub-systems, 1 for menu roots, 2 for menu items, 3 for modules and 4
     * for module items; a child's subAppFatherType copies its main parent's value, and module
     * nodes get 2.
     */
    public int getRecType() {
        return recType;
    }

    public void setRecType(int recType) {
        this.recType = recType;
    }

    /**
     * Read by the manager to decide descent: 1 and 2 stop recursion, and 999 nodes without
     * children are pruned.
     */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getSubAppUnid() {
        return subAppUnid;
    }

    public void setSubAppUnid(String subAppUnid) {
        this.subAppUnid = subAppUnid;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getMainAppUnid() {
        return mainAppUnid;
    }

    public void setMainAppUnid(String mainAppUnid) {
        this.mainAppUnid = mainAppUnid;
    }

    public String getRelUnid() {
        return relUnid;
    }

    public void setRelUnid(String relUnid) {
        this.relUnid = relUnid;
    }

    public String getSubAppFatherUnid() {
        return subAppFatherUnid;
    }

    public void setSubAppFatherUnid(String subAppFatherUnid) {
        this.subAppFatherUnid = subAppFatherUnid;
    }

    public String getSubAppFatherContent() {
        return subAppFatherContent;
    }

    public void setSubAppFatherContent(String subAppFatherContent) {
        this.subAppFatherContent = subAppFatherContent;
    }

    public String getSubUnid() {
        return subUnid;
    }

    public void setSubUnid(String subUnid) {
        this.subUnid = subUnid;
    }

    public int getSubAppFatherType() {
        return subAppFatherType;
    }

    public void setSubAppFatherType(int subAppFatherType) {
        this.subAppFatherType = subAppFatherType;
    }

    /**
     * Parsed from the resource's version string, with 0 used when that string is empty.
     */
    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isModify() {
        return modify;
    }

    public void setModify(boolean modify) {
        this.modify = modify;
    }

    /**
     * Every converter in MenuCompareManager sets this to 1.
     */
    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public boolean isMenuTypeIsModule() {
        return isMenuTypeIsModule;
    }

    public void setMenuTypeIsModule(boolean isMenuTypeIsModule) {
        this.isMenuTypeIsModule = isMenuTypeIsModule;
    }
}
