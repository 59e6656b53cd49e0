/*
 * Lets callers drive a document's workflow: start it, send it, complete or return it, read state
 * and buttons, and save opinions, all through one FlowEngine held per object. Construction loads
 * three pluggable implementations by reflection, using class names read from the engine's
 * FlowStateBean: a host-system interface, a database helper and a custom action. It then hands
 * them and the current user to the engine. Most public methods first call setFlowInstanceResult to
 * load a document's instance rows into the engine, then read FlowStateBean or ask the engine for
 * SQL. SQL batches are strings joined with "~!@#", split and run by the database helper, and a
 * null update result is treated as failure.
 */
package com.pelnetro.ucap.workflow;

import com.pelnetro.ucap.util.Dom4jUtil;
import com.pelnetro.ucap.util.EnvironmentUtil;
import com.pelnetro.ucap.util.UNIDGenerate;
import com.pelnetro.ucap.workflow.bean.FlowStateBean;
import com.pelnetro.ucap.workflow.bean.InstanceBean;
import com.pelnetro.ucap.workflow.bean.NodeTransitions;
import com.pelnetro.ucap.workflow.bean.ReturnBean;
import com.pelnetro.ucap.workflow.bean.SendBean;
import com.pelnetro.ucap.workflow.bean.SendParaBean;
import com.pelnetro.ucap.workflow.bean.TransferInfoBean;
import com.pelnetro.ucap.workflow.bean.UserBean;
import com.pelnetro.ucap.workflow.bean.WfParticipantBean;
import com.pelnetro.ucap.workflow.bean.flow.Action;
import com.pelnetro.ucap.workflow.bean.flow.DefaultType;
import com.pelnetro.ucap.workflow.bean.flow.Event;
import com.pelnetro.ucap.workflow.bean.flow.Flow;
import com.pelnetro.ucap.workflow.bean.flow.FlowNode;
import com.pelnetro.ucap.workflow.bean.flow.Transition;
import com.pelnetro.ucap.workflow.bean.flowList.FlowList;
import com.pelnetro.ucap.workflow.bean.flowList.FlowListFactory;
import com.pelnetro.ucap.workflow.bean.formsMap.RelationUtil;
import com.pelnetro.ucap.workflow.bean.paraInterface.ParaInterfaceCfgMap;
import com.pelnetro.ucap.workflow.bean.paraInterface.ParaInterfaceConfigure;
import com.pelnetro.ucap.workflow.interfaces.IUcapAction;
import com.pelnetro.ucap.workflow.interfaces.IUcapWorkflow;
import com.pelnetro.ucap.workflow.interfaces.IUcapWorkflowDBUtil;
import com.pelnetro.ucap.workflow.message.MessageSend;
import com.pelnetro.ucap.workflow.message.MessageSendResult;
import com.pelnetro.ucap.workflow.tbl.formrelation.FormRelation;
import com.pelnetro.ucap.workflow.tbl.opinion.Opinion;
import com.pelnetro.ucap.workflow.tbl.opinion.OpinionWrapper;
import com.pelnetro.ucap.workflow.tbl.todo.Todo;
import com.pelnetro.ucap.workflow.util.Utils;
import com.pelnetro.ucap.workflow.xmlprocess.WorkFlowXml;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 工作流访问接口类
 */

public class UcapWorkFlow {

	/**
	 * Used only by sendFlow, to log why a send was rejected before any state was changed.
	 */
	private static final Log LOG = LogFactory.getLog(UcapWorkFlow.class);

	/***************************************************************************
	 * 其他参数部分开始
	 **************************************************************************/
	/**
	 * 接口类
	 */
	private IUcapWorkflow interfaceWF;
	/**
	 * 外部接口参数
	 */
	private Object interfaceArgs;
	/**
	 * 接口操作数据库类
	 */
	private IUcapWorkflowDBUtil dbUtil;
	/**
	 * 自定义操作类
	 */
	private IUcapAction expandAction;
	/**
	 * 工作流引擎类
	 */
	private FlowEngine workFlow;
	/**
	 * 工作流XML配置文件路径
	 */
	private String flowXMLPath;
	/**
	 * 工作流转换XML工具类
	 */
	private Dom4jUtil dom4jUtil;
	/**
	 * 个人发送范围约定参数 发送者为个人 出现在接受者角色中的发送范围
	 */
	public final static String PERSON_SEND_RANGE_ROLE = "~role-person-send-range~";

	/**
	 * 得到发送时的实例化流程对象HashMap
	 * 
	 * @return
	 *         <p>
	 *         HashMap instanceMap
	 */
	public HashMap getCurInstanceMap() {
		// handleSendFlow and completeFlow put "instance_state" into the map returned here to clear
		// the custom "2" state before the engine builds its SQL.
		return workFlow.getFuiHm();
	}

	/**
	 * 得到自定义操作类
	 * 
	 * @return
	 *         <p>
	 *         IUcapAction expandAction
	 */
	public IUcapAction getExpandAction() {
		// Null when the class named by getInterfaceExpandClassName could not be found or
		// instantiated, because intArgs only prints those exceptions.
		return expandAction;
	}

	/**
	 * 得到操作数据库类
	 * 
	 * @return
	 *         <p>
	 *         IUcapWorkflowDBUtil dbUtil
	 */
	public IUcapWorkflowDBUtil getDbUtil() {
		// Null when the database helper class could not be loaded; every query and update in this
		// class goes through it.
		return dbUtil;
	}

	/**
	 * 得到接口类
	 * 
	 * @return
	 *         <p>
	 */
	public IUcapWorkflow getInterfaceWF() {
		// Null when the interface class could not be loaded. Titles, user names, departments,
		// tables and form saves all come from this object.
		return interfaceWF;
	}

	/**
	 * 得到用户自己参数
	 * 
	 * @return
	 *         <p>
	 */
	public Object getInterfaceArgs() {
		// The same object the constructor received; it is passed to dbUtil.init, to every
		// interfaceWF call, and it is cast to a Map by executeEvent.
		return interfaceArgs;
	}

	/**
	 * 得到流程状态信息
	 * 
	 * @return
	 *         <p>
	 *         FlowStateBean
	 */
	public FlowStateBean getFlowStateBean() {
		// Lives in the engine and reflects whatever the engine loaded last. Callers should load an
		// instance first, as most methods here do, before reading it.
		return workFlow.getFlowStateBean();
	}

	/**
	 * 得到流转对象信息
	 * 
	 * @return
	 *         <p>
	 *         List
	 */
	public List getSendBeanList() {
		// formRelation walks this list after a successful send, to create form relations for each
		// next node.
		return workFlow.getSendBeanList();
	}

	/**
	 * 得到用户信息
	 * 
	 * @return
	 *         <p>
	 *         UserBean
	 */
	public UserBean getUserBean() {
		// Set at construction, either from getCurUserBean or from the caller, and replaceable
		// through setUserBean.
		return workFlow.getUserBean();
	}

	/**
	 * 得到流程XML配置文件路径
	 * 
	 * @return
	 *         <p>
	 *         String
	 */
	public String getFlowXMLPath() {
		// Copied once from the engine in initWorkFlow.
		return flowXMLPath;
	}

	/**
	 * 修改获得流程XML配置文件路径
	 * 
	 * @param String
	 *            flowXMLPath
	 */
	public void setFlowXMLPath(String flowXMLPath) {
		// Changes only this field; the engine keeps the path it already had.
		this.flowXMLPath = flowXMLPath;
	}

	/***************************************************************************
	 * 其他参数部分结束
	 **************************************************************************/

	/**
	 * 修改获得DOM4J工具类
	 * 
	 * @param dom4jUtil
	 *        <p>
	 * @return
	 *         <p>
	 *         void
	 */
	public void setDom4jUtil(Dom4jUtil dom4jUtil) {
		// getDocument, getOutPutXml, getXtreeXml and getNewFlowJspDoc all parse through this
		// object, so replacing it changes how every returned Document is built.
		this.dom4jUtil = dom4jUtil;
	}

	/**
	 * 得到DOM4J工具类
	 * 
	 * @return
	 *         <p>
	 *         Dom4jUtil
	 */
	public Dom4jUtil getDom4jUtil() {
		// Filled by intArgs with the shared Dom4jUtil instance.
		return dom4jUtil;
	}

	/**
	 * 该构造方法屏蔽
	 */
	private UcapWorkFlow() {
	}

	/**
	 * 构造方法
	 * 
	 * @param Object
	 *            args
	 */
	public UcapWorkFlow(Object args) {
		// intArgs must run first: it creates the engine and loads interfaceWF, and getCurUserBean
		// needs both to resolve the current user from the caller's args.
		intArgs(args);
		initWorkFlow(getCurUserBean());
	}

	/**
	 * 构造方法
	 * 
	 * @param Object
	 *            args,UserBean userBean
	 */
	public UcapWorkFlow(Object args, UserBean userBean) {
		// Same setup as the one-argument constructor, except the caller's user is used as is, so
		// interfaceWF is not asked who the current user is.
		intArgs(args);
		initWorkFlow(userBean);
	}

	/**
	 * 修改获得人员
	 * 
	 * @param userBean
	 *        <p>
	 * @return
	 *         <p>
	 *         void
	 */
	public void setUserBean(UserBean userBean) {
		// Replaces the user on the engine only. allIds, roles and departments are whatever the
		// given bean already holds; nothing is recomputed here.
		workFlow.setUserBean(userBean);
	}

	/**
	 * 初始化流程
	 * 
	 * @param UserBean
	 *            userBean
	 */
	private void initWorkFlow(UserBean userBean) {
		// Copies the user, the three loaded implementations and the caller args into the engine,
		// and registers this facade with it. It has to run after intArgs, because those fields are
		// null until intArgs sets them.
		workFlow.setUserBean(userBean);
		// The path is read from the engine rather than computed here, so both start out with the
		// same value.
		setFlowXMLPath(workFlow.getFlowXMLPath());
		workFlow.setInterfaceWF(interfaceWF);
		workFlow.setInterfaceArgs(interfaceArgs);
		workFlow.setDbUtil(dbUtil);
		workFlow.setExpandAction(expandAction);
		workFlow.setUcapWorkFlow(this);
	}

	/**
	 * 初始化参数
	 * 
	 * @param args
	 *        <p>
	 *        void
	 */
	@SuppressWarnings("unchecked")
	private void intArgs(Object args) {
		// All Documents built here share this parser instance.
		dom4jUtil = Dom4jUtil.getInstance();
		interfaceArgs = args;
		// A new engine per facade. The FlowStateBean that supplies the class names below comes
		// from it, so it must exist before any lookup.
		workFlow = new FlowEngine();
		// 工作流接口
		String className = this.getFlowStateBean().getInterfaceFlowClassName();
		try {
			Class classObject = Class.forName(className);
			try {
				this.interfaceWF = (IUcapWorkflow) classObject.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// 工作流操作数据库接口
		className = this.getFlowStateBean().getInterfaceDbClassName();
		try {
			Class classObject = Class.forName(className);
			try {
				this.dbUtil = (IUcapWorkflowDBUtil) classObject.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			// Runs only when Class.forName succeeded. The same args object is kept as
			// interfaceArgs for all later interface calls.
			dbUtil.init(args);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// 工作流自定义操作接口
		className = this.getFlowStateBean().getInterfaceExpandClassName();
		try {
			Class classObject = Class.forName(className);
			try {
				this.expandAction = (IUcapAction) classObject.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 得到流程文件全部信息对象
	 * 
	 * @param type 类型
	 * @return FlowList
	 */
	public FlowList getAllFlowList(int type) {
		// type is passed straight to the engine; getAllFlowDoc() uses 1.
		return workFlow.getAllFlowList(type);
	}

	/**
	 * 得到流程文件全部信息对象
	 * 
	 * @param flowIds 要得到的流程ID
	 * @return
	 *         <p>
	 *         FlowList
	 */
	public FlowList getAllFlowList(String flowIds) {
		// flowIds is handed to the engine, which decides how several ids are separated.
		return workFlow.getAllFlowList(flowIds);
	}

	/**
	 * 得到流程文件全部信息对象
	 * 
	 * @param flowList 流程信息集合
	 * @param type 类型
	 * @return FlowList
	 */
	public FlowList getAllFlowList(FlowList flowList, int type) {
		// Lets the engine filter or refill a list the caller already holds.
		return workFlow.getAllFlowList(flowList, type);
	}

	/**
	 * 得到流程文件全部信息XML文档
	 * 
	 * @return Document
	 */
	public Document getAllFlowDoc() {
		// Same as getAllFlowDoc(getAllFlowList(1)).
		return getAllFlowDoc(getAllFlowList(1));
	}

	/**
	 * 得到流程文件全部信息XML文档
	 * 
	 * @param flowIds
	 * @return
	 *         <p>
	 *         Document
	 */
	public Document getAllFlowDoc(String flowIds) {
		return getAllFlowDoc(getAllFlowList(flowIds));
	}

	/**
	 * 得到流程文件全部信息XML
	 * 
	 * @param flowList 流程文件信息List集合
	 * @return Document
	 */
	public Document getAllFlowDoc(FlowList flowList) {
		// getDocument returns null when the list's XML is empty, so callers must allow a null
		// Document.
		return getDocument(flowList.getXml());
	}

	/**
	 * 得到用户能启动的流程信息
	 * 
	 * @param flowId
	 * @return
	 *         <p>
	 *         List
	 */
	public List getFlowBeginNodeList(String flowId) {
		// Start nodes of the flow are those the engine reports for the current user.
		return workFlow.getFlowBeginNode(flowId);
	}

	/**
	 * 得到用户能启动的流程信息XML
	 * 
	 * @param flowId
	 * @return
	 *         <p>
	 *         Document
	 */
	public Document getFlowBeginNode(String flowId) {
		// Serializes the start-node list with WorkFlowXml.getNodeXml and parses it back into a
		// Document.
		return getDocument(WorkFlowXml.getNodeXml(getFlowBeginNodeList(flowId)));
	}

	/**
	 * 得到所有后续步骤信息对象
	 * <p>
	 * 
	 * @param type
	 *            发送类型
	 * @param docUnid
	 *            当前文档Unid
	 * @param instanceUnid
	 *            当前实例化流程Unid，为空时返回null
	 * @param actFlowUnid
	 *            流程ID，与actNodeUnid同时非空时替换当前流程
	 * @param actNodeUnid
	 *            节点ID，与actFlowUnid同时非空时替换当前节点
	 */
	public NodeTransitions getNodeTransitions(String type, String docUnid,
			String instanceUnid, String actFlowUnid, String actNodeUnid) {
		// Both ids are required. If either is empty the method returns null and leaves the engine
		// state from the previous call alone.
		if (StringUtils.isNotEmpty(instanceUnid)
				&& StringUtils.isNotEmpty(docUnid)) {
			// The instance is loaded first, so the overrides below replace the loaded node and
			// flow instead of being overwritten by them.
			setFlowInstanceResult(docUnid, instanceUnid);
			if (StringUtils.isNotEmpty(actFlowUnid)
					&& StringUtils.isNotEmpty(actNodeUnid)) {
				// With both act ids present, the begin node, current node and flow on the state
				// bean are all switched. For example, act flow F2 with node N5 makes the
				// transitions computed from N5 of F2.
				this.getFlowStateBean().setBeginNodeUnid(actNodeUnid);
				this.getFlowStateBean().setCurNodeUnid(actNodeUnid);
				this.getFlowStateBean().setFlowUnid(actFlowUnid);
			}
			// actFlowUnid is passed even when only one of the two ids was given. In that case the
			// node fields were not overridden.
			return workFlow.getNodeTransitions(type, actFlowUnid);
		}
		return null;
	}

	/**
	 * 得到满足节点过滤条件所有后续步骤信息对象
	 * 
	 * @param docId
	 * @param instanceId
	 * @param nodeId
	 *               <p>
	 */
	@SuppressWarnings("unchecked")
	public List getTransitionsByFilter(String docId, String instanceId,
			String nodeId) {
		// Unlike getNodeTransitions there is no guard here. An empty instanceId loads every
		// instance of the document before the flow id is read from the state bean.
		setFlowInstanceResult(docId, instanceId);
		return workFlow.getCommonNextNodeList(this.getFlowStateBean().getFlowUnid(), nodeId);
	}

	/**
	 * 得到所有后续步骤信息对象
	 * 
	 * @param type
	 *            发送类型
	 * @param docUnid
	 *            当前文档Unid
	 * @param instanceUnid
	 *            当前实例化流程Unid，为空时返回null
	 * @return NodeTransitions
	 */
	public NodeTransitions getNodeTransitions(String type, String docUnid,
			String instanceUnid) {
		// Requires both ids, as in the five-argument form; otherwise returns null.
		if (StringUtils.isNotEmpty(instanceUnid)
				&& StringUtils.isNotEmpty(docUnid)) {
			setFlowInstanceResult(docUnid, instanceUnid);
			// A null flow id lets the engine use the flow of the loaded instance.
			return workFlow.getNodeTransitions(type, null);
		}
		return null;
	}

	/**
	 * 得到所有后续步骤信息对象XML文档
	 * 
	 * @param type
	 *            发送类型
	 * @param docUnid
	 *            当前文档Unid
	 * @param instanceUnid
	 *            当前实例化流程Unid
	 * @param actFlowUnid
	 *            流程ID
	 * @param actNodeUnid
	 *            节点ID
	 * @return Document
	 */
	public Document getNextNodeDoc(String type, String docUnid,
			String instanceUnid, String actFlowUnid, String actNodeUnid) {
		// Returns null both when the ids are missing and when the transitions object has empty
		// XML.
		NodeTransitions nodeTrans = getNodeTransitions(type, docUnid,
				instanceUnid, actFlowUnid, actNodeUnid);
		if (nodeTrans != null) {
			return getDocument(nodeTrans.getXml());
		} else {
			return null;
		}
	}

	/**
	 * 得到参与者信息对象
	 * 
	 * @param flowUnid
	 * @param nodeUnid
	 * @param docUnid
	 * @param instanceUnid
	 * @return WfParticipantBean
	 */
	public WfParticipantBean getParticipantBean(String flowUnid,
			String nodeUnid, String docUnid, String instanceUnid) {
		// The instance is loaded before the lookup, so participant rules can depend on the current
		// instance.
		setFlowInstanceResult(docUnid, instanceUnid);
		return workFlow.getWfParticipantBean(flowUnid, nodeUnid);
	}

	/**
	 * 得到参与者信息 XML
	 * 
	 * @param flowUnid
	 *            流程Unid 或 流程ID
	 * @param nodeUnid
	 *            节点Unid 或 节点ID
	 * @param docUnid
	 *            当前文档Unid
	 * @param instanceUnid
	 *            当前实例化流程Unid
	 * @return Document
	 */
	public Document getParticipantsDoc(String flowUnid, String nodeUnid,
			String docUnid, String instanceUnid) {
		// A null participant bean becomes a null Document instead of an XML error result.
		WfParticipantBean wfParBean = getParticipantBean(flowUnid, nodeUnid,
				docUnid, instanceUnid);
		if (wfParBean == null) {
			return null;
		}
		return getDocument(wfParBean.getXml());
	}

	/**
	 * 得到参与者信息 XML
	 * 
	 * @param flowUnid
	 * @param nodeUnid
	 * @param docUnid
	 * @param instanceUnid
	 * @return
	 *         <p>
	 *         Document
	 */
	public Document getParticipantsDocBySubFlow(String flowUnid,
			String nodeUnid, String docUnid, String instanceUnid) {
		// Uses the engine's sub-flow participant lookup. Unlike getParticipantsDoc, the bean is
		// not checked for null.
		setFlowInstanceResult(docUnid, instanceUnid);
		WfParticipantBean wfParBean = workFlow.getWfParticipantBeanBySubFlow(
				flowUnid, nodeUnid);
		return getDocument(wfParBean.getXml());
	}

	/**
	 * 得到参与者信息XML
	 * 
	 * @param flowUnid
	 * @param nodeUnid
	 * @param docUnid
	 * @param instanceUnid
	 * @param queryText
	 * @return
	 *         <p>
	 *         Document
	 */
	public Document getParticipantsDocByFilter(String flowUnid,
			String nodeUnid, String docUnid, String instanceUnid,
			String queryText) {
		// The instance must be loaded before the fallback below, since an empty flowUnid is
		// replaced by the id of the loaded flow.
		setFlowInstanceResult(docUnid, instanceUnid);
		String flowid = "";
		if (StringUtils.isEmpty(flowUnid)) {
			flowid = workFlow.getFlow().getId();
		} else {
			flowid = flowUnid;
		}
		WfParticipantBean wfParBean = workFlow.getWfParticipantBeanByFilter(
				flowid, nodeUnid);
		// The query text is applied by the bean through the host interface, so matching rules
		// belong to interfaceWF.
		return getDocument(wfParBean.getXmlByFilter(queryText, interfaceWF,
				interfaceArgs));
	}

	/**
	 * 根据发送范围ID得到具体的人员ID
	 * 
	 * @param rangeId
	 * @return
	 *         <p>
	 *         String[]
	 */
	public String[] getSendRangContent(String rangeId) {
		// The engine resolves a send-range id to the member ids it covers.
		return workFlow.getUserBySendRangId(rangeId);
	}

	/**
	 * 根据发送范围ID得到具体的人员ID,XML格式
	 * 
	 * @param rangeId 发送范围
	 * @return Document
	 */
	public Document getSendRangContentDoc(String rangeId) {
		// The resolved ids are wrapped by WorkFlowXml.getSendRangContentXml.
		String[] range = getSendRangContent(rangeId);
		return getDocument(WorkFlowXml.getSendRangContentXml(range));
	}

	/**
	 * 得到子流程启动列表
	 * 
	 * @param docUnid
	 *            流程的主体文档Unid
	 * @param instanceUnid
	 *            当前节点实例化流程Unid
	 */
	public FlowList getSubFlowList(String docUnid, String instanceUnid) {
		// Loads the current instance so the engine can work out which sub-flows the current node
		// may start.
		setFlowInstanceResult(docUnid, instanceUnid);
		return workFlow.getSubFlowList();
	}

	/**
	 * 得到所有子流程启动列表的信息XML文档
	 * <p>
	 * 
	 * @param docUnid
	 *            流程的主体文档Unid
	 * @param instanceUnid
	 *            当前节点实例化流程Unid
	 */
	public Document getSubFlowListDoc(String docUnid, String instanceUnid) {
		// Assumes getSubFlowList never returns null; an empty list gives a null Document through
		// getDocument.
		return getDocument(getSubFlowList(docUnid, instanceUnid).getXml());
	}

	/**
	 * 初始新建流程文档信息
	 * <p>
	 * 
	 * @param flowUnid
	 *            新起实例化流程ID
	 * @param beginNodeUnid
	 *            新起实例化流程的开始节点
	 * @param formUnid
	 *            表单ID
	 */
	public void initialNewDoc(String flowUnid, String beginNodeUnid,
			String formUnid) {
		// Sets engine state for a document that has no instance rows yet, so no database load
		// happens here.
		workFlow.initialNewDoc(flowUnid, beginNodeUnid, formUnid);
	}

	/**
	 * 得到新建流程文档按钮列表信息
	 * <p>
	 * 
	 * @param flowUnid
	 *            新起实例化流程ID
	 * @param beginNodeUnid
	 *            新起实例化流程的开始节点
	 * @param formUnid
	 *            表单ID
	 */
	public List getNewDocButtonList(String flowUnid, String beginNodeUnid,
			String formUnid) {
		// initialNewDoc sets the current node from beginNodeUnid, so the button list is the one
		// for the start node.
		initialNewDoc(flowUnid, beginNodeUnid, formUnid);
		return workFlow.getButtonList(this.getFlowStateBean().getCurNodeUnid());
	}

	/**
	 * 得到新建流程文档按钮列表信息XML字符串
	 * <p>
	 * 
	 * @param flowUnid 新起实例化流程ID
	 * @param beginNodeUnid 新起实例化流程的开始节点
	 * @param formUnid 表单ID
	 * @return
	 *         <p>
	 *         String
	 */
	public String getNewDocButtonStr(String flowUnid, String beginNodeUnid,
			String formUnid) {
		// Returns the raw XML string; getNewDocButtonXml parses it.
		List btnList = getNewDocButtonList(flowUnid, beginNodeUnid, formUnid);
		return WorkFlowXml.getButtonXml(btnList);
	}

	/**
	 * 得到新建流程文档XML按钮列表信息
	 * <p>
	 * 
	 * @param flowUnid
	 *            新起实例化流程ID
	 * @param beginNodeUnid
	 *            新起实例化流程的开始节点
	 * @param formUnid
	 *            表单ID
	 * @return
	 *         <p>
	 *         Document
	 */
	public Document getNewDocButtonXml(String flowUnid, String beginNodeUnid,
			String formUnid) {
		// A null Document comes back when the button XML is empty.
		String btnStr = getNewDocButtonStr(flowUnid, beginNodeUnid, formUnid);
		return getDocument(btnStr);
	}

	/**
	 * 获取流程中已经启动节点的最新状态信息
	 * <p>
	 * 
	 * @param docUnid
	 *            流程的主体文档Unid
	 * @param instanceUnid
	 *            当前实例化流程Unid
	 */
	public void setOldDocState(String docUnid, String instanceUnid) {
		// Only loads instance rows into the engine; callers read the results from getFlowStateBean
		// afterwards.
		setFlowInstanceResult(docUnid, instanceUnid);
	}

	/**
	 * 得到已经启动的节点最新状态按钮权限信息
	 * 
	 * @param docUnid
	 *            流程的主体文档Unid
	 * @param instanceUnid
	 *            当前实例化流程Unid
	 * @return List
	 */
	public List getOldFlowdocButtonList(String docUnid, String instanceUnid) {
		// Buttons are computed for the current node of the loaded instance.
		setOldDocState(docUnid, instanceUnid);
		return workFlow.getButtonList(this.getFlowStateBean().getCurNodeUnid());
	}
	/**
	 * 得到按钮关键字
	 * 
	 * @param docUnid
	 *            流程的主体文档Unid
	 * @param instanceUnid
	 *            当前实例化流程Unid
	 * @return String[]
	 */
	public String[] getBtnKeys(String docUnid, String instanceUnid){
		// The keys come from the engine after loading, so they match the current node of that
		// instance.
		setOldDocState(docUnid, instanceUnid);
		return workFlow.getBtnKeys();
	}
	/**
	 * 得到已经启动的 节点最新状态按钮权限信息
	 * <p>
	 * 
	 * @param docUnid
	 *            流程的主体文档Unid
	 * @param instanceUnid
	 *            当前实例化流程Unid
	 * @param nodeUnid
	 *            当前流程节点Unid
	 * @return List
	 */
	public List getOldFlowdocButtonList(String docUnid, String instanceUnid, String nodeUnid){
		// Same as the two-argument form, but the node is chosen by the caller instead of taken
		// from the loaded instance.
		setOldDocState(docUnid, instanceUnid);
		return workFlow.getButtonList(nodeUnid);
	}

	/**
	 * 得到已经启动的 节点 最新状态按钮权限信息XML
	 * <p>
	 * 
	 * @param docUnid
	 *            流程的主体文档Unid
	 * @param instanceUnid
	 *            当前实例化流程Unid
	 * @return
	 *         <p>
	 *         String
	 */
	public String getOldFlowdocButtonStr(String docUnid, String instanceUnid) {
		// Gives the same list as getOldFlowdocButtonList, as XML text.
		List btnList = getOldFlowdocButtonList(docUnid, instanceUnid);
		return WorkFlowXml.getButtonXml(btnList);
	}

	/**
	 * 得到 已经启动的流程 节点 最新状态按钮权限信息XML
	 * <p>
	 * 
	 * @param docUnid
	 *            流程的主体文档Unid
	 * @param instanceUnid
	 *            当前实例化流程Unid
	 * @return
	 *         <p>
	 *         Document
	 */
	public Document getOldFlowDocButtonXml(String docUnid, String instanceUnid) {
		// Parsed form of getOldFlowdocButtonStr; null when the XML is empty.
		String btnStr = getOldFlowdocButtonStr(docUnid, instanceUnid);
		return getDocument(btnStr);
	}

	/**
	 * 保存新建流程文档信息，生成流程实例化数据并更新表单流程关联信息
	 * 
	 * @param flowUnid
	 *            新建流程Unid或ID
	 * @param curUnid
	 *            当前节点ID
	 * @param docUnid
	 *            新建文档Unid
	 * @param docTitle
	 *            新建文档标题
	 * @return
	 *         <p>
	 *         String 新生成的流程实例化Unid 如果为空值代表保存不成功
	 */
	public String saveInstanceFlowDoc(String flowUnid, String curUnid,
			String docUnid, String docTitle) {
		// The flow id is resolved to its latest version before a new unid is generated for the
		// instance, so new documents always start on the newest definition.
		String inFlowUnid = workFlow.getLatestVersionFlowUnid(flowUnid);
		UNIDGenerate ug = new UNIDGenerate();
		String instanceUnid = ug.getUnid();
		// Called before the save SQL is built; with an empty title, setDocTitle asks the host
		// interface using the form and title field in the state bean.
		setDocTitle(docUnid, docTitle);
		String s = workFlow.getNewFlowSaveSQL(inFlowUnid, curUnid, docUnid,
				instanceUnid);
		// The target form is the node's form if it has one, otherwise the flow's form. For
		// example, a start node with an empty formid falls back to the flow's formid.
		String targetFormId = workFlow.getFlow().getNodeById(curUnid).getFormid();
		if (StringUtils.isEmpty(targetFormId)) {
			targetFormId = workFlow.getFlow().getFormid();
		}

		// The host maps the form id to its table. The relation SQL links the document to itself in
		// that table and is appended with the "~!@#" separator, so both statements run in one
		// executeUpdate call.
		String currentTable = interfaceWF.getTable(targetFormId, interfaceArgs);
		s += "~!@#"
				+ FormRelation.getUpdateFormRelationSql(docUnid, currentTable,
						docUnid);
		int[] result = dbUtil.executeUpdate(s.split("~!@#"));
		// An empty return means the save failed. Otherwise the newly generated instance unid is
		// returned.
		if (result == null) {
			instanceUnid = "";
		}
		return instanceUnid;
	}

	/**
	 * 实现流转操作验证和流转
	 * <p>
	 * 
	 * @param docUnid
	 *            流程的主体文档Unid
	 * @param instanceUnid
	 *            实例化流程Unid
	 * @param docTitle
	 *            文档标题
	 * @param sendParaBean
	 *            流转对象
	 * @param isSetFlowInstanceResult
	 *            是否重新加载流程实例化数据
	 * @return boolean
	 */
	public boolean handleSendFlow(String docUnid, String instanceUnid,
			String docTitle, SendParaBean sendParaBean,
			boolean isSetFlowInstanceResult) {
		// A null bean is rejected before any state is loaded or any event runs.
		if (sendParaBean == null) {
			return false;
		}
		// Callers that have just loaded the instance themselves, such as endFlowApi and
		// returnFlowApi, pass false so that state is kept.
		if (isSetFlowInstanceResult) {
			setFlowInstanceResult(docUnid, instanceUnid);
		}

		// 如果为自定义流程〈挂起后发送〉
		if ("2".equals(this.getFlowStateBean().getFlowState())) {
			// The reset is written to the instance map before the wait-state check below, so a
			// flow in state "2" goes on to send normally.
			HashMap curInstanceMap = this.getCurInstanceMap();
			// 将instance_state设置为正常
			curInstanceMap.put("instance_state", "0");
		}
		// A flow in wait state is refused before any event runs. The message is stored so sendFlow
		// can return it.
		if (WorkFlowConstant.UCAP_FLOW_WAIT_STATE.equals(this.getFlowStateBean().getFlowState())) {
			this.getFlowStateBean().setErrorMsg("流程为挂起状态,请先恢复流程");
			return false;
		}

		// The action id comes from the bean's send type. Events are those of the matching action
		// on the current node, or null when there is none.
		String actionId = sendParaBean.getActionIdByType();
		List events = getEventsByActionId(actionId);
		// 执行前事件
		executeEvent("0", events, docUnid, instanceUnid, this, sendParaBean);

		// 如果流程结束，则执行本次流程步骤结束，不执行流程流转
		if (StringUtils.isNotEmpty(sendParaBean.getEndFlowNodeUnid())) {
			// Pre-events have already run by this point. If the end node belongs to the current
			// flow, handleCompleteFlow also runs post-events. Otherwise the end is treated as the
			// end of a sub-flow, and handleCompleteFlowBySubFlow runs no post-events.
			this.getFlowStateBean()
					.setEndFlowNodeUnid(sendParaBean.getEndFlowNodeUnid());
			if (workFlow.getFlow().getNodeById(
					sendParaBean.getEndFlowNodeUnid()) != null) {
				return handleCompleteFlow(docUnid, instanceUnid, docTitle,
						sendParaBean, events);
			} else {
				return handleCompleteFlowBySubFlow(docUnid, instanceUnid,
						docTitle);
			}
		}

		// The title is put on the state bean before MessageSend and the send SQL read it.
		this.setDocTitle(docUnid, docTitle);
		// 发送前验证和更新todo表
		MessageSend ms = new MessageSend();
		MessageSendResult mr = ms.sendMessageList(this.getFlowStateBean(),
				sendParaBean, interfaceWF, interfaceArgs);
		boolean flag = mr.isFlag();
		if (!flag) {
			this.getFlowStateBean().setErrorMsg(mr.getMsg());
			return false;
		}
		// When sending into a converge node, every instance of the document is reloaded (empty
		// instance id) so the engine holds all of them when it builds the send SQL.
		if (this.getFlowStateBean().isShuntSendConvergeNode()) {
			setFlowInstanceResult(docUnid, "");
		}
		// The engine's SQL batch is split on "~!@#". Post-events run only when the update returns
		// non-null, and their result does not change the return value.
		String sql = workFlow.getSendFlowSQL(sendParaBean);
		int[] result = dbUtil.executeUpdate(sql.split("~!@#"));
		if (result != null) {
			// 执行后事件
			executeEvent("1", events, docUnid, instanceUnid, this, sendParaBean);
			return true;
		}
		return false;
	}
	/**
	 * 实现流转操作验证和流转
	 * <p>
	 * 
	 * @param docUnid
	 *            流程的主体文档Unid
	 * @param instanceUnid
	 *            实例化流程Unid
	 * @param docTitle
	 *            文档标题
	 * @param sendParaBean
	 *            流转对象
	 * @return boolean
	 */
	public boolean handleSendFlow(String docUnid, String instanceUnid,
			String docTitle, SendParaBean sendParaBean) {
		// Differs from the five-argument form: it always reloads the instance, skips the suspend
		// and wait-state checks, and does not run MessageSend validation.
		if (sendParaBean == null) {
			return false;
		}
		// Always loads the instance rows, since no caller flag can skip it.
		setFlowInstanceResult(docUnid, instanceUnid);
		String actionId = sendParaBean.getActionIdByType();
		List events = getEventsByActionId(actionId);
		// 执行前事件
		executeEvent("0", events, docUnid, instanceUnid, this, sendParaBean);
		// 如果流程结束，则执行本次流程步骤结束，不执行流程流转
		if (StringUtils.isNotEmpty(sendParaBean.getEndFlowNodeUnid())) {
			this.getFlowStateBean()
					.setEndFlowNodeUnid(sendParaBean.getEndFlowNodeUnid());
			if (workFlow.getFlow().getNodeById(
					sendParaBean.getEndFlowNodeUnid()) != null) {
				return handleCompleteFlow(docUnid, instanceUnid, docTitle,
						sendParaBean, events);
			} else {
				return handleCompleteFlowBySubFlow(docUnid, instanceUnid,
						docTitle);
			}
		}
		// Without MessageSend, the title is the only state prepared before the converge reload and
		// the SQL.
		this.setDocTitle(docUnid, docTitle);
		if (this.getFlowStateBean().isShuntSendConvergeNode()) {
			setFlowInstanceResult(docUnid, "");
		}
		// The same split-and-run step as the other overloads; post-events follow only a non-null
		// result.
		String sql = workFlow.getSendFlowSQL(sendParaBean);
		int[] result = dbUtil.executeUpdate(sql.split("~!@#"));
		if (result != null) {
			// 执行后事件
			executeEvent("1", events, docUnid, instanceUnid, this, sendParaBean);
			return true;
		}
		return false;
	}

	/**
	 * 实现流转操作验证
	 * <p>
	 * 
	 * @param docUnid
	 *            流程的主体文档Unid
	 * @param instanceUnid
	 *            实例化流程Unid
	 * @param nodeUnid
	 *            发送下一个节点Unid
	 * @param auditType
	 *            发送方式
	 * @param userIds
	 *            多个人ID
	 * @return boolean
	 */
	public boolean handleSendFlow(String docUnid, String instanceUnid,
			String nodeUnid, String auditType, String userIds) {
		// The user ids may be empty; the other four arguments are required, and false is returned
		// at once if any is missing.
		if (StringUtils.isEmpty(docUnid) || StringUtils.isEmpty(instanceUnid)
				|| StringUtils.isEmpty(nodeUnid)
				|| StringUtils.isEmpty(auditType)) {
			return false;
		}
		// Always sends as nextFlowType "1" with an empty title, and reloads the instance.
		return handleSendFlow(docUnid, instanceUnid, "", getSendParaBean(
				nodeUnid, userIds, auditType, "1"), true);
	}

	/**
	 * 得到一个完整的流转bean
	 * 
	 * @param nodeUnid
	 *            参数
	 * @param userIds
	 *            参数
	 * @param auditType
	 *            参数
	 * @param nextFlowType
	 *            参数
	 * @return SendParaBean
	 */
	public SendParaBean getSendParaBean(String nodeUnid, String userIds,
			String auditType, String nextFlowType) {
		// Builds a bean for one next node. Excluded transactor ids are set to an empty string and
		// the next flow id is left unset.
		SendParaBean sendParaBean = new SendParaBean();
		sendParaBean.setNextFlowType(nextFlowType);
		List myList = new ArrayList();
		SendBean sendBean = new SendBean();
		sendBean.setNextNodeUnid(nodeUnid);
		sendBean.setAuditType(auditType);
		sendBean.setNodeTransactorids(userIds);
		sendBean.setNotNodeTransactorids("");
		myList.add(sendBean);
		sendParaBean.setSendBeanList(myList);
		return sendParaBean;
	}

	/**
	 * 实现流转操作验证，流转操作并执行相关的后续表单更新操作
	 * <p>
	 * 
	 * @param docUnid
	 *            流程的主体文档Unid
	 * @param instanceUnid
	 *            实例化流程Unid
	 * @param docTitle
	 *            文档标题
	 * @param doc
	 *            前台控件传递过来的创建好的XML对象
	 * @return Document
	 */
	public Document sendFlow(String docUnid, String instanceUnid,
			String docTitle, Document doc) {
		// The front end's XML is parsed into a bean. A null bean gives a false result Document
		// instead of an exception.
		SendParaBean sendParaBean = WorkFlowXml.getSendParaBean(doc);
		if (sendParaBean == null) {
			String error = "流程发送对象为空，无法实现正常流程发送！";
			LOG.error(error);
			return getOutPutXml(error, "false");
		}
		// Empty participants are allowed only when an end node is given, since ending the flow
		// needs no recipient; the XML is logged to help trace the rejection.
		String participant = Utils.getSendParticipants(sendParaBean);
		if (StringUtils.isEmpty(participant)) {
			String endFlowNodeUnid = sendParaBean.getEndFlowNodeUnid();
			if (StringUtils.isEmpty(endFlowNodeUnid)) {
				String debug = "流程发送失败，下一环节参与者为空！";
				LOG
						.error(debug + " XML:" + doc.asXML());
				return getOutPutXml(debug, "false");
			}
		}
		// Form relations run only after a successful send. A relation failure reports "false" even
		// though the send has already been committed.
		if (handleSendFlow(docUnid, instanceUnid, docTitle, sendParaBean, true)) {// 执行流程发送
			if (formRelation(docUnid, sendParaBean)) {// 执行表单关联操作
				return getOutPutXml("执行成功！", "true");
			} else {
				return getOutPutXml("执行失败！", "false");
			}
		} else {
			// The engine's or MessageSend's message is used when there is one, otherwise a generic
			// error text.
			String error = this.getFlowStateBean().getErrorMsg();
			if (StringUtils.isEmpty(error)) {
				error = "执行操作时出错！";
			}
			return getOutPutXml(error, "false");
		}
	}

	/**
	 * 通过Api实现流转，发送到指定节点的第一个后续节点
	 * <p>
	 * 
	 * @param docUnid
	 *            流程的主体文档Unid
	 * @param instanceUnid
	 *            实例化流程Unid
	 * @param auditType
	 *            流转操作类型
	 * @param nodeUnid
	 *            取其第一个后续节点作为下一节点的流程节点Unid
	 * @param transactor 
	 *            参与者唯一码,多个参与者以","分隔
	 * @return boolean
	 */
	public boolean sendFlowByCurApi(String docUnid, String instanceUnid,
			String auditType, String nodeUnid, String transactor) {
		// The instance must be loaded before the flow id and node transitions are read below.
		setFlowInstanceResult(docUnid, instanceUnid);
		StringBuffer xml = new StringBuffer();
		// The send XML is built by hand and parsed back through WorkFlowXml.getSendParaBean, so
		// this API goes through the same parser as sendFlow. Every value is XML-escaped.
		xml.append("<?xml version=\"1.0\" encoding=\"GBK\"?>");
		xml.append("<doc>");
		xml.append("<ucapFlow nextFlowUnid=\"")
				.append(workFlow.getFlow().getId())
				.append("\" nextFlowType=\"1\" endFlowNodeUnid=\"\">");
		xml.append("<sendValue>");
		// The next node is the id of the first transition of nodeUnid. If that node has no
		// transitions, nothing is sent and false is returned.
		List transitionsList = workFlow.getFlow().getNodeById(nodeUnid)
				.getTransitions();
		if (transitionsList != null && !transitionsList.isEmpty()) {
			String nextNodeUnid = ((Transition) transitionsList.get(0)).getId();
			xml.append("<nextNodeUnid>").append(StringEscapeUtils.escapeXml(nextNodeUnid.toString()))
					.append("</nextNodeUnid>");
			xml.append("<auditType>").append(StringEscapeUtils.escapeXml(auditType)).append("</auditType>");
			// Display names come from interfaceWF.getCn with type "0" for each comma-split id and
			// are joined back with commas. For example, "u1,u2" gives two names in the same order.
			xml.append("<nodeTransactors>").append(
					StringEscapeUtils.escapeXml(Utils.arrayToString(interfaceWF.getCn(transactor.split(","), "0", interfaceArgs), ",")))
					.append("</nodeTransactors>");
			xml.append("<nodeTransactorids>").append(StringEscapeUtils.escapeXml(transactor)).append(
					"</nodeTransactorids>");
			xml.append("<notNodeTransactors/>");
			xml.append("<notNodeTransactorids/>");
			xml.append("</sendValue>");
			xml.append("</ucapFlow>");
			xml.append("</doc>");
			Document doc = Dom4jUtil.getInstance().getXmlDocByString(
					xml.toString());
			SendParaBean sendParaBean = WorkFlowXml.getSendParaBean(doc);
			if (sendParaBean == null) {
				return false;
			}
			// From here on the flow repeats the body of the four-argument handleSendFlow: no
			// wait-state check and no MessageSend validation.
			String actionId = sendParaBean.getActionIdByType();
			List events = getEventsByActionId(actionId);
			// 执行前事件
			executeEvent("0", events, docUnid, instanceUnid, this, sendParaBean);
			// 如果流程结束，则执行本次流程步骤结束，不执行流程流转
			if (StringUtils.isNotEmpty(sendParaBean.getEndFlowNodeUnid())) {
				this.getFlowStateBean().setEndFlowNodeUnid(
						sendParaBean.getEndFlowNodeUnid());
				// Every end here goes to handleCompleteFlow; the sub-flow branch of handleSendFlow
				// is not used.
				return handleCompleteFlow(docUnid, instanceUnid, "",
						sendParaBean, events);
			}
			// An empty title makes setDocTitle look it up from the host.
			this.setDocTitle(docUnid, "");
			if (this.getFlowStateBean().isShuntSendConvergeNode()) {
				setFlowInstanceResult(docUnid, "");
			}
			// Post-events run only after a non-null update result.
			String sql = workFlow.getSendFlowSQL(sendParaBean);
			int[] result = dbUtil.executeUpdate(sql.split("~!@#"));
			if (result != null) {
				// 执行后事件
				executeEvent("1", events, docUnid, instanceUnid, this,
						sendParaBean);
				return true;
			}
		}
		return false;
	}

	/**
	 * 实现正常流程发送
	 * 
	 * @param docUnid 流程的主体文档Unid
	 * @param instanceUnid 实例化流程Unid
	 * @param auditType 流转操作类型
	 * @param nextNodeUnid 下一流程节点Unid
	 * @param transactor 参与者唯一码,多个参与者以","分隔
	 * @return boolean
	 */
	public boolean sendFlowApi(String docUnid, String instanceUnid,
			String auditType, String nextNodeUnid, String transactor) {
		// The instance is loaded before getEndNode reads the nodes of the loaded flow.
		setFlowInstanceResult(docUnid, instanceUnid);
		// Sending to the end node (node type "2") becomes endFlowApi. For example, if nextNodeUnid
		// equals the end node's id, no transactor XML is built.
		if (nextNodeUnid.equals(this.getEndNode().getId())) {
			return endFlowApi(docUnid, instanceUnid);
		}
		// Same XML shape as sendFlowByCurApi, but the next node is the one given, not a
		// transition's target.
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"GBK\"?>");
		xml.append("<doc>");
		xml.append("<ucapFlow nextFlowUnid=\"")
				.append(workFlow.getFlow().getId())
				.append("\" nextFlowType=\"1\" endFlowNodeUnid=\"\">");
		xml.append("<sendValue>");
		xml.append("<nextNodeUnid>").append(StringEscapeUtils.escapeXml(nextNodeUnid)).append(
				"</nextNodeUnid>");
		xml.append("<auditType>").append(StringEscapeUtils.escapeXml(auditType)).append("</auditType>");
		xml.append("<nodeTransactors>").append(
				StringEscapeUtils.escapeXml(Utils.arrayToString(interfaceWF.getCn(transactor.split(","), "0", interfaceArgs), ",")))
				.append("</nodeTransactors>");
		xml.append("<nodeTransactorids>").append(StringEscapeUtils.escapeXml(transactor)).append(
				"</nodeTransactorids>");
		xml.append("<notNodeTransactors/>");
		xml.append("<notNodeTransactorids/>");
		xml.append("</sendValue>");
		xml.append("</ucapFlow>");
		xml.append("</doc>");
		Document doc = Dom4jUtil.getInstance().getXmlDocByString(xml.toString());
		SendParaBean sendParaBean = WorkFlowXml.getSendParaBean(doc);
		if (sendParaBean == null) {
			return false;
		}
		// Events come from the current node's action for this send type; pre-events run before the
		// end check.
		String actionId = sendParaBean.getActionIdByType();
		List events = getEventsByActionId(actionId);
		// 执行前事件
		executeEvent("0", events, docUnid, instanceUnid, this, sendParaBean);
		// 如果流程结束，则执行本次流程步骤结束，不执行流程流转
		if (StringUtils.isNotEmpty(sendParaBean.getEndFlowNodeUnid())) {
			this.getFlowStateBean().setEndFlowNodeUnid(
					sendParaBean.getEndFlowNodeUnid());
			return handleCompleteFlow(docUnid, instanceUnid, "", sendParaBean,
					events);
		}
		// The flow completes through handleCompleteFlow, with no MessageSend validation and no
		// wait-state check.
		this.setDocTitle(docUnid, "");
		if (this.getFlowStateBean().isShuntSendConvergeNode()) {
			setFlowInstanceResult(docUnid, "");
		}
		// Post-events run only on a non-null update.
		String sql = workFlow.getSendFlowSQL(sendParaBean);
		int[] result = dbUtil.executeUpdate(sql.split("~!@#"));
		if (result != null) {
			// 执行后事件
			executeEvent("1", events, docUnid, instanceUnid, this, sendParaBean);
			return true;
		}
		return false;
	}

	/**
	 * 通过Api实现流转
	 * 
	 * @param docUnid 流程的主体文档Unid
	 * @param instanceUnid 实例化流程Unid
	 * @param auditType 发送方式
	 * @param nextNodeUnid 下一流程节点Unid
	 * @param transactor 参与者唯一码,多个参与者以","分隔
	 * @return boolean
	 */
	public boolean sendFlowDeptApi(String docUnid, String instanceUnid,
			String auditType, String nextNodeUnid, String transactor) {
		// Same XML as sendFlowApi, with no end-node check.
		setFlowInstanceResult(docUnid, instanceUnid);
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"GBK\"?>");
		xml.append("<doc>");
		xml.append("<ucapFlow nextFlowUnid=\"")
				.append(workFlow.getFlow().getId())
				.append("\" nextFlowType=\"1\" endFlowNodeUnid=\"\">");
		xml.append("<sendValue>");
		xml.append("<nextNodeUnid>").append(StringEscapeUtils.escapeXml(nextNodeUnid)).append(
				"</nextNodeUnid>");
		xml.append("<auditType>").append(StringEscapeUtils.escapeXml(auditType)).append("</auditType>");
		xml.append("<nodeTransactors>").append(
				StringEscapeUtils.escapeXml(Utils.arrayToString(interfaceWF.getCn(transactor.split(","), "0", interfaceArgs), ",")))
				.append("</nodeTransactors>");
		xml.append("<nodeTransactorids>").append(StringEscapeUtils.escapeXml(transactor)).append(
				"</nodeTransactorids>");
		xml.append("<notNodeTransactors/>");
		xml.append("<notNodeTransactorids/>");
		xml.append("</sendValue>");
		xml.append("</ucapFlow>");
		xml.append("</doc>");
		Document doc = Dom4jUtil.getInstance().getXmlDocByString(xml.toString());
		SendParaBean sendParaBean = WorkFlowXml.getSendParaBean(doc);
		// Unlike sendFlowApi, this goes through the full five-argument handleSendFlow: the suspend
		// reset, wait-state check and MessageSend validation all run, and the instance is loaded a
		// second time.
		return handleSendFlow(docUnid, instanceUnid, "", sendParaBean, true);
	}

	/**
	 * 执行办结、退回等流程状态的更新操作
	 * <p>
	 * 
	 * @param docUnid
	 *            主流程文档ID
	 * @param instanceUnid
	 *            实例化流程ID
	 * @param docTitle
	 *            文档标题
	 * @param type
	 *            具体操作类型
	 * @return boolean
	 */
	public boolean handleCompleteFlow(String docUnid, String instanceUnid,
			String docTitle, String type) {
		// No events run here; completeFlow and completeFlowApi wrap this method with them.
		this.setDocTitle(docUnid, docTitle);
		// Type "0" with a converge pattern of 0 or more, and type "4" inside a sub-flow, both
		// reload every instance of the document so the completion SQL can see all of them.
		if ("0".equals(type) && this.getFlowStateBean().getIConvergePattern() > -1) {
			setFlowInstanceResult(docUnid, "");
		}
		if ("4".equals(type) && this.getFlowStateBean().isSubFlowState()) {
			setFlowInstanceResult(docUnid, "");
		}
		// The engine builds the SQL from the type code. A null update result gives false.
		String sql = workFlow.getCompleteFlowSQL(type);
		int[] result = dbUtil.executeUpdate(sql.split("~!@#"));
		if (result != null) {
			return true;
		}
		return false;
	}

	/**
	 * 执行办结、退回等流程状态的更新操作
	 * <p>
	 * 
	 * @param docUnid
	 *            主流程文档ID
	 * @param instanceUnid
	 *            实例化流程ID
	 * @param docTitle
	 *            文档标题
	 * @param type
	 *            具体操作类型
	 * @param subFlowUnid
	 *            子流程ID
	 * @return boolean
	 */
	public boolean handleCompleteFlow(String docUnid, String instanceUnid,
			String docTitle, String type, String subFlowUnid) {
		// Always reloads every instance, since returning to a sub-flow involves instances other
		// than the current one.
		this.setDocTitle(docUnid, docTitle);
		setFlowInstanceResult(docUnid, "");
		// The target sub-flow id is passed to the engine together with the type.
		String sql = workFlow.getCompleteFlowSQL(type, subFlowUnid);
		int[] result = dbUtil.executeUpdate(sql.split("~!@#"));
		if (result != null) {
			return true;
		}
		return false;
	}

	/**
	 * 实现流程的办结并执行后事件
	 * <p>
	 * 
	 * @param docUnid
	 *            流程的主体文档Unid
	 * @param instanceUnid
	 *            实例化流程Unid
	 * @param docTitle
	 *            文档标题
	 * @param sendParaBean
	 *            发送对象
	 * @param events
	 *            事件列表
	 * @return boolean
	 */
	public boolean handleCompleteFlow(String docUnid, String instanceUnid,
			String docTitle, SendParaBean sendParaBean, List events) {
		// The single instance is loaded first, so setDocTitle reads that instance's form and title
		// field. After that, every instance of the document is loaded for the completion SQL.
		setFlowInstanceResult(docUnid, instanceUnid);
		this.setDocTitle(docUnid, docTitle);
		setFlowInstanceResult(docUnid, "");
		// The true flag contrasts with handleCompleteFlowBySubFlow, which passes false.
		// Post-events follow only a non-null update.
		String sql = workFlow.getCompleteFlowSQL(sendParaBean, true);
		int[] result = dbUtil.executeUpdate(sql.split("~!@#"));
		if (result != null) {
			// 执行后事件
			executeEvent("1", events, docUnid, instanceUnid, this, sendParaBean);
			return true;
		}
		return false;
	}

	/**
	 * 正常办结本次子流程，执行相关的操作
	 * <p>
	 * 
	 * @param docUnid
	 *            流程的主体文档Unid
	 * @param instanceUnid
	 *            实例化流程Unid
	 * @param docTitle
	 *            文档标题
	 * @return boolean
	 */
	public boolean handleCompleteFlowBySubFlow(String docUnid,
			String instanceUnid, String docTitle) {
		// Same load order as the completion with events: the single instance for the title, then
		// all instances for the SQL.
		setFlowInstanceResult(docUnid, instanceUnid);
		this.setDocTitle(docUnid, docTitle);
		setFlowInstanceResult(docUnid, "");
		SendParaBean sendParaBean = null;
		// A null bean and false flag, plus a second SQL part from the engine for the sub-flow
		// side, joined with "~!@#" and run as one batch.
		String sql = workFlow.getCompleteFlowSQL(sendParaBean, false);
		sql += "~!@#" + workFlow.getCompleteFlowBySubFlowSQL();
		int[] result = dbUtil.executeUpdate(sql.split("~!@#"));
		if (result != null) {
			return true;
		}
		return false;
	}

	/**
	 * 结束流程操作
	 * <p>
	 * 
	 * @param instanceMap
	 *            实例化流程Map集合
	 * @return boolean
	 */
	@SuppressWarnings("unchecked")
	public boolean endFlow(HashMap instanceMap) {
		// The caller supplies the instance map and no state is loaded; the engine builds the SQL
		// from the map alone.
		String sql = workFlow.endFlow(instanceMap);
		int[] result = dbUtil.executeUpdate(sql.split("~!@#"));
		if (result != null) {
			return true;
		}
		return false;
	}

	/**
	 * The single instance is loaded first to fix the current instance's state before every
	 * instance of the document is loaded.
	 */
	public List getSubFlowCallBackList(String docUnid, String instanceUnid) {
		setFlowInstanceResult(docUnid, instanceUnid);
		// 加载该文档的全部流程实例化数据
		setFlowInstanceResult(docUnid, "");
		return workFlow.getSubFlowCallBackList();
	}

	/**
	 * 实现流转操作验证、办结，办结后执行相关的后续表单更新操作
	 * <p>
	 * 
	 * @param docUnid
	 *            流程的主体文档Unid
	 * @param instanceUnid
	 *            实例化流程Unid
	 * @param docTitle
	 *            文档标题
	 * @param type
	 *            具体操作类型
	 * @param subFlowUnid
	 *            子流程ID
	 * @return Document
	 */
	public Document completeFlow(String docUnid, String instanceUnid,
			String docTitle, String type, String subFlowUnid) {
		// For types 1, 6, 7 and 9, a custom flow in state "2" has instance_state reset to "0" in
		// the map. This uses the state loaded by an earlier call, because this method has not
		// loaded the instance yet.
		if ("1".equals(type) || "7".equals(type) || "6".equals(type)
				|| "9".equals(type)) {
			// 如果为自定义流程〈挂起后发送〉
			if ("2".equals(this.getFlowStateBean().getFlowState())) {
				// 将instance_state设置为正常
				HashMap curInstanceMap = this.getCurInstanceMap();
				curInstanceMap.put("instance_state", "0");
			}
		}
		// Type "5" with no sub-flow id changes nothing; it returns the list of sub-flows that can
		// be returned to, so the caller can choose one and call again with its id.
		if ("5".equals(type) && StringUtils.isEmpty(subFlowUnid)) {// 如果为退回到子流程
			List subList = getSubFlowCallBackList(docUnid, instanceUnid);
			return getDocument(WorkFlowXml.getSubFlowBackListXml(subList));
		}

		boolean bl = false;
		// The type is an index into the action-id table. For example, "7" gives "untread" and "11"
		// gives "resume_flow".
		String actionId = getActionIdByCompleteType(type);
		// Loaded before the recall and wait checks, which read the current node and flow state of
		// this instance.
		setFlowInstanceResult(docUnid, instanceUnid);

		// For a recall, opinions are looked up by instance and current node.
		if ("1".equals(type)) {// 已有批注时不允许撤回
			OpinionWrapper oWrapper = new OpinionWrapper();
			List opinionList = oWrapper.getOpinionListByInstanceId(instanceUnid,
					this.getFlowStateBean().getCurNodeUnid(), this.getDbUtil());

			// Any saved opinion on the instance's current node, or the custom suspend state "2",
			// blocks the recall.
			if (opinionList != null && opinionList.size() > 0) {
				 return getOutPutXml("无法进行撤回操作","false");
			}
			if ("2".equals(this.getFlowStateBean().getFlowState())) {
				 return getOutPutXml("无法进行撤回操作","false");
			}
		}
		// Only type "11", which maps to resume_flow, may run while the flow waits; every other
		// type is refused before any event runs.
		if (!"11".equals(type)) {// 挂起状态下除类型11外不可操作
			if (WorkFlowConstant.UCAP_FLOW_WAIT_STATE.equals(this.getFlowStateBean().getFlowState())) {
				return getOutPutXml("流程为挂起状态，请先恢复流程","false");
			}
		}
		// Events get null as their send bean, since completion has none.
		List events = getEventsByActionId(actionId);
		// 执行前事件
		executeEvent("0", events, docUnid, instanceUnid, this, null);
		// Type "5" with a sub-flow id uses the overload that reloads all instances and targets
		// that sub-flow. Every other type uses the plain overload.
		if ("5".equals(type) && StringUtils.isNotEmpty(subFlowUnid)) {// 退回到子流程
			bl = handleCompleteFlow(docUnid, instanceUnid, docTitle, type,
					subFlowUnid);
		} else {
			bl = handleCompleteFlow(docUnid, instanceUnid, docTitle, type);
		}
		// Post-events run only on success. On failure the state bean's message is returned, or a
		// generic one.
		if (bl) {
			// 执行后事件
			executeEvent("1", events, docUnid, instanceUnid, this, null);
			return getOutPutXml("执行成功！","true");
		}
		String error = this.getFlowStateBean().getErrorMsg();
		if (StringUtils.isEmpty(error)) {
			error = "执行操作时出错！";
		}
		return getOutPutXml(error,"false");
	}

	/**
	 * 得到要起草的流程表单JSP信息文件
	 * <p>
	 * 
	 * @param formId
	 *            表单名
	 * @return String
	 */
	public String getFlowJsp(String formId) {
		// An empty form id gives "" without calling the host interface.
		String jsp = "";
		if (StringUtils.isNotEmpty(formId)) {
			jsp = interfaceWF.getFlowJsp(formId, interfaceArgs);
		}
		return jsp;
	}

	/**
	 * 得到要起草的流程表单JSP信息XML文件
	 * 
	 * @param formId 表单名
	 * @return Document
	 */
	public Document getNewFlowJspDoc(String formId) {
		// getResultDoc wraps the JSP string; an empty string is passed as is.
		return getDom4jUtil().getResultDoc(getFlowJsp(formId));
	}

    /**
     * 得到实例化流程信息对象List集合
     * <p>
     * 
     * @param docUnid
     *            流程的主体文档Unid
     * @param instanceUnid
     *            当前节点实例化流程Unid 如果为空值则根据主体文档获取实例化流程的List集合
     * @return List实例化流程List
     */
	@SuppressWarnings("unchecked")
	public List getInstanceList(String docUnid, String instanceUnid) {
		// With an empty instance id every instance of the document is loaded, and the full bean
		// list is returned.
		setFlowInstanceResult(docUnid, instanceUnid);
		if (StringUtils.isEmpty(instanceUnid)){
			return workFlow.getInstanceBeanList();
		}
		// With an instance id, the engine returns the beans for that instance.
		return workFlow.getInstanceBeanList(instanceUnid);
	}

	/**
	 * 得到所有实例化流程对象
	 * @param docUnid 流程的主体文档Unid
	 * @return Document
	 */
	@SuppressWarnings("unchecked")
	public Document getAllInstance(String docUnid){
	    // Loads every instance of the document.
	    setFlowInstanceResult(docUnid, "");
		String allFlowInstanceAtt[][]  = workFlow.getAllFlowInstance();
		// Row 0 of the result holds column names, so fewer than two rows means no instances and
		// null is returned.
		if(allFlowInstanceAtt == null || allFlowInstanceAtt.length <=1){
			return null;
		}
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"GBK\"?>");
		xml.append("<doc>");
		// The unid column is found by looking up the lower-cased constant name in the header row.
		int iUnidPos = ArrayUtils.indexOf(allFlowInstanceAtt[0],WorkFlowConstant.UCAP_FlOW_INSTANCE_UNID.toLowerCase());
		for (int i = 1; i < allFlowInstanceAtt.length; i++) {
			xml.append("<option value=\"").append(allFlowInstanceAtt[i][iUnidPos]).append("\" >");
			// The flow configuration id is read by column name, and each option shows the
			// configured flow's name.
			String flowId=Utils.getResultByFieldName(allFlowInstanceAtt[0],allFlowInstanceAtt[i],"instance_flow_cofigure_unid");
			xml.append(workFlow.getFlowConfig(flowId).getName()).append("</option>");
		}
		xml.append("</doc>");
		// Ampersands are escaped before parsing so a flow name or id containing "&" still gives
		// well-formed XML.
		return getDocument(xml.toString().replaceAll("&","&amp;"));
	}
	/**
	 * 得到实例化流程信息对象List集合
	 * <p>
	 * 
	 * @param todo
	 * @return List实例化流程List
	 */
	@SuppressWarnings("unchecked")
	public List getInstanceList(Todo todo) {
		return getInstanceList(todo.getTodoDocId(), todo
				.getTodoFlowInstanceId());
	}

	/**
	 * 得到实例化流程信息XML
	 * 
	 * @param docUnid 流程的主体文档Unid
	 * @param instanceUnid 当前节点实例化流程Unid
	 * @return Document
	 */
	@SuppressWarnings("unchecked")
	public Document getOldFlowJspDoc(String docUnid, String instanceUnid) {
		// Serializes the instance beans with WorkFlowXml.getInstanceListXml and parses them.
		return getDocument(WorkFlowXml.getInstanceListXml(getInstanceList(
				docUnid, instanceUnid)));
	}

	/**
	 * 根据TodoUnid得到Todo对象
	 * 
	 * @param todoUnid
	 * @return
	 *         <p>
	 *         Todo
	 */
	public Todo getTodoByTodoUnid(String todoUnid) {
		String getTodoSql = Todo.getSelectSql(todoUnid);
		String[][] rs = dbUtil.executeQuery(getTodoSql);
		return Todo.setAtt(rs);
	}

	/**
	 * 根据文档Unid得到Todo对象
	 * 
	 * @param todoDocUnid
	 * @return
	 *         <p>
	 *         Todo
	 */
	public Todo getTodoByTodoDocUnid(String todoDocUnid) {
		// Same as getTodoByTodoUnid but selects by document id.
		String getTodoSql = Todo.getSelectTodoSql(todoDocUnid);
		String[][] rs = dbUtil.executeQuery(getTodoSql);
		return Todo.setAtt(rs);
	}

	/**
	 * 根据todoUnid得到实例化流程信息XML
	 * 
	 * @param todoUnid 待办Unid
	 * @return Document
	 */
	@SuppressWarnings("unchecked")
	public Document getOldFlowJspDoc(String todoUnid) {
		Todo todo = getTodoByTodoUnid(todoUnid);
		return getDocument(WorkFlowXml.getInstanceListXml(getInstanceList(todo)));
	}

	/**
	 * 根据Docunid得到实例化流程信息XML
	 * 
	 * @param docUnid
	 *            流程的主体文档Unid
	 * @return Document
	 */
	@SuppressWarnings("unchecked")
	public Document getOldFlowJspDocByTodo(String docUnid) {
		Todo todo = getTodoByTodoDocUnid(docUnid);
		return getDocument(WorkFlowXml.getInstanceListXml(getInstanceList(todo)));
	}

	/**
	 * 得到实例化流程对象List集合的第一个
	 * 
	 * @param docUnid 流程的主体文档Unid
	 * @param instanceUnid 当前节点实例化流程Unid 如果为空值则根据主体文档获取实例化流程的List集合的第一个
	 * @return InstanceBean
	 */
	@SuppressWarnings("unchecked")
	public InstanceBean getInstanceBean(String docUnid, String instanceUnid) {
		// Returns null when there is no instance; otherwise the first bean in the order the engine
		// gives.
		List instanceList = getInstanceList(docUnid, instanceUnid);
		if (instanceList != null && instanceList.size() > 0) {
			return (InstanceBean) instanceList.get(0);
		}
		return null;

	}

	/**
	 * 得到退回流程对象
	 * 
	 * @param docUnid 流程的主体文档Unid
	 * @param instanceUnid
	 *            当前节点实例化流程Unid
	 * @param docTitle
	 *            文档标题
	 * @return ReturnBean
	 */
	public ReturnBean getReturnBean(String docUnid, String instanceUnid,
			String docTitle) {
		// Only the instance is loaded; the engine builds the return information from the current
		// state.
		setFlowInstanceResult(docUnid, instanceUnid);
		return workFlow.getReturnBean();
	}

	/**
	 * 得到退回流程信息的XML格式
	 * 
	 * @param docUnid 流程的主体文档Unid
	 * @param instanceUnid 当前节点实例化流程Unid
	 * @param docTitle 文档标题
	 * @return
	 *         <p>
	 *         Document
	 */
	public Document getReturnFlowInfoDoc(String docUnid, String instanceUnid,
			String docTitle) {
		// Assumes getReturnBean never returns null.
		return getDocument(getReturnBean(docUnid, instanceUnid, docTitle)
				.getXml());
	}

	/**
	 * 得到传阅等信息设置XML
	 * <p>
	 * 
	 * @param docUnid
	 *            流程的主体文档Unid
	 * @param instanceUnid
	 *            当前节点实例化流程Unid
	 * @return
	 *         <p>
	 *         Document
	 */
	public Document getTransferInfo(String docUnid, String instanceUnid) {
		// Builds the bean and parses its XML; null when that XML is empty.
		return getDocument(this.getTransferInfoBean(docUnid, instanceUnid)
				.getXml());
	}

	/**
	 * 得到传阅等信息设置对象bean
	 * <p>
	 * 
	 * @param docUnid
	 *            流程的主体文档Unid
	 * @param instanceUnid
	 *            当前节点实例化流程Unid
	 * @return
	 *         <p>
	 *         TransferInfoBean
	 */
	public TransferInfoBean getTransferInfoBean(String docUnid,
			String instanceUnid) {
		setFlowInstanceResult(docUnid, instanceUnid);
		TransferInfoBean transferInfoBean = new TransferInfoBean();
		// The real approver unid may list several ids separated by commas. Each is looked up with
		// getUserInfo type "1" (department), and the results are joined with commas.
		String apprUnid = this.getFlowStateBean().getRealApprUnid();
		String[] val = interfaceWF.getUserInfo(apprUnid.split(","), "1",
				interfaceArgs);
		String deptUnid = Utils.arrayToString(val, ",");
		transferInfoBean.setDeptUnid(deptUnid);
		// Both transactor lists are read straight from the instance map fields
		// instance_doc_all_transactor and instance_transactor.
		transferInfoBean.setAllApprUnids(workFlow
				.getFuiHmValue("instance_doc_all_transactor"));
		transferInfoBean.setTransactorUnids(workFlow
				.getFuiHmValue("instance_transactor"));
		return transferInfoBean;
	}

	/**
	 * 获取上次的发送对象
	 * 
	 * @param instanceId
	 *            实例化流程ID
	 * @param nodeId
	 *            下一步节点ID
	 * @return String[][]
	 */
	public String[][] getNodedSendBean(String instanceId, String nodeId) {
		String[][] rs = null;
		// Reads earlier log entries for this instance and next step, newest first, so the last
		// send's recipients and audit type come first.
		String sql = "select log_next_transactor_id,log_next_transactor_name,log_next_audit_type";
		sql += " from ucap_fw_log";
		// Single quotes in the ids are doubled so each value stays inside its quoted literal.
		sql += " where log_flow_instance_id='" + StringUtils.replace(instanceId, "'", "''")
				+ "' and log_next_step_id='" + StringUtils.replace(nodeId, "'", "''")
				+ "' order by log_begin_time desc";
		rs = dbUtil.executeQuery(sql);
		return rs;
	}

	/**
	 * 得到批注信息
	 * <p>
	 * 
	 * @param docUnid
	 *            流程的主体文档Unid
	 * @param instanceUnid
	 *            当前节点实例化流程Unid
	 * @param opinionType
	 *            批注类型
	 * @return
	 *         <p>
	 *         Document
	 */
	public Document getOpinionInfoDoc(String docUnid, String instanceUnid,
			String opinionType) {
		// Defaults the opinion state to "0".
		return getOpinionInfoDoc(docUnid, instanceUnid, opinionType, "0");
	}

	/**
	 * 得到批注信息
	 * <p>
	 * 
	 * @param docUnid 流程的主体文档Unid
	 * @param instanceUnid 当前节点实例化流程Unid
	 * @param opinionType 批注类型
	 * @param state 批注状态
	 * @return Document
	 */
	public Document getOpinionInfoDoc(String docUnid, String instanceUnid,
			String opinionType, String state) {
		setFlowInstanceResult(docUnid, instanceUnid);
		// An empty "doc" root is returned if the state bean is null.
		Document doc = DocumentHelper.createDocument();
		Element root = doc.addElement("doc");
		String userId = getUserBean().getUserId();
		FlowStateBean flowStateBean = this.getFlowStateBean();
		if (flowStateBean != null) {
			root.addAttribute("isReplacer", String.valueOf(flowStateBean
					.isReplacer()));// 是否代理
			root.addAttribute("realApprUnid", flowStateBean.getRealApprUnid());
			root.addAttribute("userid", userId);
			// 获得按钮的可编控制字符串
			workFlow.getButtonList(flowStateBean.getCurNodeUnid());
			root.addAttribute("sendType", flowStateBean.getSendType());
			root.addAttribute("completeType", flowStateBean.getCompleteType());
			if (flowStateBean.isNodeAppr()) {// 节点审批模式
				root.addAttribute("isNodeAppr", "1");
			}
			// State "1" is first queried as "0". When no row is found, the query is repeated with
			// state "1". For example, state "1" looks for "0" then "1", and state "2" looks for
			// "2" then "1".
			if (state.equals("1")) {
				state = "0";
			}
			// 获取该人的该种批注的该种审核状态下的最新批注
			String sql = OpinionWrapper.getSelectSql(flowStateBean, userId,
					opinionType, state);
			String[][] rs = dbUtil.executeQuery(sql);
			// Row 0 is the header, so rs[1] is the newest row: column 0 is the unid, 1 the content
			// and 2 the state. The text carries literal CDATA markers, which saveOpinionDoc strips
			// when the text comes back.
			if (rs != null && rs.length > 1) {
				Element opinionEle = root.addElement("opinion");
				opinionEle.setText("<![CDATA[" + rs[1][1] + "]]>");
				opinionEle.addAttribute("unid", rs[1][0]);// 批注UNID
				opinionEle.addAttribute("state", rs[1][2]);// 批注状态
			} else {
				// Fallback query with state "1" when the first state found nothing.
				state = "1";
				sql = OpinionWrapper.getSelectSql(flowStateBean, userId,
						opinionType, state);
				rs = dbUtil.executeQuery(sql);
				if (rs != null && rs.length > 1) {
					Element opinionEle = root.addElement("opinion");
					opinionEle.setText("<![CDATA[" + rs[1][1] + "]]>");
					opinionEle.addAttribute("unid", rs[1][0]);// 批注UNID
					opinionEle.addAttribute("state", rs[1][2]);// 批注状态
				}
			}
		}
		return doc;
	}

	/**
	 * 保存批注信息
	 * <p>
	 * 
	 * @param doc
	 * @return
	 *         <p>
	 *         Document
	 */
	public Document saveOpinionDoc(Document doc) {
		// Expects a root with a "table" element carrying docunid and instanceUnid attributes, and
		// an "opinion" element carrying name, type, state, unid and agentTime.
		Element root = doc.getRootElement();
		Element table = root.element("table");
		String docUnid = table.attributeValue("docunid");
		String instanceUnid = table.attributeValue("instanceUnid");
		setFlowInstanceResult(docUnid, instanceUnid);
		Element opinionEle = root.element("opinion");
		String opinionName = opinionEle.attributeValue("name");
		String opinionType = opinionEle.attributeValue("type");
		// Type "98" with no name takes the name from the engine's message map key
		// "returnOpinion.Name".
		if ("98".equals(opinionType) && StringUtils.isEmpty(opinionName)) {// 退回的批注名称
			opinionName = (String) workFlow.getMsgMap().get(
					"returnOpinion.Name");
		}
		String state = opinionEle.attributeValue("state");
		String unid = opinionEle.attributeValue("unid");
		String agentTime = opinionEle.attributeValue("agentTime");
		String opinionContent = opinionEle.getText();
		Opinion opinion = new Opinion();
		// Instance, document and flow ids come from the loaded state bean, not from the XML
		// attributes.
		opinion.setInstanceId(this.getFlowStateBean().getInstanceUnid());
		opinion.setDocId(this.getFlowStateBean().getDocUnid());
		opinion.setFlowId(this.getFlowStateBean().getFlowUnid());
		// 流程名称
		Flow flow = this.getFlowConfigApi(docUnid, instanceUnid);
		opinion.setFlowName(flow.getName());
		// 节点名称
		FlowNode node = flow.getNodeById(this.getFlowStateBean()
				.getCurNodeUnid());
		opinion.setNodeName(node.getName());
		opinion.setNodeId(this.getFlowStateBean().getCurNodeUnid());
		// 主流程ID
		opinion.setPflowId(workFlow
				.getFuiHmValue("instance_father_flow_id"));
		// 批注名称
		opinion.setOpinionName(opinionName);
		// 批注内容
		if (opinionContent != null) {
			// Removes the CDATA markers that getOpinionInfoDoc put into the text.
			opinionContent = opinionContent.replace("<![CDATA[", "");
			opinionContent = opinionContent.replace("]]>", "");
			opinion.setOpinionContent(opinionContent);
		}
		// 批注类型
		opinion.setOpinionType(opinionType);
		// 批注人
		String userId = this.getUserBean().getUserId();
		String[] unids = new String[1];
		unids[0] = userId;
		// An agent fills the agent fields, with " (代)" appended to the name when one was found. A
		// normal approver fills the transactor fields. In both cases the department comes from
		// getUserInfo type "1", and its name from getCn type "1".
		if (this.getFlowStateBean().isReplacer()) {// 代办人
			opinion.setAgentId(userId);
			String[] val = interfaceWF.getCn(unids, "0", interfaceArgs);
			opinion.setAgentName(Utils.arrayToString(val, ","));
			if (StringUtils.isNotEmpty(opinion.getAgentName())) {
				opinion.setAgentName(opinion.getAgentName() + "(代)");
			}
			val = interfaceWF.getUserInfo(unids, "1", interfaceArgs);
			opinion.setAgentBelongId(Utils.arrayToString(val, ","));
			val = interfaceWF.getCn(val, "1", interfaceArgs);
			opinion.setAgentBelongName(Utils.arrayToString(val, ","));
			opinion.setAgentTime(agentTime);
			opinion.setTransactTime(Utils.getCurrentTime());
		} else {// 审批人
			opinion.setTransactorId(userId);
			String[] val = unids;
			val = interfaceWF.getCn(val, "0", interfaceArgs);
			opinion.setTransactorName(Utils.arrayToString(val, ","));
			val = interfaceWF.getUserInfo(unids, "1", interfaceArgs);
			opinion.setTransactorBelongId(Utils.arrayToString(val, ","));
			val = interfaceWF.getCn(val, "1", interfaceArgs);
			opinion.setTransactorBelongName(Utils.arrayToString(val, ","));
			opinion.setTransactTime(Utils.getCurrentTime());
		}
		// A missing or blank state is saved as "0".
		if (state == null || state.trim().equals("")) {
			state = "0";
		}
		opinion.setState(state);
		// A unid in the XML updates that opinion; without one a new unid is generated and the
		// opinion is marked new, so getOperateSql can choose between update and insert.
		if (unid != null && !unid.trim().equals("")) {
			opinion.setUnid(unid);
			opinion.setNew(false);
		} else {
			UNIDGenerate ug = new UNIDGenerate();
			opinion.setUnid(ug.getUnid());
			opinion.setNew(true);
		}
		OpinionWrapper ow = new OpinionWrapper();
		String operateSql = ow.getOperateSql(opinion);
		// The operate SQL may hold several statements joined by "~!@#".
		int[] result = dbUtil.executeUpdate(operateSql.split("~!@#"));
		if (result != null) {
			return getOutPutXml("保存意见成功！", "true");
		}
		return getOutPutXml("保存意见时出错！", "false");
	}

	/**
	 * 从数据库里根据docUnid和InstanceUnid查询出指定流程实例化数据
	 * <p>
	 * 
	 * @param docUnid 流程的主体文档Unid
	 * @param instanceUnid 当前节点实例化流程Unid "" 表示获取全部流程实例化数据
	 */
	private void setFlowInstanceResult(String docUnid, String instanceUnid) {
		String[][] result = null;
		String sql = "";
		// An empty instance id selects every instance of the document; otherwise only the given
		// instance is selected.
		if (StringUtils.isEmpty(instanceUnid)) {
			sql = workFlow.getAllFlowInstanceSql(docUnid);
		} else {
			sql = workFlow.getAllFlowInstanceSql(docUnid, instanceUnid);
		}
		result = dbUtil.executeQuery(sql);
		// A null result leaves the engine's earlier state in place, so later reads see whatever
		// was loaded before.
		if (result != null && result.length >= 1) {
			if (StringUtils.isEmpty(instanceUnid)) {// 获取所有
				// Loading all instances only stores the rows. Loading one instance also runs
				// setOldDocFlowState, which derives the state bean from the loaded rows.
				workFlow.setAllFlowInstance(result);
			} else {
				workFlow.setFlowInstance(result);
				workFlow.setOldDocFlowState();
			}
		}
	}

	/**
	 * 得到XML
	 * <p>
	 * 
	 * @param errorMsg
	 *            参数
	 * @param flag
	 *            true false
	 * @return Document
	 */
	public Document getOutPutXml(String errorMsg, String flag) {
		// Produces the fixed result shape <result><flag/><msg/></result>, which sendFlow,
		// completeFlow and the opinion methods all return.
		StringBuffer bf = new StringBuffer();
		bf.append("<?xml version=\"1.0\" encoding=\"GBK\"?>");
		bf.append("<result><flag>").append(flag).append("</flag><msg>").append(
				errorMsg).append("</msg>").append("</result>");
		return getDom4jUtil().getXmlDocByString(bf.toString());
	}

	/**
	 * 得到当前系统用户信息对象
	 * <p>
	 * 
	 * @return
	 *         <p>
	 *         UserBean UserBean
	 */
	public UserBean getCurUserBean() {
		// Each attribute comes from a separate host call, keyed by a type code: getCn "0" gives
		// names, and getUserInfo "1", "11", "2", "3" and "4" give direct departments, effective
		// full departments, roles, positions and superior departments.
		UserBean userBean = new UserBean();
		String curUnid = interfaceWF.getCurrentUserUnid(interfaceArgs);
		userBean.setUserId(curUnid);
		String split = ",";
		String[] unids = new String[] { curUnid };
		// 姓名
		String[] val = interfaceWF.getCn(unids, "0", interfaceArgs);
		userBean.setUserName(Utils.arrayToString(val, split));
		// 直接所属部门
		val = interfaceWF.getUserInfo(unids, "1", interfaceArgs);
		userBean.setBelongDeptIds(Utils.arrayToString(val, split));
		// 有效所属全部部门
		val = interfaceWF.getUserInfo(unids, "11", interfaceArgs);
		userBean.setEffectiveFullDept(Utils.arrayToString(val, split));
		// 直接所属角色
		val = interfaceWF.getUserInfo(unids, "2", interfaceArgs);
		userBean.setRoleIds(Utils.arrayToString(val, split));
		// 直接所属岗位
		val = interfaceWF.getUserInfo(unids, "3", interfaceArgs);
		userBean.setPositionIds(Utils.arrayToString(val, split));
		// 直接所属上级部门
		val = interfaceWF.getUserInfo(unids, "4", interfaceArgs);
		userBean.setSuperDeptIds(Utils.arrayToString(val, split));

		// allIds starts with the user id. Role, position and direct-department ids are then passed
		// through Utils.arrayToNewAddArray with the markers "_ROL", "_POS" and "_DEPT" and
		// appended after commas. A user with no roles, positions or departments gets just the user
		// id.
		String allUserId = userBean.getUserId();
		// 角色ID
		if (StringUtils.isNotEmpty(userBean.getRoleIds())) {
			val = Utils.arrayToNewAddArray(userBean.getRoleIds().split(","),
					"_ROL");
			allUserId += ("," + Utils.arrayToString(val, ","));
		}
		// 岗位ID
		if (StringUtils.isNotEmpty(userBean.getPositionIds())) {
			val = Utils.arrayToNewAddArray(userBean.getPositionIds().split(","),
					"_POS");
			allUserId += ("," + Utils.arrayToString(val, ","));
		}
		// 所属部门ID
		if (StringUtils.isNotEmpty(userBean.getBelongDeptIds())) {
			val = Utils.arrayToNewAddArray(userBean.getBelongDeptIds().split(
					","), "_DEPT");
			allUserId += ("," + Utils.arrayToString(val, ","));
		}
		userBean.setAllIds(allUserId);
		return userBean;
	}
	/**
	 * 根据流程角色ID得到用户ID
	 * @param flowRoleId
	 *            流程角色ID
	 * @return String 用户ID
	 */
	public String getUserIdByFlowRoleId(String flowRoleId) {
		// Passes through to the engine.
		return workFlow.getUserIdByFlowRoleId(flowRoleId);
	}

	/**
	 * 从数据库里根据instance_unid查询InstanceMap
	 * <p>
	 * 
	 * @param instanceId
	 * @return HashMap
	 */
	@SuppressWarnings("unchecked")
	public HashMap getFlowInstanceMap(String instanceId) {
		// The engine reads the instance by id; the state bean is not touched here.
		return workFlow.getFlowInstanceMap(instanceId);
	}

	/**
	 * 得到部门下的所有成员
	 * <p>
	 * 
	 * @param unid
	 * @return
	 *         <p>
	 *         Document
	 */
	public Document getXtreeXml(String unid) {
		// Removes every "_DEPT" marker, the same one used for departments in allIds, before asking
		// the host for the tree XML.
		unid = unid.replace("_DEPT", "");
		return getDom4jUtil().getXmlDocByString(
				interfaceWF.getXTreeXml(unid, interfaceArgs));
	}

	/**
	 * 将文档标题放入流程状态信息对象中
	 * <p>
	 * 
	 * @param docUnid
	 *            文档ID
	 * @param docTitle
	 *            标题
	 */
	public void setDocTitle(String docUnid, String docTitle) {
		// An empty title is fetched from the host using the form and title field of the loaded
		// state bean. If it is still empty, the subject already on the bean is kept.
		if (StringUtils.isEmpty(docTitle)) {
			String docTitleUnid = workFlow.getFlowStateBean()
					.getDocTitleUnid();
			String formUnid = workFlow.getFlowStateBean().getFormUnid();
			docTitle = interfaceWF.getDocTitle(docUnid, formUnid, docTitleUnid,
					interfaceArgs);
		}
		if (StringUtils.isNotEmpty(docTitle)) {
			this.getFlowStateBean().setDocSubjectValue(docTitle);
		}
	}

    /**
     * 保存表单关联表的处理，并对目标表单执行保存操作
     * <p>
     * 
     * @param docUnid
     *            文档ID
     * @param sendParaBean
     *            发送对象参数
     * @return boolean
     */
	public boolean formRelation(String docUnid, SendParaBean sendParaBean) {
		// With no send list there is nothing to relate, which counts as success.
		if(workFlow.getSendBeanList() == null){
			return true;
		}
		for (int i = 0; i < workFlow.getSendBeanList().size(); i++) {
			SendBean sendBean = (SendBean) workFlow.getSendBeanList().get(i);
			String nextNode = sendBean.getNextNodeUnid();
			// Send beans without a next node, such as flow ends, create no relation.
			if (StringUtils.isEmpty(nextNode)) {// 没有下一节点时跳过
				continue;
			}
			// The target flow is the send's next flow, which may be a sub-flow, so its node and
			// form are looked up in that flow's configuration.
			String subflowUnid = sendParaBean.getNextFlowUnid();
			Flow subflow = workFlow.getFlowConfig(subflowUnid);
			// The node's form is used, falling back to the flow's form, the same rule as in
			// saveInstanceFlowDoc.
			String targetFormId = subflow.getNodeById(nextNode).getFormid();
			if (StringUtils.isEmpty(targetFormId)) {
				targetFormId = subflow.getFormid();
			}

			String currentTable = interfaceWF.getTable(targetFormId,
					interfaceArgs);
			String sql = FormRelation.getFormRelationSql(docUnid, currentTable);
			String[][] result = null;
			// A null query result is treated as failure and ends the loop.
			result = dbUtil.executeQuery(sql);
			if (result == null) {
				return false;
			}
			// 如果没有找到关联文档主键
			if (result.length <= 1) {
				String formRelationSql = FormRelation
						.getUpdateFormRelationSql(docUnid, currentTable, docUnid);
				dbUtil.executeUpdate(formRelationSql.split("~!@#"));
				// The source form is that of the current node of the sending instance, falling
				// back to its flow's form.
				String preNode = this.getFlowStateBean().getCurNodeUnid();
				String sourceFormId = workFlow.getFlow().getNodeById(preNode)
						.getFormid();
				if (StringUtils.isEmpty(sourceFormId)) {
					sourceFormId = workFlow.getFlow().getFormid();
				}
				Map map = RelationUtil.getInstance().getTargetMap(docUnid,
						sourceFormId, targetFormId,this);
				// A null field map returns true at once, so later send beans in the list are not
				// processed.
				if(map == null){
					return true;
				}
				// A failed host save stops the loop with false.
				if (!interfaceWF.docSave(docUnid, targetFormId, currentTable,
						map, interfaceArgs)) {
					return false;
				}
			}

		}
		return true;
	}
    /**
     * 得到Map集合
     * @param docUnid
     * @return
     *         <p>
     *         HashMap
     */
    @SuppressWarnings("unchecked")
	public HashMap getMainMap(String docUnid){
    	// Passes through to the engine.
    	return workFlow.getMainMap(docUnid);
    }
    /**
     * 得到Document对象
     * @param xml
     * @return
     *         <p>
     *         Document
     */
	private Document getDocument(String xml){
		// Empty or null XML gives null instead of a parse error.
		if(StringUtils.isEmpty(xml)){
			return null;
		}
		return getDom4jUtil().getXmlDocByString(xml);
	}
	/**
	 * 得到actionId
	 * @param type
	 * @return
	 *         <p>
	 */

	private String getActionIdByCompleteType(String type) {
		String actionId = null;
		// The type string is a decimal index into this table, from 0 to 12. For example, "5" gives
		// "sub_flow_call_back", "6" gives "untread_front_node", and "4" gives the empty string.
		String[] actionIds = { "multitask_over", "front_node_call_back",
				"node_call_back", "read_over", "", "sub_flow_call_back",
				"untread_front_node", "untread", "untread_sub_flow",
				"trans_call_back", "wait_flow", "resume_flow","transfer_back"};
		// A null type gives a null action id, which matches no action.
		if (type != null) {
			actionId = actionIds[Integer.parseInt(type)];
		}
		return actionId;
	}

    /**
     * 得到事件列表
     * @param actionId
     * @return
     *         <p>
     *         List
     */
	@SuppressWarnings("unchecked")
	private List getEventsByActionId(String actionId) {
		List events = null;
		// Looks only at the current node of the current flow as given by the state bean.
		Flow flow = workFlow.getFlowConfig(this.getFlowStateBean()
				.getFlowUnid());
		FlowNode node = flow.getNodeById(this.getFlowStateBean()
				.getCurNodeUnid());
		if (node != null && node.getActions() != null) {
			List actions = node.getActions();
			for (int i = 0; i < actions.size(); i++) {
				Action action = (Action) actions.get(i);
				// Takes the events of the first action whose id matches. Null is returned when the
				// node has no actions or none match.
				if (action != null && action.getId().equals(actionId)) {
					events = action.getEvents();
					return events;
				}
			}
			return events;
		} else {
			return events;
		}
	}

    /**
     * 执行事件
     * @param execute
     * @param events
     * @param docUnid
     * @param instanceUnid
     * @param ucapWorkflow
     * @param obj
     * @return
     *         <p>
     *         boolean
     */
	private boolean executeEvent(String execute, List events, String docUnid,
			String instanceUnid, UcapWorkFlow ucapWorkflow, Object obj) {
		boolean result = true;
		ParaInterfaceConfigure pc = null;
		// "0" selects events that run before the operation and "1" those that run after; events
		// with other execute values are skipped.
		if (events != null && !events.isEmpty()) {
			for (int i = 0; i < events.size(); i++) {
				Event event = (Event) events.get(i);
				if (event != null && event.getExecute().equals(execute)) {
					// The action class is read from the configuration entry
					// "ucapflow_interface_action_class" once per call and instantiated anew for
					// each matching event.
					if (pc == null) {
						ParaInterfaceCfgMap pcm = new ParaInterfaceCfgMap();
						pc = pcm
								.getParaInterfaceConfigureById("ucapflow_interface_action_class");
					}
					try {
						IUcapAction ucapAction = (IUcapAction) Class
								.forName(pc.getContent()).newInstance();
						Map map = new HashMap();
						// When interfaceArgs is set, it is cast to a Map and the send bean is put
						// into it, so the caller's args object carries the "sendParaBean" entry
						// after any event.
						if(this.interfaceArgs != null){
							map = (Map)this.interfaceArgs;
						}
						map.put("sendParaBean", obj);
						ucapAction.doInteract(docUnid, instanceUnid, event
								.getId(), this, map);
						// Only the result of the last matching event decides the return value. A
						// result whose text is "true", ignoring case, counts as success.
						Object resultObj = ucapAction.fetchResult();
						if (resultObj != null
								&& resultObj.toString().equalsIgnoreCase(
										"true"))
							result = true;
						else
							result = false;
					} catch (InstantiationException e) {
						// Reflection failures are printed and leave the previous result unchanged.
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
			return result;
		} else {
			return result;
		}
	}

	/**
	 * 获取默认缺省值
	 * @param docUnid 主体文档ID
	 * @param instanceUnid 实例化流程ID
	 * @return 默认类型信息XML文档
	 */
	public Document getDefaultType(String docUnid, String instanceUnid) {
		// Both ids are required; otherwise null is returned with no state change.
		if (StringUtils.isNotEmpty(instanceUnid)
				&& StringUtils.isNotEmpty(docUnid)) {
			setFlowInstanceResult(docUnid, instanceUnid);
			// The default type is read from the current node of the loaded flow and rendered with
			// the engine and host interface.
			DefaultType defaultType = workFlow.getFlow().getNodeById(
					workFlow.getFlowStateBean().getCurNodeUnid())
					.getDefaultType();
			if (defaultType != null) {
				return getDocument(defaultType.getXml(workFlow,interfaceWF,interfaceArgs));
			}
			return null;
		}
		return null;
	}

	/**
	 * 提前结束流程
	 * @param docUnid
	 * @param instanceUnid
	 * @return
	 *         <p>
	 *         Document
	 */
	public Document endFlow(String docUnid, String instanceUnid){
		// Completes with type "4". The message text is the same either way; only the flag carries
		// the outcome.
		setFlowInstanceResult(docUnid, instanceUnid);
		return getOutPutXml("结束流程成功！",Boolean.toString(handleCompleteFlow(docUnid, instanceUnid, "", "4")));
	}

    /**
     * 调用结束流程API
     * @param docUnid
     * @param instanceUnid
     * @return
     *         <p>
     *         boolean
     */
	public boolean endFlowApi(String docUnid, String instanceUnid) {
		// The instance is loaded here, and handleSendFlow is told not to reload it.
		setFlowInstanceResult(docUnid, instanceUnid);
		StringBuffer xml = new StringBuffer();
		FlowNode endNode= this.getEndNode();
		xml.append("<?xml version=\"1.0\" encoding=\"GBK\"?>");
		xml.append("<doc>");
		// Only the end node attribute is set and there is no sendValue element, so handleSendFlow
		// goes straight into its end-of-flow branch.
		xml.append("<ucapFlow nextFlowUnid=\"")
				.append(workFlow.getFlow().getId())
				.append("\" nextFlowType=\"1\" endFlowNodeUnid=\"")
				.append(endNode.getId()).append("\">");
		xml.append("</ucapFlow>");
		xml.append("</doc>");
		Document doc = Dom4jUtil.getInstance().getXmlDocByString(xml.toString());
		return handleSendFlow(docUnid, instanceUnid, "", WorkFlowXml.getSendParaBean(doc), false);
	}

    /**
     * 得到结束节点
     * @return
     *         <p>
     *         FlowNode
     */
	public FlowNode getEndNode() {
		// Scans every node and keeps the last one of type "2" in the map's key order. Null is
		// returned when the flow has no such node.
		Map nodes = workFlow.getFlow().getNodes();
		FlowNode eNode = null;
		for (Object o : nodes.keySet()) {
			if(((FlowNode)nodes.get(o)).getNodeType().equals("2")){
				eNode =(FlowNode)nodes.get(o);
			}
		}
		return eNode;
	}
	
	/**
	 * Static, so it uses no instance state: the flow list file comes from the "file" configuration
	 * entry, or the WEB-INF path when that is empty, plus "ucap_flowlist.xml".
	 */
	public static String getFlowNameById(String flowUnid){
		ParaInterfaceCfgMap cfgMap = new ParaInterfaceCfgMap();
		String flowXMLPath = cfgMap
		.getParaInterfaceConfigureById("file")
		.getContent();
		if (StringUtils.isEmpty(flowXMLPath)) {
		    EnvironmentUtil eu = EnvironmentUtil.getInstance();
		    String path = eu.getWebInfPath();
		    flowXMLPath = path;
		}
		flowXMLPath = flowXMLPath + File.separator;
		FlowList flowList = FlowListFactory.getFlowListByFileName(flowXMLPath
		+ "ucap_flowlist.xml");
		return flowList.getFlowBaseById(flowUnid).getName();
	}
	// 退回到节点API
	public boolean returnFlowApi(String docUnid, String instanceUnid,String nodeUnid,String nodeTransactorids) {
		// Builds a return send with nextFlowType "5" and audit type "0", aimed at a node of the
		// current flow.
		setFlowInstanceResult(docUnid, instanceUnid);
		SendParaBean sendParaBean = new SendParaBean();
		sendParaBean.setNextFlowType("5");
		sendParaBean.setNextFlowUnid(workFlow.getFlow().getId());
		SendBean sendBean = new SendBean();
		sendBean.setAuditType("0");
		sendBean.setNextNodeUnid(nodeUnid);
		sendBean.setNodeTransactorids(nodeTransactorids);
		List<SendBean> sendBeanList =  new ArrayList<SendBean>();
		sendBeanList.add(sendBean);
		sendParaBean.setSendBeanList(sendBeanList);
		if (sendParaBean == null) {
			return false;
		}
		// The instance was loaded above, so no reload is requested.
		return handleSendFlow( docUnid,  instanceUnid,  "",  sendParaBean,false);
	}
	
    /***
     *     办结流程APi
     * @return
     *         <p>
     *         boolean
     */
	   public boolean completeFlowApi(String docUnid, String instanceUnid){
			// Type "6" maps to the action "untread_front_node". Unlike completeFlow, there is no
			// wait-state or recall check.
			boolean bl = false;
			String actionId = getActionIdByCompleteType("6");
			setFlowInstanceResult(docUnid, instanceUnid);
			List events = getEventsByActionId(actionId);
			// 执行前事件
			executeEvent("0", events, docUnid, instanceUnid, this, null);
			// Post-events run only when the completion SQL succeeds.
			bl = handleCompleteFlow(docUnid, instanceUnid, "", "6");
			if (bl) {
				// 执行后事件
				executeEvent("1", events, docUnid, instanceUnid, this, null);
				return true;
			}
			return false;
		}
	   /**
		 * 获取当前节点对象
		 */
		public FlowNode getCurNodeApi(String docUnid, String instanceUnid) {
			// Returns null when either id is empty or the current node is not in the loaded flow.
			if (StringUtils.isNotEmpty(instanceUnid)
					&& StringUtils.isNotEmpty(docUnid)) {
				setFlowInstanceResult(docUnid, instanceUnid);
				FlowNode curNode = workFlow.getFlow().getNodeById(
						workFlow.getFlowStateBean().getCurNodeUnid());
				if (curNode != null) {
					return curNode;
				}
				return null;
			}
			return null;
		}

		/**
		 * 获取当前流程配置对象
		 */
		public Flow getFlowConfigApi(String docUnid, String instanceUnid) {
			// Returns null when either id is empty; otherwise the flow of the loaded instance.
			if (StringUtils.isNotEmpty(instanceUnid)
					&& StringUtils.isNotEmpty(docUnid)) {
				setFlowInstanceResult(docUnid, instanceUnid);
				Flow flow = workFlow.getFlow();
				if (flow != null) {
					return flow;
				}
				return	null;
			}
			return null;
		}
		
		/**
		 * A missing, null or empty field value all give "".
		 */
		public String getFuiHmByName(String docUnid, String instanceUnid,String name) {
			if (StringUtils.isNotEmpty(instanceUnid)
					&& StringUtils.isNotEmpty(docUnid)) {
				setFlowInstanceResult(docUnid, instanceUnid);
				String value = workFlow.getFuiHmValue(name);
				if (StringUtils.isNotEmpty(value)) {
					return value;
				}
				return	"";
			}
			return "";
		}
		/**
		 * Sends into a sub-flow with nextFlowType "3". The sub-flow id and user ids are not
		 * checked here, and the instance is reloaded by handleSendFlow.
		 */
		public boolean sendSubFlowApi(String docUnid, String instanceUnid, String subFlowUnid,String subNodeUnid,String auditType, String userIds) {
			if (StringUtils.isEmpty(docUnid) || StringUtils.isEmpty(instanceUnid)
					|| StringUtils.isEmpty(subNodeUnid) || StringUtils.isEmpty(auditType)) {
				return false;
			}
			SendParaBean sendParaBean = new SendParaBean();
			sendParaBean.setNextFlowType("3");
			sendParaBean.setNextFlowUnid(subFlowUnid);
			List myList = new ArrayList();
			SendBean sendBean = new SendBean();
			sendBean.setNextNodeUnid(subNodeUnid);
			sendBean.setAuditType(auditType);
			sendBean.setNodeTransactorids(userIds);
			sendBean.setNotNodeTransactorids("");
			myList.add(sendBean);
			sendParaBean.setSendBeanList(myList);
			return handleSendFlow( docUnid,  instanceUnid,  "",  sendParaBean,true);
		}
		
		/**
		 * The instance is loaded first so the engine builds the viewer SQL against the current
		 * state; the SQL is returned, not run.
		 */
		public String getAddViewerSql(String docUnid, String instanceUnid,
				String addIds) {
					setFlowInstanceResult(docUnid, instanceUnid);
					return workFlow.getAddViewerSql(docUnid,instanceUnid,addIds);
				}
		/**
		 * Runs the before ("0") or after ("1") events of the current node's action whose name
		 * matches the button name.
		 */
		public boolean executeEvent(String buttonName,String docUnid, String instanceUnid,boolean executeBefore) {
			setFlowInstanceResult(docUnid, instanceUnid);
            List<Event> events=getEventsByButtonName(buttonName);
            boolean isSuccess=false;
            if(executeBefore)
            	 isSuccess=executeEvent("0",events, docUnid, instanceUnid, this, null);
            else
            	isSuccess=executeEvent("1",events, docUnid, instanceUnid, this, null);
			return isSuccess;
		   
		}
  /**
   * 根据按钮名称获取当前节点的事件列表
   */
  private List<Event> getEventsByButtonName(String buttonName){
      // Matches the action name, not the id, and takes the first match. Null is returned when the
      // node or its actions are missing.
      List<Event> events = null;
      Flow flow = workFlow.getFlowConfig(this.getFlowStateBean().getFlowUnid());
      FlowNode node = 	flow.getNodeById(this.getFlowStateBean().getCurNodeUnid());
      if(null==node ||null==node.getActions()){
    	  return events;
      }else{
              events =null;
              List<Action> actions = node.getActions();
              for(int i = 0 ; i< actions.size(); i++){
                      Action action = actions.get(i);
                      if(null!=action&&action.getName().equals(buttonName) ){
                              events = action.getEvents();
                              break;
                      }
              }
              return events;
      }      
}

		 /**
		  * Passes through to the engine, which reads its current state.
		  */
		 public boolean auditTypeSend() {
			return workFlow.auditTypeSend();
			 
		}
		 /***
	     * 执行收回待办委托的批量SQL
	     * @param isAll true 全部，false 指定数据
	     * @param todoUnids
	     * @param userUnid
	     * @return
	     */
		  public boolean getCallBackPeedingUserSqlList(boolean isAll,String todoUnids,String userUnid) {
			  // A null SQL list counts as success without touching the database. Any exception
			  // during the batch gives false.
			  ProxyEngine pe=new ProxyEngine(dbUtil,interfaceWF,interfaceArgs);
			  List<String> list= 	  pe.getCallBackPeedingUserSqlList(isAll,todoUnids,userUnid);
			  if(list!=null){
				 String[] temSql=new String[list.size()];
				 for(int i=0;i<list.size();i++){
					 temSql[i]=list.get(i);
				 }
				 try{
					return dbUtil.executeUpdate(temSql) != null;
				 }catch(Exception e){
					 return false;
				 }
				
			  } 
	    	  return true;
	      }
		  
		 /***
		  * 添加待办委托
		  * @param isAll 参数的设置
		  * @param toDoUnid
		  * @param ProxyUserUnid 代理人ID
		  * @param userUnid 用户ID
		  * @param ProxyUserName 代理人姓名
		  * @return
		  */
			public boolean addPendingUser(boolean isAll,String toDoUnid,String ProxyUserUnid,String userUnid,String ProxyUserName) {
				// Same pattern as getCallBackPeedingUserSqlList: ProxyEngine builds the delegation
				// SQL and this method runs it as one batch.
				ProxyEngine pe=new ProxyEngine(dbUtil,interfaceWF,interfaceArgs);
				List<String> list= 	  pe.addPendingUser(isAll,toDoUnid,ProxyUserUnid,userUnid,ProxyUserName);
				  if(list!=null){
					 String[] temSql=new String[list.size()];
					 for(int i=0;i<list.size();i++){
						 temSql[i]=list.get(i);
					 }
					 try{
						return dbUtil.executeUpdate(temSql) != null;
					 }catch(Exception e){
						 return false;
					 }
					
				  }
				return true;
			  }
			
			  /***
			   * 获取用户的全部待办列表
			   * @param userUnid
			   * @return String[][]
			   */
				
				public String[][] getAllTodoList(String userUnid) {
					ProxyEngine pe=new ProxyEngine(dbUtil,interfaceWF,interfaceArgs);
					return pe.getAllTodoList(userUnid);
				}

}
