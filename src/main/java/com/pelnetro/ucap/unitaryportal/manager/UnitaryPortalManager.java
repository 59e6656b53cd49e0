/*
 * Reads and writes portal records through the inherited jt template, which each database method
 * opens with initJdbcTemplate and releases with recycleJdbcTemplate in a finally block. Queries
 * build SQL text and call queryForArray, which returns a string grid. Row 0 of that grid holds the
 * column names and is used to find each field's position in the later data rows, which become
 * UnitaryPortal or OldPortal objects. Saves serialize the portal to JSON, let BeanManager build
 * the insert or update statement along with its blob values, bind those values in order, execute,
 * write a config log through ConfigLogManager and then commit or roll back. Caller-supplied
 * strings placed inside SQL quotes go through escapeSqlValue, and role id lists are turned into
 * role names through the "role" resource cache.
 */
package com.pelnetro.ucap.unitaryportal.manager;

import com.pelnetro.ucap.frame.util.BeanManager;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.log.ConfigLogManager;
import com.pelnetro.ucap.platform.authorized.app.App;
import com.pelnetro.ucap.platform.cache.role.Role;
import com.pelnetro.ucap.platform.cache.user.User;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.unitaryportal.OldPortal;
import com.pelnetro.ucap.unitaryportal.UnitaryPortal;
import com.pelnetro.ucap.unitaryportal.UnitaryPortalQuery;
import com.pelnetro.ucap.util.UNIDGenerate;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.axis.utils.StringUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ************************************<br/>
 * <功能描述>:统一门户manager<br/>
 * *************************************
 */
public class UnitaryPortalManager extends ABaseManager {

    private static final Log log = LogFactory.getLog(UnitaryPortalManager.class);

    /**
     * Sets the inherited jt field that every query and update below runs through.
     */
    public UnitaryPortalManager(JdbcTemplate jt) {
        this.jt = jt;
    }

    /**
     * Leaves jt as the base class provides it; each database method calls initJdbcTemplate before
     * using jt.
     */
    public UnitaryPortalManager() {

    }

    /**
     * <功能描述>:按条件查询统一门户<br/>
     *
     * @param queryObj 查询条件对象
     * @return 门户对象列表
     * @throws ManageException 异常
     */
    @SuppressWarnings("unused")
    public List<UnitaryPortal> doFindByAny(UnitaryPortalQuery queryObj) throws ManageException {

        // This initial empty list is replaced by the translation result, which is null rather than
        // empty when the query returns only the header row.
        List<UnitaryPortal> result = new ArrayList<UnitaryPortal>();

        //SQL查询语句
        String sql = new StringBuilder("SELECT * FROM  ").append(
                UnitaryPortal.TABLE_NAME).toString();
        //条件语句
        StringBuffer whereSql = new StringBuffer();
        //返回结果
        String[][] rs = null;
        // The always-true condition lets every optional filter begin with " and " whatever the mix
        // of filters; with no filters set, the query selects every row of the table.
        whereSql.append(" where 1=1");
        // Each string filter is added only when it is non-null and non-empty, and its value has
        // its quotes doubled first, so a'b is written as 'a''b'.
        if (null != queryObj.getUnid()
                && !StringUtils.isEmpty(queryObj.getUnid())) {
            whereSql.append(new StringBuilder(" and ").append(
                    UnitaryPortal.FIELD_PREFIX).append("unid='").append(
                            escapeSqlValue(queryObj.getUnid())).append("'").toString());
        }
        if (null != queryObj.getBelongToApp()
                && !StringUtils.isEmpty(queryObj.getBelongToApp())) {
            whereSql.append(new StringBuilder(" and ").append(
                    UnitaryPortal.FIELD_PREFIX).append("belong_to_app='")
                    .append(escapeSqlValue(queryObj.getBelongToApp())).append("'").toString());
        }
        // This flag adds an is null test independent of the belongToApp value; if both are set,
        // the two conditions are ANDed and no row can satisfy both.
        if (queryObj.isBelongToAppIsNull()) {
            whereSql.append(new StringBuilder(" and ").append(
                    UnitaryPortal.FIELD_PREFIX).append("belong_to_app is null")
                    .toString());
        }
        if (null != queryObj.getRelsourceUnid()
                && !StringUtils.isEmpty(queryObj.getRelsourceUnid())) {
            whereSql.append(new StringBuilder(" and ").append(
                    UnitaryPortal.FIELD_PREFIX).append("relsource_unid='")
                    .append(escapeSqlValue(queryObj.getRelsourceUnid())).append("'").toString());
        }
        // Works the same way as the belong_to_app null flag above, but tests relsource_unid.
        if (queryObj.isRelsourceUnidIsNull()) {
            whereSql.append(new StringBuilder(" and ").append(
                    UnitaryPortal.FIELD_PREFIX).append(
                    "relsource_unid is null").toString());
        }
        if (null != queryObj.getState() && !StringUtils.isEmpty(queryObj.getState())) {
            whereSql.append(new StringBuilder(" and ").append(
                    UnitaryPortal.FIELD_PREFIX).append("state='").append(
                    escapeSqlValue(queryObj.getState())).append("'").toString());
        }
        if (null != queryObj.getName() && !StringUtils.isEmpty(queryObj.getName())) {
            whereSql.append(new StringBuilder(" and ").append(
                    UnitaryPortal.FIELD_PREFIX).append("name='").append(
                    escapeSqlValue(queryObj.getName())).append("'").toString());
        }
        // Substring match on the stored role list. Only quotes are escaped, so % and _ in the
        // value still act as LIKE wildcards.
        if (null != queryObj.getBelongToRolesLike() && !StringUtils.isEmpty(queryObj.getBelongToRolesLike())) {
            whereSql.append(new StringBuilder(" and ").append(
                    UnitaryPortal.FIELD_PREFIX).append("belong_to_roles like '%")
                    .append(escapeSqlValue(queryObj.getBelongToRolesLike())).append("%'").toString());
        }
        sql += whereSql;

        try {
            initJdbcTemplate();
            rs = jt.queryForArray(sql);
            // The grid's row 0 names the columns, and translateArrayToPortalList uses it to locate
            // every field in the data rows.
            result = translateArrayToPortalList(rs);
        } catch (SQLException e) {
            // SQL errors are logged and rethrown with the failing SQL text attached; the finally
            // block still releases the template.
            log.error(e);
            throw new ManageException(new StringBuilder("错误sql：").append(sql)
                    .toString(), e);
        } finally {
            recycleJdbcTemplate();
        }
        return result;
    }

    /**
     * <功能描述>:解析门户字段生成OldPortal对象列表<br/>
     *
     * @param arrayRs 返回的门户字段
     * @return 返回OldPortal对象列表
     */
    public List<OldPortal> translateArrayToOldPortalList(String[][] arrayRs) {
        // 定义返回对象
        List<OldPortal> result = null;
        // A grid with fewer than two rows has no data rows, so null is returned rather than an
        // empty list; callers must check for null.
        if (arrayRs == null || arrayRs.length <= 1) {
            return result;
        }
        result = new ArrayList<OldPortal>();
        // Starts at 1 to skip the header row. Rows whose translation is null are dropped, so four
        // grid rows with one blank app name give two portals.
        for (int t = 1; t < arrayRs.length; t++) {
            OldPortal oldPortal = translateArrayToOldPortal(arrayRs[t], arrayRs[0]);
            if (null != oldPortal) {
                result.add(oldPortal);
            }
        }
        return result;
    }

    /**
     * <功能描述>:解析门户字段生成OldPortal对象<br/>
     *
     * @param arrayRs 返回的门户字段
     * @return 返回OldPortal对象
     */
    @SuppressWarnings("unused")
    private OldPortal translateArrayToOldPortal(String[] arrayRs,
            String[] arrayHead) {
        // Each column is looked up by FIELD_PREFIX plus its name in the header row, and any column
        // that is absent (index -1) leaves its field unset. This lets the same method handle the
        // narrow select in getOldPortals and the SELECT * in doFindOldPortal.
        OldPortal oldPortal = null;
        if (arrayRs != null && arrayRs.length > 0) {
            int index = -1;
            oldPortal = new OldPortal(); // 业务数据实体对象的实例化
            index = ArrayUtils.indexOf(arrayHead, (OldPortal.FIELD_PREFIX + "unid"));
            if (index > -1) {
                oldPortal.setUnid(arrayRs[index]); //设置unid
            }
            index = ArrayUtils.indexOf(arrayHead, (OldPortal.FIELD_PREFIX + "name"));
            if (index > -1) {
                oldPortal.setName(arrayRs[index]); //设置name
            }
            // When the header has an app_name column, a row whose value is null, empty or the
            // literal text "null" is rejected as a whole by returning null. If the column is
            // absent, no such check happens.
            int appNameIndex = ArrayUtils.indexOf(arrayHead, (OldPortal.FIELD_PREFIX + "app_name"));
            if(appNameIndex >= 0) {
                String appName = arrayRs[appNameIndex];
                if(null == appName || appName.equals("") || appName.equals("null")) {
                    return null;
                }
                oldPortal.setAppName(appName);  //设置用户来源应用名称
            }
            index = ArrayUtils.indexOf(arrayHead, (OldPortal.FIELD_PREFIX + "belong_to_users"));
            if (index > -1) {
                oldPortal.setBelongToUsers(arrayRs[index]); //设置所属用户
            }
            // Filled only when the query supplies a user_name column; a SELECT * on the table
            // alone does not add it.
            int userNameIndex = ArrayUtils.indexOf(arrayHead, (OldPortal.FIELD_PREFIX + "user_name"));
            if(userNameIndex >= 0) {
                oldPortal.setUserName(arrayRs[userNameIndex]);  //设置用户姓名
            }
            index = ArrayUtils.indexOf(arrayHead, (OldPortal.FIELD_PREFIX + "column"));
            if(index > -1) {
                oldPortal.setColumn(arrayRs[index]);
            }
            index = ArrayUtils.indexOf(arrayHead, (OldPortal.FIELD_PREFIX + "column_width"));
            if(index > -1) {
                oldPortal.setColumnWidth(arrayRs[index]);
            }
            index = ArrayUtils.indexOf(arrayHead, (OldPortal.FIELD_PREFIX + "column_contents"));
            if(index > -1) {
                oldPortal.setColumnContents(arrayRs[index]);
            }
            index = ArrayUtils.indexOf(arrayHead, (OldPortal.FIELD_PREFIX + "belong_to_depts"));
            if (index > -1) {
                oldPortal.setBelongToDepts(arrayRs[index]); //设置所属部门
            }
            index = ArrayUtils.indexOf(arrayHead, (OldPortal.FIELD_PREFIX + "punid"));
            if (index > -1) {
                oldPortal.setPunid(arrayRs[index]); //设置父节点
            }
            index = ArrayUtils.indexOf(arrayHead, (OldPortal.FIELD_PREFIX + "type"));
            if (index > -1) {
                oldPortal.setType(arrayRs[index]); //设置类型
            }
            index = ArrayUtils.indexOf(arrayHead, (OldPortal.FIELD_PREFIX + "belong_to_app"));
            if (index > -1) {
                oldPortal.setBelongToApp(arrayRs[index]);   //设置所属应用
            }
            index = ArrayUtils.indexOf(arrayHead, (OldPortal.FIELD_PREFIX + "version"));
            if (index > -1) {
                oldPortal.setVersion(arrayRs[index]);   //设置版本号
            }
            index = ArrayUtils.indexOf(arrayHead, (OldPortal.FIELD_PREFIX + "relsource_unid"));
            if (index > -1) {
                oldPortal.setRelsourceUnid(arrayRs[index]); //设置关联资源UNID
            }
            index = ArrayUtils.indexOf(arrayHead, (OldPortal.FIELD_PREFIX + "creator"));
            if (index > -1) {
                oldPortal.setCreator(arrayRs[index]);   //设置创建者
            }
            index = ArrayUtils.indexOf(arrayHead, (OldPortal.FIELD_PREFIX + "modifier"));
            if (index > -1) {
                oldPortal.setModifier(arrayRs[index]);  //设置最后一次修改者
            }
            index = ArrayUtils.indexOf(arrayHead, (OldPortal.FIELD_PREFIX + "modified"));
            if (index > -1) {
                oldPortal.setModified(arrayRs[index]);  //设置最后一次修改时间
            }
            index = ArrayUtils.indexOf(arrayHead, (OldPortal.FIELD_PREFIX + "use_scopes"));
            if (index > -1) {
                oldPortal.setUseScopes(arrayRs[index]); //设置使用范围
            }
            index = ArrayUtils.indexOf(arrayHead, (OldPortal.FIELD_PREFIX + "unuse_scopes"));
            if (index > -1) {
                oldPortal.setUnuseScopes(arrayRs[index]);   //设置未使用范围
            }
            index = ArrayUtils.indexOf(arrayHead, (OldPortal.FIELD_PREFIX + "belong_to_roles"));
            if(index > -1) {
                oldPortal.setBelongToRoles(arrayRs[index]);
            }
        }
        return oldPortal;
    }

    /**
     * <功能描述>:解析门户字段生成UnitaryPortal对象列表<br/>
     *
     * @param arrayRs 返回的门户字段
     * @return 返回门户对象列表
     */
    public List<UnitaryPortal> translateArrayToPortalList(String[][] arrayRs) {
        // 定义返回对象
        List<UnitaryPortal> result = null;
        // Same rule as the old-portal list: null for no data rows. Rows are not filtered here, so
        // the list has one entry per data row.
        if (arrayRs == null || arrayRs.length <= 1) {
            return result;
        }
        result = new ArrayList<UnitaryPortal>();
        for (int t = 1; t < arrayRs.length; t++) {
            result.add(translateArrayToPortal(arrayRs[t], arrayRs[0]));
        }
        return result;
    }

    /**
     * <功能描述>:解析字段生成门户对象<br/>
     *
     * @param arrayRs 返回的门户字段
     * @return 返回门户对象
     */
    private UnitaryPortal translateArrayToPortal(String[] arrayRs,
            String[] arrayHead) {
        // Unlike the old-portal translation, these index lookups are not checked for -1. Every
        // listed column must appear in the header, or arrayRs[-1] throws
        // ArrayIndexOutOfBoundsException.
        UnitaryPortal unitaryPortal = null;
        if (arrayRs != null && arrayRs.length > 0) {
            unitaryPortal = new UnitaryPortal(); // 业务数据实体对象的实例化
            unitaryPortal.setUnid(arrayRs[ArrayUtils.indexOf(arrayHead, (UnitaryPortal.FIELD_PREFIX + "unid"))]);
            unitaryPortal.setBelongToApp(arrayRs[ArrayUtils.indexOf(arrayHead, (UnitaryPortal.FIELD_PREFIX + "belong_to_app"))]);
            unitaryPortal.setCreateDate(arrayRs[ArrayUtils.indexOf(arrayHead, (UnitaryPortal.FIELD_PREFIX + "create_date"))]);
            unitaryPortal.setCreateUser(arrayRs[ArrayUtils.indexOf(arrayHead, (UnitaryPortal.FIELD_PREFIX + "create_user"))]);
            unitaryPortal.setDisplayChannelUnids(arrayRs[ArrayUtils.indexOf(arrayHead, (UnitaryPortal.FIELD_PREFIX + "display_channel_unids"))]);
            unitaryPortal.setInfo(arrayRs[ArrayUtils.indexOf(arrayHead, (UnitaryPortal.FIELD_PREFIX + "info"))]);
            unitaryPortal.setName(arrayRs[ArrayUtils.indexOf(arrayHead, (UnitaryPortal.FIELD_PREFIX + "name"))]);
            unitaryPortal.setRelsourceUnid(arrayRs[ArrayUtils.indexOf(arrayHead, (UnitaryPortal.FIELD_PREFIX + "relsource_unid"))]);
            unitaryPortal.setState(arrayRs[ArrayUtils.indexOf(arrayHead, (UnitaryPortal.FIELD_PREFIX + "state"))]);
            unitaryPortal.setUpdateDate(arrayRs[ArrayUtils.indexOf(arrayHead, (UnitaryPortal.FIELD_PREFIX + "update_date"))]);
            unitaryPortal.setUpdateUser(arrayRs[ArrayUtils.indexOf(arrayHead, (UnitaryPortal.FIELD_PREFIX + "update_user"))]);
            unitaryPortal.setBelongToRoles(arrayRs[ArrayUtils.indexOf(arrayHead, (UnitaryPortal.FIELD_PREFIX + "belong_to_roles"))]);
            // The display names are derived per row from the stored role ids through the role
            // cache; for example, "r1,r2" gives "nameA,nameB" when both roles are cached.
            unitaryPortal.setBelongToRolesCn(this.getRolesName(unitaryPortal.getBelongToRoles()));
        }
        return unitaryPortal;
    }

    /**
     * <功能描述>:保存门户对象<br/>
     *
     * @param session 用户会话对象
     * @param isNew   是否是新增
     * @return 门户对象
     */
    public UnitaryPortal saveUnitaryPortal(UnitaryPortal unitaryPortal, Session session, boolean isNew) {
        // A new portal gets its unid before it is serialized, so the generated id is part of the
        // JSON and of the INSERT. That id stays on the object even if the save later fails.
        if (isNew) {
            //UNID生成器
            unitaryPortal.setUnid(getUnid());
        }
        try {
            //生成待保存的sql对象
            JSONObject json = JSONObject.fromObject(unitaryPortal);
            //定义blob字段值集合
            List<String> blobList = new ArrayList<String>();
            String sql = "";
            if (isNew) {
                // New portals use mode 1 with no key column or key value. Updates use mode 2 with
                // the primary key name and the portal's unid. BeanManager fills blobList as it
                // builds the SQL.
                sql = BeanManager.getActionBlobSql(json, UnitaryPortal.FIELD_PREFIX, UnitaryPortal.TABLE_NAME, "", "", 1, "belongToRolesCn", "info", blobList);
            } else {
                sql = BeanManager.getActionBlobSql(json, UnitaryPortal.FIELD_PREFIX, UnitaryPortal.TABLE_NAME, UnitaryPortal.PK_NAME, unitaryPortal.getUnid(), 2, "belongToRolesCn", "info", blobList);
            }

            try {
                initJdbcTemplate();
                // The statement must be prepared before the blob values are bound, and they are
                // bound in list order as parameters 1 to n.
                jt.prepareStatement(sql);
                //处理blob字段值
                if (blobList != null && !blobList.isEmpty()) {
                    for (int i = 0; i < blobList.size(); i++) {
                        String blob = blobList.get(i);
                        // The byte length is taken from the same default-charset encoding as the
                        // stream, so the declared length matches the bytes supplied.
                        InputStream is = new ByteArrayInputStream(blob.getBytes());
                        jt.setBinaryStream((i + 1), is, blob.getBytes().length);
                    }
                }
                jt.executeUpdate();
                //记录配置日志
                ConfigLogManager clm = new ConfigLogManager();
                // Runs with the same template after the update and before the commit.
                clm.getConfigSqls(session, sql, jt);
                jt.commit();
            } catch (SQLException e) {
                // Rolls back and rethrows. The outer catch turns that into a printed trace and a
                // null return, so callers see null on failure, not an exception.
                jt.rollback();
                log.error("执行失败，语句sql：" + sql, e);
                throw new ManageException("执行失败，语句sql：" + sql, e);
            } finally {
                recycleJdbcTemplate();
            }

        } catch (ManageException e) {
            e.printStackTrace();
            return null;
        }
        return unitaryPortal;
    }

    /**
     * <功能描述>:保存旧门户转换的新门户对象<br/>
     *
     * @param session        用户会话对象
     * @param unitaryPortal  门户对象
     * @return 门户对象
     */
    public UnitaryPortal saveOldPortalTrans(UnitaryPortal unitaryPortal, Session session) {
        try {
            //生成待保存的sql对象
            JSONObject json = JSONObject.fromObject(unitaryPortal);
            //定义blob字段值集合
            List<String> blobList = new ArrayList<String>();
            // Checks whether a row with this unid already exists. A null or empty unid applies no
            // filter, so any existing portal would make the result non-empty.
            UnitaryPortalQuery queryUp = new UnitaryPortalQuery();
            queryUp.setUnid(unitaryPortal.getUnid());
            List<UnitaryPortal> upList = doFindByAny(queryUp);
            int isNew = 0;
            // doFindByAny returns null when nothing matches, so both null and empty mean no
            // existing row. That case passes mode 1; any match passes 0.
            if(upList == null || upList.size() < 1) {
                isNew = 1;
            }
            // The key column and unid are passed in both cases. A SQL error inside doFindByAny
            // arrives as ManageException and also ends in a null return.
            String sql = BeanManager.getActionBlobSql(json, UnitaryPortal.FIELD_PREFIX, UnitaryPortal.TABLE_NAME, UnitaryPortal.PK_NAME, unitaryPortal.getUnid(), isNew, "belongToRolesCn", "info", blobList);

            try {
                initJdbcTemplate();
                jt.prepareStatement(sql);
                //处理blob字段值
                if (blobList != null && !blobList.isEmpty()) {
                    for (int i = 0; i < blobList.size(); i++) {
                        String blob = blobList.get(i);
                        InputStream is = new ByteArrayInputStream(blob.getBytes());
                        jt.setBinaryStream((i + 1), is, blob.getBytes().length);
                    }
                }
                jt.executeUpdate();
                //记录配置日志
                ConfigLogManager clm = new ConfigLogManager();
                clm.getConfigSqls(session, sql, jt);
                jt.commit();
            } catch (SQLException e) {
                jt.rollback();
                log.error("执行失败，语句sql：" + sql, e);
                throw new ManageException("执行失败，语句sql：" + sql, e);
            } finally {
                recycleJdbcTemplate();
            }

        } catch (ManageException e) {
            e.printStackTrace();
            return null;
        }
        return unitaryPortal;
    }

    /**
     * <功能描述>:设置默认门户<br/>
     *
     * @param portalUnid         默认门户unid
     * @param disablePortalUnids 停用的portalUnid集合
     * @param session            用户会话对象
     * @return 操作是否执行成功
     */
    public boolean setDefaultPortal(String portalUnid, String disablePortalUnids, Session session) {

        boolean result = false;
        try {
            List<String> sqlList = new ArrayList<String>();
            // The enable statement is added only for a non-empty portalUnid, and it is queued
            // before the disable statement.
            if (portalUnid != null && !portalUnid.equals("")) {
                //默认门户设置为启用
                String enableSql = new StringBuilder("update UCAP_PORTAL t set t.portal_state='").append(UnitaryPortal.STATE_ENABLED).append("' where t.portal_unid='").append(escapeSqlValue(portalUnid)).append("'").toString();
                sqlList.add(enableSql);
            }
            if (disablePortalUnids != null && !disablePortalUnids.equals("")) {
                //其他门户设置为不启用
                String disableSql = new StringBuilder("update UCAP_PORTAL t set t.portal_state='").append(UnitaryPortal.STATE_DISABLE).append("' where t.portal_unid in (").append(toSqlInList(disablePortalUnids)).append(")").toString();
                sqlList.add(disableSql);
            }
            try {
                initJdbcTemplate();
                // With autocommit off, the two updates and the config log commit together, or the
                // rollback undoes them together.
                jt.setAutoCommit(false);
                jt.batchUpdate(sqlList);
                //记录配置日志
                ConfigLogManager clm = new ConfigLogManager();
                clm.getConfigSqls(session, sqlList, jt);
                jt.commit();
                jt.setAutoCommit(true);
                // Set only after the commit succeeds; any SQLException ends in a false return
                // through the outer catch.
                result = true;
            } catch (SQLException e) {
                jt.rollback();
                log.error("执行失败，语句sql：" + sqlList.toString(), e);
                throw new ManageException("执行失败，语句sql：" + sqlList.toString(), e);
            } finally {
                recycleJdbcTemplate();
            }

        } catch (ManageException e) {
            e.printStackTrace();
            return false;
        }
        return result;
    }

    /**
     * <功能描述>:获取旧门户UNID，名称以及创建者集合<br/>
     *
     * @param session 用户会话对象
     * @return 旧门户实体对象列表
     * @throws ManageException 异常
     */
    public List<OldPortal> getOldPortals(Session session) throws ManageException {

        List<OldPortal> result = new ArrayList<OldPortal>();

        //SQL查询语句
        String sql = "select l.layout_unid, (select app.app_name " +
                         " from ucap_app app "  +
                       "  where app.app_unid = l.layout_belong_to_app) layout_app_name, "+
                       "l.layout_name, (select u.user_display_name " +
                             "   from ucap_user u " +
                            "  where u.user_unid = l.layout_belong_to_users) layout_user_name, " +
                         " l.layout_belong_to_users from ucap_layout l " +
                        "order by l.layout_belong_to_app";
        //返回结果
        String[][] rs = null;
        try {
            initJdbcTemplate();
            rs = jt.queryForArray(sql);
            // Goes through the same null-on-no-data translation, so the method returns null when
            // the layout table is empty.
            result = translateArrayToOldPortalList(rs);
        } catch (SQLException e) {
            log.error(e);
            throw new ManageException(new StringBuilder("错误sql：").append(sql)
                    .toString(), e);
        } finally {
            recycleJdbcTemplate();
        }
        return result;
    }

    /**
     * <功能描述>:获取旧门户的内容<br/>
     *
     * @param portalUnid 旧门户的portalUNID
     * @param session    用户会话对象
     * @return 旧门户的内容
     * @throws ManageException 异常
     */
    public String getOldPortalContents(String portalUnid, Session session) throws ManageException {

        String result = "";

        //SQL查询语句
        String sql = new StringBuilder("select t.layout_column_contents from ucap_layout t where t.layout_unid='").append(escapeSqlValue(portalUnid)).append("'").toString();
        //返回结果
        String[][] rs = null;
        try {
            initJdbcTemplate();
            rs = jt.queryForArray(sql);
            // Only one column is selected, so rs[1][0] is the first data row's contents. The
            // method returns an empty string when no layout matches and uses the first row if
            // several do.
            if (rs != null && rs.length > 1) {
                result = rs[1][0];
            }
        } catch (SQLException e) {
            log.error(e);
            throw new ManageException(new StringBuilder("错误sql：").append(sql)
                    .toString(), e);
        } finally {
            recycleJdbcTemplate();
        }
        return result;
    }

    /**
     * 获取旧门户信息
     *
     * @param layoutUnids 旧门户所在UNIDS
     * @return 旧门户集合
     * @throws ManageException 异常
     */
    public List<OldPortal> doFindOldPortal(String layoutUnids) throws ManageException {

        List<OldPortal> result = new ArrayList<OldPortal>();

        //SQL查询语句
        String sql = new StringBuilder("SELECT * FROM  ").append(
                OldPortal.TABLE_NAME).toString();
        //条件语句
        StringBuffer whereSql = new StringBuffer();
        //返回结果
        String[][] rs = null;
        whereSql.append(" where layout_unid in(");
        // The ids are split on commas but not trimmed, so "a, b" matches ' b' with its leading
        // space. A null argument throws NullPointerException.
        String[] unids = layoutUnids.split(",");
        for (int i = 0; i < unids.length; i++) {
            // Each id is quoted, escaped and followed by a comma, so "a,b" builds " where
            // layout_unid in('a','b',".
            whereSql.append(new StringBuilder("'").append(escapeSqlValue(unids[i])).append("',").toString());
        }

        if(null != whereSql && whereSql.toString().length() > 0) {
            // Removes the trailing comma and closes the list, which gives in('a','b').
            sql += whereSql.substring(0, whereSql.toString().length() - 1);
            sql += ")";

            try {
                initJdbcTemplate();
                rs = jt.queryForArray(sql);
                result = translateArrayToOldPortalList(rs);
            } catch (SQLException e) {
                log.error(e);
                throw new ManageException(new StringBuilder("错误sql：").append(sql)
                        .toString(), e);
            } finally {
                recycleJdbcTemplate();
            }

        }

        return result;
    }

    /**
     * 角色id转换成相关name
     *
     * @param roleId 以逗号分隔的角色id
     * @return 以逗号分隔的角色名称
     */
    public String getRolesName(String roleId) {
        String result = "";
        // A null or empty id list gives an empty string without touching the cache.
        if (StringUtils.isEmpty(roleId)) {
            return result;
        }
        try {
            String[] roleIds = roleId.split(",");
            // Ids that are not in the cache, or any call when the cache is missing, are skipped
            // without notice. So "r1,rX,r2" with rX unknown gives "nameA,nameB".
            for (int i = 0; i < roleIds.length; i++) {
                ResourceContext rc = ResourceContext.newInstance();
                ResourceCache cache = rc.getResourceCache("role");
                if (cache != null) {
                    Role role = (Role) cache.getResource(roleIds[i]);
                    if (role != null) {
                        result += role.getName() + ",";
                    }
                }
            }

        } catch (Exception e) {
            // An exception is only printed, and the names collected so far are still returned.
            e.printStackTrace();
        }
        if (!result.equals("")) {
            // Drops the trailing comma added after the last name.
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * <功能描述>:删除指定门户对象<br/>
     *
     * @param portalUnid 待删除的portalUnid
     * @param session    用户会话对象
     * @return 删除操作是否执行成功
     */
    public boolean deletePortal(String portalUnid, Session session) {

        boolean result = false;
        try {
            List<String> sqlList = new ArrayList<String>();
            // An empty or null unid leaves the batch with no statements.
            if (portalUnid != null && !portalUnid.equals("")) {
                //删除操作sql
                String deleteSql = new StringBuilder("delete from UCAP_PORTAL where portal_unid='").append(escapeSqlValue(portalUnid)).append("'").toString();
                sqlList.add(deleteSql);
            }
            try {
                initJdbcTemplate();
                jt.setAutoCommit(false);
                jt.batchUpdate(sqlList);
                //记录配置日志
                ConfigLogManager clm = new ConfigLogManager();
                clm.getConfigSqls(session, sqlList, jt);
                jt.commit();
                jt.setAutoCommit(true);
                // True means the batch committed, even if no row had the given unid.
                result = true;
            } catch (SQLException e) {
                jt.rollback();
                log.error("执行失败，语句sql：" + sqlList.toString(), e);
                throw new ManageException("执行失败，语句sql：" + sqlList.toString(), e);
            } finally {
                recycleJdbcTemplate();
            }

        } catch (ManageException e) {
            e.printStackTrace();
            return false;
        }
        return result;
    }

	/**
	 * <功能描述>:UNID生成器<br/>
	 *
	 * @return UNID号
	 */
	public String getUnid() {
		// A new generator is created on every call.
		UNIDGenerate ug = new UNIDGenerate();
		return ug.getUnid();
	}

    /**
     * 构造默认用户、角色和应用的session
     * @return 默认session
     */
    public Session getDefaultSession() {
        // Builds a session from fixed placeholder ids for the user, the role and the app rather
        // than from stored records.
        Session session = null;
        User user = new User();
        user.setUnid("defaultUserId"); //默认用户UnID
        user.setRoles("defaultRoleId"); //默认角色UnID
        App app = new App();
        app.setUnid("defaultAppId"); //默认应用UnID
        session = Session.newSession(user);
        session.setApp(app);
        return session;
    }

    /**
     * 转义SQL字符串常量中的单引号
     *
     * @param value 待拼接到SQL中的值
     * @return 转义后的值
     */
    private String escapeSqlValue(String value) {
        // Null is returned unchanged, and StringBuilder.append writes it as the text null, which
        // is why the query filters check for null first.
        if (value == null) {
            return null;
        }
        // Doubling a single quote keeps it inside the SQL string literal.
        return value.replace("'", "''");
    }

    /**
     * 将以逗号分隔的值转换为SQL in子句中的字符串常量列表
     *
     * @param values 以逗号分隔的值，单个值可带单引号
     * @return 转义并加引号后的值列表
     */
    private String toSqlInList(String values) {
        StringBuilder sb = new StringBuilder();
        // String.split drops trailing empty items, so "a,b," gives two items, but "a,,b" keeps the
        // empty middle item, which is written as ''.
        String[] items = values.split(",");
        for (int i = 0; i < items.length; i++) {
            String item = items[i].trim();
            // Each item is trimmed, and one pair of surrounding quotes is removed before the item
            // is escaped and quoted again. For example, "'a', b,c'd" becomes 'a','b','c''d'.
            if (item.length() >= 2 && item.startsWith("'") && item.endsWith("'")) {
                item = item.substring(1, item.length() - 1);
            }
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("'").append(escapeSqlValue(item)).append("'");
        }
        return sb.toString();
    }

}
