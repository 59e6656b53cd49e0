/*
 * Serves option lists like ListDataSelect, but with its own query builder that also admits rows
 * owned by a related source application. getListData resolves the GlobalConfig entry and calls the
 * local buildSql, which uses the local buildWhereSql. It then runs the statement on the platform
 * database and converts the rows through SelectUtil.translateArrayToApp. getTreeData returns null.
 */
package com.pelnetro.ucap.select;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.authorized.app.App;
import com.pelnetro.ucap.platform.authorized.app.AppManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.session.GlobalConfig;
import com.pelnetro.ucap.session.GlobalConfigItem;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.UcapRequest;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class SpecialListDataSelect
  implements IDataSelect
{
  public List<Map> getListData(String selectType, String val, UcapRequest request)
  {
    if ((selectType == null) || (selectType.trim().equals(""))) {
      return null;
    }
    List list = null;

    Session session = request.getSession();
    // buildWhereSql reads the belongToAppId parameter through the session, so the request is
    // attached first.
    session.setRequest(request);

    // Two-character types lacking a leading 2 are prefixed, so "05" is looked up as "205".
    if ((!selectType.startsWith("2")) && (selectType.length() == 2)) selectType = "2" + 
        selectType;
    GlobalConfig gc = GlobalConfig.GetInstance();
    GlobalConfigItem gci = gc.getGlobalConfigItem(selectType);

    String selectSql = buildSql(gci, val, session);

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

  public static String buildWhereSql(String sqlWhere, String val, String belongToAppItemName, Session session)
  {
    String result = "";
    if ((sqlWhere == null) && (belongToAppItemName == null)) {
      return result;
    }

    if ((sqlWhere != null) && (sqlWhere.indexOf("?") >= 0))
    {
      String[] sws = sqlWhere.split("\\?");

      // Only a null val skips the placeholders here; an empty string still fills the first
      // placeholder, so "code=?" becomes "code=''".
      if (val != null)
      {
        String[] vals = val.split(",");

        for (int i = 0; i < sws.length; i++) {
          // When values run out, the unfilled segment is cut before its first " or " or " and ",
          // keeping one space. Example: "a=? and b=? and c=1" with "1" splits into "a=", " and b="
          // and " and c=1". The first segment gives "a='1'", then " and b=" shrinks to " " and the
          // loop stops, yielding "a='1' ".
          if (i >= vals.length) {
            if (sws[i].toLowerCase().indexOf(" or ") >= 0) {
              result = result + sws[i].substring(0, sws[i].toLowerCase().indexOf(" or ") + 1);
              break;
            }
            if (sws[i].toLowerCase().indexOf(" and ") >= 0) {
              result = result + sws[i].substring(0, sws[i].toLowerCase().indexOf(" and ") + 1);
              break;
            }

            result = result + sws[i];
            break;
          }if ((result == null) || (result.trim().equals(""))) {
            result = sws[i] + toSqlValue(sws[i], vals[i]);
          }
          else if (i == sws.length - 1)
            result = result + sws[i];
          else {
            result = result + sws[i] + toSqlValue(result + sws[i], vals[i]);
          }

        }

      }

    }
    else if ((sqlWhere != null) && (!sqlWhere.trim().equals(""))) {
      result = sqlWhere;
    }

    if (!StringUtils.isEmpty(belongToAppItemName)) {
      String isNullBelong = "";
      String belongToAppId = session.getRequest().getParameter("belongToAppId");

      // The source unid comes from the session's application. If it is empty, the application
      // named by belongToAppId, or else by the session application's parent unid, is loaded and
      // its source unid is used. A ManageException is printed and leaves sourceUnid as it was.
      String sourceUnid = session.getApp().getRelsourceUnid();
      if (StringUtils.isEmpty(sourceUnid)) {
        AppManager am = new AppManager();
        App app = null;
        try {
          if (StringUtils.isEmpty(belongToAppId)) {
            belongToAppId = session.getApp().getPunid();
          }
          app = am.doFinByUnid(belongToAppId);
        } catch (ManageException e) {
          e.printStackTrace();
        }
        if (app != null) {
          sourceUnid = app.getRelsourceUnid();
        }
      }
      // escape quotes for the SQL literal
      if (belongToAppId != null) {
        belongToAppId = belongToAppId.replace("'", "''");
      }
      // Every ownership condition below is widened with an OR that matches the source application
      // unid.
      String sourceAppCondition = " OR " + belongToAppItemName + "='" + sourceUnid + 
        "'";

      // Administrators listed in the application's admins also see rows with a null owner.
      if (session.getApp().getAdmins().indexOf(session.getUser().getUnid()) >= 0) {
        isNullBelong = belongToAppItemName + " is null or ";
      }

      if ((result == null) || (result.trim().equals(""))) {
        // When belongToAppId is still empty, for example because the session application had a
        // source unid so no fallback ran, the owner is compared with the user style's application
        // parent unid.
        if (StringUtils.isNotEmpty(belongToAppId)) {
          result = isNullBelong + belongToAppItemName + "='" + belongToAppId + 
            "'" + sourceAppCondition;
        }
        else {
          result = isNullBelong + belongToAppItemName + "='" + 
            session.getUserStyle().getAppPunid() + "'" + sourceAppCondition;
        }

      }
      else if (StringUtils.isNotEmpty(belongToAppId))
        result = "(" + result + ") and (" + isNullBelong + belongToAppItemName + 
          "='" + belongToAppId + "'" + sourceAppCondition + ")";
      else {
        result = "(" + result + ") and (" + isNullBelong + belongToAppItemName + 
          "='" + session.getUserStyle().getAppPunid() + "'" + sourceAppCondition + 
          ")";
      }

    }

    return result;
  }

  public static String buildSql(GlobalConfigItem gci, String val, Session session)
  {
    String tableName = gci.getTableName();
    String sqlWhere = gci.getSqlWhere();
    String belongToAppItemName = gci.getBelongToAppItemName();
    String pkName = gci.getPkName();
    String displayName = gci.getDisplayName();

    String selectSql = "select " + pkName + "," + displayName + " from " + 
      tableName;

    String where = buildWhereSql(sqlWhere, val, belongToAppItemName, session);

    if ((where != null) && (!where.trim().equals(""))) {
      selectSql = selectSql + " where " + where;
    }
    selectSql = selectSql + " order by " + displayName;

    return selectSql;
  }

  /**
   * Same quoting rule as in SelectUtil: quotes are doubled, and the value is left bare when the
   * preceding text holds an odd number of quotes.
   */
  private static String toSqlValue(String precedingSql, String value)
  {
    String escaped = value.replace("'", "''");
    if (StringUtils.countMatches(precedingSql, "'") % 2 == 1) {
      return escaped;
    }
    return "'" + escaped + "'";
  }

  public Object getTreeData(String selectType, String val, UcapRequest request)
  {
    return null;
  }
}
