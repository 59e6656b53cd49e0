/*
 * Turns a parsed SQL write on a configured table into resource cache update entries. Each public
 * method reads column names and values from the ZQL statement into a map and passes it, with the
 * table's cache entry, to a private recursive method. An entry with both tables and dictValues set
 * is a parent: it derives an identifier and walks each related table's entry, optionally
 * translating the identifier through a numbered dictionary. Any other entry is a leaf and appends
 * one ResourceCacheUpdateBean with verb add, update or remove. FormSave application caches are
 * reloaded or removed along the way.
 */
package com.pelnetro.ucap.resourcecache.observer;

import com.pelnetro.ucap.frame.util.GlobalUtils;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.resourcecache.ResourceCacheBean;
import com.pelnetro.ucap.resourcecache.ResourceCacheContext;
import com.pelnetro.ucap.session.IGlobalResource;
import com.pelnetro.ucap.web.form.FormSave;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.gibello.zql.ZConstant;
import org.gibello.zql.ZDelete;
import org.gibello.zql.ZExp;
import org.gibello.zql.ZExpression;
import org.gibello.zql.ZInsert;
import org.gibello.zql.ZUpdate;

public class ObserverManager implements IObserverManager {

    /**
     * Shared by all calls on this instance and not cleared here, so each returned list also holds
     * entries from earlier calls; recursive calls add to the same list that the top call returns.
     */
    private List<ResourceCacheUpdateBean> resultList = new ArrayList<ResourceCacheUpdateBean>();

    /**
     * 根据插入的列值生成"add"缓存更新项，关联表递归处理
     */
    private Object doInsert(String punid, ResourceCacheBean rb,
            HashMap<String, String> map)
    {

        // punid is the identifier passed down by a parent call, or null at the top. The models
        // cache for this entry's main table is reloaded first, keyed by the value of its primary
        // key column, which is null if the INSERT did not set that column.
        String type = null;
        String cacheKey = rb.getCacheKey();
        String pkName = rb.getPkName();// 本表的主键
        String tables = rb.getTables();
        String strDictValues = rb.getDictValues();
        String strDictKeys = rb.getDictKeys();
        // 刷新models缓存
        FormSave.reloadApplicationCache(null,
                rb.getMainTable(), map.get(pkName), "1");
        // 如果存在表属性
        if (!StringUtils.isEmpty(tables)
                && !StringUtils.isEmpty(strDictValues)) {

            // Parent branch: punid is recomputed here on every path, so any value passed in by a
            // caller is replaced.
            String cacheDict = rb.getCacheDict();

            // 存在信息维护的唯一标识
            if (StringUtils.isNotEmpty(cacheKey)) {

                // Example with cacheKey CODE and map {ID:5, CODE:a}: with cacheDict set, the
                // identifier becomes gr.getData("a", "CODE"); without cacheDict it is "a"; with
                // CODE absent or empty it is "5".
                String punidValue = map.get(cacheKey);
                if (StringUtils.isEmpty(punidValue)) {
                    // 如果没有关联标识字段的值，选取主键作为唯一标识
                    punid = map.get(pkName);
                } else {
                    if (StringUtils.isNotEmpty(cacheDict)) {
                        // cacheDict must parse as an int, otherwise a NumberFormatException leaves
                        // this method.
                        IGlobalResource gr = GlobalUtils.getResource(
                                null, Integer.parseInt(cacheDict));
                        punid = gr.getData(punidValue, cacheKey);

                    } else {
                        punid = punidValue;
                    }
                }
            }
            // 业务数据来源于公共数据表
            else {
                // 拿到主键
                if (StringUtils.isNotEmpty(pkName)) {
                    punid = map.get(pkName);

                } else {
                    System.out.println("缓存配置缺少关键主键或外键信息！");
                    // Returns without adding an entry for this table or any related table.
                    return this.resultList;
                }
            }

            // Empty tokens are kept, so "1,,2" gives three entries paired by position with tns.
            String[] tns = StringUtils.splitPreserveAllTokens(tables, ",");
            String[] dictValues = StringUtils.splitPreserveAllTokens(strDictValues, ",");
            String[] dictKeys = StringUtils.splitPreserveAllTokens(strDictKeys, ",");
            ResourceCacheContext rcc = ResourceCacheContext.newInstance();

            // tables, dictValues and dictKeys are paired by position, so the last two need at
            // least as many comma entries as tables.
            for (int i = 0; i < tns.length; i++) {
                String tn = tns[i];
                String dictValue = dictValues[i];
                String dictKey = dictKeys[i];
                // Related tables are found by their own main table name; names with no configured
                // entry are skipped.
                ResourceCacheBean res = rcc.getCfg()
                        .getResourceCacheBean(tn);
                if (res == null) {
                    continue;
                }
                type = res.getType();
                // The same column map is passed down, so the related entry's pkName and cacheKey
                // are looked up among this statement's columns. With dictValue "7" and dictKey
                // "ID", an identifier p becomes gr.getData(p, "ID") for that table.
                String subPunid = punid;
                if (StringUtils.isNotEmpty(dictValue)) {
                    // 获取对应的字典缓存
                    IGlobalResource gr = GlobalUtils.getResource(
                            null, Integer.parseInt(dictValue));
                    // The translated value is used for this related table only; the next table
                    // starts from the original.
                    subPunid = gr.getData(punid, dictKey);
                }

                // 增加配置
                this.doInsert(subPunid, res, map);

            }
        }else{
            // 如果没有表属性，说明是子表业务数据直接加缓存
            type = rb.getType();
            
            // A leaf uses an identifier from its parent unchanged. Only when none is given does it
            // read one from the map, taking the cacheKey column when cacheKey is set, with no
            // fallback to the primary key.
            if (StringUtils.isEmpty(punid)) {
                // 存在信息维护的唯一标识
                if (StringUtils.isNotEmpty(cacheKey)) {
                    punid = map.get(cacheKey);
                } else {
                    // 业务数据来源于公共数据表
                    if (StringUtils.isNotEmpty(pkName)) {
                        punid = map.get(pkName);
    
                    } else {
                        System.out.println("缓存配置缺少关键主键或外键信息！");
                        return this.resultList;
                    }
                }
            }
            // 业务数据直接增加缓存
                ResourceCacheUpdateBean rcub = new ResourceCacheUpdateBean();
                // Example: INSERT INTO T (ID, NAME) VALUES ('5','x') on a leaf with pkName ID and
                // no cacheKey adds {punid 5, rb's type, add}.
                rcub.setPunid(punid);
                rcub.setType(type);
                rcub.setVerb("add");
                this.resultList.add(rcub);
        }

        return this.resultList;

    }

    @Override
    public Object doInsert(Observable observable, ZInsert ins,
            String sql, ResourceCacheBean rb)
    {

        // Column i pairs with value i, so the values vector needs at least as many entries as
        // there are columns. Keys keep the SQL's spelling and HashMap lookups are case-sensitive,
        // so pkName and cacheKey must match that spelling.
        HashMap<String, String> map = new HashMap<String, String>();
        Vector columns = ins.getColumns();
        Vector values = ins.getValues();
        for (int i = 0; i < columns.size(); i++) {
            String mKey = columns.elementAt(i).toString();
            // Strips one leading and one trailing single quote from the value text: "'abc'"
            // becomes "abc", and an unquoted 5 stays 5.
            String mValue = (values.elementAt(i).toString()).replaceAll(
                    "(^')|('$)", "");
            map.put(mKey, mValue);
        }

        // Starts with no identifier, so the recursive method derives it from the map.
        return this.doInsert(null, rb, map);
    }

    /**
     * 根据更新的字段值生成"update"缓存更新项，关联表递归处理
     */
    private Object doUpdate(String punid, ResourceCacheBean rb,
            HashMap<String, String> map)
    {
        // The walk runs inside one try block: a ResourceException is printed and the list
        // collected so far is returned.
        try {
            String type = null;
            String cacheKey = rb.getCacheKey();
            String pkName = rb.getPkName();// 本表的主键
            String tables = rb.getTables();
            String strDictValues = rb.getDictValues();
            String strDictKeys = rb.getDictKeys();
            // 刷新models缓存
            FormSave.reloadApplicationCache(null,
                    rb.getMainTable(), map.get(pkName), "1");
            // 如果存在表属性
            if (!StringUtils.isEmpty(tables)
                    && !StringUtils.isEmpty(strDictValues)) {

                String cacheDict = rb.getCacheDict();

                // 存在信息维护的唯一标识
                if (StringUtils.isNotEmpty(cacheKey)) {
                    String punidValue = map.get(cacheKey);
                    // Unlike doInsert, a cacheKey column present in the statement is used as is,
                    // without cacheDict translation, even if its value is empty. Otherwise the
                    // primary key value is translated through cacheDict when cacheDict is set.
                    if (map.containsKey(cacheKey)) {
                        punid = map.get(cacheKey);
                    } else {
                        // 如果正文字段没有更改，取唯一标识是为了查找资源表唯一表示
                        punidValue = map.get(pkName);
                        if (StringUtils.isNotEmpty(cacheDict)) {
                            IGlobalResource gr = GlobalUtils.getResource(
                                    null, Integer.parseInt(cacheDict));
                            punid = gr.getData(punidValue, cacheKey);
                        }else{
                            punid = punidValue;
                        }
                    }

                }
                // 业务数据来源于公共数据表
                else {
                    // 拿到主键
                    if (StringUtils.isNotEmpty(pkName)) {
                        punid = map.get(pkName);

                    } else {
                        System.out.println("缓存配置缺少关键主键或外键信息！");
                        return this.resultList;
                    }
                }

                // Uses the same positional pairing of tables, dictValues and dictKeys as doInsert.
                String[] tns = StringUtils.splitPreserveAllTokens(tables, ",");
                String[] dictValues = StringUtils.splitPreserveAllTokens(strDictValues, ",");
                String[] dictKeys = StringUtils.splitPreserveAllTokens(strDictKeys, ",");
                ResourceCacheContext rcc = ResourceCacheContext.newInstance();

                for (int i = 0; i < tns.length; i++) {
                    String tn = tns[i];
                    String dictValue = dictValues[i];
                    String dictKey = dictKeys[i];
                    ResourceCacheBean res = rcc.getCfg()
                            .getResourceCacheBean(tn);
                    if (res == null) {
                        continue;
                    }
                    type = res.getType();
                    // Each related table starts from the parent's identifier; only a non-empty
                    // dictValue translates it, and only for that table.
                    String subPunid = punid;
                    if (StringUtils.isNotEmpty(dictValue)) {
                        // 获取对应的字典缓存
                        IGlobalResource gr = GlobalUtils.getResource(
                                null, Integer.parseInt(dictValue));
                        subPunid = gr.getData(punid, dictKey);
                    }

                    // 更新配置
                    this.doUpdate(subPunid, res, map);

                }
            } else {
                // 如果没有表属性，说明是子表业务数据直接更新缓存
                type = rb.getType();
                String cacheDict = rb.getCacheDict();
                // A leaf uses an identifier passed by a parent unchanged; otherwise the primary
                // key value is the default, which the cacheKey rules below may replace.
                if (StringUtils.isEmpty(punid)) {
                    // 重新获取punid
                    String pkValue = null;
                    String punidValue = null;
                    // 标识是否已变化
                    boolean isChange = false;
                    if (StringUtils.isNotEmpty(pkName)) {
                        pkValue = map.get(pkName);
                        punid = pkValue;
                    }
                    // 存在信息维护的唯一标识
                    if (StringUtils.isNotEmpty(cacheKey)) {
                        // 标识字段被修改时，清除旧标识对应的缓存并重新加载
                        if (map.containsKey(cacheKey)) {
                            // Example: UPDATE T SET CODE='b' WHERE ID='5' with cacheKey CODE and
                            // cacheDict set. oldPunid is gr.getData("5", "CODE"); if that is not
                            // "b", oldPunid is removed from this type's resource cache and then
                            // fetched again, and the reported identifier is "b".
                            punidValue = map.get(cacheKey);
                            // The stored identifier is read only when cacheDict is configured.
                            String oldPunid = null;
                            if (StringUtils.isNotEmpty(cacheDict)) {
                                IGlobalResource gr = GlobalUtils.getResource(
                                        null, Integer.parseInt(cacheDict));
                                oldPunid = gr.getData(pkValue, cacheKey);
                            }
                            if (pkValue != null && StringUtils.isNotEmpty(cacheDict)) {
                                // With no primary key in the WHERE or no cacheDict, isChange
                                // stays false and nothing is reloaded.
                                if (!StringUtils.equals(punidValue, oldPunid)) {
                                    isChange = true;
                                }
                            }
                            if (isChange) {
                                ResourceContext rc = null;
                                rc = ResourceContext.newInstance();
                                rc.getResourceCache(type).removeResourceById(
                                        oldPunid);
                                rc.getResourceCache(type).getResource(
                                        oldPunid);
                            }
                            // Whether or not the value changed, the identifier reported is the new
                            // cacheKey value from the statement.
                            punid = punidValue;
                        }

                        // 业务数据来源于公共数据表
                        else if (StringUtils.isNotEmpty(cacheDict)) {
                            // 获取对应的字典缓存
                            IGlobalResource gr = GlobalUtils.getResource(
                                    null, Integer.parseInt(cacheDict));
                            // When the statement does not touch the cacheKey column, the
                            // identifier is looked up from the primary key value through
                            // cacheDict.
                            punid = gr.getData(pkValue, cacheKey);
                        } else {
                            punid = pkValue;
                        }
                    }
                }
                // Example: UPDATE T SET NAME='b' WHERE ID='5' on a leaf with pkName ID and no
                // cacheKey adds {punid 5, rb's type, update}.
                ResourceCacheUpdateBean rcub = new ResourceCacheUpdateBean();
                rcub.setPunid(punid);
                rcub.setType(type);
                rcub.setVerb("update");
                this.resultList.add(rcub);

            }

        } catch (ResourceException e) {
            e.printStackTrace();
        }
        return this.resultList;
    }

    /**
     * Puts the first operand pair of each condition joined by AND into map; the parser nests
     * "a AND b AND c" as (a AND b) AND c, so nested ANDs are walked too.
     */
    private void putAndOperands(ZExpression expression, Map<String, String> map)
    {
        // Operands that are not expressions, such as bare constants, are skipped.
        Vector vetor = expression.getOperands();
        for (int j = 0; j < vetor.size(); j++) {
            Object sub = vetor.elementAt(j);
            if (!(sub instanceof ZExpression)) {
                continue;
            }
            ZExpression subExp = (ZExpression) sub;
            if ("AND".equalsIgnoreCase(subExp.getOperator())) {
                putAndOperands(subExp, map);
            } else if (subExp.getOperands().size() >= 2) {
                Vector subOps = subExp.getOperands();
                // Example: (ID='5' AND CODE='a') AND X='1' gives ID -> 5, CODE -> a and X -> 1; a
                // repeated column keeps the last value seen.
                map.put(subOps.elementAt(0).toString(), (subOps.elementAt(1)
                        .toString()).replaceAll("(^')|('$)", ""));
            }
        }
    }

    @Override
    public Object doUpdate(Observable observable, ZUpdate upd,
            String sql, ResourceCacheBean rb)
    {

        HashMap<String, String> map = new HashMap<String, String>();
        // Only the first operand pair of the WHERE is read: "ID = '5'" gives ID -> 5. Under AND
        // the first operand pair of each sub-condition is read, nested ANDs included.
        ZExp zExp = upd.getWhere();
        // With no WHERE, or a WHERE that is not a ZExpression, the map holds only the SET columns.
        if (zExp instanceof ZExpression) {
            ZExpression expression = (ZExpression) zExp;

            Vector vetor = expression.getOperands();
            if ("AND".equalsIgnoreCase(expression.getOperator())) {
                putAndOperands(expression, map);
            }
            // 只取条件中的第一对操作数
            else if (vetor.size() >= 2) {
                int i = 0;
                String mKey = vetor.elementAt(i).toString();
                String mValue = (vetor.elementAt(i + 1).toString())
                        .replaceAll("(^')|('$)", "");
                map.put(mKey, mValue);
            }
        }

        // SET values are added after the WHERE pairs, so a column in both keeps its new value: SET
        // ID='6' WHERE ID='5' leaves ID -> 6.
        Hashtable<String, ZConstant> table = upd.getSet();
        Iterator<String> it = table.keySet().iterator();
        while (it.hasNext()) {
            String cname = it.next();
            Object value = table.get(cname);
            // Only constant SET values are kept; computed values such as COUNT+1 are skipped.
            if (value instanceof ZConstant) {
                ZConstant zc = (ZConstant) value;

                String cvalue = zc.getValue();

                map.put(cname, cvalue);
            }
        }

        // Starts with no identifier; the map may mix WHERE and SET columns.
        return this.doUpdate(null, rb, map);
    }

    /**
     * 根据删除条件生成"remove"缓存更新项，关联表递归处理
     */
    private Object doDelete(String punid, ResourceCacheBean rb,
            Map<String, String> map)
    {

        // Follows the same parent and leaf walk as doInsert. FormSave.removeApplicationCache runs
        // at the end for each entry that does not return early, after its related tables when it
        // is a parent.
        String type = null;
        String cacheKey = rb.getCacheKey();
        String pkName = rb.getPkName();// 本表的主键
        String tables = rb.getTables();
        String strDictValues = rb.getDictValues();
        String strDictKeys = rb.getDictKeys();
        // 如果存在表属性
        if (!StringUtils.isEmpty(tables)
                && !StringUtils.isEmpty(strDictValues)) {

            String cacheDict = rb.getCacheDict();

            // 存在信息维护的唯一标识
            if (StringUtils.isNotEmpty(cacheKey)) {

                // Example: DELETE FROM T WHERE ID='5' with cacheKey CODE absent from the WHERE
                // gives the identifier "5".
                String punidValue = map.get(cacheKey);
                if (StringUtils.isEmpty(punidValue)) {
                    // 如果没有关联标识字段的值，证明数据库删除数据的代码中使用的是主键,所以选取主键作为唯一标识
                    punid = map.get(pkName);
                } else {
                    if (StringUtils.isNotEmpty(cacheDict)) {
                        // 获取对应的字典缓存
                        IGlobalResource gr = GlobalUtils.getResource(
                                null, Integer.parseInt(cacheDict));
                        punid = gr.getData(punidValue, cacheKey);

                    } else {
                        punid = punidValue;
                    }
                }
            }
            // 业务数据来源于公共数据表
            else {
                // 拿到主键
                if (StringUtils.isNotEmpty(pkName)) {
                    punid = map.get(pkName);

                } else {
                    System.out.println("缓存配置缺少关键主键或外键信息！");
                    return this.resultList;
                }
            }

            String[] tns = StringUtils.splitPreserveAllTokens(tables, ",");
            String[] dictValues = StringUtils.splitPreserveAllTokens(strDictValues, ",");
            String[] dictKeys = StringUtils.splitPreserveAllTokens(strDictKeys, ",");
            ResourceCacheContext rcc = ResourceCacheContext.newInstance();

            // Related entries are all handled before this entry's own application cache removal
            // below.
            for (int i = 0; i < tns.length; i++) {
                String tn = tns[i];
                String dictValue = dictValues[i];
                String dictKey = dictKeys[i];
                ResourceCacheBean res = rcc.getCfg()
                        .getResourceCacheBean(tn);
                if (res == null) {
                    continue;
                }
                type = res.getType();
                String subPunid = punid;
                if (StringUtils.isNotEmpty(dictValue)) {
                    // 获取对应的字典缓存
                    IGlobalResource gr = GlobalUtils.getResource(
                            null, Integer.parseInt(dictValue));
                    subPunid = gr.getData(punid, dictKey);
                }

                // 删除关联配置
                this.doDelete(subPunid, res, map);

            }
        } else {
            String cacheDict = rb.getCacheDict();
            // 如果没有表属性，说明是子表业务数据直接删除缓存
            type = rb.getType();

            if (StringUtils.isEmpty(punid)) {
                // 重新获取punid
                String pkValue = null;
                String punidValue = null;
                if (StringUtils.isNotEmpty(pkName)) {
                    pkValue = map.get(pkName);
                    punid = pkValue;
                }
                // 存在信息维护的唯一标识
                if (StringUtils.isNotEmpty(cacheKey)) {
                    punidValue = map.get(cacheKey);
                    // Unlike doUpdate, a missing cacheKey value falls back to the primary key
                    // value, which is then translated through cacheDict when set. WHERE ID='5'
                    // with cacheKey CODE and cacheDict set yields gr.getData("5", "CODE").
                    if (StringUtils.isEmpty(punidValue)) {
                        // 没有标识值时使用主键值
                        punidValue = pkValue;
                    }
                    // 业务数据来源于公共数据表
                    if (StringUtils.isNotEmpty(cacheDict)) {
                        // 获取对应的字典缓存
                        IGlobalResource gr = GlobalUtils.getResource(
                                null, Integer.parseInt(cacheDict));
                        //由punidValue和标识cacheKey得到punid
                        punid = gr.getData(punidValue, cacheKey);

                    } else {
                        punid = punidValue;
                    }
                }
            }
            // 业务数据直接删除缓存
            ResourceCacheUpdateBean rcub = new ResourceCacheUpdateBean();
            rcub.setPunid(punid);
            rcub.setType(type);
            // Example: DELETE FROM T WHERE ID='5' on a leaf with pkName ID and no cacheKey adds
            // {punid 5, rb's type, remove}.
            rcub.setVerb("remove");

            this.resultList.add(rcub);

        }

        // Uses this entry's pkName against the original statement's map, so a related table's key
        // is found only if the WHERE names that table's primary key column.
        FormSave.removeApplicationCache(rb.getMainTable(),
                map.get(pkName), null);
        return this.resultList;
    }

    @Override
    public Object doDelete(Observable observable, ZDelete del,
            String sql, ResourceCacheBean rb)
    {
        // With no WHERE expression the map stays empty, so every column lookup below gives null.
        Map<String, String> map = new HashMap<String, String>();
        ZExp zExp = del.getWhere();
        if (zExp instanceof ZExpression) {
            ZExpression expression = (ZExpression) zExp;

            Vector vetor = expression.getOperands();
            if ("AND".equalsIgnoreCase(expression.getOperator())) {
                putAndOperands(expression, map);
            } else if (vetor.size() >= 2) {
                // Steps two at a time, pairing operand i with i+1; with an odd operand count the
                // last operand is skipped.
                for (int i = 0; i + 1 < vetor.size(); i++, i++) {
                    String mKey = vetor.elementAt(i).toString();
                    String mValue = (vetor.elementAt(i + 1).toString())
                            .replaceAll("(^')|('$)", "");

                    map.put(mKey, mValue);
                }
            }
        }
        // Starts with no identifier, so the recursive method derives it from the WHERE columns.
        return this.doDelete(null, rb, map);
    }

}
