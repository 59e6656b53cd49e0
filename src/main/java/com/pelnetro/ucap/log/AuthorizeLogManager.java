/*
 * Records role-authorization changes: getAuthorizeResult compares the ids a role already holds in
 * the database with the newly submitted ids for one permission type and builds a description of
 * removed and added permissions, and getAuthorizeSqls writes an AuthorizeLog into
 * UCAP_AUTHORIZE_LOG. Both take the jt template through initJdbcTemplate and hand it back with
 * recycleJdbcTemplate in a finally block. The type constants choose both the query for current
 * grants and the lookup that turns each id into a display name. SQL and resource errors are
 * printed, not thrown.
 */
package com.pelnetro.ucap.log;

import com.pelnetro.ucap.frame.util.GlobalUtils;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.subbutton.SubButton;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.session.IGlobalResource;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UNIDGenerate;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class AuthorizeLogManager extends ABaseManager {
    /**
     * Permission type keys, matched case-insensitively against the type parameter; the matching
     * key becomes popedomType, which resultConvertCn uses to choose how ids are resolved to names.
     */
    private final String AUTHRIZED_BUSINESS = "business";
    private final String AUTHRIZED_BUTTON = "button";
    private final String AUTHRIZED_CFORM = "cform";
    private final String AUTHRIZED_DEPT = "dept";
    private final String AUTHRIZED_DATA = "data";

    public AuthorizeLogManager() {
    }

    public AuthorizeLogManager(JdbcTemplate jt) {
    }

    /**
     * Inlines every column except the result as a quoted literal and binds the authorize result to
     * the single ? placeholder, which is why setBinaryStream uses index 1. The statement runs only
     * when the inherited isNew flag is set; otherwise nothing is executed.
     */
    public void getAuthorizeSqls(AuthorizeLog authorizeLog) {
        String insertSql = "INSERT INTO UCAP_AUTHORIZE_LOG(log_unid,log_ip,log_time,log_user,log_user_type,log_dept,log_browser,log_os,log_belong_to_app,log_authorize_object,log_authorize_name,log_authorize_result,log_authorize_subject)"
                + " values";
        insertSql += "('" + authorizeLog.getUnid() + "'";
        insertSql += ",'" + authorizeLog.getIp() + "'";
        insertSql += ",'" + authorizeLog.getTime() + "'";
        // escapeSql doubles quotes in user, browser and OS, so a'b becomes a''b; a null value is
        // written as the text null.
        insertSql += ",'" + escapeSql(authorizeLog.getUser()) + "'";
        insertSql += ",'" + authorizeLog.getUserType() + "'";
        insertSql += ",'" + authorizeLog.getDept() + "'";
        insertSql += ",'" + escapeSql(authorizeLog.getBrowser()) + "'";
        insertSql += ",'" + escapeSql(authorizeLog.getOs()) + "'";
        insertSql += ",'" + authorizeLog.getBelongToApp() + "'";
        insertSql += ",'" + authorizeLog.getAuthorizeObject() + "'";
        insertSql += ",'" + authorizeLog.getAuthorizeName() + "'";
        // 授权结果以二进制流参数写入
        if (authorizeLog.getAuthorizeResult() != null) {
            insertSql += ",?";
        } else {
            insertSql += ",?";
        }
        insertSql += ",'" + authorizeLog.getAuthorizeSubject() + "'";
        insertSql += ")";

        try {
            this.initJdbcTemplate();
            jt.prepareStatement(insertSql);
            String blob = authorizeLog.getAuthorizeResult();
            // A null or empty result is replaced by a single space, so the stream is never empty.
            if (StringUtils.isEmpty(blob)) {
                blob = " ";
            }
            // getBytes uses the platform default charset, and the length passed is the byte count,
            // which differs from the character count for non-ASCII text such as Chinese.
            InputStream is = new ByteArrayInputStream(blob.getBytes());
            jt.setBinaryStream(1, is, blob.getBytes().length);

            if (this.isNew) {
                jt.executeUpdate();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            this.recycleJdbcTemplate();
        }
    }

    /**
     * 获取授权的结果报告
     * @param newAuthrizedId 新授予的id，用逗号隔开
     * @param allAuthrizedId 表现形式，所有的授权id,用逗号隔开
     * @param paraMap 相应的参数，包括角色ID，类型，应用ID，构件ID组成
     * @param session 用户session
     * @return 授权变更的描述，无变更时返回null
     */
    public String getAuthorizeResult(String newAuthrizedId,
            String allAuthrizedId, Map<String, String> paraMap, Session session) {
        String roleId =paraMap.get("roleId");
        String appUnid=paraMap.get("appUnid");
        String type=paraMap.get("type");
        String formUnid="";
        // Without a role id there is nothing to compare, so the method returns null at once.
        if (StringUtils.isEmpty(roleId)) {
            return null;
        }

        List<String> oldAuthrizedIds = new ArrayList<String>();
        // This split runs outside the try, so newAuthrizedId must not be null; an empty string
        // yields one empty element, which the later loops skip, so every current grant then counts
        // as removed.
        String newAuthrizedIds[] = newAuthrizedId.split(",");
        List<String> delAuthrizedIds = new ArrayList<String>();
        List<String> addAuthrizedIds = new ArrayList<String>();
        String popedomType="";
        try {
            this.initJdbcTemplate();
            //获取角色授予的权限资源
            String sql = "";
            // A null type throws inside the try; the error is printed, both lists stay empty and
            // null is returned.
            if (type.equalsIgnoreCase(AUTHRIZED_BUSINESS)) {
                popedomType=AUTHRIZED_BUSINESS;
                // Business, component-form and button grants are read only among the ids in
                // allAuthrizedId and only for the session's current app; dept and data grants are
                // read for the role alone.
                sql = "SELECT  bp_objectid FROM ucap_bussiness_permission WHERE bp_subjectid ='"
                        + escapeSql(roleId)
                        + "' AND bp_objectid in ("
                        + StringUtil.toString(allAuthrizedId.split(","), true)
                        + ") AND bp_belong_to_app ='"
                        + session.getApp().getUnid() + "'";
            } else if (type.equalsIgnoreCase(AUTHRIZED_CFORM)) {
                popedomType=AUTHRIZED_CFORM;
                sql = "SELECT  cp_objectid FROM ucap_cformtab_pemission WHERE cp_subjectid ='"
                        + escapeSql(roleId)
                        + "' AND cp_objectid in ("
                        + StringUtil.toString(allAuthrizedId.split(","), true)
                        + ") AND cp_belong_to_app ='"
                        + session.getApp().getUnid() + "'";
            } else if (type.equalsIgnoreCase(AUTHRIZED_BUTTON)) {
                // formUnid matters only for buttons, where resultConvertCn searches each listed
                // form's sub-buttons for names.
                formUnid=paraMap.get("formUnid");
                popedomType=AUTHRIZED_BUTTON;
                sql = "SELECT  sp_objectid FROM ucap_subbutton_pemission WHERE sp_subjectid ='"
                        + escapeSql(roleId)
                        + "' AND sp_objectid in ("
                        + StringUtil.toString(allAuthrizedId.split(","), true)
                        + ") AND sp_belong_to_app ='"
                        + session.getApp().getUnid() + "'";
            } else if (type.equalsIgnoreCase(AUTHRIZED_DEPT)) {
                popedomType=AUTHRIZED_DEPT;
                sql = "SELECT roledept_dept_unid FROM ucap_roledept WHERE roledept_role_unid='"
                        + escapeSql(roleId) + "'";
            } else if (type.equalsIgnoreCase(AUTHRIZED_DATA)) {
                popedomType=AUTHRIZED_DATA;
                sql = "SELECT vdr_viewid FROM ucap_view_data_role WHERE vdr_userid='"
                        + escapeSql(roleId) + "'";
            }
            // The code below needs at least two rows and starts at row 1, treating row 0 as column
            // headers; column 0 of each later row is a currently granted id.
            String[][] result = jt.queryForArray(sql);
            if (result != null && result.length >= 2) {
                // 新旧授权的结果合并
                if (newAuthrizedIds != null && newAuthrizedIds.length >= 1) {
                    for (int i = 1; i < result.length; i++) {
                        String str = result[i][0];
                        oldAuthrizedIds.add(str);
                    }
                    // Removed ids are current grants missing from the new list; added ids are
                    // non-empty new ids not yet granted. Example: granted A,B and new "B,C" give
                    // removed [A] and added [C]. Matching is exact and case-sensitive.
                    for (int j = 0; j < oldAuthrizedIds.size(); j++) {
                        String str = oldAuthrizedIds.get(j);
                        if (!Arrays.asList(newAuthrizedIds).contains(str)) {
                            delAuthrizedIds.add(str);
                        }
                    }

                    for (int j = 0; j < newAuthrizedIds.length; j++) {
                        String str = newAuthrizedIds[j];
                        if (StringUtils.isEmpty(str)) {
                            continue;
                        }
                        if (oldAuthrizedIds.indexOf(str) < 0) {
                            addAuthrizedIds.add(str);
                        }
                    }
                } else {
                    delAuthrizedIds = addAuthrizedIds;
                }
            } else {
                // With no current grants every non-empty new id counts as added, so "A,,B" gives
                // [A, B].
                for (String str : newAuthrizedIds) {
                    if (!StringUtils.isEmpty(str)) {
                        addAuthrizedIds.add(str);
                    }
                }
            }
        } catch (Exception e) {
            // A failing query leaves both lists empty, so the method returns null.
            e.printStackTrace();
        } finally {
            this.recycleJdbcTemplate();
        }
        // No additions and no removals yields null rather than an empty description.
        if (delAuthrizedIds.size() < 1 && addAuthrizedIds.size() < 1) {
            return null;
        }
        return getAuthrizeContent(delAuthrizedIds, addAuthrizedIds,
                roleId, popedomType, formUnid);

    }

    /**
     * Starts with the role's display name and id, then appends the removed section before the
     * added one, e.g. 对Admin(r1)角色删除了X(A)1个权限;新增了Y(C)、Z(D)2个权限;
     */
    private String getAuthrizeContent(List<String> delAuthrizedIds,
            List<String> addAuthrizedIds, String roleId, String popedomType,
            String formUnid) {
        String roleName=GlobalUtils.getDisplayName("globalRole", null, roleId);
        StringBuffer sb = new StringBuffer("对" + roleName + "(" + roleId + ")角色");
        if (delAuthrizedIds != null && delAuthrizedIds.size() > 0) {
            resultConvertCn(delAuthrizedIds, "del", sb, popedomType, formUnid);
        }
        if (addAuthrizedIds != null && addAuthrizedIds.size() > 0) {
            resultConvertCn(addAuthrizedIds, "add", sb, popedomType, formUnid);
        }
        return sb.toString();
    }

    /**
     * Appends one section: a removed or added prefix chosen from type, each id as name(id), then
     * the id count. An id whose name is not found is still listed; a business id can end as
     * null(id), an unmatched button as (id).
     */
    @SuppressWarnings({ "unchecked", "unused" })
    private void resultConvertCn(List<String> authrizedIds, String type,
            StringBuffer sb, String popedomType, String formUnid) {
        if ("del".equalsIgnoreCase(type)) {
            sb.append("删除了");
        } else {
            sb.append("新增了");
        }
        int idsSize=authrizedIds.size();
        for (int i = 0; i <idsSize; i++) {
            String str = authrizedIds.get(i);
            String displayName="";
            if (popedomType.equalsIgnoreCase(AUTHRIZED_BUSINESS)) {
                // Business ids are tried against four sources in turn, module items, menu leaves,
                // modules and menu roots, moving on whenever the name is null or
                // UNIDGenerate.isUnid says it is a unid.
                IGlobalResource moduleItemIgr= GlobalUtils.getResource(null, "globalModuleItem");
                displayName=moduleItemIgr.getData(str, "leaf_name");
                if (displayName==null || UNIDGenerate.isUnid(displayName)) {
                    IGlobalResource menuLeafIgr= GlobalUtils.getResource(null, "globalMenuLeafCache");
                    displayName=menuLeafIgr.getData(str, "leaf_name");
                    if(displayName==null || UNIDGenerate.isUnid(displayName)){
                        displayName=GlobalUtils.getDisplayName("globalModule", null, str);
                        if(displayName==null || UNIDGenerate.isUnid(displayName)){
                            displayName=GlobalUtils.getDisplayName("globalMenuRoot", null, str);
                        }
                    }
                }


            } else if (popedomType.equalsIgnoreCase(AUTHRIZED_BUTTON)) {
                try {
                    if(StringUtils.isEmpty(formUnid)){
                        formUnid="";
                    }
                    String formUnids[]=formUnid.split(",");
                    ResourceCache cache = ResourceContext.newInstance().getResourceCache("subButton");
                    boolean flag=false;
                    for (String formId : formUnids) {
                        if(StringUtils.isEmpty(formId)){
                            continue;
                        }
                        List<SubButton> subButtonList;
                        // Each form's sub-buttons come from the subButton cache keyed by form id;
                        // the first button whose unid matches ignoring case supplies the name, and
                        // flag stops the search over the remaining forms.
                        subButtonList = (List<SubButton>) cache.getResource(formId);
                        for (SubButton subButton : subButtonList) {
                            String buttonUnid=subButton.getUnid();
                            if(str.equalsIgnoreCase(buttonUnid)){
                                displayName=subButton.getName();
                                flag=true;
                                break;
                            }
                            String buttonName=subButton.getName();
                        }
                        if(flag){
                            break;
                        }
                    }
                } catch (ResourceException e) {
                    // A cache failure is printed and the id is listed with whatever name was
                    // found, empty if none.
                    e.printStackTrace();
                }
            } else if (popedomType.equalsIgnoreCase(AUTHRIZED_CFORM) ) {
                IGlobalResource cFormIgr= GlobalUtils.getResource(null, "globalComposeFormTab");
                displayName=cFormIgr.getDisplayName(str);
            } else if (popedomType.equalsIgnoreCase(AUTHRIZED_DEPT) ) {
                displayName=GlobalUtils.getDept(null).getDisplayName(str);
            } else if (popedomType.equalsIgnoreCase(AUTHRIZED_DATA) ) {
                displayName=GlobalUtils.getDisplayName("globalView", null, str);
            }
            // The last id gets no trailing 、, so the count follows directly, as in X(A)、Y(B)2个权限;
            if (i==(idsSize-1)) {
                sb.append(displayName+"("+str+")");
            } else {
                sb.append(displayName+"("+str+")、");
            }

        }
        sb.append(idsSize+"个权限;");
    }

    /**
     * String.valueOf turns null into the text null, and each single quote is doubled, the standard
     * SQL string-literal escape: it's becomes it''s.
     */
    private String escapeSql(Object value) {
        return String.valueOf(value).replace("'", "''");
    }
}
