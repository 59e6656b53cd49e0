/*
 * Turns unids into display names for a given resource type and returns them comma-separated.
 * Several comma-separated types are passed to GlobalUtils together. A single type is parsed as an
 * integer and picks one of three paths: workflow names resolved from a flow list, dictionary text
 * when dictUnid is given, or the generic lookup for that type. A missing sourceType or unid yields
 * null.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.frame.util.GlobalUtils;
import com.pelnetro.ucap.session.GlobalResourceType;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.workflow.UcapWorkFlow;
import com.pelnetro.ucap.workflow.bean.flowList.FlowBase;
import com.pelnetro.ucap.workflow.bean.flowList.FlowList;
import com.pelnetro.ucap.workflow.bean.flowList.FlowListFactory;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 显示名称获取Action
 */
public class GetDisplayNameAction implements IUcapAction
{
    /**
     * 通过UNID获取对应的名称
     *@see com.pelnetro.ucap.action.base.IUcapAction#execute(com.pelnetro.ucap.util.UcapRequest)
     */
    public Object execute(UcapRequest request) throws ActionException
    {
        String sourceType = request.getParameter("sourceType");
        String unid = request.getParameter("unid");
        // 参数不全时返回空
        if(StringUtils.isEmpty(sourceType) || StringUtils.isEmpty(unid)){
            return null;
        }
        String names = "";

        // A comma in sourceType means several resource types are passed on as a list.
        if (sourceType.indexOf(",") > -1)
        {
            List<String> sourceItem = Arrays.asList(sourceType.split(","));
            names = GlobalUtils.getDisplayName(sourceItem, request, unid, ",");
        }
        else
        {
            String dictUnid = request.getParameter("dictUnid");
            // A single type must be numeric, otherwise parseInt throws NumberFormatException.
            int iType = Integer.parseInt(sourceType);
            // 工作流名称查询
            if (iType == GlobalResourceType.Flow)
            {
                String[] unids = unid.split(",");
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("request", request);
                UcapWorkFlow ucWorkFlow = new UcapWorkFlow(map);
                // The flow list file is ucap_flowlist.xml directly under the flow XML path, and
                // when it exists it is used instead of the database.
                String fieldName = ucWorkFlow.getFlowXMLPath();
                fieldName += "ucap_flowlist.xml";
                File file = new File(fieldName);
                FlowList flowList = null;
                if (file.exists())
                {
                    flowList = FlowListFactory.getFlowListByFileName(fieldName);
                }
                else
                {
                    // 按当前系统获取流程列表，取不到时获取全部流程列表
                    try
                    {
                        // Without the file, the flows of the session app's punid are loaded. An
                        // empty punid or any exception falls back to the full flow list.
                        Session session = request.getSession();
                        String belongToApp = session.getApp().getPunid();
                        if (StringUtils.isNotEmpty(belongToApp))
                        {
                            flowList = FlowListFactory.getFlowListByApp(ucWorkFlow.getDbUtil(),
                                belongToApp);
                        }
                        else
                        {
                            flowList = FlowListFactory.getFlowList(ucWorkFlow.getDbUtil());
                        }
                    }
                    catch (Exception e)
                    {
                        flowList = FlowListFactory.getFlowList(ucWorkFlow.getDbUtil());
                    }
                }
                // Each unid maps to its flow name, or to itself when no named flow matches. For
                // example, "f1,f2" with only f1 named Approval gives "Approval,f2".
                for (int i = 0; i < unids.length; i++)
                {
                    FlowBase flowBase = flowList.getFlowBaseById(unids[i]);
                    if (flowBase != null
                        && StringUtils.isNotEmpty(flowBase.getName()))
                    {
                        names += flowBase.getName() + ",";
                    }
                    else
                    {
                        names += unids[i] + ",";
                    }
                }
                // Removes the trailing comma added by the loop.
                names = StringUtils.substring(names,
                    0,
                    names.length() - ",".length());
                return names;
            }
            else if (iType == GlobalResourceType.Dict && StringUtils.isNotEmpty(dictUnid))
            {
                // Dictionary names need dictUnid; without it, the generic lookup below is used
                // even for the dictionary type.
                Session session = request.getSession();
                names = GlobalUtils.getDicTextByValue(unid, dictUnid, session);
            }
            else
            {
                names = GlobalUtils.getDisplayName(iType, request, unid, ",");
            }
        }
        return names;
    }
}
