package com.pelnetro.ucap.workflow.api;

import com.pelnetro.ucap.workflow.UcapWorkFlow;
import com.pelnetro.ucap.workflow.WorkFlowConstant;
import com.pelnetro.ucap.workflow.bean.FlowStateBean;
import com.pelnetro.ucap.workflow.bean.ReturnBean;
import com.pelnetro.ucap.workflow.bean.SendParaBean;
import com.pelnetro.ucap.workflow.bean.flowList.FlowList;
import com.pelnetro.ucap.workflow.tbl.instance.Instance;
import com.pelnetro.ucap.workflow.tbl.log.Log;
import com.pelnetro.ucap.workflow.tbl.opinion.Opinion;
import com.pelnetro.ucap.workflow.tbl.opinion.OpinionWrapper;
import com.pelnetro.ucap.workflow.tbl.todo.Todo;
import com.pelnetro.ucap.workflow.util.Utils;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 提供工作流对数据的相关操作接口实现
 * 
 */
public class UcapWorkflowUtil {
	/**
	 * 工作流业务实现
	 */
	private UcapWorkFlow ucapWorkFlow;

	private UcapWorkflowUtil() {
	}

	public UcapWorkflowUtil(UcapWorkFlow ucapWorkFlow) {
		this.ucapWorkFlow = ucapWorkFlow;
	}

	// ____________________________审批意见________________________//

	/**
	 * 删除指定审批意见
	 * 
	 * @param opinionId
	 *            审批意见ID
	 * @return boolean 若成功则返回true，反之为false
	 */
	public boolean delOpinionByOpinionId(String opinionId) {
		if (StringUtils.isEmpty(opinionId)) {
			return false;
		}
		OpinionWrapper ow = new OpinionWrapper();
		String sql = ow.getDeleteSql(opinionId);
		return this.executeUpdate(sql);
	}

	/**
	 * 保存审批意见
	 * 
	 * @param opinion
	 *            审批意见
	 * @return boolean 若成功则返回true，反之为false
	 */
	public boolean saveOpinion(Opinion opinion) {
		if (opinion == null) {
			return false;
		}
		OpinionWrapper ow = new OpinionWrapper();
		String sql = ow.getOperateSql(opinion);
		return this.executeUpdate(sql);
	}

	/**
	 * 删除同一个业务的审批意见
	 * 
	 * @param docId
	 *            业务ID
	 * @return boolean 若成功则返回true，反之为false
	 */
	public boolean delOpinionByDocId(String docId) {
		return true;
	}

	/**
	 * 删除同一个业务的某类型的审批意见
	 * 
	 * @param docId
	 *            业务ID
	 * @param opinionType
	 *            审批类型
	 * @return boolean 若成功则返回true，反之为false
	 */
	public boolean delOpinionByDocId(String docId, String opinionType) {
		return true;
	}

	/**
	 * 删除同一个流程实例的审批意见
	 * 
	 * @param instanceId
	 *            流程实例ID
	 * @return boolean 若成功则返回true，反之为false
	 */
	public boolean delOpinionByInstanceId(String instanceId) {
		return true;
	}

	/**
	 * 删除同一个流程实例的某类型的审批意见
	 * 
	 * @param instanceId
	 *            流程实例ID
	 * @param opinionType
	 *            审批类型
	 * @return boolean 若成功则返回true，反之为false
	 */
	public boolean delOpinionByInstanceId(String instanceId, String opinionType) {
		return true;
	}

	/**
	 * 查询指定审批意见
	 * 
	 * @param opinionId
	 *            审批意见ID
	 * @return 若查询到返回审批意见对象，反之为null
	 */
	public Opinion getOpinion(String opinionId) {
		return null;
	}

	/**
	 * 查询指定审批意见
	 * 
	 * @param userId
	 *            用户ID
	 * @param instanceId
	 *            流程实例ID
	 * @param currentNodeId
	 *            当前流程节点ID
	 * @return 若查询到返回审批意见对象，反之为null
	 */
	public Opinion getOpinion(String userId, String instanceId,
			String currentNodeId) {
		return null;
	}

	/**
	 * 按流程实例查询审批信息列表
	 * 
	 * @param instanceId
	 *            流程实例ID
	 * @return List 返回审批信息的List列表(List中各元素为Opinion类)
	 */
	public List getOpinionListByInstanceId(String instanceId) {
		return null;
	}

	/**
	 * 按业务和审批类型查询审批信息列表
	 * 
	 * @param docId
	 *            业务ID
	 * @param opinionType
	 *            审批类型:0审批 1办理 2阅办
	 * @return List 返回审批信息的List列表(List中各元素为Opinion类)
	 */
	public List getOpinionList(String docId, String opinionType) {
		return null;
	}

	/**
	 * 按业务查询审批信息列表
	 * 
	 * @param docId
	 *            业务ID
	 * @return List 返回审批信息的List列表(List中各元素为Opinion类)
	 */
	public List getOpinionListByDocId(String docId) {
		return null;
	}

	
	// ______________________________审批日志______________________//

	/**
	 * 保存审批日志
	 * 
	 * @param log
	 *            审批日志
	 * @return boolean 若成功则返回true，反之为false
	 */
	public boolean addLog(Log log) {
		return true;
	}

	/**
	 * 删除指定审批日志
	 * 
	 * @param logId
	 *            审批日志的ID
	 * @return boolean 若成功则返回true，反之为false
	 */
	public boolean delLog(String logId) {
		return true;
	}

	/**
	 * 更新指定审批日志
	 * 
	 * @param log
	 *            审批日志
	 * @return boolean 若成功则返回true，反之为false
	 */
	public boolean updateLog(Log log) {
		return true;
	}

	/**
	 * 保存审批日志
	 * 
	 * @param log
	 *            审批日志
	 * @return boolean 若成功则返回true，反之为false
	 */
	public boolean saveLog(Log log) {
		return true;
	}

	/**
	 * 获取指定审批日志
	 * 
	 * @param userId
	 *            用户ID
	 * @param instanceId
	 *            流程实例ID
	 * @param currentNodeId
	 *            当前流程节点ID
	 * @return 若成功则返回审批日志，反之为null
	 */
	public Log getLog(String userId, String instanceId, String currentNodeId) {
		return null;
	}

	/**
	 * 获取指定审批日志
	 * 
	 * @param logId
	 *            审批日志的ID
	 * @return 若成功则返回审批日志，反之为null
	 */
	public Log getLog(String logId) {
		return null;
	}

	/**
	 * 通过流程实例获取审批信息列表
	 * 
	 * @param instanceId
	 *            流程实例ID
	 * @return 若成功则返回审批信息列表，反之为null
	 */
	public List getLogListByInstanceId(String instanceId) {
		return null;
	}

	/**
	 * 通过业务ID获取审批信息列表
	 * 
	 * @param docId
	 *            业务ID
	 * @return 若成功则返回审批信息列表，反之为null
	 */
	public List getLogListByDocId(String docId) {
		return null;
	}

	// ___________________________待办工作______________________//
	/**
	 * 添加待办工作
	 * 
	 * @param todo
	 *            待办工作
	 * @return true为添加成功，false添加失败
	 */
	public boolean addTodo(Todo todo) {
		return true;
	}

	/**
	 * 删除待办工作
	 * 
	 * @param todoId
	 *            待办工作的Id
	 * @return true为删除成功，false添加失败
	 */
	public boolean delTodo(String todoId) {
		return true;
	}

	/**
	 * 更新待办工作
	 * 
	 * @param todo
	 *            待办工作
	 * @return true为更新成功，false更新失败
	 */
	public boolean updateTodo(Todo todo) {
		return true;
	}

	/**
	 * 获取待办工作
	 * 
	 * @param todoId
	 *            待办工作的Id
	 * @return true为获取成功，false为失败
	 */
	public boolean getTodo(String todoId) {
		return true;
	}

	// ___________________________流程相关接口_____________________________//

	/**
	 * 根据docId，instanceId，nodeId获取流程按钮信息列表
	 * 
	 * @param docId
	 *            业务ID
	 * @param instanceId
	 *            流程实例ID
	 * @param nodeId
	 *            节点ID
	 * @return 返回流程按钮信息列表，若失败则返回null
	 */
	public List getActionsByFilter(String docId, String instanceId,
			String nodeId) {
		return ucapWorkFlow.getOldFlowdocButtonList(docId, instanceId, nodeId);
	}

	/**
	 * 根据docId，instanceId，nodeId获取流程跳转信息列表
	 * 
	 * @param docId
	 *            业务ID
	 * @param instanceId
	 *            流程实例ID
	 * @param nodeId
	 *            节点ID
	 * @return 返回流程跳转信息列表，若失败则返回null
	 */
	public List getTransitionsByFilter(String docId, String instanceId,
			String nodeId) {
		return ucapWorkFlow.getTransitionsByFilter(docId, instanceId, nodeId);
	}

	/**
	 * 保存流程
	 * 
	 * @param flowId
	 *            流程配置ID
	 * @param nodeId
	 *            开始节点ID
	 * @param docId
	 *            业务ID
	 * @param docTitle
	 *            业务名称
	 * @return 返回流程实例ID,失败则返回null
	 */
	public String saveInstanceFlowDoc(String flowId, String nodeId,
			String docId, String docTitle) {
		return ucapWorkFlow.saveInstanceFlowDoc(flowId, nodeId, docId,
				docTitle);
	}

	/**
	 * 按照查询条件查询所有的流程列表
	 * 
	 * @param flowList
	 *            收发件箱对象
	 * @param type
	 *            查询类型
	 * @return 所有流程的列表
	 */
	public FlowList getFlowListByFilter(FlowList flowList, int type) {
		return ucapWorkFlow.getAllFlowList(flowList, type);
	}

	/**
	 * 获取流程的所有初始节点列表
	 * 
	 * @param flowUnid
	 *            流程配置ID
	 * @return 流程所有初始节点列表
	 */
	public List getFlowBeginNodeList(String flowUnid) {
		return ucapWorkFlow.getFlowBeginNodeList(flowUnid);
	}

	/**
	 * 根据流程实例ID获取流程类
	 * 
	 * @param instanceId
	 *            流转实例ID
	 * @return 返回流程实例
	 */
	public HashMap getFlowInstance(String instanceId) {
		return ucapWorkFlow.getFlowInstanceMap(instanceId);
	}

	/**
	 * 获取流程实例列表
	 * 
	 * @param docId
	 *            业务ID
	 * @return 返回流程实例列表
	 */
	public List getFlowInstaceList(String docId) {
		return ucapWorkFlow.getInstanceList(docId, null);
	}

	/**
	 * 获取流程当前的状态信息
	 * 
	 * @param docId
	 *            业务ID
	 * @param instanceId
	 *            流程实例ID
	 * @return 返回流程当前实例的状态信息
	 */
	public FlowStateBean getFlowStatusBean(String docId, String instanceId) {
		ucapWorkFlow.setOldDocState(docId, instanceId);
		return ucapWorkFlow.getFlowStateBean();
	}

	/**
	 * 根据业务ID删除流程实例
	 * 
	 * @param docId
	 *            业务ID
	 * @return 若删除成功则返回true，反之返回false
	 */
	public boolean delFlowInstanceByDocId(String docId) {
		String sql = Instance.getDeleteSqlByDocUnid(docId);
		return this.executeUpdate(sql);
	}

	/**
	 * delFlowInstanceByInstanceId
	 * 根据流程实例ID删除流程
	 * @param instanceId
	 * boolean
	 */
	public boolean delFlowInstanceByInstanceId(String instanceId) {
		String sql = Instance.getDeleteSqlByInstanceUnid(instanceId);
		return this.executeUpdate(sql);
	}

	/**
	 * 更新流程实例的状态
	 */
	public boolean setFlowInstance(String instanceId, int num) {
		String sql = Instance.getUpdateSqlByState(instanceId, num);
		return this.executeUpdate(sql);
	}

	/**
	 * 顺序发送[流转到后面节点]
	 * 
	 * @param docId
	 *            业务ID
	 * @param instanceId
	 *            流程实例ID
	 * @param docTitle
	 *            业务标题
	 * @param sendParaBean
	 *            发送参数对象
	 * @return 返回是否发送成功
	 */
	public boolean sendFlow(String docId, String instanceId,
			String docTitle, SendParaBean sendParaBean) {
		sendParaBean.setNextFlowType("1");
		return ucapWorkFlow.handleSendFlow(docId, instanceId, docTitle,
				sendParaBean);
	}

	/**
	 * 分流发送,发送到后续多个节点
	 * 
	 * @param docId
	 *            业务ID
	 * @param instanceId
	 *            流程实例ID
	 * @param docTitle
	 *            业务标题
	 * @param sendParaBean
	 *            发送参数对象
	 * @return 返回是否发送成功
	 */
	public boolean shuntSendFlow(String docId, String instanceId,
			String docTitle, SendParaBean sendParaBean) {
		sendParaBean
				.setNextFlowType("2");
		return ucapWorkFlow.handleSendFlow(docId, instanceId, docTitle,
				sendParaBean);
	}

	/**
	 * 发起子流程
	 * 
	 * @param docId
	 *            业务ID
	 * @param instanceId
	 *            流程实例ID
	 * @param docTitle
	 *            业务标题
	 * @param sendParaBean
	 *            发送参数对象
	 * @return true为发送成功
	 */
	public boolean subflowSend(String docId, String instanceId,
			String docTitle, SendParaBean sendParaBean) {
		sendParaBean
				.setNextFlowType("3");
		return ucapWorkFlow.handleSendFlow(docId, instanceId, docTitle,
				sendParaBean);
	}

	/**
	 * 正常完结流程
	 * 
	 * @param docId业务ID
	 * @param instanceId
	 *            流程实例ID
	 * @param docTitle
	 *            业务名称，业务标题
	 * @param nodeId
	 *            当前节点ID
	 * @return true是发送成功，false是发送失败
	 */
	public boolean completeFlow(String docId, String instanceId,
			String docTitle, String nodeId) {
		// TODO 完结流程中办理意见和保留意见怎么获取
		if (StringUtils.isEmpty(docId) || StringUtils.isEmpty(instanceId) || 
				StringUtils.isEmpty(nodeId)) {
			return false;
		}
		ReturnBean returnBean = ucapWorkFlow.getReturnBean(docId, instanceId,
				null);
		int ipos = Utils.verdictIsNotEmpty(returnBean.getNodeIds(),
				nodeId);
		if (ipos < 0) {
			return false;
		}
		String transactor = Utils.getStringByIndex(returnBean.getUserIds(),
				WorkFlowConstant.UCAP_ONE_LEVEL_SPLIT_STR, ipos);
		if(StringUtils.isEmpty(transactor)){
			return false;
		}
		return ucapWorkFlow.handleSendFlow(docId, instanceId, nodeId,
				"0", transactor);
		
	}
	

	/**
	 * 完结流程
	 * 
	 * @param docId业务ID
	 * @param instanceId
	 *            流程实例ID
	 * @param docTitle
	 *            业务名称，业务标题
	 * @return true是发送成功，false是发送失败
	 */
	public boolean completeFlow(String docId, String instanceId, String docTitle) {
		return ucapWorkFlow.handleCompleteFlow(docId, instanceId, docTitle,
				"6");
	}

	/**
	 * 当前节点征求意见
	 * 
	 * @param docId业务ID
	 * @param instanceId
	 *            流程实例ID
	 * @param docTitle
	 *            业务名称，业务标题
	 * @return true是发送成功，false是发送失败
	 */
	public boolean curNodeCompleteFlow(String docId, String instanceId,
			String docTitle) {
		return ucapWorkFlow.handleCompleteFlow(docId, instanceId, docTitle,
				"2");
	}

	/**
	 * 向前面节点征求意见
	 * 
	 * @param docId业务ID
	 * @param instanceId
	 *            流程实例ID
	 * @param docTitle
	 *            业务名称，业务标题
	 * @return true是发送成功，false是发送失败
	 */
	public boolean previousNodeCompleteFlow(String docId, String instanceId,
			String docTitle) {
		return ucapWorkFlow.handleCompleteFlow(docId, instanceId, docTitle,
				"1");
	}

	/**
	 * subFlowCompleteFlow
	 * 向分支流程反馈意见
	 * @param docId docId 业务ID
	 * @param instanceId 父流程实例ID
	 * @param docTitle docTitle
	 * @param subFlowInstanceId 子流程实例ID
	 * boolean
	 */
	public boolean subFlowCompleteFlow(String docId, String instanceId,
			String docTitle, String subFlowInstanceId) {
		return ucapWorkFlow
				.handleCompleteFlow(docId, instanceId, docTitle,
						"5",
						subFlowInstanceId);
	}

	/**
	 * 删除分支流程流转信息
	 * 
	 * @param docId
	 *            业务ID
	 * @return 成功为true，否则为false
	 */
	public boolean completeFlow(String docId) {
		HashMap vMap = ucapWorkFlow.getMainMap(docId);
		return ucapWorkFlow.endFlow(vMap);
	}

	/**
	 * 子流程直接完结
	 * 
	 * @param docId
	 *            业务ID
	 * @param docTitle
	 *            文档标题
	 * @param instanceId
	 *            子流程ID
	 * @return
	 */
	public boolean completeSubFlow(String docId, String instanceId,
			String docTitle) {
		// TODO 需要修改，OverlyUntread
		ucapWorkFlow.setOldDocState(docId, instanceId);
		ucapWorkFlow.setDocTitle(docId, docTitle);
		HashMap vMap = ucapWorkFlow.getCurInstanceMap();
		return ucapWorkFlow.endFlow(vMap);
	}

	/**
	 * 发送，按子流程发送类型处理
	 * 
	 * @param docId
	 *            业务ID
	 * @param instanceId
	 *            流程实例ID
	 * @param subFlowNode
	 *            子流程节点
	 * @param beginNode
	 *            开始节点
	 * @param docTitle
	 *            文档标题
	 * @param sendParaBean
	 *            发送参数对象
	 * @return 返回是否发送成功
	 */
	public boolean sendFlow(String docId, String instanceId,
			String subFlowNode, String beginNode, String docTitle,
			SendParaBean sendParaBean) {
		sendParaBean.setNextFlowType("3");
		return ucapWorkFlow.handleSendFlow(docId, instanceId, docTitle,
				sendParaBean);
	}

	/**
	 * 分流发送,发送到后续多个节点
	 * 
	 * @param docId
	 *            业务ID
	 * @param instanceId
	 *            流程实例ID
	 * @param subFlowNode
	 *            子流程节点
	 * @param beginNode
	 *            开始节点
	 * @param docTitle
	 *            文档标题
	 * @param sendParaBean
	 *            发送参数对象
	 * @return 返回是否发送成功
	 */
	public boolean sendShutFlow(String docId, String instanceId,
			String subFlowNode, String beginNode, String docTitle,
			SendParaBean sendParaBean) {
		sendParaBean
				.setNextFlowType("2");
		return ucapWorkFlow.handleSendFlow(docId, instanceId, docTitle,
				sendParaBean);
	}

	/**
	 * 转办
	 * 
	 * @param docId业务ID
	 * @param instanceId
	 *            流程实例ID
	 * @param docTitle
	 *            业务名称，业务标题
	 * @param transferUser
	 *            转办人
	 * @param transType
	 *            转办类型
	 * @return true为转办成功，false为失败
	 */
	public boolean transferFlow(String docId, String instanceId,
			String docTitle, String transferUser, String transType) {
		return ucapWorkFlow.handleSendFlow(docId, instanceId, docTitle,
				ucapWorkFlow.getSendParaBean("", transferUser, transType,
						"6"));
	}

	/**
	 * 转办完成
	 * 
	 * @param docId
	 * @param instanceId
	 * @param docTitle
	 * @return
	 */
	public boolean transferFlow(String docId, String instanceId,
			String docTitle) {
		return ucapWorkFlow.handleCompleteFlow(docId, instanceId, docTitle,
				"9");
	}

	/**
	 * 征求意见-阅办完成[含子流程回复-指针继续向后流转]
	 * 
	 * @param opinion
	 *            办理信息
	 * @return 总是返回true
	 */
	public boolean readOpinion(Opinion opinion) {
		return true;
	}

	/**
	 * 阅办完成-针对阅办节点
	 * 
	 * @param docId
	 *            业务ID
	 * @param instanceId
	 *            流程实例ID
	 * @return 若阅办完成为true，沿着操作流向后继续流转
	 */
	public boolean readCompleteFlow(String docId, String instanceId) {
		return ucapWorkFlow.handleCompleteFlow(docId, instanceId, "",
				"3");
	}

	/**
	 * 阅办完成-针对多个节点的阅办
	 * 
	 * @param docId业务ID
	 * @param instanceId
	 *            流程实例ID
	 * @return true表示成功
	 */
	public boolean moreCompleteFlow(String docId, String instanceId) {

		return ucapWorkFlow.handleCompleteFlow(docId, instanceId, "",
				"0");
	}

	/**
	 * 改签流程
	 * 
	 * @param docId业务ID
	 * @param instanceId
	 *            流程实例ID
	 * @param docTitle
	 *            业务名称
	 * @param sendParaBean
	 *            改签的发送参数对象
	 * @return 改签成功为true，失败为false
	 */
	public boolean changeFlow(String docId, String instanceId, String docTitle,
			SendParaBean sendParaBean) {

		sendParaBean
				.setNextFlowType("4");
		return ucapWorkFlow.handleSendFlow(docId, instanceId, docTitle,
				sendParaBean);
	}

	/**
	 * 返回分支子流程
	 * 
	 * @param docId
	 *            业务ID
	 * @param subInstanceId
	 *            子流程实例ID
	 * @return 返回是否成功
	 */
	public boolean subFlowBack(String docId, String subInstanceId) {
		return ucapWorkFlow.handleCompleteFlow(docId, subInstanceId, "",
				"8");
	}

	/**
	 * 建议执行多条增删改批量SQL语句,默认带事务.
	 * 
	 * @param sql
	 *            要执行的批处理SQL语句。分割
	 * @return 若成功返回true，反之为false
	 */
	private boolean executeUpdate(String sql) {
		int[] result = this.ucapWorkFlow.getDbUtil().executeUpdate(
				sql.split(WorkFlowConstant.UCAP_MULTI_SQL_SPLITSTR));
		if (result != null) {
			return true;
		}
		return false;
	}
}
