/*
 * Receives SQL text from an Observable and turns INSERT, UPDATE and DELETE statements on
 * configured tables into cache refresh requests. Each string, alone or in a list, gets a closing
 * semicolon and loses multi-byte characters and the names to_char and to_number before ZQL parses
 * it. For a table whose ResourceCacheBean is marked dbObserved, an IObserverManager chosen by that
 * bean maps the statement to ResourceCacheUpdateBean entries, and a new ResourceCacheUpdater
 * applies them.
 */
package com.pelnetro.ucap.resourcecache.observer;

import com.pelnetro.ucap.resourcecache.ResourceCacheBean;
import com.pelnetro.ucap.resourcecache.ResourceCacheContext;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang.StringUtils;
import org.gibello.zql.ZDelete;
import org.gibello.zql.ZInsert;
import org.gibello.zql.ZStatement;
import org.gibello.zql.ZUpdate;
import org.gibello.zql.ZqlParser;

public class ResourceCacheObserver implements Observer {

    /**
     * Created on the first non-null notification and reused for every later statement, each time
     * re-initialised with that statement's bytes.
     */
    private ZqlParser zqlParser;

    @Override
    public void update(Observable o, Object arg) {

        if(arg == null){
            return;
        }
        if (zqlParser == null) {
            zqlParser = new ZqlParser();
        }
        List<String> sqlList = null;
        if(arg instanceof List){
            // Elements are not type-checked here; the String cast happens in the for-each header,
            // outside the per-statement try, so a non-String element ends the whole batch.
            sqlList = (List<String>)arg;
        }else if(arg instanceof String){
            sqlList = new ArrayList<String>();
            sqlList.add(arg.toString());
        }else{
            System.out.println("未知参数");
        }
        try{
            ResourceCacheContext rcc = ResourceCacheContext.newInstance();
            for(String sql:sqlList){
                try{
                // The parser reads a semicolon-terminated statement; the managers receive this sql
                // with its semicolon but without the filtering below.
                sql = sql + ";";

                //为了把中文去掉，使解析器不出错，只能这么做了。
                String newSql = validateString(sql);
                // Only the function names are removed and their parentheses stay, so to_char(d)
                // becomes (d), which parses as a plain expression.
                newSql = newSql.replaceAll("(to_char)|(to_number)","");
                ZStatement st =null;
                // A parse error is discarded and leaves st null, so the statement is skipped; a
                // SELECT parses but matches no branch below.
                try {
                    zqlParser.initParser(new ByteArrayInputStream(
                            newSql.getBytes()));
                    st = zqlParser.readStatement();
                }catch (Exception e){
                }

                if (st == null) {
                    continue;
                }
                String tableName = null;
                IObserverManager om = null;
                List<ResourceCacheUpdateBean> resultList = null;

                if (st instanceof ZInsert) {
                    final ZInsert ins = ((ZInsert) st);
                    tableName = ((ZInsert) st).getTable();
                    // An empty table name returns from the whole notification, so later statements
                    // in the list are not processed; the UPDATE and DELETE branches do the same.
                    if(StringUtils.isEmpty(tableName)){
                        return;
                    }
                    final ResourceCacheBean rb = rcc.getCfg().getResourceCacheBean(tableName);
                    if(rb != null && rb.isDbObserved()){
                        om = getObserverManager(rb);
                        resultList = (List<ResourceCacheUpdateBean>)om.doInsert(o, ins, sql, rb);
                    }

                } else if (st instanceof ZUpdate) {
                    final ZUpdate upd = (ZUpdate) (st);
                    tableName = upd.getTable();
                    if(StringUtils.isEmpty(tableName)){
                        return;
                    }
                    final ResourceCacheBean rb = rcc.getCfg().getResourceCacheBean(tableName);
                    if(rb != null && rb.isDbObserved()){
                        om = getObserverManager(rb);
                        resultList = (List<ResourceCacheUpdateBean>)om.doUpdate(o, upd, sql, rb);
                    }
                } else if (st instanceof ZDelete) {
                    final ZDelete del = (ZDelete) st;
                    tableName = del.getTable();
                    if(StringUtils.isEmpty(tableName)){
                        return;
                    }
                    final ResourceCacheBean rb = rcc.getCfg().getResourceCacheBean(tableName);
                    if(rb != null && rb.isDbObserved()){
                        om = getObserverManager(rb);
                        resultList = (List<ResourceCacheUpdateBean>) om.doDelete(o, del, sql, rb);
                    }
                }
                if(resultList != null && resultList.size() > 0){
                    ICacheUpdater cu = new ResourceCacheUpdater();
                    cu.update(resultList);
                }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    //根据配置实例化不同的观察者管理器
    private IObserverManager getObserverManager(ResourceCacheBean rb) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        IObserverManager om = null;
        // With no class name configured the default ObserverManager is used; otherwise the named
        // class is loaded and built through its no-argument constructor, so every statement gets a
        // fresh manager. A missing class, or one that is not an IObserverManager, throws into the
        // per-statement catch.
        if(StringUtils.isEmpty(rb.getObserverManager())){
            om = new ObserverManager();
        }else{
            om = (IObserverManager)Class.forName(rb.getObserverManager()).newInstance();
        }
        return om;
    }

    //去掉字符串中的多字节字符（如汉字）
    public static String validateString(String sql) {
        // Keeps each character that encodes to a single byte in the platform default charset and
        // drops the others, so "name='张三';" becomes "name='';". Returns null when nothing is kept,
        // for example on an empty string.
        String s = null;
        String sResult = null;
        for (int i = 0; i < sql.length(); i++) {
            s = sql.substring(i, i + 1);
            if (s.getBytes().length>1) {
            }else{
                if(StringUtils.isEmpty(sResult)){
                    sResult = s;
                }else{
                    sResult = sResult+s;
                }
            }
        }
        return sResult;
    }

}
