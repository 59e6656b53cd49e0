/*
 * Loads, adds, edits and deletes a user's business-trip proxy records in the ucap_out_proxy table
 * through the inherited JDBC template jt. Each method sets up jt through initJdbcTemplate, which
 * here also attaches a ResourceCacheObserver, and hands it back through recycleJdbcTemplate in a
 * finally block. doFindByPunid reads every row for a user, and setBeanInProxy keeps only the rows
 * whose time window covers the current moment. updateOutProxy and delOutProxy build SQL text from
 * escaped values, run it with auto-commit off and then commit, returning false instead of throwing
 * when a SQLException occurs.
 */
package com.pelnetro.ucap.platform.cache.user;

import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.IAuthorizedManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resourcecache.observer.ResourceCacheObserver;
import com.pelnetro.ucap.util.UNIDGenerate;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * <p>出差代理人管理</p>
 */
public class OutProxyManager extends ABaseManager implements IAuthorizedManager {

    private static final Log log = LogFactory.getLog(OutProxyManager.class);
    
    /*
     * (non-Javadoc)
     * 
     * @see com.pelnetro.ucap.resource.IAuthorizedManager#doFindByPunid(java.lang.String)
     */
    @Override
    public Object doFindByPunid(String punid) throws ManageException { 
        List<OutProxy> outProxyList = null;
        // 构建select sql
        String selectSql = "SELECT * FROM ucap_out_proxy WHERE proxy_user_unid='" + StringEscapeUtils.escapeSql(punid) + "'";
        try {
            initJdbcTemplate();
            // The result is read as a header row of column names followed by one row per record;
            // setBeanInProxy depends on that layout.
            String[][] rs = jt.queryForArray(selectSql);
            outProxyList = setBeanInProxy(rs);
        } catch (SQLException se) {
            log.error(se);
            // Database errors are logged and rethrown wrapped here, whereas the update and delete
            // methods return false instead.
            throw new ManageException(se);
        } finally {
            recycleJdbcTemplate();
        }

        return outProxyList;
    }
    
    /**
     * Turns the query grid into OutProxy beans. Returns null when there is no data row (a null
     * grid, or a header row only), and may return an empty list when every row falls outside its
     * time window.
     */
    private List<OutProxy> setBeanInProxy(String[][] subRSInProxy){
        List<OutProxy> list = null;
        if (subRSInProxy != null && subRSInProxy.length >= 2) {
            list = new ArrayList();
            OutProxy outProxy=null;
            String[] columnNames = subRSInProxy[0];
            boolean isFlag = false;
            // The current time is formatted as text so it can be compared with the stored begin
            // and end strings by plain string order, which follows time order when the stored
            // values use the same zero-padded yyyy-MM-dd HH:mm:ss layout.
            SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String mydateStr = myFormatter.format(new Date());
            
            for (int i = 1; i < subRSInProxy.length; i++) {
                outProxy = new OutProxy();
                // Column positions are looked up by exact name; a column absent from the result
                // gives -1, and the matching field is then left unset.
                int beginTimeIndex = 
                    ArrayUtils.indexOf(columnNames, "proxy_begin_time");
                int endTimeIndex = 
                    ArrayUtils.indexOf(columnNames, "proxy_end_time");                
                int noteIndex=ArrayUtils.indexOf(columnNames, "proxy_evection_note");
                int proxyUnidsIndex=ArrayUtils.indexOf(columnNames, "proxy_proxy_unids");
                int userUnidIndex=ArrayUtils.indexOf(columnNames, "proxy_user_unid");
                
                if (beginTimeIndex >= 0) {
                    outProxy.setBeginTime(subRSInProxy[i][beginTimeIndex]);
                }
                if(endTimeIndex >= 0){
                    outProxy.setEndTime(subRSInProxy[i][endTimeIndex]);
                }

                // 判断 开始时间和结束时间 与当前时间的差 只存储有用部分         
                isFlag = false;
                String endTime = outProxy.getEndTime();
                String beginTime = outProxy.getBeginTime();
                try{
                    // Window rules: with both ends set, keep the row when begin <= now <= end;
                    // with only the end set, keep it when now <= end; with only the begin set,
                    // keep it when now >= begin; with neither set, always keep it. Both ends are
                    // inclusive, so a record ending at exactly the current second is still kept.
                    if(StringUtils.isNotEmpty(endTime)){        
                        if(StringUtils.isNotEmpty(beginTime)){
                            if(mydateStr.compareTo(beginTime)>=0 && mydateStr.compareTo(endTime)<=0){
                                isFlag = true;
                            }
                        }else{
                            if(mydateStr.compareTo(endTime)<=0){
                                isFlag = true;
                            }
                        }
                    }else if(StringUtils.isNotEmpty(beginTime)){
                        if(mydateStr.compareTo(beginTime)>=0){
                            isFlag = true;
                        }
                    }else{
                        isFlag = true;
                    }
                }catch(Exception e){
                }
                
                // Only kept rows get their remaining fields copied and are added to the list;
                // dropped rows are discarded.
                if(isFlag){
                    if(endTimeIndex >= 0){
                        outProxy.setEndTime(subRSInProxy[i][endTimeIndex]);
                    }
                    if(noteIndex >= 0){
                        outProxy.setExectionNote(subRSInProxy[i][noteIndex]);
                    }
                    if(proxyUnidsIndex >= 0){
                        outProxy.setProxyUnids(subRSInProxy[i][proxyUnidsIndex]);
                    }
                    if(userUnidIndex >= 0){
                        outProxy.setUserUnid(subRSInProxy[i][userUnidIndex]);
                    }  
                    list.add(outProxy);
                }
            }
            return list;
        }
        return null;
    }
    /**
     * 发起 或 修改 出差 (如果传入的unid为空 就发起出差  否则就修改出差)
     * @param proxy_unid
     * @param userUnid
     * @param ProxyUserUnid
     * @param proxy_begin_time
     * @param proxy_end_time
     * @param proxy_evection_note
     */
    public boolean updateOutProxy(String proxy_unid,String userUnid,String ProxyUserUnid,String proxy_begin_time,String proxy_end_time,String proxy_evection_note){
        String sql="";
        UNIDGenerate u=new UNIDGenerate();
        // An empty proxy_unid means a new record: a fresh key comes from UNIDGenerate and all five
        // values are inserted. Otherwise the row with that key is updated, and userUnid goes
        // unused. proxy_proxy_unids is left untouched when ProxyUserUnid is empty, while the note
        // and both times are overwritten with whatever is passed.
        if(StringUtils.isEmpty(proxy_unid)){    //主键为空 则该操作执行添加
            sql="insert into UCAP_OUT_PROXY  (proxy_unid,proxy_user_unid,proxy_proxy_unids,proxy_evection_note,proxy_begin_time,proxy_end_time) values('"
            +u.getUnid()+"','"+StringEscapeUtils.escapeSql(userUnid)+"','"+StringEscapeUtils.escapeSql(ProxyUserUnid)+"','"+StringEscapeUtils.escapeSql(proxy_evection_note)+"','"+StringEscapeUtils.escapeSql(proxy_begin_time)+"','"+StringEscapeUtils.escapeSql(proxy_end_time)+"')";
        }else{                                  //主键存在 则该操作执行修改
            sql=" update UCAP_OUT_PROXY set "+(StringUtils.isEmpty(ProxyUserUnid)?"":"proxy_proxy_unids='"+StringEscapeUtils.escapeSql(ProxyUserUnid)+"',")+"proxy_evection_note='"+StringEscapeUtils.escapeSql(proxy_evection_note)+"',proxy_begin_time='"+StringEscapeUtils.escapeSql(proxy_begin_time)+"',proxy_end_time='"+StringEscapeUtils.escapeSql(proxy_end_time)+"' where proxy_unid='"+StringEscapeUtils.escapeSql(proxy_unid)+"' ";
        }
        initJdbcTemplate();
        try { 
                // With auto-commit off, the statement takes effect only at commit. On a
                // SQLException the method logs the error, prints the trace and returns false, and
                // jt is recycled in either case.
                jt.setAutoCommit(false);
                jt.execute(sql);
                jt.commit();
            } catch (SQLException e) {
                log.error(e); 
                e.printStackTrace();
                return false;
            }finally {
                recycleJdbcTemplate();
            }
        return true;
    }
    /**
     * 删除出差代理 (如果传入的unid为"all" 就删除该用户的全部出差代理)
     * @param proxy_unid 主键
     * @param userUnid   用户unid
     */
    public boolean delOutProxy(String proxy_unid,String userUnid){
        String sql=null; 
        initJdbcTemplate();
        sql="delete from ucap_out_proxy ";
        try{
              // The literal "all" deletes every record of userUnid. Their keys are selected first,
              // then one delete per key is sent as a single batch and committed. Any other value
              // deletes the single row with that key, using the base statement built above.
              if("all".equals(proxy_unid)){
                  sql = "select proxy_unid from ucap_out_proxy where proxy_user_unid='"+StringEscapeUtils.escapeSql(userUnid)+"'";
                  String[][] result=null;
                  result=jt.queryForArray(sql);
                  List<String> list=new ArrayList();
                  // The loop starts at 1 to skip the header row, so a user with no records
                  // produces an empty batch.
                  for(int i=1;i<result.length;i++){
                      sql = "delete from ucap_out_proxy where proxy_unid='"+result[i][0]+"'";
                      list.add(sql);
                  }                  
                  jt.setAutoCommit(false);
                  jt.batchUpdate(list);
                  jt.commit(); 
              }else{
                  sql += "where proxy_unid='"+StringEscapeUtils.escapeSql(proxy_unid)+"'";
                  jt.setAutoCommit(false);
                  jt.execute(sql);
                  jt.commit();
              }
          } catch (SQLException e) {
              log.error(e); 
              e.printStackTrace();
              return false;
        }finally {
            recycleJdbcTemplate();
        }
        return true;
    }

    /**
     * Runs the base setup and then registers a new ResourceCacheObserver on jt; every query and
     * update in this class goes through this override.
     */
    protected void initJdbcTemplate() {
         
        super.initJdbcTemplate();

        ResourceCacheObserver rco = new ResourceCacheObserver();
        jt.addObserver(rco);
    }
}
