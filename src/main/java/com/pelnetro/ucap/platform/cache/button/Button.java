package com.pelnetro.ucap.platform.cache.button;

import com.pelnetro.ucap.resource.IResource;

/**
 * <p>Title: Button.java</p>
 * <p>Description: 系统平台</p>
 */
public class Button implements IResource {
	private static final long serialVersionUID = -6562086586562217983L;

	private String unid;
	/**
	 * 按钮名称
	 */
	private String name;
	/**
	 * 按钮名称拼音首字母
	 */
	private String nameSpell;
	/***
	 * 按钮 类型：button文本、image图片、menu菜单模式、drop下拉框模式
	 */
	private String type;
	/***
	 * 代码类型：text文本、html网页或插件代码、javascript js代码、jar 后台插件，如果是图片，代码说明内存中为图片对象
	 */
	private String codeType;
	/***
	 * 按钮代码 html 按钮 或图片的html，js代码等
	 */
	private String code;
	/***
	 *授权范围
	 */
	private String useScopes;
	/***
	 *不可授权范围
	 */
	private String unuseScopes;
	/***
	 *交互设置
	 */
	private String interaction;
	/***
	 *所属应用
	 */
	private String belongToApp;
	/***
	 *模块是否公共的
	 */
	private String isModulePublic;
	/***
	 *关联对象ID
	 */
	private String relsourceUnid;
	/***
	 *所属模块名称
	 */
	private String relsourceApp;
	/***
	 *所属模块的ID
	 */
	private String relsourceModule;
	/***
	 *所属模块的ID
	 */
	private String moduleUnid;
	
	/***
	 * 图标地址
	 */
	private String picture;

	
	public String getUnid() {
		return unid;
	}
	public void setUnid(String unid) {
		this.unid = unid;
	}
	/**
	 * 所属应用
	* @return the belongToApp
	 */
	public String getBelongToApp() {
		return belongToApp;
	}
	/**
	 * @param belongToApp the belongToApp to set
	 */
	public void setBelongToApp(String belongToApp) {
		this.belongToApp = belongToApp;
	}
	/**
	 * 按钮代码
	* @return the code
	 */
	public String getCode() {
		return code;
	}
	/**
	 * @param code the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}
	/**
	 * 代码类型
	* @return the codeType
	 */
	public String getCodeType() {
		return codeType;
	}
	/**
	 * @param codeType the codeType to set
	 */
	public void setCodeType(String codeType) {
		this.codeType = codeType;
	}
	/**
	 * 交互设置
	* @return the interaction
	 */
	public String getInteraction() {
		return interaction;
	}
	/**
	 * @param interaction the interaction to set
	 */
	public void setInteraction(String interaction) {
		this.interaction = interaction;
	}
	/**
	 * 按钮名称
	* @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * 按钮名称拼音首字母
	* @return the nameSpell
	 */
	public String getNameSpell() {
		return nameSpell;
	}
	/**
	 * @param nameSpell the nameSpell to set
	 */
	public void setNameSpell(String nameSpell) {
		this.nameSpell = nameSpell;
	}
	/**
	 * 按钮 类型：button文本、image图片、menu菜单模式、drop下拉框模式
	* @return the type
	 */
	public String getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * 不可授权范围
	* @return the unuseScopes
	 */
	public String getUnuseScopes() {
		return unuseScopes;
	}
	/**
	 * @param unuseScopes the unuseScopes to set
	 */
	public void setUnuseScopes(String unuseScopes) {
		this.unuseScopes = unuseScopes;
	}
	/**
	 * 授权范围
	* @return the useScopes
	 */
	public String getUseScopes() {
		return useScopes;
	}
	/**
	 * @param useScopes the useScopes to set
	 */
	public void setUseScopes(String useScopes) {
		this.useScopes = useScopes;
	}
	/**
	 * 模块是否公共的
	* @return the isModulePublic
	 */
	public String getIsModulePublic() {
		return isModulePublic;
	}
	/**
	 * @param isModulePublic the isModulePublic to set
	 */
	public void setIsModulePublic(String isModulePublic) {
		this.isModulePublic = isModulePublic;
	}
	/**
	 * 关联对象ID
	* @return the relsourceUnid
	 */
	public String getRelsourceUnid() {
		return relsourceUnid;
	}
	/**
	 * @param relsourceUnid the relsourceUnid to set
	 */
	public void setRelsourceUnid(String relsourceUnid) {
		this.relsourceUnid = relsourceUnid;
	}
	/**
	 * 所属模块名称
	* @return the relsourceApp
	 */
	public String getRelsourceApp() {
		return relsourceApp;
	}
	/**
	 * @param relsourceApp the relsourceApp to set
	 */
	public void setRelsourceApp(String relsourceApp) {
		this.relsourceApp = relsourceApp;
	}
	/**
	 * 所属模块的ID
	* @return the relsourceModule
	 */
	public String getRelsourceModule() {
		return relsourceModule;
	}
	/**
	 * @param relsourceModule the relsourceModule to set
	 */
	public void setRelsourceModule(String relsourceModule) {
		this.relsourceModule = relsourceModule;
	}
	/**
	 * 所属模块的ID
	* @return the moduleUnid
	 */
	public String getModuleUnid() {
		return moduleUnid;
	}
	/**
	 * @param moduleUnid the moduleUnid to set
	 */
	public void setModuleUnid(String moduleUnid) {
		this.moduleUnid = moduleUnid;
	}
	/**
	 * 图标地址
	 * @param picture 图标地址
	 */
	public void setPicture(String picture) {
		this.picture = picture;
	}
	/**
	 * 图标地址
	 * @return 图标地址
	 */
	public String getPicture() {
		return picture;
	}

}
