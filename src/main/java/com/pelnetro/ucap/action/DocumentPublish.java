/*
 * Sets the state column of one document row to the requested value. For formType 02, a form-show
 * entry is looked up in the resource cache to reach a form id. For formType 03, a compose form is
 * looked up instead. Otherwise formUnid is used as given. The form's English name then serves as
 * the table name in an UPDATE run on the session's application database. The method returns null
 * in every case, and failures are only logged.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.cache.composeform.ComposeForm;
import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.platform.cache.formshow.FormShow;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.UcapRequest;

import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *更新文档所在表中的状态字段
 * 
 */
public class DocumentPublish implements IUcapAction {
    private static final Log LOG = LogFactory.getLog(DocumentPublish.class);

    public Object execute(UcapRequest request) throws ActionException {

        String docUnid = request.getParameter("unid");
        String formType = request.getParameter("formType");
        String formUnid = request.getParameter("formUnid");
        String state = request.getParameter("state");
        Session session = request.getSession();

        // A blank or missing unid stops here, before any cache or database access.
        if (docUnid == null || docUnid.trim().equals("")) {
            return null;
        }

        ResourceContext rc = ResourceContext.newInstance();
        if (formType != null && formType.equals("02")) {

            try {
                ResourceCache cache = rc.getResourceCache("formshow");
                FormShow fs = (FormShow) cache.getResource(formUnid);
                // formUnid is replaced by the form id held in the cached FormShow, so the form
                // lookup below uses that id.
                formUnid = fs.getFormUnid();

            } catch (ResourceException e) {
                e.printStackTrace();
                LOG.error(e);
                return null;
            }

        } else if (formType != null && formType.equals("03")) {
            try {
                ResourceCache cache = rc.getResourceCache("composeform");
                ComposeForm cf = (ComposeForm) cache.getResource(formUnid);
                // The cached compose form likewise supplies its main form id in place of formUnid.
                formUnid = cf.getMainFormId();
            } catch (ResourceException e) {
                e.printStackTrace();
                LOG.error(e);
                return null;
            }

        }
        JdbcTemplate jt=null;
        try {
            ResourceCache cache = rc.getResourceCache("form");
            Form form = (Form) cache.getResource(formUnid);
            // The table name comes from the cached form and is inserted unquoted; only state and
            // docUnid go through escapeSql.
            String tableName = form.getNameEn();
           
            String updateSql = "update " + tableName + " set state='" + escapeSql(state) + "' where unid='" + escapeSql(docUnid) + "'";
            // The connection is opened only after the statement is built, and it is closed in the
            // finally block whether or not the update succeeds.
            jt=JDBCTool.getAppDBTool(session);
            jt.open();
            jt.execute(updateSql);
            
        } catch (ResourceException e) {

            e.printStackTrace();
            LOG.error(e);
        } catch (SQLException e) {

            e.printStackTrace();
            LOG.error(e);
        }finally{
            if(jt!=null){
                jt.close();
                
            }
        }
        return null;
    }

    // 转义SQL字符串中的单引号
    private static String escapeSql(String value) {
        // Doubles single quotes, so a value such as a'b is written as 'a''b' in the statement.
        return value == null ? null : value.replace("'", "''");
    }

}
