/*
 * Holds one module-tree node as getter/setter state, with a moduleItems list for building the tree
 * in memory. The *_Cn_ fields sit beside contents and moduleUnid to carry their display text. The
 * childrens string and the moduleItems list describe the same children in two forms, and nothing
 * in this class syncs them, so whoever edits one must adjust the other. Every setter stores the
 * given reference unchanged: setModuleItems adopts the caller's list and getModuleItems hands it
 * back live. clone is the only behaviour beyond the accessors, and it returns Object, so callers
 * cast the result.
 */
package com.pelnetro.ucap.platform.authorized.module;

import com.pelnetro.ucap.authorization.IAuthorizedRes;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>模块项</p><p>ucap_module_leaf 表的一行；moduleItems、leaf、contents_Cn_、moduleUnid_Cn_、useScopes 不入库</p>
 */
public class ModuleItem implements IAuthorizedRes, Cloneable {

	private static final long serialVersionUID = 1L;

	private String unid;	// 主键
	private String punid;	// 主标识
	private String name;	// 名称
	private String nameSpell;	// 名称拼音
	private String type;	// 类型
	private String contents;	// 内容
	/**
	 * Set independently of contents; changing contents does not refresh this text, so both need
	 * setting together.
	 */
	private String contents_Cn_;	// 内容的中文显示
	private String childrens;	// 子模块项标识，逗号分隔
	private String moduleUnid;	// 所属模块
	/**
	 * Like contents_Cn_, this is not derived from moduleUnid here and goes stale if only
	 * moduleUnid is changed.
	 */
	private String moduleUnid_Cn_;	// 所属模块的中文显示
	private String interaction;	// 扩展接口
	private String openType;	// 打开方式
	private String bigPicture;	// 大图片
	private String smallPicture;	// 小图片
	private String picturePosition;	// 图片位置
	private String defaultOpen;	// 默认打开
	private String executeType;	// 执行类型
	private String executeContent;	// 执行内容
	private String useScopes;	// 使用范围
	/**
	 * Null until setModuleItems is called; clone keeps a null list null.
	 */
	private List<ModuleItem> moduleItems;	// 子模块项列表
	/**
	 * Defaults to false when never set.
	 */
	private boolean leaf;	// 是否叶子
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

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getContents_Cn_() {
		return contents_Cn_;
	}

	public void setContents_Cn_(String contents_Cn_) {
		this.contents_Cn_ = contents_Cn_;
	}

	public String getChildrens() {
		return childrens;
	}

	public void setChildrens(String childrens) {
		this.childrens = childrens;
	}

	public String getModuleUnid() {
		return moduleUnid;
	}

	public void setModuleUnid(String moduleUnid) {
		this.moduleUnid = moduleUnid;
	}

	public String getModuleUnid_Cn_() {
		return moduleUnid_Cn_;
	}

	public void setModuleUnid_Cn_(String moduleUnid_Cn_) {
		this.moduleUnid_Cn_ = moduleUnid_Cn_;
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

	public String getBigPicture() {
		return bigPicture;
	}

	public void setBigPicture(String bigPicture) {
		this.bigPicture = bigPicture;
	}

	public String getSmallPicture() {
		return smallPicture;
	}

	public void setSmallPicture(String smallPicture) {
		this.smallPicture = smallPicture;
	}

	public String getPicturePosition() {
		return picturePosition;
	}

	public void setPicturePosition(String picturePosition) {
		this.picturePosition = picturePosition;
	}

	public String getDefaultOpen() {
		return defaultOpen;
	}

	public void setDefaultOpen(String defaultOpen) {
		this.defaultOpen = defaultOpen;
	}

	public String getExecuteType() {
		return executeType;
	}

	public void setExecuteType(String executeType) {
		this.executeType = executeType;
	}

	public String getExecuteContent() {
		return executeContent;
	}

	public void setExecuteContent(String executeContent) {
		this.executeContent = executeContent;
	}

	public String getUseScopes() {
		return useScopes;
	}

	public void setUseScopes(String useScopes) {
		this.useScopes = useScopes;
	}

	public List<ModuleItem> getModuleItems() {
		return moduleItems;
	}

	public void setModuleItems(List<ModuleItem> moduleItems) {
		this.moduleItems = moduleItems;
	}

	public boolean isLeaf() {
		return leaf;
	}

	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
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
	 * 复制当前模块项，子项列表另建一份，子项本身共用
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() {
		// Non-null after the try block, because the only path that would leave it null throws
		// InternalError.
		ModuleItem o = null;
		try {
			// The shallow field copy leaves both objects pointing at one moduleItems list until
			// the next step replaces it.
			o = (ModuleItem) super.clone();
		} catch (CloneNotSupportedException e) {
			// implements Cloneable, so super.clone() does not throw here
			throw new InternalError(e.toString());
		}
		// Copying the list lets the clone add, remove or reorder children without altering the
		// original's list. With [X, Y] in the source, removing Y from the clone still leaves [X,
		// Y] in the source. X itself is one shared object, though, so setName on it shows in both
		// trees.
		if (moduleItems != null) {
			o.moduleItems = new ArrayList<ModuleItem>(moduleItems);
		}
		return o;
	}
}
