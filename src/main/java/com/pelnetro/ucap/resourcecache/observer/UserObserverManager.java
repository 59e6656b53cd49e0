/*
 * Turns parsed INSERT, UPDATE and DELETE statements into cache refresh requests for tables
 * configured in ResourceCacheBean. Each public entry point builds a column-to-value map from the
 * statement, also reading user_login_name from the raw SQL for INSERT and UPDATE, and calls the
 * private worker of the same name with a null id. A config with both tables and dictValues set is
 * a parent: its worker records an entry, then derives an id for each configured child table and
 * recurses; other configs record a single entry. Every entry goes into one shared list.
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
import java.util.List;
import java.util.Observable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.gibello.zql.ZConstant;
import org.gibello.zql.ZDelete;
import org.gibello.zql.ZExp;
import org.gibello.zql.ZExpression;
import org.gibello.zql.ZInsert;
import org.gibello.zql.ZUpdate;

public class UserObserverManager implements IObserverManager {

    /**
     * Shared by every worker call, including recursive ones, and returned by each, so the caller
     * receives parent and child entries together; this class only appends to it and never clears
     * it.
     */
    private List<ResourceCacheUpdateBean> resultList = new ArrayList<ResourceCacheUpdateBean>();


    private Object doInsert(String punid, ResourceCacheBean rb, HashMap<String,String> map) {
        String type = null;
        String cacheKey = rb.getCacheKey();             //缓存主键字段（如为主字典表，有可能是type，roletype)
        String pkName = rb.getPkName();                 //表主键（如为主字典表，一般是punid）
        String tables = rb.getTables();                 //该cache配置所覆盖的表
        String strDictValues = rb.getDictValues();      //表表示该配置在缓存为字的时候，使用的字典是哪个字典
        String strDictKeys = rb.getDictKeys();          //表示该配置在获取字典值的时候，但使用的是哪个字典的时候，使用哪个字段来映射
        //不是主字典表
        if (!StringUtils.isEmpty(tables) && !StringUtils.isEmpty(strDictValues)) {
            String cacheDict = rb.getCacheDict();
            // A parent's id is the cacheKey column's value when the map holds a non-empty one,
            // translated through the cacheDict dictionary if set; otherwise the primary-key value
            // is used. For example, with cacheKey roletype, no cacheDict and roletype=admin in the
            // map, the id is admin.
            if(StringUtils.isNotEmpty(cacheKey)){
                String punidValue = map.get(cacheKey);
                if(StringUtils.isEmpty(punidValue)){
                    punid = map.get(pkName);
                }else{
                    if(StringUtils.isNotEmpty(cacheDict)){
                        // cacheDict and each dictValues item are dictionary numbers parsed with
                        // Integer.parseInt, so a non-numeric setting throws NumberFormatException
                        // out of the manager.
                        IGlobalResource gr = GlobalUtils.getResource(null, Integer.parseInt(cacheDict));
                        punid = gr.getData(punidValue,cacheKey);
                    }else{
                        punid = punidValue;
                    }
                }
            }else if(StringUtils.isNotEmpty(pkName)){
                punid = map.get(pkName);
            }else{
                // Without cacheKey or pkName no id can be found, so the list is returned without
                // an entry for this config.
                System.out.println("缓存配置缺少关键主键或外键信息！");
                return resultList;
            }
            ResourceCacheUpdateBean rcub = new ResourceCacheUpdateBean();
            rcub.setPunid(punid);
            rcub.setType(type);
            rcub.setVerb(ResourceCacheUpdateVerb.VERB_ADD);
            resultList.add(rcub);
            // The three lists are read by index: the i-th table uses the i-th dictionary and key,
            // so dictValues and dictKeys need at least as many items as tables or the loop throws.
            // StringUtils.split drops empty items, so a,,b gives two items and shifts the later
            // pairs.
            String[] tns = StringUtils.split(tables, ",");                  //映射表组
            String[] dictValues = StringUtils.split(strDictValues, ",");    //映射字典组
            String[] dictKeys = StringUtils.split(strDictKeys, ",");        //字典中使用的字段映射
            ResourceCacheContext rcc = ResourceCacheContext.newInstance();
            for (int i = 0;i < tns.length;i++) {
                String tn = tns[i];
                String dictValue = dictValues[i];
                String dictKey = dictKeys[i];
                // Tables without their own cache config are skipped; each child gets the same
                // statement map, and a child that is itself a parent recurses further.
                ResourceCacheBean res = rcc.getCfg().getResourceCacheBean(tn);
                if(res !=null){
                    type = res.getType();
                    String childPunid = punid;
                    if(StringUtils.isNotEmpty(dictValue)){
                        IGlobalResource gr = GlobalUtils.getResource(null, Integer.parseInt(dictValue));
                        // Each table is mapped from the parent's id, which punid keeps for the
                        // next table in the loop.
                        childPunid = gr.getData(punid,dictKey);
                    }
                    doInsert(childPunid, res, map);
                }
            }
        }else{
            //进入到子表内层层嵌套。子表没有配置子子表的情况下直接按照当前数据执行
            type = rb.getType();
            // A leaf uses the id passed down by its parent; only at the top level, where the id is
            // null, is it read from the map, preferring cacheKey over pkName. No dictionary
            // translation is applied here, unlike the UPDATE and DELETE leaves.
            if(StringUtils.isEmpty(punid)){
                if(StringUtils.isNotEmpty(cacheKey)){
                    punid = map.get(cacheKey);
                }else if(StringUtils.isNotEmpty(pkName)){
                    punid = map.get(pkName);
                }else{
                    System.out.println("缓存配置缺少关键主键或外键信息！");
                    return resultList;
                }
            }

            ResourceCacheUpdateBean rcub = new ResourceCacheUpdateBean();
            rcub.setPunid(punid);
            rcub.setType(type);
            rcub.setVerb(ResourceCacheUpdateVerb.VERB_ADD);
            resultList.add(rcub);

        }
        return resultList;
    }

    public Object doInsert(Observable observable, ZInsert ins, String sql,ResourceCacheBean rb) {
        HashMap<String,String> map = new HashMap<String,String>();
        Vector columns = ins.getColumns();
        Vector values = ins.getValues();
        // Columns and values are paired by position, and one leading and one trailing single quote
        // are stripped from each value, so 'abc' becomes abc; fewer values than columns makes
        // elementAt throw.
        for(int i = 0; i < columns.size();i++){
            String mKey = columns.elementAt(i).toString();
            String mValue = values.elementAt(i).toString().replaceAll("(^')|('$)", "");
            map.put(mKey, mValue);
        }
        // The parsed statement came from text with multi-byte characters removed, while sql still
        // holds them, so user_login_name read from sql keeps them and overrides the parsed value.
        HashMap<String,String> insertMap = getInsertMap(sql);
        if(insertMap.containsKey("user_login_name")){
            map.put("user_login_name", insertMap.get("user_login_name"));
        }
        return doInsert(null, rb, map);
    }

    private Object doUpdate(String punid, ResourceCacheBean rb, HashMap<String,String> map) {
        try{
            String type = null;
            String cacheKey = rb.getCacheKey();
            String pkName = rb.getPkName();
            String tables = rb.getTables();
            String strDictValues = rb.getDictValues();
            String strDictKeys = rb.getDictKeys();
            if (!StringUtils.isEmpty(tables) && !StringUtils.isEmpty(strDictValues)) {
                String cacheDict = rb.getCacheDict();
                // Unlike the INSERT and DELETE parents, an UPDATE parent takes the cacheKey value
                // untranslated whenever the map has that key, even if empty; only when the key is
                // absent is the primary-key value translated through cacheDict, or used as is
                // without one.
                if(StringUtils.isNotEmpty(cacheKey)){
                    String punidValue = map.get(cacheKey);
                    if(map.containsKey(cacheKey)){
                        punid = map.get(cacheKey);
                    }else{
                        punidValue = map.get(pkName);
                        if(StringUtils.isNotEmpty(cacheDict)){
                            IGlobalResource gr = GlobalUtils.getResource(null, Integer.parseInt(cacheDict));
                            punid = gr.getData(punidValue,cacheKey);
                        }else{
                            punid = punidValue;
                        }
                    }
                }else if(StringUtils.isNotEmpty(pkName)){
                    punid = map.get(pkName);
                }else{
                    System.out.println("缓存配置缺少关键主键或外键信息！");
                    return resultList;
                }
                ResourceCacheUpdateBean rcub = new ResourceCacheUpdateBean();
                rcub.setPunid(punid);
                rcub.setType(type);
                rcub.setVerb(ResourceCacheUpdateVerb.VERB_UPDATE);
                resultList.add(rcub);
                // Same indexed lists and recursion as the INSERT worker, with every child recorded
                // as an update.
                String[] tns = StringUtils.split(tables, ",");
                String[] dictValues = StringUtils.split(strDictValues, ",");
                String[] dictKeys = StringUtils.split(strDictKeys, ",");
                ResourceCacheContext rcc = ResourceCacheContext.newInstance();
                for (int i = 0;i < tns.length;i++) {
                    String tn = tns[i];
                    String dictValue = dictValues[i];
                    String dictKey = dictKeys[i];
                    ResourceCacheBean res = rcc.getCfg().getResourceCacheBean(tn);
                    if(res !=null){
                        type = res.getType();
                        String childPunid = punid;
                        if(StringUtils.isNotEmpty(dictValue)){
                            IGlobalResource gr = GlobalUtils.getResource(null, Integer.parseInt(dictValue));
                            childPunid = gr.getData(punid,dictKey);
                        }
                        doUpdate(childPunid, res, map);
                    }
                }
            }else{
                // At the top level the id starts as the primary key value. If cacheKey is
                // configured, it is then replaced by the cacheKey value or its dictionary
                // translation when either is available.
                type = rb.getType();
                String cacheDict = rb.getCacheDict();
                if(StringUtils.isEmpty(punid)){
                    String pkValue = null;
                    String punidValue = null;
                    if(StringUtils.isNotEmpty(pkName)){
                        pkValue = map.get(pkName);
                        punid = pkValue;
                    }
                    // When the map has the cacheKey column its value is used even if empty; when
                    // it is absent, the primary-key value is translated through cacheDict, or used
                    // directly without one.
                    if(StringUtils.isNotEmpty(cacheKey)){
                        if(map.containsKey(cacheKey)){
                            punidValue = map.get(cacheKey);
                            //判断一下主键是否改变，主键改变了，那原来的主键业务上忽略了
                            //a.punid_new:punid_old     更新punid
                             if(StringUtils.isNotEmpty(cacheDict)){
                                 IGlobalResource gr = GlobalUtils.getResource(null, Integer.parseInt(cacheDict));
                                 // The dictionary's current value for this primary key is compared
                                 // with the new cacheKey value. If they differ, that older cache entry is
                                 // evicted and reloaded before the request for the new value is
                                 // recorded.
                                 String oldPunid = gr.getData(pkValue,cacheKey);
                                 // For example, if the dictionary gives A for primary key 42 and
                                 // the statement sets the cache key to B, entry A is reloaded now
                                 // and B is recorded for the updater; a null lookup skips the
                                 // reload.
                                 if(oldPunid != null && !oldPunid.equals(punidValue)){
                                     // A ResourceException here jumps to the catch at the end, so
                                     // the list comes back without this leaf's entry.
                                     ResourceContext rc = ResourceContext.newInstance();
                                     rc.getResourceCache(type).removeResourceById(oldPunid);
                                     rc.getResourceCache(type).getResource(oldPunid);
                                 }
                             }
                            punid = punidValue;

                        }else if(StringUtils.isNotEmpty(cacheDict)){
                            IGlobalResource gr = GlobalUtils.getResource(null, Integer.parseInt(cacheDict));
                            punid = gr.getData(pkValue,cacheKey);
                        }else{
                            punid = pkValue;
                        }
                    }
                }
                ResourceCacheUpdateBean rcub = new ResourceCacheUpdateBean();
                rcub.setPunid(punid);
                rcub.setType(type);
                rcub.setVerb(ResourceCacheUpdateVerb.VERB_UPDATE);
                resultList.add(rcub);
            }
        }catch (ResourceException e){
            e.printStackTrace();
        }

        return resultList;
    }

    /**
     * WHERE operands are read as alternating column and value pairs. For example, punid = '1'
     * gives punid mapped to 1. With an odd operand count the last operand is left unpaired.
     */
    public Object doUpdate(Observable observable, ZUpdate upd, String sql, ResourceCacheBean rb) {
        HashMap<String,String> map = new HashMap<String,String>();
        // Only the top-level WHERE expression is read. For a = '1' AND b = '2' its operands are
        // the two comparisons themselves, so their printed forms become one pair rather than a and
        // b; a null or non-expression WHERE adds nothing.
        ZExp zExp = upd.getWhere();
        if(zExp instanceof ZExpression){
            ZExpression expression = (ZExpression)zExp;
            Vector vetor = expression.getOperands();
            if(vetor.size()>=2){
                for(int i = 0; i + 1 < vetor.size();i++,i++){
                    String mKey = vetor.elementAt(i).toString();
                    String mValue = vetor.elementAt(i+1).toString().replaceAll("(^')|('$)", "");
                    map.put(mKey, mValue);
                }
            }
        }
        // SET values are added after WHERE values, so for a column in both the map holds the new
        // value; only constant values are taken and a computed SET expression is skipped.
        Hashtable<String, ZConstant> table = upd.getSet();
        for (String cname : table.keySet()) {
           Object setValue = table.get(cname);
           if(!(setValue instanceof ZConstant)){
               continue;
           }
           ZConstant zc = (ZConstant) setValue;
            String cvalue = zc.getValue();
            map.put(cname,cvalue);
        }
        // As for INSERT, user_login_name is taken from the raw SQL text.
        HashMap<String,String> upMap = getUpdateMap(sql);
        if(upMap.containsKey("user_login_name")){
            map.put("user_login_name", upMap.get("user_login_name"));
        }
        return doUpdate(null, rb, map);
    }

    private Object doDelete(String punid,ResourceCacheBean rb,HashMap<String,String> map) {
        String type = null;
        String cacheKey = rb.getCacheKey();
        String pkName = rb.getPkName();
        String tables = rb.getTables();
        String strDictValues = rb.getDictValues();
        String strDictKeys = rb.getDictKeys();
        //不是主字典表
        if (!StringUtils.isEmpty(tables) && !StringUtils.isEmpty(strDictValues)) {
            String cacheDict = rb.getCacheDict();
            // Same id choice as the INSERT parent: a non-empty cacheKey value, translated through
            // cacheDict when set, otherwise the primary-key value.
            if(StringUtils.isNotEmpty(cacheKey)){
                String punidValue = map.get(cacheKey);
                if(StringUtils.isEmpty(punidValue)){
                    punid = map.get(pkName);
                }else{
                    if(StringUtils.isNotEmpty(cacheDict)){
                        IGlobalResource gr = GlobalUtils.getResource(null, Integer.parseInt(cacheDict));
                        punid = gr.getData(punidValue,cacheKey);
                    }else{
                        punid = punidValue;
                    }
                }
            }else if(StringUtils.isNotEmpty(pkName)){
                punid = map.get(pkName);
            }else{
                System.out.println("缓存配置缺少关键主键或外键信息！");
                return resultList;
            }
            ResourceCacheUpdateBean rcub = new ResourceCacheUpdateBean();
            rcub.setPunid(punid);
            rcub.setType(type);
            rcub.setVerb(ResourceCacheUpdateVerb.VERB_REMOVE);
            resultList.add(rcub);
            // Children are found and recorded as removals with the same indexed lists as the
            // INSERT worker; afterwards the application cache for these tables is cleared by the
            // primary-key value through FormSave.
            String[] tns = StringUtils.split(tables, ",");
            String[] dictValues = StringUtils.split(strDictValues, ",");
            String[] dictKeys = StringUtils.split(strDictKeys, ",");
            ResourceCacheContext rcc = ResourceCacheContext.newInstance();
            for (int i = 0;i < tns.length;i++) {
                String tn = tns[i];
                String dictValue = dictValues[i];
                String dictKey = dictKeys[i];
                ResourceCacheBean res = rcc.getCfg().getResourceCacheBean(tn);
                if(res !=null){
                    type = res.getType();
                    String childPunid = punid;
                    if(StringUtils.isNotEmpty(dictValue)){
                        IGlobalResource gr = GlobalUtils.getResource(null, Integer.parseInt(dictValue));
                        childPunid = gr.getData(punid,dictKey);
                    }
                    doDelete(childPunid, res, map);
                }
            }
            //Applicaton中缓存的东西删除******************************
            FormSave.removeApplicationCache(tables,map.get(pkName),null);

        }else{
            // A top-level delete leaf starts from the primary-key value; with cacheKey set it uses
            // that column's value, falling back to the primary-key value when empty, and
            // translates it through cacheDict when configured. For example, with pkName punid,
            // cacheKey roletype, cacheDict set, map punid=7 and no roletype, the id is
            // gr.getData("7", "roletype").
            String cacheDict = rb.getCacheDict();
            type = rb.getType();
            if(StringUtils.isEmpty(punid)){
                String pkValue = null;
                String punidValue = null;
                if(StringUtils.isNotEmpty(pkName)){
                    pkValue = map.get(pkName);
                    punid = pkValue;
                }
                if(StringUtils.isNotEmpty(cacheKey)){
                    punidValue = map.get(cacheKey);
                    if(StringUtils.isEmpty(punidValue)){
                        punidValue = pkValue;
                    }
                    if(StringUtils.isNotEmpty(cacheDict)){
                        IGlobalResource gr = GlobalUtils.getResource(null, Integer.parseInt(cacheDict));
                        punid = gr.getData(punidValue,cacheKey);
                    }else{
                        punid = punidValue;
                    }
                }
            }
            // Both branches record the removal before the application cache is cleared, and both
            // pass the raw primary-key value, not the resolved id, to FormSave.
            ResourceCacheUpdateBean rcub = new ResourceCacheUpdateBean();
            rcub.setPunid(punid);
            rcub.setType(type);
            rcub.setVerb(ResourceCacheUpdateVerb.VERB_REMOVE);
            resultList.add(rcub);
            //Applicaton中缓存的东西删除******************************
            FormSave.removeApplicationCache(tables,map.get(pkName),null);
        }

        return resultList;
    }
    public Object doDelete(Observable observable, ZDelete del, String sql, ResourceCacheBean rb) {
        // DELETE has no SET clause and its raw text is not read, so only the WHERE operand pairs,
        // matched as in doUpdate, fill the map.
        HashMap<String,String> map = new HashMap<String,String>();
        ZExp zExp = del.getWhere();
        if(zExp instanceof ZExpression){
            ZExpression expression = (ZExpression)zExp;
            Vector vetor = expression.getOperands();
            if(vetor.size()>=2){
                for(int i = 0; i + 1 < vetor.size();i++,i++){
                    String mKey = vetor.elementAt(i).toString();
                    String mValue = vetor.elementAt(i+1).toString().replaceAll("(^')|('$)", "");
                    map.put(mKey, mValue);
                }
            }
        }
        return doDelete(null,rb, map);
    }

    /**
     * Parses the raw INSERT text. For example, insert into t (a,b) values ('x','y'); gives a
     * mapped to x and b mapped to y. Keys and values are trimmed, so "(a, b)" yields the key "b". A
     * value containing a comma or parenthesis breaks the pairing.
     */
    private HashMap<String,String> getInsertMap(String source) {
        HashMap<String,String> map = new HashMap<String,String>();
        //将字段解析成数组"^([^\(]*\()|(\).*$)"
        String keyStr = source.replaceAll("^([^\\(]*\\()|(\\).*$)", "");
        String[] keys = StringUtils.split(keyStr, ",");
        //将值解析成数组
        String valueStr = source.replaceAll("([^(]*\\([^\\(]*\\()|(\\)[\\;]?$)", "");
        String[] values = StringUtils.split(valueStr, ",");
        // Columns without a matching value are skipped, and extra values are ignored.
        for (int i = 0;i< keys.length;i++) {
            if(i < values.length){
                String key = keys[i].trim();
                String value = values[i].trim().replaceAll("^\\'|\\'$", "");
                map.put(key, value);
            }
        }
        return map;
    }

    private HashMap<String,String> getUpdateMap(String source) {
        // Matches assignments of a quoted value preceded by a space or comma, in SET and WHERE
        // alike; in update t set name='Li',user_login_name = 'li' both pairs match.
        // StringUtils.split treats "='" as a set of separator characters and drops empty pieces,
        // so " name" and "Li" come out; an unquoted value such as x=5 is not matched.
        String regex = "([ |,][^(=| )]*[ ]*=[ ]*\\'[^']*\\')";
        HashMap<String,String> map = new HashMap<String,String>();
        Pattern p = Pattern.compile(regex,Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(source);
        while(m.find()){
            String g = m.group();
            String[] res = StringUtils.split(g, "='");
            String key = "";
            String value = "";
            // A match can begin with a comma, which is stripped from the key; an empty quoted
            // value maps the key to an empty string.
            if(res.length == 1){
                key = res[0].trim().replaceAll("^,", "");
            }else{
                key = res[0].trim().replaceAll("^,", "");
                value = res[1].trim().replaceAll("'", "");
            }
            map.put(key,value);
        }

        return map;
    }
}
