/*
 * Builds option lists from configured table lookups. getListData turns the select type into a
 * GlobalConfig key and lets SelectUtil.buildSql compose the query from that entry. It then runs
 * the query on the platform database and converts the rows to id/name maps. getTreeData returns
 * null.
 */
package com.pelnetro.ucap.select;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.session.GlobalConfig;
import com.pelnetro.ucap.session.GlobalConfigItem;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.UcapRequest;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class ListDataSelect
  implements IDataSelect
{
  public List<Map> getListData(String selectType, String val, UcapRequest request)
  {
    if ((selectType == null) || (selectType.trim().equals(""))) {
      return null;
    }
    List list = null;

    Session session = request.getSession();
    // The request is attached first because the where clause built later reads belongToAppId
    // through session.getRequest().
    session.setRequest(request);

    // A two-character type not starting with 2 gets a 2 prefix: "05" becomes "205", while "21" or
    // "305" stay unchanged.
    if ((!selectType.startsWith("2")) && (selectType.length() == 2)) selectType = "2" + 
        selectType;
    GlobalConfig gc = GlobalConfig.GetInstance();
    GlobalConfigItem gci = gc.getGlobalConfigItem(selectType);

    String selectSql = SelectUtil.buildSql(gci, val, session);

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
