/*
 * Composes the select statements behind configured option lists and converts their results.
 * buildSql takes the table, key, display column, where template and ownership column from a
 * GlobalConfigItem and calls buildWhereSql. buildWhereSql fills ? placeholders from a
 * comma-separated value, then adds a filter on the owning application. translateArrayToApp turns
 * the result rows into id/name maps.
 */
package com.pelnetro.ucap.select;

import com.pelnetro.ucap.session.GlobalConfigItem;
import com.pelnetro.ucap.session.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class SelectUtil
{
  public static String buildWhereSql(String sqlWhere, String val, String belongToAppItemName, Session session)
  {
    String result = "";
    if ((sqlWhere == null) && (belongToAppItemName == null)) {
      return result;
    }
    String[] sws;
    String[] vals;
    // Splitting on ? gives the text around placeholders, and each value is appended after its
    // segment. Example: "code=?" with "7" gives "code='7'". "name like '%?%'" with "ab" gives
    // "name like '%ab%'", because the open quote before the placeholder keeps the value unquoted.
    if ((sqlWhere != null) && (sqlWhere.indexOf("?") >= 0))
    {
      sws = sqlWhere.split("\\?");

      // With an empty val, the whole configured placeholder clause is dropped.
      if (StringUtils.isNotEmpty(val))
      {
        vals = val.split(",");

        for (int i = 0; i < sws.length; i++)
        {
          if (i >= vals.length)
          {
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

      // If the user's unid appears in the application's admins, rows with no owning application
      // also match.
      if (session.getApp().getAdmins().indexOf(session.getUser().getUnid()) >= 0) {
        isNullBelong = belongToAppItemName + " is null or ";
      }
      // Needs session.getRequest() to be set; the parameter falls back to the parent unid of the
      // session's application.
      String belongToAppId = session.getRequest().getParameter("belongToAppId");
      if (StringUtils.isEmpty(belongToAppId)) {
        belongToAppId = session.getApp().getPunid();
      }
      // escape quotes for the SQL literal
      if (belongToAppId != null) {
        belongToAppId = belongToAppId.replace("'", "''");
      }
      String publicTypeName = null;
      // An ownership column like DICT_BELONG_TO_APP yields dict_public_type. That column is used
      // only when the configured where clause already mentions it, and then rows with public type
      // '03' pass whatever their owner.
      if ((StringUtils.isNotEmpty(belongToAppItemName)) && 
        (belongToAppItemName.toLowerCase().indexOf("_belong_to_app") >= 0)) {
        String columnPrefix = belongToAppItemName.substring(0, belongToAppItemName.toLowerCase().indexOf("_belong_to_app"));
        String tmpPublicTypeName = columnPrefix.toLowerCase() + "_public_type";
        if ((StringUtils.isNotEmpty(sqlWhere)) && (sqlWhere.toLowerCase().indexOf(tmpPublicTypeName) >= 0)) {
          publicTypeName = columnPrefix + "_public_type";
        }
      }

      if ((result == null) || (result.trim().equals(""))) {
        result = isNullBelong + belongToAppItemName + "='" + belongToAppId + "'";
        if (StringUtils.isNotEmpty(publicTypeName)) {
          result = "(" + result + ") or (" + publicTypeName + 
            " is not null and " + publicTypeName + "='03'" + ")";
        }

      }
      else if (StringUtils.isNotEmpty(publicTypeName)) {
        result = "(" + result + ") and ((" + isNullBelong + belongToAppItemName + 
          "='" + belongToAppId + "')" + " or (" + publicTypeName + 
          " is not null and " + publicTypeName + "='03'" + "))";
      }
      else if (belongToAppItemName.equalsIgnoreCase("MODULE_BELONG_TO_APP")) {
        result = "(" + result + ") and (" + isNullBelong + belongToAppItemName + 
          "='" + belongToAppId + "' OR " + "module_type='02'" + ")";
      }
      else {
        result = "(" + result + ") and (" + isNullBelong + belongToAppItemName + 
          "='" + belongToAppId + "')";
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
   * Single quotes are doubled. An odd number of quotes in the preceding SQL means a literal is
   * open, so no surrounding quotes are added.
   */
  private static String toSqlValue(String precedingSql, String value)
  {
    String escaped = value.replace("'", "''");
    if (StringUtils.countMatches(precedingSql, "'") % 2 == 1) {
      return escaped;
    }
    return "'" + escaped + "'";
  }

  public static List<Map> translateArrayToApp(String[][] rs)
  {
    List list = null;
    // The first array row is skipped, so fewer than two rows yields null; columns 0 and 1 become
    // id and name.
    if ((rs == null) || (rs.length <= 1)) {
      return list;
    }
    list = new ArrayList();

    for (int i = 1; i < rs.length; i++) {
      Map map = new HashMap();
      map.put("id", rs[i][0]);
      map.put("name", rs[i][1]);

      list.add(map);
    }

    return list;
  }
}
