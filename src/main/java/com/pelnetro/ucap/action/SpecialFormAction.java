/*
 * Serves the table-registration screens: listing the tables of an application data source, reading
 * table and field details, and submitting the chosen tables, each in a plain form and a "Cfg"
 * form. execute delegates to doExecute and turns any IllegalStateException into an ActionException
 * that carries only its message. The two connection-based listing acts answer a JSONObject holding
 * either "errMsg" or a "sucess" key with JSON array text. The other acts answer a string, and an
 * unrecognised act answers an empty string.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.proxool.bean.DriverPropertie;
import com.pelnetro.ucap.proxool.bean.Proxool;
import com.pelnetro.ucap.proxool.bean.Proxools;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.web.form.SpecialFormManager;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public class SpecialFormAction implements IUcapAction {

    @Override
    public Object execute(UcapRequest request) throws ActionException {
        // Only IllegalStateException is translated; other runtime exceptions from the managers
        // propagate unchanged.
        try {
            return doExecute(request);
        } catch (IllegalStateException e) {
            throw new ActionException(e.getMessage());
        }
    }

    private Object doExecute(UcapRequest request) {
        SpecialFormManager sf = new SpecialFormManager();
        String act = request.getParameter("act");
        String jsonStr = "";
        JSONObject json = new JSONObject();
        if ("getTabls".equalsIgnoreCase(act)) {//应用表
            String dataSourceUnid = request.getParameter("dataSourceUnid");
            JdbcTemplate jt = JDBCTool.getAppDBTool(dataSourceUnid);
            String owner = sf.getOwner(dataSourceUnid);

            // Unlike getTablsNew, this listing needs both a connection and a non-empty owner; if
            // either is missing, the reply is the connection-failure message.
            if (jt == null || owner == null || "".equals(owner))
                json.put("errMsg", "连接数据库失败！");
            else {
                List<Form> formList = sf.getTableByDataId(jt, owner);
                jsonStr = JSONArray.fromObject(formList).toString();
                json.put("sucess", jsonStr);
            }
            return json;
        } else if ("getTabInfos".equalsIgnoreCase(act)) {
            //应用表中获取字段等信息
            String tabNames = request.getParameter("tabNames");
            String dataSourceUnid = request.getParameter("dataSourceUnid");
            Session session = request.getSession();
            // The plain acts take the application from the session and pass a null module with
            // isTableCfg false.
            String appUnid = session.getApp().getUnid();
            boolean isTableCfg = false;//配置化中是否已经有表
            List<Form> formList = sf.getFormList(tabNames, dataSourceUnid, appUnid, null, isTableCfg);
            jsonStr = JSONArray.fromObject(formList).toString();

        } else if ("doAct".equalsIgnoreCase(act)) {//提交，注册新表等信息
            String tabs = request.getParameter("tabs");
            String allItems = request.getParameter("allItems");
            String dataSourceUnid = request.getParameter("dataSourceUnid");
            Session session = request.getSession();
            String appUnid = session.getApp().getUnid();
            boolean isTableCfg = false;//配置化中是否已经有表
            boolean succ = sf.doAction(tabs, allItems, dataSourceUnid, appUnid, null, isTableCfg);
            // The boolean outcome goes back as the text "true" or "false".
            jsonStr = succ + "";
        } else if ("getTablsNew".equalsIgnoreCase(act)) {
            String dataSourceUnid = request.getParameter("dataSourceUnid");
            JdbcTemplate jt = JDBCTool.getAppDBTool(dataSourceUnid);
            String owner = sf.getOwner(dataSourceUnid);

            if (jt == null) {
                json.put("errMsg", "连接数据库失败！");
            } else {
                // When the data source has no owner, the owner is taken from the "user" driver
                // property of the "proxool" pool in the default proxool file. If no such property
                // exists, the owner stays empty and is passed on as it is.
                if (StringUtils.isEmpty(owner)) {
                    Proxools proxools = Proxools.getInstance(Proxools.DEFAULT_FILE_NAME);
                    Proxool pl = proxools.getProxoolByAlias("proxool");
                    //配置文件的用户名
                    List<DriverPropertie> ld = pl.getDriverProperties();
                    for (DriverPropertie d : ld) {
                        if (d.getName().equalsIgnoreCase("user")) {
                            owner = d.getValue();
                            break;
                        }
                    }
                }

                List<Form> formList = sf.getTableByDataIdCfg(dataSourceUnid, jt, owner);
                jsonStr = JSONArray.fromObject(formList).toString();
                json.put("sucess", jsonStr);

            }
            return json;

        } else if ("getTablsCfg".equalsIgnoreCase(act)) { //配置化的应用表
            String dataSourceUnid = request.getParameter("dataSourceUnid");
            List<Form> formList = sf.getTablesFromPF(dataSourceUnid);
            jsonStr = JSONArray.fromObject(formList).toString();
        } else if ("getTabInfosCfg".equalsIgnoreCase(act)) {//配置化中应用表中获取字段等信息
            String tabNames = request.getParameter("tabNames");
            String dataSourceUnid = request.getParameter("dataSourceUnid");
            // The Cfg acts use the data source unid as the application unid, take the module from
            // the request and set isTableCfg to true.
            String appUnid = dataSourceUnid;
            String moduleUnid = request.getParameter("moduleUnid");
            boolean isTableCfg = true;//配置化中是否已经有表
            List<Form> formList = sf.getFormList(tabNames, dataSourceUnid, appUnid, moduleUnid, isTableCfg);
            jsonStr = JSONArray.fromObject(formList).toString();
        } else if ("doActCfg".equalsIgnoreCase(act)) {//配置化应用表提交
            String tabs = request.getParameter("tabs");
            String allItems = request.getParameter("allItems");
            String dataSourceUnid = request.getParameter("dataSourceUnid");
            String appUnid = dataSourceUnid;
            String moduleUnid = request.getParameter("moduleUnid");
            boolean isTableCfg = true;//配置化中是否已经有表
            boolean succ = sf.doAction(tabs, allItems, dataSourceUnid, appUnid, moduleUnid, isTableCfg);
            jsonStr = succ + "";
        }
        // getTabInfos, doAct and the Cfg acts reach this line with their jsonStr; any other act
        // returns the initial empty string.
        return jsonStr;
    }

}
