/*
 * Reads and replaces the set of popedom resources owned by a role. It runs only when type is
 * "popedomAction". "act=get" returns the managers JSON wrapped in brackets. "act=update" deletes
 * the role's UCAP_POPEDOM rows and inserts one row per distinct id from the body, all in one
 * transaction, and returns "1" on success or "0" on failure.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.manager.ManagersManager;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.UNIDGenerate;
import com.pelnetro.ucap.util.UcapRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class PopedomAction implements IUcapAction {

	@Override
	public Object execute(UcapRequest request) throws ActionException {
		Session session=request.getSession();
		String type = request.getParameter("type");
		// The request is stored on the session before any branch runs, so later calls can use it.
		session.setRequest(request);
		JdbcTemplate jt = null;
		if("popedomAction".equalsIgnoreCase(type)){			
			String result = "";
			String roleId = request.getParameter("roleId");
			
			if(StringUtils.isNotEmpty(request.getParameter("act"))){
				if(request.getParameter("act").equals("get")){
					// The brackets turn whatever getManagersJson returns into a JSON array
					// literal.
					result = "["+ManagersManager.getManagersJson(session,roleId)+"]";
				}
				else if(request.getParameter("act").equals("update")){
					try{
						jt = JDBCTool.getPlatformDBTool();
						jt.open();
						// With auto-commit off, the delete and the inserts take effect together on
						// commit.
						jt.setAutoCommit(false);
						String json = JsonUtil.readStringFromRequest(request);
						JSONObject jObject = JSONObject.fromObject(json);
						String ids = jObject.getString("id");
						
						List<String> sqlList = new ArrayList<String>();
						//若存在选择，则删除该角色原有数据后再添加
						if(StringUtils.isNotEmpty(ids)){
							String[] idArr = ids.split(",");
							// done removes repeated ids. For example, "a,b,a" gives one delete and
							// two inserts.
							Set<String> done = new HashSet<String>();
							String sql = "";	
						
							//删除该角色下原有的权限资源
							sql = "DELETE FROM UCAP_POPEDOM WHERE popedom_owner='" + StringEscapeUtils.escapeSql(roleId) + "'";
							sqlList.add(sql);
							for(int i=0;i<idArr.length;i++){
								//判断是否处理过此id
								if(!done.contains(idArr[i])){
									//添加选择的资源
									UNIDGenerate uGenerate = new UNIDGenerate();
									// Each inserted row gets a new unid from its own generator.
									sql = "INSERT INTO UCAP_POPEDOM (popedom_unid,popedom_resource,popedom_owner) VALUES('" + uGenerate.getUnid() 
											+ "','" + StringEscapeUtils.escapeSql(idArr[i]) + "','"+StringEscapeUtils.escapeSql(roleId)+"')";
									sqlList.add(sql);
									
									done.add(idArr[i]);
								}
							}
						}
						
						if(!sqlList.isEmpty()){
							jt.batchUpdate(sqlList);
							jt.commit();
						}
						result = "1";
					}catch(Exception e){
						// Any failure, including bad JSON or a missing "id" key, reports "0". The
						// stack trace is printed.
						result = "0";
						e.printStackTrace();
					}finally{
						jt.close();
						jt=null;
					}
				}
			}
			
			return result;
		}
		// Any other type value returns null.
		return null;
	}
}
