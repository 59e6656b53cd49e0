package com.pelnetro.ucap.session;

/**
 * 
 * <p>
 * 
 * Description: 全局资源类型
 * </p>
 */
public class GlobalResourceType {
	
	// <!-- Start ================================
	// session-cond资源类型区间[200,999]
	// ====================================

	// 用户信息
	public final static int User = 200;
	// 单位信息
	public final static int Dept = 201;
	// 职务信息
	public final static int Post = 202;
	// 角色信息
	public final static int Role = 203;
	// 字典信息
	public final static int Dict = 204;
	// 应用信息
	public final static int App = 205;
	// 提示信息
	public final static int Tip = 206;
	// 样式信息
	public final static int Style = 207;
	// 参数信息
	public final static int Para = 208;
	// 个性化信息
	public final static int ShortCuts = 209;
	// 在线导航栏信息
	public final static int Navigation = 210;
	// 栏目信息
	public final static int Channel = 211;
	// 隐藏栏目方案信息
	public final static int Scheme = 212;
	// 菜单分组信息
	public final static int MenuRoot = 213;
	// 显示栏目信息
	public final static int ChannelDisplay = 214;
	// 应用模块
	public final static int Module = 215;
	// 视图查询配置信息
	public final static int ViewQuery = 216;
	// 视图固定查询信息
	public final static int ViewFixdQuery = 217;
	// 视图信息
	public final static int View = 218;
	// 视图列信息
	public final static int ViewItem = 219;
	// 按钮信息
	public final static int Button = 220;
	// 表单显示关系
	public final static int FormShow = 221;
	// 定制表单信息
	public final static int Form = 222;
	// 定制表单列信息
	public final static int FormItem = 223;
	// 定制数据视图
	public final static int DBView = 224;
	// 定制数据视图列
	public final static int DBViewItem = 225;
	// 组合表单
	public final static int ComposeForm = 226;
	// 交换信息
	public final static int Interaction = 227;
	// 列表头信息
	public final static int Columns = 228;

	// 业务应用
	public final static int BusinessModule = 229;

	// 数据源配置
	public final static int DataSourceCfg = 230;

	// 数据角色设置
	public final static int ViewDataRole = 236;

	// 工作流
	public final static int Flow = 999;

	// <!-- End ================================
	// session-cond资源类型区间[200,999]
	// ==================================== -->

}
