package com.pelnetro.ucap.platform.authorized.view;

import java.io.Serializable;

/**
 *
 * 视图显示列
 */
public class ViewItem implements Serializable{
	
	/**
	*  定义 serialVersionUID.
	*/
	private static final long serialVersionUID = -6029409056870713114L;

	/**
	 * 字段前缀名
	 */
	public static String FIELD_PREFIX="item_";
	/**
	 * 数据库表名
	 */
	public static String TABLE_NAME="UCAP_VIEW_ITEM";
	/**
	 * 主键字段名
	 */
	public static String PK_NAME=ViewItem.FIELD_PREFIX + "unid";
	
	/**操作列特殊标识*/
	public static String OPERATION_COLUMN_NAME="~display~opr~";
	/**序号列特殊标识*/
	public static String SEQNUM_COLUMN_NAME="~display~seqnum~";
	
	/**
	 * PK_NAME is fixed at class initialization as "item_unid"; reassigning FIELD_PREFIX later does
	 * not change it. OPERATION_COLUMN_NAME and SEQNUM_COLUMN_NAME are mutable statics as well.
	 * Code comparing against them sees whatever value was last assigned.
	 */
	private String unid; 	
	private String viewUnid;  //视图编号
	private String itemUnid;  //列编号
	private String itemNameEn;  //内码
	private String displayName;  //显示名称
	private String widthType; //宽度类型
	/**
	 * Defaults to 0 when never set, which is indistinguishable from an explicit zero width.
	 */
	private int width;  //宽度
	private boolean isStatistics; //是否统计
	/**
	 * isDisplay starts true, so a new column is shown unless setDisplay(false) is called; the
	 * other flags start false. Deserializing data that lacks this field leaves it false, because
	 * field initializers do not run then.
	 */
	private boolean isDisplay=true; //是否显示
	
	private String onclick; //列点击事件
	private String conversion; //转换
	private String converseInteraction;//转换交互
	/**
	 * The accessors keep the trailing underscores, so the bean property name is
	 * converseInteraction_Cn_.
	 */
	private String converseInteraction_Cn_;//转换交互内容
	private boolean isDisplayCn; //是否中文显示
	private String messageType;//消息类型
	private String message; //消息
	/**
	 * Defaults to 0, so items whose sort was never set all share the same value.
	 */
	private int sort;  //排序
	private String onfocus;
	private String onfocusout;
	private String onchange;
	private String iseditjs;
	
	/**
	 * 获取 转换
	 * @return
	 */
	public String getConversion() {
		return conversion;
	}
	/**
	 * 设置 转换
	 * @param conversion
	 */
	public void setConversion(String conversion) {
		this.conversion = conversion;
	}
	/**
	 * 获取 转换交互
	 * @return
	 */
	public String getConverseInteraction() {
		return converseInteraction;
	}
	/**
	 * 设置  转换交互
	 * @param converseInteraction
	 */
	public void setConverseInteraction(String converseInteraction) {
		this.converseInteraction = converseInteraction;
	}
	/**
	 * 设置 是否显示
	 * @param isDisplay
	 */
	public void setDisplay(boolean isDisplay) {
		this.isDisplay = isDisplay;
	}
	/**
	 * 获取 是否显示
	 * @return
	 */
	public boolean isDisplay() {
		return isDisplay;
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
	 * 获取 是否中文显示
	 * @return
	 */
	public boolean isDisplayCn() {
		return isDisplayCn;
	}
	/**
	 * 设置 是否中文显示
	 * @param isDisplayCn
	 */
	public void setDisplayCn(boolean isDisplayCn) {
		this.isDisplayCn = isDisplayCn;
	}
	/**
	 * 获取 是否统计
	 * @return
	 */
	public boolean isStatistics() {
		return isStatistics;
	}
	/**
	 * 设置 是否统计
	 * @param isStatistics
	 */
	public void setStatistics(boolean isStatistics) {
		this.isStatistics = isStatistics;
	}
	/**
	 * 获取 列ID
	 * @return
	 */
	public String getItemUnid() {
		return itemUnid;
	}
	/**
	 * 设置 列编号
	 * @param itemUnid
	 */
	public void setItemUnid(String itemUnid) {
		this.itemUnid = itemUnid;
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
	 * 获取 列点击事件
	 * @return
	 */
	public String getOnclick() {
		return onclick;
	}
	/**
	 * 设置 列点击事件
	 * @param onclick
	 */
	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	/**
	 * 获取 排序
	 * @return
	 */
	public int getSort() {
		return sort;
	}
	/**
	 * 设置 排序
	 * @param sort
	 */
	public void setSort(int sort) {
		this.sort = sort;
	}
	/**
	 * 获取 ID
	 * @return
	 */
	public String getUnid() {
		return unid;
	}
	/**
	 * 设置 ID
	 * @param unid
	 */
	public void setUnid(String unid) {
		this.unid = unid;
	}
	/**
	 * 获取 视图编号
	 * @return
	 */
	public String getViewUnid() {
		return viewUnid;
	}
	/**
	 * 设置 视图编号
	 * @param viewUnid
	 */
	public void setViewUnid(String viewUnid) {
		this.viewUnid = viewUnid;
	}
	/**
	 * 获取 宽度
	 * @return
	 */
	public int getWidth() {
		return width;
	}
	/**
	 * 设置 宽度
	 * @param width
	 */
	public void setWidth(int width) {
		this.width = width;
	}
	/**
	 * 获取  宽度类型
	 * @return
	 */
	public String getWidthType() {
		return widthType;
	}
	/**
	 * 设置  宽度类型
	 * @param widthType
	 */
	public void setWidthType(String widthType) {
		this.widthType = widthType;
	}
	public String getItemNameEn() {
		return itemNameEn;
	}
	public void setItemNameEn(String itemNameEn) {
		this.itemNameEn = itemNameEn;
	}
	public String getConverseInteraction_Cn_() {
		return converseInteraction_Cn_;
	}
	public void setConverseInteraction_Cn_(String converseInteraction_Cn_) {
		this.converseInteraction_Cn_ = converseInteraction_Cn_;
	}
	public String getOnfocus() {
		return onfocus;
	}
	public void setOnfocus(String onfocus) {
		this.onfocus = onfocus;
	}
	public String getOnfocusout() {
		return onfocusout;
	}
	public void setOnfocusout(String onfocusout) {
		this.onfocusout = onfocusout;
	}
	public String getOnchange() {
		return onchange;
	}
	public void setOnchange(String onchange) {
		this.onchange = onchange;
	}
	public String getIseditjs() {
		return iseditjs;
	}
	public void setIseditjs(String iseditjs) {
		this.iseditjs = iseditjs;
	}

}
