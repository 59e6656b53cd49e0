/*
 * Reads and saves form-show records in ucap_form_show, chosen by the act parameter. getItem loads
 * a record by unid and returns it serialized as JSON, or null on any error. save takes the JSON
 * body, generates a unid for new records, fills in the name spelling and a missing owning app, and
 * builds the SQL through BeanManager. It then runs the SQL, refreshes the caches and returns the
 * unid, or null if any step fails.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.frame.util.BeanManager;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.cache.formshow.FormShow;
import com.pelnetro.ucap.platform.cache.formshow.FormShowManager;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.CnToSpellUtil;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.UNIDGenerate;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.web.form.FormSave;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 表单展示处理类
 */
public class FormShowAction implements IUcapAction
{

    /**
     * 日志
     */
    private static final Log LOG = LogFactory.getLog(FormShowAction.class);

    public Object execute(UcapRequest request) throws ActionException
    {
        String act = request.getParameter("act");
        if (act.equalsIgnoreCase("getItem"))
        {
            String unid = request.getParameter("unid");
            FormShowManager fm = new FormShowManager();
            try
            {
                FormShow fs = fm.doFindByUnid(unid);
                JSONObject json = JSONObject.fromObject(fs);
                return json.toString();
            }
            catch (Exception ex)
            {
                // Errors are logged by message only, and the caller gets null.
                LOG.error(ex.getMessage());
                return null;
            }
        }
        else if (act.equalsIgnoreCase("save"))
        {
            boolean result = false;
            JSONObject json = JsonUtil.readJsonFromRequest(request);
            String isNew = request.getParameter("isNew");
            String unid = request.getParameter("unid");
            // 1 is used for a new record and 2 when an existing unid is given.
            int sqltype = 1;
            // 设置过滤字段
            String filterBeanNames = "relsourceApp,relsourceModule,relsourceUnid";
            // 表示修改已存在
            if (StringUtils.isNotEmpty(unid))
            {
                // For updates the unid is also added to the filter list passed to the SQL builder.
                sqltype = 2;
                // 过滤
                filterBeanNames += ",unid";
            }
            else
            {
                // A new record gets a generated unid written into the JSON, so it becomes part of
                // the inserted data and is also the value returned.
                UNIDGenerate uGenerate = new UNIDGenerate();
                unid = uGenerate.getUnid();
                json.put("unid", unid);
            }
            if (json.containsKey("name"))
            {
                String name = json.getString("name");
                // nameSpell is derived from name on every save whose body includes a name.
                json.put("nameSpell", CnToSpellUtil.getFullSpell(name));
            }
            if (json.containsKey("belongToApp"))
            {
                // An empty belongToApp is replaced by the unid of the session's app; if there is
                // no session app it stays empty.
                if (StringUtils.isEmpty(json.getString("belongToApp")))
                {
                    Session session = request.getSession();
                    if (session != null && session.getApp() != null)
                    {
                        json.put("belongToApp", session.getApp().getUnid());
                    }
                }
            }
            String sql = BeanManager.getActionBlobSql(json,
                "sform_",
                "ucap_form_show",
                "sform_unid",
                unid,
                sqltype,
                filterBeanNames,
                "",
                null);
            JdbcTemplate jt = null;
            try
            {
                jt = JDBCTool.getPlatformDBTool();
                jt.open();
                jt.execute(sql);
                result = true;
                // Both caches are reloaded only after the SQL has run, and isNew is passed on to
                // the application cache reload.
                FormSave.reloadOsCache("ucap_form_show", unid);
                FormSave.reloadApplicationCache(request,
                    "ucap_form_show",
                    unid,
                    isNew);
            }
            catch (Exception ex)
            {
                LOG.error(ex.getMessage());
            }
            finally
            {
                if (jt != null)
                {
                    jt.close();
                }
            }
            // Returns the unid only when the statement ran; failures fall through to null.
            if (result)
            {
                return unid;
            }
        }
        return null;
    }
}
