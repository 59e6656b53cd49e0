/*
 * Turns a comparison between a source ("main") application and a target ("sub") application into
 * SQL that copies, updates or deletes configuration records in the target, then runs that SQL as
 * one transaction. push parses the compared nodes, and getMainRecord sends each node to
 * addRecordSql, updateRecordSql, deleteRecordSql, addManager or delManager. Those methods recurse
 * through the child tables configured in PushElement and append statements to one shared list.
 * While the SQL is built, initFirstRec, initSubRec and setFkRecList fill formPushList,
 * dbViewPushList and fkRecList, which push passes to the form, data-view and table-link handlers,
 * and an XML log of every change is written to a pushLog folder. Record sets are String[][] with
 * column names in row 0 and data from row 1, and the instance lists are never cleared in this
 * class.
 */
package com.pelnetro.ucap.function.push;

import com.pelnetro.ucap.element.ElementManager;
import com.pelnetro.ucap.element.LoadElementFkCfg;
import com.pelnetro.ucap.element.PushElement;
import com.pelnetro.ucap.element.PushLog;
import com.pelnetro.ucap.function.push.compare.CompareTree;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.manager.Managers;
import com.pelnetro.ucap.manager.ManagersManager;
import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.platform.cache.form.FormManager;
import com.pelnetro.ucap.platform.cache.form.Item;
import com.pelnetro.ucap.platform.cache.form.ItemManager;
import com.pelnetro.ucap.util.EnvironmentUtil;
import com.pelnetro.ucap.util.UNIDGenerate;
import com.pelnetro.ucap.util.UcapRequest;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 推送主要操作类
 *
 */
public class PushManager {

    //不做校验的大字段域
    private final static String[] blobFiledName = new String[]{ //
            "ATTR_CFG_CONTENTS".toUpperCase(), "ATTR_CONTENTS".toUpperCase() };

    //保存要修改的表单对象
    List<FormPush> formPushList;

    //保存要修改的数据连接对象
    List<DbViewPush> dbViewPushList;

    //保存要修改表关联的业务
    List<FkRec> fkRecList = new ArrayList<FkRec>();

    /**
     * 推送应用
     *
     * @param request
     *            当前请求对象
     * @param mainAppUnid
     *            主应用id
     * @param json
     *            对比后的结果
     * @param jt
     *            数据操作对象
     * @return
     */
    public boolean push(UcapRequest request, String mainAppUnid, JSONObject json, JdbcTemplate jt) {

        //解析json对象
        List<CompareTree> treeList = new ArrayList<CompareTree>();
        // Each element of the "ele" array is one compared node, mapped onto a CompareTree bean by
        // json-lib conversion.
        JSONArray array = json.getJSONArray("ele");
        for (int i = 0; i < array.size(); i++) {
            CompareTree tree = (CompareTree) JSONObject.toBean(array.getJSONObject(i), CompareTree.class);
            treeList.add(tree);
        }

        //生成推送sql语句
        List<String> sqlList = new ArrayList<String>();
        // getMainRecord does all the reading and log writing; a null or empty list (no nodes, or
        // no node produced SQL) ends the push with false before anything is executed.
        sqlList = getMainRecord(treeList, jt);
        if (sqlList == null || sqlList.size() == 0) {
            return false;
        }

        //处理表单
        if (formPushList != null && formPushList.size() > 0) {
            // Form handling runs on the FormPush entries collected while the SQL was built, before
            // the batch and before auto-commit is switched off.
            FormImplement formImp = new FormImplement();
            formImp.doImp(request, mainAppUnid, formPushList, jt);
        }

        //批量插入到数据库，如果没有异常则执行表关联的操作
        jt.setAutoCommit(false);
        // All generated statements run as one batch with auto-commit off, so either every insert,
        // update and delete is committed or, on SQLException, the rollback discards them all and
        // push returns false.
        try {
            jt.batchUpdate(sqlList);
            jt.commit();
        } catch (SQLException e) {
            jt.rollback();
            e.printStackTrace();
            return false;
        }
        jt.setAutoCommit(true);

        //处理数据连接
        if (dbViewPushList != null && dbViewPushList.size() > 0) {
            // Data-view handling and the table-link step below are reached only after the commit
            // succeeded.
            DbviewImplement dbViewImp = new DbviewImplement();
            dbViewImp.doImp(dbViewPushList);
        }

        //判断是否存在需要更新的表关联
        FkRecManager fkm = new FkRecManager();
        // fkRecList holds one entry per inserted or updated row whose table has a link
        // configuration; doImp is called even when the list is empty.
        fkm.doImp(fkRecList, jt);
        return true;
    }

    /**
     * 判断是否是添加还是修改还是删除
     *
     * @param treeList
     * @return
     */
    private List<String> getMainRecord(List<CompareTree> treeList, JdbcTemplate jt) {
        // A null or empty node list returns null, which push treats the same as "nothing to push".
        if (treeList == null || treeList.size() == 0) {
            return null;
        }

        //定义日志文件
        Document logDoc = DocumentHelper.createDocument();
        // One XML document collects the log for the whole run; initFirstRec adds top-level entries
        // under the elementLog root, and nested entries hang under those.
        Element rootElement = logDoc.addElement("elementLog");
        logDoc.setRootElement(rootElement);

        //获取到配置对象
        ElementManager em = ElementManager.getInstance();

        //最后要执行的SQL语句
        List<String> sqlList = new ArrayList<String>();
        for (int i = 0; i < treeList.size(); i++) {
            Element rec = null;
            CompareTree ct = treeList.get(i);
            int recType = ct.getRecType();//0是manager，大于0是其他元素
            int state = ct.getState();//1添加，2删除，其他为修改
            String tabName = ""; //表名称
            // recType 1 maps to REC_TABNAME[0], 2 to REC_TABNAME[1], and so on; 0 or below selects
            // the manager table name in lower case.
            if (ct.getRecType() > 0) {
                tabName = ElementType.REC_TABNAME[ct.getRecType() - 1];
            } else {
                tabName = ManagersManager.UCAP_MANAGER.toLowerCase();
            }

            //获取到表对应的配置
            PushElement el = em.getOptionsByTabName(tabName);
            // A table with no push configuration is skipped silently, producing neither SQL nor a
            // log entry.
            if (el != null) {
                if (recType != 0) {
                    // Loads the record whose primary key is ct.getId(), escaped so a quote in the
                    // id cannot end the literal.
                    String recSql = new StringBuilder("SELECT * FROM ").append(el.getTabName()).append(" WHERE ")
                            .append(el.getPk()).append(" = '").append(escapeSqlValue(ct.getId())).append("'")
                            .toString();
                    String[][] res = this.getRecordBySql(recSql, jt); //获取到相关记录

                    // Row 0 is the column header, so fewer than two rows means no such record and
                    // the node is skipped.
                    if (res == null || res.length < 2) {
                        continue;
                    }
                    if (state != 2) {//非删除操作
                        if (ct.getState() == 1) {//添加
                            // An empty fkUnid marks these as top-level adds: each row gets its own
                            // main log entry and keeps its foreign-key column as copied.
                            this.addRecordSql(res, "", sqlList, el, ct, jt, logDoc, rec);
                        } else {//修改
                            // Passing null for the target rows makes updateRecordSql find the
                            // target copy through the relUnid column that points back to this
                            // source record.
                            this.updateRecordSql(res, null, sqlList, el, ct, jt, logDoc, rec);
                        }
                    } else {//删除
                        // Deletes the row with key ct.getId() and, recursively, its child rows;
                        // true makes it a top-level log entry.
                        this.deleteRecordSql(true, res, sqlList, el, ct, jt, logDoc, rec);
                    }
                } else {// manager的删除或添加
                    if (state == 1) {//添加
                        // For manager nodes only state 1 adds; every other state, including
                        // modify, goes to delManager.
                        this.addManager(sqlList, ct, jt, logDoc, rec);
                    } else {//删除
                        this.delManager(sqlList, ct, jt, logDoc, rec);
                    }
                }

            }
        }

        //保存日志文件
        String path = EnvironmentUtil.getInstance().getWebInfPath();
        // Drops the last slash-separated segment of the WEB-INF path and places the log in a
        // pushLog folder beside it, e.g. /srv/app/WEB-INF gives /srv/app plus the separator plus
        // pushLog.
        String filePath = new StringBuilder(path.substring(0, path.lastIndexOf("/"))).append(File.separator)
                .append("pushLog").toString();
        PushLogManager.writeLogToFile(logDoc, filePath);
        // The log is written even when no SQL was generated.
        return sqlList;
    }

    /**
     * 删除manager
     *
     * @param sqlList
     * @param ct
     * @param jt
     * @param logDoc
     * @param rec
     */
    public void delManager(List<String> sqlList, CompareTree ct, JdbcTemplate jt, Document logDoc, Element rec) {
        // Works entirely in the target application: the node's sub manager id and sub app id
        // identify the manager to remove.
        String recUnid = ct.getSubManagerId();//记录unid
        String appUnid = ct.getSubAppUnid();//应用id
        String tabName = ManagersManager.UCAP_MANAGER.toLowerCase();

        ElementManager em = ElementManager.getInstance();
        PushElement el = em.getOptionsByTabName(tabName);

        List<Managers> managersList = new ArrayList<Managers>();
        // Loads the target manager record; getDeleteSql then appends its delete statements to the
        // shared list.
        Managers manager = ManagersManager.getManagersByAppAndManager(appUnid, recUnid, jt);
        managersList.add(manager);

        ManagersManager.getDeleteSql(sqlList, managersList, jt);

        //获取到子表对应的数据可，推送到目标
        String subTabs = el.getChildrenOption();
        // Child tables are listed in the manager configuration as comma-separated table names;
        // each is read in the target app for this manager and every row found is deleted with its
        // own children.
        if (StringUtils.isNotEmpty(subTabs)) {
            String[] tabs = subTabs.split(",");
            for (int k = 0; k < tabs.length; k++) {
                Element et = rec;//保持原有元素的层级结构
                PushElement subEl = em.getOptionsByTabName(tabs[k]);//获取到子表配置

                String[][] re = this.getResByManager(recUnid, appUnid, subEl, jt);
                if (re == null || re.length < 2) {
                    continue;
                }
                // Each row is wrapped as a header-plus-row pair (arrays shared, not copied) and
                // passed with isFirst true, so each deleted row becomes its own top-level log
                // entry.
                for (int m = 1; m < re.length; m++) {
                    this.deleteRecordSql(true, this.covertArray(re, m), sqlList, subEl, ct, jt, logDoc, et);
                }
            }
        }

    }

    /**
     * 添加manager
     *
     * @param sqlList
     *            要保存的sql语句
     * @param ct
     *            对比节点
     * @param jt
     *            实体操作对象
     * @param logDoc
     *            日志对象
     * @param rec
     *            元素
     */
    public void addManager(List<String> sqlList, CompareTree ct, JdbcTemplate jt, Document logDoc, Element rec) {
        // Children are read from the source app with the source manager id, but written with the
        // target manager id created below.
        String managerUnid = ct.getMainManagerId();//获取到manager id
        String appUnid = ct.getMainAppUnid();//获取到应用id
        String subAppUnid = ct.getSubAppUnid();
        String tabName = ManagersManager.UCAP_MANAGER.toLowerCase();

        ElementManager em = ElementManager.getInstance();
        PushElement el = em.getOptionsByTabName(tabName);

        //拼接成manager语句
        ManagerImplement mi = new ManagerImplement();
        // getManagerSql appends the manager insert to sqlList and returns the new target manager
        // unid.
        String newManagerUnid = mi.getManagerSql(jt, sqlList, subAppUnid, appUnid, managerUnid);

        // Must happen before addRecordSql, which writes ct.getSubManagerId() into the
        // belongToManager column of each copied row.
        ct.setSubManagerId(newManagerUnid);//获取到新的managerid

        //获取到子表对应的数据可，推送到目标
        String subTabs = el.getChildrenOption();
        if (StringUtils.isNotEmpty(subTabs)) {
            String[] tabs = subTabs.split(",");
            for (int k = 0; k < tabs.length; k++) {
                PushElement subEl = em.getOptionsByTabName(tabs[k]);//获取到子表配置

                String[][] re = this.getResByManager(managerUnid, appUnid, subEl, jt);
                if (re == null || re.length < 2) {
                    continue;
                }
                // An empty fkUnid makes each copied child row a top-level log entry; addRecordSql
                // also copies the configured sub-tables of those rows.
                this.addRecordSql(re, "", sqlList, subEl, ct, jt, logDoc, rec);
            }
        }
    }

    /**
     * 实体数据同步
     *
     * @param mainRes
     *            主应用查询结果集合
     * @param subRes
     *            目标应用查询记录
     * @param sqlList
     *            要执行的SQL
     * @param el
     *            实体配置
     * @param ct
     *            对比节点
     * @param jt
     *            实体操作对象
     * @param rec
     */
    private void updateRecordSql(String[][] mainRes, String[][] subRes, List<String> sqlList, PushElement el,
            CompareTree ct, JdbcTemplate jt, Document logDoc, Element rec) {

        //不做更新的字段
        Map<String, String> noFieldName = new HashMap<String, String>();
        // Key and link columns must keep their target values, so they are left out of the SET
        // clause; getUpdateSql matches them against the lower-cased column name, so only
        // lower-case configured names are excluded.
        noFieldName.put(el.getBelongApp(), el.getBelongApp());
        noFieldName.put(el.getBelongToManager(), el.getBelongToManager());
        noFieldName.put(el.getFk(), el.getFk());
        noFieldName.put(el.getPk(), el.getPk());
        noFieldName.put(el.getPunid(), el.getPunid());
        noFieldName.put(el.getRelApp(), el.getRelApp());
        noFieldName.put(el.getRelUnid(), el.getRelUnid());
        // Rule: row i of subRes is the target counterpart of row i of mainRes; nested calls build
        // both arrays in the same order to keep this, and the top-level case has a single row on
        // each side.
        for (int i = 1; i < mainRes.length; i++) {
            Element et = rec;

            // Without a relUnid column the target copy cannot be located, so no row of this table
            // is updated.
            if (StringUtils.isEmpty(el.getRelUnid())) {
                continue;
            }

            //获取到主键
            int index = ArrayUtils.indexOf(mainRes[0], el.getPk());
            String fatherPkUnid = mainRes[i][index];
            String recSql = "";
            //判断是否是第一次获取到这个数据
            boolean isFirstRec = false;
            // Top-level case: the target copy is the row in the target app whose relUnid holds the
            // source key, which addRecordSql wrote when it first copied the record; isFirstRec
            // makes its log entry top-level.
            if (subRes == null || subRes.length < 2) {
                recSql = new StringBuilder("SELECT * FROM ").append(el.getTabName()).append(" WHERE ")
                        .append(el.getRelUnid()).append(" = '").append(escapeSqlValue(fatherPkUnid)).append("' AND ")
                        .append(el.getBelongApp()).append(" = '").append(escapeSqlValue(ct.getSubAppUnid()))
                        .append("'").toString();
                subRes = this.getRecordBySql(recSql, jt);
                isFirstRec = true;
            }
            int isubPk = ArrayUtils.indexOf(subRes[0], el.getPk());
            String subMainUnid = subRes[i][isubPk];

            //保存原始记录对象，用于设置表关联
            String[][] oldSubRec = new String[2][subRes[0].length];
            // The target row is cloned because getUpdateSql overwrites subRes[i] in place with
            // source values; the clone keeps the pre-update values for the log, the form-rename
            // check and the old form key.
            oldSubRec[0] = (String[]) ArrayUtils.clone(subRes[0]);//保存字段名
            oldSubRec[1] = (String[]) ArrayUtils.clone(subRes[i]);//保存字段值

            // Updates the target row by its own primary key, not the source key; the returned pair
            // holds the source header and the merged target row.
            String[][] newRec = this.getUpdateSql(el.getTabName(), sqlList, mainRes[0], mainRes[i], subMainUnid,
                    el.getPk(), jt, noFieldName, subRes[i]);

            //设置单条的记录
            String[][] singleMainRec = new String[2][mainRes[0].length];
            singleMainRec[0] = (String[]) ArrayUtils.clone(mainRes[0]);
            singleMainRec[1] = (String[]) ArrayUtils.clone(mainRes[i]);
            // Records the source row, merged row and old target row for the table-link step; false
            // marks an update.
            this.setFkRecList(singleMainRec, newRec, oldSubRec, el, ct, false);

            //初始化日志对象
            if (isFirstRec) {
                // A top-level update returns its new log element, which becomes the parent of the
                // child-table entries below; nested rows log as type 2 under the inherited
                // element.
                et = this.initFirstRec(oldSubRec, newRec, el, false, logDoc);
            } else {
                this.initSubRec(oldSubRec, newRec, el, 2, et);
            }

            //如果存在字表，则也要对字表进行同步
            if (el.getSubElement() != null) {
                Map<String, PushElement> map = el.getSubElement();
                Iterator<String> iter = map.keySet().iterator();
                while (iter.hasNext()) {
                    String key = iter.next();
                    PushElement subEl = map.get(key);

                    //判断字表是否存在对应的字段
                    if (StringUtils.isEmpty(subEl.getRelUnid()) || StringUtils.isEmpty(subEl.getFk())) {
                        continue;
                    }
                    // Child tables need both relUnid (to pair copies) and fk (to find children).
                    // Source children are those whose fk holds the source parent key, target
                    // children those whose fk holds the target parent key.
                    recSql = new StringBuilder("SELECT * FROM ").append(subEl.getTabName()).append(" WHERE ")
                            .append(subEl.getFk()).append(" = '").append(escapeSqlValue(fatherPkUnid)).append("'")
                            .toString();
                    String[][] mainCldRes = this.getRecordBySql(recSql, jt);

                    recSql = new StringBuilder("SELECT * FROM ").append(subEl.getTabName()).append(" WHERE ")
                            .append(subEl.getFk()).append(" = '").append(escapeSqlValue(subMainUnid)).append("'")
                            .toString();
                    String[][] subCldRes = this.getRecordBySql(recSql, jt);

                    if ((subCldRes == null || subCldRes.length < 2) && (mainCldRes == null || mainCldRes.length < 2)) {
                        continue;
                    }

                    // With only target children, all are deleted; with only source children, all
                    // are copied with fk set to the target parent key subMainUnid.
                    if (mainCldRes == null || mainCldRes.length < 2) { //执行删除操作
                        this.deleteRecordSql(false, subCldRes, sqlList, subEl, ct, jt, logDoc, et);
                    } else if (subCldRes == null || subCldRes.length < 2) { //执行添加操作
                        this.addRecordSql(mainCldRes, subMainUnid, sqlList, subEl, ct, jt, logDoc, et);
                    } else {
                        List<String[]> sameList = new ArrayList<String[]>();
                        List<String[]> sameSubList = new ArrayList<String[]>();
                        List<String[]> onlyMainList = new ArrayList<String[]>();
                        List<String[]> onlySubList = new ArrayList<String[]>();

                        //判断那些要更新，那些要添加，那些要删除
                        int iRelUnid = ArrayUtils.indexOf(subCldRes[0], subEl.getRelUnid());
                        // The pk index comes from the source header but is also used on target
                        // rows, which relies on both queries on the same table returning the same
                        // column order.
                        int iPkUnid = ArrayUtils.indexOf(mainCldRes[0], subEl.getPk());
                        //判断那些要更新和添加
                        for (int m = 1; m < mainCldRes.length; m++) {
                            boolean found = false;//判断是否找到要更新的记录
                            for (int k = 1; k < subCldRes.length; k++) {
                                // A target child is the copy of a source child when its relUnid
                                // equals the source child's pk. E.g. source children A and B with
                                // target children X (relUnid A) and Y (relUnid C) give the pair A
                                // with X, B only in the source, and Y only in the target.
                                if (mainCldRes[m][iPkUnid].equals(subCldRes[k][iRelUnid])) {
                                    found = true;
                                    sameSubList.add(subCldRes[k]);
                                    sameList.add(mainCldRes[m]);
                                    break;
                                }
                            }
                            if (!found) {
                                onlyMainList.add(mainCldRes[m]);
                            }
                        }

                        //判断那些要删除
                        for (int m = 1; m < subCldRes.length; m++) {
                            boolean found = false;//判断是否找到要更新的记录
                            for (int k = 0; k < sameList.size(); k++) {
                                // Target children whose pk matches a paired target row are kept;
                                // the rest become deletions.
                                if (sameSubList.get(k)[iPkUnid].equals(subCldRes[m][iPkUnid])) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                onlySubList.add(subCldRes[m]);
                            }
                        }

                        //执行相关操作修改操作
                        if (sameList.size() > 0) {
                            // Rebuilds header-plus-rows arrays with each matched pair at the same
                            // index in same and sameSub, so the recursive call keeps the
                            // row-alignment rule.
                            String[][] same = new String[sameList.size() + 1][mainCldRes[0].length];
                            same[0] = mainCldRes[0];
                            String[][] sameSub = new String[same.length][same[0].length];
                            sameSub[0] = subCldRes[0];
                            for (int m = 0; m < sameList.size(); m++) {
                                same[m + 1] = sameList.get(m);
                                sameSub[m + 1] = sameSubList.get(m);
                            }
                            this.updateRecordSql(same, sameSub, sqlList, subEl, ct, jt, logDoc, et);
                        }

                        //执行添加操作
                        if (onlyMainList.size() > 0) {
                            String[][] onlyMain = new String[onlyMainList.size() + 1][mainCldRes[0].length];
                            onlyMain[0] = mainCldRes[0];
                            for (int m = 0; m < onlyMainList.size(); m++) {
                                onlyMain[m + 1] = onlyMainList.get(m);
                            }
                            // New children are inserted under the target parent key subMainUnid.
                            this.addRecordSql(onlyMain, subMainUnid, sqlList, subEl, ct, jt, logDoc, et);
                        }

                        if (onlySubList.size() > 0) {
                            String[][] onlySub = new String[onlySubList.size() + 1][subCldRes[0].length];
                            onlySub[0] = subCldRes[0];
                            for (int m = 0; m < onlySubList.size(); m++) {
                                onlySub[m + 1] = onlySubList.get(m);
                            }
                            this.deleteRecordSql(false, onlySub, sqlList, subEl, ct, jt, logDoc, et);
                        }
                    }
                }
            }

        }

    }

    /**
     * 执行删除操作
     *
     * @param res
     *            要删除的记录
     * @param jt
     *            实体操作对象
     * @param logDoc
     *            日志对象
     */
    private void deleteRecordSql(boolean isFirst, String[][] res, List<String> sqlList, PushElement el,
            CompareTree ct, JdbcTemplate jt, Document logDoc, Element rec) {
        // An empty set is a no-op, which also ends the recursion for child tables without rows.
        if (res == null || res.length < 2) {
            return;
        }
        int iPk = ArrayUtils.indexOf(res[0], el.getPk());
        for (int i = 1; i < res.length; i++) {
            // Each row is deleted by primary key; its child tables are then searched with fk equal
            // to that key and deleted recursively.
            String sql = new StringBuilder(" DELETE FROM ").append(el.getTabName()).append(" WHERE ")
                    .append(el.getPk()).append(" ='").append(escapeSqlValue(res[i][iPk])).append("'").toString();
            //添加要批量提交的sql语句
            sqlList.add(sql);

            Element et = rec;
            //初始化日志对象
            if (isFirst) {
                // With isFirst, a top-level entry of operation type 3 is logged and its element
                // becomes the parent for child deletions; otherwise a type 3 sub entry is added
                // under rec.
                et = this.initFirstRec(null, res, el, true, logDoc);
            } else {
                String[][] singleRes = this.covertArray(res, i);
                this.initSubRec(null, singleRes, el, 3, et);
            }

            //如果存在字表，则也要删除字表
            if (el.getSubElement() != null) {
                Map<String, PushElement> map = el.getSubElement();
                Iterator<String> iter = map.keySet().iterator();
                while (iter.hasNext()) {
                    String key = iter.next();
                    PushElement subEl = map.get(key);
                    //判断字表是否存在对应的字段
                    if (StringUtils.isEmpty(subEl.getRelUnid()) || StringUtils.isEmpty(subEl.getFk())) {
                        continue;
                    }
                    String recSql = new StringBuilder("SELECT * FROM ").append(subEl.getTabName()).append(" WHERE ")
                            .append(subEl.getFk()).append(" = '").append(escapeSqlValue(res[i][iPk])).append("'")
                            .toString();
                    // If the query returns no data rows, the recursive call returns at once.
                    String[][] subRes = this.getRecordBySql(recSql, jt);
                    if (res != null && res.length > 1) {
                        this.deleteRecordSql(false, subRes, sqlList, subEl, ct, jt, logDoc, et);
                    }
                }
            }
        }
    }

    /**
     * 添加记录
     *
     * @param res
     *            数据记录
     * @param fkUnid
     *            添加的记录关联unid
     * @param sqlList
     *            要执行的sql集合
     * @param el
     *            实体配置
     * @param jt
     *            实体操作对象
     */
    private void addRecordSql(String[][] res, String fkUnid, List<String> sqlList, PushElement el, CompareTree ct,
            JdbcTemplate jt, Document logDoc, Element rec) {
        if (res == null || res.length < 2) {
            return;
        }
        // et carries the parent log element; for top-level adds it is replaced for each row by
        // that row's new entry.
        Element et = rec;
        for (int i = 1; i < res.length; i++) {
            // The unmodified source row is cloned first because the steps below overwrite res[i]
            // in place, which also changes the caller's array.
            String[][] singleMainRec = new String[2][res[0].length];
            singleMainRec[0] = (String[]) ArrayUtils.clone(res[0]);
            singleMainRec[1] = (String[]) ArrayUtils.clone(res[i]);

            int index = ArrayUtils.indexOf(res[0], el.getPk());
            // The original source key is kept: it becomes the copy's relUnid and is used to find
            // source children.
            String fatherPkUnid = res[i][index];
            UNIDGenerate ug = new UNIDGenerate();
            //生成新的unid
            String newUnid = ug.getUnid();
            // Each copied row gets a freshly generated unid as its primary key.
            res[i][index] = newUnid;

            //对比系统带出来的应用字段
            if (StringUtils.isNotEmpty(el.getBelongApp())) {
                // Link columns are rewritten for the target, each only when its configured name is
                // non-empty: belongApp to the target app, fk to the new parent key if given,
                // relApp to the source app, relUnid to the source key, belongToManager to the
                // target manager and punid to the new unid.
                int iBelongApp = ArrayUtils.indexOf(res[0], el.getBelongApp());
                res[i][iBelongApp] = ct.getSubAppUnid();
            }
            //关联字段的处理
            if (StringUtils.isNotEmpty(el.getFk()) && StringUtils.isNotEmpty(fkUnid)) {
                int fkIndex = ArrayUtils.indexOf(res[0], el.getFk());
                res[i][fkIndex] = fkUnid;
            }

            if (StringUtils.isNotEmpty(el.getRelApp())) {
                int in = ArrayUtils.indexOf(res[0], el.getRelApp());
                res[i][in] = ct.getMainAppUnid();
            }

            if (StringUtils.isNotEmpty(el.getRelUnid())) {
                int in = ArrayUtils.indexOf(res[0], el.getRelUnid());
                res[i][in] = fatherPkUnid;
            }

            if (StringUtils.isNotEmpty(el.getBelongToManager())) {
                int in = ArrayUtils.indexOf(res[0], el.getBelongToManager());
                res[i][in] = ct.getSubManagerId();//按照人员管理id进行更新
            }

            if (StringUtils.isNotEmpty(el.getPunid())) {
                int in = ArrayUtils.indexOf(res[0], el.getPunid());
                res[i][in] = newUnid;
            }

            //生成sql语句
            String[][] singleRes = this.covertArray(res, i);

            // Inserts the rewritten row; setFkRecList receives the original source row and the
            // inserted row, flagged as an insert.
            this.getInsertSql(el.getTabName(), sqlList, singleRes, jt);
            //设置单条的记录
            this.setFkRecList(singleMainRec, singleRes, null, el, ct, true);

            //初始化日志对象
            if (StringUtils.isEmpty(fkUnid)) {
                // An empty fkUnid means a top-level add: a type 1 main entry is logged and becomes
                // the parent for its children; otherwise a type 1 sub entry is added.
                et = this.initFirstRec(null, singleRes, el, false, logDoc);
            } else {
                this.initSubRec(null, singleRes, el, 1, et);
            }

            //如果存在字表，则也要添加字表
            if (el.getSubElement() != null) {

                Map<String, PushElement> map = el.getSubElement();
                Iterator<String> iter = map.keySet().iterator();
                while (iter.hasNext()) {
                    String key = iter.next();
                    PushElement subEl = map.get(key);
                    // Source children are found by an fk equal to the original source key and
                    // copied with fk set to the new unid, so the copies hang under the new parent.
                    String recSql = new StringBuilder("SELECT * FROM ").append(subEl.getTabName()).append(" WHERE ")
                            .append(subEl.getFk()).append(" = '").append(escapeSqlValue(fatherPkUnid)).append("'")
                            .toString();
                    String[][] subRes = this.getRecordBySql(recSql, jt);
                    if (subRes != null && subRes.length > 1) {
                        this.addRecordSql(subRes, newUnid, sqlList, subEl, ct, jt, logDoc, et);
                    }
                }
            }
        }

    }

    /**
     * 初始化子表动态数据的日志对象
     *
     * @param oldRes
     * @param newRes
     * @param el
     * @param type
     */
    private void initSubRec(String[][] oldRes, String[][] newRes, PushElement el, int type, Element et) {
        // PushLog type "2" marks a nested entry; opType is what callers pass: 1 add, 2 update, 3
        // delete.
        PushLog pl = new PushLog();
        pl.setName(el.getName());
        pl.setTabName(el.getTabName());
        pl.setType("2");
        pl.setOpType(String.valueOf(type));

        //设置到日志里面
        PushLogManager plm = new PushLogManager();
        plm.getSubRecordLog(oldRes, newRes, pl, et);

        //如果是更新表单字段的修改
        if (el.getTabName().equalsIgnoreCase("ucap_form_item")) {
            // Form items attach to the last FormPush in formPushList, the form most recently
            // logged by initFirstRec, so items must be processed right after their form.
            if (formPushList.size() == 0) {
                return;
            }
            FormPush formPush = formPushList.get(formPushList.size() - 1);
            // Deleted items go to the delete list; added and updated items go to the item list.
            if (type == 3) {
                if (formPush.getDeleteItemList() == null) {
                    List<String[][]> item = new ArrayList<String[][]>();
                    item.add(newRes);
                    formPush.setDeleteItemList(item);
                } else {
                    formPush.getDeleteItemList().add(newRes);
                }
            } else {
                if (formPush.getItem() == null) {
                    List<String[][]> item = new ArrayList<String[][]>();
                    item.add(newRes);
                    formPush.setItem(item);
                } else {
                    formPush.getItem().add(newRes);
                }
                // For updates the old and new English item names are mapped, e.g. old "title" and
                // new "subject" add title to subject in columnNameMap.
                if (oldRes != null) {
                    //添加更新后的参数
                    ItemManager im = new ItemManager();
                    Item item = im.getItemByRec(oldRes);
                    String oldItemName = item.getNameEn();
                    item = im.getItemByRec(newRes);
                    String newItemName = item.getNameEn();

                    Map<String, String> map = null;
                    if (formPush.getColumnNameMap() == null) {
                        map = new HashMap<String, String>();
                        formPush.setColumnNameMap(map);
                    }
                    map = formPush.getColumnNameMap();
                    map.put(oldItemName, newItemName);
                }

            }
        }
    }

    /**
     * 初始化主表信息
     *
     * @param oldRes
     * @param newRes
     * @param el
     * @param isDelete
     */
    private Element initFirstRec(String[][] oldRes, String[][] newRes, PushElement el, boolean isDelete,
            Document logDoc) {
        // PushLog type "1" marks a top-level entry.
        PushLog pl = new PushLog();
        pl.setName(el.getName());
        pl.setTabName(el.getTabName());
        pl.setType("1");

        // No old record and not a delete gives 1 (add); an old record and not a delete gives 2
        // (update); a delete with no old record gives 3; a delete with an old record leaves opType
        // unset.
        if (oldRes == null && !isDelete) {
            pl.setOpType("1");
        } else if (oldRes != null && !isDelete) {
            pl.setOpType("2");
        } else if (oldRes == null && isDelete) {
            pl.setOpType("3");
        }

        //设置到日志里面
        PushLogManager plm = new PushLogManager();
        // The returned element becomes the parent of nested log entries for this record.
        Element et = plm.getMainRecordLog(oldRes, newRes, pl, logDoc);

        //如果是推送表单
        if (el.getTabName().equalsIgnoreCase(ElementType.FORM_TYPES)) {

            // The list is created on first use, so push checks it for null.
            if (formPushList == null) {
                formPushList = new ArrayList<FormPush>();
            }
            FormPush formPush = new FormPush();
            formPush.setForm(newRes);
            formPush.setDelete(isDelete);
            //如果是修改操作
            if (oldRes != null) {
                // For an update, oldTabName is the previous NAME_EN only when the name changed
                // ignoring case: "t_a" to "t_b" keeps "t_a", while "t_a" to "T_A" gives "".
                int iMainTab = ArrayUtils.indexOf(oldRes[0], Form.NAME_EN);
                int iSubTab = ArrayUtils.indexOf(newRes[0], Form.NAME_EN);
                String oldTabName = "";
                if (!oldRes[1][iMainTab].equalsIgnoreCase(newRes[1][iSubTab])) {
                    oldTabName = oldRes[1][iMainTab];
                }
                formPush.setOldTabName(oldTabName);
            }

            //添加到处理列表中
            formPushList.add(formPush);
        } else if (el.getTabName().equalsIgnoreCase("ucap_db_view")) {
            if (dbViewPushList == null) {
                dbViewPushList = new ArrayList<DbViewPush>();
            }
            DbViewPush dbViewPush = new DbViewPush();
            // The view entry is keyed by the pk value of the first data row of newRes.
            int iPos = ArrayUtils.indexOf(newRes[0], el.getPk());
            dbViewPush.setUnid(newRes[1][iPos]);
            dbViewPush.setViewRec(newRes);
            dbViewPush.setDelete(isDelete);
            //添加到处理列表中
            dbViewPushList.add(dbViewPush);
        }
        return et;
    }

    /**
     * 设置到表关联修改列表
     *
     * @param mainRes
     * @param newRes
     * @param oldSubRec
     *            原先的数据修改前，用于获取到原先的主表id
     * @param el
     */
    private void setFkRecList(String[][] mainRes, String[][] newRes, String[][] oldSubRec, PushElement el,
            CompareTree ct, boolean isInsert) {
        LoadElementFkCfg eFk = LoadElementFkCfg.getInstance();
        String tabName = el.getTabName();
        FkRec fkRec = null;

        // Only tables present in the link configuration produce an entry.
        if (eFk.getTableByTabName(tabName) != null) {
            fkRec = new FkRec();
            fkRec.setMainAppUnid(ct.getMainAppUnid());
            fkRec.setMainManagerUnid(ct.getMainManagerId());
            fkRec.setMainRec(mainRes);
            fkRec.setSubRec(newRes);
            fkRec.setXmlElement(el);
            fkRec.setSubAppUnid(ct.getSubAppUnid());
            fkRec.setSubManagerUnid(ct.getSubManagerId());
            fkRec.setInsert(isInsert);

            // For an updated form, the target form's primary key value before the update is stored
            // as the old primary unid; if that column is missing from the header, it stays unset.
            if (tabName.equalsIgnoreCase(FormManager.UCAP_FORM) && oldSubRec != null && oldSubRec.length > 1) {
                int iPos = ArrayUtils.indexOf(oldSubRec[0], FormManager.UCAP_FORM_PRIMARY.toLowerCase());
                if (iPos > -1) {
                    String oldPkUnid = oldSubRec[1][iPos];
                    fkRec.setOldPrimaryUnid(oldPkUnid);
                }
            }
            //添加到表关联列表中
            fkRecList.add(fkRec);
        }
    }

    /**
     * 通过托管id获取记录
     *
     * @param managerUnid
     *            应用标签id
     * @param appUnid
     *            应用id
     * @param el
     *            实体配置
     * @param jt
     *            实体操作对象
     * @return
     */
    private String[][] getResByManager(String managerUnid, String appUnid, PushElement el, JdbcTemplate jt) {
        // Selects rows of el's table owned by the given manager in the given app, using the
        // configured belongToManager and belongApp column names.
        String recSql = new StringBuilder("SELECT * FROM ").append(el.getTabName()).append(" WHERE ")
                .append(el.getBelongToManager()).append(" = '").append(escapeSqlValue(managerUnid)).append("' AND ")
                .append(el.getBelongApp()).append(" = '").append(escapeSqlValue(appUnid)).append("'").toString();
        return this.getRecordBySql(recSql, jt);
    }

    /**
     * 获取到实体的添加sql语句
     *
     * @param tabName
     * @param sqlList
     * @param selRel
     * @param jt
     */
    public void getInsertSql(String tabName, List<String> sqlList, String[][] selRel, JdbcTemplate jt) {

        //拼接成SQL语句
        for (int i = 1; i < selRel.length; i++) {
            // Builds one INSERT per data row over every non-blob column, removing each trailing
            // comma with deleteCharAt, e.g. header [unid,name] and row [x,O'Neil] give INSERT INTO
            // t(unid,name)VALUES('x','O''Neil').
            StringBuffer sb = new StringBuffer();
            sb.append(new StringBuilder("INSERT INTO ").append(tabName).append("(").toString());
            for (int j = 0; j < selRel[0].length; j++) {

                // Header names are upper-cased before the blob check, so it ignores case.
                if (!ArrayUtils.contains(blobFiledName, selRel[0][j].toUpperCase())) {
                    sb.append(selRel[0][j]).append(",");
                }
            }
            sb.deleteCharAt(sb.toString().length() - 1);
            sb.append(")VALUES(");
            for (int k = 0; k < selRel[0].length; k++) {
                if (!ArrayUtils.contains(blobFiledName, selRel[0][k].toUpperCase())) {
                    // Every value is written as a quoted string literal with single quotes
                    // doubled.
                    sb.append(
                            new StringBuilder("'").append(selRel[i][k].replaceAll("'", "''")).append("'").append(",")
                                    .toString());
                }
            }
            sb.deleteCharAt(sb.toString().length() - 1);
            sb.append(")");
            sqlList.add(sb.toString());
        }
    }

    /**
     * 获取到修改的sql语句
     *
     * @param tabName
     * @param sqlList
     * @param fieldName
     * @param selRel
     * @param unid
     * @param pk
     * @param jt
     * @param noUpdateField
     *            不做更新的字段
     * @return
     */
    private String[][] getUpdateSql(String tabName, List<String> sqlList, String[] fieldName, String[] selRel,
            String unid, String pk, JdbcTemplate jt, Map<String, String> noUpdateField, String[] subRel) {
        StringBuffer sb = new StringBuffer();
        sb.append(new StringBuilder("UPDATE ").append(tabName).append(" SET ").toString());

        for (int j = 0; j < fieldName.length; j++) {
            // Column names are lower-cased for both the exclusion check and the SET clause.
            String fn = fieldName[j].toLowerCase();

            //判断是否需要更新的字段
            if (noUpdateField != null && noUpdateField.containsKey(fn)) {
                continue;
            }

            if (!ArrayUtils.contains(blobFiledName, fieldName[j].toUpperCase())) {
                sb.append(fn);
                sb.append(new StringBuilder("='").append(selRel[j].replaceAll("'", "''")).append("'").append(",")
                        .toString());
                // Copying into subRel turns it into the merged target row: excluded and blob
                // columns keep their target values, all others take source values, and the
                // caller's array is changed.
                subRel[j] = selRel[j];//设置到修改后的数据中
            }
        }
        sb.deleteCharAt(sb.toString().length() - 1);
        // The WHERE clause uses the target's own key, e.g. UPDATE t SET name='a' WHERE unid='k'.
        sb.append(new StringBuilder(" WHERE ").append(pk).append("='").append(escapeSqlValue(unid)).append("'")
                .toString());
        sqlList.add(sb.toString());

        //用于设置表关联的数据
        String[][] newRec = new String[2][fieldName.length];
        // The result reuses the source header array and the modified subRel array without copying
        // them.
        newRec[0] = fieldName;
        newRec[1] = subRel;
        return newRec;
    }

    /**
     * 执行sql语句获取到结果
     *
     * @param sql
     *            要执行的sql语句
     * @param jt
     *            要执行的实体操作对象
     * @return 返回记录
     */
    private String[][] getRecordBySql(String sql, JdbcTemplate jt) {
        // Callers rely on row 0 holding column names and later rows holding data; the query is run
        // by PushUtils.
        return PushUtils.getRecordBySql(sql);
    }

    /**
     * 取出字段名行和第i行组成单条记录
     *
     * @param selRel
     * @param i
     * @return
     */
    private String[][] covertArray(String[][] selRel, int i) {
        // Returns the header plus row i, sharing both arrays with selRel, so writes through the
        // result change the original.
        String[][] result = new String[2][];
        result[0] = selRel[0];
        result[1] = selRel[i];
        return result;
    }

    /**
     * 转义SQL字符串常量中的单引号
     *
     * @param value
     * @return
     */
    private static String escapeSqlValue(String value) {
        // Doubles single quotes so the value stays inside a SQL string literal, e.g. O'Neil
        // becomes O''Neil; null stays null, which StringBuilder.append writes as the text null.
        return value == null ? null : value.replace("'", "''");
    }

}
