package com.pelnetro.ucap.workflow.interfaces;

import com.pelnetro.ucap.workflow.bean.UserBean;
import com.pelnetro.ucap.workflow.message.MessageSendResult;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * UCAP工作流接口集合  
 */
public interface IUcapWorkflow {
	
	/**
	 * 获取所有机构信息
	 * @param 虚拟机码等
	 * @return 返回xml格式 	
	 */
	String getALLDeptXml(Object interfaceArgs);
	
	/**
	 * 获取所有人员信息
	 * @param 虚拟机码等
	 * @return 返回xml格式
	 */
	String getALLUserXml(Object interfaceArgs);
	
	/**
	 * 获取部门的职务、人员信息
	 * @param deptId 部门id
	 * @param 虚拟机码等
	 * @return 返回xml格式
	 */
	String getDeptXml(String deptId, Object interfaceArgs);

	/**
	 * 获取人员详细信息
	 * @param userId 人员id
	 * @param 虚拟机码等
	 * @return 返回xml格式
	 */
	String getUserXml(String userId, Object interfaceArgs);

	/**
	 *获取人员所属部门 
	 * @param 虚拟机码等
	 * @return 返回xml格式
	 */
	String getDeptUserXml(String userId,Object interfaceArgs);

	/**
	 *获取当前人员 
	 * @param 虚拟机码等
	 * @return 返回xml格式
	 */
	String getCurrentUser(String isAll,Object interfaceArgs);

	/**
	 * 构建工具条按钮，工具条为html标签格式
	 * @param 虚拟机码等
	 * @return 返回xml格式
	 */
	String getButtonXml(Object interfaceArgs);
	
	/**
	 * 获取条件转向项目定义配置信息
	 * @param 虚拟机码等
	 * @return 返回xml格式
	 */
	String getConditionTransferXml(Object interfaceArgs);
	
	/**
	 * 获取字段xml，适用于条件转向
	 * @param 虚拟机码等
	 * @return 返回xml格式
	 */
	String getFieldXml(String UseTransInitial,Object interfaceArgs);
	
	/**
	 * 构建事件xml
	 * @param 虚拟机码等
	 * @return 返回xml格式
	 */
	String getFlowEventXml(Object interfaceArgs);
	
	/**
	 * 构建提醒xml
	 * @param 虚拟机码等
	 * @return 返回xml格式
	 */
	String getFlowRemindXml(Object interfaceArgs);
	
	/**
	 * 无字段定义情况下，构建操作对话框列表
	 * @param 虚拟机码等
	 * @return 返回xml格式
	 */
	String getFormXml(Object interfaceArgs);
	
	/**
	 * 构建屏蔽操作xml，适用于超时控制/背景修饰/意见修饰等
	 * @param 虚拟机码等
	 * @return 返回xml格式
	 */
	String getOperationHideXml(Object interfaceArgs);
	
	/**
	 * 获取人员所属岗位
	 * @param postId 岗位id
	 * @param 虚拟机码等
	 * @return 返回xml格式
	 */
	String getPostXml(String postId,Object interfaceArgs);

	/**
	 * 获取人员所属角色
	 * @param roleId 角色id
	 * @param 虚拟机码等
	 * @return 返回xml格式
	 */
	String getRoleXml(String roleId,Object interfaceArgs);
	
	
	/**
	 * 获取选择机构、部门、岗位、角色的树形列表
	 * @param roleId 角色id
	 * @param 虚拟机码等
	 * @return 返回xml格式
	 */
	String getRoleTreeXml(String roleId,Object interfaceArgs);
	
	
	/**
	 * 获取操作参与者xml，适用于指定下一环节参与者
	 * @param xslFile 样式表文件流
	 * @param 虚拟机码等
	 * @return 返回xml格式
	 */
	String getParticipatorXml(InputStream xslFile,Object interfaceArgs);
	
	/**
	 * 获取当前登录人员id
	 * @param 虚拟机码等
	 * @return 返回xml格式
	 */
	String getCurrentUserUnid(Object interfaceArgs);
	
	
	/**
	 * 获取部门、人员、岗位、角色的id
	 * @param ids 部门、人员、岗位、角色的id 
	 * @param split 分隔符
	 * @param 虚拟机码等
	 * @return String[0] cn列表
	 * 		String[1] id列表
	 */
	String[] getCn(String[] ids, String split, Object interfaceArgs);
	
	/**
	 * 获取部门、人员、岗位、角色的id及角色id
	 * @param ids 部门、人员、岗位、角色的id 
	 * @param split 分隔符
	 * @param 虚拟机码等
	 * @return String[0] cn列表
	 * 		String[1] id列表
	 */
	String[] getUserInfo(String[] ids, String split, Object interfaceArgs);
	

	/**
	 * 获取部门、人员、岗位、角色的id及角色id
	 * @param ids 部门、人员、岗位、角色的id列表
	 * @param split 分隔符
	 * @param 虚拟机码等
	 * @return 	String[0] 用户id列表\n
	 * 				String[1] 用户名列表\n
	 * 				String[2] 登录名列表\n
	 * 				String[3] 部门id列表\n
	 * 				String[4] 岗位id列表\n
	 * 				String[5] 角色id列表\n
	 */
	public String[] getPostRoleDeptUser(String[] ids, String split, Object interfaceArgs);
	
	/**
	 * 获取表单title
	 * @param instanceUnid 实例编号
	 * @param docUnid 文档编号
	 * @param subject 主题列表,多个主题和在一起，以桌面delim分隔
	 * 			如：主题1&&&&&主题2 —>主题1(子流程名称1)&&&&&主题2(子流程名称2)
	 * @param 虚拟机码等
	 * @return 直接返回主题,如：主题1(子流程名称1)&&&&&主题2(子流程名称2)
	 */
	String getDocTitle(String instanceUnid, String docUnid, String subject, Object interfaceArgs);
	
	/**
	 * 获取jsp路径
	 * @param jsp修饰码
	 * @param 虚拟机码等
	 * @return 返回xml格式
	 */
	String getFlowJsp(String unid, Object interfaceArgs);
	
	/**
	 * 获取树结构表数据
	 * @param 树结构表标识码(id)
	 * @param 虚拟机码等
	 * @return 返回xml格式
	 */
	String getXTreeXml(String xtreeId, Object interfaceArgs);
	
	/**
	 * 获取按钮意见xml
	 * @param 按钮意见修饰码（unid）
	 * @param 虚拟机码等
	 * @return 返回xml格式
	 */
	String getOpinionXml(String opinionId, Object interfaceArgs);
	
	/**
	 * 删除意见
	 * @param opinionId 意见编号，可以为null
	 * @param userUnid 用户编号
	 * @param 虚拟机码等
	 * @return 1成功，0失败，大于1表示返回结果可能错误
	 */
	String delOpinion(String opinionId, String userUnid, Object interfaceArgs);
	
	/**
	 * 添加意见
	 * @param opinionmark 意见修饰码
	 * @param file 用于上传意见，如图片等
	 * @param 虚拟机码等
	 * @return 1成功，0失败，大于1表示返回结果可能错误
	 */
	String addOpinion(String opinionmark, final InputStream file, Object interfaceArgs);
	
	/**
	 * 表单意见，是否具有权限在某个字段填写某个意见
	 * @param itemId 字段名称
	 * @param userUnid 用户unid
	 * @param 虚拟机码等
	 * @return Map key&nbsp;{\n}是否有权限&nbsp;{\n}条件编号&nbsp;{\n}条件值
	 */
	Map getConditionItem(String itemId, String userUnid, Object interfaceArgs);
	
	/**
	 * 获取部门负责人
	 * @param deptID :注意为逗号分隔的部门ID，若部门ID查的唯一对应XXXX_DEPT缓存对象，则系统获取到的为部门ID；使用方不用转成部门名称
	 * @param flag :预留字段，暂时未做用处
	 * @param 虚拟机码等
	 * @return 部门负责人
	 */
	String getBelongToDept(String deptID,String flag,Object interfaceArgs);
	
	
	/**
	 * 获取查询信息
	 * @param whereCondition 查询条件
	 * @param 虚拟机码等
	 * @return 返回xml:<root>&nbsp;{\n}<row>&nbsp;{\n}<item>值</item>&nbsp;{\n}</row>&nbsp;{\n}</root>
	 */
	String getTable(String whereCondition, Object interfaceArgs);
	
	/**
	 * 以系统识别的字段动作数据值进行更新操作
	 * @param oFormId 表单编号
	 * @param oUnid 实例编号
	 * @param userUnid 用户编号
	 * @param fieldWithReset 系统识别的字段动作数据值，如正文&nbsp;{\n}正文的内容&nbsp;{\n}正文名
	 * @param 虚拟机码等
	 * @return 成功标识
	 */
	boolean docSave(String oFormId, String oUnid, String userUnid, Map fieldWithReset, Object interfaceArgs);
	
	/**
	 * 获取节假日
	 * @return 节假日
	 */
	String getHolidayXml();
	
	/**
	 * 获取构造参数信息对象，通过该对象可以通过key值取值，由使用方实现
	 * @return 构造参数信息对象
	 */
	UserBean getUserBean();
	
	/**
	 * 获取机构id 
	 * @param 虚拟机码等
	 * @return String 返回机构id
	 */
	String getUserTopDeptId(Object interfaceArgs);
	
	/**
	 * 发送消息
	 * @param messageBeanList 消息对象列表
	 * @param 虚拟机码等
	 * @return MessageSendResult 发送结果对象
	 */
	MessageSendResult sendMsg(List messageBeanList, Object interfaceArgs);
	
}
