/*
 * For each pushed data view, rebuilds the DbView bean from its record and, unless the push is a
 * deletion, creates the view's table on the database of the application the view belongs to.
 */
package com.pelnetro.ucap.function.push;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.cache.dbview.DbView;
import com.pelnetro.ucap.platform.cache.dbview.DbViewManager;
import com.pelnetro.ucap.web.dbview.DbviewUtil;

import java.sql.SQLException;
import java.util.List;

public class DbviewImplement {

    public void doImp(List<DbViewPush> dbViewPushList){
        DbViewManager dm = new DbViewManager();
        for(int i=0;i<dbViewPushList.size();i++){
            DbViewPush dbViewPush = dbViewPushList.get(i);
            // The rebuilt bean supplies the owning application, which picks the connection used
            // below.
            DbView dbView = dm.setBean(dbViewPush.getViewRec(),dbViewPush.getUnid(),null);
            // 数据视图创建时需要新建表
            if(!dbViewPush.isDelete()){
                JdbcTemplate appJt = JDBCTool.getAppDBTool( dbView.getBelongToApp());
                appJt.open();
                //创建表的sql
                String sql = DbviewUtil.getCreateDbviewSql(dbViewPush.getUnid(),appJt.getDbType());
                try{
                    appJt.executeDDL(sql);
                }catch (SQLException e){
                    // A failed CREATE is rolled back and printed, and the loop continues with the
                    // next view; the connection is closed in every case.
                    appJt.rollback();
                    e.printStackTrace();
                }finally {
                    appJt.close();
                }

            }
        }
    }
}
