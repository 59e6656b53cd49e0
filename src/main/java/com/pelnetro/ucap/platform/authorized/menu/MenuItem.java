/*
 * Holds one menu entry as getter/setter state, plus an in-memory child list, so a menu tree can be
 * built by putting MenuItem objects into each parent's menuItems. The children appear in two
 * forms: the childrens string and the menuItems list. Nothing here keeps the two in step, so code
 * that changes one must update the other itself. Setters store the given references unchanged:
 * setMenuItems keeps the caller's list, so later edits to that list show through getMenuItems.
 * clone is the only logic; it yields an item whose child list can be reshaped without touching the
 * source.
 */
package com.pelnetro.ucap.platform.authorized.menu;

import com.pelnetro.ucap.authorization.IAuthorizedRes;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>菜单项</p><p>ucap_menu_leaf 表的一行；menuItems、leaf、content_Cn_、handler 只用于显示，不入库</p>
 */
public class MenuItem implements IAuthorizedRes, Cloneable {

	private static final long serialVersionUID = 1L;

	private String unid;	// 主键
	private String punid;	// 主标识
	private String name;	// 名称
	private String nameSpell;	// 名称拼音
	private String type;	// 类型
	private String content;	// 内容
	private String content_Cn_;	// 内容的中文显示
	private String childrens;	// 子菜单项标识，逗号分隔
	private String interaction;	// 扩展接口
	private String openType;	// 打开方式
	private String picture;	// 图片
	private String tip;	// 提示
	private String useScopes;	// 使用范围
	/**
	 * Null until setMenuItems is called; clone keeps a null list null rather than creating an
	 * empty one.
	 */
	private List<MenuItem> menuItems;	// 子菜单项列表
	/**
	 * Defaults to false, so an item counts as non-leaf unless setLeaf(true) is called.
	 */
	private boolean leaf;	// 是否叶子
	private String handler;	// 点击处理脚本
	private String belongToDepts;	// 所属部门
	private String belongToUsers;	// 所属用户
	private String relsourceUnid;	// 同步时的源资源标识
	private String version;	// 版本号
	private String modified;	// 是否修改

	public String getUnid() {
		return unid;
	}

	public void setUnid(String unid) {
		this.unid = unid;
	}

	public String getPunid() {
		return punid;
	}

	public void setPunid(String punid) {
		this.punid = punid;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent_Cn_() {
		return content_Cn_;
	}

	public void setContent_Cn_(String content_Cn_) {
		this.content_Cn_ = content_Cn_;
	}

	public String getChildrens() {
		return childrens;
	}

	public void setChildrens(String childrens) {
		this.childrens = childrens;
	}

	public String getInteraction() {
		return interaction;
	}

	public void setInteraction(String interaction) {
		this.interaction = interaction;
	}

	public String getOpenType() {
		return openType;
	}

	public void setOpenType(String openType) {
		this.openType = openType;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public String getUseScopes() {
		return useScopes;
	}

	public void setUseScopes(String useScopes) {
		this.useScopes = useScopes;
	}

	public List<MenuItem> getMenuItems() {
		return menuItems;
	}

	public void setMenuItems(List<MenuItem> menuItems) {
		this.menuItems = menuItems;
	}

	public boolean isLeaf() {
		return leaf;
	}

	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}

	public String getHandler() {
		return handler;
	}

	public void setHandler(String handler) {
		this.handler = handler;
	}

	public String getBelongToDepts() {
		return belongToDepts;
	}

	public void setBelongToDepts(String belongToDepts) {
		this.belongToDepts = belongToDepts;
	}

	public String getBelongToUsers() {
		return belongToUsers;
	}

	public void setBelongToUsers(String belongToUsers) {
		this.belongToUsers = belongToUsers;
	}

	public String getRelsourceUnid() {
		return relsourceUnid;
	}

	public void setRelsourceUnid(String relsourceUnid) {
		this.relsourceUnid = relsourceUnid;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getModified() {
		return modified;
	}

	public void setModified(String modified) {
		this.modified = modified;
	}

	/**
	 * 复制当前菜单项，子项列表另建一份，子项本身共用
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() {
		// This stays null only if super.clone() fails, and that path throws, so the return below
		// never yields null.
		MenuItem o = null;
		try {
			// Object.clone copies every field by reference, so at this point the copy and the
			// original share one menuItems list.
			o = (MenuItem) super.clone();
		} catch (CloneNotSupportedException e) {
			// implements Cloneable, so super.clone() does not throw here
			throw new InternalError(e.toString());
		}
		// Rebuilding the list breaks that sharing. If the original has children [A, B], adding C
		// to the copy's list leaves the original at [A, B]. A and B are still the same objects in
		// both, so renaming A through either tree renames it in the other.
		if (menuItems != null) {
			o.menuItems = new ArrayList<MenuItem>(menuItems);
		}
		return o;
	}
}
