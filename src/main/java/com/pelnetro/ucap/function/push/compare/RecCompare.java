package com.pelnetro.ucap.function.push.compare;

/**
 * Rec对比类.
 */
public class RecCompare {

	/** 记录唯一标识. */
	private String unid;

	/** 应用标识. */
	private String appUnid;

	/** 模块唯一标识. */
	private String moduleUnid;

	/** 关联唯一标识. */
	private String relUnid;

	/** 显示内容. */
	private String text;

	/** 状态. */
	private int state;

	/** 版本号. */
	private int version;

	/** 记录类型. */
	private int recType;

	/** 数据改变标识. */
	private boolean modify;

	/** 
	 * 获取应用标识. 
	 * @return 应用标识.
	 */
	public String getAppUnid() {
		return appUnid;
	}

	/** 
	 * 设置应用标识.
	 * @param appUnid void - 应用标识.
	 */
	public void setAppUnid(String appUnid) {
		this.appUnid = appUnid;
	}

	/** 
	 * 获取数据改变标识.
	 * @return 数据改变标识.
	 */
	public boolean isModify() {
		return modify;
	}

	/** 
	 * 设置数据改变标识.
	 * @param modify void - 数据改变标识.
	 */
	public void setModify(boolean modify) {
		// A new instance reports false until this is called with true; nothing else in the class
		// changes the flag.
		this.modify = modify;
	}

	/** 
	 * 获取模块唯一标识.
	 * @return 模块唯一标识.
	 */
	public String getModuleUnid() {
		return moduleUnid;
	}

	/** 
	 * 设置模块唯一标识.
	 * @param moduleUnid void - 模块唯一标识.
	 */
	public void setModuleUnid(String moduleUnid) {
		this.moduleUnid = moduleUnid;
	}

	/** 
	 * 获取关联唯一标识.
	 * @return 关联唯一标识.
	 */
	public String getRelUnid() {
		return relUnid;
	}

	/** 
	 * 设置关联唯一标识.
	 * @param relUnid void - 关联唯一标识.
	 */
	public void setRelUnid(String relUnid) {
		this.relUnid = relUnid;
	}

	/** 
	 * 获取状态.
	 * @return 状态.
	 */
	public int getState() {
		return state;
	}

	/** 
	 * 设置状态.
	 * @param state void - 状态.
	 */
	public void setState(int state) {
		this.state = state;
	}

	/** 
	 * 获取显示内容.
	 * @return 显示内容.
	 */
	public String getText() {
		return text;
	}

	/** 
	 * 设置显示内容.
	 * @param text void - 显示内容.
	 */
	public void setText(String text) {
		this.text = text;
	}

	/** 
	 * 获取记录唯一标识.
	 * @return 记录唯一标识.
	 */
	public String getUnid() {
		return unid;
	}

	/** 
	 * 设置记录唯一标识.
	 * @param unid void - 记录唯一标识.
	 */
	public void setUnid(String unid) {
		// unid and the other String fields start as null and are stored exactly as given,
		// including null or empty values.
		this.unid = unid;
	}

	/** 
	 * 获取版本号.
	 * @return 版本号.
	 */
	public int getVersion() {
		return version;
	}

	/** 
	 * 设置版本号.
	 * @param version void - 版本号.
	 */
	public void setVersion(int version) {
		// version, state and recType are plain ints that start at 0 and accept any value; no rule
		// here ties version to the modify flag.
		this.version = version;
	}

	/** 
	 * 获取记录类型.
	 * @return 记录类型.
	 */
	public int getRecType() {
		return recType;
	}

	/** 
	 * 设置记录类型.
	 * @param recType void - 记录类型.
	 */
	public void setRecType(int recType) {
		this.recType = recType;
	}
}
