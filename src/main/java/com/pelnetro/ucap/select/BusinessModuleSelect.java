/*
 * Lists the business modules of an application as id/name maps for a selection control.
 * getListData finds the application id, builds a nested query over ucap_manager, runs it on the
 * platform database and converts the rows with SelectUtil.translateArrayToApp. selectType is only
 * checked for blankness, val is ignored, and getTreeData returns null.
 */
package com.pelnetro.ucap.select;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.UcapRequest;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class BusinessModuleSelect
  implements IDataSelect
{
  public List<Map> getListData(String selectType, String val, UcapRequest request)
  {
    if ((selectType == null) || (selectType.trim().equals(""))) {
      return null;
    }
    List list = null;

    Session session = request.getSession();
    session.setRequest(request);
    // A non-empty belongToAppId request parameter is used first; otherwise the unid of the
    // session's current application is used.
    String belongToAppId = request.getParameter("belongToAppId");
    if (StringUtils.isEmpty(belongToAppId)) {
      belongToAppId = session.getApp().getUnid();
    }
    // escape quotes for the SQL literal
    if (belongToAppId != null) {
      belongToAppId = belongToAppId.replace("'", "''");
    }
    // A row qualifies when its manager_funid names a manager row whose own manager_funid is the
    // application id, and its type is '01'; results are sorted by name.
    String selectSql = 
      "select manager_unid,manager_name from ucap_manager  where manager_funid in (select manager_unid from ucap_manager where manager_funid='" + 
      belongToAppId + "')";
    selectSql = selectSql + " and manager_type='01'";
    selectSql = selectSql + " order by manager_name";

    JdbcTemplate jt = JDBCTool.getPlatformDBTool();
    try
    {
      jt.open();
      String[][] rs = jt.queryForArray(selectSql);
      list = SelectUtil.translateArrayToApp(rs);
    }
    catch (SQLException e) {
      e.printStackTrace();
    }
    finally {
      jt.close();
    }
    return list;
  }

  public Object getTreeData(String selectType, String val, UcapRequest request)
  {
    return null;
  }
}
