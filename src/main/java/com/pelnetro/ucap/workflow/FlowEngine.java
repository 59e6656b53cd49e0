package com.pelnetro.ucap.workflow;

import com.pelnetro.ucap.util.DateTime;
import com.pelnetro.ucap.util.PropertiesUtil;
import com.pelnetro.ucap.util.UNIDGenerate;
import com.pelnetro.ucap.workflow.bean.AllFlowRoleBean;
import com.pelnetro.ucap.workflow.bean.ButtonBean;
import com.pelnetro.ucap.workflow.bean.FlowStateBean;
import com.pelnetro.ucap.workflow.bean.InstanceBean;
import com.pelnetro.ucap.workflow.bean.NodeTransitions;
import com.pelnetro.ucap.workflow.bean.ReturnBean;
import com.pelnetro.ucap.workflow.bean.SendBean;
import com.pelnetro.ucap.workflow.bean.SendParaBean;
import com.pelnetro.ucap.workflow.bean.SubFlowBackInstanceId;
import com.pelnetro.ucap.workflow.bean.TransitionBean;
import com.pelnetro.ucap.workflow.bean.UserBean;
import com.pelnetro.ucap.workflow.bean.WfFlowRoleBean;
import com.pelnetro.ucap.workflow.bean.WfParticipantBean;
import com.pelnetro.ucap.workflow.bean.dynamicRole.DynamicRole;
import com.pelnetro.ucap.workflow.bean.dynamicRole.DynamicRoles;
import com.pelnetro.ucap.workflow.bean.extendFieldList.ExtendField;
import com.pelnetro.ucap.workflow.bean.extendFieldList.ExtendFieldList;
import com.pelnetro.ucap.workflow.bean.flow.Action;
import com.pelnetro.ucap.workflow.bean.flow.Condition;
import com.pelnetro.ucap.workflow.bean.flow.Flow;
import com.pelnetro.ucap.workflow.bean.flow.FlowNode;
import com.pelnetro.ucap.workflow.bean.flow.Limit;
import com.pelnetro.ucap.workflow.bean.flow.Participant;
import com.pelnetro.ucap.workflow.bean.flow.SubFlow;
import com.pelnetro.ucap.workflow.bean.flow.Transition;
import com.pelnetro.ucap.workflow.bean.flow.Warning;
import com.pelnetro.ucap.workflow.bean.flowActionCfg.FlowActionCfg;
import com.pelnetro.ucap.workflow.bean.flowActionCfg.FlowActionCfgMap;
import com.pelnetro.ucap.workflow.bean.flowList.FlowBase;
import com.pelnetro.ucap.workflow.bean.flowList.FlowList;
import com.pelnetro.ucap.workflow.bean.flowList.FlowListFactory;
import com.pelnetro.ucap.workflow.bean.flowRole.FlowRole;
import com.pelnetro.ucap.workflow.bean.flowRole.FlowRoles;
import com.pelnetro.ucap.workflow.bean.paraInterface.ParaInterfaceCfgMap;
import com.pelnetro.ucap.workflow.cache.FlowCache;
import com.pelnetro.ucap.workflow.interfaces.IUcapAction;
import com.pelnetro.ucap.workflow.interfaces.IUcapWorkflow;
import com.pelnetro.ucap.workflow.interfaces.IUcapWorkflowDBUtil;
import com.pelnetro.ucap.workflow.picServlet.PicServletUtil;
import com.pelnetro.ucap.workflow.rule.CompositeConditionOperation;
import com.pelnetro.ucap.workflow.rule.ConditionItem;
import com.pelnetro.ucap.workflow.rule.DynamicRoleOperation;
import com.pelnetro.ucap.workflow.tbl.instance.Instance;
import com.pelnetro.ucap.workflow.tbl.log.Log;
import com.pelnetro.ucap.workflow.tbl.log.LogConstant;
import com.pelnetro.ucap.workflow.tbl.opinion.OpinionWrapper;
import com.pelnetro.ucap.workflow.tbl.todo.Todo;
import com.pelnetro.ucap.workflow.tbl.transfer.Transfer;
import com.pelnetro.ucap.workflow.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 流程引擎，干活的主要都在这儿了。
 */
public class FlowEngine {
    /** 流程对象，一般都是通过此对象来取数据 */
    private Flow flow;

    /** 流程状态类，用来记录流程的状态 */
    private FlowStateBean flowStateBean;

    /** 当前用户的信息 */
    private UserBean userBean;

    /** 发文Bean，包含所有发文需要用到的信息 */
    private SendBean sendBean;

    /** 一个以上的发送类 */
    private List sendBeanList;

    /** 流程配置文件路径 */
    private String flowXMLPath;

    /** 节点开始时间，需要在完成时把当前时间给上个点 */
    private String nodeBeginTime;

    /** 流程实例字段的hashmap，主要用于新旧字段的对比 */
    private HashMap fuiHm = new HashMap();

    /** 移交处理时需要的维护表的值 */
    private HashMap transMap;

    /** 修改前的流程实例的HashMap */
    private HashMap OldFuiMap = new HashMap();

    /** 当前流程实例的字段名与值 */
    private String[][] flowInstance;

    /** 获取所有流程实例的二维数组 */
    private String[][] allFlowInstance;

    /** 流程处理接口实现，用户需要实现 */
    private IUcapWorkflow interfaceWF;

    /** 可选接口，用于实现回调数据库，若不需要则不用给值 */
    private IUcapWorkflowDBUtil dbUtil;

    /** 动作接口，用于流程条件过滤，也可用于其它动作时的回调，可返回值也可无返回 */
    private IUcapAction expandAction;

    /** 作为第三方接口的参数使用 */
    private Object interfaceArgs;

    /** 工作流对象 */
    private UcapWorkFlow ucapWorkFlow;

    /** 文字描述的配置文件Map */
    private Map msgMap;

    /** 流程扩展字段对象 */
    private ExtendFieldList extendFieldList;

    /** 文字描述的String形式，从MSG映射 */
    private String[] sendMsgName;

    /** 文字描述的String形式，从MSG映射 */
    private String[] completeMsgName;

    /** 短信发送格式中的分隔符常量 */
    public static final String SMSFMT_SEPARATOR = "~@";

    public Map getMsgMap() {
        return msgMap;
    }

    /**
     * The constructor fills this map from the zh_CN properties file. Replacing it later does not
     * refresh sendMsgName or completeMsgName, which were copied from the map once at construction.
     * The auditType entry and the log.* names are still read from whatever map is set at the time
     * of use.
     */
    public void setMsgMap(Map msgMap) {
        this.msgMap = msgMap;
    }

    /**
     * Passed as the last argument to almost every IUcapWorkflow call here. getAllFlowList(int)
     * also casts it to HashMap to read belongToApp, and falls back to the unfiltered list when
     * that read fails.
     */
    public void setInterfaceArgs(Object interfaceArgs) {
        this.interfaceArgs = interfaceArgs;
    }

    public void setInterfaceWF(IUcapWorkflow interfaceWF) {
        this.interfaceWF = interfaceWF;
    }

    /**
     * Used by getFlowConfig on every call to obtain the FlowCache. It also runs the queries that
     * load allFlowInstance, the transfer record and single instances, and it is handed to
     * OpinionWrapper and FlowListFactory.
     */
    public void setDbUtil(IUcapWorkflowDBUtil dbUtil) {
        this.dbUtil = dbUtil;
    }

    /**
     * Called for condition type "0" on transitions and actions, and for extend-interface
     * participants (types 70 to 73). Each use calls doInteract and then fetchResult, so the
     * implementation must keep the result between those two calls.
     */
    public void setExpandAction(IUcapAction expandAction) {
        this.expandAction = expandAction;
    }

    /**
     * Supplies interface args to the expand action and to the form value lookups in
     * getNodeTransitions and formatSms. It also supplies the current user when userBean has no
     * name in formatSms, and dynamic roles are computed against it.
     */
    public void setUcapWorkFlow(UcapWorkFlow ucapWorkFlow) {
        this.ucapWorkFlow = ucapWorkFlow;
    }

    /**
     * Callers read the rights, flags and error messages the engine worked out from this bean, so
     * its content reflects the last engine method that ran.
     */
    public FlowStateBean getFlowStateBean() {
        return flowStateBean;
    }

    /**
     * Replaces the bean the constructor created, including the three interface class names it read
     * from the configuration. Later methods write into the new bean.
     */
    public void setFlowStateBean(FlowStateBean flowStateBean) {
        this.flowStateBean = flowStateBean;
    }

    public List getSendBeanList() {
        return sendBeanList;
    }

    /**
     * Send paths read element 0 as the target for ordinary sends, transfers and a father's send.
     * The shunt and sub-flow path creates one child instance for each element.
     */
    public void setSendBeanList(List sendBeanList) {
        this.sendBeanList = sendBeanList;
    }

    public UserBean getUserBean() {
        return userBean;
    }

    /**
     * Required before initialNewDoc, setOldDocFlowState, flow list filtering and any participant
     * check. The user's id, all ids, department ids, superior department ids and name are read
     * from it.
     */
    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
    }

    public ExtendFieldList getExtendFieldList() {
        return extendFieldList;
    }

    /**
     * Its map decides which fields getFieldMap merges and which fields setRealMap splits again on
     * save. Set it before setFlowInstance or setAllFlowInstance so loading and saving use the same
     * field definitions.
     */
    public void setExtendFieldList(ExtendFieldList extendFieldList) {
        this.extendFieldList = extendFieldList;
    }

    /**
     * Returns the two-row merged form built by setFlowInstance, not the array the caller passed
     * in. Later edits made through setFuiHmValue go to fuiHm only and are not copied back into
     * this array.
     */
    public String[][] getFlowInstance() {
        return flowInstance;
    }

    /**
     * Only rows 0 (names) and 1 (values) are read. After the call flowInstance holds the merged
     * columns in HashMap order, not in the input order. An empty input only records an error and
     * leaves flowInstance and fuiHm unchanged.
     */
    public void setFlowInstance(String[][] flowInstance) {
        // flowStateBean must exist here, since the error is written into it. The constructor
        // creates one.
        if (flowInstance == null || flowInstance.length < 2) {
            flowStateBean.setErrorMsg("设置流程实例时出错，可能是找不到流程实例记录！" + "\n出错语句：setFlowInstance()");
            return;
        }
        // 字段名称一律转成小写
        for (int i = 0; i < flowInstance[0].length; i++) {
            // Lowercasing writes back into the caller's array. Every later lookup uses lowercase
            // names such as "instance_unid".
            flowInstance[0][i] = flowInstance[0][i].toLowerCase();
            // OldFuiMap keeps the values as loaded, before any merge or change. It is passed to
            // every Instance.getSaveFuiDocSql call together with compareFlag.
            OldFuiMap.put(flowInstance[0][i], flowInstance[1][i]);
        }

        // 先转成FUI的HashMap形式
        fuiHm = getFieldMap(flowInstance[0], flowInstance[1]);
        // 再取出来，赋值给二维数组
        Iterator iter = fuiHm.keySet().iterator();
        // Row 0 gets the merged field names and row 1 the values read back from fuiHm. Extend
        // field segments such as name_0 and name_1 therefore appear once, under their base name.
        String[][] newInstance = new String[2][fuiHm.size()];
        int iCount = 0;
        String fieldName;
        while (iter.hasNext()) {
            fieldName = (String) iter.next();
            newInstance[0][iCount] = fieldName;
            // Values come from fuiHm, so a merged extend field holds its segments joined by
            // commas, as getFieldValueByArray builds them.
            newInstance[1][iCount] = getFuiHmValue(fieldName);
            iCount++;
        }
        // From here on fuiHm is the working copy that every SQL builder changes. This array is a
        // snapshot and is not kept in step with it.
        this.flowInstance = newInstance;
    }

    public String[][] getAllFlowInstance() {
        return allFlowInstance;
    }

    /**
     * 以第一行的字段为基准转换所有流程实例记录，扩展字段合并为一个字段。
     * 
     * @param allFlowInstance
     *            void
     */
    public void setAllFlowInstance(String[][] allFlowInstance) {
        // Fewer than two rows means there is no data row. allFlowInstance is left as it was.
        if (allFlowInstance == null || allFlowInstance.length < 2) {
            // The error text names this method so callers can tell which load failed.
            flowStateBean
                    .setErrorMsg("设置所有的流程实例时出错，可能是找不到流程实例记录！" + "\n出错语句：setAllFlowInstance()");
            return;
        }

        // 处理第一行
        HashMap map = getFieldMap(allFlowInstance[0], allFlowInstance[1]);
        // The width is the merged field count, which can be smaller than the input width.
        String[][] newAll = new String[allFlowInstance.length][map.size()];

        // 取出所有的key值。
        Iterator iter = map.keySet().iterator();
        // Row 1 is written from the first data row's map, and that map's key order becomes the
        // column order for all other rows.
        int iCount = 0;
        String fieldName;
        while (iter.hasNext()) {
            fieldName = (String) iter.next();
            newAll[0][iCount] = fieldName;
            newAll[1][iCount] = (String) map.get(fieldName);
            iCount++;
        }

        // 下面从第二行开始转换
        for (int i = 2; i < allFlowInstance.length; i++) {
            // Each further data row is merged on its own. Its values are written in that map's
            // iteration order, under the column names taken from row 1.
            map = getFieldMap(allFlowInstance[0], allFlowInstance[i]);
            iter = map.keySet().iterator();
            iCount = 0;
            while (iter.hasNext()) {
                fieldName = (String) iter.next();
                newAll[i][iCount] = (String) map.get(fieldName);
                iCount++;
            }
        }

        // Replaces any earlier array. getFatherInstanceMap, getMainMap, getEndFlowSQL and
        // getWaitFlowSQL load it themselves only when it is null or empty, so an array set here is
        // reused by all of them.
        this.allFlowInstance = newAll;
    }

    public void setFuiHm(HashMap fuiHm) {
        this.fuiHm = fuiHm;
    }

    public HashMap getFuiHm() {
        return fuiHm;
    }

    /**
     * 获取FuiHm中的值
     * 
     * @param fieldName
     * @return String
     */
    public String getFuiHmValue(String fieldName) {
        // For a key absent from a non-null map this returns null, not an empty string. Callers
        // that call trim, split or equals on the result need the key to be present in the loaded
        // instance.
        if (fuiHm == null) {
            return "";
        }
        return (String) fuiHm.get(fieldName);
    }

    /**
     * 为FuiHm添加值
     */
    public void setFuiHmValue(String key, String value) {
        // Ignored when fuiHm is null, which can only happen after setFuiHm(null).
        if (fuiHm == null) {
            return;
        }
        fuiHm.put(key, value);
    }

    /**
     * 流程文件配置文件路径 返回的值+流程文件名称即为个流程的路径
     * 
     * @return String
     */
    public String getFlowXMLPath() {
        // The path ends with the platform file separator, so the XML and properties file names
        // used in this class are appended to it directly.
        return flowXMLPath;
    }

    public Flow getFlow() {
        return flow;
    }

    /**
     * setFlowBean keeps this object while its id matches the requested id, ignoring case. A flow
     * set here is therefore used instead of the cached one until another flow id is asked for.
     */
    public void setFlow(Flow flow) {
        this.flow = flow;
    }

    /**
     * FlowEngine的构造函数，需要有java的servlet上下文支持
     */
    public FlowEngine() {
        // The state bean is created first, since the lookups below store the interface class names
        // in it.
        flowStateBean = new FlowStateBean();

        // Each configuration entry is read by a fixed id. Its content, the class name of an
        // interface implementation, is stored in the state bean for callers to use.
        ParaInterfaceCfgMap cfgMap = new ParaInterfaceCfgMap();
        sendBean = new SendBean();
        // The trailing separator lets callers append bare file names.
        flowXMLPath = PicServletUtil.getConfigFile() + File.separator;
        flowStateBean
                .setInterfaceFlowClassName(cfgMap
                        .getParaInterfaceConfigureById("ucapflow_interface_class")
                        .getContent());
        flowStateBean
                .setInterfaceDbClassName(cfgMap
                        .getParaInterfaceConfigureById("ucapflow_interface_db_class")
                        .getContent());
        flowStateBean
                .setInterfaceExpandClassName(cfgMap
                        .getParaInterfaceConfigureById("ucapflow_interface_action_class")
                        .getContent());

        // 多语言化的Msg文字描述
        PropertiesUtil propertiesUtil = PropertiesUtil.getInstance();
        // Every message is loaded from the zh_CN properties file in the flow configuration
        // directory. sendMsgName, completeMsgName, the auditType list and the log names used in
        // the SQL builders all come from this map.
        setMsgMap(propertiesUtil.getAllValue(flowXMLPath
                + "ucapworkflow_messages_zh_CN.properties"));
        // Slot 0 stays null, since send types are used as indexes starting at 1.
        sendMsgName = new String[WorkFlowConstant.KEY_SEND_ACTMSG.length];
        // A send type such as "3" reads sendMsgName[3], the message named by
        // WorkFlowConstant.KEY_SEND_ACTMSG[3].
        for (int i = 1; i < sendMsgName.length; i++) {
            sendMsgName[i] = (String) getMsgMap().get(
                    WorkFlowConstant.KEY_SEND_ACTMSG[i]);
        }
        // Completion types are used as indexes, so KEY_COMPLETE_ACTMSG needs an entry for every
        // type passed in.
        completeMsgName = new String[WorkFlowConstant.KEY_COMPLETE_ACTMSG.length];
        // Unlike the send names, the completion names are read from slot 0 on, since completion
        // type "0" is a valid index.
        for (int i = 0; i < completeMsgName.length; i++) {
            completeMsgName[i] = (String) getMsgMap().get(
                    WorkFlowConstant.KEY_COMPLETE_ACTMSG[i]);
        }

        // An empty extend field list is installed. Until a real list is set, no field is merged on
        // load or split on save.
        setExtendFieldList(new ExtendFieldList());
    }

    /**
     * 内部使用此对象时，一般都是通过此对象来调用
     * 
     * @param flowUnid
     *            void
     */
    private void setFlowBean(String flowUnid) {
        // The flow is loaded on first use and reloaded only when the id differs, ignoring case.
        // Otherwise the current object is kept. Many methods call this with different ids, so the
        // field holds the last flow asked for.
        if (flow == null) {
            flow = getFlowConfig(flowUnid);
        } else if (!flow.getId().equalsIgnoreCase(flowUnid)) {
            flow = getFlowConfig(flowUnid);
        }
    }

    /**
     * 主要是对新表单，可以调用流程的最新版本，所以新建了此方法。但维护方法与标准方法要相同，否则易出错。
     * 
     * @param flowUnid
     *            void
     */
    private void setFlowBeanForNew(String flowUnid) {
        // Unlike setFlowBean this always reloads. The loaded id can differ from flowUnid when the
        // version list names a newer version.
        String inFlowUnid = getLatestVersionFlowUnid(flowUnid);
        flow = getFlowConfig(inFlowUnid);
    }

    /**
     * 获取最新版本的流程ID，主要用于新建文档时的流程ID显示
     * 
     * @param flowUnid
     * @return String
     */
    public String getLatestVersionFlowUnid(String flowUnid) {
        // Starts from the given id, which is returned unchanged when the flow list file exists or
        // when no version list is found.
        String inFlowUnid = flowUnid;
        String flowPath = PicServletUtil.getConfigFile();

        String flowListPath = PicServletUtil.getFileFullPath(flowPath,
                "ucap_flowlist.xml");
        File flowListFile = new File(flowListPath);
        // When the XML list file is present no version lookup is done at all, and the caller's id
        // is used.
        if (!flowListFile.exists()) {
            // 若XML文件不在，只能查询数据库中的版本数据了。
            FlowList flowList = FlowListFactory.getFlowListByPunid(dbUtil,
                    null, flowUnid);

            // A list found in the database returns here. The last entry is treated as the newest
            // version.
            if (flowList != null) {
                List flowBaseList = flowList.getFlowBases();
                for (int i = 0; flowBaseList != null && i < flowBaseList.size(); i++) {
                    FlowBase base = (FlowBase) flowBaseList.get(i);
                }
                // 以列表中的最后一个为最新版本
                if (flowBaseList != null && !flowBaseList.isEmpty()) {
                    FlowBase flowBase = (FlowBase) flowBaseList
                            .get(flowBaseList.size() - 1);
                    inFlowUnid = flowBase.getId();
                }
                return inFlowUnid;
            }
        }

        return inFlowUnid;
    }

    /**
     * 读取流程配置（从缓存中取），用于发文，流程取得等。
     * 
     * @param flowUnid
     * @return Flow
     */
    public Flow getFlowConfig(String flowUnid) {
        Flow flow = null;

        // The cache is obtained with dbUtil on each call. The engine keeps no copy of its own,
        // apart from what setFlowBean stores in the flow field.
        FlowCache flowCache = FlowCache.getInstance(dbUtil);
        flow = flowCache.getFlow(flowUnid);

        return flow;
    }

    /**
     * 初始化新文档的值，只适用于新建时使用。
     * 
     * @param flowUnid
     * @param beginNodeUnid
     *            void
     */
    public void initialNewDoc(String flowUnid, String beginNodeUnid,
            String formUnid) {
        // Resets the state for a document that has no instance yet. userBean must already be set,
        // since its id becomes both the real handler and the creator.
        flowStateBean.setFlowUnid(flowUnid);

        // 跟节点处理
        flowStateBean.setBeginNodeUnid(beginNodeUnid);
        flowStateBean.setCurNodeUnid(beginNodeUnid);

        flowStateBean.setFormUnid(formUnid);
        // A new document is never opened as a proxy, so the creator is the real handler.
        flowStateBean.setReplacer(false);
        flowStateBean.setRealApprUnid(userBean.getUserId());
        flowStateBean.setCreatorUnid(userBean.getUserId());

        // The creator gets full rights at the begin node: edit, read, node handler and transfer.
        flowStateBean.setEdit(true);
        flowStateBean.setRead(true);
        flowStateBean.setNodeAppr(true);
        flowStateBean.setSendTrans(true);
        // The first audit type is also the one getNewFlowSaveSQL stores for a new instance.
        flowStateBean.setAuditType(WorkFlowConstant.UCAP_APPRTYPE[0]);
        // -1 means no converge pattern. getBtnKeys needs -1 here before it offers a shunt send on
        // a node with a positive branch pattern.
        flowStateBean.setIConvergePattern(-1);

        // 状态参数值的设置
        flowStateBean.setPreNodeAppr(false);
        // All history-based flags start false, since no previous node or sender exists yet.
        flowStateBean.setPreNodeSender(false);
        flowStateBean.setCurNodePastAppr(false);
        flowStateBean.setSubFlowSendAppr(false);

        flowStateBean.setIMultipleParallel(0); // 默认是单工作模式

        // Loads the flow so its title field and begin node can be read. flowUnid must name an
        // existing flow, since the flow object is used without a check.
        setFlowBean(flowUnid);
        flowStateBean.setDocTitleUnid(flow.getItemTitleName());

        // A begin node id that is not in the flow leaves the branch pattern as it was before this
        // call.
        FlowNode node = flow.getNodeById(beginNodeUnid);
        if (node != null) {
            // A blank pattern becomes -1. Any other non-numeric text makes parseInt throw.
            String s = node.getBranchPattern().trim();
            if (StringUtils.isEmpty(s)) {
                s = "-1";
            }
            flowStateBean.setIBranchPattern(Integer.parseInt(s));
        }

        // State "0" is the running state, the same value setCreateInstanceMap stores for new
        // instances.
        flowStateBean.setFlowState("0");
    }

    /**
     * 根据当前流程实例设置文档的状态
     */
    public void setOldDocFlowState() {
        // Nothing is set without instance data. setFlowInstance must have run first, since it
        // fills both flowInstance and fuiHm.
        if (flowInstance == null || flowInstance.length < 1) {
            return;
        }

        // These keys are read from fuiHm, which setFlowInstance filled with lowercase field names.
        flowStateBean.setBeginNodeUnid(getFuiHmValue("instance_begin_node_unid"));
        flowStateBean.setCurNodeUnid(getFuiHmValue("instance_current_node_unid"));
        flowStateBean.setFlowUnid(getFuiHmValue("instance_flow_cofigure_unid"));

        flowStateBean.setDocUnid(getFuiHmValue("instance_doc_unid"));
        // The audit type is kept as text. auditTypeSend compares it with UCAP_APPRTYPE entries,
        // and getLogSQL uses it as an index.
        flowStateBean.setAuditType(getFuiHmValue("instance_cur_node_audit_type"));

        // The current node must exist in the instance's flow configuration. Its blank-or-number
        // fields are parsed with parseInt, so text that is not a number throws
        // NumberFormatException.
        setFlowBean(flowStateBean.getFlowUnid());
        FlowNode node = flow.getNodeById(flowStateBean
                .getCurNodeUnid());
        // The node's own form wins. An empty node form falls back to the flow's form.
        String formId = node.getFormid();
        if (StringUtils.isEmpty(formId)) {
            formId = flow.getFormid();
        }
        flowStateBean.setFormUnid(formId);

        // The instance id is needed by the transfer queries and the father lookup below.
        flowStateBean.setInstanceUnid(getFuiHmValue("instance_unid"));
        // 聚合模式为空时按-1处理
        String s = getFuiHmValue("instance_polymerization_type").trim();
        if (StringUtils.isEmpty(s)) {
            s = "-1";
        }
        // The converge pattern decides two things. -1 together with a father id marks a sub-flow,
        // and 1 enables the branch bookkeeping below.
        flowStateBean.setIConvergePattern(Integer.parseInt(s));

        flowStateBean.setDocTitleUnid(flow.getItemTitleName());
        s = node.getBranchPattern().trim();
        if (StringUtils.isEmpty(s)) {
            s = "-1";
        }
        // The branch pattern is compared with 0 in getBtnKeys to decide whether a shunt send can
        // be offered.
        flowStateBean.setIBranchPattern(Integer.parseInt(s));
        s = node.getTransferAction().trim();
        if (StringUtils.isEmpty(s)) {
            s = "0";
        }
        // Transfer action 0 makes a transferee return the work with transfer_back. Transfer action
        // 1 lets the last transferee complete the node normally, as getMultiCompleteSQL shows.
        flowStateBean.setITransferAction(Integer.parseInt(s));
        // 设置节点的工作模式
        s = node.getMultipleParallel().trim();
        if (StringUtils.isEmpty(s)) {
            s = "0";
        }
        // A parallel mode of 1 lets auditTypeSend allow sending once only one handler or no
        // waiting person is left.
        flowStateBean.setIMultipleParallel(Integer.parseInt(s));

        // 节点开始的时间，用来做流程日志存档
        nodeBeginTime = getFuiHmValue("instance_node_transact_time");

        // 子流程状态
        if (StringUtils.isNotEmpty(getFuiHmValue("instance_father_flow_id"))
                && flowStateBean.getIConvergePattern() == -1) {
            // Only pattern -1 is flagged. getBtnKeys then offers untread_sub_flow, and
            // getEndFlowSQL removes the instance from its father's sub-flow lists when it ends.
            flowStateBean.setSubFlowState(true);
        }

        // 处理分流状态
        boolean isSend = false;
        // Stays empty unless this branch may go on to its father's converge node.
        String convergeNodeId = "";
        // Pattern 1 is the mode in which the father records all branch ids in
        // instance_mul_branch_exitid.
        if (flowStateBean.getIConvergePattern() == 1) {
            // Only a user whose audit type allows sending now can be the one who closes the
            // branch.
            isSend = auditTypeSend();

            if (isSend) {
                // Filled with the father's merged columns by getFatherInstanceMap, which also
                // loads allFlowInstance by docUnid while that is still empty.
                HashMap mainMap = new HashMap();
                // For a branch the father is the instance that did the shunt send.
                int iMap = getFatherInstanceMap(mainMap);
                // -1 means the father row was not found. isSend then keeps the value auditTypeSend
                // gave, and the converge node id stays empty.
                if (iMap > -1) {
                    // 字段内容只有一个分支时，才能真正的发送结束。
                    String id = (String) mainMap
                            .get("instance_mul_branch_exitid");
                    // A comma means at least two branch ids are still recorded. This branch is
                    // then not the last one, so sending it on does not advance the father.
                    if (StringUtils.isNotEmpty(id)
                            && id.indexOf(",") > -1) {
                        // For example "b1,b2" still lists two open branches, so this branch sends
                        // normally. "b2" alone means it is the last one.
                        isSend = false;
                    }
                    // 按父流程的聚合节点取值。
                    convergeNodeId = getConvergeNodeId(mainMap);
                }
            }
        }
        // The flag lets getSendUpdateOrInsertFlowSQL move the father on to the converge node when
        // this branch sends there.
        if (isSend) {
            flowStateBean.setShuntSendConvergeNode(true);
        }
        // 设置文档的状态
        flowStateBean.setFlowState(getFuiHmValue("instance_state"));
        // Set even when empty. getNodeTransitions passes it to the client as the converge node id.
        flowStateBean.setShuntSendConvergeNodeId(convergeNodeId);

        // 设置文档创建人Id
        flowStateBean.setCreatorUnid(getFuiHmValue("instance_doc_creator_id"));

        // Decided from the single merged instance row built by setFlowInstance.
        int iEditOrRead = getIEditOrRead(flowInstance[0], flowInstance[1]);

        // 只要用户是当前节点子流程的发送人，都可以访问。
        String userId = userBean.getUserId();
        // In both branches below, the proxy and past-handler checks run only while iPos is still
        // negative, so the first match decides the role.
        int iPos = -1;
        // A non-negative position means the user id was found in the list.
        iPos = Utils.verdictIsNotEmpty(userId,
                getFuiHmValue("instance_subflow_sender"));
        if (iPos > -1) {
            // A sub-flow sender gets sub_flow_call_back in getBtnKeys, whether or not they can
            // edit.
            flowStateBean.setSubFlowSendAppr(true);
        }

        iPos = -1;
        // 如果用户为当前节点的办理人。可编辑，可继续发文。
        if (iEditOrRead == 1) {
            // Code 1 means the user is in instance_doc_all_transactor. Such a user can edit and
            // read, and is taken as the real handler until a proxy match says otherwise.
            flowStateBean.setEdit(true);
            flowStateBean.setRead(true);
            flowStateBean.setRealApprUnid(userId);

            // 如果用户为当前节点的办理人，是真实的办理人。
            iPos = Utils.verdictIsNotEmpty(userBean.getAllIds(),
                    getFuiHmValue("instance_node_transactor"));
            // Matched with all of the user's ids rather than the user id alone.
            if (iPos > -1) {
                flowStateBean.setNodeAppr(true);
            }

            // 如果用户为当前节点办理人的代理人。
            if (iPos < 0) {
                // The proxy position is reused as an index into instance_node_transactor. The
                // proxy groups ("~!@"-joined) and the transactors (","-joined) must therefore stay
                // aligned entry by entry, as setAllTransactorValue builds them.
                iPos = Utils.verdictProxy(userId,
                        getFuiHmValue("instance_node_proxy"));
                if (iPos > -1) {
                    // A proxy acts as a node handler but is logged under the handler's id.
                    // getLogSQL appends "(代)" to the proxy's own name.
                    flowStateBean.setReplacer(true);
                    flowStateBean.setNodeAppr(true);
                    // 重新确定真实的办理人。
                    flowStateBean.setRealApprUnid(Utils.getStringByIndex(
                            getFuiHmValue("instance_node_transactor"), ",", iPos));
                }
            }

            // 非节点办理人的代理人
            if (iPos < 0) {
                iPos = Utils.verdictProxy(userId,
                        getFuiHmValue("instance_not_node_proxy"));
                // A proxy for a non-node handler becomes a replacer but not a node handler.
                // getBtnKeys then offers only opinion and read_over.
                if (iPos > -1) {
                    flowStateBean.setReplacer(true);
                    // 重新确定真实的办理人。
                    flowStateBean.setRealApprUnid(Utils.getStringByIndex(
                            getFuiHmValue("instance_notnode_transactor"),
                            "~!@", iPos));
                }
            }

            // Transfers are allowed by default. The transfer record below can switch them off.
            flowStateBean.setSendTrans(true);

            // 判断是否为移交的办理人
            if (StringUtils.isNotEmpty(getFuiHmValue("instance_transactor"))) {
                String sql = Transfer.getSelectSqlByTransactor(
                        flowStateBean.getRealApprUnid(),
                        flowStateBean.getInstanceUnid());
                // setTransMap does nothing once transMap is loaded, so the first query run on this
                // engine decides its content.
                setTransMap(sql);

                // transMap stays null when the query returned no data row. In that case the user
                // is not a transferee and the transfer flags stay unset.
                if (transMap != null) {
                    flowStateBean.setTransactorAppr(true);

                    // 最后一个办理人
                    String ids = (String) transMap.get("transfer_transactor");
                    // The transfer list is stored with a trailing comma, and split drops trailing
                    // empty strings. So "u1," gives ["u1"], which is length 1, the last remaining
                    // transactor.
                    String[] av = ids.split(",");
                    if (av.length == 1
                            && flowStateBean.getRealApprUnid().equals(av[0])) {
                        flowStateBean.setLastTransactAppr(true);
                    }

                    // 0为不允许再次移交
                    if ("0".equals((String) transMap.get("transfer_istransfer"))) {
                        flowStateBean.setSendTrans(false);
                    }
                }
            }
        }
        // 如果用户为非节点办理人。可读取数据，不可编辑，不可继续发文。
        else if (iEditOrRead == 0) {
            // Read-only users get only the call-back style buttons in getBtnKeys, as chosen by the
            // flags set below.
            flowStateBean.setRead(true);
            flowStateBean.setRealApprUnid(userId);

            // 原办理人与原代理人
            String previous_transactor_proxy = getFuiHmValue("instance_previous_transactor")
                    + ","
                    + getFuiHmValue("instance_previous_proxy");
            // Matches the user against the previous node's handlers and proxies at once, joined by
            // a comma.
            iPos = Utils.verdictIsNotEmpty(userId, previous_transactor_proxy);
            // Taking the document back from the previous node is blocked while shunt branches are
            // still open.
            if (iPos > -1
                    && StringUtils
                            .isEmpty(getFuiHmValue("instance_mul_branch_exitid"))) {
                flowStateBean.setPreNodeAppr(true);
            }

            // 原节点发送者
            iPos = Utils.verdictIsNotEmpty(userId,
                    getFuiHmValue("instance_node_transact_send_id"));
            // getBtnKeys treats a previous handler and a previous sender alike when it offers
            // front_node_call_back.
            if (iPos > -1) {
                flowStateBean.setPreNodeSender(true);
            }

            // 移交人
            iPos = Utils.verdictIsNotEmpty(userId,
                    getFuiHmValue("instance_transactor"));
            // A user listed in the transfer chain is checked as someone who handed work over and
            // may take it back.
            if (iPos > -1) {
                // Here the user is looked up as the transferor, the person who handed the work
                // over.
                String sql = Transfer.getSelectSqlByTransferor(userId,
                        flowStateBean.getInstanceUnid());
                setTransMap(sql);

                if (transMap != null) {
                    // 被移交人都还在办理人中时，才能取回。
                    String ids = (String) transMap.get("transfer_transactor");
                    // Each transferee id is checked against the current all-transactor list below.
                    String[] av = ids.split(",");
                    String allApprs = getFuiHmValue("instance_doc_all_transactor");
                    String[] allIds = allApprs.split(",");

                    // Set first and cleared when any transferee is no longer among all
                    // transactors. Once someone has finished, the transfer can no longer be taken
                    // back.
                    flowStateBean.setCallSendTrans(true);
                    if (StringUtils.isNotEmpty(allApprs)
                            && StringUtils.isNotEmpty(ids)) {
                        for (int i = 0; i < av.length; i++) {
                            if (!ArrayUtils.contains(allIds, av[i])
                                    && StringUtils.isNotEmpty(av[i])) {
                                flowStateBean.setCallSendTrans(false);
                                break;
                            }
                        }
                    }
                }
            }

            // 当前节点已办理人
            if (iPos < 0) {
                // Users who already finished their part of the current node get node_call_back in
                // getBtnKeys.
                iPos = Utils.verdictIsNotEmpty(userId,
                        getFuiHmValue("instance_has_been_transactor"));
                if (iPos > -1) {
                    flowStateBean.setCurNodePastAppr(true);
                }
            }

            // 非节点办理人的代理人
            if (iPos < 0) {
                iPos = Utils.verdictProxy(userId,
                        getFuiHmValue("instance_not_node_proxy"));
                // Here a proxy match only changes the handler recorded in logs. Read rights were
                // already granted.
                if (iPos > -1) {
                    flowStateBean.setReplacer(true);
                    // 重新确定真实的办理人。
                    flowStateBean.setRealApprUnid(Utils.getStringByIndex(
                            getFuiHmValue("instance_notnode_transactor"),
                            "~!@", iPos));
                }
            }
        }
    }

    /**
     * 取得移交维护表的信息
     * 
     * @param sql
     *            void
     */
    private void setTransMap(String sql) {
        // If the query returns only a header row, or no rows, the map stays null, so a later call
        // with another query still runs.
        if (transMap != null) {
            return;
        }
        // 读取数据库
        String[][] result = dbUtil.executeQuery(sql);
        // Row 0 holds column names and row 1 the first record. Any further rows are ignored.
        if (result.length > 1) {
            transMap = new HashMap();
            for (int i = 0; i < result[0].length; i++) {
                // Names are lowercased in the result array itself, so the keys match lookups such
                // as transfer_transactor and transfer_transferor.
                result[0][i] = result[0][i].toLowerCase();
                transMap.put(result[0][i], result[1][i]);
            }
        }
    }

    /**
     * 获取当前用户所拥有权限执行的按钮。根据XML来解析。
     * 
     * @param nodeUnid
     * @return List
     */
    public List getButtonList(String nodeUnid) {
        List btnList = new ArrayList();
        // The action configuration file is read again on each call. Its keys are the actions that
        // have configured code.
        FlowActionCfgMap flowActMap = new FlowActionCfgMap(flowXMLPath
                + "ucap_flow_action_configure.xml");
        HashMap btnMap = (HashMap) flowActMap.getFlowActionCfgs();

        // These are the configured actions the current state allows. getBtnKeys reads the same
        // file again.
        String[] btnKey = getBtnKeys();

        // Reset so values from an earlier call do not survive.
        flowStateBean.setSendType("");
        flowStateBean.setCompleteType("");

        // 取参与者
        setFlowBean(flowStateBean.getFlowUnid());
        // nodeUnid must belong to the state's current flow, which was loaded just above.
        FlowNode node = flow.getNodeById(nodeUnid);
        if (node != null) {
            List actList = node.getActions();
            // A node with no actions yields an empty list.
            if (actList != null && actList.size() > 0) {
                Iterator iter = actList.iterator();
                while (iter.hasNext()) {
                    Action action = (Action) iter.next();
                    String actId = action.getId();

                    // ====判断按钮是不是应该显示========
                    int addFlag = -1;
                    // Type 1 is a configured action that getBtnKeys allowed. Type 2 is an action
                    // id that is not in the configuration file, treated as a custom action. A
                    // configured action that getBtnKeys did not allow stays at -1 and is hidden.
                    if (ArrayUtils.contains(btnKey, actId)) {
                        addFlag = 1;

                        // 判断是普通发送或是分流发送
                        if (actId.equals("send")) {
                            // sendType "1" is a plain send and "2" a shunt send.
                            // getSubFlowOrShuntSendSQL only checks whether it is non-empty.
                            flowStateBean.setSendType("1");
                        }
                        if (actId.equals("diffluence_send")) {
                            flowStateBean.setSendType("2");
                        }
                        if (actId.equals("multitask_over")) {
                            // completeType "0" and "3" are the codes getCompleteFlowSQL(String)
                            // maps to the multi-handler completion and the reading completion.
                            flowStateBean.setCompleteType("0");
                        }
                        if (actId.equals("read_over")) {
                            flowStateBean.setCompleteType("3");
                        }
                    } else if (!btnMap.containsKey(actId)) {
                        // A custom action qualifies when the flow has ended, when the action has
                        // its own conditions or participants to check below, or when the user is a
                        // node handler.
                        if (WorkFlowConstant.UCAP_FLOW_END_STATE.equals(flowStateBean.getFlowState())
                                || action.getConditions() != null
                                || action.getParticipants() != null) {
                            addFlag = 2;
                        } else if (flowStateBean.isNodeAppr()) {
                            addFlag = 2;
                        } else {
                            addFlag = -1;
                        }
                    }
                    if (addFlag > 0) {
                        // 满足默认的参与者。
                        boolean bl = Utils.participantsVerdict(userBean,
                                getWfParticipantBean(
                                        action.getParticipants(), false, true,
                                        null));

                        // 若是代理人，则以真实的办理人为准。
                        if (!bl && flowStateBean.isReplacer()) {
                            // A temporary user that holds only the real handler's id is checked
                            // instead of the proxy.
                            UserBean ubean = new UserBean();
                            ubean.setUserId(flowStateBean.getRealApprUnid());
                            bl = Utils.participantsVerdict(ubean,
                                    getWfParticipantBean(
                                            action.getParticipants(), false,
                                            true, null));
                        }

                        if (bl) {
                            // Conditions run only after the participant check passed, so
                            // expand-interface conditions are not called for users who fail it.
                            bl = getConditionBoolean(action);
                        }

                        if (bl) {
                            // 自定义动作以其ID作为代码
                            String actValue ;
                                // A configured button uses its configured content as code, and
                                // empty content hides it. A custom action uses its own id.
                                if (addFlag == 1) {
                                    // A configured action that has no configuration entry gets
                                    // empty code and is not shown.
                                    actValue ="";
                                    if (btnMap.containsKey(actId)) {
                                        actValue = flowActMap
                                                .getFlowActionCfgById(actId)
                                                .getContent();

                                    }

                                }else{
                                    actValue = action.getId();
                                }

                            // An action whose resolved code is empty is not added.
                            if (StringUtils.isNotEmpty(actValue)) {
                                ButtonBean btnBean = new ButtonBean();
                                btnBean.setName(action.getName());
                                btnBean.setType(addFlag);
                                btnBean.setCode(actValue);
                                btnBean.setId(actId);

                                // Only configured actions can carry a picture.
                                if (btnMap.containsKey(actId)) {
                                    FlowActionCfg flowActionCfg = (FlowActionCfg) btnMap
                                            .get(actId);
                                    // 按钮图片
                                    if (flowActionCfg != null
                                            && StringUtils
                                                    .isNotEmpty(flowActionCfg
                                                            .getPicture())) {
                                        btnBean.setPicture(flowActionCfg
                                                .getPicture());
                                    }
                                }
                                btnList.add(btnBean);
                            }
                        }
                    }
                }
            } else {
                return btnList;
            }
        }
        // The list keeps the order of the node's actions.
        return btnList;
    }

    /**
     * 取得当前状态下可用的动作按钮ID
     * 
     * @return String[]
     */
    public String[] getBtnKeys() {
        FlowActionCfgMap flowActMap = new FlowActionCfgMap(flowXMLPath
                + "ucap_flow_action_configure.xml");
        HashMap btnMap = (HashMap) flowActMap.getFlowActionCfgs();

        // Sized by the number of configured actions, and resized only in the synchronous sub-flow
        // case below. Unused slots stay null. They never match an action id in getButtonList's
        // membership test.
        String[] btnKey = new String[btnMap.keySet().size()];
        int i = 0;

        // 首先需要判断下流程状态
        if (WorkFlowConstant.UCAP_FLOW_WAIT_STATE.equals(flowStateBean.getFlowState())) {
            btnKey[i++] = "resume_flow";
            return btnKey;
        }

        if (flowStateBean.isEdit()) {
            if (flowStateBean.isNodeAppr()) {
                // auditTypeSend decides whether this user may move the node on now. Otherwise
                // multitask_over is the only main action.
                if (auditTypeSend()) {
                    // 有移交状态时，就不能再发送了。(最后一个办理人除外)
                    if (!flowStateBean.isLastTransactAppr()
                            && flowStateBean.isTransactorAppr()) {
                        // A transferee who is not the last one can only finish their own part.
                        btnKey[i++] = "multitask_over";
                    } else {
                        // The shunt send needs a positive branch pattern and must not already be
                        // inside a converge branch (converge pattern -1).
                        if (flowStateBean.getIBranchPattern() > 0
                                && flowStateBean.getIConvergePattern() == -1) {
                            btnKey[i++] = "diffluence_send";
                        } else if (flowStateBean.isTransactorAppr()
                                && flowStateBean.getITransferAction() == 0) {
                            // A transferee on a node whose transfer action is 0 is offered
                            // transfer_back in place of send.
                            btnKey[i++] = "transfer_back";
                        } else {
                            btnKey[i++] = "send";
                        }
                        // These two keys need history: a sender list for untread, and a previous
                        // node for untread_front_node.
                        if (StringUtils.isNotEmpty(getFuiHmValue("instance_alltrannode_sender"))) {
                            btnKey[i++] = "untread";
                        }

                        if (StringUtils.isNotEmpty(getFuiHmValue("instance_previous_node_unid"))) {
                            btnKey[i++] = "untread_front_node";
                        }

                        // 流程切换按钮
                        btnKey[i++] = "change_flow";
                    }
                } else {
                    btnKey[i++] = "multitask_over";
                }

                // 当前用户为子流程的发送人
                if (flowStateBean.isSubFlowSendAppr()) {
                    // Becomes true when this user started a sub-flow whose sync sign is "0".
                    boolean isSubFlowSys = false;
                    // The sender list and the sync-sign list are parallel and index-aligned. Entry
                    // k of both belongs to the same sub-flow call.
                    String[] senders = getFuiHmValue("instance_subflow_sender").split(",");
                    String[] syncs = getFuiHmValue("instance_subflow_sync_sign").split(",");

                    for (int k = 0; k < senders.length; k++) {
                        if (senders[k].equals(getUserBean().getUserId())
                                && "0".equals(syncs[k])) {
                            isSubFlowSys = true;
                            break;
                        }
                    }

                    // 若是同步调用状态，则只允许有取回操作。
                    if (isSubFlowSys) {
                        // The keys gathered so far are thrown away. Five slots hold the call-back
                        // key plus the four keys below that can still be added.
                        btnKey = new String[5];
                        i = 0;
                    }

                    // Offered to every sub-flow sender on the node, whatever the sync sign.
                    btnKey[i++] = "sub_flow_call_back";
                }

                // sendTrans is false only when the transfer record forbids another transfer.
                if (flowStateBean.isSendTrans()) {
                    btnKey[i++] = "transfer";
                }

                // 已是移交办理人情况下，不允许再发送子流程。
                if (!flowStateBean.isTransactorAppr()) {
                    // Sub-flow sends are offered to node handlers who are not working as
                    // transferees.
                    btnKey[i++] = "send_sub_flow";
                }

                if (flowStateBean.isSubFlowState()) {
                    btnKey[i++] = "untread_sub_flow";
                }

                // Offered to every node handler who can edit, including in the synchronous
                // sub-flow case.
                btnKey[i++] = "wait_flow";
            } else {
                // Editors who are not node handlers, such as non-node handlers and their proxies,
                // may only add an opinion or finish reading.
                btnKey[i++] = "opinion";
                btnKey[i++] = "read_over";
            }
        } else {
            // 只读模式下的按钮显示
            if (flowStateBean.isSubFlowSendAppr()) {
                // In read-only mode a sub-flow sender can still call the sub-flow back.
                btnKey[i++] = "sub_flow_call_back";
            }

            // 当前节点还无意见，且流程不在状态2时，才可取回。
            if (flowStateBean.isPreNodeAppr()
                    || flowStateBean.isPreNodeSender()) {
                // Opinions on the current node since its start time are looked up through dbUtil.
                OpinionWrapper oWrapper = new OpinionWrapper();
                List opinionList = oWrapper.getOpinionListByInstanceId(
                        flowStateBean.getInstanceUnid(),
                        flowStateBean.getCurNodeUnid(), dbUtil, getFuiHmValue("instance_node_transact_time"));

                // Taking the document back from the previous node is only allowed while the
                // current node has no opinion since it started (instance_node_transact_time). It
                // is also never allowed in state "2".
                if ((opinionList == null || opinionList.size() == 0)
                        && !"2".equals(flowStateBean.getFlowState())) {
                    btnKey[i++] = "front_node_call_back";
                }
            }

            // Set in setOldDocFlowState while every transferee is still among all transactors.
            if (flowStateBean.isCallSendTrans()) {
                btnKey[i++] = "trans_call_back";
            }

            if (flowStateBean.isCurNodePastAppr()) {
                btnKey[i++] = "node_call_back";
            }
        }

        // The array keeps trailing null slots. Callers only test membership.
        return btnKey;
    }

    /**
     * 新建流程的创建Sql语段，多条SQL用~!@#分隔。
     * 
     * @param flowUnid
     * @param curUnid
     * @param docUnid
     * @param instanceId
     * @return String
     */
    public String getNewFlowSaveSQL(String flowUnid, String curUnid,
            String docUnid, String instanceId) {
        // 发送者就是创建人
        sendBean.setNodeTransactorids(userBean.getUserId());
        // The creator is the first node handler. No non-node handlers are set, and the audit type
        // is the same first entry initialNewDoc uses.
        sendBean.setNotNodeTransactorids("");
        sendBean.setAuditType(WorkFlowConstant.UCAP_APPRTYPE[0]);
        // With a non-empty docUnid, setCreateInstanceMap calls setNextNodeValueMap, which makes
        // curUnid the current node. With an empty one, only the creator is set as handler.
        sendBean.setNextNodeUnid(curUnid);
        // Writes into the shared fuiHm. Keys already in the map that are not overwritten here are
        // kept and saved with the new row.
        setCreateInstanceMap(fuiHm, sendBean, flowUnid, docUnid, instanceId);

        return getSaveFuiDocSql(1, false);
    }

    /**
     * 普通正常发送的流程，多条SQL用~!@#分隔。
     * 
     * @param sendParaBean
     * @return String
     */
    public String getSendFlowSQL(SendParaBean sendParaBean) {
        // 分流发送到聚合节点
        if ("1".equals(sendParaBean.getIsSendConvergeNodeId())) {
            // A branch that reaches its converge node is closed instead of sent. The send beans
            // and next flow values are not used on this path.
            return getShutSendCompleteSQL();
        }

        // Stored on the engine. The type-specific builders read element 0 or iterate the whole
        // list.
        setSendBeanList(sendParaBean.getSendBeanList());

        // 取下一个流程的ID，主要用于流程切换。
        String nextFlowUnid = sendParaBean.getNextFlowUnid();
        // Without a target flow the document stays in its current flow.
        if (StringUtils.isEmpty(nextFlowUnid)) {
            nextFlowUnid = flowStateBean.getFlowUnid();
        }
        // Flow switching and sub-flow sends read the target flow from the state bean.
        flowStateBean.setNextFlowUnid(nextFlowUnid);

        // 取下一个流程的处理方法。
        String nextFlowType = sendParaBean.getNextFlowType();

        // Used as an index into sendMsgName and as the branch selector in
        // getSendUpdateOrInsertFlowSQL, so it must be a numeric string.
        flowStateBean.setNextFlowType(nextFlowType);

        return getSendUpdateOrInsertFlowSQL();
    }

    /**
     * 取得当前用户发送的、正在执行的子流程
     * 
     * @return List
     */
    public List getSubFlowCallBackList() {
        // One entry per sub-flow started by the real handler, in the order stored on the instance.
        List myList = new ArrayList();

        // 当前发送人信息
        String[] sendId = getFuiHmValue("instance_subflow_sender").split(",");
        // Entry i of the instance id list belongs to entry i of the sender list, so both are read
        // with the same index.
        String[] unids = getFuiHmValue("instance_sub_instance_unid").split(",");
        String[] syncs = getFuiHmValue("instance_subflow_sync_sign").split(",");

        for (int i = 0; i < sendId.length; i++) {
            // The real handler is compared, so a proxy sees the sub-flows of the person they act
            // for.
            if (sendId[i].equals(flowStateBean.getRealApprUnid())) {
                SubFlowBackInstanceId sub = new SubFlowBackInstanceId();
                sub.setSubFlowInstanceId(unids[i]);
                sub.setMethod(syncs[i]);

                // 取出相应的子流程ID与名称
                for (int j = 1; j < allFlowInstance.length; j++) {
                    // allFlowInstance must be loaded. Row 0 is the header, so the search starts at
                    // row 1.
                    String str = Utils.getResultByFieldName(
                            allFlowInstance[0], allFlowInstance[j],
                            "instance_unid");
                    if (str.equals(unids[i])) {
                        String subFlowUnid = Utils.getResultByFieldName(
                                allFlowInstance[0], allFlowInstance[j],
                                "instance_flow_cofigure_unid");
                        Flow flow = getFlowConfig(subFlowUnid);
                        sub.setSubFlowUnid(subFlowUnid);
                        sub.setSubFlowName(flow.getName());
                        break;
                    }
                }

                // An entry whose instance is not found in allFlowInstance is still added, without
                // a flow id or name.
                myList.add(sub);
            }
        }

        return myList;
    }

    /**
     * 子流程返回的SQL结构
     * 
     * @return String
     */
    public String getCompleteFlowSQL(String type, String subFlowUnid) {
        StringBuffer sb = new StringBuffer();

        // The number is bumped before the log, so the log line shows the new number.
        setFlowSeqNumber(fuiHm, true);

        // type must be a numeric string within completeMsgName's range.
        String operationName = completeMsgName[Integer.parseInt(type)];
        sb.append(getLogSQL(fuiHm, operationName, false, "", "")).append(
                "~!@#");

        // The value is used as a sub-flow instance id. It is removed from this instance's sub-flow
        // lists and looked up in allFlowInstance.
        sb.append(getSubFlowReturnSQL(subFlowUnid));

        return sb.toString();
    }

    /**
     * 正常结束流程的Sql语段，有发送信息时同时发送父流程。
     * 
     * @param sendParaBean
     * @param isLog
     *            是否记录日志
     * @return String
     */
    public String getCompleteFlowSQL(SendParaBean sendParaBean, boolean isLog) {
        // 以固定类型完成
        String type = "7";
        StringBuffer sb = new StringBuffer();

        // The current instance is numbered here whether or not the log is written.
        setFlowSeqNumber(fuiHm, true);

        String operationName = completeMsgName[Integer.parseInt(type)];
        // Without isLog the completion log is left out, but the end SQL is still produced.
        if (isLog) {
            sb.append(getLogSQL(fuiHm, operationName, false, "", "")).append(
                    "~!@#");
        }

        // 强制修改下当前节点ID的值，更新状态。
        setFuiHmValue("instance_current_node_unid",
                flowStateBean.getEndFlowNodeUnid());
        // getEndFlowSQL ends every instance of the document when this is a main flow, and only
        // this instance when it has a father.
        sb.append(getEndFlowSQL(fuiHm));

        // 更新父流程的状态
        if (sendParaBean != null && sendParaBean.getSendBeanList() != null
                && sendParaBean.getSendBeanList().size() > 0) {
            // With send beans the father instance is also moved on to the chosen node, so a
            // finishing sub-flow sends its father forward.
            HashMap fatherMap = new HashMap();
            // With no father id, getFatherInstanceMap returns this instance's own row. -1 means no
            // row was found, and then only the end SQL is returned.
            int ipos = getFatherInstanceMap(fatherMap);
            if (ipos > -1) {
                // 1：去除子流程的相关引用。
                setSubFlowInfo(fatherMap, flowStateBean.getInstanceUnid());

                // 2：发送父流程，以及日志的记录
                setSendBeanList(sendParaBean.getSendBeanList());
                // nextFlowType must be a numeric string that indexes sendMsgName.
                operationName = sendMsgName[Integer.parseInt(sendParaBean
                        .getNextFlowType())];

                // Only the first send bean is used to move the father.
                SendBean realSendBean = (SendBean) this.getSendBeanList().get(0);
                // Records this user as the previous handler in the father before the father's
                // current node changes.
                saveCurNodeState(fatherMap);
                setNextNodeValueMap(fatherMap, realSendBean,
                        sendParaBean.getNextFlowUnid());
                // The father's own number is bumped, not this instance's.
                setFlowSeqNumber(fatherMap, true);
                // Order for the father: log, then save with comparison.
                sb.append("~!@#")
                        .append(
                                getLogSQL(fatherMap, operationName, true, "", ""))
                        .append("~!@#")
                        .append(getSaveFuiDocSql(fatherMap, 2, true));
            }
        }

        return sb.toString();
    }

    /**
     * 子流程正常结束，返回到主流程。
     * 
     * @return String
     */
    public String getCompleteFlowBySubFlowSQL() {
        // 以固定类型完成
        String type = "7";
        StringBuffer sb = new StringBuffer();
        HashMap mainMap = new HashMap();
        // mainMap must end up filled. It holds the father's row, or this instance's own row when
        // there is no father id.
        getFatherInstanceMap(mainMap);

        // The number of the map being ended is bumped, not fuiHm's.
        setFlowSeqNumber(mainMap, true);

        String operationName = completeMsgName[Integer.parseInt(type)];
        sb.append(getLogSQL(mainMap, operationName, false, "", "")).append(
                "~!@#");

        // 强制修改下当前节点ID的值，更新状态。
        mainMap.put("instance_current_node_unid",
                flowStateBean.getEndFlowNodeUnid());
        // Ends the father. When the father is a main flow this ends every instance of the
        // document.
        sb.append(getEndFlowSQL(mainMap));

        return sb.toString();
    }

    /**
     * 完成流程的Sql语段，多条SQL用~!@#分隔。
     * 
     * @param type
     * @return String
     */
    public String getCompleteFlowSQL(String type) {
        // An empty type produces no SQL at all.
        if (StringUtils.isEmpty(type)) {
            return "";
        }

        String logSql = "";
        // 除类型6、1、3外都在此记录日志。
        if (!"6".equals(type) && !"1".equals(type) && !"3".equals(type)) {
            // Types 6 and 1 log inside getPrevNodeReturnSQL and type 3 inside
            // getCoApprCompleteSQL, so they are left out here and do not get a second log line.
            setFlowSeqNumber(fuiHm, true);

            // type indexes completeMsgName, so a type outside its range throws before any SQL is
            // built.
            String operationName = completeMsgName[Integer.parseInt(type)];
            logSql = getLogSQL(fuiHm, operationName, false, "", "")
                    + "~!@#";
        }

        // A type not listed below returns only the log SQL. For example type "7" yields the log
        // statement and a trailing separator.
        String sql = "";
        if ("0".equals(type)) {
            sql = getMultiCompleteSQL();
        } else if ("6".equals(type) || "1".equals(type)) {
            sql = getPrevNodeReturnSQL(type);
        } else if ("3".equals(type)) {
            sql = getCoApprCompleteSQL();
        } else if ("2".equals(type)) {
            sql = getNowNodeReturnSQL();
        } else if ("4".equals(type) || "8".equals(type)) {
            // Types 4 and 8 both end the flow the same way. Only the log name differs.
            sql = getEndFlowSQL(fuiHm);
        } else if ("9".equals(type)) {
            sql = getCallTransSQL();
        } else if ("10".equals(type) || "11".equals(type)) {
            sql = getWaitFlowSQL(fuiHm, type);
        } else if ("12".equals(type)) {
            sql = getTransferBackSQL();
        }

        // The log comes first, so it carries the number bumped above.
        return logSql + sql;
    }

    /**
     * 办理结束后，流程回到移交出来的那个人
     * 
     * @return String
     */
    private String getTransferBackSQL() {
        StringBuffer sql = new StringBuffer();
        // 首先取出是谁移交进来的
        String s = Transfer.getSelectSqlByTransactor(
                flowStateBean.getRealApprUnid(), flowStateBean.getInstanceUnid());
        // If transMap was already loaded, that record is used instead of this query's result.
        setTransMap(s);
        // The transferor is the person the work goes back to.
        String transAppr = (String) transMap.get("transfer_transferor");

        // 把被移交人从办理人中去除
        String ids = (String) transMap.get("transfer_transactor");
        String[] av = ids.split(",");
        // Every transferee in the record is removed from the node handlers, not only the current
        // user.
        String allApprs = getFuiHmValue("instance_node_transactor");
        for (int i = 0; i < av.length; i++) {
            allApprs = Utils.delStr(allApprs, av[i]);
        }
        setFuiHmValue("instance_node_transactor", allApprs);

        // 返回到原移交人，也就是可直接办理状态。
        setAddMapValue(fuiHm, "instance_node_transactor", transAppr,
                ",", false);

        // The real handler is recorded as a past node handler and the logged-in user as a past
        // non-node handler. For a proxy these are different people.
        setAddMapValue(fuiHm, "instance_doc_all_node_tran", flowStateBean
                .getRealApprUnid(), ",", false);

        setAddMapValue(fuiHm, "instance_doc_allnotnode_tran", userBean
                .getUserId(), ",", false);

        // 删除维护表记录
        sql.append(Transfer.getDeleteSQL(flowStateBean.getInstanceUnid(),
                transAppr));
        sql.append("~!@#");

        // The transferor also leaves the transfer chain list.
        String allTrans = getFuiHmValue("instance_transactor");
        allTrans = Utils.delStr(allTrans, transAppr);// 去除已完结的人
        setFuiHmValue("instance_transactor", allTrans);

        // No log statement is produced on this path.
        sql.append(getSaveFuiDocSql(2, true));
        return sql.toString();
    }

    /**
     * 设置流程序号的值
     * 
     * @param map
     * @param isSelfFlow
     *            void
     */
    private void setFlowSeqNumber(HashMap map, boolean isSelfFlow) {
        // A missing number starts from "0", so the first bump gives "1".
        String num = (String) map.get("instance_flow_sequence_number");

        if (StringUtils.isEmpty(num)) {
            num = "0";
        }

        // Worked example: "2.3" becomes "2.4", and "5" becomes "6".
        if (isSelfFlow) {
            // 本流程从末位加一
            String after = StringUtils.substringAfterLast(num, ".");
            String before = StringUtils.substringBeforeLast(num, ".");
            if (StringUtils.isEmpty(after)) {
                // No dot means a flat number, so the whole value is incremented.
                num = (Long.valueOf(num) + 1) + "";
            } else {
                // Only the last level is incremented. The levels in front of it are kept as they
                // are.
                num = before + "." + (Long.valueOf(after) + 1);
            }
        } else {
            // 以当前流程的序号为前缀，新增一级。
            num = getFuiHmValue("instance_flow_sequence_number");
            // The child's prefix comes from fuiHm, the current instance, not from map. An empty
            // current number gives the child "1.0".
            if (StringUtils.isEmpty(num)) {
                num = "1";
            }
            // The new level starts at 0. getLogSQL hides a trailing ".0", so the child's first log
            // line shows the parent's number.
            num = num + ".0";
        }

        // Written back into the same map, so the next save stores it.
        map.put("instance_flow_sequence_number", num);
    }

    /**
     * 生成日志记录的Sql语句
     * 
     * @param flowMap
     * @param operationName
     *            操作的名称
     * @param setNextFlag
     * @param nextTranId
     *            下一办理人ID
     * @param notNextTranId
     *            后续非办理人
     * @return String
     */
    private String getLogSQL(HashMap flowMap, String operationName,
            boolean setNextFlag, String nextTranId, String notNextTranId) {
        Log log = new Log();
        UNIDGenerate ug = new UNIDGenerate();
        // Each log row gets a new id.
        String unid = ug.getUnid();
        // The log belongs to the map's instance, which may be a father or a child rather than the
        // current instance.
        String instanceId = (String) flowMap.get("instance_unid");

        log.setLogUnid(unid);
        log.setLogFlowInstanceId(instanceId);
        // The document id always comes from the state bean.
        log.setLogDocId(flowStateBean.getDocUnid());

        // Callers normally bump this number with setFlowSeqNumber just before the call.
        String num = (String) flowMap.get("instance_flow_sequence_number");
        String after = StringUtils.substringAfterLast(num, ".");
        // A trailing ".0" is dropped for display only. For example "4.0" is logged as "4", and the
        // stored number keeps its ".0".
        if ("0".equals(after)) {
            num = StringUtils.substringBeforeLast(num, ".");// .0不显示
        }

        log.setLogSequenceNumber(num);
        // 排序值的生成：每级左补零到5位，再右补零到50位
        String[] numav = StringUtils.split(num, ".");
        StringBuffer sb = new StringBuffer();
        // With the widths named in the comment above, "4.12" becomes "00004" followed by "00012",
        // then zeros up to 50 characters, so sorting the text follows the levels numerically.
        for (int i = 0; i < numav.length; i++) {
            sb.append(StringUtils.leftPad(numav[i], LogConstant.LOG_SEQNUM_DECIMAL_BITNUM, "0"));
        }
        // Every sort value has the same length, so a plain text sort orders log rows.
        String sortNum = StringUtils.rightPad(sb.toString(), LogConstant.LOG_SEQNUM_BITNUM, "0");
        log.setLogSequenceNumberSort(sortNum);

        // 当前节点处理
        String curFlowId = getFuiHmValue("instance_flow_cofigure_unid");
        // The step logged is the state's current node, even when flowMap belongs to a father or
        // child.
        String nodeUnid = flowStateBean.getCurNodeUnid();
        // This switches the shared flow field to the current instance's flow, because the node
        // being left always belongs to that flow.
        setFlowBean(curFlowId);
        // The node must exist in that flow, since its name is read without a check.
        FlowNode node = flow.getNodeById(nodeUnid);
        log.setLogStepId(nodeUnid);
        log.setLogStepName(node.getName());
        String fatherFlowUnid = (String) flowMap
                .get("instance_father_flow_id");
        if (StringUtils.isNotEmpty(fatherFlowUnid)) {
            log.setLogFatherFlowId(fatherFlowUnid);
        }

        // 时间等
        log.setLogBeginTime(nodeBeginTime);
        // The begin time is set only by setOldDocFlowState, so without that call it stays null.
        log.setLogEndTime(Utils.getCurrentTime());

        // 办理人的关键信息
        log.setLogTransactorId(flowStateBean.getRealApprUnid());

        // The transactor id is the real handler, but the name is the logged-in user's own, marked
        // when acting as a proxy.
        if (flowStateBean.isReplacer()) {
            log.setLogTransactorName(userBean.getUserName() + "(代)");
        } else {
            log.setLogTransactorName(userBean.getUserName());
        }
        log.setLogTranDeptId(userBean.getBelongDeptIds());
        log.setLogTranDeptName(userBean.getBelongDeptName());

        // 日志操作信息
        log.setLogOperationName(operationName);
        log.setLogOperationId("");
        log.setLogAuditType(flowStateBean.getAuditType() + "");
        // The "auditType" message holds the audit type names separated by a full-width comma. The
        // numeric audit type is used as an index into that list, so the message needs one name for
        // every audit type value in use.
        String[] apprType = ((String) getMsgMap().get("auditType"))
                .split("，");
        // Worked example: with names "a，b，c" and audit type "2", the logged name is "c".
        log.setLogAuditTypeName(apprType[Integer.parseInt(flowStateBean
                .getAuditType())]);

        // 下一流程内容
        String nextFlowId = (String) flowMap.get("instance_flow_cofigure_unid");
        // The flow logged is the map's flow. It differs from curFlowId when a father or a sub-flow
        // in another flow is logged.
        log.setLogFlowId(nextFlowId);
        Flow curFlow = getFlowConfig(nextFlowId);

        String flowName = curFlow.getName();
        log.setLogFlowName(flowName);

        // 结束
        if (StringUtils.isNotEmpty(flowStateBean.getEndFlowNodeUnid())) {
            // The end node is looked up in the map's flow. With setNextFlag also true, the next
            // step below replaces it.
            node = curFlow.getNodeById(flowStateBean
                    .getEndFlowNodeUnid());
            if (node != null) {
                log.setLogNextStepId(flowStateBean.getEndFlowNodeUnid());
                log.setLogNextStepName(node.getName());
            }
        }

        // With setNextFlag the next step and the next transactors are read back from flowMap. So
        // setNextNodeValueMap must already have written them.
        if (setNextFlag) {
            // The next step is read from the map's flow.
            nodeUnid = (String) flowMap.get("instance_current_node_unid");
            node = curFlow.getNodeById(nodeUnid);
            log.setLogNextStepId(nodeUnid);
            log.setLogNextStepName(node.getName());
            // nextAudit must be present, since equals is called on it and it also indexes
            // apprType.
            String nextAudit = (String) flowMap.get("instance_cur_node_audit_type");

            // 下一办理人，包含其代理人
            String nextAppr = (String) flowMap
                    .get("instance_node_transactor");
            if (StringUtils.isNotEmpty(nextAppr)) {
                // Proxies are appended after the transactors, joined with "~!@". This matches the
                // separator setAllTransactorValue uses for proxy groups.
                String[] proxy = interfaceWF.getUserInfo(nextAppr.split(","),
                        "0", interfaceArgs);
                if (proxy != null && proxy.length > 0) {
                    nextAppr = nextAppr + ","
                            + Utils.arrayToString(proxy, "~!@");
                }
            }
            // Names are looked up for handlers only. Their proxies' names are added per handler in
            // the loop below.
            String nodeAppr = (String) flowMap.get("instance_node_transactor");

            // 顺序办理时，要把未办理的人也加进去。
            if (nextAudit.equals(WorkFlowConstant.UCAP_APPRTYPE[2])) {
                String otherAppr = (String) flowMap
                        .get("instance_moreorder_not_tran");
                if (StringUtils.isNotEmpty(otherAppr)) {
                    // In sequential handling the waiting people follow the current one in both the
                    // id and the name lists.
                    nextAppr = nextAppr + "," + otherAppr;
                    nodeAppr = nodeAppr + "," + otherAppr;
                }
            }

            log.setLogNextTransactorId(nextAppr);
            log.setLogNextTransactorName("");
            if (StringUtils.isNotEmpty(nodeAppr)) {
                // Type "0" asks for people's names. The same type passed to getUserInfo returns
                // their proxies.
                String[] val = interfaceWF
                        .getCn(nodeAppr.split(","), "0", interfaceArgs);
                String[] nodeAtt = nodeAppr.split(",");

                // getCn is expected to return one name per id in the same order. Entry i of val is
                // decorated with the proxy of nodeAtt[i].
                for (int i = 0; i < val.length; i++) {
                    String[] proxyUnid = interfaceWF.getUserInfo(new String[] {
                            nodeAtt[i]}, "0", interfaceArgs);
                    String[] proxyName = interfaceWF.getCn(proxyUnid, "0",
                            interfaceArgs);
                    if (proxyName != null && proxyName.length > 0) {
                        // Worked example: handler u1 whose proxy is named P appears as u1's name
                        // followed by "(P)".
                        val[i] += "(" + proxyName[0] + ")";
                    }
                }
                log.setLogNextTransactorName(Utils.arrayToString(val, ","));
                // Non-handler ids are recorded only when there is at least one node handler.
                log.setLogNextNotTransactorId(notNextTranId);

                // 非办理人的名称取得
                log.setLogNextNotTransactorName("");
                if (StringUtils.isNotEmpty(notNextTranId)) {
                    val = interfaceWF.getCn(notNextTranId.split(","), "0",
                            interfaceArgs);
                    log.setLogNextNotTransactorName(Utils.arrayToString(val,
                            ","));
                }
            }

            log.setLogNextAuditType(nextAudit);
            // The next audit type's name is taken from the same list as the current one.
            log.setLogNextAuditTypeName(apprType[Integer.parseInt(nextAudit)]);
        } else {
            // Without setNextFlag the caller passes the next transactor ids directly. The transfer
            // branch uses this to log the people the work was handed to.
            log.setLogNextTransactorId(nextTranId);
            // With no ids given, the next transactor name stays unset.
            if (StringUtils.isNotEmpty(nextTranId)) {
                String[] val = interfaceWF.getCn(nextTranId.split(","), "0",
                        interfaceArgs);
                log.setLogNextTransactorName(Utils.arrayToString(val, ","));
            }
        }

        // A status statement from OpinionWrapper comes first, then the log insert.
        return OpinionWrapper.getStatusSetSql(1, flowStateBean)
                + "~!@#" + log.getOperateSQL(log);
    }

    /**
     * 以当前流程实例生成保存的SQL
     * 
     * @param sqltype
     * @return String
     */
    private String getSaveFuiDocSql(int sqltype, boolean compareFlag) {
        // Saves the current instance map fuiHm.
        return getSaveFuiDocSql(fuiHm, sqltype, compareFlag);
    }

    /**
     * 以给定的流程实例Map生成保存的SQL（含待办）
     * 
     * @param map
     * @param sqltype
     * @param compareFlag
     * @return String
     */
    private String getSaveFuiDocSql(HashMap map, int sqltype, boolean compareFlag) {
        String sql = "";
        // A null map records an error and yields an empty string, which callers append as it is.
        if (map == null) {
            flowStateBean.setErrorMsg("传进来的Map为空！\n出错语句：getSaveFuiDocSql()");
            return sql;
        }

        // 把全部办理人的整理好。
        setAllTransactorValue(map);

        // 更新Todo
        String todoSql = getTodoSQL(sqltype, map);

        // 扩展字段是分多个字段存储的，所以在存储前要处理好
        Map expandFieldMap = getExtendFieldList().getExtendFieldMap();
        // The field definitions are iterated, not the map, so each extend field present in the map
        // is split.
        Iterator itera = expandFieldMap.keySet().iterator();
        String fieldKey = "";
        // A field that fails to split is skipped silently, and the save goes ahead with whatever
        // that field holds.
        while (itera.hasNext()) {
            try {
                fieldKey = (String) itera.next();
                // setRealMap removes the merged key from map and adds the numbered segment keys.
                // map is changed in place and no longer holds the merged value after the save.
                setRealMap(map, fieldKey);
            } catch (Exception e) {
            }
        }

        // sqltype 1 inserts and 2 updates. OldFuiMap always holds the current instance's loaded
        // values, even when map belongs to another instance.
        sql = Instance.getSaveFuiDocSql(map, sqltype, compareFlag, OldFuiMap);
        if (StringUtils.isNotEmpty(todoSql)) {
            return todoSql + "~!@#" + sql;
        }

        return sql;
    }

    /**
     * 更新待办的值。
     * 
     * @param sqltype
     *            1插入 2更新
     * @return String
     */
    private String getTodoSQL(int sqltype, HashMap flowMap) {
        Todo todo = new Todo();
        String instanceId = (String) flowMap.get("instance_unid");

        String allTransactor = (String) flowMap
                .get("instance_doc_all_transactor");
        if (StringUtils.isEmpty(allTransactor)
                && StringUtils.isEmpty(getFuiHmValue("instance_subflow_sender"))) {
            return todo.getDeleteSQL(instanceId);
        }

        String sql = "";

        todo.setTodoDocId((String) flowMap.get("instance_doc_unid"));

        todo.setTodoFlowInstanceId(instanceId);

        // The title comes from the state bean, so every instance saved in one action gets the same
        // title.
        todo.setTodoDocTitle(flowStateBean.getDocSubjectValue());

        String todoFlowId = (String) flowMap
                .get("instance_flow_cofigure_unid");
        String todoNodeId = (String) flowMap.get("instance_current_node_unid");
        // The send time is the node start time of the current instance, whatever flowMap is passed
        // in.
        String todoSendTime = nodeBeginTime;
        // The ids of the people who sent the instance to its current node.
        String todoSendUserId = (String) flowMap
                .get("instance_node_transact_send_id");
        String todoSendUser = "";
        String todoSenderDeptId = "";
        if (StringUtils.isNotEmpty(todoSendUserId)) {
            String[] unids = todoSendUserId.split(",");
            // Names of the senders, then their departments with type "1".
            String[] val = interfaceWF.getCn(unids, "0", interfaceArgs);
            todoSendUser = Utils.arrayToString(val, ",");
            val = interfaceWF.getUserInfo(unids, "1", interfaceArgs);
            todoSenderDeptId = Utils.arrayToString(val, ",");
        }

        String todoTransactorId = allTransactor;
        String todoTransactorName = "";
        String todoTranDeptId = "";
        String todoTranDeptName = "";
        String todoProxyId = "";
        String todoProxyName = "";
        if (StringUtils.isNotEmpty(todoTransactorId)) {
            String[] unids = allTransactor.split(",");
            // Names, department ids, department names, proxy ids and proxy names are each built as
            // comma lists for all handlers.
            String[] val = interfaceWF.getCn(unids, "0", interfaceArgs);
            todoTransactorName = Utils.arrayToString(val, ",");
            val = interfaceWF.getUserInfo(unids, "1", interfaceArgs);
            todoTranDeptId = Utils.arrayToString(val, ",");
            // The department ids from the line above are turned into names with type "1".
            val = interfaceWF.getCn(val, "1", interfaceArgs);
            todoTranDeptName = Utils.arrayToString(val, ",");
            // getUserInfo with type "0" returns the handlers' proxies, whose names are looked up
            // next.
            val = interfaceWF.getUserInfo(unids, "0", interfaceArgs);
            todoProxyId = Utils.arrayToString(val, ",");
            val = interfaceWF.getCn(val, "0", interfaceArgs);
            todoProxyName = Utils.arrayToString(val, ",");
        }

        // 流程名
        Flow curFlow = getFlowConfig(todoFlowId);
        // The flow must be in the cache, since its name is read without a check.
        String todoFlowName = curFlow.getName();

        // 赋值
        todo.setTodoFlowName(todoFlowName);
        todo.setTodoFlowId(todoFlowId);
        todo.setTodoNodeId(todoNodeId);
        todo.setTodoDocSendTime(todoSendTime);

        // Set to the sender here. An insert then overwrites it with the creator id.
        todo.setTodoDocCreateUserId(todoSendUserId);

        todo.setTodoDocSendUser(todoSendUser);
        todo.setTodoDocSenderDeptId(todoSenderDeptId);
        todo.setTodoTransactorId(todoTransactorId);
        todo.setTodoTransactorName(todoTransactorName);
        todo.setTodoTranDeptId(todoTranDeptId);
        todo.setTodoTranDeptName(todoTranDeptName);
        todo.setTodoProxyId(todoProxyId);
        todo.setTodoProxyName(todoProxyName);

        // Warning and overdue times are left empty here.
        todo.setTodoNodeWarnTime("");
        todo.setTodoNodeOverTime("");

        // Only an insert gets a new id and the creator fields. An update keeps the stored ones.
        if (sqltype == 1) {// 插入时
            UNIDGenerate ug = new UNIDGenerate();
            String unid = ug.getUnid();
            todo.setTodoUnid(unid);

            // 创建人信息，从Map中取值。
            todo.setTodoDocCreateUserId((String) flowMap
                    .get("instance_doc_creator_id"));
            todo.setTodoDocCreateTime((String) flowMap
                    .get("instance_doc_create_time"));
            todo.setTodoDocCreateUser((String) flowMap.get("todo_doc_create_user"));
            todo.setTodoDocCreatorDeptId((String) flowMap
                    .get("todo_doc_creator_dept_id"));
            sql = todo.getOperateSQL(todo, true);
        } else if (sqltype == 2) {// 更新时
            sql = todo.getOperateSQL(todo, false);
        }

        return sql;
    }

    /**
     * 更新instance_viewer字段时，把ID后缀转换为类型标识
     * 
     * @param viewerId
     * @return String
     */
    private String updateViewerId(String viewerId) {
        // Worked example: "d1_DEPT" becomes "d1(1)", and a plain "u1" becomes "u1(0)". The checks
        // need the suffix after the first character, since indexOf must be above 0.
        if (viewerId.indexOf("_POS") > 0) {
            viewerId = viewerId.replace("_POS", "(3)");
        } else if (viewerId.indexOf("_ROL") > 0) {
            viewerId = viewerId.replace("_ROL", "(2)");
        } else if (viewerId.indexOf("_DEPT") > 0) {
            viewerId = viewerId.replace("_DEPT", "(1)");
        } else {
            viewerId = viewerId + "(0)";
        }
        return viewerId;
    }

    /**
     * 更新instance_viewer字段内容
     * 
     * @param realSendBean
     *            void
     */
    private void updateInstanceViewer(SendBean realSendBean) {
        // Only audit type "1" adds the new handlers as viewers.
        if ("1".equalsIgnoreCase(realSendBean.getAuditType())) {
            String instanceViewer = "";
            // Ids are tagged with their kind by updateViewerId before they are stored.
            String multiTransIds = realSendBean.getNodeTransactorids();
            if (fuiHm.get("instance_viewer") != null) {
                instanceViewer = (String) fuiHm.get("instance_viewer");
            }
            String[] multiTransId = multiTransIds.split(",");

            if (StringUtils.isEmpty(instanceViewer)) {
                for (int j = 0; j < multiTransId.length; j++) {
                    if (j == 0) {
                        instanceViewer = updateViewerId(multiTransId[j]);
                    } else {
                        instanceViewer += ","
                                + updateViewerId(multiTransId[j]);
                    }
                }
            } else {
                for (int i = 0; i < multiTransId.length; i++) {
                    multiTransId[i] = updateViewerId(multiTransId[i]);

                    // Wrapping both sides in commas makes the test match whole entries only. For
                    // example "u1(0)" is not found inside "u11(0)".
                    if (("," + instanceViewer + ",").indexOf("," + multiTransId[i] + ",") < 0) {
                        instanceViewer += "," + multiTransId[i];
                    }
                }
            }
            // Writes fuiHm only. The caller saves it afterwards.
            fuiHm.put("instance_viewer", instanceViewer);
        }
    }

    /**
     * 按发送类型生成发送的SQL
     * 
     * @return String
     */
    private String getSendUpdateOrInsertFlowSQL() {
        String sql = "";
        String flowType = flowStateBean.getNextFlowType();
        // Parsed before the type checks, so a non-numeric type throws here.
        String operationName = sendMsgName[Integer.parseInt(flowStateBean
                .getNextFlowType())];

        // The first bean gives the target for every type except shunt and sub-flow, which iterate
        // the list.
        SendBean realSendBean = (SendBean) getSendBeanList().get(0);

        // A shunt with only one target is handled as an ordinary send.
        if ("1".equals(flowType) || "4".equals(flowType)
                || "5".equals(flowType)
                || ("2".equals(flowType) && getSendBeanList().size() == 1)) {
            // 处理分流状态
            if (flowStateBean.isShuntSendConvergeNode()) {
                // 发送到聚合节点
                if (flowStateBean.getShuntSendConvergeNodeId().equals(
                        realSendBean.getNextNodeUnid())) {
                    // Only a send to the converge node closes the branch together with its father.
                    sql = getShuntSendStateSQL(realSendBean);
                }
            }

            // Used when the send is not to the converge node, or when this is not the last branch.
            if (StringUtils.isEmpty(sql)) {
                // Previous-node history is written before the current node changes.
                saveCurNodeState(fuiHm);
                // 更新下一节点的办理人等信息。
                setNextNodeValueMap(fuiHm, realSendBean, flowStateBean
                        .getNextFlowUnid());
                setFlowSeqNumber(fuiHm, true);
                // Runs after the next node is set, but it depends only on the send bean and the
                // current viewer field.
                updateInstanceViewer(realSendBean);

                String notNextTranId = realSendBean.getNotNodeTransactorids();
                sql = getLogSQL(fuiHm, operationName, true, "", notNextTranId)
                        + "~!@#"
                        + getSaveFuiDocSql(2, true);
            }
        }
        else if ("2".equals(flowType)) {// 分流
            // The splitting node's history is saved before the branches are built.
            saveCurNodeState(fuiHm);

            setFlowBean(flowStateBean.getFlowUnid());
            FlowNode node = flow.getNodeById(flowStateBean
                    .getCurNodeUnid());
            // 设置其聚合模式
            if (node != null) {
                String ss = node.getConvergePattern().trim();
                if (StringUtils.isEmpty(ss)) {
                    ss = "-1";
                }
                // Must be set before getSubFlowOrShuntSendSQL, which copies it into every branch
                // and records the branch ids only for pattern 1.
                flowStateBean.setIConvergePattern(Integer.parseInt(ss));
            }

            sql = getSubFlowOrShuntSendSQL();
        } else if ("3".equals(flowType)) {// 子流程
            // Sub-flows keep the current converge pattern. Only the shunt path reads the node's
            // pattern.
            saveCurNodeState(fuiHm);
            sql = getSubFlowOrShuntSendSQL();
        } else if ("6".equals(flowType)) {// 移交
            saveCurNodeState(fuiHm);

            // The transferor is added once to the transfer chain list.
            setAddMapValue(fuiHm, "instance_transactor", flowStateBean
                    .getRealApprUnid(), ",", false);

            // 以被移交人替换自己在办理人中的位置
            String allAppr = getFuiHmValue("instance_node_transactor");
            // Only the entry equal to the id is swapped. Worked example:
            // "a,b,c" with b handed to "x,y" becomes "a,x,y,c".
            String[] apprArr = allAppr.split(",");
            int iAppr = ArrayUtils.indexOf(apprArr, flowStateBean.getRealApprUnid());
            if (iAppr > -1) {
                apprArr[iAppr] = realSendBean.getNodeTransactorids();
                setFuiHmValue("instance_node_transactor", Utils.arrayToString(apprArr, ","));
            }

            setFlowSeqNumber(fuiHm, true);

            // A local map, separate from the transMap field, which keeps whatever was loaded for
            // this user.
            HashMap transMap = new HashMap();
            transMap.put("transfer_instance_unid",
                    flowStateBean.getInstanceUnid());
            transMap.put("transfer_transferor", flowStateBean.getRealApprUnid());
            // Stored with a trailing comma. Readers split on "," so the empty tail disappears.
            transMap.put("transfer_transactor", realSendBean
                    .getNodeTransactorids()
                    + ",");
            UNIDGenerate ug = new UNIDGenerate();
            transMap.put("transfer_unid", ug.getUnid());
            // The chosen audit type is stored as the re-transfer flag. setOldDocFlowState reads
            // "0" as "no further transfer".
            transMap.put("transfer_istransfer", realSendBean.getAuditType());

            // Order: insert the transfer record, log the hand-over to the transferees, then save
            // the instance.
            sql = Transfer.getInsertSQL(transMap)
                    + "~!@#"
                    + getLogSQL(fuiHm, operationName, false, realSendBean
                            .getNodeTransactorids(), "")
                    + "~!@#"
                    + getSaveFuiDocSql(2, true);
        }

        // 非移交时，去除可能存在的移交信息。
        if (!"6".equals(flowType))
        {
            // Every other type also deletes all transfer records of the instance, so no transfer
            // state survives a send of another type.
            sql += "~!@#" + Transfer.getDeleteSQL(flowStateBean.getInstanceUnid());
        }

        return sql;
    }

    /**
     * 分支发送到聚合节点时，结束本分支的SQL
     * 
     * @return String
     */
    private String getShutSendCompleteSQL() {
        StringBuffer sql = new StringBuffer();
        // The branch instance is ended first: the state is set to the end value and the handler
        // lists are cleared.
        clearNodeState(fuiHm, "");
        setFlowSeqNumber(fuiHm, true);
        // The log name comes from the message file, not from sendMsgName.
        String name = (String) getMsgMap().get("log.shut_complete");
        sql.append(getLogSQL(fuiHm, name, true, "", "")).append("~!@#");
        sql.append(getSaveFuiDocSql(2, true));

        // 从父流程的分支记录中去除本分支
        HashMap mainMap = new HashMap();
        // Father lookup. allFlowInstance is loaded by docUnid if it is still empty.
        getFatherInstanceMap(mainMap);
        String id = (String) mainMap.get("instance_mul_branch_exitid");
        if (StringUtils.isNotEmpty(id)) {
            // This branch's id is removed from the father's list of open branches.
            String newValue = Utils.delStr(id, flowStateBean.getInstanceUnid());
            mainMap.put("instance_mul_branch_exitid", newValue);
            sql.append("~!@#");
            sql.append(getSaveFuiDocSql(mainMap, 2, false));
        }

        return sql.toString();
    }

    /**
     * 分流状态下发送到聚合节点的SQL
     * 
     * @param mySendBean
     * @return String
     */
    private String getShuntSendStateSQL(SendBean mySendBean) {
        StringBuffer sql = new StringBuffer();

        // An empty instance array records an error and returns no SQL.
        if (allFlowInstance.length < 1) {
            flowStateBean
                    .setErrorMsg("分流状态下的发送出错，所有的流程实例的记录为空！"
                            + "出错语句：getShuntSendSQL()");
            return "";
        }

        // 首先取出父流程的信息
        HashMap mainMap = new HashMap();
        // iMainPos and iSelf mark the two rows that are handled separately from the loop at the
        // end.
        int iMainPos = getFatherInstanceMap(mainMap);
        String str = "";
        int iSelf = -1;
        // Finds this branch's own row so it is not ended a second time below.
        for (int i = 1; i < allFlowInstance.length; i++) {
            str = Utils.getResultByFieldName(allFlowInstance[0],
                    allFlowInstance[i], "instance_unid");
            if (str.equals(getFuiHmValue("instance_unid"))) {
                iSelf = i;
                break;
            }
        }

        // 父流程进行发送处理。
        String flowUnid = (String) mainMap.get("instance_flow_cofigure_unid");

        // The father's previous-node fields are filled from flowStateBean, so they name this
        // branch's node and user.
        saveCurNodeState(mainMap);
        // Cleared so the father no longer counts as shunted.
        mainMap.put("instance_mul_branch_exitid", "");
        // The father moves to the chosen node within its own flow.
        this.setNextNodeValueMap(mainMap, mySendBean, flowUnid);
        String operationName = sendMsgName[Integer.parseInt(flowStateBean
                .getNextFlowType())];
        // The father's number is bumped before its log.
        setFlowSeqNumber(mainMap, true);
        sql.append(
                getLogSQL(mainMap, operationName, true, "", ""))
                .append("~!@#").append(
                        getSaveFuiDocSql(mainMap, 2, false));

        // 自己的结束状态
        saveCurNodeState(fuiHm);
        // This branch is ended with its handlers cleared.
        clearNodeState(fuiHm, "");
        sql.append("~!@#").append(
                getSaveFuiDocSql(fuiHm, 2, true));

        // 其它分支流程实例的结束
        for (int i = 1; i < allFlowInstance.length; i++) {
            // Rows other than the father and this branch are saved from allFlowInstance as loaded,
            // without comparison.
            if (i != iMainPos && i != iSelf) {
                HashMap map = new HashMap();
                for (int j = 0; j < allFlowInstance[i].length; j++) {
                    // Rows are copied column by column, so extend fields stay merged as
                    // setAllFlowInstance built them.
                    map.put(allFlowInstance[0][j], allFlowInstance[i][j]);
                }
                // Every other instance of the document is ended too, not only sibling branches.
                clearNodeState(map, "");
                sql.append("~!@#").append(
                        getSaveFuiDocSql(map, 2, false));
            }
        }

        return sql.toString();
    }

    /**
     * 取父流程当前节点的聚合节点ID
     * 
     * @return String
     */
    private String getConvergeNodeId(HashMap fatherMap) {
        // Reads the father's flow and current node. Both must exist, since the node is used
        // without a check.
        String fatherFlowUnid = (String) fatherMap
                .get("instance_flow_cofigure_unid");
        String fatherNodeUnid = (String) fatherMap
                .get("instance_current_node_unid");
        Flow fw = getFlowConfig(fatherFlowUnid);
        FlowNode fwNode = fw.getNodeById(fatherNodeUnid);

        return fwNode.getConvergeNodeId();
    }

    /**
     * 取得父流程的信息，放到Map中；无父流程时取本流程实例。
     * 
     * @param mainMap
     * @return int 父流程实例记录所在的位置，-1表示取不到父流程实例记录。
     */
    private int getFatherInstanceMap(HashMap mainMap) {
        int iMainPos = -1;
        // Loads every instance of the document on first use. getAllFlowInstanceSql also stores
        // docUnid in the state bean.
        if (allFlowInstance == null || allFlowInstance.length == 0) {
            String sql = getAllFlowInstanceSql(flowStateBean.getDocUnid());
            String[][] result = dbUtil.executeQuery(sql);
            setAllFlowInstance(result);
        }
        // The father id is read from fuiHm, the current instance, whichever map is being filled.
        String fatherUnid = getFuiHmValue("instance_father_flow_id");

        if (StringUtils.isEmpty(fatherUnid)) {
            fatherUnid = flowStateBean.getInstanceUnid();
        }

        // Row 0 is the header, so matching starts at row 1. The first row with the id wins.
        for (int i = 1; i < allFlowInstance.length; i++) {
            String str = Utils.getResultByFieldName(allFlowInstance[0],
                    allFlowInstance[i], "instance_unid");
            if (str.equals(fatherUnid)) {
                iMainPos = i;
                break;
            }
        }
        if (iMainPos == -1) {
            return iMainPos;
        }

        // 把父流程的值放到Map中。
        for (int i = 0; i < allFlowInstance[0].length; i++) {
            // mainMap gets the row's merged columns. Keys already in it are overwritten and other
            // keys are kept.
            mainMap.put(allFlowInstance[0][i], allFlowInstance[iMainPos][i]);
        }

        return iMainPos;
    }

    /**
     * 根据实例ID获取流程实例的HashMap对象
     * 
     * @param map
     * @param unid
     * @return int 记录所在的位置，-1表示找不到
     */
    private int getInstanceMap(HashMap map, String unid) {
        int iMainPos = -1;
        // Unlike getFatherInstanceMap, this does not load allFlowInstance. It must already be set.
        if (allFlowInstance.length == 0) {
            return iMainPos;
        }

        for (int i = 1; i < allFlowInstance.length; i++) {
            String str = Utils.getResultByFieldName(allFlowInstance[0],
                    allFlowInstance[i], "instance_unid");
            // Empty instance ids never match.
            if (StringUtils.isNotEmpty(str) && unid.equals(str)) {
                iMainPos = i;
                break;
            }
        }

        if (iMainPos == -1) {
            return iMainPos;
        }

        for (int i = 0; i < allFlowInstance[0].length; i++) {
            map.put(allFlowInstance[0][i], allFlowInstance[iMainPos][i]);
        }

        return iMainPos;
    }

    /**
     * 根据子流程取得父流程中的子流程节点
     * 
     * @param fatherFlowUnid
     * @param fatherCurNodeUnid
     * @param subFlowUnid
     * @return FlowNode
     */
    private FlowNode getSubFlowNode(String fatherFlowUnid,
            String fatherCurNodeUnid, String subFlowUnid) {
        // Switches the shared flow to the father's flow, and it stays switched after return.
        setFlowBean(fatherFlowUnid);
        FlowNode node = flow.getNodeById(fatherCurNodeUnid);
        List transList = node.getTransitions();
        for (int i = 0; i < transList.size(); i++) {
            // 判断下是否为子流程的流转
            Transition transition = (Transition) transList.get(i);
            // Transition type "1" leads to a sub-flow node, whose SubFlow id names the flow it
            // calls.
            if (transition.getTransitionType().equals("1")) {
                node = flow.getNodeById(transition.getId());
                SubFlow subFlow = node.getSubFlow();
                if (subFlow.getId().equals(subFlowUnid)) {
                    return node;
                }
            }
        }

        // null when no sub-flow transition from this node calls subFlowUnid.
        return null;
    }

    /**
     * 取子流程或分流发送的Sql语段
     * 
     * @return String
     */
    private String getSubFlowOrShuntSendSQL() {
        UNIDGenerate ug = new UNIDGenerate();

        StringBuffer s = new StringBuffer();
        StringBuffer unids = new StringBuffer();
        // Only the sub-flow branch below changes and stores these two values.
        String sysFlag = "0";
        String subFlowNodeId = "0";

        // An empty send type is defaulted before it is used as an index into sendMsgName.
        if (StringUtils.isEmpty(flowStateBean.getNextFlowType())) {
            flowStateBean.setNextFlowType("1");
        }

        String operationName = sendMsgName[Integer.parseInt(flowStateBean
                .getNextFlowType())];
        // A sub-flow send finds the sub-flow node by the target flow id and takes its call method
        // as the sync sign.
        if (flowStateBean.getNextFlowType().equals("3")) {
            // 取子流程节点及其调用方式
            FlowNode subFlowNode = getSubFlowNode(flowStateBean.getFlowUnid(),
                    flowStateBean.getCurNodeUnid(), flowStateBean
                            .getNextFlowUnid());
            subFlowNodeId = subFlowNode.getId();
            SubFlow sf = subFlowNode.getSubFlow();
            // The sign recorded per sub-flow. Sign "0" restricts getBtnKeys to call-back keys, and
            // sign "1" blocks the send back in setSubFlowSendMainFlow.
            sysFlag = sf.getMethod();
        }

        // 记录子流程的发送用户
        if (StringUtils.isEmpty(getFuiHmValue("instance_subflow_send_userid"))) {
            // Called only for its side effect on flowStateBean.getSendType(). The user is recorded
            // as the sub-flow send user only if the node offers them a send button.
            getButtonList(flowStateBean.getCurNodeUnid());
            if (StringUtils.isNotEmpty(flowStateBean.getSendType())) {
                setFuiHmValue("instance_subflow_send_userid", flowStateBean
                        .getRealApprUnid());
            }
        }

        // One child instance per send bean, each with a new id.
        for (int i = 0; i < this.getSendBeanList().size(); i++) {
            HashMap map = new HashMap();

            // 每个子流程，都要生成一个UNID。
            String newunid = ug.getUnid();

            SendBean realSendBean = (SendBean) getSendBeanList().get(i);

            // Each child starts at the bean's next node in the target flow and is created by the
            // current user.
            setCreateInstanceMap(map, realSendBean,
                    flowStateBean.getNextFlowUnid(), flowStateBean.getDocUnid(),
                    newunid);
            // Links the child to this instance as its father.
            map.put("instance_father_flow_id", flowStateBean.getInstanceUnid());

            // Only shunt branches carry the converge pattern. setOldDocFlowState uses a pattern of
            // -1 together with a father id to tell sub-flows apart from branches.
            if (flowStateBean.getNextFlowType().equals("2")) {
                map.put("instance_polymerization_type", flowStateBean
                        .getIConvergePattern()
                        + "");
            }

            // The current instance is bumped once per bean, and each child nests under the new
            // value. Starting from "3" with two beans: current "4" and child "4.0", then current
            // "5" and child "5.0".
            setFlowSeqNumber(fuiHm, true);
            setFlowSeqNumber(map, false);

            // For each child: log, then insert with sqltype 1.
            s.append(
                    getLogSQL(map, operationName, true, "", ""))
                    .append("~!@#").append(
                            getSaveFuiDocSql(map, 1, false)).append(
                            "~!@#");

            // The ids are collected with a trailing comma, removed after the loop.
            unids.append(newunid).append(",");
        }

        String strUnids = unids.toString();
        // Drops the single trailing comma. The send bean list must not be empty here.
        strUnids = strUnids.substring(0, strUnids.length()
                - ",".length());

        if (flowStateBean.getNextFlowType().equals("3")) {
            // isSame true appends even repeated senders, signs and node ids. setSubFlowInfo later
            // removes entries by their shared position.
            setAddMapValue(fuiHm, "instance_subflow_sender", flowStateBean
                    .getRealApprUnid(), ",", true);
            setAddMapValue(fuiHm, "instance_sub_instance_unid", strUnids,
                    ",", true);
            setAddMapValue(fuiHm, "instance_subflow_sync_sign", sysFlag,
                    ",", true);
            setAddMapValue(fuiHm, "instance_subflow_nodeid", subFlowNodeId,
                    ",", true);
        } else {
            // 聚合模式下记录所有分支实例ID
            if (flowStateBean.getIConvergePattern() == 1) {
                // Only converge pattern 1 records the branch ids. setOldDocFlowState and
                // getShutSendCompleteSQL count the commas in this field to see how many branches
                // are still open.
                setFuiHmValue("instance_mul_branch_exitid", strUnids);
            }

            // 去除自己作为办理人的信息
            String newAppr = Utils.delStr(getFuiHmValue("instance_node_transactor"),flowStateBean.getRealApprUnid());
            // After a shunt the sender is no longer a handler of the splitting node.
            setFuiHmValue("instance_node_transactor", newAppr);
        }

        // The current instance is saved last, after all child statements.
        s.append(getSaveFuiDocSql(2, true));

        return s.toString();
    }

    /**
     * 得到主流程实例的Map
     * 
     * @param docUnid
     * @return HashMap
     */
    public HashMap getMainMap(String docUnid) {
        // Loads all instances by docUnid when the array is empty.
        if (ArrayUtils.isEmpty(allFlowInstance)) {
            String s = this.getAllFlowInstanceSql(docUnid);
            String[][] result = dbUtil.executeQuery(s);
            this.setAllFlowInstance(result);
        }

        // 没有父流程的即为主流程
        int iMainPos = -1;
        // The first row with no father id is taken as the main flow.
        for (int i = 1; i < allFlowInstance.length; i++) {
            String str = Utils.getResultByFieldName(allFlowInstance[0],
                    allFlowInstance[i], "instance_father_flow_id");
            if (StringUtils.isEmpty(str)) {
                iMainPos = i;
                break;
            }
        }

        if (iMainPos == -1) {
            // null when every instance has a father.
            return null;
        }

        HashMap map = new HashMap();
        for (int i = 0; i < allFlowInstance[0].length; i++) {
            map.put(allFlowInstance[0][i], allFlowInstance[iMainPos][i]);
        }

        return map;
    }

    /**
     * 结束给定的流程实例，返回日志与结束的SQL
     * 
     * @param instanceMap
     * @return String
     */
    public String endFlow(HashMap instanceMap) {
        StringBuffer sql = new StringBuffer();

        // Index 4 of completeMsgName is the same name getCompleteFlowSQL uses for type "4".
        String operationName = completeMsgName[4];
        // No sequence bump happens here, so the log uses the map's current number.
        sql.append(getLogSQL(instanceMap, operationName, false, "", "")).append(
                "~!@#");

        sql.append(this.getEndFlowSQL(instanceMap));
        return sql.toString();
    }

    /**
     * 结束流程的SQL。主流程结束时，所有流程实例都一起结束。
     * 
     * @return String
     */
    private String getEndFlowSQL(HashMap instanceMap) {
        StringBuffer sql = new StringBuffer();

        if (StringUtils.isEmpty((String) instanceMap
                .get("instance_father_flow_id"))) {
            // 主流程结束，其下的所有子流程都要结束。
            if (ArrayUtils.isEmpty(allFlowInstance)) {
                String s = this.getAllFlowInstanceSql(flowStateBean
                        .getDocUnid());
                String[][] result = dbUtil.executeQuery(s);
                this.setAllFlowInstance(result);
            }
            HashMap map;

            // Each instance gets previous-node history, the end state, the caller's current node
            // id, a save with comparison and a delete of its transfer records.
            for (int i = 1; i < allFlowInstance.length; i++) {
                // For the main flow the rows come from allFlowInstance, not from instanceMap. Only
                // instanceMap's current node id is carried into them.
                map = getFieldMap(allFlowInstance[0], allFlowInstance[i]);
                saveCurNodeState(map);

                // The current node id of instanceMap, usually the end node set by the caller, is
                // copied into every instance.
                clearNodeState(map, (String) instanceMap
                        .get("instance_current_node_unid"));

                sql.append(
                        getSaveFuiDocSql(map, 2, true))
                        .append("~!@#").append(
                                Transfer.getDeleteSQL((String) map
                                        .get("instance_unid"))).append(
                                "~!@#");
            }
        } else {
            // 子流程：结束本流程实例
            saveCurNodeState(instanceMap);
            // A sub-flow ends only itself.
            clearNodeState(instanceMap, "");

            // 更新父流程中的子流程信息
            if (flowStateBean.isSubFlowState()) {
                // The father is updated only when the state marks this engine's instance as a
                // sub-flow, and the father id comes from fuiHm, not instanceMap.
                HashMap mainMap = new HashMap();
                this.getFatherInstanceMap(mainMap);
                this.setSubFlowInfo(mainMap, flowStateBean.getInstanceUnid());

                sql
                        .append(
                                getSaveFuiDocSql(mainMap,
                                        2, false))
                        .append("~!@#").append(
                                Transfer.getDeleteSQL((String) instanceMap
                                        .get("instance_unid")))
                        .append("~!@#");
            }

            // The sub-flow instance itself is saved last.
            sql.append(getSaveFuiDocSql(instanceMap, 2, true));
        }

        return sql.toString();
    }

    /**
     * 从父流程实例中去除子流程的相关信息
     * 
     * @param map
     *            void
     */
    private void setSubFlowInfo(HashMap map, String subFlowInstanceUnid) {

        // The four lists run in parallel. The sub-flow's position in the id list is used to remove
        // the matching entry from each of the other three.
        String unids = (String) map.get("instance_sub_instance_unid");
        String senders = (String) map.get("instance_subflow_sender");
        String syncs = (String) map.get("instance_subflow_sync_sign");
        String nodeids = (String) map.get("instance_subflow_nodeid");

        // 子流程ID、发送人、同步标识、节点ID都应一一处理。
        int ipos = Utils.verdictIsNotEmpty(subFlowInstanceUnid, unids);
        // When the id is not listed the map is left unchanged.
        if (ipos > -1) {
            // 1：子流程ID
            unids = Utils.delStr(unids, subFlowInstanceUnid);

            // 2：发送人
            String[] parts = senders.split(",");
            // ArrayUtils.remove returns a new, shorter array. A position beyond the list's length
            // throws IndexOutOfBoundsException.
            parts = (String[]) ArrayUtils.remove(parts, ipos);
            // Worked example: senders "a,b,c" with position 1 become "a,c".
            senders = Utils.arrayToString(parts, ",");

            // 3：同步
            parts = syncs.split(",");
            parts = (String[]) ArrayUtils.remove(parts, ipos);
            syncs = Utils.arrayToString(parts, ",");

            // 4：节点ID
            parts = nodeids.split(",");
            parts = (String[]) ArrayUtils.remove(parts, ipos);
            nodeids = Utils.arrayToString(parts, ",");

            // 重新设值
            map.put("instance_sub_instance_unid", unids);
            map.put("instance_subflow_sender", senders);
            map.put("instance_subflow_sync_sign", syncs);
            map.put("instance_subflow_nodeid", nodeids);
        }
    }

    /**
     * 子流程返回的Sql语句，同时结束子流程实例。
     * 
     * @return String
     */
    private String getSubFlowReturnSQL(String subFlowInstanceUnid) {
        StringBuffer sql = new StringBuffer();

        // The sub-flow is removed from the current instance's lists before fuiHm is saved.
        setSubFlowInfo(fuiHm, subFlowInstanceUnid);

        sql.append(getSaveFuiDocSql(2, true));

        HashMap map = new HashMap();
        // The sub-flow row must be in allFlowInstance. Otherwise map stays empty.
        getInstanceMap(map, subFlowInstanceUnid);
        // The sub-flow instance is ended and its transfer records are deleted.
        this.clearNodeState(map, "");

        sql.append("~!@#").append(
                Transfer.getDeleteSQL((String) map.get("instance_unid")));

        sql.append("~!@#").append(
                getSaveFuiDocSql(map, 2, false));

        return sql.toString();
    }

    /**
     * 多人办理时办理结束的Sql语段
     * 
     * @return String
     */
    private String getMultiCompleteSQL() {
        // History is saved first, before the handler lists change.
        saveCurNodeState(fuiHm);

        StringBuffer sql = new StringBuffer();

        // The handler list before this user is removed. The checks further down rely on this
        // original value.
        String allAppr = this.getFuiHmValue("instance_node_transactor");
        // A transferee who finishes is handled apart from a normal handler.
        if (flowStateBean.isTransactorAppr()) {
            // 去本人
            setFuiHmValue("instance_node_transactor", Utils.delStr(allAppr,
                    flowStateBean.getRealApprUnid()));

            // transMap is normally loaded already by setOldDocFlowState. This query loads it only
            // if it is still empty.
            if (transMap == null) {
                String s = Transfer.getSelectSqlByTransferor(flowStateBean
                        .getRealApprUnid(), flowStateBean.getInstanceUnid());
                setTransMap(s);
            }

            // The transferor gets the work back when the last transferee finishes.
            String transAppr = (String) transMap.get("transfer_transferor");

            // A transferee who is not the last one only removes themselves from the transfer
            // record. The node itself does not move.
            if (!flowStateBean.isLastTransactAppr()) {
                // 若不是最后一个人，则只要把自己删除
                String transActor = (String) transMap
                        .get("transfer_transactor");

                transActor = Utils.delStr(transActor, flowStateBean
                        .getRealApprUnid());
                if (",".equals(StringUtils.right(transActor, 1))) {
                    transActor += ",";
                }
                transMap.put("transfer_transactor", transActor);

                // 更新维护表
                sql.append(Transfer.getUpdateSQL(transMap, flowStateBean
                        .getInstanceUnid(), transAppr));
                // The transfer record update runs before the instance save.
                sql.append("~!@#").append(
                        this.getSaveFuiDocSql(2, true));

                // No log is written when a transferee who is not the last one finishes.
                return sql.toString();
            } else {
                // 删除维护表记录
                sql
                        .append(Transfer.getDeleteSQL(flowStateBean
                                .getInstanceUnid(), transAppr));
                sql.append("~!@#");

                String allTrans = getFuiHmValue("instance_transactor");
                allTrans = Utils.delStr(allTrans, transAppr);// 去除已完结的人
                setFuiHmValue("instance_transactor", allTrans);

                // 返回给移交人
                if (flowStateBean.getITransferAction() != 1) {
                    // With a transfer action other than 1 the work returns to the transferor and
                    // the method ends here. With 1 it goes on as a normal completion below.
                    if (StringUtils.isNotEmpty(transAppr)) {
                        setAddMapValue(fuiHm, "instance_node_transactor",
                                transAppr, ",", false);

                        setFlowSeqNumber(fuiHm, true);
                        String logReturnName = (String) getMsgMap().get(
                                "log.return_trans_name");

                        sql.append(
                                getLogSQL(fuiHm, logReturnName, false,
                                        transAppr, "")).append(
                                "~!@#").append(
                                getSaveFuiDocSql(2, true));
                    }

                    return sql.toString();
                }
            }
        }

        // Split from the list read before this user was removed, so a length of 1 means the user
        // was the only transactor.
        String[] apprs = allAppr.split(",");
        // true means nobody is left on this node, so the flow goes back to the previous node.
        boolean isReturn = false;

        // For the audit type at index 3 each finisher is recorded as handled, and the node returns
        // only when this was the last handler and no sub-flow is open.
        if (flowStateBean.getAuditType().equals(WorkFlowConstant.UCAP_APPRTYPE[3])) {
            setAddMapValue(fuiHm, "instance_has_been_transactor",
                    flowStateBean.getRealApprUnid(), ",",
                    true);

            // 最后一个办理人且无子流程时返回
            if (apprs.length == 1 && StringUtils.isEmpty(getFuiHmValue("instance_subflow_sender"))) {
                isReturn = true;
            } else {
                // Otherwise only this user leaves the handler list.
                setFuiHmValue("instance_node_transactor", Utils.delStr(allAppr,
                        flowStateBean.getRealApprUnid()));
            }
        } else if (flowStateBean.getAuditType().equals(WorkFlowConstant.UCAP_APPRTYPE[2])) {
            // 顺序办理：轮到下一个办理人
            String pers = getFuiHmValue("instance_moreorder_not_tran");
            // Overwritten, not appended. In sequential handling only the person who just finished
            // is kept as handled.
            setFuiHmValue("instance_has_been_transactor", flowStateBean
                    .getRealApprUnid());
            // An empty waiting list means this was the last person in the sequence.
            if (StringUtils.isEmpty(pers)) {
                isReturn = true;
            } else {
                // Worked example: waiting "b,c" makes b the handler and leaves "c" waiting.
                String[] person = pers.split(",");
                // 当前办理人
                setFuiHmValue("instance_node_transactor", person[0]);

                person = (String[]) ArrayUtils.remove(person, 0);
                setFuiHmValue("instance_moreorder_not_tran",
                        Utils.arrayToString(person, ","));
            }
        }

        // 流程返回上一节点
        if (isReturn) {
            // Type "9" tells getPrevNodeReturnSQL to keep the history lists and to use the
            // multi-completion log name.
            sql.append(this.getPrevNodeReturnSQL("9"));
        } else {
            // Otherwise the instance is only saved, without a log line.
            sql.append(getSaveFuiDocSql(2, true));
            if (sql == null) {
                flowStateBean.setErrorMsg("办理结束时出错！"
                        + "出错语句：getMultiCompleteSQL()");
                return "";
            }
        }

        return sql.toString();
    }

    /**
     * 阅批完成的SQL语句
     * 
     * @return String
     */
    private String getCoApprCompleteSQL() {
        // Used for completion type 3: the user leaves the non-node handler list and a fixed log
        // name is used.
        StringBuffer sql = new StringBuffer();
        // 把自己从非节点办理人列表中去除
        String appr = this.getFuiHmValue("instance_notnode_transactor");
        setFuiHmValue("instance_notnode_transactor", Utils.delStr(appr,
                flowStateBean.getRealApprUnid()));
        // History is saved after the removal. When not a node handler, the user is recorded as a
        // past non-node editor.
        saveCurNodeState(fuiHm);
        setFlowSeqNumber(fuiHm, true);

        // Fixed text, unlike the other paths, which read names from the message file.
        String name = "阅批办理结束";
        sql.append(
                getLogSQL(fuiHm, name, false, "", "")).append(
                "~!@#").append(
                this.getSaveFuiDocSql(2, true));

        if (sql == null) {
            flowStateBean.setErrorMsg("获取阅批办理结束的SQL时出错！"
                    + "出错语句：getCoApprCompleteSQL()");
            return "";
        }

        return sql.toString();
    }

    /**
     * 本节点的办理人收回
     * 
     * @return String
     */
    private String getNowNodeReturnSQL() {
        // The user takes back their finished part of the current node. No log is written.
        String appr = this.getFuiHmValue("instance_has_been_transactor");
        setFuiHmValue("instance_has_been_transactor", Utils.delStr(appr,
                flowStateBean.getRealApprUnid()));

        if (flowStateBean.getAuditType().equals(WorkFlowConstant.UCAP_APPRTYPE[3])) {
            // For the audit type at index 3 the user becomes a handler again.
            setAddMapValue(fuiHm, "instance_node_transactor", flowStateBean
                    .getRealApprUnid(), ",", false);
        } else if (flowStateBean.getAuditType().equals(WorkFlowConstant.UCAP_APPRTYPE[2])) {
            // Worked example: handler "b" and waiting "c" give waiting "c,b", since the handler is
            // appended to the existing list and adding "c" again is skipped as a duplicate. The
            // user then becomes the only handler.
            String tmp = getFuiHmValue("instance_moreorder_not_tran");
            setAddMapValue(fuiHm, "instance_moreorder_not_tran",
                    getFuiHmValue("instance_node_transactor"),
                    ",", false);
            setAddMapValue(fuiHm, "instance_moreorder_not_tran", tmp,
                    ",", false);

            setFuiHmValue("instance_node_transactor", flowStateBean
                    .getRealApprUnid());
        }
        // History is saved after the lists change.
        saveCurNodeState(fuiHm);
        String sql = getSaveFuiDocSql(2, true);
        // An empty result records an error but is still returned.
        if (StringUtils.isEmpty(sql)) {
            flowStateBean.setErrorMsg("本节点收回时出错！" + "出错语句：getNowNodeReturnSQL()");
        }

        return sql;
    }

    /**
     * 移交人取回移交的处理
     * 
     * @return String
     */
    private String getCallTransSQL() {
        StringBuffer sql = new StringBuffer();

        // The logged-in real handler is the transferor taking the work back.
        String transAppr = flowStateBean.getRealApprUnid();

        String s = Transfer.getSelectSqlByTransferor(transAppr, flowStateBean
                .getInstanceUnid());
        // If transMap was loaded earlier, that record is used.
        setTransMap(s);

        // 把被移交人从办理人中去除
        String ids = (String) transMap.get("transfer_transactor");
        String[] av = ids.split(",");
        String allApprs = getFuiHmValue("instance_node_transactor");
        // Every transferee in the record is removed from the node handlers.
        for (int i = 0; i < av.length; i++) {
            allApprs = Utils.delStr(allApprs, av[i]);
        }
        setFuiHmValue("instance_node_transactor", allApprs);

        // 返回到移交人，也就是可直接办理状态。
        setAddMapValue(fuiHm, "instance_node_transactor", transAppr,
                ",", false);

        // 删除维护表这条记录。
        sql.append(Transfer.getDeleteSQL(flowStateBean.getInstanceUnid(),
                transAppr));
        sql.append("~!@#");

        String allTrans = getFuiHmValue("instance_transactor");
        // The transferor leaves the transfer chain.
        allTrans = Utils.delStr(allTrans, transAppr);
        setFuiHmValue("instance_transactor", allTrans);

        // No log statement is produced.
        sql.append(getSaveFuiDocSql(2, true));
        return sql.toString();
    }

    /**
     * 流程返回上一节点的Sql语句
     * 
     * @param type
     *            (1回收 6退回 9多人办理结束后返回)
     * @return String
     */
    private String getPrevNodeReturnSQL(String type) {
        // Without a previous handler there is no node to return to. The error is recorded and no
        // SQL is produced.
        if (StringUtils.isEmpty(getFuiHmValue("instance_previous_transactor"))) {
            flowStateBean.setErrorMsg("上一节点办理人为空，无法处理！");
            return "";
        }

        // Must run before the shared sendBean is overwritten and before setNextNodeValueMap moves
        // the current node.
        saveCurNodeState(fuiHm);

        // 以上一节点的信息作为下一节点
        sendBean.setNodeTransactorids(getFuiHmValue("instance_previous_transactor"));
        // The shared sendBean is reused as the carrier for the return target.
        sendBean.setNotNodeTransactorids("");
        // The previous node's audit type is reused for the return.
        sendBean.setAuditType(getFuiHmValue("instance_previous_audit_type"));
        sendBean.setNextNodeUnid(getFuiHmValue("instance_previous_node_unid"));

        // ppu and pid become the new previous handler and node after the move. They stay empty
        // when there is no history.
        String ppu = "";
        String pid = "";
        String passuser = getFuiHmValue("instance_alltrannode_sender");

        if (StringUtils.isNotEmpty(passuser)) {
            String[] allpu = passuser.split(",");
            // The last entries are the node being left and its sender. Dropping them exposes the
            // entries one step earlier.
            allpu = (String[]) ArrayUtils.remove(allpu, allpu.length - 1);

            String[] allid = getFuiHmValue("instance_all_tran_node_unid")
                    .split(",");
            allid = (String[]) ArrayUtils.remove(allid, allid.length - 1);

            // Only types "1" and "6" store the trimmed history, and only when something is left.
            // Type "9" keeps the full lists.
            if (((type.equals("1") || type.equals("6")) && !ArrayUtils
                    .isEmpty(allpu))) {
                setFuiHmValue("instance_alltrannode_sender",
                        Utils.arrayToString(allpu, ","));
                setFuiHmValue("instance_all_tran_node_unid",
                        Utils.arrayToString(allid, ","));
            }

            // Worked example: senders "a,b,c" with nodes "n1,n2,n3" are trimmed to "a,b" and
            // "n1,n2", so the new previous handler is b at node n2.
            if (allpu.length > 0 && !ArrayUtils.isEmpty(allpu)) {
                ppu = allpu[allpu.length - 1];
                pid = allid[allid.length - 1];
            }
        }

        // The previous audit type is reset to the first audit type.
        setFuiHmValue("instance_previous_audit_type", WorkFlowConstant.UCAP_APPRTYPE[0]);

        // 退回时，上一节点为当前节点。
        if ("6".equals(type)) {
            // For type 6 the user and the node being left become the previous ones, so the
            // receiver can send the document straight back.
            ppu = flowStateBean.getRealApprUnid();
        }
        setFuiHmValue("instance_previous_transactor", ppu);

        if ("6".equals(type)) {
            pid = flowStateBean.getCurNodeUnid();
        }
        setFuiHmValue("instance_previous_node_unid", pid);

        // Moves the current instance to the previous node with the previous handlers.
        this.setNextNodeValueMap(fuiHm, sendBean, flowStateBean.getFlowUnid());

        String logSql = "";
        setFlowSeqNumber(fuiHm, true);

        if (type.equals("9")) {
            String operationName = (String) getMsgMap().get(
                    "log.mul_return_prevNode");
            logSql = "~!@#"
                    + getLogSQL(fuiHm, operationName, true, "", "");
        } else {
            // Types 1 and 6 index completeMsgName.
            String operationName = completeMsgName[Integer.parseInt(type)];
            logSql = "~!@#"
                    + getLogSQL(fuiHm, operationName, true, "", "");
        }

        // Statement order: delete the transfer rows, save the instance, then write the log. The
        // log comes last here, unlike the other paths.
        StringBuffer sql = new StringBuffer();
        // 也须要删除移交的记录。
        sql.append(Transfer.getDeleteSQL((String) fuiHm.get("instance_unid")));
        sql.append("~!@#");

        sql.append(this.getSaveFuiDocSql(2, true));
        sql.append(logSql);

        return sql.toString();
    }

    /**
     * 设置新建流程实例的Map值
     * 
     * @param map
     * @param mySendBean
     * @param flowUnid
     * @param docUnid
     * @param instanceId
     */
    private void setCreateInstanceMap(HashMap map, SendBean mySendBean,
            String flowUnid, String docUnid, String instanceId) {
        // A null send bean, as used for the provisional map in participant checks, leaves the
        // begin node empty and skips the next-node values.
        String nodeUnid = "";
        if (mySendBean != null) {
            nodeUnid = mySendBean.getNextNodeUnid();
        }
        // 文档UNID
        map.put("instance_doc_unid", docUnid);

        // 文档创建人
        map.put("instance_doc_creator_dept_id", userBean.getBelongDeptIds());
        map.put("instance_doc_creator_dept", userBean.getBelongDeptName());
        map.put("instance_doc_creator_id", userBean.getUserId());
        map.put("instance_doc_creator", userBean.getUserName());
        // One timestamp serves as both create time and node start.
        String time = Utils.getCurrentTime();
        map.put("instance_doc_create_time", time);

        // 办理开始时间
        map.put("instance_node_transact_time", time);

        map.put("instance_begin_node_unid", nodeUnid);

        // 流程的查看范围
        if (StringUtils.isNotEmpty(flowUnid)) {
            // Switches the shared flow field to flowUnid. An empty id keeps the current flow and
            // sets no viewer.
            setFlowBean(flowUnid);
            map.put("instance_viewer", flow.getWatchScope());
        }

        map.put("instance_unid", instanceId);

        map.put("instance_flow_cofigure_unid", flowUnid);

        // 流程状态
        map.put("instance_state", "0");

        // A non-empty document id means a real instance is created and the next-node values are
        // filled in.
        if (StringUtils.isNotEmpty(docUnid)) {
            setNextNodeValueMap(map, mySendBean, flowUnid);

        } else {
            // 把自己设为当前节点办理人
            map.put("instance_node_transactor", userBean.getUserId());
            // Without a document the current user is the only handler, and proxies are looked up
            // through setAllTransactorValue.
            setAllTransactorValue(map);
        }
    }

    /**
     * 设置下一节点的Map值
     * 
     * @param map
     *            void
     */
    private void setNextNodeValueMap(HashMap map,
            SendBean mySendBean, String flowUnid) {
        // With no bean or no target node the map is left unchanged.
        if (mySendBean == null) {
            return;
        }

        String nodeUnid = mySendBean.getNextNodeUnid();
        if (StringUtils.isEmpty(nodeUnid)) {
            return;
        }

        // 办理开始时间
        map.put("instance_node_transact_time", Utils.getCurrentTime());

        // 发送人ID
        map.put("instance_node_transact_send_id", flowStateBean
                .getRealApprUnid());
        // The instance moves to the target node here.
        map.put("instance_current_node_unid", nodeUnid);

        // 下一节点的审批类型
        map.put("instance_cur_node_audit_type", mySendBean.getAuditType());

        // 设置当前节点的办理人
        if (mySendBean.getAuditType().equals(WorkFlowConstant.UCAP_APPRTYPE[2])) {// 顺序办理
            // Worked example: ids "a,b,c" make a the handler and "b,c" the waiting list. With a
            // single id the waiting list keeps whatever the map held.
            String[] av = mySendBean.getNodeTransactorids().split(",");
            map.put("instance_node_transactor", av[0]);
            if (av.length > 1) {
                av = (String[]) ArrayUtils.remove(av, 0);
                map.put("instance_moreorder_not_tran", Utils.arrayToString(av,
                        ","));
            }
        } else {
            // Other audit types make every id a handler at once.
            map.put("instance_node_transactor", mySendBean
                    .getNodeTransactorids());
        }

        // 移交清空
        map.put("instance_transactor", "");

        // 当前节点非办理人
        String notNodeApprs = mySendBean.getNotNodeTransactorids();
        // Non-node transactors are added to the existing list, not replacing it.
        this.setAddMapValue(map, "instance_notnode_transactor", notNodeApprs,
                ",", false);

        // Rebuilds the all-transactor list and the proxies after the handler change.
        this.setAllTransactorValue(map);

        // The next node must exist in flowUnid's flow, since its limits are read from it.
        setFlowBean(flowUnid);
        FlowNode node = flow.getNodeById(nodeUnid);
        // 流程时间限制与预警
        Limit limit = flow.getLimit();
        Warning warn = flow.getWarning();
        // Only non-null limits and warnings are written. Otherwise earlier values in the map stay.
        if (limit != null) {
            map.put("instance_flow_limit_day", limit.getDay());
            map.put("instance_flow_limit_hour", limit.getHour());
            map.put("instance_flow_limit_minute", limit.getMin());
        }

        if (warn != null) {
            map.put("instance_flow_warn_day", warn.getDay());
            map.put("instance_flow_warn_hour", warn.getHour());
            map.put("instance_flow_warn_minute", warn.getMin());
        }

        // 节点时间限制与预警
        limit = node.getLimit();
        // Node limits are read from the target node, which must exist in the flow.
        warn = node.getWarning();
        if (limit != null) {
            map.put("instance_node_limit_day", limit.getDay());
            map.put("instance_node_limit_hour", limit.getHour());
            map.put("instance_node_limit_minute", limit.getMin());
        }

        if (warn != null) {
            map.put("instance_node_warn_day", warn.getDay());
            map.put("instance_node_warn_hour", warn.getHour());
            map.put("instance_node_warn_minute", warn.getMin());
        }
    }

    /**
     * 把流程实例置为结束状态，并清空办理人等相应的值
     * 
     * @param map
     *            void
     */
    private void clearNodeState(HashMap map, String curNodeUnid) {
        if (map == null) {
            flowStateBean.setErrorMsg("传进来的MAP参数为空！\n出错语句：clearNodeState()");
            return;
        }
        // The end state also matters in getButtonList, where custom actions qualify once the flow
        // has ended.
        map.put("instance_state", WorkFlowConstant.UCAP_FLOW_END_STATE);
        // An empty node id keeps the current node.
        if (StringUtils.isNotEmpty(curNodeUnid)) {
            map.put("instance_current_node_unid", curNodeUnid);
        }
        map.put("instance_node_transactor", "");
        map.put("instance_node_proxy", "");
        map.put("instance_notnode_transactor", "");
        map.put("instance_not_node_proxy", "");
        map.put("instance_doc_all_transactor", "");

        // 清空上一节点相关信息
        map.put("instance_previous_audit_type", "");
        map.put("instance_previous_transactor", "");
        map.put("instance_previous_proxy", "");
        map.put("instance_previous_node_unid", "");

        map.put("instance_moreorder_not_tran", "");

        map.put("instance_alltrannode_sender", "");

        map.put("instance_has_been_transactor", "");
        map.put("instance_hasbeen_tran_proxy", "");

        // 子流程信息
        map.put("instance_subflow_sender", "");
        map.put("instance_subflow_send_userid", "");

        // 移交人
        map.put("instance_transactor", "");

        map.put("instance_has_been_transactor", "");
    }

    /**
     * 把办理人、非办理人及其代理人汇总到instance_doc_all_transactor
     * 
     * @param map
     */
    private void setAllTransactorValue(HashMap map) {
        // Rebuilt from scratch each time from the handler and non-handler lists and their proxies.
        String allField = "instance_doc_all_transactor";
        map.put(allField, "");

        // 办理人
        String str = (String) map.get("instance_node_transactor");
        setAddMapValue(map, allField, str, ",", false);

        String proxy = "";
        // Cleared first, so an empty handler list also clears the proxies.
        map.put("instance_node_proxy", "");
        if (StringUtils.isNotEmpty(str)) {
            // The proxies of all handlers are requested in one call.
            String[] val = interfaceWF.getUserInfo(str.split(","), "0",
                    interfaceArgs);

            // 代理人
            if (ArrayUtils.isEmpty(val)) {
                proxy = "";
            } else {
                proxy = Utils.arrayToString(val, "~!@");
            }
            map.put("instance_node_proxy", proxy);
        }

        // 非办理人
        str = (String) map.get("instance_notnode_transactor");
        // Non-handlers are added after handlers, skipping ids already present.
        setAddMapValue(map, allField, str, ",", false);
        map.put("instance_not_node_proxy", "");

        if (StringUtils.isNotEmpty(str)) {
            String[] val = interfaceWF.getUserInfo(str.split(","), "0",
                    interfaceArgs);

            // 代理人
            if (ArrayUtils.isEmpty(val)) {
                proxy = "";
            } else {
                proxy = Utils.arrayToString(val, "~!@");
            }
            map.put("instance_not_node_proxy", proxy);

        }

        // 办理人的代理人
        str = (String) map.get("instance_node_proxy");
        String[] strArr = null;
        if (StringUtils.isNotEmpty(str)) {
            // Each proxy group is added as one value. The group separators are removed at the end.
            strArr = StringUtils.split(str, "~!@");
            for (int i = 0; i < strArr.length; i++) {
                setAddMapValue(map, allField, strArr[i], ",", false);
            }
        }

        // 非办理人的代理人
        str = (String) map.get("instance_not_node_proxy");
        if (StringUtils.isNotEmpty(str)) {
            strArr = StringUtils.split(str, "~!@");
            for (int i = 0; i < strArr.length; i++) {
                setAddMapValue(map, allField, strArr[i], ",", false);
            }
        }

        // 去除里面的分隔符
        str = (String) map.get(allField);
        // Removes the group separators that came in with the proxy values, leaving a plain list of
        // ids.
        str = Utils.delStr(str, "~!@");
        map.put(allField, str);
    }

    /**
     * 保存用户办理当前节点时的相关信息
     * 
     * @param map
     */
    private void saveCurNodeState(HashMap map) {
        // Only send types 1 and 2 change the previous-node fields, and only type 4 changes the
        // state. Every type updates the handler history further down.
        String type = flowStateBean.getNextFlowType();
        if (StringUtils.isEmpty(type)) {
            type = "";
        }

        // The logged-in user's id when acting as a proxy, otherwise empty.
        String replacerId = "";
        if (flowStateBean.isReplacer()) {
            replacerId = userBean.getUserId();
        }

        boolean bl = false;
        if (type.equals("1") || type.equals("2")) {
            // 保存上一节点信息
            map.put("instance_previous_audit_type", flowStateBean
                    .getAuditType());
            map.put("instance_previous_node_unid", flowStateBean
                    .getCurNodeUnid());
            map.put("instance_previous_transactor", flowStateBean
                    .getRealApprUnid());
            map.put("instance_previous_proxy", replacerId);

            // 清空已办理人
            map.put("instance_has_been_transactor", "");
            // The past-handler lists start fresh at every new node.
            map.put("instance_hasbeen_tran_proxy", "");

            // The node id is added only if it is not already in the list. The sender is appended
            // only when the node id actually went in. This keeps instance_all_tran_node_unid and
            // instance_alltrannode_sender the same length, which getPrevNodeReturnSQL relies on
            // when it drops the last entry of each.
            bl = this.setAddMapValue(map, "instance_all_tran_node_unid",
                    flowStateBean.getCurNodeUnid(), ",", false);

            if (bl) {
                this.setAddMapValue(map, "instance_alltrannode_sender",
                        flowStateBean.getRealApprUnid(),
                        ",", true);
            }

        } else if (type.equals("4")) {
            // Type "4" with an end node marks the instance "99", the value clearNodeState uses.
            // Without an end node the state is set back to "0".
            if (StringUtils.isEmpty(flowStateBean.getEndFlowNodeUnid())) {
                map.put("instance_state", "0");
            } else {
                // For example type "4" with an end node gives the end state, and without one gives
                // "0".
                map.put("instance_state", WorkFlowConstant.UCAP_FLOW_END_STATE);
            }
        }

        // Node transactors and other editors are recorded in separate history fields.
        // getIEditOrRead reads both of them to keep these people as readers. The proxy lists use
        // isSame true so they stay aligned even when they hold empty or repeated entries.
        if (flowStateBean.isNodeAppr()) {
            setAddMapValue(map, "instance_doc_all_node_tran",
                    flowStateBean.getRealApprUnid(), ",", false);

            setAddMapValue(map, "instance_alltrannode_proxy", replacerId, ",",
                    true);

        } else if (flowStateBean.isEdit()) {
            setAddMapValue(map, "instance_doc_allnotnode_tran", flowStateBean
                    .getRealApprUnid(), ",", false);

            setAddMapValue(map, "instance_trannotnode_proxy", replacerId, ",",
                    true);
        }
    }

    /**
     * 根据文档ID取Sql语句
     * 
     * @param docUnid
     * @return String
     */
    public String getAllFlowInstanceSql(String docUnid) {
        // Side effect: stores docUnid in flowStateBean.
        flowStateBean.setDocUnid(docUnid);
        // Builds the query for every instance of the document.
        return Instance.getAllFlowInstanceSql(docUnid);
    }

    /**
     * 根据文档ID与实例ID取Sql语句
     * 
     * @param docUnid
     * @return String
     */
    public String getAllFlowInstanceSql(String docUnid, String instanceUnid) {
        // Side effect: stores both ids in flowStateBean.
        flowStateBean.setDocUnid(docUnid);
        flowStateBean.setInstanceUnid(instanceUnid);
        return Instance.getAllFlowInstanceSql(docUnid, instanceUnid);
    }

    /**
     * 根据流程实例UNID取流程实例的Map
     * 
     * @return HashMap
     */
    public HashMap getFlowInstanceMap(String instanceUnid) {
        // Reads one instance directly, independent of allFlowInstance and fuiHm.
        String sql = Instance.getInstanceSql(instanceUnid);

        String[][] result = dbUtil.executeQuery(sql);
        if (result != null && result.length > 1) {
            // Only the first data row is used, and its extend field segments are merged.
            return getFieldMap(result[0], result[1]);
        }

        // null when the query returns no data row.
        return null;
    }

    /**
     * 用来获取下一节点的流转信息
     * 
     * @param type
     *            （1普通,4流程切换,2子流程，3流程返回）
     * @param actFlowUnid
     *            为空时判断子流程是否可发送回主流程
     * @return NodeTransitions
     */
    public NodeTransitions getNodeTransitions(String type, String actFlowUnid) {
        // The branch pattern stays empty for type 4.
        NodeTransitions nodeTransitions = new NodeTransitions();
        nodeTransitions.setBranchPattern("");

        List nodeList = null;
        Flow flow = null;
        FlowNode node = null;
        // Types 1, 2 and 3 list the next nodes of the current node whose conditions pass.
        if ("1".equals(type) || "2".equals(type) || "3".equals(type)) {
            nodeList = getCommonNextNodeList(flowStateBean.getFlowUnid(),
                    flowStateBean.getCurNodeUnid());
            // Type 3 reads the branch pattern from the node itself rather than from the state.
            if ("3".equals(type)) {
                flow = getFlowConfig(flowStateBean.getFlowUnid());
                node = flow.getNodeById(flowStateBean
                        .getCurNodeUnid());
                String s = node.getBranchPattern().trim();
                if (StringUtils.isEmpty(s)) {
                    s = "-1";
                }
                nodeTransitions.setBranchPattern(s);
            } else {
                // 分支模式
                nodeTransitions.setBranchPattern(flowStateBean
                        .getIBranchPattern()
                        + "");
            }
        } else if ("4".equals(type)) {// 流程切换时的可选节点
            // Type 4 offers every node of node type "1" in the current flow.
            nodeList = getChangeFlowNextNodeList(flowStateBean.getFlowUnid());
        } else if ("3".equals(type)) {

            nodeList = getCommonNextNodeList(flowStateBean.getFlowUnid(),
                    flowStateBean.getCurNodeUnid());
        }

        // With no candidate nodes this returns null, not an empty bean.
        if (nodeList == null || nodeList.isEmpty()) {
            return null;
        }

        // 默认为空
        nodeTransitions.setFatherFlowUnid("");
        nodeTransitions.setFatherNodeUnid("");

        // An empty flow id asks whether a sub-flow can send back to its father. Otherwise the
        // father ids stay empty.
        if (StringUtils.isEmpty(actFlowUnid)) {
            setSubFlowSendMainFlow(nodeList, nodeTransitions);
        }

        nodeTransitions.setTransitionList(nodeList);
        nodeTransitions.setFlowUnid(flowStateBean.getFlowUnid());
        nodeTransitions.setRealApprUnid(flowStateBean.getRealApprUnid());

        // 设置可选的审批类型
        String auditTypeName = (String) getMsgMap().get("auditType");
        // Full-width commas are turned into plain commas for the client.
        auditTypeName = auditTypeName.replaceAll("，", ",");
        nodeTransitions.setAuditTypeName(auditTypeName);

        // 是否在分流的聚合点上。
        if (flowStateBean.isShuntSendConvergeNode()) {
            nodeTransitions.setIsShuntSendConvergeNode("1");
        } else {
            nodeTransitions.setIsShuntSendConvergeNode("0");
        }
        nodeTransitions.setConvergeNodeUnid(flowStateBean
                .getShuntSendConvergeNodeId());

        // The local flow and node are loaded only when type "3" did not load them already. Both
        // are needed for the message settings.
        if (flow == null) {
            // Loaded here only when type "3" did not already load the flow and node.
            flow = getFlowConfig(flowStateBean.getFlowUnid());
            node = flow.getNodeById(flowStateBean.getCurNodeUnid());
        }

        // 短信设置，节点优先，否则取流程的
        if (StringUtils.isNotEmpty(node.getToSms())) {
            // A node setting overrides the flow setting.
            nodeTransitions.setToSms(node.getToSms());
        } else {
            nodeTransitions.setToSms(flow.getToSms());
        }

        // 即时信息设置，与短信是相同的思路
        if (StringUtils.isNotEmpty(node.getToIms())) {
            nodeTransitions.setToIms(node.getToIms());
        } else {
            nodeTransitions.setToIms(flow.getToIms());
        }

        // Form values are fetched only when a message will be sent, using ucapWorkFlow's interface
        // args rather than the engine's interfaceArgs.
        if (isToMsg(nodeTransitions.getToSms())
                || isToMsg(nodeTransitions.getToIms())) {
            // 取文档中的可选项数据。
            Map conditionItemMap = interfaceWF.getConditionItem(
                    flowStateBean.getDocUnid(), flowStateBean.getFormUnid(),
                    ucapWorkFlow.getInterfaceArgs());
            // 格式化短信内容
            if (isToMsg(nodeTransitions.getToSms())) {
                nodeTransitions
                        .setSmsMsg(formatSms(flow.getSmsFmt(),
                                conditionItemMap));
            }

            // 格式化即时信息内容
            if (isToMsg(nodeTransitions.getToIms())) {
                nodeTransitions
                        .setImsMsg(formatSms(flow.getImsFmt(), conditionItemMap));
            }
        }

        return nodeTransitions;
    }

    /**
     * 子流程可发送回主流程时，设置父流程及其节点的ID
     * 
     * @param nodeList
     *            void
     */
    private void setSubFlowSendMainFlow(List nodeList,
            NodeTransitions nodeTransitions) {
        // Only sub-flow instances can send back to a father.
        if (!flowStateBean.isSubFlowState()) {
            return;
        }

        // Only the first transition whose node type is "2" is examined. The loop stops there in
        // every case.
        for (int i = 0; i < nodeList.size(); i++) {
            TransitionBean trans = (TransitionBean) nodeList.get(i);
            if (trans.getNodeType().equals("2")) {
                HashMap fatherMap = new HashMap();
                int ipos = getFatherInstanceMap(fatherMap);
                if (ipos > -1) {
                    String[] unids = ((String) fatherMap
                            .get("instance_sub_instance_unid")).split(",");
                    String[] syncs = ((String) fatherMap
                            .get("instance_subflow_sync_sign")).split(",");
                    String[] nodeid = ((String) fatherMap
                            .get("instance_subflow_nodeid")).split(",");

                    // Finds this sub-flow's position in the father's parallel lists.
                    ipos = ArrayUtils.indexOf(unids, flowStateBean
                            .getInstanceUnid());
                    if (ipos > -1) {
                        String flag = syncs[ipos];
                        // Sub-flows with sign "1" do not send back to the father from here.
                        if ("1".equals(flag)) {
                            return;
                        }

                        // 发送人须为父流程的子流程发送用户。
                        String[] sendId = ((String) fatherMap
                                .get("instance_subflow_sender")).split(",");
                        String sendUserId = sendId[ipos];
                        // Only when the sender equals the father's recorded sub-flow send user can
                        // the sub-flow send back.
                        if (sendUserId.equals((String) fatherMap
                                .get("instance_subflow_send_userid"))) {
                            // 若还有其它标识为0的子流程，则不进行处理。
                            int icount = 0;
                            for (int j = 0; j < syncs.length; j++) {
                                if ("0".equals(syncs[j])) {
                                    icount++;
                                }
                            }

                            // With more than one sign-"0" sub-flow still listed, the father ids
                            // stay empty.
                            if (icount > 1) {
                                return;
                            }
                            String fatherFlowUnid = (String) fatherMap
                                    .get("instance_flow_cofigure_unid");
                            String fatherNodeUnid = nodeid[ipos];

                            Flow fatherFlow = getFlowConfig(fatherFlowUnid);
                            FlowNode fatherNode = fatherFlow
                                    .getNodeById(fatherNodeUnid);

                            // The father ids are set only when the father node exists and has
                            // transitions.
                            if (fatherNode != null
                                    && fatherNode.getTransitions() != null) {

                                nodeTransitions
                                        .setFatherFlowUnid(fatherFlowUnid);
                                nodeTransitions.setFatherNodeUnid(fatherNodeUnid);
                            }
                        }
                    }
                }

                break;
            }
        }
    }

    /**
     * 流程列表取得
     * 
     * @param type
     *            类型：1：主流程，2：子流程，3：所有流程
     * @return FlowList
     */
    public FlowList getAllFlowList(int type) {
        // The XML list file, when present, takes priority over the database.
        String fieldName = flowXMLPath + "ucap_flowlist.xml";
        File file = new File(fieldName);
        FlowList flowList = null;

        if (file.exists()) {
            flowList = FlowListFactory.getFlowListByFileNameFilterVersion(fieldName);
        } else {
            try {
                // 可按传递来的belongToApp过滤所属应用
                HashMap map = (HashMap) interfaceArgs;
                // belongToApp limits the list to flows of that application.
                String belongToApp = (String) map.get("belongToApp");
                if (StringUtils.isNotEmpty(belongToApp)) {
                    flowList = FlowListFactory.getFlowListByAppFilterVersion(
                            dbUtil, belongToApp);
                } else {
                    flowList = FlowListFactory.getFlowListFilterVersion(dbUtil);
                }
            } catch (Exception e) {
                // Any failure reading belongToApp, such as interfaceArgs not being a HashMap,
                // falls back to the unfiltered list.
                flowList = FlowListFactory.getFlowListFilterVersion(dbUtil);
            }
        }
        // The loaded list is then filtered by type, department and use scope.
        return getAllFlowList(flowList, type);
    }

    /**
     * 流程列表取得
     * 
     * @param flowIds
     *            流程ID，逗号隔开
     * @return FlowList
     */
    public FlowList getAllFlowList(String flowIds) {
        String fieldName = flowXMLPath + "ucap_flowlist.xml";
        File file = new File(fieldName);
        FlowList flowList = null;

        if (file.exists()) {
            flowList = FlowListFactory.getFlowListByFileName(fieldName);
        } else {
            flowList = FlowListFactory.getFlowList(dbUtil);
        }
        // Type 3 keeps both main flows and sub-flows, so only the id list and the department and
        // scope checks filter.
        return getAllFlowList(flowList, 3, flowIds);
    }

    /**
     * 按类型过滤流程列表
     * 
     * @param type
     *            类型：1：主流程，2：子流程，3：所有流程
     * @return FlowList
     */
    public FlowList getAllFlowList(FlowList flowList, int type) {
        return getAllFlowList(flowList, type, "");
    }

    /**
     * 按类型、流程ID（逗号分隔，为空时不过滤）、部门与使用范围过滤流程列表
     * 
     * @param type
     *            类型：1：主流程，2：子流程，3：所有流程
     * @return FlowList
     */
    private FlowList getAllFlowList(FlowList flowList, int type, String flowIds) {
        // flowList must not be null. A null base list returns null.
        List myList = flowList.getFlowBases();
        if (myList == null) {
            return null;
        }

        FlowList newFlowList = new FlowList();
        Iterator iter = myList.iterator();

        // 判断部门与使用域要用到的值
        int iPos = -1;
        // Superior department ids split on "/" and own department ids split on "," are combined
        // into one array for the department check.
        String[] supDept = userBean.getSuperDeptIds().split("/");
        String[] belongDept = userBean.getBelongDeptIds().split(",");
        String[] array = new String[supDept.length + belongDept.length];
        for (int i = 0; i < supDept.length; i++) {
            array[i] = supDept[i];
        }
        for (int i = 0; i < belongDept.length; i++) {
            array[supDept.length + i] = belongDept[i];
        }

        // An empty id list splits to one empty entry, but the check below only applies when
        // flowIds is non-empty.
        String[] flowArray = flowIds.split(",");

        while (iter.hasNext()) {
            FlowBase flowBase = (FlowBase) iter.next();
            boolean addFlag = false;

            // 1：看是否为可显示的流程id
            if (StringUtils.isNotEmpty(flowIds)
                    && !ArrayUtils.contains(flowArray, flowBase.getId())) {
                continue;
            }

            // 2：看主子流程的情况。
            if (type == 1 && !"1".equals(flowBase.getIsSubFlow())) {
                // Type 1 keeps flows whose sub-flow flag is not "1".
                addFlag = true;
            }

            if (type == 2 && "1".equals(flowBase.getIsSubFlow())) {
                addFlag = true;
            }

            if (type == 3) {
                addFlag = true;
            }

            // 3：看部门配置情况
            if (addFlag) {
                // The flow's department must match one of the user's departments, and then its use
                // scope must include the user.
                iPos = Utils.arrayVerdict(array, flowBase.getBelongDept());
                if (iPos > -1) {
                    // 4：看适用域配置情况
                    iPos = Utils.userVerdict(userBean, flowBase.getUseScope());
                }

                if (iPos > -1) {
                    newFlowList.addFlowBase(flowBase);
                }
            }
        }
        return newFlowList;
    }

    /**
     * 主流程中获取可发送的子流程列表
     * 
     * @return FlowList
     */
    public FlowList getSubFlowList() {
        String fieldName = flowXMLPath + "ucap_flowlist.xml";
        File file = new File(fieldName);
        FlowList flowList = null;

        if (file.exists()) {
            flowList = FlowListFactory.getFlowListByFileName(fieldName);
        } else {
            flowList = FlowListFactory.getFlowList(dbUtil);
        }

        FlowList newFlowList = new FlowList();

        // The current node of the state's flow supplies the transitions.
        setFlowBean(flowStateBean.getFlowUnid());
        FlowNode node = flow.getNodeById(flowStateBean
                .getCurNodeUnid());
        List listTransition = node.getTransitions();
        if (listTransition.size() < 0) {
            return null;
        }

        Map fieldMap = null;
        CompositeConditionOperation comConditionOp = null;
        if (StringUtils.isNotEmpty(flowStateBean.getDocUnid())) {
            // Form values are fetched once when a document exists. Without them, form conditions
            // do not change the result.
            fieldMap = interfaceWF.getConditionItem(flowStateBean.getDocUnid(),
                    flowStateBean.getFormUnid(), interfaceArgs);
            if (fieldMap != null) {
                comConditionOp = CompositeConditionOperation.getInstance();
            }
        }

        // 取得子流程节点
        for (int i = 0; i < listTransition.size(); i++) {
            Transition transition = (Transition) listTransition.get(i);
            // Only sub-flow transitions are considered, and the called flow must also be in the
            // flow list.
            if (transition.getTransitionType().equals("1")) {
                node = flow.getNodeById(transition.getId());
                SubFlow subFlow = node.getSubFlow();
                FlowBase flowBase = flowList.getFlowBaseById(subFlow.getId());

                // 还要满足流转条件。
                if (flowBase != null
                        && getConditionBoolean(transition, fieldMap,
                                comConditionOp)) {
                    newFlowList.addFlowBase(flowBase);
                }
            }
        }

        // The result is filtered again by the user's departments and the flows' use scopes.
        return getAllFlowList(newFlowList, 3);
    }

    /**
     * 判断流转条件是否满足
     * 
     * @param transition
     * @return boolean
     */
    private boolean getConditionBoolean(Transition transition, Map fieldMap,
            CompositeConditionOperation comConditionOp) {
        // No conditions means the transition is allowed.
        boolean bl = true;
        List conditionsList = transition.getCondition();
        if (conditionsList == null) {
            return bl;
        }

        for (int k = 0; k < conditionsList.size(); k++) {
            Condition condition = (Condition) conditionsList.get(k);
            if (StringUtils.isNotEmpty(condition.getContent())) {
                // Type "1" evaluates the expression against form values. Without form values the
                // result stays as it was.
                if (condition.getConditionType().equals("1")) {
                    // 表单数据判断
                    if (fieldMap != null && comConditionOp != null) {
                        bl = comConditionOp.calculate(condition.getContent(),
                                fieldMap);
                    }
                } else if (condition.getConditionType().equals("0")) {
                    Map map = null;
                    // When the interface args are a Map, the transition id is put into that same
                    // map before the expand action runs.
                    if (ucapWorkFlow.getInterfaceArgs() instanceof Map) {
                        map = (Map) ucapWorkFlow.getInterfaceArgs();
                        if (map == null) {
                            map = new HashMap();
                        }
                        map.put("transitionId", transition.getId());
                    }

                    // Interface args that are not a Map are passed on unchanged.
                    Object argsObj = map;
                    if (argsObj == null) {
                        argsObj = ucapWorkFlow.getInterfaceArgs();
                    }

                    // 扩展接口判断
                    expandAction.doInteract(flowStateBean.getDocUnid(),
                            flowStateBean.getInstanceUnid(), condition
                                    .getContent(), ucapWorkFlow, argsObj);
                    // The expand action's result must be a Boolean here.
                    bl = ((Boolean) expandAction.fetchResult()).booleanValue();
                }
            }

            // Conditions must all pass. The first false stops the loop.
            if (!bl) {
                return bl;
            }
        }

        return bl;
    }

    /**
     * 返回扩展接口计算的参与者ID
     * 
     * @param extendFlowId
     * @param node
     * @return String
     */
    public String getExtendFlowParticipants(String extendFlowId, FlowNode node) {
        String result = "";
        Map map = null;
        if (ucapWorkFlow.getInterfaceArgs() instanceof Map) {
            map = (Map) ucapWorkFlow.getInterfaceArgs();
            if (map == null) {
                map = new HashMap();
            }
            // The node id is put into the args map for the expand action to read.
            map.put("nodeId", node.getId());
        }

        Object argsObj = map;
        if (argsObj == null) {
            argsObj = ucapWorkFlow.getInterfaceArgs();
        }

        expandAction
                .doInteract(flowStateBean.getDocUnid(), flowStateBean
                        .getInstanceUnid(), extendFlowId, ucapWorkFlow,
                        argsObj);

        Object resultObj = expandAction.fetchResult();
        if (resultObj != null) {
            // A null result gives an empty string.
            result = resultObj.toString();
        }

        return result;
    }

    /**
     * 取得流程开始节点之后、当前用户可参与的节点列表
     * 
     * @return List
     */
    public List getFlowBeginNode(String flowId) {
        // A missing flow id records an error and returns null.
        if (flowId == null || "".equals(flowId)) {
            flowStateBean.setErrorMsg("取流程开始节点列表时出错，流程ID为空！\n出错语句：getFlowBeginNode()");
            return null;
        }

        // A new document is handled by the current user.
        this.flowStateBean.setRealApprUnid(userBean.getUserId());
        this.flowStateBean.setCreatorUnid(userBean.getUserId());

        // 新文档取流程最新版本
        this.setFlowBeanForNew(flowId);

        String formId = flow.getFormid();
        // The text "null" is treated as no form.
        if (StringUtils.isEmpty(formId) || "null".equals(formId)) {
            formId = "";
        }

        Map nodesMap = flow.getNodes();

        Iterator iter = nodesMap.keySet().iterator();

        boolean addflag = true;

        String key;
        FlowNode node;
        List myList = new ArrayList();
        List transList = new ArrayList();
        TransitionBean tranBean;

        // The resolved latest version id is stored, not the id that was passed in.
        this.flowStateBean.setFlowUnid(this.flow.getId());
        // Nodes are scanned until the first node of type "0", the begin node, and the method
        // returns from there.
        while (iter.hasNext()) {
            key = (String) iter.next();
            node = (FlowNode) nodesMap.get(key);
            addflag = false;

            // 0：开始节点
            if (node.getNodeType().equals("0")) {
                // 取开始节点的下一个节点
                transList = this.getCommonNextNodeList(this.flow.getId(), node.getId());
                // A begin node without successors whose conditions pass returns null.
                if (transList == null || transList.size() == 0) {
                    return null;
                }

                for (int i = 0; i < transList.size(); i++) {
                    tranBean = (TransitionBean) transList.get(i);
                    node = this.flow.getNodeById(tranBean.getId());

                    // 当前用户须为该节点的参与者
                    addflag = Utils.participantsVerdict(userBean, this
                            .getWfParticipantBean(node.getParticipants(), false, true, node));

                    if (addflag) {
                        // An empty node form is filled in place with the flow's form. The node
                        // object belongs to the loaded flow.
                        if (StringUtils.isEmpty(node.getFormid())) {
                            node.setFormid(formId);
                        }
                        myList.add(node);
                    }
                }

                return myList;
            }
        }
        // An empty list when the flow has no begin node.
        return myList;
    }

    /**
     * 取可退回的节点与人员信息
     * 
     * @return ReturnBean
     */
    public ReturnBean getReturnBean() {
        ReturnBean returnBean = new ReturnBean();

        returnBean.setFlowUnid(flowStateBean.getFlowUnid());

        // 取节点ID，倒序
        String nodeUnids = getFuiHmValue("instance_all_tran_node_unid");
        if (StringUtils.isNotEmpty(nodeUnids)) {
            // Worked example: nodes "n1,n2,n3" become "n3,n2,n1", newest first.
            String[] nodes = nodeUnids.split(",");
            String newNodeUnids = nodes[nodes.length - 1];

            for (int i = nodes.length - 2; i >= 0; i--) {
                newNodeUnids += "," + nodes[i];
            }
            returnBean.setNodeIds(newNodeUnids);

            setFlowBean(flowStateBean.getFlowUnid());
            Map map = flow.getNodes();
            String[] id = returnBean.getNodeIds().split(",");
            // Each id must be a node of the current flow, since names are read without a check.
            String nodeNames = ((FlowNode) map.get(id[0])).getName();
            for (int i = 1; i < id.length; i++) {
                nodeNames += "," + ((FlowNode) map.get(id[i])).getName();
            }
            returnBean.setNodeNames(nodeNames);
        }

        // 取人员，倒序
        String userIds = getFuiHmValue("instance_alltrannode_sender");
        if (StringUtils.isNotEmpty(userIds)) {
            // Senders are reversed the same way, so entry i of both lists belongs to the same
            // step.
            String[] ids = userIds.split(",");
            String newIds = ids[ids.length - 1];

            for (int i = ids.length - 2; i >= 0; i--) {
                newIds += "," + ids[i];
            }
            userIds = newIds;
            returnBean.setUserIds(userIds);
            String[] val = interfaceWF.getCn(userIds.split(","), "0",
                    interfaceArgs);
            returnBean.setUserNames(Utils.arrayToString(val, ","));
        } else {
            // With no sender history the bean carries only node data.
            return returnBean;
        }

        return returnBean;
    }

    /**
     * 取得流程切换时可选的节点
     * 
     * @param flowUnid
     * @return List
     */
    private List getChangeFlowNextNodeList(String flowUnid) {
        // Switches the shared flow to flowUnid.
        setFlowBean(flowUnid);
        Map myMap = flow.getNodes();
        Iterator iter = myMap.keySet().iterator();

        String key;
        FlowNode node;
        List newList = new ArrayList();

        while (iter.hasNext()) {
            key = (String) iter.next();
            node = (FlowNode) myMap.get(key);

            // 只接收类型为1的节点
            if ("1".equals(node.getNodeType())) {
                newList.add(getTransBeanByNodeBean(node));
            }
        }

        return newList;
    }

    /**
     * 根据节点实体Bean取流转实体Bean
     * 
     * @param node
     * @return TransitionBean
     */
    private TransitionBean getTransBeanByNodeBean(FlowNode node) {
        TransitionBean tranBean = new TransitionBean();

        tranBean.setId(node.getId());
        tranBean.setName(node.getName());
        tranBean.setNodeType(node.getNodeType());

        // 未设定时默认为0
        if (StringUtils.isNotEmpty(node.getAuditType())) {
            // Nodes without an audit type default to "0".
            tranBean.setAuditType(node.getAuditType());
        } else {
            tranBean.setAuditType("0");
        }

        tranBean.setTransactorType(node.getTransactorType());

        // An empty node participant type falls back to the flow's. This also replaces the shared
        // flow field with the state's flow.
        if (StringUtils.isEmpty(node.getParticipantType())) {
            flow = getFlowConfig(flowStateBean.getFlowUnid());
            tranBean.setParticipantType(flow.getParticipantType());
        } else {
            tranBean.setParticipantType(node.getParticipantType());
        }

        return tranBean;
    }

    /**
     * 根据流程的ID，及当前节点取到满足条件的下一节点。针对正常发送的处理
     * 
     * @param flowUnid
     * @param nodeUnid
     * @return List
     */
    public List getCommonNextNodeList(String flowUnid, String nodeUnid) {
        // Switches the shared flow to flowUnid.
        setFlowBean(flowUnid);
        FlowNode node = flow.getNodeById(nodeUnid);
        List myList = node.getTransitions();
        // No transitions gives null, not an empty list.
        if (myList == null || myList.size() < 1) {
            return null;
        }

        Map fieldMap = null;
        CompositeConditionOperation comConditionOp = null;
        // Form values are fetched once per call and shared by all transition conditions.
        if (StringUtils.isNotEmpty(flowStateBean.getDocUnid())) {
            fieldMap = interfaceWF.getConditionItem(flowStateBean.getDocUnid(),
                    flowStateBean.getFormUnid(), interfaceArgs);
            if (fieldMap != null) {
                comConditionOp = CompositeConditionOperation.getInstance();
            }
        }

        List newList = new ArrayList();
        Iterator iter = myList.iterator();
        while (iter.hasNext()) {
            Transition tran = (Transition) iter.next();

            // 普通节点的流转
            if (tran.getTransitionType()
                    .equals("0")) {
                // Only plain transitions of type "0" are offered. Sub-flow transitions are listed
                // by getSubFlowList.
                if (getConditionBoolean(tran, fieldMap, comConditionOp)) {
                    node = flow.getNodeById(tran.getId());
                    newList.add(getTransBeanByNodeBean(node));
                }
            }
        }

        return newList;
    }

    /**
     * 判断此节点办理时，文档是否可发送
     * 
     * @return boolean
     */
    public boolean auditTypeSend() {
        // Audit types at indexes 0, 1 and 4 always allow sending.
        boolean isSend = false;
        if (flowStateBean.getAuditType().equals(WorkFlowConstant.UCAP_APPRTYPE[0])
                || flowStateBean.getAuditType().equals(WorkFlowConstant.UCAP_APPRTYPE[1])
                || flowStateBean.getAuditType().equals(WorkFlowConstant.UCAP_APPRTYPE[4])) {
            isSend = true;
        } else if (flowStateBean.getIMultipleParallel() == 1) {
            // In parallel mode 1, a sequential node can send once nobody is waiting.
            if (flowStateBean.getAuditType().equals(WorkFlowConstant.UCAP_APPRTYPE[2])) {
                // 为空，说明是最后一个了
                if (StringUtils.isEmpty(getFuiHmValue("instance_moreorder_not_tran"))) {
                    isSend = true;
                }
            } else {
                // 只剩一个办理人时可发送
                if (getFuiHmValue("instance_node_transactor").indexOf(",") < 0) {
                    isSend = true;
                }
            }
        }

        // Any other audit type outside parallel mode 1 returns false.
        return isSend;
    }

    /**
     * 取指定流程实例的实例对象列表
     * 
     * @param instanceUnid
     * @return List
     */
    public List getInstanceBeanList(String instanceUnid) {
        // A single entry built from the state bean. Only the instance id is taken from the
        // argument.
        InstanceBean instanceBean = new InstanceBean();

        setFlowBean(flowStateBean.getFlowUnid());
        instanceBean.setInstanceUnid(instanceUnid);
        instanceBean.setFlowUnid(flowStateBean.getFlowUnid());
        instanceBean.setFlowName(flow.getName());
        instanceBean.setFormUnid(flowStateBean.getFormUnid());
        instanceBean.setFormJspName(interfaceWF.getFlowJsp(flowStateBean
                .getFormUnid(), interfaceArgs));
        instanceBean.setDocUnid(flowStateBean.getDocUnid());

        List instanceList = new ArrayList();
        instanceList.add(instanceBean);

        return instanceList;
    }

    /**
     * 取当前用户可用的流程实例对象列表
     * 
     * @return List
     */
    public List getInstanceBeanList() {
        List instanceList = new ArrayList();

        // The ids the user may open, already chosen by priority.
        String unids = getRealFlowInstanceUnid();
        String[] u = unids.split(",");
        if (allFlowInstance == null || allFlowInstance.length < 1) {
            return instanceList;
        }

        String formId = "";
        // Position of the instance id column in the header row.
        int iUnidPos = ArrayUtils.indexOf(allFlowInstance[0],
                WorkFlowConstant.UCAP_FlOW_INSTANCE_UNID.toLowerCase());

        // The outer loop keeps the order of the ids. Each id uses its first matching row.
        for (int i = 0; i < u.length; i++) {
            for (int j = 1; j < allFlowInstance.length; j++) {
                if (!(allFlowInstance[j][iUnidPos]
                        .equalsIgnoreCase(u[i]))) {
                    continue;
                }

                String nodeId = Utils.getResultByFieldName(allFlowInstance[0],
                        allFlowInstance[j], "instance_current_node_unid");

                String flowId = Utils.getResultByFieldName(allFlowInstance[0],
                        allFlowInstance[j], "instance_flow_cofigure_unid");

                // 根据流程id，设置流程
                setFlowBean(flowId);

                // 节点表单优先，否则取流程表单
                FlowNode node = flow.getNodeById(nodeId);
                // The node's form is used first, then the flow's.
                formId = "";
                if (node != null) {
                    formId = node.getFormid();
                }
                if (StringUtils.isEmpty(formId)) {
                    formId = flow.getFormid();
                }

                InstanceBean instanceBean = new InstanceBean();
                instanceBean.setInstanceUnid(u[i]);
                instanceBean.setFlowUnid(flowId);
                instanceBean.setFlowName(flow.getName());
                instanceBean.setFormUnid(formId);
                instanceBean.setDocUnid(flowStateBean.getDocUnid());
                instanceBean.setFormJspName(interfaceWF.getFlowJsp(formId,
                        interfaceArgs));

                instanceList.add(instanceBean);
                break;
            }
        }

        return instanceList;
    }

    /**
     * 取当前用户可用的流程实例ID，逗号隔开
     * 
     * @return String
     */
    private String getRealFlowInstanceUnid() {
        // Without instance rows an error is recorded and nothing is returned.
        if (allFlowInstance == null || allFlowInstance.length < 1) {
            flowStateBean.setErrorMsg("找不到流程实例记录！" + "\n出错语句：getRealFlowInstanceUnid()");
            return "";
        }

        int iUnidPos = -1;
        iUnidPos = ArrayUtils.indexOf(allFlowInstance[0],
                WorkFlowConstant.UCAP_FlOW_INSTANCE_UNID.toLowerCase());
        // Without an instance id column no id can be returned.
        if (iUnidPos < 0) {
            return "";
        }

        String editUnids = "";
        String readUnids = "";
        String mainUnid = "";
        String sendSubFlowUnid = "";
        int iEditOrRead = -1;
        boolean isRead = false;

        isRead = false;
        for (int i = 1; i < allFlowInstance.length; i++) {
            // 主流程实例UNID
            String str = Utils.getResultByFieldName(allFlowInstance[0],
                    allFlowInstance[i], "instance_father_flow_id");
            // The last row without a father is remembered as the main instance.
            if (StringUtils.isEmpty(str)) {
                mainUnid = allFlowInstance[i][iUnidPos];
            }

            // Each row is classified with the same rule setOldDocFlowState uses.
            iEditOrRead = getIEditOrRead(allFlowInstance[0], allFlowInstance[i]);
            if (iEditOrRead == 1) {// 可编辑可读
                editUnids += allFlowInstance[i][iUnidPos] + ",";
            } else if (iEditOrRead == 0) {// 可读不可编辑
                isRead = true;
                if (StringUtils.isNotEmpty(Utils.getResultByFieldName(
                        allFlowInstance[0], allFlowInstance[i],
                        "instance_node_transactor"))) {

                    // 当前用户发送了子流程的实例
                    String subSendIds = Utils.getResultByFieldName(
                            allFlowInstance[0], allFlowInstance[i],
                            "instance_subflow_sender");
                    if (StringUtils.isNotEmpty(subSendIds)) {
                        if (ArrayUtils.contains(subSendIds.split(","),
                                getUserBean().getUserId())) {
                            sendSubFlowUnid += allFlowInstance[i][iUnidPos]
                                    + ",";
                        }
                    }

                    // A readable row counts only while it still has node handlers.
                    readUnids += allFlowInstance[i][iUnidPos] + ",";
                }
            }
        }

        // 可编辑优先，其次是子流程发送人，再次是可读
        if (StringUtils.isNotBlank(editUnids)) {
            // Worked example: editable rows i1 and i2 give "i1,i2".
            return editUnids.substring(0, editUnids.length()
                    - ",".length());
        } else if (isRead) {
            if (StringUtils.isNotEmpty(sendSubFlowUnid)) {
                return sendSubFlowUnid.substring(0, sendSubFlowUnid.length()
                        - ",".length());
            } else if (StringUtils.isEmpty(readUnids)) {
                // When the user can read but no readable row is active, the main instance id is
                // returned.
                return mainUnid;
            }
            return readUnids
                    .substring(
                            0,
                            readUnids.length()
                                    - ",".length());
        }
        // Nothing when the user can neither edit nor read.
        return "";
    }

    /**
     * 判断当前用户对流程实例是可编辑或可读
     * 
     * @param str
     *            字段名数组
     * @param value
     *            字段值数组
     * @return int 1可编辑，0可读，-1均不可
     */
    private int getIEditOrRead(String[] str, String[] value) {
        int index = -1;
        String userId = this.userBean.getUserId();

        // 可编辑
        index = Utils.verdictIsNotEmpty(userBean.getAllIds(), Utils
                .getResultByFieldName(str, value, "instance_doc_all_transactor"));
        // Edit rights are checked with all of the user's ids. The later checks use the user id
        // alone.
        if (index > -1) {
            return 1;
        }

        // 办理过的节点办理人可读
        index = Utils.verdictIsNotEmpty(userId, Utils
                .getResultByFieldName(str, value, "instance_doc_all_node_tran"));
        if (index > -1) {
            return 0;
        }

        // 非节点办理人处理过时，可读
        index = Utils.verdictIsNotEmpty(userId, Utils.getResultByFieldName(str,
                value, "instance_doc_allnotnode_tran"));
        if (index > -1) {
            return 0;
        }

        // 办理人的代理人
        index = Utils.verdictProxy(userId, Utils.getResultByFieldName(str,
                value, "instance_alltrannode_proxy"));
        if (index > -1) {
            return 0;
        }

        // 非办理人的代理人
        index = Utils.verdictProxy(userId, Utils.getResultByFieldName(str,
                value, "instance_trannotnode_proxy"));
        if (index > -1) {
            return 0;
        }

        // 查看范围
        String viewer = Utils.getResultByFieldName(str, value,
                "instance_viewer");
        // No viewer list and no other match means no access.
        if (StringUtils.isEmpty(viewer)) {
            return -1;
        }

        // The viewer list holds ids in the tagged form written by updateInstanceViewer.
        // userVerdict does the match.
        index = Utils.userVerdict(userBean, viewer);
        if (index > -1) {
            return 0;
        }

        // 均不可
        return -1;
    }

    /**
     * 对以分隔符连接的字段追加值
     * 
     * @param map
     * @param fieldName
     * @param value
     * @param split
     * @param isSame true 增加相同值，false不增加相同值
     * @return boolean 是否追加了值
     */
    private boolean setAddMapValue(HashMap map, String fieldName, String value,
            String split, boolean isSame) {
        // Empty values are never added and return false.
        if (StringUtils.isEmpty(value)) {
            return false;
        }

        String strSrc = (String) map.get(fieldName);
        if (StringUtils.isNotEmpty(strSrc)) {
            if (isSame) {
                strSrc += (split + value);
            } else if (!StringUtils.contains(split + strSrc + split, split + value + split)) {
                strSrc += (split + value);
            } else {
                return false;
            }

            map.put(fieldName, strSrc);
        } else {
            // An empty or missing field takes the value as it is, which may itself hold several
            // ids.
            map.put(fieldName, value);
        }

        return true;
    }

    /**
     * 取节点参与者，给到用户选择框，用ID与名称。
     * 
     * @param flowUnid
     * @param nodeUnid
     * @return WfParticipantBean
     */
    public WfParticipantBean getWfParticipantBean(String flowUnid,
            String nodeUnid) {
        // Names are resolved, and the node is not treated as a flow start.
        setFlowBean(flowUnid);
        FlowNode node = flow.getNodeById(nodeUnid);
        List parList = node.getParticipants();

        return getWfParticipantBean(parList, true, false, node);
    }

    /**
     * 取节点参与者；子流程中找不到节点时，从父流程中取。
     * 
     * @param flowUnid
     * @param nodeUnid
     * @return WfParticipantBean
     */
    public WfParticipantBean getWfParticipantBeanByFilter(String flowUnid, String nodeUnid) {
        setFlowBean(flowUnid);
        FlowNode node = flow.getNodeById(nodeUnid);

        // A node missing from the sub-flow is looked up in the father's flow instead.
        if (node == null && this.getFlowStateBean().isSubFlowState()) {
            HashMap mainMap = new HashMap();
            this.getFatherInstanceMap(mainMap);

            // The father's flow id must be present in the father row.
            String fatherUnid = mainMap
                    .get("instance_flow_cofigure_unid").toString();

            Flow fatherFlow = getFlowConfig(fatherUnid);
            node = fatherFlow.getNodeById(nodeUnid);
        }
        List parList = node.getParticipants();

        return getWfParticipantBean(parList, true, false, node);
    }

    /**
     * 取节点参与者，用于子流程。节点为父流程当前节点时，参与者为子流程的发送人。
     * 
     * @param flowUnid
     * @param nodeUnid
     * @return WfParticipantBean
     */
    public WfParticipantBean getWfParticipantBeanBySubFlow(String flowUnid,
            String nodeUnid) {
        setFlowBean(flowUnid);
        FlowNode node = flow.getNodeById(nodeUnid);
        List parList = new ArrayList();

        if (this.getFlowStateBean().isSubFlowState()) {
            HashMap mainMap = new HashMap();
            this.getFatherInstanceMap(mainMap);

            // When the node is the father's current node, the only participant is the father's
            // sub-flow sender list.
            if (nodeUnid.equals(mainMap.get("instance_current_node_unid")
                    .toString())) {
                Participant participant = new Participant();
                participant.setId(mainMap.get("instance_subflow_sender")
                        .toString());
                // Type "0" is a person participant.
                participant.setParticipantType("0");
                parList.add(participant);
            } else {
                parList = node.getParticipants();
            }
        } else {
            parList = node.getParticipants();
        }

        return getWfParticipantBean(parList, true, false, node);
    }

    /**
     * 解析参与者列表，给到用户选择框，用ID与名称。
     * 
     * @param parList
     * @param getCnFlag
     *            是否取名称
     * @param isBeginFlow
     *            是否为开始流程
     * @param node
     * @return WfParticipantBean
     */
    private WfParticipantBean getWfParticipantBean(List parList,
            boolean getCnFlag, boolean isBeginFlow, FlowNode node) {
        // 办理人的类型
        String transactorType = "";

        if (node != null) {
            transactorType = node.getTransactorType();
        }

        // 参与者的配置类型
        if (flow == null) {
            // Loads the state's flow only when no flow is loaded yet. Otherwise the participant
            // type comes from whatever flow was loaded last.
            flow = getFlowConfig(flowStateBean.getFlowUnid());
        }
        String participantType = flow.getParticipantType();

        // 节点的配置优先
        if (node != null && StringUtils.isNotEmpty(node.getParticipantType())) {
            participantType = node.getParticipantType();
        }

        if (participantType == null) {
            participantType = "";
        }

        // No participants returns null, after the type lookups above.
        if (parList == null || parList.size() == 0) {
            return null;
        }

        WfParticipantBean wfParBean = new WfParticipantBean();
        wfParBean.setDeptIds("");
        wfParBean.setRoleIds("");
        wfParBean.setPostIds("");
        wfParBean.setUserIds("");

        // At the start of a flow no instance exists yet. A provisional map lets flow roles that
        // read instance fields resolve to the current user.
        if (isBeginFlow && fuiHm.isEmpty()) {
            setCreateInstanceMap(fuiHm, null, flowStateBean.getFlowUnid(), "",
                    "");
        }

        wfParBean.setSeq("");
        // A participant type containing "1" offers the user's top department with a send-range
        // role, and puts roles before departments in seq.
        if (StringUtils.isNotEmpty(participantType)
                && participantType.indexOf("1") >= 0) {
            wfParBean.setDeptIds(interfaceWF.getUserTopDeptId(interfaceArgs));

            wfParBean.setRoleIds("~role-person-send-range~");
            // 1:部门,2角色,3职位
            wfParBean.setSeq("2,1,");
        }

        // A type containing "0", or no type at all, resolves the configured participants. Both
        // modes can apply together, for example with "01".
        if (StringUtils.isEmpty(participantType)
                || participantType.indexOf("0") >= 0) {
            // 解析参与者
            String type = "";
            String parId = "";

            // 表单字段值，只取一次
            Map realFieldMap = null;
            for (int i = 0; i < parList.size(); i++) {
                Participant par = (Participant) parList.get(i);
                // The trimmed type is used for every numeric test below, so it must be numeric.
                type = par.getParticipantType().trim();
                parId = par.getId();

                // Person and dynamic-role participants are skipped when the node's transactor type
                // is "1".
                if ((type.equals("0") || type.equals("5"))
                        && transactorType.equals("1")) {
                    continue;
                }

                if (StringUtils.isEmpty(parId)) {
                    continue;
                }

                // 开始流程时，不支持取表单字段的参与者。
                if (Integer.valueOf(type) >= 60
                        && Integer.valueOf(type) < 70 && isBeginFlow) {
                    continue;
                }

                // 参与者取自表单字段的值
                if (Integer.valueOf(type) >= 60
                        && Integer.valueOf(type) < 70) {
                    // Form values are fetched once per call and reused for later field
                    // participants.
                    if (realFieldMap == null) {
                        realFieldMap = interfaceWF.getConditionItem(
                                flowStateBean.getDocUnid(), flowStateBean
                                        .getFormUnid(), interfaceArgs);
                    }
                    if (realFieldMap == null) {
                        continue;
                    }

                    ConditionItem conditionItem = (ConditionItem) realFieldMap
                            .get(parId);
                    String fieldValue = "";
                    if (conditionItem == null) {
                        continue;
                    }

                    // The configured id names a form field whose value holds the participant ids.
                    fieldValue = conditionItem.getValue();
                    if (fieldValue == null) {
                        fieldValue = "";
                    }

                    if (StringUtils.isEmpty(fieldValue)) {
                        continue;
                    }

                    // Type 60 takes the value as it is. Types 61 to 63 split and rejoin it with
                    // commas.
                    if ("60".equals(type)) {
                        parId = fieldValue;
                    } else if ("61".equals(type)) {
                        String[] val = fieldValue.split(",");
                        parId = Utils.arrayToString(val, ",");
                    } else if ("62".equals(type)) {
                        String[] val = fieldValue.split(",");
                        parId = Utils.arrayToString(val, ",");
                    } else if ("63".equals(type)) {
                        String[] val = fieldValue.split(",");
                        parId = Utils.arrayToString(val, ",");
                    }

                    // Dropping the first digit maps the source type to the plain category. For
                    // example "61" becomes "1" (department) and "73" becomes "3".
                    type = type.substring(1);
                } else if (Integer.valueOf(type).intValue() >= 70) {
                    // 参与者取自扩展接口
                    if ("70".equals(type)) {
                        // Type 70 uses the expand result as it is. Types 71 to 73 split and rejoin
                        // it.
                        parId = this.getExtendFlowParticipants(parId, node);
                    } else if ("71".equals(type) || "72".equals(type)
                            || "73".equals(type)) {
                        parId = this.getExtendFlowParticipants(parId, node);
                        if (parId == null) {
                            parId = "";
                        }
                        String[] val = parId.split(",");
                        parId = Utils.arrayToString(val, ",");
                    }
                    type = type.substring(1);
                }

                // 记录顺序
                if (Integer.valueOf(type) <= 3) {
                    // seq records each category in first-seen order. Categories above 3 share the
                    // entry "4", and the test is a substring check on the list.
                    if (wfParBean.getSeq().indexOf(type) < 0) {
                        wfParBean.setSeq(wfParBean.getSeq() + type + ",");
                    }
                } else {
                    if (wfParBean.getSeq().indexOf("4") < 0) {
                        wfParBean.setSeq(wfParBean.getSeq() + "4,");
                    }
                }

                // 0人员 1部门 2角色 3岗位
                if ("0".equals(type)) {
                    this.addIdToParBean(wfParBean, parId, "0");
                } else if ("1".equals(type)) {
                    this.addIdToParBean(wfParBean, parId, "1");
                } else if ("2".equals(type)) {
                    this.addIdToParBean(wfParBean, parId, "2");
                } else if ("3".equals(type)) {
                    this.addIdToParBean(wfParBean, parId, "3");
                } else if ("4".equals(type)) {// 流程角色
                    // Flow roles contribute per-role user groups plus department, role and post
                    // ids.
                    AllFlowRoleBean allFlowRoleBean = this.getAllFlowRoleBean(parId, getCnFlag, transactorType);
                    if (allFlowRoleBean != null) {
                        List wfList;
                        wfList = wfParBean.getWfFlowRoleBean();
                        if (wfList != null) {
                            for (int k = 0; k < allFlowRoleBean
                                    .getWfFlowRoleBeanList().size(); k++) {
                                wfList.add(allFlowRoleBean
                                        .getWfFlowRoleBeanList().get(k));
                            }
                        } else {
                            wfParBean.setWfFlowRoleBean(allFlowRoleBean
                                    .getWfFlowRoleBeanList());
                        }

                        String deptIds = allFlowRoleBean.getDeptIds();
                        String postIds = allFlowRoleBean.getPostIds();
                        String roleIds = allFlowRoleBean.getRoleIds();
                        this.addIdToParBean(wfParBean, deptIds, "1");
                        this.addIdToParBean(wfParBean, roleIds, "2");
                        this.addIdToParBean(wfParBean, postIds, "3");
                    }
                } else if ("5".equals(type)) {// 动态角色，需要进行计算
                    // Dynamic roles are read from ucap_dynamicRoleList.xml and computed against
                    // ucapWorkFlow. Each role becomes one user group.
                    DynamicRoles dynamicRoles = new DynamicRoles(this
                            .getFlowXMLPath()
                            + "ucap_dynamicRoleList.xml");
                    String[] parArray = StringUtils.split(parId, ",");

                    for (int j = 0; j < parArray.length; j++) {
                        DynamicRole dyRole = dynamicRoles
                                .getDynamicRoleById(parArray[j]);
                        if (dyRole == null) {
                            continue;
                        }

                        String unids = DynamicRoleOperation.getInstance()
                                .calculate(dyRole.getValue(), ucapWorkFlow);

                        List wfList = wfParBean.getWfFlowRoleBean();
                        if (wfList == null) {
                            wfList = new ArrayList();
                            wfParBean.setWfFlowRoleBean(wfList);
                        }

                        WfFlowRoleBean fwBean = new WfFlowRoleBean();
                        // The group id is prefixed with "UCAPFLOW_" like the flow role groups.
                        fwBean.setCfgId("UCAPFLOW_"
                                + parArray[j]);
                        fwBean.setCfgName(dyRole.getName());
                        fwBean.setUserIds(unids);

                        // 默认为空
                        fwBean.setUserNames("");
                        if (getCnFlag && StringUtils.isNotEmpty(unids)) {
                            String[] val = interfaceWF.getCn(unids.split(","),
                                    "0", interfaceArgs);
                            fwBean.setUserNames(Utils.arrayToString(val, ","));
                        }

                        wfList.add(fwBean);
                    }
                }
            }
        }

        if (StringUtils.isNotEmpty(wfParBean.getSeq())) {
            // Drops the trailing comma. Any category that has ids but is missing from seq is
            // appended, so the dialog lists every category it has data for.
            wfParBean.setSeq(wfParBean.getSeq().substring(0,
                    wfParBean.getSeq().length() - 1));
            String[] seq = wfParBean.getSeq().split(",");
            // 转换IDs为名称
            if (getCnFlag) {
                // Person names are resolved, but no "0" is added to seq for them.
                if (StringUtils.isNotEmpty(wfParBean.getUserIds())) {
                    String[] val = interfaceWF.getCn(wfParBean.getUserIds()
                            .split(","), "0", interfaceArgs);
                    wfParBean.setUserName(Utils.arrayToString(val, ","));

                    String userRangeName = (String) getMsgMap().get(
                            "sendDialog.UserRangeName");
                    if (StringUtils.isEmpty(userRangeName)) {
                        userRangeName = "具体人员";
                    }
                    wfParBean.setUserRangeName(userRangeName);
                }

                if (StringUtils.isNotEmpty(wfParBean.getDeptIds())) {
                    String[] val = interfaceWF.getCn(wfParBean.getDeptIds()
                            .split(","), "1", interfaceArgs);
                    wfParBean.setDeptNames(Utils.arrayToString(val, ","));
                    if (Utils.arrayVerdict(seq, "1") == -1) {
                        wfParBean.setSeq(wfParBean.getSeq() + "," + 1);
                    }
                }
                if (StringUtils.isNotEmpty(wfParBean.getRoleIds())) {
                    String[] val = interfaceWF.getCn(wfParBean.getRoleIds()
                            .split(","), "2", interfaceArgs);
                    wfParBean.setRoleNames(Utils.arrayToString(val, ","));
                    if (Utils.arrayVerdict(seq, "2") == -1) {
                        wfParBean.setSeq(wfParBean.getSeq() + "," + 2);
                    }
                }
                if (StringUtils.isNotEmpty(wfParBean.getPostIds())) {
                    String[] val = interfaceWF.getCn(wfParBean.getPostIds()
                            .split(","), "3", interfaceArgs);
                    wfParBean.setPostNames(Utils.arrayToString(val, ","));
                    if (Utils.arrayVerdict(seq, "3") == -1) {
                        wfParBean.setSeq(wfParBean.getSeq() + "," + 3);
                    }
                }
            }
        } else {
            // With no resolved participant and no send range the result is null.
            return null;
        }

        return wfParBean;
    }

    /**
     * 聚合参与者信息
     * 
     * @param wfParBean
     * @param ids
     * @param type
     *            0人员 1部门 2角色 3岗位
     */
    private void addIdToParBean(WfParticipantBean wfParBean, String ids,
            String type) {
        // Empty ids leave the bean unchanged.
        if (StringUtils.isEmpty(ids)) {
            return;
        }

        if (type.equals("0")) {
            // Each category appends with a comma only when it already holds ids.
            String valueTmp = Utils.differenceStr(ids, wfParBean.getUserIds());
            if (StringUtils.isNotEmpty(valueTmp)) {
                if (StringUtils.isEmpty(wfParBean.getUserIds())) {
                    wfParBean.setUserIds(valueTmp);
                } else {
                    wfParBean.setUserIds(wfParBean.getUserIds() + ","
                            + valueTmp);
                }
            }
        } else if (type.equals("1")) {
            String valueTmp = Utils.differenceStr(ids, wfParBean.getDeptIds());
            if (StringUtils.isNotEmpty(valueTmp)) {
                if (StringUtils.isEmpty(wfParBean.getDeptIds())) {
                    wfParBean.setDeptIds(valueTmp);
                } else {
                    wfParBean.setDeptIds(wfParBean.getDeptIds() + ","
                            + valueTmp);
                }
            }
        } else if (type.equals("2")) {
            String valueTmp = Utils.differenceStr(ids, wfParBean.getRoleIds());
            if (StringUtils.isNotEmpty(valueTmp)) {
                if (StringUtils.isEmpty(wfParBean.getRoleIds())) {
                    wfParBean.setRoleIds(valueTmp);
                } else {
                    wfParBean.setRoleIds(wfParBean.getRoleIds() + "," + valueTmp);
                }
            }
        } else if (type.equals("3")) {
            String valueTmp = Utils.differenceStr(ids, wfParBean.getPostIds());
            if (StringUtils.isNotEmpty(valueTmp)) {
                if (StringUtils.isEmpty(wfParBean.getPostIds())) {
                    wfParBean.setPostIds(valueTmp);
                } else {
                    wfParBean.setPostIds(wfParBean.getPostIds() + "," + valueTmp);
                }
            }
        }
    }

    /**
     * 根据流程角色取得相应的人员ID值，或是部门、岗位、角色值。
     * 
     * @param flowRoleIds
     * @return AllFlowRoleBean
     */
    private AllFlowRoleBean getAllFlowRoleBean(String flowRoleIds, boolean getCnFlag, String transactorType) {
        // An empty id list returns null.
        if (flowRoleIds.equals("")) {
            return null;
        }

        // With no instance loaded, a provisional map is created so "current user" roles still
        // resolve.
        if (fuiHm.isEmpty()) {
            this.setCreateInstanceMap(fuiHm, null, "", "", "");
        }

        // Role definitions are read from ucap_flowRoleList.xml on each call.
        FlowRoles flowRoles = new FlowRoles(this.getFlowXMLPath()
                + "ucap_flowRoleList.xml");
        String[] ids = flowRoleIds.split(",");
        String deptIds = "";
        String roleIds = "";
        String postIds = "";

        List roleUserList = new ArrayList();
        HashMap flowRoleMap = null;

        FlowRole flowRole;
        String userId = "";

        for (int i = 0; i < ids.length; i++) {
            // Each id must name a defined flow role, since the role is used without a check.
            flowRole = flowRoles.getFlowRoleById(ids[i]);

            // 当前用户，或从流程实例中取出相应的ID
            if (flowRole.getFlowItemId().equalsIgnoreCase("current_user_id")) {
                // The current user is the real handler, or the interface's current user when no
                // handler is set yet.
                userId = flowStateBean.getRealApprUnid();
                if (StringUtils.isEmpty(userId)) {
                    userId = interfaceWF.getCurrentUserUnid(interfaceArgs);
                }
            } else if (fuiHm.isEmpty()) {
                // Instance-field roles are skipped when there is no instance data.
                continue;
            } else {
                // The role's item id names an instance field, looked up in lowercase.
                userId = (String) fuiHm.get(flowRole.getFlowItemId()
                        .toLowerCase());
                if (StringUtils.isEmpty(userId)) {
                    continue;
                }
                // Strips proxy group separators from fields that store proxies.
                userId = userId.replaceAll("~!@", "");
            }

            // User output is skipped when the node's transactor type is "1", matching the same
            // rule in getWfParticipantBean.
            if (flowRole.getOutputType().equals("0") && !transactorType.equals("1")) {
                WfFlowRoleBean fwBean = new WfFlowRoleBean();
                fwBean.setCfgId("UCAPFLOW_"
                        + flowRole.getFlowItemId());
                fwBean.setCfgName(flowRole.getName());
                fwBean.setUserIds(userId);

                if (getCnFlag) {
                    String[] val = interfaceWF.getCn(userId.split(","), "0",
                            interfaceArgs);
                    fwBean.setUserNames(Utils.arrayToString(val, ","));
                }

                roleUserList.add(fwBean);
            } else if (flowRole.getOutputType().equals("1")) {// 部门
                // A negative level picks an entry from the department chain. A zero or positive
                // level returns the users' departments without using the level.
                int fLevel = Integer.parseInt(flowRole.getLevel());
                // A negative level counts from the end of the department chain. Worked example:
                // level -1 with 4 entries picks val[3]. Level -5 with 4 entries is out of range
                // and falls back to val[0].
                if (fLevel < 0) {
                    String[] val = interfaceWF.getUserInfo(userId.split(","), "6",
                            interfaceArgs);
                    // 负数级别从末级往上取
                    if ((fLevel + val.length) >= 0) {
                        userId = val[fLevel + val.length];
                    } else {
                        userId = val[0];
                    }
                } else {
                    String[] val = interfaceWF.getUserInfo(userId.split(","), "1",
                            interfaceArgs);
                    userId = Utils.arrayToString(val, ",");
                }

                // Duplicates are detected by a substring test on the list built so far.
                if (deptIds.indexOf(userId) < 0) {
                    // Each entry is followed by a comma, removed after the loop.
                    deptIds += userId + ",";
                }
            } else if (flowRole.getOutputType().equals("2")) {// 角色
                String[] val = interfaceWF.getUserInfo(userId.split(","), "2", interfaceArgs);
                // Users with no role are skipped.
                if (ArrayUtils.isEmpty(val)) {
                    continue;
                }

                userId = Utils.arrayToString(val, ",");
                if (roleIds.indexOf(userId) < 0) {
                    roleIds += userId + ",";
                }
            } else if (flowRole.getOutputType().equals("3")) {// 职位
                String[] val = interfaceWF.getUserInfo(userId.split(","), "3",
                        interfaceArgs);
                if (ArrayUtils.isEmpty(val)) {
                    // Users with no post are skipped.
                    continue;
                }

                userId = Utils.arrayToString(val, ",");
                if (postIds.indexOf(userId) < 0) {
                    postIds += userId + ",";
                }
            }
        }

        // 去除末尾的分隔符
        if (!"".equals(deptIds)) {
            // Drops the trailing comma added after every entry.
            deptIds = deptIds.substring(0, deptIds.length() - 1);
        }
        if (!"".equals(postIds)) {
            postIds = postIds.substring(0, postIds.length() - 1);
        }
        if (!"".equals(roleIds)) {
            roleIds = roleIds.substring(0, roleIds.length() - 1);
        }

        AllFlowRoleBean allFlowRoleBean = new AllFlowRoleBean();
        allFlowRoleBean.setWfFlowRoleBeanList(roleUserList);
        allFlowRoleBean.setDeptIds(deptIds);
        allFlowRoleBean.setPostIds(postIds);
        allFlowRoleBean.setRoleIds(roleIds);

        return allFlowRoleBean;
    }

    /**
     * 由用户发送选择范围的值，获取相应的用户IDs和名称
     * 
     * @param rangeId
     * @return String[]
     */
    public String[] getUserBySendRangId(String rangeId) {
        // A null id is treated as empty and yields two empty strings.
        if (StringUtils.isEmpty(rangeId)) {
            rangeId = "";
        }
        String[] range = new String[2];

        // Worked example: "r1_ROL,r2_ROL" becomes "r1,r2", whose users are looked up with type
        // "0". "_POS" ids use type "1".
        if (rangeId.indexOf("_ROL") > -1) {// 角色
            rangeId = rangeId.replaceAll("_ROL", "");
            String[] val = interfaceWF.getPostRoleDeptUser(rangeId.split(","), "0",
                    interfaceArgs);
            range[0] = Utils.arrayToString(val, ",");
            range[1] = Utils.arrayToString(interfaceWF.getCn(val, "0", interfaceArgs),",");
        } else if (rangeId.indexOf("_POS") > -1) {// 职位
            rangeId = rangeId.replaceAll("_POS", "");
            String[] val = interfaceWF.getPostRoleDeptUser(rangeId.split(","),
                    "1", interfaceArgs);
            range[0] = Utils.arrayToString(val, ",");
            range[1] = Utils.arrayToString(interfaceWF
                    .getCn(val, "0", interfaceArgs), ",");
        }

        // Index 0 holds user ids and index 1 their names. Both default to empty, including for ids
        // with neither suffix.
        if (StringUtils.isEmpty(range[0])) {
            range[0] = "";
        }
        if (StringUtils.isEmpty(range[1])) {
            range[1] = "";
        }

        return range;
    }

    /**
     * 判断动作的条件是否满足
     * 
     * @param action
     * @return boolean
     */
    private boolean getConditionBoolean(Action action) {
        // No conditions means the action is allowed.
        boolean bl = true;
        List conditionsList = action.getConditions();
        if (conditionsList == null) {
            return bl;
        }

        Map fieldMap = null;
        CompositeConditionOperation comConditionOp = null;

        for (int k = 0; k < conditionsList.size(); k++) {
            Condition condition = (Condition) conditionsList.get(k);
            if (StringUtils.isNotEmpty(condition.getContent())) {
                // Form conditions are only checked for a saved document. For a new document they
                // pass.
                if (condition.getConditionType().equals("1")
                        && StringUtils.isNotEmpty(flowStateBean.getDocUnid())) {
                    // 表单数据判断，字段值只取一次
                    if (fieldMap == null || comConditionOp == null) {
                        fieldMap = interfaceWF.getConditionItem(flowStateBean
                                .getDocUnid(), flowStateBean.getFormUnid(),
                                interfaceArgs);
                        if (fieldMap != null) {
                            comConditionOp = CompositeConditionOperation
                                    .getInstance();
                        }
                    }

                    if (fieldMap != null && comConditionOp != null) {
                        bl = comConditionOp.calculate(condition.getContent(),
                                fieldMap);
                    }
                } else if (condition.getConditionType().equals("0")) {
                    Object result;
                    try {
                        // 扩展接口判断
                        expandAction.doInteract(flowStateBean.getDocUnid(),
                                flowStateBean.getInstanceUnid(), condition
                                        .getContent(), ucapWorkFlow, ucapWorkFlow.getInterfaceArgs());
                        result = expandAction.fetchResult();
                    } catch (Exception e) {
                        // A failure in the expand action hides the action.
                        return false;
                    }
                    // 接口无返回值时视为满足
                    bl = !(result instanceof Boolean)
                            || ((Boolean) result).booleanValue();
                }
            }

            if (!bl) {
                return bl;
            }
        }

        return bl;
    }

    /**
     * 把扩展字段的值按长度拆分到多个字段中
     * 
     * @param map
     * @param fieldName
     */
    private void setRealMap(HashMap map, String fieldName) {
        // Only fields that are both defined as extend fields and present in map are split.
        Map fieldMap = this.getExtendFieldList().getExtendFieldMap();
        // 只处理扩展字段
        if (fieldMap.containsKey(fieldName) && map.containsKey(fieldName)) {
            ExtendField extendField = (ExtendField) fieldMap.get(fieldName);
            // num is the number of physical columns, and the length is each column's size.
            int num = Integer.valueOf(extendField.getNum());
            int icount = num;

            List newList = Utils.getStrListByLength((String) map.get(fieldName),Integer.valueOf(extendField.getLength()));
            // Data needing more columns than exist is reported on the console, and the extra
            // segments are dropped.
            if (newList.size() > num) {
                System.out.println(" 溢出：字段名为 " + fieldName + " 总字节数为："
                        + ((String) map.get(fieldName)).length() + "  ，实际数据库的字段大小为："
                        + extendField.getLength() + "  总字段个数为："
                        + num + "  而实际需要的字段个数为："
                        + newList.size());
            }

            if (newList.size() <= num) {
                icount = newList.size();
            }
            // Worked example: num 3 with two segments writes name_0, name_1 and an empty name_2.
            for (int i = 0; i < icount; i++) {
                map.put(fieldName + "_" + i, (String) newList.get(i));
            }

            // 不足的填空
            for (int i = icount; i < num; i++) {
                map.put(fieldName + "_" + i, "");
            }

            // 移去原字段名
            map.remove(fieldName);
        }
    }

    /**
     * 把字段数组转为Map，扩展字段的多个分段合并为原字段
     * 
     * @param fieldArray
     * @param fieldValueArray
     * @return HashMap
     */
    private HashMap getFieldMap(String[] fieldArray, String[] fieldValueArray) {
        // The extend field definitions decide which columns are merged.
        Map fieldMap = getExtendFieldList().getExtendFieldMap();
        HashMap map = new HashMap();

        String fieldName = "";
        String no = "";
        String fieldValue = "";
        for (int i = 0; i < fieldArray.length; i++) {
            // Lowercases the caller's array in place.
            fieldArray[i] = fieldArray[i].toLowerCase();
            // Worked example: "memo_2" splits into base "memo" and number "2". Only a base listed
            // as an extend field with a numeric suffix is merged.
            fieldName = StringUtils.substringBeforeLast(fieldArray[i], "_");
            no = StringUtils.substringAfterLast(fieldArray[i], "_");

            if (fieldMap.containsKey(fieldName) && StringUtils.isNumeric(no)) {
                // The whole merged value is built on the first segment found. Later segments of
                // the same field are skipped.
                if (!map.containsKey(fieldName)) {
                    fieldValue = getFieldValueByArray(fieldArray,fieldValueArray, fieldName);
                    map.put(fieldName, fieldValue);
                }
            } else {
                // Other columns are copied under their lowercase name.
                map.put(fieldArray[i], fieldValueArray[i]);
            }
        }

        return map;
    }

    /**
     * 取得字段值，扩展字段的多个分段以逗号合并
     * 
     * @param field
     * @param fieldValue
     * @param fieldName
     * @return String
     */
    private String getFieldValueByArray(String[] field, String[] fieldValue,
            String fieldName) {
        Map fieldMap = this.getExtendFieldList().getExtendFieldMap();
        if (fieldMap.containsKey(fieldName)) {
            ExtendField extendField = (ExtendField) fieldMap.get(fieldName);
            int num = Integer.valueOf(extendField.getNum());
            StringBuffer sb = new StringBuffer();
            // Worked example: num 3 with segments "a", "" and "c" gives "a,c". The first segment
            // is taken even when empty.
            sb.append(Utils.getResultByFieldName(field, fieldValue, fieldName+ "_0"));
            for (int i = 1; i < num; i++) {
                String str = Utils.getResultByFieldName(field, fieldValue,fieldName + "_" + i);
                if (StringUtils.isNotEmpty(str)) {
                    sb.append(",").append(str);
                }
            }

            return sb.toString();
        } else {
            // A field that is not an extend field is read directly, with empty meaning "".
            String str = Utils.getResultByFieldName(field, fieldValue,fieldName);
            if (StringUtils.isEmpty(str)) {
                str = "";
            }
            return str;
        }
    }

    /**
     * 根据流程角色ID取得用户ID，以逗号隔开
     * 
     * @param flowRoleId
     * @return String
     */
    public String getUserIdByFlowRoleId(String flowRoleId) {
        if (StringUtils.isEmpty(flowRoleId)) {
            return "";
        }

        // Resolved with names off and no transactor type, so user-output roles are included.
        AllFlowRoleBean allFlowRoleBean = this.getAllFlowRoleBean(flowRoleId, false, "");
        if (allFlowRoleBean == null) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        if (StringUtils.isNotEmpty(allFlowRoleBean.getDeptIds())) {
            // Departments use type "2", roles "0" and posts "1" for the user lookup.
            String[] val = interfaceWF.getPostRoleDeptUser(allFlowRoleBean.getDeptIds().split(","), "2",
                    interfaceArgs);
            sb.append(Utils.arrayToString(val, ",")).append(",");
        }

        if (StringUtils.isNotEmpty(allFlowRoleBean.getRoleIds())) {
            String[] val = interfaceWF.getPostRoleDeptUser(allFlowRoleBean.getRoleIds().split(","), "0",
                    interfaceArgs);
            sb.append(Utils.arrayToString(val, ",")).append(",");
        }

        if (StringUtils.isNotEmpty(allFlowRoleBean.getPostIds())) {
            String[] val = interfaceWF.getPostRoleDeptUser(allFlowRoleBean.getPostIds().split(","),
                    "1", interfaceArgs);
            sb.append(Utils.arrayToString(val, ",")).append(",");
        }

        List myList = allFlowRoleBean.getWfFlowRoleBeanList();
        if (myList != null && myList.size() > 0) {
            WfFlowRoleBean wfRole;
            for (int i = 0; i < myList.size(); i++) {
                wfRole = (WfFlowRoleBean) myList.get(i);
                sb.append(wfRole.getUserIds()).append(",");
            }
        }

        String str = sb.toString();
        if (StringUtils.isEmpty(str)) {
            return "";
        }
        // Drops the final comma added after each part.
        return str.substring(0, str.length() - 1);
    }

    /**
     * 流程暂停(10)或继续(11)的Sql语段
     *
     * @param instanceMap
     * @param type
     * @return String
     */
    private String getWaitFlowSQL(HashMap instanceMap , String type) {
        StringBuffer sql = new StringBuffer();

        // With no father id, every instance of the document is paused or resumed together.
        if (StringUtils.isEmpty((String) instanceMap.get("instance_father_flow_id"))) {
            // 主流程时，所有流程实例一起处理。
            if (ArrayUtils.isEmpty(allFlowInstance)) {
                String s = this.getAllFlowInstanceSql(flowStateBean
                        .getDocUnid());
                String[][] result = dbUtil.executeQuery(s);
                this.setAllFlowInstance(result);
            }
            HashMap map;

            String state = "";
            for (int i = 1; i < allFlowInstance.length; i++) {
                map = getFieldMap(allFlowInstance[0],allFlowInstance[i]);
                state = (String)map .get("instance_state");

                // Type 10 pauses instances not yet waiting. Type 11 sets state "0" on instances
                // not already in it. Instances already in the target state produce no SQL.
                if ("10".equals(type) && !WorkFlowConstant.UCAP_FLOW_WAIT_STATE.equals(state)) {
                    map.put("instance_state", WorkFlowConstant.UCAP_FLOW_WAIT_STATE);
                    // Each changed instance gets its number bumped. The single-instance branch
                    // below does not bump.
                    setFlowSeqNumber(map, true);
                    sql.append(getSaveFuiDocSql(map,
                            2, true)).append(
                            "~!@#");
                }else if("11".equals(type) && !"0".equals(state)){
                    map.put("instance_state", "0");
                    setFlowSeqNumber(map, true);
                    sql.append(getSaveFuiDocSql(map,
                            2, true)).append(
                            "~!@#");
                }
            }
        }else{
            // A sub-flow changes only its own instance.
            String state = (String)instanceMap .get("instance_state");

            if ("10".equals(type) && !WorkFlowConstant.UCAP_FLOW_WAIT_STATE.equals(state)) {
                instanceMap.put("instance_state", WorkFlowConstant.UCAP_FLOW_WAIT_STATE);
                sql.append(getSaveFuiDocSql(instanceMap,
                        2, true));
            }else if("11".equals(type) && !"0".equals(state)){
                instanceMap.put("instance_state", "0");
                sql.append(getSaveFuiDocSql(instanceMap,
                        2, true));
            }
        }

        return sql.toString();
    }

    /**
     * 处理短信发送格式，替换~@字段名~@形式的占位符。
     *
     * @param smsFmt
     * @param conditionItemMap
     * @return String
     */
    private String formatSms(String smsFmt,
            Map conditionItemMap) {
        String smsMsg = "";

        // An empty format gives an empty message.
        if(StringUtils.isEmpty(smsFmt)){
            return smsMsg;
        }

        // The lazy pattern matches each "~@name~@" pair separately.
        Pattern patern = Pattern.compile("~@.*?~@");
        Matcher matcher = patern.matcher(smsFmt);
        smsMsg = smsFmt;

        DateTime dt = new DateTime();
        String group;
        String fieldName;

        // Falls back to ucapWorkFlow's user when the engine has no user or the user has no name.
        if (userBean == null || StringUtils.isEmpty(userBean.getUserName())) {
            userBean = ucapWorkFlow.getCurUserBean();
        }

        while (matcher.find()) {
            group = matcher.group();
            // 去除两边的分隔符
            fieldName = group.replace(FlowEngine.SMSFMT_SEPARATOR, "");

            if (fieldName.equalsIgnoreCase("ucap_datetime")) {
                // 当前时间
                smsMsg = smsMsg.replaceFirst(group, DateTime.getNowDateTime());
            } else if (fieldName.equalsIgnoreCase("ucap_date")) {
                // 当前日期
                smsMsg = smsMsg.replaceFirst(group, dt.getDateOnly());
            } else if (fieldName.equalsIgnoreCase("ucap_userName")) {
                // 当前用户名
                smsMsg = smsMsg.replaceFirst(group, userBean.getUserName());
            } else {
                // 取文档中对应字段的值
                ConditionItem ci = this.getFromConditionItemMap(fieldName,conditionItemMap);
                // Fields not found in the form leave their placeholder in the text.
                if (ci != null) {
                    String content = ci.getValue();
                    // 特殊字符处理
                    content = Utils.specialCharRep(content);
                    smsMsg = smsMsg.replaceFirst(group, content);
                }
            }
        }

        return smsMsg;
    }

    /**
     * 按流程的短信格式格式化短信内容
     *
     * @return String
     */
    public String formatSms() {
        // Uses the flow currently loaded in the engine.
        String smsFmt = flow.getSmsFmt();
        Map conditionItemMap = interfaceWF.getConditionItem(flowStateBean
                .getDocUnid(), flowStateBean.getFormUnid(), ucapWorkFlow
                .getInterfaceArgs());

        return this.formatSms(smsFmt, conditionItemMap);
    }

    /**
     * 即时消息处理，与短信保持一致，所以直接用短信的格式化方法处理。
     * @return String
     */
    public String formatIms() {
        // Uses the flow's instant message format with the same placeholder rules.
        String imsFmt = flow.getImsFmt();
        Map conditionItemMap = interfaceWF.getConditionItem(flowStateBean
                .getDocUnid(), flowStateBean.getFormUnid(), ucapWorkFlow
                .getInterfaceArgs());

       return this.formatSms(imsFmt, conditionItemMap);
    }

    /**
     * 判断是否要发送消息，值为"1"时发送
     *
     * @param toMsg
     * @return boolean
     */
    public boolean isToMsg(String toMsg) {
        if (toMsg != null && toMsg.equals("1")) {
            return true;
        }

        return false;
    }

    /**
     * 按名称（不区分大小写）取条件项
     *
     * @param itemName
     * @param conditionItemMap
     * @return ConditionItem
     */
    private ConditionItem getFromConditionItemMap(String itemName,
            Map conditionItemMap) {
        ConditionItem ci = null;
        if (conditionItemMap == null) {
            return ci;
        }

        // Searches by item name, ignoring case, rather than by map key.
        Iterator itr = conditionItemMap.values().iterator();
        while (itr.hasNext()) {
            ConditionItem tmpCi = (ConditionItem) itr.next();
            if (tmpCi.getName().equalsIgnoreCase(itemName)) {
                ci = tmpCi;
                break;
            }
        }

        return ci;
    }

    /**
     * 增加查看者
     * @param docUnid
     * @param instanceUnid
     * @param nodeTransactorids 流转人ID
     * @return String
     */
    public String getAddViewerSql(String docUnid, String instanceUnid, String nodeTransactorids) {
        String sql = "";

        // Adds the ids as given, without the type tags updateViewerId uses.
        setAddMapValue(fuiHm, "instance_viewer", nodeTransactorids,",", false);
        // Saves the whole current instance from fuiHm.
        sql = getSaveFuiDocSql(fuiHm, 2, true);

        // 去掉前面的待办语句
        if (sql.indexOf("~!@#") != -1) {
            sql = StringUtils.substringAfter(sql,
                    "~!@#");
        }

        return sql;
    }
}
