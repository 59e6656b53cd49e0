package com.pelnetro.ucap.wordinfo;

public class WordInfo {

	// 用户ID
	private String userUnid;
	// 用户名字
	private String userName;
	// 部门名字
	private String userDept;
	// 用户权限
	private String actionType;
	// 是否MHT方式
	private String isMht;
	private String isRead;
	// 是否禁用 拷贝
	private String isCopy;
	// 是否禁用 另存
	private String isSaveAs;
	// 是否禁用 打印
	private String isPrint;
	private String countPrint;
	// 是否小痕迹保留模式
	private String isHideRevision;
	// 上传的表单单据的关联关键字
	private String punid;
	// 表单文件(这里指的是word,excel,pdf)的唯一ID
	private String unid;
	// 表单中附件号所对应的字段名
	private String fileName;
	// 表单的类型
	private String attrType;
	// 上传的路径
	private String upUrl;
	// 文件服务器连接及文件目录映射关系
	private String baseUrl;
	// 所属应用ID
	private String appUnid;
	private String formId;
	private String formType;
	// 要打开的文件所从属的节点。
	private String belongToNode;
	private String belongToNodeName;
	private String creator;

	/**
	 * @return the formId
	 */
	public String getFormId() {
		return formId;
	}

	/**
	 * @param formId
	 *            the formId to set
	 */
	public void setFormId(String formId) {
		this.formId = formId;
	}

	/**
	 * @return the formType
	 */
	public String getFormType() {
		return formType;
	}

	/**
	 * @param formType
	 *            the formType to set
	 */
	public void setFormType(String formType) {
		this.formType = formType;
	}

	/**
	 * @return the userUnid
	 */
	public String getUserUnid() {
		return userUnid;
	}

	/**
	 * @param userUnid
	 *            the userUnid to set
	 */
	public void setUserUnid(String userUnid) {
		this.userUnid = userUnid;
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @param userName
	 *            the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * @return the userDept
	 */
	public String getUserDept() {
		return userDept;
	}

	/**
	 * @param userDept
	 *            the userDept to set
	 */
	public void setUserDept(String userDept) {
		this.userDept = userDept;
	}

	/**
	 * @return the actionType
	 */
	public String getActionType() {
		return actionType;
	}

	/**
	 * @param actionType
	 *            the actionType to set
	 */
	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	/**
	 * @return the isMht
	 */
	public String getIsMht() {
		return isMht;
	}

	/**
	 * @param isMht
	 *            the isMht to set
	 */
	public void setIsMht(String isMht) {
		this.isMht = isMht;
	}

	/**
	 * @return the isRead
	 */
	public String getIsRead() {
		return isRead;
	}

	/**
	 * @param isRead
	 *            the isRead to set
	 */
	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	/**
	 * @return the isCopy
	 */
	public String getIsCopy() {
		return isCopy;
	}

	/**
	 * @param isCopy
	 *            the isCopy to set
	 */
	public void setIsCopy(String isCopy) {
		this.isCopy = isCopy;
	}

	/**
	 * @return the isSaveAs
	 */
	public String getIsSaveAs() {
		return isSaveAs;
	}

	/**
	 * @param isSaveAs
	 *            the isSaveAs to set
	 */
	public void setIsSaveAs(String isSaveAs) {
		this.isSaveAs = isSaveAs;
	}

	/**
	 * @return the isPrint
	 */
	public String getIsPrint() {
		return isPrint;
	}

	/**
	 * @param isPrint
	 *            the isPrint to set
	 */
	public void setIsPrint(String isPrint) {
		this.isPrint = isPrint;
	}

	/**
	 * @return the countPrint
	 */
	public String getCountPrint() {
		return countPrint;
	}

	/**
	 * @param countPrint
	 *            the countPrint to set
	 */
	public void setCountPrint(String countPrint) {
		this.countPrint = countPrint;
	}

	/**
	 * @return the isHideRevision
	 */
	public String getIsHideRevision() {
		return isHideRevision;
	}

	/**
	 * @param isHideRevision
	 *            the isHideRevision to set
	 */
	public void setIsHideRevision(String isHideRevision) {
		this.isHideRevision = isHideRevision;
	}

	/**
	 * @return the punid
	 */
	public String getPunid() {
		return punid;
	}

	/**
	 * @param punid
	 *            the punid to set
	 */
	public void setPunid(String punid) {
		this.punid = punid;
	}

	/**
	 * @return the unid
	 */
	public String getUnid() {
		return unid;
	}

	/**
	 * @param unid
	 *            the unid to set
	 */
	public void setUnid(String unid) {
		this.unid = unid;
	}

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * @param fileName
	 *            the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @return the attrType
	 */
	public String getAttrType() {
		return attrType;
	}

	/**
	 * @param attrType
	 *            the attrType to set
	 */
	public void setAttrType(String attrType) {
		this.attrType = attrType;
	}

	/**
	 * @return the upUrl
	 */
	public String getUpUrl() {
		return upUrl;
	}

	/**
	 * @param upUrl
	 *            the upUrl to set
	 */
	public void setUpUrl(String upUrl) {
		this.upUrl = upUrl;
	}

	/**
	 * @return the baseUrl
	 */
	public String getBaseUrl() {
		return baseUrl;
	}

	/**
	 * @param baseUrl
	 *            the baseUrl to set
	 */
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/**
	 * @return the appUnid
	 */
	public String getAppUnid() {
		return appUnid;
	}

	/**
	 * @param appUnid
	 *            the appUnid to set
	 */
	public void setAppUnid(String appUnid) {
		this.appUnid = appUnid;
	}

	/**
	 * @return the belongToNode
	 */
	public String getBelongToNode() {
		return belongToNode;
	}

	/**
	 * @param belongToNode
	 *            the belongToNode to set
	 */
	public void setBelongToNode(String belongToNode) {
		this.belongToNode = belongToNode;
	}

	/**
	 * @return the belongToNodeName
	 */
	public String getBelongToNodeName() {
		return belongToNodeName;
	}

	/**
	 * @param belongToNodeName
	 *            the belongToNodeName to set
	 */
	public void setBelongToNodeName(String belongToNodeName) {
		this.belongToNodeName = belongToNodeName;
	}

	/**
	 * @return the creator
	 */
	public String getCreator() {
		return creator;
	}

	/**
	 * @param creator
	 *            the creator to set
	 */
	public void setCreator(String creator) {
		this.creator = creator;
	}

}
