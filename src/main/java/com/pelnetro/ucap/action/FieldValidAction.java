/*
 * Checks a batch of edited form-item definitions before they are saved. English field names must
 * not clash with names already stored for the form or with each other, and a change of field type
 * must not be one of the rejected conversions. execute reads the JSON array from the data
 * parameter and loads the existing names with getFieldNameMap. For each fitem_type entry, it
 * compares the stored type from getFieldType with the new one through fieldTypeMsg, which calls
 * getTypeName to build readable messages. The reply string carries result 'true' only when both
 * message buffers are empty.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.util.UcapRequest;

import java.util.HashMap;
import java.util.Iterator;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 功能：实现字段类型校验，字段重名校验
 */
public class FieldValidAction implements IUcapAction {
    /**
     * Cache from dictionary value to name, shared by all instances. getTypeName fills it under the
     * class lock and reloads it only when it is null or empty.
     */
    public static HashMap<String, String> map = null;
    private static final Log LOG = LogFactory.getLog(FieldValidAction.class);

    public Object execute(UcapRequest request) throws ActionException {
        String action = request.getParameter("action");
        String jsonStr = request.getParameter("data");
        // The data parameter must hold an object with a json array. Each element carries unid and
        // an item array of {k, v} pairs.
        JSONObject jsonObject = JSONObject.fromObject(jsonStr);
        JSONArray jArray = jsonObject.getJSONArray("json");
        String result = "false";
        String msg = "";
        String validFieldMsg = "";
        String validFieldNameMsg = "";
        JdbcTemplate platformJt = JDBCTool.getPlatformDBTool();
        // Only an action value equal to vaild runs the checks. Any other value returns result
        // false with an empty msg.
        if ("vaild".equals(action)) {
            try {
                
                platformJt.open();
                /** 查询重名字段的字段map **/
                HashMap<String, String> fieldMap = new HashMap<String, String>();
                if (jArray.size() > 0) {//得到英文字段名称的Map
                    JSONObject jjson = (JSONObject) jArray.get(0);
                    // funid is read from the first element only, so the whole batch is checked
                    // against one form's stored names.
                    String funid = jjson.getString("funid");
                    fieldMap = getFieldNameMap(funid, platformJt);
                }

                for (int i = 0; i < jArray.size(); i++) {
                    JSONObject json = (JSONObject) jArray.get(i);
                    String unid = json.getString("unid");// 表单字段UNID
                    JSONArray jsonArray = json.getJSONArray("item");
                    Iterator iter = jsonArray.iterator();
                    while (iter.hasNext()) {
                        JSONObject itemObject = (JSONObject) iter.next();
                        String itemName = itemObject.getString("k");
                        String itemValue = itemObject.getString("v");
                        if ("fitem_name_en".equals(itemName)) {//获取英文字段名称
                            // Names are compared in lower case, so Title and TITLE clash. Each
                            // accepted name is added to the map, so later items in the same batch
                            // are checked against it as well.
                            if (fieldMap.containsKey(itemValue.toLowerCase())) {
                                validFieldNameMsg += "字段名称(" + itemValue + ")重名." + "<br>";

                            } else {
                                fieldMap.put(itemValue.toLowerCase(), itemValue.toLowerCase());
                            }
                        }

                        if ("fitem_type".equals(itemName)) {//获取字段类型
                            // The stored type is looked up by the item's unid. An item with no
                            // stored row gets an empty type, which fieldTypeMsg accepts without a
                            // message.
                            String ot = getFieldType(unid, platformJt);//原字段类型
                            String nt = itemObject.getString("v");// 新字段类型
                            String fMsg = fieldTypeMsg(ot, nt, platformJt);//获取判断结果
                            validFieldMsg += fMsg;
                        }

                    }

                }

                if ("".equals(validFieldMsg.trim()) && "".equals(validFieldNameMsg.trim())) {
                    result = "true";
                } else {
                    result = "false";
                }
                // Each message ends with <br>, so msg is HTML text listing every problem, with
                // type messages before name messages.
                msg = validFieldMsg + validFieldNameMsg;
            } catch (Exception e) {
                // Any exception replaces the collected messages with a generic failure text.
                msg = " 操作失败!";
                result = "false";
            } finally {
                if (platformJt != null) {
                    platformJt.close();
                }
            }
        }
        return "{result:'" + result + "',msg:'" + msg + "'}";
    }

    /**
     * 描述:获取表单下已有的英文字段名称（小写）
     */
    public HashMap<String, String> getFieldNameMap(String funid, JdbcTemplate platformJt) {
        HashMap<String, String> map = new HashMap<String, String>();
        // An empty or null funid gives null rather than an empty map.
        if (!"".equals(funid) && funid != null) {
            String sql = "select  FITEM_NAME_EN  from ucap_form_item  where FITEM_FORM_UNID='" + escapeSql(funid) + "'";
            try {
                String[][] rs = platformJt.queryForArray(sql);
                if (rs == null || rs.length < 1) {
                    map=null; 
                }
                // Row 0 holds the column names, so names start at row 1. A result containing only
                // that header row gives an empty map.
                for (int i = 1; i < rs.length; i++) {
                    if(map==null){
                        map = new HashMap<String, String>();
                    }
                    map.put(rs[i][0].toLowerCase(), rs[i][0].toLowerCase());
                }
                return map;
            } catch (Exception e) {
                LOG.error(e);
            }
            return map;
        } else {
            map=null;
        }
        return map;
    }

    /**
     * 描述: 通过字段UNID获取字段类型
     */
    public String getFieldType(String unid, JdbcTemplate platformJt) {
        String ftype = "";
        if (!"".equals(unid) && unid != null) {
            String sql = "select  FITEM_TYPE   from   ucap_form_item   where  FITEM_UNID='" + escapeSql(unid) + "'";
            try {               
                String[][] rs = platformJt.queryForArray(sql);
                if (rs == null || rs.length < 1) {
                    return ftype;
                }
                if (rs.length > 0) {
                    // The first data row supplies the type. When only the header row comes back,
                    // the index-1 access throws, and the catch block returns an empty type.
                    ftype = rs[1][0].toLowerCase();
                }

            } catch (Exception e) {
                ftype = "";
                LOG.error(e);
            }
            return ftype;
        } else {
            return ftype;
        }
    }

    /**
     * 描述:验证字段类型和匹配
     */
    public String fieldTypeMsg(String oldt, String newt, JdbcTemplate platformJt) {
        String result = "";
        // Nothing is reported when the type is unchanged or the old type is empty.
        if (!oldt.equals(newt) && !"".equals(oldt)) {
            String dbType = platformJt.getDbType();
            if (dbType.equalsIgnoreCase("MySQL")) {//对于MySQL数据库下不进行字段类型匹配的检查
                return "";
            }
            // The rules are checked in order, and a later match overwrites result. A change from
            // or to 05 is rejected, as is a change from 01, 02 or 03 to 04 or 06. For example, 01
            // to 04 yields one message naming both types.
            if ("05".equals(oldt)) {
                result = "类型\"" + getTypeName("05", platformJt) + "\"转换为\"" + getTypeName(newt, platformJt)
                        + "\"失败 .<br>";
            }
            if ("05".equals(newt)) {
                result = "类型\"" + getTypeName(oldt, platformJt) + "\"转换为\"" + getTypeName("05", platformJt)
                        + "\"失败 .<br>";
            }
            if (("01".equals(oldt) || "02".equals(oldt) || "03".equals(oldt))
                    && ("04".equals(newt) || "06".equals(newt))) {
                result = "类型\"" + getTypeName(oldt, platformJt) + "\"转换为\"" + getTypeName(newt, platformJt)
                        + "\"失败 .<br>";
            }
            return result;
        } else {
            return result;
        }
    }

    /**
     * 描述:字典内容和对应的值转成HashMap<value，name> 生成MAP，通过传值获取对应的类型名称
     */
    public String getTypeName(String t, JdbcTemplate platformJt) {
        String result = "";
        String dictionary_funid="4400C105917A425F001A005922006704";
        String sql = "select dictionary_value,dictionary_name  from ucap_dictionary  where  dictionary_funid='"+dictionary_funid+"'";
        try {
            synchronized (FieldValidAction.class) {
                // The dictionary is read once under the class lock and then reused. Rows from
                // index 1 map dictionary_value to dictionary_name.
                if (map == null || map.size() < 1) {
                    map = new HashMap<String, String>();
                    String[][] rs = platformJt.queryForArray(sql);
                    if (rs != null && rs.length > 0) {
                        for (int i = 1; i < rs.length; i++) {
                            map.put(rs[i][0], rs[i][1]);
                        }
                    }

                }
                // An unknown code gives the text "null", because the null from get is concatenated
                // with an empty string.
                result = map.get(t) + "";
            }

        } catch (Exception e) {
            LOG.error(e);
        }
        return result;
    }

    // 转义SQL字符串中的单引号
    private static String escapeSql(String value) {
        // Doubles single quotes before the value is placed between quotes in the SQL.
        return value == null ? null : value.replace("'", "''");
    }

}
