/*
 * On saving a post form, rewrites the comma-separated user_posts column of ucap_user so that the
 * post's unid is held by the users listed in post_users. The unid is first stripped from
 * user_posts with three dialect-built replace statements, then added to the lists of the chosen
 * users. Nothing runs when the submitted items have no post_users key.
 */
package com.pelnetro.ucap.appimpl;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.interactionimpl.ABaseInteraction;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.page.Dialect;
import com.pelnetro.ucap.page.DialectFactory;
import com.pelnetro.ucap.util.StringUtil;

import java.sql.SQLException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

/**
 * 设置岗位的信息
 * 
 */
public class PostSaveInteraction extends ABaseInteraction {

	@Override
	public Object execute() {
		JSONObject json = (JSONObject) this.getInteractionParam().getOtherParam();
		String postId = json.getString("unid");

		
		//若没有岗位人员数据，则不做任何处理
		JSONArray array = json.getJSONArray("item");
		String postUsers = null;
		boolean hasPostUsers = false;
		if(array!=null) {
			for(int i = 0; i < array.size(); i++) {
				JSONObject tmpJson = array.getJSONObject(i);
				try {
					// An item whose key cannot be read throws inside getString; the exception is
					// swallowed and the item is skipped.
					if(tmpJson.getString("k")!=null&&tmpJson.getString("k").equalsIgnoreCase("post_users")) {
						postUsers = tmpJson.getString("v");
						hasPostUsers = true;
						break;
					}
				} catch(Exception e) {}
				
			}
		}
		if(!hasPostUsers) {
			return null;
		} else {
			
			JdbcTemplate jt = JDBCTool.getPlatformDBTool();
			jt.open();
			Dialect dialect = DialectFactory.getDialect(jt.getDbType());
			String sqlPostId = escapeSql(postId);
			
			//将该岗位从对应的附属岗位字段中删除
			String replaceSql1 = "update ucap_user " + dialect.getReplaceSql("user_posts", ","+sqlPostId, "");
			String replaceSql2 = "update ucap_user " + dialect.getReplaceSql("user_posts", sqlPostId+",", "");
			String replaceSql3 = "update ucap_user " + dialect.getReplaceSql("user_posts", sqlPostId, "");
			String updateSql1 = null;
			String updateSql2 = null;
			if(StringUtils.isNotEmpty(postUsers)) {
				//拆分要设置岗位的人员，并转换成SQL格式数据
				String[] postUserses = postUsers.split(",");
				// The comma-split user unids are turned by StringUtil.toString into the list used
				// in the IN clauses below.
				String sqlPostUsers = StringUtil.toString(postUserses, true);
				
				//更新已不为空的岗位附属字段
				updateSql1 = "update ucap_user set user_posts=" + dialect.getConcatSql("user_posts", ","+sqlPostId) + " where (user_posts is not null)";
				updateSql1 += " and user_unid in (" + sqlPostUsers + ")";
				
				//更新为空的岗位附属字段
				updateSql2 = "update ucap_user set user_posts='" + sqlPostId + "' where (user_posts='' or user_posts is null)";
				updateSql2 += " and user_unid in (" + sqlPostUsers + ")";
			}
			
			try {
				jt.execute(replaceSql1);
				jt.execute(replaceSql2);
				jt.execute(replaceSql3);
				// When post_users is empty, the post is only removed from users and no user
				// receives it.
				if(updateSql1!=null) {
					jt.execute(updateSql1);
					jt.execute(updateSql2);
				}
			} catch (SQLException e) {
				e.printStackTrace();
				// The SQLException is logged and rethrown unchecked; the finally block still
				// closes the connection.
				throw new RuntimeException(e);
			} finally {
				jt.close();
			}
			return null;
		}
	}

	// 转义单引号，用于拼接SQL字符串常量
	private String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
