/*
 * Serves the dictionary tree UI: it reads dictionary trees as JSON, creates, updates, deletes and
 * moves dictionary records, and refreshes the dictionary caches after each write. Reads go through
 * DictionaryManager, and the resulting UiTreeNode or Dictionary is turned into JSON with
 * JsonUtil's property filter. Each write checks for duplicate name and value first, then builds
 * SQL with getDictionaryActionSql, runs it on the inherited jt template, and logs it with
 * ConfigLogManager. The template is set up with initJdbcTemplate before use and released with
 * recycleJdbcTemplate in a finally block. Insert SQL records the created dictionary in the
 * newDictionary field, and the save methods read it back afterwards, so the field is state shared
 * across calls on one instance.
 */
package com.pelnetro.ucap.platform.authorized.dict;

import com.pelnetro.ucap.authorization.AuthorizationImpl;
import com.pelnetro.ucap.authorization.IAuthorizedRes;
import com.pelnetro.ucap.frame.util.BeanManager;
import com.pelnetro.ucap.frame.util.GlobalUtils;
import com.pelnetro.ucap.log.ConfigLogManager;
import com.pelnetro.ucap.platform.cache.user.User;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.session.GlobalDictionary;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.session.SessionException;
import com.pelnetro.ucap.ui.tree.UiTreeNode;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.UNIDGenerate;
import com.pelnetro.ucap.util.UcapRequest;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Dictionary tree manager on top of ABaseManager, which supplies jt and its init and recycle
 * calls; all SQL here is built by string concatenation, with text values passed through escapeSql.
 */
public class UiDictTree extends ABaseManager {
    /** LOG */
    private static final Log LOG = LogFactory.getLog(UiDictTree.class);

    /** 操作成功返回的新的字典对象 */
    private Dictionary newDictionary;

    public UiDictTree() {
    }

    /**
     * 根据系统标识及层节点标识获取顶层树形结构的字典
     * 
     * @param flag
     *            系统标识
     * @param session
     *            Session实例
     * @param curAppUnid
     *            树形所加载的指定应用的唯一ID
     * @return JSONArray
     * @throws ManageException
     *             ManageException
     */
    public JSONArray getTopTreeJSONArray(String flag, Session session,
            String curAppUnid) throws ManageException {
        // Looking up and building the tree is left to DictionaryManager; this class only turns the
        // node into JSON.
        DictionaryManager dm = new DictionaryManager();
        UiTreeNode uiTreeNode = dm.getTopTree(flag, session, curAppUnid);
        if (uiTreeNode == null) {
            return null;
        }
        // Only the root node's children array is returned, so the client gets the top-level
        // entries without a wrapping root.
        return getTreeJson(uiTreeNode).getJSONArray("children");
    }

    /**
     * 根据树形的某个节点Id获得该节点下面的树形结构图(权限过滤)
     * 
     * @param flag
     *            系统标识
     * @param unid
     *            节点标识
     * @param session
     *            Session实例
     * @param requestLevel
     *            要请求树形的所展开的层级
     * @param leaf
     *            只返回叶子
     * @return JSONArray
     * @throws ManageException
     *             ManageException
     */
    public JSONArray getTreeJSONArray(String flag, String unid,
            Session session, int requestLevel, String leaf)
            throws ManageException {
        DictionaryManager dm = new DictionaryManager();
        // requestLevel and leaf pass straight through to DictionaryManager.getTree, which applies
        // permission filtering and depth limits.
        UiTreeNode uiTreeNode = dm.getTree(flag, unid, session, requestLevel,
                leaf);
        if (uiTreeNode == null) {
            return null;
        }
        // A null tree yields null instead of an empty array, so callers must check for null.
        return getTreeJson(uiTreeNode).getJSONArray("children");
    }

    /**
     * 将dictionary转化为UITreeNode
     * 
     * @param dict
     *            Dictionary
     * @return UiTreeNode
     */
    private UiTreeNode dictToTree(Dictionary dict) {
        // A new DictionaryManager is created per call, so no manager state carries over between
        // conversions.
        DictionaryManager dm = new DictionaryManager();
        return dm.dictToUiTreeNode(dict);
    }

    /**
     * 
     * @param dict
     *            Dictionary
     * @return JSONObject
     */
    private JSONObject getDictTreeJson(Dictionary dict) {
        UiTreeNode tree = dictToTree(dict);
        JsonConfig jscfg = new JsonConfig();
        // The same property filter is used for tree output, giving tree JSON the same field set as
        // getTreeJson.
        JsonUtil.filterProperty(jscfg);

        return JSONObject.fromObject(tree, jscfg);
    }

    /**
     * 字典对象转成json，并对应属性
     * 
     * @param dict
     *            Dictionary
     * @return JSONObject
     */
    private JSONObject getDictJson(Dictionary dict) {
        if (dict == null) {
            return null;
        }
        JsonConfig jscfg = new JsonConfig();
        JsonUtil.filterProperty(jscfg);
        // The Dictionary property "name" is emitted under the key "dictName"; mArr and newMArr are
        // matched by index.
        String[] mArr = { "name" };
        String[] newMArr = { "dictName" };
        JsonUtil.registerJsonPropertyName(jscfg, Dictionary.class, mArr,
                newMArr);
        return JSONObject.fromObject(dict, jscfg);
    }

    /**
     * 
     * @param tree
     *            UiTreeNode
     * @return JSONObject
     */
    private JSONObject getTreeJson(UiTreeNode tree) {
        JsonConfig jscfg = new JsonConfig();
        JsonUtil.filterProperty(jscfg);

        return JSONObject.fromObject(tree, jscfg);
    }

    /**
     * 
     * @param unid
     *            String
     * @return Dictionary
     */
    public Dictionary doFindByUnid(String unid) {
        // ManageException is handled here and turned into a null result, so callers never see it
        // and must treat null as both "not found" and "lookup failed".
        DictionaryManager dm = new DictionaryManager();
        try {
            return dm.doFindByUnid(unid);
        } catch (ManageException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 
     * @param unid
     *            String
     * @return JSONObject
     */
    public JSONObject getDictonJson(String unid) {
        // A null lookup becomes a null JSON result, because getDictJson returns null for a null
        // dictionary.
        Dictionary dict = doFindByUnid(unid);
        return getDictJson(dict);
    }

    /**
     * 保存字典JSON
     * 
     * @param request
     *            UcapRequest
     * @param session
     *            Session实例
     * @return JSONObject JSONObject
     */
    public JSONObject saveDictionary(UcapRequest request, Session session) {
        // 获取前台传过来json
        JSONObject json = JsonUtil.readJsonFromRequest(request);

        // The unid parameter names the record being edited; a request without it makes
        // doFindByUnid look up a null id.
        String unid = request.getParameter("unid");

        // 根据ID查找字典
        Dictionary oldDictionary = doFindByUnid(unid);

        // 新旧Json合并
        JSONObject newJson = JsonUtil.getCombineJson(json, oldDictionary);

        // Json转成 字典
        Dictionary dict = (Dictionary) JSONObject.toBean(newJson, Dictionary.class);
        // 校验名称及值是否重复
        HashMap<String, Boolean> hmRe = validateDictionaryNameValue(dict,
                session);

        // 判断名称，值 是否重复
        if (hmRe.get("name").booleanValue() && hmRe.get("value").booleanValue()) {
            // Passing false still lets AuthorizationImpl.isCreateDoc choose insert, so this method
            // may build either insert or update SQL.
            String sql = getDictionaryActionSql(dict, session, false);
            try {
                initJdbcTemplate();
                // The update runs before the cache refresh, so the cache reloads the stored state.
                jt.execute(sql);
                ConfigLogManager clm = new ConfigLogManager();
                clm.getConfigSqls(session, sql, jt);
                // 更新已缓存的字典
                updateSelfDictCache(request, unid);
                // The result comes from newDictionary, which getDictionaryActionSql sets only when
                // it builds insert SQL; otherwise it holds whatever an earlier insert on this
                // instance left there.
                return getDictJson(getNewDictionary());
            } catch (SQLException e) {
                // Any SQLException rolls back and the caller gets null, not the validation map.
                jt.rollback();
                LOG.error("执行失败，语句sql：" + sql, e);
                return null;
            } finally {
                recycleJdbcTemplate();
            }
        }
        // When validation fails, the client receives the flag map, for example
        // {"name":false,"value":true}, instead of a dictionary.
        return JsonUtil.objectToJSON(hmRe);
    }

    /**
     * 
     * @param dict
     *            Dictionary
     * @param session
     *            Session
     * @return HashMap<String,Boolean>
     */
    public HashMap<String, Boolean> validateDictionaryNameValue(
            Dictionary dict, Session session) {
        // 验证名称及值是否重复
        HashMap<String, Boolean> hmRe = new HashMap<String, Boolean>();
        // 默认情况下是正确的
        hmRe.put("name", true);
        // Both flags start out true, so a query that returns no conflicting rows, or fails, leaves
        // the record accepted.
        hmRe.put("value", true);
        // 验证名称及值是否重复
        String vSql = "SELECT dictionary_name,dictionary_value,dictionary_unid FROM "
                + Dictionary.TABLE_NAME
                + " "
                + "WHERE dictionary_funid='"
                + escapeSql(dict.getFunid())
                + "' "
                + "AND dictionary_belong_to_app='"
                + escapeSql(dict.getBelongToApp())
                + "'"
                + "AND (dictionary_name='" + escapeSql(dict.getName()) + "' OR ";
        // 用户状态为2时，需要在所属部门的字典中验证是否重名
        int userType = session.getUser().getUserStatus();
        // Status 2 adds a department condition, so name and value clashes count only within the
        // user's effective department; other statuses compare across the whole app and parent.
        if (userType == 2) {
            vSql = "SELECT dictionary_name,dictionary_value,dictionary_unid FROM "
                    + Dictionary.TABLE_NAME
                    + " "
                    + "WHERE dictionary_funid='"
                    + escapeSql(dict.getFunid())
                    + "' "
                    + "AND dictionary_belong_to_app='"
                    + escapeSql(dict.getBelongToApp())
                    + "' AND dictionary_belong_to_depts='"
                    + session.getUser().getEffectiveDept()
                    + "' "
                    + "AND (dictionary_name='" + escapeSql(dict.getName()) + "' OR ";

        }
        // Closes the OR group, so the query matches any sibling with the same name or the same
        // value under the same funid and app.
        vSql += " dictionary_value='" + escapeSql(dict.getValue()) + "' ";
        vSql += " ) ";

        try {
            initJdbcTemplate();
            // Columns come back in SELECT order: 0 is name, 1 is value, 2 is unid.
            String[][] vRe = jt.queryForArray(vSql);
            // Only results with more than one row are examined, and the loops start at row 1, so
            // row 0 is never compared.
            if (vRe != null && vRe.length > 1) {
                // 有则代表名称重复
                for (int i = 1; i < vRe.length; i++) {
                    // A row with the same name counts as a clash only if it is a different record,
                    // so saving a record unchanged does not flag itself.
                    if (vRe[i][0].equals(dict.getName())
                            && (!vRe[i][2].equals(dict.getUnid()))) {
                        hmRe.put("name", false);
                    }
                }
                for (int i = 1; i < vRe.length; i++) {
                    // The value check mirrors the name check; both flags can turn false from
                    // different rows of the same result.
                    if (vRe[i][1].equals(dict.getValue())
                            && (!vRe[i][2].equals(dict.getUnid()))) {
                        hmRe.put("value", false);
                    }
                }
                return hmRe;
            }
        } catch (SQLException e) {
            LOG.error("执行失败，语句sql：" + vSql, e);
            // On a query failure the defaults stay, so both flags are true and the caller goes on
            // with the write.
            return hmRe;
        } finally {
            recycleJdbcTemplate();
        }
        return hmRe;
    }

    /**
     * 保存新字典
     * 
     * @param request
     *            UcapRequest
     * @param session
     *            Session实例
     * @return JSONObject
     */
    public JSONObject saveNewDictionary(UcapRequest request, Session session) {
        // 获取前台传过来json
        JSONObject json = JsonUtil.readJsonFromRequest(request);

        // Here unid is the parent dictionary's id, not the new record's.
        String unid = request.getParameter("unid");
        // Json转成 字典
        Dictionary dict = (Dictionary) JSONObject.toBean(json, Dictionary.class);

        // ID查找父字典
        Dictionary fatherDictionary = doFindByUnid(unid);
        if (fatherDictionary == null) {
            return null;
        }

        // The new child hangs under the parent's punid, not its unid; for example, a parent with
        // allFunid "A,B" and punid "C" gives the child funid "C" and allFunid "A,B,C".
        dict.setFunid(fatherDictionary.getPunid());
        // A parent with an empty allFunid is top level, so the child's ancestor path is just the
        // parent's punid.
        if (StringUtils.isNotEmpty(fatherDictionary.getAllFunid())) {
            dict.setAllFunid(fatherDictionary.getAllFunid() + ","
                    + fatherDictionary.getPunid());
        } else {
            dict.setAllFunid(fatherDictionary.getPunid());
        }

        HashMap<String, Boolean> hmRe = validateDictionaryNameValue(dict,
                session);

        // 判断名称，值 是否重复
        if (hmRe.get("name").booleanValue() && hmRe.get("value").booleanValue()) {
            // The new child sorts after its siblings under the same parent punid.
            String s = "SELECT MAX(dictionary_sort) FROM "
                    + Dictionary.TABLE_NAME + " WHERE  dictionary_funid='"
                    + escapeSql(fatherDictionary.getPunid()) + "' ";
            String sql = null;
            try {
                initJdbcTemplate();
                // MAX plus one; for siblings sorted 1 to 4 the new record gets 5, and with no
                // siblings it gets 1 only if queryForInt returns 0 for a NULL maximum.
                int maxSort = jt.queryForInt(s) + 1;
                dict.setSort(maxSort);
                sql = getDictionaryActionSql(dict, session, true);
                // The insert SQL is built first because it generates the unid and stores dict in
                // newDictionary; read back here, dict then carries the generated unid used for the
                // cache reset below.
                dict = getNewDictionary();
                jt.execute(sql);
                ConfigLogManager clm = new ConfigLogManager();
                clm.getConfigSqls(session, sql, jt);
                // 字典对象存入Global对象中
                GlobalUtils.reset(request, Dictionary.TABLE_NAME, dict.getUnid());
                // 更新已缓存的字典
                updateSelfDictCache(request, unid);
                // The new node comes back as a tree node, so the client can insert it straight
                // into the displayed tree.
                return getDictTreeJson(dict);
            } catch (SQLException e) {
                jt.rollback();
                LOG.error("执行失败，语句sql：" + sql, e);
                return null;
            } catch (SessionException e) {
                LOG.error(e);
                return null;
            } finally {
                recycleJdbcTemplate();
            }
        }
        // Flag map returned on duplicate name or value; nothing has been written.
        return JsonUtil.objectToJSON(hmRe);
    }

    /**
     * 保存新字典根
     * 
     * @param request
     *            UcapRequest
     * @param session
     *            Session实例
     * @return JSONObject
     */
    public JSONObject saveNewDictionaryByRoot(UcapRequest request,
            Session session) {
        // 获取前台传过来json
        JSONObject json = JsonUtil.readJsonFromRequest(request);

        // Json转成 字典
        Dictionary dict = (Dictionary) JSONObject.toBean(json, Dictionary.class);

        // A root entry has no parent, so validation compares against records whose funid comes
        // from the request JSON.
        HashMap<String, Boolean> hmRe = validateDictionaryNameValue(dict,
                session);

        // 判断名称，值 是否重复
        if (hmRe.get("name").booleanValue() && hmRe.get("value").booleanValue()) {
            String sql = null;
            try {
                initJdbcTemplate();
                // Top-level siblings are the rows with a NULL funid.
                String s = "SELECT MAX(dictionary_sort) FROM "
                        + Dictionary.TABLE_NAME
                        + " WHERE  dictionary_funid IS NULL ";
                // Same MAX+1 rule as for children; an empty top level depends on queryForInt's
                // result for a NULL maximum.
                int maxSort = jt.queryForInt(s) + 1;
                dict.setSort(maxSort);

                sql = getDictionaryActionSql(dict, session, true);
                // Reads back the dictionary recorded during SQL building so the generated unid is
                // used for the cache refresh.
                dict = getNewDictionary();
                jt.execute(sql);
                ConfigLogManager clm = new ConfigLogManager();
                clm.getConfigSqls(session, sql, jt);

                // 更新已缓存的字典
                updateSelfDictCache(request, dict.getUnid());
                // Returns the created root as a tree node, same as saveNewDictionary; unlike that
                // method, it skips the GlobalUtils.reset step here apart from the one inside
                // updateSelfDictCache.
                return getDictTreeJson(dict);
            } catch (SQLException e) {
                jt.rollback();
                LOG.error("执行失败，语句sql：" + sql, e);
                return null;
            } finally {
                recycleJdbcTemplate();
            }
        }
        return JsonUtil.objectToJSON(hmRe);
    }

    /**
     * 生成字典的新增或更新sql
     * 
     * @param dict
     *            Dictionary
     * @param session
     *            Session实例
     * @param isInsert
     *            是否为新增操作
     * @return String 执行sql
     */
    public String getDictionaryActionSql(Dictionary dict, Session session,
            boolean isInsert) {
        // AuthorizationImpl decides whether this is a create, from the dictionary, the session and
        // the caller's isInsert hint.
        boolean isNew = AuthorizationImpl.isCreateDoc(dict, session, isInsert);
        // The dicts and leaf properties are left out of the generated column list.
        String filterBeanNames = "dicts,leaf";
        if (isNew) {
            UNIDGenerate ug = new UNIDGenerate();

            // A create always gets a fresh unid, replacing any unid the dictionary carried.
            dict.setUnid(ug.getUnid());
            // 如果punid为空，则赋值为当前unid
            if (StringUtils.isEmpty(dict.getPunid())) {
                // With no punid the record uses its own unid as punid, so children built from it
                // (funid, allFunid) have a non-empty key.
                dict.setPunid(dict.getUnid());
            }
            JSONObject json = JSONObject.fromObject(dict);
            // 新增字典对象存入复原对象
            setNewDictionary(dict);
            // Columns are built from the JSON property names with Dictionary.FIELD_PREFIX, into
            // Dictionary.TABLE_NAME.
            return BeanManager.getInsertSql(json, Dictionary.FIELD_PREFIX,
                    Dictionary.TABLE_NAME, filterBeanNames);
        }
        JSONObject json = JSONObject.fromObject(dict);
        // The update is keyed on PK_NAME equal to the dictionary's current unid.
        return BeanManager.getUpdateSql(json, Dictionary.FIELD_PREFIX,
                Dictionary.TABLE_NAME, Dictionary.PK_NAME, dict.getUnid(),
                filterBeanNames);

    }

    /**
     * 
     * @param unid
     *            String
     * @param nodeFlag
     *            节点标志
     * @param session
     *            Session
     * @param request
     *            UcapRequest
     * @return int
     */
    public int doDeleteByDictionaryUnid(String unid, String nodeFlag,
            Session session, UcapRequest request) {
        // sql stays empty until the full statement is built, so a failure before that logs an
        // empty statement.
        String sql = "";
        try {
            // 获取前台传过来应用程序标识
            String appUnid = request.getParameter("appUnid");
            initJdbcTemplate();
            StringBuffer sb = new StringBuffer();
            // 节点标识为root，即删除该系统下所有字典条目
            if ("root".equalsIgnoreCase(nodeFlag)) {
                // For "root" the base DELETE has no WHERE of its own; it is limited only by the
                // user filter and the app condition added below.
                sb.append(" DELETE FROM ").append(Dictionary.TABLE_NAME);
            } else {
                // 节点不为root，则根据该字典的unid查出该字典实体，去得其子节点
                Dictionary fdict = doFindByUnid(unid);
                // An unknown unid deletes nothing and returns 0 before any SQL is built.
                if (fdict == null) {
                    return 0;
                }
                // 删除下面每层级节点及本节点
                sb.append(" DELETE FROM ")
                        .append(Dictionary.TABLE_NAME)
                        .append(" WHERE (")
                        .append(
                                "Dictionary_all_funid LIKE '%"
                                        + escapeSql(fdict.getPunid()) + "%' OR ")
                        .append(Dictionary.PK_NAME).append("='").append(escapeSql(unid))
                        .append("' )");
            }
            // 加入BELONG_TO_USERS的过滤条件
            sql = AuthorizationImpl.filterDeleteSql(sb.toString(), session,
                    "Dictionary_BELONG_TO_USERS",
                    "Dictionary_BELONG_TO_DEPTS");

            // The app condition is appended with AND, so it relies on filterDeleteSql having added
            // a WHERE clause to the statement.
            sql += " AND DICTIONARY_BELONG_TO_APP='"
                    + escapeSql(appUnid) + "'";

            // The affected row count is what the caller receives; 0 also means a missing node or a
            // failure.
            int num = jt.execute(sql);

            ConfigLogManager clm = new ConfigLogManager();
            clm.getConfigSqls(session, sql, jt);

            // 更新字典缓冲
            updateDictCache(request, unid);

            return num;
        } catch (SQLException e) {
            jt.rollback();
            LOG.error("执行失败，语句sql：" + sql, e);
            return 0;
        } finally {
            recycleJdbcTemplate();
        }
    }

    /**
     * 移动节点
     * 
     * @param request
     *            UcapRequest
     * @param session
     *            Session实例
     * @return JSONObject
     */
    public JSONObject move(UcapRequest request, Session session) {
        // posNode is the sibling the moved node should follow; newParentId empty means move to top
        // level.
        String unid = request.getParameter("unid");
        String posNodeId = request.getParameter("posNode");
        String newParentId = request.getParameter("newParentId");
        User user = null;
        // The template is set up before the try block, but the finally block still releases it on
        // every return path inside.
        initJdbcTemplate();

        List<String> sqlList = new ArrayList<String>();
        try {
            // 移动的当前对象
            Dictionary dict = doFindByUnid(unid);
            if (dict == null) {
                return null;
            }
            // 旧下级Allunid
            String oldSubAllFunid = "";
            // oldSubAllFunid is the prefix that descendants' allFunid currently contains; for a
            // node with allFunid "A,B" and punid "D" it is "A,B,D".
            if (StringUtils.isNotEmpty(dict.getAllFunid())) {
                oldSubAllFunid = dict.getAllFunid() + "," + dict.getPunid();
            } else {
                oldSubAllFunid = dict.getPunid();
            }
            // 取得父节点实体（如果父节点为空，则设为顶级节点）
            Dictionary newPdict = null;
            // A newParentId that is given but unknown leaves newPdict null, and the node is then
            // moved to top level.
            if (StringUtils.isNotEmpty(newParentId)) {
                newPdict = doFindByUnid(newParentId);
            }
            // 移动位置参考的节点
            Dictionary posNode = null;
            if (StringUtils.isNotEmpty(posNodeId)) {
                posNode = doFindByUnid(posNodeId);
            }

            // 新下级allunid
            String subNewAllFunid = "";

            // The node takes the new parent's path; for a parent with allFunid "X" and punid "Y",
            // the node's allFunid becomes "X,Y" and its descendants' prefix becomes "X,Y,D".
            if (newPdict != null) {
                if (StringUtils.isNotEmpty(newPdict.getAllFunid())) {
                    subNewAllFunid = newPdict.getAllFunid() + ","
                            + newPdict.getPunid();
                } else {
                    subNewAllFunid = newPdict.getPunid();
                }
                // 修改分类父唯一Id
                dict.setFunid(newPdict.getPunid());
                dict.setAllFunid(subNewAllFunid);
                subNewAllFunid += "," + dict.getPunid();
            } else {
                // 设为顶级父节点
                dict.setFunid("");
                dict.setAllFunid("");

                // At top level the node's own punid alone is the descendant prefix.
                subNewAllFunid = dict.getPunid();
            }

            // The node takes the slot right after posNode; for posNode sort 3 the node gets 4, and
            // with no posNode it goes first with 1.
            if (posNode != null) {
                dict.setSort(posNode.getSort() + 1);
            } else {
                dict.setSort(1);
            }

            // 获取当前用户
            user = session.getUser();
            // Siblings under the new parent; the top level counts both empty and NULL funid.
            String brotherWhere = "";
            if (newPdict == null) {
                brotherWhere = " ( dictionary_funid ='' OR  dictionary_funid IS NULL )";
            } else {
                brotherWhere = " (dictionary_funid = '"
                        + escapeSql(newPdict.getPunid()) + "')";
            }

            // Every sibling at or after the new slot, except the moved node itself, is shifted
            // down by one.
            brotherWhere += "  AND dictionary_sort>= "
                    + dict.getSort() + " AND " + Dictionary.PK_NAME + "!='"
                    + escapeSql(unid) + "'";

            // Descendants are found by a substring match on the old prefix, excluding the moved
            // node.
            String boyWhere = " ( dictionary_all_funid LIKE '%"
                    + escapeSql(oldSubAllFunid) + "%' AND "
                    + Dictionary.PK_NAME + "!='" + escapeSql(unid) + "' )";

            // 用户状态为1时，直接执行所有更新操作，不需要权限过滤
            if (user.getUserStatus() == 1) {
                // Status 1 updates siblings and descendants in bulk without permission checks.
                String updateNo = " UPDATE  " + Dictionary.TABLE_NAME
                        + " SET dictionary_sort = dictionary_sort+1 "
                        + " WHERE " + brotherWhere;
                sqlList.add(updateNo);

                // 更新下级节点的all_funid
                if (!subNewAllFunid.equalsIgnoreCase(oldSubAllFunid)) {
                    // REPLACE swaps the old prefix for the new one inside each descendant's path,
                    // for example "A,B,D,E" becomes "X,Y,D,E".
                    String sql = " UPDATE  "
                            + Dictionary.TABLE_NAME
                            + " SET Dictionary_all_funid =REPLACE(Dictionary_all_funid,'"
                            + escapeSql(oldSubAllFunid) + "','"
                            + escapeSql(subNewAllFunid) + "') WHERE " + boyWhere;
                    sqlList.add(sql);
                }
            } else {
                // Other users load the affected rows with the dictionary privilege filter, then
                // authorize them, and get per-record updates only for the rows that pass.
                String sql = " SELECT * FROM " + Dictionary.TABLE_NAME
                        + " WHERE " + brotherWhere;
                sql = filterDictsPrivilege(session, sql);
                try {
                    String[][] rs = jt.queryForArray(sql);
                    // More than one row is needed before setBean runs, the same rule as in
                    // validateDictionaryNameValue.
                    if (rs.length > 1) {
                        List<Dictionary> listDist = setBean(rs);

                        // 加入权限过滤
                        List<IAuthorizedRes> authorizedResList = AuthorizationImpl
                                .authorize(
                                        session,
                                        AuthorizationImpl
                                                .tranListToMap(listDist));
                        for (IAuthorizedRes res : authorizedResList) {
                            Dictionary dictionary = (Dictionary) res;
                            // Only authorized siblings are shifted; the rest keep their sort
                            // values.
                            dictionary.setSort(dictionary.getSort() + 1);
                            sqlList.add(getDictionaryActionSql(dictionary,
                                    session, false));
                        }
                    }
                    // 更新下级节点的all_funid
                    if (!subNewAllFunid.equalsIgnoreCase(oldSubAllFunid)) {
                        // The descendant query is reissued with the same privilege filter.
                        sql = " SELECT * FROM " + Dictionary.TABLE_NAME
                                + "  WHERE " + boyWhere;
                        sql = filterDictsPrivilege(session, sql);

                        rs = jt.queryForArray(sql);
                        if (rs.length > 1) {
                            List<Dictionary> listDist = setBean(rs);
                            // 加入权限过滤
                            List<IAuthorizedRes> authorizedResList = AuthorizationImpl
                                    .authorize(
                                            session,
                                            AuthorizationImpl
                                                    .tranListToMap(listDist));
                            for (IAuthorizedRes res : authorizedResList) {
                                Dictionary dictionary = (Dictionary) res;
                                // Java String.replace swaps every occurrence of the old prefix,
                                // matching the SQL REPLACE in the bulk branch.
                                dictionary.setAllFunid(dictionary
                                        .getAllFunid().replace(oldSubAllFunid,
                                                subNewAllFunid));
                                sqlList.add(getDictionaryActionSql(dictionary,
                                        session, false));
                            }
                        }
                    }
                } catch (SQLException e) {
                    // The exception is passed on to the outer handler, which rolls back the whole
                    // batch.
                    throw e;
                }
            }
            // 添加到待执行列表中
            sqlList.add(getDictionaryActionSql(dict, session, false));

            // 批量执行sql
            jt.setAutoCommit(false);
            // Auto-commit is turned off so the sibling shifts, descendant path updates and the
            // node's own update all commit together or roll back together.
            jt.batchUpdate(sqlList);

            ConfigLogManager clm = new ConfigLogManager();

            clm.getConfigSqls(session, sqlList, jt);

            // Commit only after the batch and its logging succeed; the cache refresh follows the
            // commit.
            jt.commit();

            // 更新已缓存的字典
            updateSelfDictCache(request, dict.getUnid());

            return getDictTreeJson(dict);
        } catch (SQLException e) {
            // Rollback covers the whole batch; the log records every statement that was queued.
            jt.rollback();

            LOG.error("执行失败，语句sql：" + sqlList.toString(), e);
            return null;
        } finally {
            recycleJdbcTemplate();
        }
    }

    /**
     * 更新Dict缓冲
     * 
     * @param request
     *            UcapRequest
     * @param unid
     *            String
     */
    private void updateDictCache(UcapRequest request, String unid) {
        // 参数为空，直接返回
        if (StringUtils.isEmpty(unid)) {
            // For an empty unid nothing is reloaded, and the global dictionary is not reset.
            return;
        }
        // 获取字典的punid
        String punid = GlobalUtils.getDict(request).getData(unid,
                "dictionary_punid");
        // 获取子节点IDS
        String subPunid = GlobalDictionary.getSubPunids(unid);

        String[] punids = null;
        if (StringUtils.isEmpty(subPunid)) {
            // Without sub-nodes only the record's own punid is reloaded; punid may be a comma
            // list, split here too.
            punids = punid.split(",");
        } else {
            // The node's punid and its sub-node punids are joined, for example "P1" and "P2,P3"
            // give three reloads.
            punids = (punid + "," + subPunid).split(",");
        }

        try {
            if (punids != null) {
                ResourceContext rc = ResourceContext.newInstance();
                ResourceCache cache = rc
                        .getResourceCache("dictionary");
                for (int i = 0; i < punids.length; i++) {
                    // 更新字典缓存
                    cache.reloadResource(punids[i]);
                }
            }
            // 将更新的缓存放入Global对象
            GlobalUtils.reset(request, Dictionary.TABLE_NAME, unid);

        } catch (ResourceException e) {
            LOG.error(e);
        } catch (SessionException e) {
            LOG.error(e);
        }
    }

    /**
     * 更新字典自身的缓存（用于新增编辑时更新列表）
     * 
     * @param request
     *            UcapRequest
     * @param unid
     *            String
     */
    private void updateSelfDictCache(UcapRequest request, String unid) {
        // 参数为空，直接返回
        if (StringUtils.isEmpty(unid)) {
            // For an empty unid no cache is touched.
            return;
        }
        // 获取字典的punid
        String punid = GlobalUtils.getDict(request).getData(unid,
                "dictionary_punid");
        try {
            // Only the node's own punid entry in the "dictionary" resource cache is reloaded, not
            // its sub-nodes as in updateDictCache.
            ResourceContext rc = ResourceContext.newInstance();
            ResourceCache cache = rc
                    .getResourceCache("dictionary");
            // 更新缓存
            cache.reloadResource(punid);

            // 更新自己
            GlobalUtils.reset(request, Dictionary.TABLE_NAME, unid);
        } catch (ResourceException e) {
            LOG.error(e);
        } catch (SessionException e) {
            LOG.error(e);
        }
    }

    /**
     * 设置Bean，并将查询数据转成string; 只适用Dictionary表的通用方法
     * 
     * @param rs
     *            String[][]
     * @return List<Dictionary>
     */
    private List<Dictionary> setBean(String[][] rs) {
        // Turns query rows into Dictionary objects through DictionaryManager, with the same row
        // layout as its queries.
        DictionaryManager dm = new DictionaryManager();
        return dm.setBean(rs);
    }

    /**
     * 为sql加入字典权限过滤
     * 
     * @param session
     *            Session
     * @param sql
     *            String
     * @return String
     */
    private String filterDictsPrivilege(Session session, String sql) {
        // The privilege clause comes from DictionaryManager and is applied to the complete SELECT
        // string.
        DictionaryManager dm = new DictionaryManager();
        return dm.filterDictsPrivilege(session, sql);
    }

    /**
     * 转义sql字符串常量中的单引号
     * 
     * @param value
     *            String
     * @return String
     */
    private static String escapeSql(String value) {
        // Null passes through as null; string concatenation then writes it into the SQL as the
        // text null.
        if (value == null) {
            return null;
        }
        // Each single quote is doubled so the value stays inside its SQL string literal, for
        // example O'Neil becomes O''Neil.
        return value.replace("'", "''");
    }

    /**
     * 新增的字典对象
     * 
     * @return Dictionary
     */
    public Dictionary getNewDictionary() {
        // Holds the dictionary from the last insert SQL built on this instance, or null if none
        // has been built yet.
        return newDictionary;
    }

    /**
     * 新增的字典对象
     * 
     * @param newDictionary
     *            新增的字典对象
     */
    public void setNewDictionary(Dictionary newDictionary) {
        // Set by getDictionaryActionSql on its insert path; the save methods read it straight
        // after building the SQL.
        this.newDictionary = newDictionary;
    }
}
