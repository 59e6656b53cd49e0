/*
 * Holds one workflow definition: flow-level attributes, a time limit and a warning, events keyed
 * by id and nodes keyed by id. It is parsed from XML with Commons Digester and written back to XML
 * by getXml. Both parsing constructors push the new object onto a Digester, register rules for the
 * flow element and its children, then parse. The public setNode, setTransition, setAction,
 * setCondition and setDefaultType methods build the nested rule sets, each calling the next for
 * deeper elements. While parsing, Digester fills the scalar fields through setters and the maps
 * through addNode and addEvent; afterwards callers use getNodeById, getEventById and
 * getEntranceNodeList.
 */
package com.pelnetro.ucap.workflow.bean.flow;

import com.pelnetro.ucap.workflow.util.Utils;
import com.pelnetro.ucap.util.DigesterUtil;
import com.pelnetro.ucap.workflow.bean.BeanResource;
import com.pelnetro.ucap.workflow.picServlet.PicServletUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.digester.Digester;
import org.apache.commons.lang.StringUtils;
import org.xml.sax.SAXException;

/**
 * The plain string fields are filled from attributes of the root flow element by the
 * addSetProperties rule, so each attribute that must be read needs a setter whose name matches it.
 */
public class Flow implements BeanResource {
    private static final long serialVersionUID = 1L;
    private String name;
    private String id;
    private String sort;
    private String belongDept;//所属部门
    private String belongToApp;//所属应用
    private String belongToModule;//所属模块
    private String useScope;//使用范围
    private String watchScope;//监控范围
    private String formid;//流程表单Unid
    private String itemTitleName;
    private String isSubFlow;
    private String toSms;
    private String toIms;
    private String participantType;
    private String smsFmt;
    private String imsFmt;
    private Limit limit;//办结时限
    private Warning warning;//预警时限
    /**
     * Keyed by node id. When addNode creates this map it is a LinkedHashMap, which keeps the nodes
     * in document order; if getNodes runs first, the map it creates is a HashMap with no fixed
     * order.
     */
    private Map nodes;//流程节点
    /**
     * Keyed by event id. It is always a HashMap, so getXml and toString list events in no fixed
     * order.
     */
    private Map events;
    private String punid;
    private String createTime;//创建时间
    private String flowNo;//流程编号
    
    /**
     * Leaves every field null. The maps are created on the first addNode, addEvent, getNodes or
     * getEvents call.
     */
    public Flow() {
    }
    
    /**
     * Reads the file named flowUnid plus ".xml" in the directory from
     * PicServletUtil.getConfigFile(); for example, unid "abc" under directory "/cfg" gives "/cfg"
     * + separator + "abc.xml".
     */
    public Flow(String flowUnid) {
    	String fileName = new StringBuilder().append(PicServletUtil.getConfigFile()).append(File.separator).append(flowUnid).append(".xml").toString();
    	File file = new File(fileName);

    	// A missing file is not an error: the message is printed and the constructor returns,
    	// leaving an object whose fields and maps are all null.
    	if(!file.exists()){
    		System.out.println(new StringBuilder().append("找不到指定的流程文件，流程文件地址为：“")
					.append(fileName)
					.append("”可能原因为，流程配置保存在数据库，而ucap_flowList.xml文件没有删除！")
					.toString());
    		return;
    	}

        Digester digester = new Digester();
        // Validation is off, so no DTD or schema is checked and malformed but well-formed content
        // is not rejected.
        digester.setValidating(false);
        // Pushing this instance makes it the bottom of the Digester stack, so the flow-level rules
        // act on this object instead of creating a new one.
        digester.push(this);
        // Copies each attribute of the root flow element into the matching property; for example,
        // name="x" leads to setName("x").
        digester.addSetProperties("flow");
        // 事件
        DigesterUtil.getInstance().setResourceAttribute(digester, "flow/events/event", "addEvent", Event.class);
        // 时间期限
        DigesterUtil.getInstance().setResourceAttribute(digester, "flow/time/limit", "setLimit", Limit.class);
        // 预警期限
        DigesterUtil.getInstance().setResourceAttribute(digester, "flow/time/warning", "setWarning", Warning.class);
        // 设定流程节点
        setNode(digester, "flow/nodes/node", "addNode", FlowNode.class);

        // IO and SAX failures are rethrown unchecked, so the caller never gets a partly parsed Flow.
        try {
            // Rules fire in document order as elements open and close, so by the end every node,
            // transition and event has been attached to its parent.
            digester.parse(file);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (SAXException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Uses the same rule set as the file constructor. The stream is always closed in the finally
     * block, even when parsing throws, so the caller cannot reuse it.
     */
    public Flow(InputStream is) {
        Digester digester = new Digester();
        digester.setValidating(false);
        digester.push(this);
        digester.addSetProperties("flow");
        // 事件
        DigesterUtil.getInstance().setResourceAttribute(digester, "flow/events/event", "addEvent", Event.class);
        // 时间期限
        DigesterUtil.getInstance().setResourceAttribute(digester, "flow/time/limit", "setLimit", Limit.class);
        // 预警期限
        DigesterUtil.getInstance().setResourceAttribute(digester, "flow/time/warning", "setWarning", Warning.class);
        // 设定流程节点
        setNode(digester, "flow/nodes/node", "addNode", FlowNode.class);

        try {
            digester.parse(is);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (SAXException e) {
            throw new RuntimeException(e);
        } finally {
            try {
                // A failure while closing is only printed; the parsed result, or the exception
                // from parse, still stands.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null for an unknown id. getNodes creates an empty map when none exists, so this
     * never fails on a Flow with no nodes.
     */
    public FlowNode getNodeById(String id) {
        return (FlowNode) getNodes().get(id);
    }

    /**
     * getEvents builds a fresh copy of the map on every call; the Event it returns is still the
     * instance stored in this Flow.
     */
    public Event getEventById(String id) {
        return (Event) getEvents().get(id);
    }

    /**
     * Returns every node that has at least one transition whose id equals nodeId. For example, if
     * node A has transitions [B] and node C has [B, D], then "B" gives [A, C] in map iteration
     * order. It returns null rather than an empty list when nodeId is empty, nodes is null or
     * nothing matches.
     */
    public List getEntranceNodeList(String nodeId) {
        List nodeList = null;
        if (StringUtils.isNotEmpty(nodeId) && nodes != null) {
            Object keyObj = null;
            FlowNode node = null;
            Transition transition = null;
            Iterator itr = nodes.keySet().iterator();
            while (itr.hasNext()) {
                keyObj = itr.next();
                // A HashMap or LinkedHashMap accepts a null key, which arises when a node was
                // added with a null id; such an entry is skipped.
                if (keyObj == null)
                    continue;

                node = (FlowNode) nodes.get(keyObj);
                List transitionList = node.getTransitions();
                if (transitionList != null) {
                    for (int i = 0; i < transitionList.size(); i++) {
                        transition = (Transition) transitionList.get(i);
                        // Null transitions and transitions without an id never match.
                        if (transition == null || transition.getId() == null || !transition.getId().equals(nodeId))
                            continue;
                        else {
                            if (nodeList == null) {
                                nodeList = new ArrayList();
                            }
                            nodeList.add(node);
                            // Stopping at the first match adds each node at most once, even when
                            // several of its transitions point at nodeId.
                            break;
                        }
                    }
                }
            }
            return nodeList;
        }
        return nodeList;
    }

    public String getIsSubFlow() {
        return isSubFlow;
    }

    public void setIsSubFlow(String isSubFlow) {
        this.isSubFlow = isSubFlow;
    }

    public String getBelongDept() {
        return belongDept;
    }

    public void setBelongDept(String belongDept) {
        this.belongDept = belongDept;
    }

    public String getFormid() {
        return formid;
    }

    public void setFormid(String formid) {
        this.formid = formid;
    }

    public String getBelongToApp() {
        return belongToApp;
    }

    public void setBelongToApp(String belongToApp) {
        this.belongToApp = belongToApp;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getItemTitleName() {
        return itemTitleName;
    }

    public void setItemTitleName(String itemTitleName) {
        this.itemTitleName = itemTitleName;
    }

    public Limit getLimit() {
        return limit;
    }

    public void setLimit(Limit limit) {
        this.limit = limit;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name= name;
    }

    /**
     * Returns the live field, which may be null; changes made to the returned map change this
     * Flow.
     */
    public Map getRevisableEvents() {
        return events;
    }

    /**
     * Returns a new HashMap, so changes to the result do not reach this Flow. As a side effect, it
     * turns a null events field into an empty map.
     */
    public Map getEvents() {
        return new HashMap(internalGetEvents());
    }

    private Map internalGetEvents() {
        if (events == null) {
            events = new HashMap();
        }
        return events;
    }

    public void setEvents(Map events) {
        this.events = events;
    }

    /**
     * Returns the live field, which may be null when no node was ever added.
     */
    public Map getRevisableNodes() {
        return nodes;
    }

    /**
     * Unlike getEvents, this returns the live map itself, creating it if absent, so edits to the
     * result change the flow.
     */
    public Map getNodes() {
        return internalGetNodes();
    }

    private Map internalGetNodes() {
        if (nodes == null) {
            nodes = new HashMap();
        }
        return nodes;
    }

    public void setNodes(Map nodes) {
        this.nodes = nodes;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getUseScope() {
        return useScope;
    }

    public void setUseScope(String useScope) {
        this.useScope = useScope;
    }

    public Warning getWarning() {
        return warning;
    }

    public void setWarning(Warning warning) {
        this.warning = warning;
    }

    public String getWatchScope() {
        return watchScope;
    }

    public void setWatchScope(String watchScope) {
        this.watchScope = watchScope;
    }

    public String getToSms() {
        return toSms;
    }

    public void setToSms(String toSms) {
        this.toSms = toSms;
    }

    public void setToIms(String toIms) {
        this.toIms = toIms;
    }

    public String getToIms() {
        return toIms;
    }

    public String getParticipantType() {
        return participantType;
    }

    public void setParticipantType(String participantType) {
        this.participantType = participantType;
    }

    public String getSmsFmt() {
        return smsFmt;
    }

    public void setSmsFmt(String smsFmt) {
        this.smsFmt = smsFmt;
    }

    public String getImsFmt() {
        return imsFmt;
    }

    public void setImsFmt(String imsFmt) {
        this.imsFmt = imsFmt;
    }

    /**
     * A second node with the same id replaces the first under that key, so the last one parsed
     * wins.
     */
    public void addNode(FlowNode node) {
        if (nodes == null) {
            nodes = new LinkedHashMap();
        }
        nodes.put(node.getId(), node);
    }

    /**
     * A duplicate event id replaces the earlier event under that key.
     */
    public void addEvent(Event event) {
        if (events == null) {
            events = new HashMap();
        }
        events.put(event.getId(), event);
    }

    /**
     * Registers, for each element matching xpathExpression, the rules to create a clazz instance,
     * copy its attributes and handle its nested children, and then hand it to the parent. With the
     * constructors' arguments, each flow/nodes/node element becomes a FlowNode passed to
     * Flow.addNode.
     */
    public void setNode(Digester digester, String xpathExpression, String method, Class clazz) {
        digester.addObjectCreate(xpathExpression, clazz);
        digester.addSetProperties(xpathExpression);
        // 该节点坐标
        DigesterUtil.getInstance().setResourceAttribute(digester, new StringBuilder().append(xpathExpression).append(
                "/coordinate").toString(), "setCoordinate", Coordinate.class);
        // 子流程
        DigesterUtil.getInstance().setResourceAttribute(digester, new StringBuilder().append(xpathExpression).append(
                "/subFlow").toString(), "setSubFlow", SubFlow.class);
        // 流转关系
        setTransition(digester, new StringBuilder().append(xpathExpression).append("/transitions/transition")
                .toString(), "addTransition", Transition.class);
        // 处理人
        DigesterUtil.getInstance().setResource(digester,
                new StringBuilder().append(xpathExpression).append("/participants/participant").toString(), "setId",
                "addParticipant", Participant.class);
        // 节点可用操作
        setAction(digester, new StringBuilder().append(xpathExpression).append("/actions/action").toString(),
                "addAction", Action.class);
        // 节点处理时限
        DigesterUtil.getInstance().setResourceAttribute(digester, new StringBuilder().append(xpathExpression).append(
                "/time/limit").toString(), "setLimit", Limit.class);
        // 节点预警时限
        DigesterUtil.getInstance().setResourceAttribute(digester,
                new StringBuilder().append(xpathExpression).append("/time/warning").toString(), "setWarning",
                Warning.class);
        setDefaultType(digester, new StringBuilder().append(xpathExpression).append("/defaultType").toString(),
                "setDefaultType", DefaultType.class);
        // When the element closes, the new object is passed to the method named by method on the
        // object just below it on the Digester stack, with clazz.getName() as the parameter type.
        digester.addSetNext(xpathExpression, method, clazz.getName());
    }

    /**
     * Called with a path under a node, so each transition element becomes a Transition passed to
     * the enclosing FlowNode's addTransition, with its own condition rules nested inside.
     */
    public void setTransition(Digester digester, String xpathExpression, String method, Class clazz) {
        digester.addObjectCreate(xpathExpression, clazz);
        digester.addSetProperties(xpathExpression);
        // 条件
        setCondition(digester, new StringBuilder().append(xpathExpression).append("/conditions/condition").toString(),
                "addCondition", Condition.class);
        digester.addSetNext(xpathExpression, method, clazz.getName());
    }

    /**
     * Actions get their own events, conditions and participants, each registered under the
     * action's path so they attach to the Action object and not to the node.
     */
    public void setAction(Digester digester, String xpathExpression, String method, Class clazz) {
        digester.addObjectCreate(xpathExpression, clazz);
        digester.addSetProperties(xpathExpression);
        // 事件
        DigesterUtil.getInstance().setResourceAttribute(digester,
                new StringBuilder().append(xpathExpression).append("/events/event").toString(), "addEvent",
                Event.class);
        // 条件
        setCondition(digester, new StringBuilder().append(xpathExpression).append("/conditions/condition").toString(),
                "addCondition", Condition.class);
        // 处理人
        DigesterUtil.getInstance().setResource(digester,
                new StringBuilder().append(xpathExpression).append("/participants/participant").toString(), "setId",
                "addParticipant", Participant.class);
        digester.addSetNext(xpathExpression, method, clazz.getName());
    }

    /**
     * Condition attributes come from setProperties, while the name and value child elements are
     * read by addCallMethod with zero parameters, which passes the element's body text.
     */
    public void setCondition(Digester digester, String xpathExpression, String method, Class clazz) {
        digester.addObjectCreate(xpathExpression, clazz);
        digester.addSetProperties(xpathExpression);
        // 条件
        digester.addCallMethod(new StringBuilder().append(xpathExpression).append("/name").toString(), "setName", 0);
        // The value element's text goes to setContent, not to a setter named after the element.
        digester.addCallMethod(new StringBuilder().append(xpathExpression).append("/value").toString(), "setContent", 0);
        digester.addSetNext(xpathExpression, method, clazz.getName());
    }

    /**
     * Both transactor lists use the Transactor class; only the parent path (transactors or
     * notTransactors) decides whether addTransactor or addNotTransactor receives each one.
     */
    public void setDefaultType(Digester digester, String xpathExpression, String method, Class clazz) {
        digester.addObjectCreate(xpathExpression, clazz);
        digester.addSetProperties(xpathExpression);
        // 转办人,接受人的意思
        DigesterUtil.getInstance().setResource(digester,
                new StringBuilder().append(xpathExpression).append("/transactors/transactor").toString(), "setId",
                "addTransactor", Transactor.class);
        // 不接收转办人
        DigesterUtil.getInstance().setResource(digester,
                new StringBuilder().append(xpathExpression).append("/notTransactors/transactor").toString(), "setId",
                "addNotTransactor", Transactor.class);
        digester.addSetNext(xpathExpression, method, clazz.getName());
    }

    /**
     * Flow-level fields come first, each ending in "\n\r", followed by the nodes and then the
     * events as bracketed groups. Because getNodes and getEvents create empty maps when the fields
     * are null, after this call both fields are non-null.
     */
    public String toString() {
        String str = "";
        str += "name=" + this.getName() + "\n\r";
        str += "isSubFlow=" + this.getIsSubFlow() + "\n\r";
        str += "id=" + this.getId() + "\n\r";
        str += "sort=" + this.getSort() + "\n\r";
        str += "belongDept=" + this.getBelongDept() + "\n\r";
        str += "useScope=" + this.getUseScope() + "\n\r";
        str += "watchScope=" + this.getWatchScope() + "\n\r";
        str += "formid=" + this.getFormid() + "\n\r";
        str += "limit=" + this.getLimit() + "\n\r";
        str += "warning=" + this.getWarning() + "\n\r";
        str += "itemTitleName=" + this.getItemTitleName() + "\n\r";
        Map nodes = this.getNodes();
        if (nodes == null) {
            return str;
        }
        String node = "";
        Iterator it = nodes.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            FlowNode f = (FlowNode) entry.getValue();
            node += "{" + f.toString() + "},";
        }
        // Drops the trailing comma; for example, two nodes give "{a},{b}," and then "[{a},{b}]".
        // With no nodes, no bracket is written.
        if (node.length() > 0)
            str += "[" + node.substring(0, node.length() - 1) + "]";

        Map events = this.getEvents();
        if (events == null) {
            return str;
        }
        String event = "";
        it = events.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Event f = (Event) entry.getValue();
            event += "{" + f.toString() + "},";
        }
        if (event.length() > 0)
            str += "[" + event.substring(0, event.length() - 1) + "]";
        return str;
    }

    /**
     * Combines thirteen fields with multiplier 31 and counts a null field as 0. These are the same
     * fields equals compares, so equal flows get equal hash codes.
     */
    public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + ((belongDept == null) ? 0 : belongDept.hashCode());
        result = PRIME * result + ((events == null) ? 0 : events.hashCode());
        result = PRIME * result + ((formid == null) ? 0 : formid.hashCode());
        result = PRIME * result + ((id == null) ? 0 : id.hashCode());
        result = PRIME * result + ((isSubFlow == null) ? 0 : isSubFlow.hashCode());
        result = PRIME * result + ((itemTitleName == null) ? 0 : itemTitleName.hashCode());
        result = PRIME * result + ((limit == null) ? 0 : limit.hashCode());
        result = PRIME * result + ((name == null) ? 0 : name.hashCode());
        result = PRIME * result + ((nodes == null) ? 0 : nodes.hashCode());
        result = PRIME * result + ((sort == null) ? 0 : sort.hashCode());
        result = PRIME * result + ((useScope == null) ? 0 : useScope.hashCode());
        result = PRIME * result + ((warning == null) ? 0 : warning.hashCode());
        result = PRIME * result + ((watchScope == null) ? 0 : watchScope.hashCode());
        return result;
    }

    /**
     * Requires the exact same runtime class and then compares the same thirteen fields, treating
     * two nulls as equal. belongToApp, belongToModule, toSms, toIms, participantType, smsFmt,
     * imsFmt, punid, createTime and flowNo play no part, so flows differing only there are equal.
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final Flow other = (Flow) obj;
        if (belongDept == null) {
            if (other.belongDept != null)
                return false;
        } else if (!belongDept.equals(other.belongDept))
            return false;
        if (events == null) {
            if (other.events != null)
                return false;
        } else if (!events.equals(other.events))
            return false;
        if (formid == null) {
            if (other.formid != null)
                return false;
        } else if (!formid.equals(other.formid))
            return false;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        if (isSubFlow == null) {
            if (other.isSubFlow != null)
                return false;
        } else if (!isSubFlow.equals(other.isSubFlow))
            return false;
        if (itemTitleName == null) {
            if (other.itemTitleName != null)
                return false;
        } else if (!itemTitleName.equals(other.itemTitleName))
            return false;
        if (limit == null) {
            if (other.limit != null)
                return false;
        } else if (!limit.equals(other.limit))
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (nodes == null) {
            if (other.nodes != null)
                return false;
        } else if (!nodes.equals(other.nodes))
            return false;
        if (sort == null) {
            if (other.sort != null)
                return false;
        } else if (!sort.equals(other.sort))
            return false;
        if (useScope == null) {
            if (other.useScope != null)
                return false;
        } else if (!useScope.equals(other.useScope))
            return false;
        if (warning == null) {
            if (other.warning != null)
                return false;
        } else if (!warning.equals(other.warning))
            return false;
        if (watchScope == null) {
            if (other.watchScope != null)
                return false;
        } else if (!watchScope.equals(other.watchScope))
            return false;
        return true;
    }

    public static void main(String[] args) {
        Flow flow = new Flow("E:\\workspace\\example\\系统平台研发\\升级\\flow.xml");
        System.out.println(flow.getNodeById("节点id"));
    }

    public String getBelongToModule() {
        return belongToModule;
    }

    public void setBelongToModule(String belongToModule) {
        this.belongToModule = belongToModule;
    }

    public String getPunid() {
        return punid;
    }

    public void setPunid(String punid) {
        this.punid = punid;
    }

    /**
     * @return Returns the createTime.
     */
    public String getCreateTime() {
        return createTime;
    }

    /**
     * @param createTime The createTime to set.
     */
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getFlowNo() {
        return flowNo;
    }

    public void setFlowNo(String flowNo) {
        this.flowNo = flowNo;
    }

    /**
     * Writes every attribute, using an empty string for null, and passes each value through
     * Utils.escapeXmlAttr. Children follow in the order events, time, nodes, using the wrapper
     * element names that the constructors' rule paths read. Fields are read directly, so no empty
     * maps are created.
     */
    public String getXml() {
        StringBuffer sb = new StringBuffer();
        sb.append("<flow id=\"" + Utils.escapeXmlAttr(id == null ? "" : id) + "\"");
        sb.append(" name=\"" + Utils.escapeXmlAttr(getName() == null ? "" : getName()) + "\"");
        sb.append(" sort=\"" + Utils.escapeXmlAttr(getSort() == null ? "" : getSort()) + "\"");
        sb.append(" belongDept=\"" + Utils.escapeXmlAttr(getBelongDept() == null ? "" : getBelongDept()) + "\"");
        sb.append(" isSubFlow=\"" + Utils.escapeXmlAttr(getIsSubFlow() == null ? "" : getIsSubFlow()) + "\"");
        sb.append(" useScope=\"" + Utils.escapeXmlAttr(getUseScope() == null ? "" : getUseScope()) + "\"");
        sb.append(" watchScope=\"" + Utils.escapeXmlAttr(getWatchScope() == null ? "" : getWatchScope()) + "\"");
        sb.append(" itemTitleName=\"" + Utils.escapeXmlAttr(getItemTitleName() == null ? "" : getItemTitleName()) + "\"");
        sb.append(" formid=\"" + Utils.escapeXmlAttr(getFormid() == null ? "" : getFormid()) + "\"");
        sb.append(" belongToApp=\"" + Utils.escapeXmlAttr(getBelongToApp() == null ? "" : getBelongToApp()) + "\"");
        sb.append(" belongToModule=\"" + Utils.escapeXmlAttr(getBelongToModule() == null ? "" : getBelongToModule()) + "\"");
        sb.append(" toSms=\"" + Utils.escapeXmlAttr(getToSms() == null ? "" : getToSms()) + "\"");
        sb.append(" toIms=\"" + Utils.escapeXmlAttr(getToIms() == null ? "" : getToIms()) + "\"");
        sb.append(" participantType=\"" + Utils.escapeXmlAttr(getParticipantType() == null ? "" : getParticipantType()) + "\"");
        sb.append(" smsFmt=\"" + Utils.escapeXmlAttr(getSmsFmt() == null ? "" : getSmsFmt()) + "\"");
        sb.append(" imsFmt=\"" + Utils.escapeXmlAttr(getImsFmt() == null ? "" : getImsFmt()) + "\"");
        sb.append(" punid=\"" + Utils.escapeXmlAttr(getPunid() == null ? "" : getPunid()) + "\"");
        sb.append(" createTime=\"" + Utils.escapeXmlAttr(getCreateTime() == null ? "" : getCreateTime()) + "\"");
        sb.append(" flowNo=\"" + Utils.escapeXmlAttr(flowNo == null ? "" : flowNo) + "\"");
        sb.append(">");
        //events
        if (events != null && !events.isEmpty()) {
            sb.append("<events>");
            Iterator it = events.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                Event event = (Event) entry.getValue();
                sb.append(event.getXml());
            }
            sb.append("</events>");
        }
        //time
        if (limit != null || warning != null) {
            sb.append("<time>");
            if (limit != null) {
                sb.append(limit.getXml());
            }
            if (warning != null) {
                sb.append(warning.getXml());
            }
            sb.append("</time>");
        }
        //nodes
        if (nodes != null && !nodes.isEmpty()) {
            sb.append("<nodes>");
            Iterator it = nodes.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                FlowNode flowNode = (FlowNode) entry.getValue();
                sb.append(flowNode.getXml());
            }
            sb.append("</nodes>");
        }

        sb.append("</flow>");
        return sb.toString();
    }
}
