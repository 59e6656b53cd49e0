package com.pelnetro.ucap.platform.authorized.view;

import com.pelnetro.ucap.authorization.IAuthorizedRes;
import com.pelnetro.ucap.platform.authorized.view.query.FixedQuery;
import com.pelnetro.ucap.platform.authorized.view.query.Query;
import com.pelnetro.ucap.platform.subbutton.SubButton;

import java.io.Serializable;
import java.util.List;

/**
 *
 * 视图配置
 */
public class View implements IAuthorizedRes,Serializable{
	

	/**
	*  定义 serialVersionUID.
	*/
	private static final long serialVersionUID = -2080364140395082449L;

	/**
	 * 字段前缀名
	 */
	public static String FIELD_PREFIX="view_";
	/**
	 * 数据库表名
	 */
	public static String TABLE_NAME="ucap_view";
	/**
	 * 主键字段名
	 */
	public static String PK_NAME=View.FIELD_PREFIX + "unid";
	
	/**
	 * PK_NAME is computed once when the class is initialized, giving "view_unid". FIELD_PREFIX and
	 * TABLE_NAME are mutable statics, so assigning a new FIELD_PREFIX later leaves PK_NAME
	 * unchanged.
	 */
	private String unid; 	
	/**
	 * The serialized form depends on these field names and types together with serialVersionUID.
	 * Renaming a field drops its value when reading data written earlier. Changing a field's type
	 * makes such reads fail.
	 */
	private String name;  //名称
	private String displayName;//显示名称
	private String displayNameSpell; //显示名称拼音
	/**
	 * Boolean fields keep an "is" prefix, but their accessors follow JavaBeans naming. Bean and
	 * JSON tools therefore see properties named open, edit, simpleLink, sonView and so on, not
	 * isOpen.
	 */
	private boolean isOpen;  //是否公开
	private boolean isEdit;  //是否可编辑
	private String condition;  //Html条件构造
	private String conditionCn;  //条件中文
	/**
	 * queryId and the query object below are stored independently; setting one never updates the
	 * other.
	 */
	private String queryId; //高级查询
	
	/**
	 * Likewise, fixedQueryIds and fixedQuerys are separate. Nothing here keeps the id string in
	 * step with the list.
	 */
	private String fixedQueryIds; //固定查询
	private String type; //类型(所属分类)
	private String previewType; //预览类型
	private String formType; //表单类型
	private String formUnid; //集合编号
	private String checkPosition; //行首显示位置
	private String messageType; //消息类型
	private String message; //消息
	private boolean isSimpleLink; //是否简单链接
	private String sourceType; //源类型
	private String sourceUnid; //数据源编号
	
	private boolean isDisplayTitle;//是否显示标题
	private String prefixPicture;//标题前缀图片
	private boolean isDisplayColumnTitle; //是否显示列标题
	/**
	 * Int settings such as width, pageSize, eachRowSize and the thumbnail sizes default to 0 when
	 * never set. An unset value cannot be told apart from an explicit 0.
	 */
	private int width; //宽度
	private int pageSize; //翻页大小
	private boolean isTurnPage; //是否自动翻页
	private String countType; //统计类型
	private String countPosition; //统计位置
	private String categories;  //分类类别
	private boolean isFlowItem;  //是否是流程视图
	private String useScopes; //允许使用的组
	private String unuseScopes; //不能使用的组
	private String conditionType;//条件类型 
	private int breviaryPictureWidth;//缩略图宽度
	private int breviaryPictureHeight;  //缩略图高度
	private String openJs; //未展开节点是否调用js
	private int breviaryPictureSize;  //缩略图大小
	private int eachRowSize; //每行记录数
	private boolean isSonView; //是否子视图
	/**
	 * sonViewUnids is kept apart from isSonView; neither setter checks or changes the other.
	 */
	private String sonViewUnids; //子视图编号
	private String  belongToApp; //所属应用
	private String  belongToDepts;//所属部门
	private String  belongToUsers;//所属人员
	
	/**
	 * Lists are stored by reference and stay null until set. Serializing a View also writes query,
	 * subButtonList and every list element, so each of those types must be Serializable. Otherwise
	 * writing fails with NotSerializableException.
	 */
	private List<SortItem> sortItems;  //排序类型集合
	private List<ViewItem> viewItems;  //视图显示列集合
	private List<CategoryItem> categoryItems;  //视图分类集合
	private String punid;
	private boolean isUserItem;  //是否显示当前用户自定义数据
	private String userRelation;  //当前用户自定义数据对应字段
	private String loadjs; //视图加载后执行的js
	private String addRowjs;

	/**
	 * Unlike the other flags, this field has no "is" prefix, so its bean property name matches the
	 * field name. It defaults to false.
	 */
	public boolean isOnlysaveSelected() {
		return onlysaveSelected;
	}

	public void setOnlysaveSelected(boolean onlysaveSelected) {
		this.onlysaveSelected = onlysaveSelected;
	}

	private boolean onlysaveSelected;  //是否只保存选中数据？
	private Query query;  //查询
	private List<FixedQuery> fixedQuerys;  //固定查询
	private List<SubButton> subButtonList;  //子按钮集合
	private String opendocType;  //打开文档方式
	private String newdocType;  //新建文档方式
	private String embellishJsName;//预留修饰druid数据的js函数名
	private String saveValidateJsName;//保存时验证
	private String previewSize;//预览框大小 视图高级属性存储
	private String relsourceUnid;//关联资源编号
	private String relsourceApp;//关联资源所属应用
	private String relsourceModule;//关联资源所生于模块
	private String moduleUnid;
	private String jspUrl;
	private String publicType;
	public String getUnid() {
		return unid;
	}
	public void setUnid(String unid) {
		this.unid = unid;
	}
	public String getBelongToApp() {
		return belongToApp;
	}
	public void setBelongToApp(String belongToApp) {
		this.belongToApp = belongToApp;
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
	/**
	 * 获取 缩略图高度参数
	 * @return
	 */
	public int getBreviaryPictureHeight() {
		return breviaryPictureHeight;
	}
	/**
	 * 设置 缩略图高度参数
	 * @param breviaryPictureHeight
	 */
	public void setBreviaryPictureHeight(int breviaryPictureHeight) {
		this.breviaryPictureHeight = breviaryPictureHeight;
	}
	/**
	 * 获取 缩略图宽度参数
	 * @return
	 */
	public int getBreviaryPictureWidth() {
		return breviaryPictureWidth;
	}
	/**
	 * 设置 缩略图宽度参数
	 * @param breviaryPictureWidth
	 */
	public void setBreviaryPictureWidth(int breviaryPictureWidth) {
		this.breviaryPictureWidth = breviaryPictureWidth;
	}
	/**
	 * 获取 分类类别
	 * @return
	 */
	public String getCategories() {
		return categories;
	}
	/**
	 * 设置 分类类别
	 * @param categories
	 */
	public void setCategories(String categories) {
		this.categories = categories;
	}
	/**
	 * Returns the stored list itself, so a caller that adds or removes entries changes this view's
	 * categories.
	 */
	public List<CategoryItem> getCategoryItems() {
		return categoryItems;
	}
	public void setCategoryItems(List<CategoryItem> categoryItems) {
		this.categoryItems = categoryItems;
	}
	/**
	 * 获取 行首显示位置
	 * @return
	 */
	public String getCheckPosition() {
		return checkPosition;
	}
	/**
	 * 设置 显示位置
	 * @param checkPosition
	 */
	public void setCheckPosition(String checkPosition) {
		this.checkPosition = checkPosition;
	}
	/**
	 * 获取 Html条件构造
	 * @return
	 */
	public String getCondition() {
		return condition;
	}
	/**
	 *  设置 Html条件构造
	 * @param condition
	 */
	public void setCondition(String condition) {
		this.condition = condition;
	}
	/**
	 * 获取 条件中文
	 * @return
	 */
	public String getConditionCn() {
		return conditionCn;
	}
	/**
	 * 设置 条件中文
	 * @param conditionCn
	 */
	public void setConditionCn(String conditionCn) {
		this.conditionCn = conditionCn;
	}
	/**
	 * 获取 条件类型
	 * @return
	 */
	public String getConditionType() {
		return conditionType;
	}
	/**
	 * 设置 条件类型
	 * @param conditionType
	 */
	public void setConditionType(String conditionType) {
		this.conditionType = conditionType;
	}
	/**
	 * 获取 统计位置
	 * @return
	 */
	public String getCountPosition() {
		return countPosition;
	}
	/**
	 * 设置 统计位置
	 * @param countPosition
	 */
	public void setCountPosition(String countPosition) {
		this.countPosition = countPosition;
	}
	/**
	 * 获取 统计类型
	 * @return
	 */
	public String getCountType() {
		return countType;
	}
	/**
	 * 设置 统计类型
	 * @param countType
	 */
	public void setCountType(String countType) {
		this.countType = countType;
	}
	/**
	 * 获取 显示名称
	 * @return
	 */
	public String getDisplayName() {
		return displayName;
	}
	/**
	 * 设置 显示名称
	 * @param displayName
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	/**
	 * 获取 显示名称拼音缩写
	 * @return
	 */
	public String getDisplayNameSpell() {
		return displayNameSpell;
	}
	/**
	 * 设置 显示名称拼音缩写
	 * @param displayNameSpell
	 */
	public void setDisplayNameSpell(String displayNameSpell) {
		this.displayNameSpell = displayNameSpell;
	}
	/**
	 * 获取 每行记录数
	 * @return
	 */
	public int getEachRowSize() {
		return eachRowSize;
	}
	/**
	 * 设置 每行记录数
	 * @param eachRowSize
	 */
	public void setEachRowSize(int eachRowSize) {
		this.eachRowSize = eachRowSize;
	}
	/**
	 * 获取 固定查询条件
	 * @return
	 */
	public String getFixedQueryIds() {
		return fixedQueryIds;
	}
	/**
	 * 设置 固定查询
	 * @param fixedQueryIds
	 */
	public void setFixedQueryIds(String fixedQueryIds) {
		this.fixedQueryIds = fixedQueryIds;
	}
	/**
	 * 获取 表单类型
	 * @return
	 */
	public String getFormType() {
		return formType;
	}
	/**
	 * 设置 表单类型
	 * @param formType
	 */
	public void setFormType(String formType) {
		this.formType = formType;
	}
	/**
	 * 获取 集合编号
	 * @return
	 */
	public String getFormUnid() {
		return formUnid;
	}
	/**
	 * 设置 集合编号
	 * @param formUnid
	 */
	public void setFormUnid(String formUnid) {
		this.formUnid = formUnid;
	}
	/**
	 * 获取 显示列标题
	 * @return
	 */
	public boolean  isDisplayColumnTitle() {
		// Bean introspection names this property displayColumnTitle, not isDisplayColumnTitle.
		return isDisplayColumnTitle;
	}
	/**
	 * 设置 显示列标题
	 * @param isDisplayColumnTitle
	 */
	public void setDisplayColumnTitle(boolean isDisplayColumnTitle) {
		this.isDisplayColumnTitle = isDisplayColumnTitle;
	}
	/**
	 * 获取 显示标题
	 * @return
	 */
	public boolean  isDisplayTitle() {
		return isDisplayTitle;
	}
	/**
	 * 设置 显示标题
	 * @param isDisplayTitle
	 */
	public void setDisplayTitle(boolean isDisplayTitle) {
		this.isDisplayTitle = isDisplayTitle;
	}
	/**
	 * 获取 是否可编辑
	 * @return
	 */
	public boolean  isEdit() {
		return isEdit;
	}
	/**
	 * 设置 是否可编辑
	 * @param isEdit
	 */
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}
	/**
	 * 获取 是否流程
	 * @return
	 */
	public boolean  isFlowItem() {
		return isFlowItem;
	}
	/**
	 * 设置 是否流程
	 * @param isFlowItem
	 */
	public void setFlowItem(boolean isFlowItem) {
		this.isFlowItem = isFlowItem;
	}
	/**
	 * 获取 公开
	 * @return
	 */
	public boolean  isOpen() {
		return isOpen;
	}
	/**
	 * 设置 公开
	 * @param isOpen
	 */
	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}
	/**
	 * 获取 是否简单链接
	 * @return
	 */
	public boolean  isSimpleLink() {
		return isSimpleLink;
	}
	/**
	 * 设置 是否简单链接
	 * @param isSimpleLink
	 */
	public void setSimpleLink(boolean isSimpleLink) {
		this.isSimpleLink = isSimpleLink;
	}
	/**
	 * 获取 是否子视图
	 * @return
	 */
	public boolean  isSonView() {
		return isSonView;
	}
	/**
	 * 设置 是否子视图
	 * @param isSonView
	 */
	public void setSonView(boolean isSonView) {
		this.isSonView = isSonView;
	}
	/**
	 * 获取 是否自动翻页
	 * @return
	 */
	public boolean  isTurnPage() {
		return isTurnPage;
	}
	/**
	 * 设置 是否自动翻页
	 * @param isTurnPage
	 */
	public void setTurnPage(boolean isTurnPage) {
		this.isTurnPage = isTurnPage;
	}
	/**
	 * 获取 列配置
	 * @return
	 */
	public List<ViewItem> getViewItems() {
		// Returns the live list; changing it through the caller alters this view's columns without
		// calling the setter.
		return viewItems;
	}
	/**
	 * 设置 列配置
	 * @param viewItems
	 */
	public void setViewItems(List<ViewItem> viewItems) {
		this.viewItems = viewItems;
	}
	/**
	 * 获取 消息
	 * @return
	 */
	public String getMessage() {
		return message;
	}
	/**
	 * 设置 消息
	 * @param message
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	/**
	 * 获取 消息类型
	 * @return
	 */
	public String getMessageType() {
		return messageType;
	}
	/**
	 * 设置 消息类型
	 * @param messageType
	 */
	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}
	/**
	 * 获取 名称
	 * @return
	 */
	public String getName() {
		return name;
	}
	/**
	 * 设置 名称
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * 获取 翻页大小
	 * @return
	 */
	public int getPageSize() {
		return pageSize;
	}
	/**
	 * 设置 翻页大小
	 * @param pageSize
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	/**
	 * 获取 标题前缀图片地址
	 * @return
	 */
	public String getPrefixPicture() {
		return prefixPicture;
	}
	/**
	 * 设置 标题前缀图片
	 * @param prefixPicture
	 */
	public void setPrefixPicture(String prefixPicture) {
		this.prefixPicture = prefixPicture;
	}
	/**
	 * 获取 预览类型
	 * @return
	 */
	public String getPreviewType() {
		return previewType;
	}
	/**
	 *  设置 预览类型
	 * @param previewType
	 */
	public void setPreviewType(String previewType) {
		this.previewType = previewType;
	}
	/**
	 * 获取 高级查询ID
	 * @return
	 */
	public String getQueryId() {
		return queryId;
	}
	/**
	 * 设置 高级查询ID
	 * @param queryId
	 */
	public void setQueryId(String queryId) {
		this.queryId = queryId;
	}
	/**
	 * 获取 子视图编号
	 * @return
	 */
	public String getSonViewUnids() {
		return sonViewUnids;
	}
	/**
	 *  设置 子视图编号
	 * @param sonViewUnids
	 */
	public void setSonViewUnids(String sonViewUnids) {
		this.sonViewUnids = sonViewUnids;
	}
	/**
	 * 获取 排序集合
	 * @return
	 */
	public List<SortItem> getSortItems() {
		// Returns the live list, so callers share and can reorder this view's sort settings.
		return sortItems;
	}
	/**
	 * 设置 排序集合
	 * @param sortItems
	 */
	public void setSortItems(List<SortItem> sortItems) {
		this.sortItems = sortItems;
	}
	/**
	 * 获取 源类型
	 * @return
	 */
	public String getSourceType() {
		return sourceType;
	}
	/**
	 * 设置 源类型
	 * @param sourceType
	 */
	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}
	/**
	 * 获取 源编号
	 * @return
	 */
	public String getSourceUnid() {
		return sourceUnid;
	}
	/**
	 * 设置 源编号
	 * @param sourceUnid
	 */
	public void setSourceUnid(String sourceUnid) {
		this.sourceUnid = sourceUnid;
	}
	/**
	 * 获取 视图类型
	 * @return
	 */
	public String getType() {
		return type;
	}
	/**
	 * 设置 视图类型
	 * @param type
	 */
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * 获取 不允许使用用户组
	 * @return
	 */
	public String getUnuseScopes() {
		return unuseScopes;
	}
	/**
	 * 设置 不允许使用用户组
	 * @param unuseScopes
	 */
	public void setUnuseScopes(String unuseScopes) {
		this.unuseScopes = unuseScopes;
	}
	/**
	 * 获取 允许使用用户组
	 * @return
	 */
	public String getUseScopes() {
		return useScopes;
	}
	/**
	 * 设置 允许使用用户组
	 * @param useScopes
	 */
	public void setUseScopes(String useScopes) {
		this.useScopes = useScopes;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public String getPunid() {
		return punid;
	}
	public void setPunid(String punid) {
		this.punid = punid;
	}
	public int getBreviaryPictureSize() {
		return breviaryPictureSize;
	}
	public void setBreviaryPictureSize(int breviaryPictureSize) {
		this.breviaryPictureSize = breviaryPictureSize;
	}
	public String getOpenJs() {
		return openJs;
	}
	public void setOpenJs(String openJs) {
		this.openJs = openJs;
	}
	public boolean isUserItem() {
		return isUserItem;
	}
	public void setUserItem(boolean isUserItem) {
		this.isUserItem = isUserItem;
	}
	public String getUserRelation() {
		return userRelation;
	}
	public void setUserRelation(String userRelation) {
		this.userRelation = userRelation;
	}
	public List<FixedQuery> getFixedQuerys() {
		return fixedQuerys;
	}
	public void setFixedQuerys(List<FixedQuery> fixedQuerys) {
		this.fixedQuerys = fixedQuerys;
	}
	public Query getQuery() {
		return query;
	}
	public void setQuery(Query query) {
		this.query = query;
	}
	public List<SubButton> getSubButtonList() {
		return subButtonList;
	}
	/**
	 * Stores the given list as is; later changes by the caller show up here.
	 */
	public void setSubButtonList(List<SubButton> subButtonList) {
		this.subButtonList = subButtonList;
	}
	public String getAddRowjs() {
		return addRowjs;
	}
	public void setAddRowjs(String addRowjs) {
		this.addRowjs = addRowjs;
	}
	/**
	 * 获取 视图加载后执行方法
	 * @return 视图加载后执行方法
	 */
	public String getLoadjs() {
		return loadjs;
	}
	/**
	 * 设置 视图加载后执行的方法
	 * @param loadjs 视图加载后执行的方法
	 */
	public void setLoadjs(String loadjs) {
		this.loadjs = loadjs;
	}
	public String getNewdocType() {
		return newdocType;
	}
	public void setNewdocType(String newdocType) {
		this.newdocType = newdocType;
	}
	public String getOpendocType() {
		return opendocType;
	}
	public void setOpendocType(String opendocType) {
		this.opendocType = opendocType;
	}
	public String getEmbellishJsName() {
		return embellishJsName;
	}
	public void setEmbellishJsName(String embellishJsName) {
		this.embellishJsName = embellishJsName;
	}
	public String getSaveValidateJsName() {
		return saveValidateJsName;
	}
	public void setSaveValidateJsName(String saveValidateJsName) {
		this.saveValidateJsName = saveValidateJsName;
	}
	public String getPreviewSize() {
		return previewSize;
	}
	public void setPreviewSize(String previewSize) {
		this.previewSize = previewSize;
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
	/**模块编号 */
	public String getModuleUnid() {
		return moduleUnid;
	}
	/**模块编号  */
	public void setModuleUnid(String moduleUnid) {
		this.moduleUnid = moduleUnid;
	}
	public String getJspUrl() {
		return jspUrl;
	}
	public void setJspUrl(String jspUrl) {
		this.jspUrl = jspUrl;
	}
	public String getPublicType() {
		return publicType;
	}
	public void setPublicType(String publicType) {
		this.publicType = publicType;
	}
	
}
