/*
 * Generates SQL update statements that give a user a proxy on workflow to-do items or withdraw
 * that proxy again, and returns them as a list for the caller to run instead of executing them.
 * addPendingUser and getCallBackPeedingUserSqlList pick the to-do ids, either every to-do found by
 * getTodoUnits or an explicit comma list. They then query the joined to-do and instance rows and
 * queue updates to ucap_fw_flow_instance, ucap_fw_todo and ucap_fw_log. Proxies are stored by
 * position: the '~!@'-separated proxy list lines up slot by slot with the comma-separated
 * transactor list, and getPeedingUserUnid reads that alignment for both paths. Every query result
 * read in this class is read from row 1 on, and display names come from the first element that
 * interfaceWF.getCn returns.
 */
package com.pelnetro.ucap.workflow;

import com.pelnetro.ucap.workflow.interfaces.IUcapWorkflow;
import com.pelnetro.ucap.workflow.interfaces.IUcapWorkflowDBUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Holds the three collaborators given to the constructor and keeps no other state, so each public
 * method builds its statements fresh from the database on every call. None of the update
 * statements is executed here, because dbUtil is used only for the select queries. Within one row
 * the statements are queued in a fixed order for each branch, and callers that run them see that
 * order.
 */
public class ProxyEngine {

    /**
     * This is passed unchanged to every getCn call as its last argument.
     */
    private Object interfaceArgs;
    /**
     * Used only to turn ids into display names through getCn, always with "0" as the second
     * argument.
     */
    private IUcapWorkflow interfaceWF;
    /**
     * Used only for executeQuery reads, and every update built here is returned rather than run
     * through it.
     */
    private IUcapWorkflowDBUtil dbUtil;

    /**
     * Nothing is checked here, so a null dbUtil or interfaceWF only fails when a method first
     * queries or resolves a name.
     */
    public ProxyEngine(IUcapWorkflowDBUtil dbUtil, IUcapWorkflow interfaceWF,
            Object interfaceArgs) {
        super();
        this.interfaceArgs = interfaceArgs;
        this.dbUtil = dbUtil;
        this.interfaceWF = interfaceWF;
    }

    /**
     * 设置代理人
     * 
     * @param isAll
     * @param toDoUnid
     * @param ProxyUserUnid
     * @param userUnid
     * @param ProxyUserName
     * @return 添加List<String>,如果没有可以添加的代办的时候，返回null;
     */
    public List<String> addPendingUser(boolean isAll, String toDoUnid,
            String ProxyUserUnid, String userUnid, String ProxyUserName) {
        if(StringUtils.isEmpty(userUnid)){
            return null;
        }
        String todoUnids[] = null;
        List<String> list = null;
        if (isAll) {
            todoUnids = getTodoUnits(userUnid);
        } else {
            todoUnids = toDoUnid.split(",");
        }
        if (todoUnids != null) {
            list = getAddPeedingUserSqlList(todoUnids, userUnid, ProxyUserUnid,
                    ProxyUserName);
        }
        return list;

    }

    /**
     * 获取的代办的unid
     * 
     * @param userUnid
     * @return user的代办unid集合
     */
    public String[] getTodoUnits(String userUnid) {
        // The instance's transactor list is matched as one string with LIKE '%id%', so the test is
        // a substring search over the whole comma-separated list rather than a comparison of each
        // entry.
        String sql = new StringBuilder(
                "select todo.todo_unid from ucap_fw_todo todo ,ucap_fw_flow_instance ins  ")
                .append("where todo.todo_flow_instance_id =ins.instance_unid")
                .append(" and ins.instance_node_transactor_0 like ")
                .append("'%").append(StringEscapeUtils.escapeSql(userUnid)).append("%'").toString();
        String[][] re = dbUtil.executeQuery(sql);
        // Row 0 of the result is skipped, as every reader in this class skips it, so at least two
        // rows are needed for one id. A three-row result yields an array of two ids taken from
        // column 0 of rows 1 and 2, and no data rows gives null instead of an empty array.
        if (re.length >= 2) {
            String result[] = new String[re.length - 1];
            for (int i = 1; i < re.length; i++) {
                result[i - 1] = re[i][0];
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * 获取性user下的所有代办
     * 
     * @param userUnid
     * @return 查询结果
     */
    public String[][] getAllTodoList(String userUnid) {
        // Returns the executeQuery result unchanged, so a caller must skip row 0 as the other
        // methods here do. The columns come back in the order listed.
        String sql = new StringBuilder("SELECT DISTINCT  t.todo_unid,")
                .append("t.todo_transactor_name,t.todo_flow_name,t.todo_transactor_id,")
                .append("t.todo_doc_title,t.todo_flow_instance_id,t.todo_doc_id,")
                .append("t.todo_proxy_id,f.instance_node_proxy_0,")
                .append("f.instance_node_transactor_0,t.TODO_PROXY_NAME,")
                .append("f.instance_node_transact_time ")
                .append("FROM UCAP_FW_TODO t ,ucap_fw_flow_instance f ")
                .append("WHERE f.instance_unid = todo_flow_instance_id  AND f.instance_node_transactor_0 ")
                .append("LIKE '%").append(StringEscapeUtils.escapeSql(userUnid)).append("%'").toString();
        return this.dbUtil.executeQuery(sql);
    }

    /**
     * 取得指定Unid在当前办理人列表中对应的代办人
     * 
     * @param instance_node_transactor_0
     *            办理人列表
     * @param todo_proxy_id
     *            代办人列表
     * @param userUnid
     *            待匹配人员ID
     * @return 对应的代办人ID
     */
    public String getPeedingUserUnid(String instance_node_transactor_0,
            String todo_proxy_id, String userUnid) {
        // Either list being empty or null ends the lookup with null, which callers read as no
        // proxy for this user.
        if (StringUtils.isEmpty(todo_proxy_id)) {
            return null;
        }
        if (StringUtils.isEmpty(instance_node_transactor_0)) {
            return null;
        }
        // Proxy ids are positional. Slot i of the "~!@"-separated proxy list belongs to transactor
        // i of the comma-separated transactor list. For transactors "A,B" and proxies "~!@P", B
        // maps to "P" and A maps to the empty slot 0.
        String proxy_id[] = todo_proxy_id.split("~!@");
        String transactors[] = instance_node_transactor_0.split(",");
        // userUnid must be non-null whenever the transactor list is non-empty. If the id occurs
        // more than once, the first occurrence with a non-empty proxy slot wins, and an occurrence
        // with an empty slot keeps the search going.
        for (int i = 0; i < transactors.length; i++) {
            if (userUnid.equals(transactors[i])) {
                // String.split drops trailing empty strings, so the proxy array may be shorter
                // than the transactor array. A slot past its end means that transactor has no
                // proxy.
                if (proxy_id.length > i) {
                    if (StringUtils.isNotEmpty(proxy_id[i])) {
                        return proxy_id[i];
                    }
                }
            }
        }
        // Reached when userUnid is not in the transactor list or when every matching position has
        // an empty or missing proxy slot.
        return null;
    }

    /**
     * Turns a set of to-do ids into update statements that give userUnid the proxy
     * newProxyUserUnid on each matching instance node. One query joins the to-dos to their
     * instances, and each returned row is handled by one of two branches, chosen by whether the
     * node's proxy list is empty. Both branches keep the '~!@' proxy list aligned by position with
     * the transactor list. The result is null when newProxyUserUnid is empty or no row produced a
     * statement, and it is never an empty list. newName is written as given only in the first
     * branch, while all other names come from getCn.
     */
    public List<String> getAddPeedingUserSqlList(String todoUnid[],
            String userUnid, String newProxyUserUnid, String newName) {
        List<String> list = null;
        String oldproxyUserUnid = null;
        // The proxy id is checked before any query, so an empty proxy never reaches the database.
        if (StringUtils.isEmpty(newProxyUserUnid)) {
            return null;
        }
        String temTodoUnids = "";
        // This builds a quoted and escaped IN list, so ids x and y give "'x','y'".
        for (int i = 0; i < todoUnid.length; i++) {
            if (i == 0) {
                temTodoUnids = new StringBuilder("'").append(StringEscapeUtils.escapeSql(todoUnid[i]))
                        .append("'").toString();
            } else {
                temTodoUnids = new StringBuilder(temTodoUnids).append(",")
                        .append("'").append(StringEscapeUtils.escapeSql(todoUnid[i])).append("'").toString();
            }
        }
        // The columns are read back by index 0 to 5 in the loop below, so reordering this select
        // list means changing those indices too. Each log update targets the log row whose next
        // step is the instance's current node.
        String sql = new StringBuilder("select i.instance_node_transactor_0,")
                .append("i.instance_node_proxy_0,todo.todo_unid,i.instance_doc_all_transactor_0, i.instance_unid,i.instance_current_node_unid from ucap_fw_todo todo ,")
                .append(" ucap_fw_flow_instance i where i.instance_unid =todo.todo_flow_instance_id ")
                .append(" and todo.todo_unid IN ( ").append(temTodoUnids)
                .append(" )").toString();

        // Rows are read from index 1. A to-do id that matches no row adds nothing.
        String results[][] = dbUtil.executeQuery(sql);
        for (int m = 1; m < results.length; m++) {
            String instance_node_transactor_0 = results[m][0];
            String instance_node_proxy_0 = results[m][1];
            String todo_unid = results[m][2];
            String instance_doc_all_transactor_0 = results[m][3];
            String instance_unid = results[m][4];
            String instance_current_node_unid = results[m][5];
            // Recomputed for each row. A non-empty value means this node already has a proxy for
            // the user.
            oldproxyUserUnid = getPeedingUserUnid(instance_node_transactor_0,
                    instance_node_proxy_0, userUnid);
            // A row where the user already has a proxy in their own slot produces no statements,
            // so an existing proxy is left as it is. A row with a null transactor list is skipped
            // as well.
            if (!StringUtils.isNotEmpty(oldproxyUserUnid)) {
                if (instance_node_transactor_0 != null) {
                    // The split is shared by both branches below, which compare each entry with
                    // userUnid by exact equality.
                    String transactors[] = instance_node_transactor_0
                            .split(",");
                    // The node has no proxies yet, so a fresh list is written that holds only the
                    // new proxy at the user's position.
                    if (StringUtils.isEmpty(instance_node_proxy_0)) {
                        String todoProxyPrefix = "";
                        String instanceProxyPrefix = "";
                        String log_next_transactor_id = "";
                        String log_next_transactor_name = "";
                        for (int i = 0; i < transactors.length; i++) {
                            // This builds the log's next-transactor list with each proxy placed
                            // right after its principal, and every entry followed by a comma.
                            // Transactors "A,B,C" with B proxied by P give ids "A,B,P,C," and
                            // names "a,b(p),c,", which are trimmed after the loop.
                            log_next_transactor_id = new StringBuilder(
                                    log_next_transactor_id)
                                    .append(transactors[i]).append(",")
                                    .toString();
                            // The first element that getCn returns is used as the display name,
                            // here and in every later getCn call.
                            log_next_transactor_name = new StringBuilder(
                                    log_next_transactor_name)
                                    .append(interfaceWF.getCn(
                                            transactors[i].split(","), "0",
                                            interfaceArgs)[0]).append(",")
                                    .toString();
                            if (transactors[i].equals(userUnid)) {
                                for (int j = 0; j < i; j++) {
                                    todoProxyPrefix = new StringBuilder(todoProxyPrefix).append(",")
                                            .toString();
                                    instanceProxyPrefix = new StringBuilder(instanceProxyPrefix)
                                            .append("~!@").toString();
                                }
                                // The proxy id goes directly after the user's id in the log list,
                                // so user B among A,B,C gives 'A,B,P,' at this point.
                                log_next_transactor_id = new StringBuilder(
                                        log_next_transactor_id)
                                        .append(newProxyUserUnid).append(",")
                                        .toString();
                                if (StringUtils
                                        .isNotEmpty(log_next_transactor_name)) {
                                    // This swaps the trailing comma of the name list for the
                                    // proxy's name in parentheses, so the proxy name is attached
                                    // to the principal's entry that was just appended.
                                    log_next_transactor_name = new StringBuilder(
                                            log_next_transactor_name.substring(
                                                    0,
                                                    log_next_transactor_name
                                                            .length() - 1))
                                            .append("(")
                                            .append(interfaceWF.getCn(
                                                    newProxyUserUnid.split(","), "0",
                                                    interfaceArgs)[0])
                                            .append(")").append(",")
                                            .toString();
                                }
                                if (list == null) {
                                    list = new ArrayList<String>();
                                }
                                // 增加update ucap_fw_flow_instance表instance_node_proxy_0（代办表）
                                sql = new StringBuilder(
                                        "update ucap_fw_flow_instance set instance_node_proxy_0='")
                                        .append(instanceProxyPrefix)
                                        .append(StringEscapeUtils.escapeSql(newProxyUserUnid))
                                        .append("',")
                                        .append("instance_doc_all_transactor_0=instance_doc_all_transactor_0||',")
                                        .append(StringEscapeUtils.escapeSql(newProxyUserUnid)).append("' where ")
                                        .append("instance_unid = (select todo_flow_instance_id from ucap_fw_todo where todo_unid='")
                                        .append(StringEscapeUtils.escapeSql(todo_unid)).append("')")
                                        .toString();
                                // Replacing the whole proxy list is enough here because this
                                // branch runs only when the list was empty. The new proxy is
                                // appended to instance_doc_all_transactor_0 with SQL '||'
                                // concatenation. The target row is found through the to-do's
                                // instance id, not through instance_unid from the query.
                                list.add(sql);
                                // 增加update ucap_fw_todo表中的todo_proxy_id（办理人表）
                                sql = new StringBuilder(
                                        "update ucap_fw_todo set todo_proxy_id ='")
                                        .append(todoProxyPrefix)
                                        .append(StringEscapeUtils.escapeSql(newProxyUserUnid))
                                        .append("',")
                                        .append("todo_proxy_name ='")
                                        .append(todoProxyPrefix)
                                        .append(StringEscapeUtils.escapeSql(newName))
                                        .append("',")
                                        .append("todo_transactor_id=todo_transactor_id||',")
                                        .append(StringEscapeUtils.escapeSql(newProxyUserUnid))
                                        .append("',")
                                        .append("todo_transactor_name=todo_transactor_name||',")
                                        .append(StringEscapeUtils.escapeSql(newName))
                                        .append("' where todo_unid='")
                                        .append(StringEscapeUtils.escapeSql(todo_unid)).append("'")
                                        .toString();
                                list.add(sql);
                            }
                        }
                        // This strips the single trailing comma left by the loop. Both lists gain
                        // an entry in every iteration, so the name list also ends in a comma
                        // whenever the id list is non-empty.
                        if (StringUtils.isNotEmpty(log_next_transactor_id)) {
                            log_next_transactor_id = log_next_transactor_id
                                    .substring(0, log_next_transactor_id
                                            .length() - 1);
                            log_next_transactor_name = log_next_transactor_name
                                    .substring(0, log_next_transactor_name
                                            .length() - 1);
                        }
                        // 增加update ucap_fw_log表log中的log_next_transactor_id（办理人表）
                        sql = new StringBuilder(
                                "update ucap_fw_log set log_next_transactor_id = '")
                                .append(StringEscapeUtils.escapeSql(log_next_transactor_id))
                                .append("',log_next_transactor_name='")
                                .append(StringEscapeUtils.escapeSql(log_next_transactor_name))
                                .append("' ")
                                .append(" where log_flow_instance_id='")
                                .append(StringEscapeUtils.escapeSql(instance_unid))
                                .append("' and log_next_step_id='")
                                .append(StringEscapeUtils.escapeSql(instance_current_node_unid)).append("'")
                                .toString();
                        // The log update is queued for every row that reaches this branch,
                        // including a row where userUnid matched no transactor. In that case only
                        // the log is rewritten and no proxy is set.
                        if (list == null) {
                            list = new ArrayList<String>();
                        }
                        list.add(sql);
                    } else {
                        // 取新的代办人列表
                        String resultProxyUsers = "";
                        // These lists are built without a trailing comma in this branch, so no
                        // trimming follows.
                        String log_next_transactor_id = "";
                        String log_next_transactor_name = "";
                        // The node already has proxies, so the user's slot is filled inside the
                        // existing positional list.
                        String proxy_ids[] = instance_node_proxy_0.split("~!@");
                        // n stays -1 when userUnid is not among the transactors.
                        int n = -1;// 代表当前要替换的代办人位置
                        for (int i = 0; i < transactors.length; i++) {
                            if (transactors[i].equals(userUnid)) {
                                // Only the first occurrence of userUnid decides which slot is
                                // filled.
                                n = i;
                                break;
                            }
                        }
                        if (n < 0) {
                            // Unlike the empty-list branch, a row where the user is not a
                            // transactor queues nothing at all, not even a log update.
                            continue;
                        }
                        // When the proxy array already reaches slot n, that slot is overwritten in
                        // place. Otherwise the array is extended in the else branch.
                        if (proxy_ids.length > n) {
                            // getPeedingUserUnid found no proxy for the user, and n is the user's
                            // first position, so the slot overwritten at n was empty and no
                            // existing proxy is replaced. The other slots, including empty ones in
                            // the middle, are rejoined unchanged.
                            proxy_ids[n] = newProxyUserUnid;
                            // Rejoining with '~!@' keeps the list positional, so ['', 'P'] becomes
                            // '~!@P'.
                            for (int i = 0; i < proxy_ids.length; i++) {
                                if (i == 0) {
                                    resultProxyUsers = proxy_ids[i];
                                } else {
                                    resultProxyUsers = new StringBuilder(
                                            resultProxyUsers).append("~!@")
                                            .append(proxy_ids[i]).toString();
                                }
                            }
                            // 取log_next_ 字段的值
                            for (int t = 0; t < transactors.length; t++) {
                                // Each entry is the transactor id followed, when its slot holds a
                                // proxy, by ',' and the proxy id, and the names get the proxy's
                                // name in parentheses. Transactors 'A,B' with proxies ['', 'P']
                                // give ids 'A,B,P' and names 'a,b(p)'.
                                log_next_transactor_id = new StringBuilder(
                                        log_next_transactor_id)
                                        .append(transactors[t]).toString();
                                log_next_transactor_name = new StringBuilder(
                                        log_next_transactor_name)
                                        .append(interfaceWF.getCn(
                                                transactors[t].split(","), "0",
                                                interfaceArgs)[0]).toString();
                                // The length check covers transactors beyond the end of the proxy
                                // array, which have no proxy.
                                if (t < proxy_ids.length
                                        && StringUtils
                                                .isNotEmpty(proxy_ids[t])) {
                                    log_next_transactor_id = new StringBuilder(
                                            log_next_transactor_id)
                                            .append(",")
                                            .append(proxy_ids[t]).toString();
                                    log_next_transactor_name = new StringBuilder(
                                            log_next_transactor_name)
                                            .append("(")
                                            .append(interfaceWF.getCn(
                                                    proxy_ids[t].split(","), "0",
                                                    interfaceArgs)[0])
                                            .append(")").toString();
                                }
                                // A comma is added only between entries, so unlike the empty-list
                                // branch no trailing comma has to be trimmed.
                                if ((transactors.length != t + 1)) {
                                    log_next_transactor_id = new StringBuilder(
                                            log_next_transactor_id).append(",")
                                            .toString();
                                    log_next_transactor_name = new StringBuilder(
                                            log_next_transactor_name)
                                            .append(",").toString();
                                }
                            }

                        } else {
                            // This grows the proxy list to n+1 slots and fills any gap with empty
                            // strings so that positions stay aligned with the transactors. An
                            // existing list "P1" with n = 2 becomes "P1~!@~!@P2".
                            int q = n + 1;
                            String res[] = new String[q];
                            for (int j = 0; j < q; j++) {
                                if (j < proxy_ids.length) {
                                    res[j] = proxy_ids[j];
                                } else if (j == n) {
                                    res[j] = newProxyUserUnid;
                                } else {
                                    res[j] = "";
                                }
                            }
                            // The rejoined list ends with the new proxy in slot n, so its last
                            // slot is never empty here.
                            for (int i = 0; i < res.length; i++) {
                                if (i == 0) {
                                    resultProxyUsers = res[i];
                                } else {
                                    resultProxyUsers = new StringBuilder(
                                            resultProxyUsers).append("~!@")
                                            .append(res[i]).toString();
                                }
                            }
                            // 取log_next_ 字段的值
                            for (int t = 0; t < transactors.length; t++) {
                                // Repeats the loop of the branch above but reads slots from res.
                                // res has n+1 slots, so transactors after position n get no proxy.
                                log_next_transactor_id = new StringBuilder(
                                        log_next_transactor_id)
                                        .append(transactors[t]).toString();
                                log_next_transactor_name = new StringBuilder(
                                        log_next_transactor_name)
                                        .append(interfaceWF.getCn(
                                                transactors[t].split(","), "0",
                                                interfaceArgs)[0]).toString();
                                if (t < res.length
                                        && StringUtils.isNotEmpty(res[t])) {
                                    log_next_transactor_id = new StringBuilder(
                                            log_next_transactor_id)
                                            .append(",").append(res[t])
                                            .toString();
                                    log_next_transactor_name = new StringBuilder(
                                            log_next_transactor_name)
                                            .append("(")
                                            .append(interfaceWF.getCn(
                                                    res[t].split(","), "0",
                                                    interfaceArgs)[0])
                                            .append(")").toString();
                                }
                                if ((transactors.length != t + 1)) {
                                    log_next_transactor_id = new StringBuilder(
                                            log_next_transactor_id).append(",")
                                            .toString();
                                    log_next_transactor_name = new StringBuilder(
                                            log_next_transactor_name)
                                            .append(",").toString();
                                }
                            }
                        }
                        // The log statement uses the same where clause as the empty-list branch:
                        // the log row of this instance whose next step is the current node.
                        sql = new StringBuilder(
                                "update ucap_fw_log set log_next_transactor_id = '")
                                .append(StringEscapeUtils.escapeSql(log_next_transactor_id))
                                .append("',log_next_transactor_name='")
                                .append(StringEscapeUtils.escapeSql(log_next_transactor_name)).append("' ")
                                .append(" where log_flow_instance_id='")
                                .append(StringEscapeUtils.escapeSql(instance_unid))
                                .append("' and log_next_step_id='")
                                .append(StringEscapeUtils.escapeSql(instance_current_node_unid)).append("'")
                                .toString();

                        if (list == null) {
                            list = new ArrayList<String>();
                        }
                        list.add(sql);
                        // 去掉代办人列表末尾多余的分隔符
                        if (StringUtils.isNotEmpty(resultProxyUsers)) {
                            // Strips every trailing '~!@', one per pass, so 'P~!@~!@' becomes 'P'
                            // and a list made only of separators becomes empty.
                            boolean flag = false;
                            do {
                                if (resultProxyUsers.endsWith("~!@")) {
                                    resultProxyUsers = resultProxyUsers
                                            .substring(
                                                    0,
                                                    resultProxyUsers.length() - 3);
                                }
                                flag = resultProxyUsers.endsWith("~!@");
                            } while (flag);
                        }
                        // 增加update ucap_fw_flow_instance表instance_node_proxy_0（代办表）
                        sql = new StringBuilder(
                                "update ucap_fw_flow_instance set instance_node_proxy_0='")
                                .append(StringEscapeUtils.escapeSql(resultProxyUsers))
                                .append("',")
                                .append("instance_doc_all_transactor_0=instance_doc_all_transactor_0||',")
                                .append(StringEscapeUtils.escapeSql(newProxyUserUnid)).append("' where ")
                                .append("instance_unid = (select todo_flow_instance_id from ucap_fw_todo where todo_unid='")
                                .append(StringEscapeUtils.escapeSql(todo_unid)).append("')")
                                .toString();
                        // Here the instance statement writes the full rebuilt proxy list rather
                        // than a prefix plus one id, and it again appends the new proxy to
                        // instance_doc_all_transactor_0.
                        list.add(sql);
                        // 增加update ucap_fw_todo表中的todo_proxy_id（办理人表）
                        String todo_proxy_name = "";
                        // Each proxy slot is resolved to a name through getCn, and an empty slot
                        // contributes only a comma.
                        String instance_node_proxy_0s[] = resultProxyUsers
                                .split("~!@");
                        // Names stay positional with commas, so '~!@P' gives ',p' and 'P1~!@~!@P2'
                        // gives 'p1,,p2'. An empty slot at index 0 adds nothing because the comma
                        // is added in front of each later entry.
                        for (int i = 0; i < instance_node_proxy_0s.length; i++) {
                            if (StringUtils
                                    .isNotEmpty(instance_node_proxy_0s[i])) {
                                if (i == 0) {
                                    todo_proxy_name = interfaceWF.getCn(
                                            instance_node_proxy_0s[i].split(","),
                                            "0", interfaceArgs)[0];
                                } else {
                                    todo_proxy_name = new StringBuilder(
                                            String.valueOf(todo_proxy_name))
                                            .append(",")
                                            .append(interfaceWF.getCn(
                                                    instance_node_proxy_0s[i]
                                                            .split(","), "0",
                                                    interfaceArgs)[0])
                                            .toString();
                                }
                            } else if (i > 0) {
                                todo_proxy_name = new StringBuilder(
                                        String.valueOf(todo_proxy_name)).append(",").toString();
                            }
                        }
                        // This lists the names for every id in instance_doc_all_transactor_0 plus
                        // the new proxy, matching the value that the instance update appends to
                        // that column.
                        String todo_transactor_name = "";
                        // Turning '~!@' into commas before splitting treats every proxy in that
                        // column as a separate entry, each resolved to its own name.
                        String instance_node_transactor_0s[] = new StringBuilder(
                                String.valueOf(instance_doc_all_transactor_0)).append(",")
                                .append(newProxyUserUnid).toString()
                                .replace("~!@", ",").split(",");
                        for (int i = 0; i < instance_node_transactor_0s.length; i++) {
                            if (StringUtils
                                    .isNotEmpty(instance_node_transactor_0s[i])) {
                                if (i == 0) {
                                    todo_transactor_name = interfaceWF.getCn(
                                            instance_node_transactor_0s[i]
                                                    .split(","), "0",
                                            interfaceArgs)[0];
                                } else {
                                    todo_transactor_name = new StringBuilder(
                                            String.valueOf(todo_transactor_name))
                                            .append(",")
                                            .append(interfaceWF
                                                    .getCn(instance_node_transactor_0s[i]
                                                            .split(","), "0",
                                                            interfaceArgs)[0])
                                            .toString();
                                }
                            } else {
                                // Here an empty entry adds a comma at any index, including index
                                // 0, unlike the proxy-name loop above.
                                todo_transactor_name = new StringBuilder(
                                        String.valueOf(todo_transactor_name)).append(",")
                                        .toString();
                            }
                        }
                        sql = new StringBuilder(
                                "update ucap_fw_todo set todo_proxy_id ='")
                                .append(StringEscapeUtils.escapeSql(resultProxyUsers.replace("~!@", ",")))
                                .append("',")
                                .append("todo_proxy_name='")
                                .append(StringEscapeUtils.escapeSql(todo_proxy_name))
                                .append("',")
                                .append("todo_transactor_id=todo_transactor_id||',")
                                .append(StringEscapeUtils.escapeSql(newProxyUserUnid))
                                .append("',")
                                .append("todo_transactor_name='")
                                .append(StringEscapeUtils.escapeSql(todo_transactor_name))
                                .append("' where todo_unid='")
                                .append(StringEscapeUtils.escapeSql(todo_unid)).append("'").toString();
                        list.add(sql);

                    }
                }
            }
        }
        // null when no row queued a statement.
        return list;
    }

    public List<String> getCallBackPeedingUserSqlList(boolean isAll,
            String todoUnids, String userUnid) {
        String todoUnid[] = null;
        if (isAll) {
            todoUnid = getTodoUnits(userUnid);
        } else {
            // In explicit mode an empty id list returns null before any query runs.
            if (StringUtils.isEmpty(todoUnids)) {
                return null;
            }
            todoUnid = todoUnids.split(",");
        }
        // getTodoUnits returns null when it finds no to-dos for the user.
        if (todoUnid == null) {
            return null;
        }
        List<String> list = null;
        String oldproxyUserUnid = null;
        String temTodoUnids = "";
        for (int i = 0; i < todoUnid.length; i++) {
            if (i == 0) {
                temTodoUnids = new StringBuilder("'").append(StringEscapeUtils.escapeSql(todoUnid[i]))
                        .append("'").toString();
            } else {
                temTodoUnids = new StringBuilder(temTodoUnids).append(",")
                        .append("'").append(StringEscapeUtils.escapeSql(todoUnid[i])).append("'").toString();
            }
        }
        // Columns 0, 1, 3, 4 and 5 are read below by index, so the select order must stay in step
        // with those reads.
        String sql = new StringBuilder("select i.instance_node_transactor_0,")
                .append("i.instance_node_proxy_0,todo.todo_proxy_id,todo.todo_unid,i.instance_unid,i.instance_current_node_unid from ucap_fw_todo todo ,")
                .append("ucap_fw_flow_instance i where i.instance_unid =todo.todo_flow_instance_id ")
                .append("and todo.todo_unid in (").append(temTodoUnids)
                .append(")").toString();
        String results[][] = dbUtil.executeQuery(sql);
        // Row 0 is skipped here as in every other query read in this class.
        for (int m = 1; m < results.length; m++) {
            String instance_node_transactor_0 = results[m][0];
            String instance_node_proxy_0 = results[m][1];
            String tem_todo_unid = results[m][3];
            String instance_unid = results[m][4];
            String instance_current_node_unid = results[m][5];
            // Rows with no proxy list, and rows where the user has no proxy in their own slot,
            // produce no statements.
            if (StringUtils.isEmpty(instance_node_proxy_0)) {
                continue;
            }
            oldproxyUserUnid = getPeedingUserUnid(instance_node_transactor_0,
                    instance_node_proxy_0, userUnid);
            if (StringUtils.isEmpty(oldproxyUserUnid)) {
                continue;
            }
            // The list is created only once a row qualifies, so a call where no row qualifies
            // returns null rather than an empty list.
            if (list == null) {
                list = new ArrayList<String>();
            }
            // 需要将proxy中指定的代办去掉处理
            String transactors[] = instance_node_transactor_0.split(",");
            // Split the same way getPeedingUserUnid splits it, so index i names the same slot in
            // both.
            String proxy_ids[] = instance_node_proxy_0.split("~!@");
            int n = 0;
            // This clears only the first slot that matches userUnid. The index is inside the proxy
            // array because getPeedingUserUnid found a non-empty proxy at this index or at a later
            // matching one.
            for (int i = 0; i < transactors.length; i++) {
                if (transactors[i].equals(userUnid)) {
                    proxy_ids[i] = "";
                    break;
                }
            }
            // Rejoining keeps the cleared slot as an empty position, so later proxies stay
            // aligned: ['P1', 'P2'] with slot 0 cleared becomes '~!@P2'.
            for (int i = 0; i < proxy_ids.length; i++) {
                if (i == 0) {
                    instance_node_proxy_0 = proxy_ids[i];
                } else {
                    instance_node_proxy_0 = new StringBuilder(
                            instance_node_proxy_0).append("~!@")
                            .append(proxy_ids[i]).toString();
                }
            }
            // 去掉代办人列表末尾多余的分隔符
            if (StringUtils.isNotEmpty(instance_node_proxy_0)) {
                // Clearing the last slot leaves trailing separators, which are stripped here:
                // '~!@P' with slot 1 cleared becomes '~!@' and then ''.
                boolean flag = false;
                do {
                    if (instance_node_proxy_0.endsWith("~!@")) {
                        instance_node_proxy_0 = instance_node_proxy_0.substring(
                                0, instance_node_proxy_0.length() - 3);
                    }
                    flag = instance_node_proxy_0.endsWith("~!@");
                } while (flag);
            }
            // instance_doc_all_transactor_0 is overwritten rather than appended to. It becomes the
            // transactors followed by the remaining proxies, with commas throughout. When no proxy
            // is left, it equals the transactor list.
            if (StringUtils.isNotEmpty(instance_node_proxy_0)) {
                instance_node_transactor_0 = new StringBuilder(
                        instance_node_transactor_0).append(",")
                        .append(instance_node_proxy_0.replace("~!@", ","))
                        .toString();
            }
            // 增加update ucap_fw_flow_instance表instance_node_proxy_0（代办表）
            sql = new StringBuilder(
                    "update ucap_fw_flow_instance set instance_node_proxy_0='")
                    .append(StringEscapeUtils.escapeSql(instance_node_proxy_0))
                    .append("'")
                    .append(",instance_doc_all_transactor_0='")
                    .append(StringEscapeUtils.escapeSql(instance_node_transactor_0))
                    .append("' where ")
                    .append("instance_unid = (select todo_flow_instance_id from ucap_fw_todo where todo_unid='")
                    .append(StringEscapeUtils.escapeSql(tem_todo_unid)).append("')").toString();
            // With no proxy left, the proxy column is written as an empty string and
            // instance_doc_all_transactor_0 as the plain transactor list.
            list.add(sql);
            String log_next_transactor_id = "";
            String log_next_transactor_name = "";
            // The log entry is rebuilt from the transactors alone. A null or empty getCn result
            // leaves that name out of the list while the id stays in.
            for (int i = 0; i < transactors.length; i++) {
                log_next_transactor_id = new StringBuilder(
                        log_next_transactor_id).append(transactors[i])
                        .append(",").toString();
                String[] tempStrings = interfaceWF.getCn(transactors[i].split(","), "0",
                        interfaceArgs);
                if(tempStrings!=null&&tempStrings.length>0){
                    log_next_transactor_name = new StringBuilder(
                            log_next_transactor_name).append(tempStrings[0])
                            .append(",").toString();
                }
            }
            // Ids and names are trimmed separately because a skipped name can leave the name list
            // shorter, or empty, while the id list is not.
            if (StringUtils.isNotEmpty(log_next_transactor_id)) {
                log_next_transactor_id = log_next_transactor_id.substring(0,
                        log_next_transactor_id.length() - 1);
            }
            if (StringUtils.isNotEmpty(log_next_transactor_name)) {
                log_next_transactor_name = log_next_transactor_name.substring(
                        0, log_next_transactor_name.length() - 1);
            }
            // 增加update ucap_fw_log表log中的log_next_transactor_id（办理人表）
            sql = new StringBuilder(
                    "update ucap_fw_log set log_next_transactor_id = '")
                    .append(StringEscapeUtils.escapeSql(log_next_transactor_id))
                    .append("',log_next_transactor_name='")
                    .append(StringEscapeUtils.escapeSql(log_next_transactor_name)).append("' ")
                    .append(" where log_flow_instance_id='")
                    .append(StringEscapeUtils.escapeSql(instance_unid)).append("'")
                    .append(" and log_next_step_id='")
                    .append(StringEscapeUtils.escapeSql(instance_current_node_unid)).append("'").toString();
            // The log row is chosen as in the add path: this instance's row whose next step is the
            // current node.
            list.add(sql);
            // 增加update ucap_fw_todo表中的todo_proxy_id（办理人表）
            String todo_proxy_name = "";
            // The proxy names follow the same positional comma rules as in the add path, and the
            // list stays empty when no proxy remains.
            if (StringUtils.isNotEmpty(instance_node_proxy_0)) {
                String[] instance_node_proxy_0s = instance_node_proxy_0.split("~!@");
                for (int i = 0; i < instance_node_proxy_0s.length; i++) {
                    if (StringUtils.isNotEmpty(instance_node_proxy_0s[i])) {
                        if (i == 0) {
                            todo_proxy_name = interfaceWF.getCn(instance_node_proxy_0s[i]
                                    .split(","), "0", interfaceArgs)[0];
                        } else {
                            todo_proxy_name = new StringBuilder(String.valueOf(todo_proxy_name))
                                    .append(",")
                                    .append(interfaceWF.getCn(instance_node_proxy_0s[i]
                                            .split(","), "0", interfaceArgs)[0])
                                    .toString();
                        }
                    } else if (i > 0) {
                        todo_proxy_name = new StringBuilder(String.valueOf(todo_proxy_name))
                                .append(",").toString();
                    }
                }
            }
            String todo_transactor_name = "";
            if (StringUtils.isNotEmpty(instance_node_transactor_0)) {
                String[] instance_node_transactor_0s = instance_node_transactor_0.split(",");
                for (int i = 0; i < instance_node_transactor_0s.length; i++) {
                    if (StringUtils
                            .isNotEmpty(instance_node_transactor_0s[i])) {
                        if (i == 0) {
                            todo_transactor_name = interfaceWF.getCn(instance_node_transactor_0s[i]
                                    .split(","), "0", interfaceArgs)[0];
                        } else {
                            todo_transactor_name = new StringBuilder(
                                    String.valueOf(todo_transactor_name))
                                    .append(",")
                                    .append(interfaceWF.getCn(instance_node_transactor_0s[i]
                                            .split(","), "0", interfaceArgs)[0])
                                    .toString();
                        }
                    } else {
                        todo_transactor_name = new StringBuilder(
                                String.valueOf(todo_transactor_name)).append(",").toString();
                    }
                }
            }
            sql = new StringBuilder(
                    "update ucap_fw_todo set todo_proxy_id ='")
                    .append(StringEscapeUtils.escapeSql(instance_node_proxy_0.replace("~!@", ",")))
                    .append("',")
                    .append("todo_proxy_name='").append(StringEscapeUtils.escapeSql(todo_proxy_name))
                    .append("',")
                    .append("todo_transactor_id='")
                    .append(StringEscapeUtils.escapeSql(instance_node_transactor_0))
                    .append("',").append("todo_transactor_name='")
                    .append(StringEscapeUtils.escapeSql(todo_transactor_name))
                    .append("' where todo_unid='").append(StringEscapeUtils.escapeSql(tem_todo_unid))
                    .append("'").toString();
            list.add(sql);

        }
        // null when no row qualified. Otherwise the list holds three statements for each
        // qualifying row.
        return list;
    }

}
