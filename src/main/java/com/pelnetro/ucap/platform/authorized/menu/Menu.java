/*
 * Data bean for one menu record with plain getters and setters. childrens stores the item ids as
 * text, while menuItems holds loaded MenuItem objects that are not saved. clone gives a copy that
 * can change its item list without touching the original's.
 */
package com.pelnetro.ucap.platform.authorized.menu;

import com.pelnetro.ucap.authorization.IAuthorizedRes;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>菜单</p><p>ucap_menu_root 表的一行，childrens 为逗号分隔的菜单项标识，menuItems 为取得的菜单项（不入库）</p>
 */
public class Menu implements IAuthorizedRes, Cloneable {

	private static final long serialVersionUID = 1L;

	private String unid;	// 主键
	private String punid;	// 主标识
	private String name;	// 名称
	private String nameSpell;	// 名称拼音
	private String childrens;	// 菜单项标识，逗号分隔
	private List<MenuItem> menuItems;	// 菜单项列表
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

	public String getChildrens() {
		return childrens;
	}

	public void setChildrens(String childrens) {
		this.childrens = childrens;
	}

	public List<MenuItem> getMenuItems() {
		return menuItems;
	}

	public void setMenuItems(List<MenuItem> menuItems) {
		this.menuItems = menuItems;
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
	 * 复制当前菜单，子项列表另建一份，子项本身共用
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() {
		Menu o = null;
		try {
			// super.clone copies every field as is, so strings are shared and, until the next
			// step, both menus point at the same item list.
			o = (Menu) super.clone();
		} catch (CloneNotSupportedException e) {
			// implements Cloneable, so super.clone() does not throw here
			throw new InternalError(e.toString());
		}
		// The copy gets its own list, so adding or removing items on one menu leaves the other
		// unchanged, but both lists hold the same MenuItem objects. A null list stays null.
		if (menuItems != null) {
			o.menuItems = new ArrayList<MenuItem>(menuItems);
		}
		return o;
	}
}
