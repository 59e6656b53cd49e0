/*
 * Keeps the validation type of a form item's display row in step with the item's field type. The
 * interaction's extra parameter is read as JSON holding the item unid, an optional form unid
 * "funid" and an "item" array of k/v pairs; only the fitem_type pair matters. When its value is
 * one of four typed codes, the matching row of ucap_form_item_show is updated, or inserted if
 * absent, on the platform database, and the write is committed explicitly. The parsed JSON object
 * is returned without changes.
 */
package com.pelnetro.ucap.appimpl;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.interactionimpl.ABaseInteraction;
import com.pelnetro.ucap.interactionimpl.IInteractionParam;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.util.UNIDGenerate;

import java.sql.SQLException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class FormItemTypeVerify extends ABaseInteraction{

	@Override
	public Object execute() {

		IInteractionParam iInteractionParam = super.getInteractionParam();
		if (iInteractionParam == null || iInteractionParam.getOtherParam() == null) {
			return null;
		}
		JSONObject jObject = JSONObject.fromObject(iInteractionParam.getOtherParam());
		boolean isExist = false;
		JSONArray jsonArray = jObject.getJSONArray("item");
		// Pairs other than fitem_type are skipped, and the break below ends the loop at the first
		// fitem_type pair, whether or not its code is a typed one.
		for (int i=0;i<jsonArray.size();i++) {
			JSONObject fieldItemJson = (JSONObject)jsonArray.get(i);
			String itemName = fieldItemJson.get("k").toString();
			String itemValue = fieldItemJson.get("v").toString();
			if(!itemName.equalsIgnoreCase("fitem_type")){
				continue;
			}
			boolean isType = isContainType(itemValue);
			if(isType){
				String formUnid= "";
				// The top-level unid is used as the form item's unid in every statement.
				String itemUnid = escapeSql(jObject.getString("unid"));
				JdbcTemplate jt = JDBCTool.getPlatformDBTool();
				jt.open();
				// With autocommit off, the write below persists only through the commit call.
				jt.setAutoCommit(false);
				if(jObject.containsKey("funid")){
					formUnid=jObject.getString("funid");			
				}else{
					// Without funid, the form unid is read from the item's own record in
					// ucap_form_item.
					String sqlQureyFormId = "select fitem_form_unid from ucap_form_item where fitem_unid='"+itemUnid+"'";
					String [][] formId =null;
					try {
						formId = jt.queryForArray(sqlQureyFormId);					
					} catch (SQLException e) {
						e.printStackTrace();
					}
					// Both checks treat row 0 of a queryForArray result as holding no data. A
					// match needs at least two rows, and its value is read from row 1; with no
					// match formUnid stays "".
					if(formId.length>1){
						formUnid=formId[1][0];
					}					
				}
				formUnid = escapeSql(formUnid);
				String sql="select show_unid from ucap_form_item_show where show_item_unid='"+itemUnid+"' and show_form_unid='"+formUnid+"'";
				try {
					String[][] rs=jt.queryForArray(sql);
					if(rs.length>=2){
						isExist = true;
					}
					StringBuffer strSql = new StringBuffer();
					// Codes map to validation types as 02 Date, 03 DateTime, 04 Number, 06 Double;
					// an existing row is updated, otherwise a row is inserted with a fresh
					// generated unid.
					if(isExist){
						strSql.append(" update ucap_form_item_show set show_validate_type=");
						if(itemValue.equals("02")){
							strSql.append("'Date'"+" where "+"(show_item_unid='"+itemUnid+"'"+" and show_form_unid='"+formUnid+"')");
						}else if(itemValue.equals("03")){
							strSql.append("'DateTime'"+" where "+"(show_item_unid='"+itemUnid+"'"+" and show_form_unid='"+formUnid+"')");
						}else if(itemValue.equals("04")){
							strSql.append("'Number'"+" where "+"(show_item_unid='"+itemUnid+"'"+" and show_form_unid='"+formUnid+"')");
						}else if(itemValue.equals("06")){
							strSql.append("'Double'"+" where "+"(show_item_unid='"+itemUnid+"'"+" and show_form_unid='"+formUnid+"')");
						}
					}else{
						UNIDGenerate unid = new UNIDGenerate();
						strSql.append(" insert into ucap_form_item_show(show_unid,show_validate_type,show_item_unid,show_form_unid)");
						if(itemValue.equals("02")){
							strSql.append(" values('"+unid+"','Date','"+itemUnid+"','"+formUnid+"')");
						}else if(itemValue.equals("03")){
							strSql.append(" values('"+unid+"','DateTime','"+itemUnid+"','"+formUnid+"')");
						}else if(itemValue.equals("04")){
							strSql.append(" values('"+unid+"','Number','"+itemUnid+"','"+formUnid+"')");
						}else if(itemValue.equals("06")){
							strSql.append(" values('"+unid+"','Double','"+itemUnid+"','"+formUnid+"')");
						}
					}
					jt.execute(strSql.toString());
					jt.commit();
				} catch (SQLException e) {
					e.printStackTrace();
				}finally{
					// The connection is closed whether the commit happened or a SQLException was
					// logged.
					jt.close();
				}
			}
			break;
		}
		return jObject;

	}

	/**
	 * Only "02", "03", "04" and "06" return true; any other code, e.g. "01", leaves the database
	 * untouched.
	 */
	private boolean isContainType(String itemValue) {
		boolean result= false;
		if(itemValue.equals("02") ||itemValue.equals("03")||itemValue.equals("04")||itemValue.equals("06")){
			result=true;
		}
		return result;
	}

	// 转义单引号，防止拼接SQL时注入
	private String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}


}
