/*
 * Reads a user's opinion entries from the ucap_opinion table and turns them into UserOpinion
 * beans. doFindByPunid selects every row whose opinion_user_unid equals the escaped key. It uses
 * the inherited template jt, set up by the overriding initJdbcTemplate and always recycled in
 * finally. setBeanInOpinions then maps the result grid, whose first row holds the column names,
 * onto beans.
 */
package com.pelnetro.ucap.platform.cache.user;

import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.IAuthorizedManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resourcecache.observer.ResourceCacheObserver;
import com.pelnetro.ucap.util.StringUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 用户意见管理
 */
public class UserOpinionManager extends ABaseManager implements IAuthorizedManager {

    private static final Log log = LogFactory.getLog(UserOpinionManager.class);

    /*
     * (non-Javadoc)
     * 
     * @see com.pelnetro.ucap.resource.IAuthorizedManager#doFindByPunid(java.lang.String)
     */
    @Override
    public Object doFindByPunid(String punid) throws ManageException {
        List<UserOpinion> opinionList = null;
        // 构建select sql
        String selectSql = "SELECT * FROM ucap_opinion WHERE opinion_user_unid='" + StringEscapeUtils.escapeSql(punid) + "'";
        try {
            initJdbcTemplate();
            String[][] rs = jt.queryForArray(selectSql);
            opinionList = setBeanInOpinions(rs);
        } catch (SQLException se) {
            log.error(se);
            // SQL errors are logged and rethrown as ManageException, so callers never receive a
            // partial list.
            throw new ManageException(se);
        } finally {
            recycleJdbcTemplate();
        }

        return opinionList;
    }

    /**
     * Returns null when the grid is null or holds only the header row; otherwise it returns one
     * bean per data row, in query order, with no filtering.
     */
    private List<UserOpinion> setBeanInOpinions(String[][] subRSInOpinions){
        List<UserOpinion> userOpinions = null;
        if (subRSInOpinions != null && subRSInOpinions.length >= 2) {
            userOpinions = new ArrayList<UserOpinion>();
            // 得到列头部分
            String[] columnNames = subRSInOpinions[0];
            int rowCount = subRSInOpinions.length;
            
            
            // Column positions are found once by exact name. A missing column gives -1, and that
            // field then stays at its default on every bean.
            int unidIndex = ArrayUtils.indexOf(columnNames, "opinion_unid");
            int contentIndex = ArrayUtils.indexOf(columnNames, "opinion_content");
            int sortIndex = ArrayUtils.indexOf(columnNames, "opinion_sort");
            int userUnidIndex = ArrayUtils.indexOf(columnNames, "opinion_user_unid");
           
                       
            for (int valueRowIndex = 1; valueRowIndex < rowCount; valueRowIndex++) {
            	UserOpinion userOpinion = new UserOpinion();
                if (unidIndex >= 0) {
                    userOpinion.setUnid(subRSInOpinions[valueRowIndex][unidIndex]);
                }
                if (contentIndex >= 0) {
                	userOpinion.setContent(subRSInOpinions[valueRowIndex][contentIndex]);
                }
                if (sortIndex >= 0) {
                	// The sort value arrives as text and is converted with StringUtil.parseInt
                	// before being stored as a number.
                	userOpinion.setSort(StringUtil.parseInt(subRSInOpinions[valueRowIndex][sortIndex]));
                }
                if (userUnidIndex >= 0) {
                	userOpinion.setUserUnid(subRSInOpinions[valueRowIndex][userUnidIndex]);
                }
                
                userOpinions.add(userOpinion);
            }

            return userOpinions;
        }
        return userOpinions;
    }
    
    
    /**
     * As in OutProxyManager, the base setup runs first and then a new ResourceCacheObserver is
     * added to jt.
     */
    protected void initJdbcTemplate() {
         
        super.initJdbcTemplate();

        ResourceCacheObserver rco = new ResourceCacheObserver();
        jt.addObserver(rco);
    }

}
