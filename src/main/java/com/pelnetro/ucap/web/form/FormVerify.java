/*
 * Default IFormVerify that checks configured field groups for uniqueness in the form's table.
 * verifyFields lists item unids, separated by commas within a group and semicolons between groups.
 * Each group with at least one submitted value becomes a SELECT with an equality test per field.
 * For existing documents, fields missing from the submission take their stored values. A group
 * passes only when queryForArray returns an array of length 1; otherwise the group's Chinese item
 * names come back with a message.
 */
package com.pelnetro.ucap.web.form;

import com.pelnetro.ucap.appInterface.AppimplException;
import com.pelnetro.ucap.appInterface.IFormVerify;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.page.DialectUtils;
import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.platform.cache.form.Item;
import com.pelnetro.ucap.session.Session;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.bidimap.DualHashBidiMap;
import org.apache.commons.lang.StringUtils;

/**
 * <p>Title: 表单唯一性验证实现类</p>
 *
 * <p>Description: 提供表单唯一性验证的默认的实现</p>
 *
 */
public class FormVerify implements IFormVerify{

    
    /**
     * Returns "true" to allow saving, or a message that DocSave returns to its caller after
     * rolling back.
     */
    public String verify(Form form,JSONArray jsonArray, JdbcTemplate jt,String unid,String isNew,Session session) throws AppimplException {
        String result = "true";
        //-------- 表单附加验证功能 --------
        //必须以字段ID形式给出, 不同字段之间以逗号分割，存在多组之间以分号分割，例如：id1,id2,id3;id4,id5;id6,id7
        // 以执行SQL方式，判断当前保存数据是否合法，
        if (StringUtils.isEmpty(form.getVerifyFields())) {
            return result;
        }

        // 保存入库时关键字段的值
        BidiMap fieldNameMap = new DualHashBidiMap();
        Map<String, String> itemCnMap = new HashMap<String, String>();
        List<Item> itemList = form.getItems();
        for(Item item : itemList){
           fieldNameMap.put(item.getUnid() , item.getNameEn().toLowerCase());
           itemCnMap.put(item.getUnid() , item.getNameCn());
        }
        String itemName;
        String itemValue;
        JSONObject itemObject;
        Iterator iter = jsonArray.iterator();

        Map<String, String> verifyMap = new HashMap<String, String>();
        String sql;
        Map<String, String> itemValueMap = null;
        String verifyItemValue;
        String verifyFields = form.getVerifyFields();

        while (iter.hasNext()) {
            itemObject = (JSONObject) iter.next();

            // Items with a null value are ignored; submitted keys are lowercased to match the map.
            if (itemObject.get("v") == null) { //如果字段值为空,不处理

            } else {
                itemName = itemObject.getString("k").toLowerCase();
                itemValue = itemObject.getString("v");
                // Only submitted fields whose unid occurs in the verifyFields string are kept for
                // the checks.
                if (fieldNameMap.getKey(itemName) != null && verifyFields.indexOf((String)fieldNameMap.getKey(itemName)) != -1) {
                    verifyMap.put(itemName, itemValue);
                }
            }
        }

        String verifyItemNames;
        boolean isVerify;
        // For "id1,id2;id3" the groups are [id1,id2] and [id3], each checked independently.
        for(String fieldids : verifyFields.split(";")){
            isVerify = false;

            // A group is checked only if at least one of its fields was submitted.
            for (String fieldId : fieldids.split(",")) {
                if(verifyMap.get(fieldNameMap.get(fieldId))!= null){
                    isVerify = true;
                    break;
                }
            }

            if(isVerify){

                sql = "SELECT *  FROM " + form.getNameEn()+" WHERE ";
                verifyItemNames = "";

                for (String fieldId : fieldids.split(",")) {
                    verifyItemValue = verifyMap.get(fieldNameMap.get(fieldId));
                    if(verifyItemValue != null){
                        // Single quotes in the value are doubled before being placed in the
                        // literal.
                        sql += " " + fieldNameMap.get(fieldId) + " = '" +verifyItemValue.replaceAll("\'","\'\'") +"' AND";

                    } else {

                        // For new documents ("1"), unsubmitted fields are left out of the WHERE
                        // clause.
                        if (isNew.equals("1")) {

                        } else {
                            // The stored row is fetched once by primary key and reused for every
                            // group, looked up by lowercase column name.
                            if (itemValueMap == null) {
                                try {
                                    String tempSql = "SELECT *  FROM " + form.getNameEn()+" WHERE " + fieldNameMap.get(form.getPrimary())+" ='"+ (unid == null ? null : unid.replaceAll("\'", "\'\'"))+"'";
                                    itemValueMap = jt.queryForMap(tempSql);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                    return "唯一性验证查询失败";
                                }
                            }
                            if (itemValueMap == null) {
                                System.out.println("itemValueMap=" + itemValueMap);
                            }
                            verifyItemValue = itemValueMap.get(fieldNameMap.get(fieldId).toString().toLowerCase());
                            if (StringUtils.isEmpty(verifyItemValue)) {
                                verifyItemValue = "";
                            }
                            sql += " " + fieldNameMap.get(fieldId) + " = '" + (verifyItemValue).replaceAll("\'",
                                "\'\'") + "' AND";
                        }
                    }
                    verifyItemNames += itemCnMap.get(fieldId) + " ";
                }
                // Cuts the trailing "AND", for example "... a = 'x' AND" becomes "... a = 'x' ".
                sql = sql.substring(0,sql.length() - 3);
                // DialectUtils adapts backslash handling to the database behind jt.
                sql = new DialectUtils().getSaveBackslashSQL(jt, sql);
                try {
                    String[][] rs = jt.queryForArray(sql);
                    // Any length other than 1 stops at the first failing group.
                    if (1 == rs.length) {
                        //可以保存
                    } else {
                        result = verifyItemNames + "违反唯一性约束";
                        return result;
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    // Query errors also block saving and name the group's fields.
                    result = verifyItemNames + "唯一性验证查询失败";
                    return result;
                }
            }

        }
        return result;
    }
}
