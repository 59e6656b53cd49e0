package com.pelnetro.ucap.platform.authorized.copyright;

import com.pelnetro.ucap.authorization.AuthorizationImpl;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.StringUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CopyrightManager extends ABaseManager{

	private static final Log log = LogFactory.getLog(CopyrightManager.class);

	
	/**
	 * Stores the given template in the inherited jt field that searchResource queries through.
	 */
	public CopyrightManager(JdbcTemplate jt){
		this.jt = jt;
	}
	public CopyrightManager(){
	}
	
	/**
	 * Passes no app id and no session, so searchResource takes its unid branch and hands
	 * filterUserSql a null session. Returns null when the query yields no data row.
	 */
	public Copyright doFindByUnid(String unid)throws ManageException{
		Copyright copyright = null;
		if(StringUtils.isEmpty(unid))throw new ManageException("版权信息标识的标识为空，无法获取版权对象！");
		String[][] rs = searchResource(unid,null,null);
		copyright = setBean(rs);
		
		return copyright;
	}
	public Copyright doFindByAppidAndSession(String appid, Session session) throws ManageException {
		Copyright copyright = null;
		List<Copyright> copyrights = null;
		if(StringUtils.isEmpty(appid) || session == null){
			throw new ManageException("应用系统标识为空或者会话对象为空，无法获取版权对象！");
		}
		
		String[][] rs = searchResource(null,appid,session);
		copyrights = setBeans(rs);
		copyright = (Copyright)AuthorizationImpl.authorize(session,copyrights);
		return copyright;
	}

	private String[][] searchResource(String unid,String appid,Session session) throws ManageException{
		boolean searchByUNID = StringUtils.isNotEmpty(unid);
		boolean searchByAppID = StringUtils.isNotEmpty(appid);
		String sql = "";
		// single quotes are doubled so the values stay inside the SQL string literal
		if(searchByUNID){
			sql = new StringBuilder("SELECT * FROM ucap_copyright WHERE copyright_unid='").append(unid.replace("'", "''")).append("'").toString();
		}else if(searchByAppID){
			sql = new StringBuilder("SELECT * FROM ucap_copyright WHERE copyright_belong_to_app='").append(appid.replace("'", "''")).append("'").toString();
		}else{
			throw new ManageException("资源查找方式不合法！");
		}
		// The department column name goes to the filter, and its result replaces sql, so a failure
		// log shows the filtered statement.
		sql = AuthorizationImpl.filterUserSql(sql, session,null,"COPYRIGHT_BELONG_TO_DEPTS");
		String[][] rs = null;
		try {
			this.initJdbcTemplate();
			rs = jt.queryForArray(sql);
		} catch (SQLException e) {
			String errorClue = new StringBuilder().append("查询失败，查询语句Sql:").append(sql).toString();
			log.error(errorClue,e);
			throw new ManageException(errorClue,e);
		}finally{
			this.recycleJdbcTemplate();
		}
		
		
		return rs;
	}
	private List<Copyright> setBeans(String[][] rs){
		List<Copyright> copyrights = null;
		if(rs == null || rs.length < 2) return copyrights;
		copyrights = new ArrayList();
		
		String[] columnNames = rs[0];
		int rowCount = rs.length;
		// indexOf returns -1 for a column the query did not return. Each guarded setter below then
		// leaves that field at its default, null or false.
		int unidIndex = ArrayUtils.indexOf(columnNames, "copyright_unid");
		int belongToAppIndex = ArrayUtils.indexOf(columnNames, "copyright_belong_to_app");
		int belongToDeptsIndex = ArrayUtils.indexOf(columnNames, "copyright_belong_to_depts");
		int contenIndex = ArrayUtils.indexOf(columnNames, "copyright_content");
		int displayIndex = ArrayUtils.indexOf(columnNames, "copyright_display");
		int punidIndex = ArrayUtils.indexOf(columnNames, "copyright_punid");
		int definedIndex = ArrayUtils.indexOf(columnNames, "copyright_user_defined");
		for(int i = 1;i < rowCount;i++){
			Copyright copyright = new Copyright();
			
			if(unidIndex >= 0){
				copyright.setUnid(rs[i][unidIndex]);
			}
			if(belongToAppIndex >= 0){
				copyright.setBelongToApp(rs[i][belongToAppIndex]);
			}
			if(belongToDeptsIndex >= 0){
				copyright.setBelongToDepts(rs[i][belongToDeptsIndex]);
			}
			if(contenIndex >= 0){
				copyright.setContent(rs[i][contenIndex]);
			}
			if(displayIndex >= 0){
				// The stored text is turned into a boolean by StringUtil.parseBoolean rather than
				// read directly.
				copyright.setDisplay(StringUtil.parseBoolean(rs[i][displayIndex]));
			}
			if(punidIndex >= 0){
				copyright.setPunid(rs[i][punidIndex]);
			}
			if(definedIndex >= 0){
				copyright.setUserDefined(StringUtil.parseBoolean(rs[i][definedIndex]));
			}
			copyrights.add(copyright);
		}
		
		
		
		return copyrights;
	}
	
	/**
	 * Maps only rs[1] and ignores any further rows, so a lookup that matches several rows returns
	 * the first one the query produced.
	 */
	private Copyright setBean(String[][] rs){
		Copyright copyright = null;
		if(rs == null || rs.length < 2) return copyright;
		copyright = new Copyright();

		String[] columnNames = rs[0];
		int valueRowIndex = 1;
		
		int unidIndex = ArrayUtils.indexOf(columnNames, "copyright_unid");
		int appIndex = ArrayUtils.indexOf(columnNames, "copyright_belong_to_app");
		int deptsIndex = ArrayUtils.indexOf(columnNames, "copyright_belong_to_depts");
		int contentIndex = ArrayUtils.indexOf(columnNames, "copyright_content");
		int displayIndex = ArrayUtils.indexOf(columnNames, "copyright_display");
		int punidIndex = ArrayUtils.indexOf(columnNames, "copyright_punid");
		int definedIndex = ArrayUtils.indexOf(columnNames, "copyright_user_defined");
		
		if(unidIndex >= 0){
			copyright.setUnid(rs[valueRowIndex][unidIndex]);
		}
		if(appIndex >= 0){
			copyright.setBelongToApp(rs[valueRowIndex][appIndex]);
		}
		if(deptsIndex >= 0){
			copyright.setBelongToDepts(rs[valueRowIndex][deptsIndex]);
		}
		if(contentIndex >= 0){
			copyright.setContent(rs[valueRowIndex][contentIndex]);
		}
		if(displayIndex >= 0){
			copyright.setDisplay(StringUtil.parseBoolean(rs[valueRowIndex][displayIndex]));
		}
		if(punidIndex >= 0){
			copyright.setPunid(rs[valueRowIndex][punidIndex]);
		}
		if(definedIndex >= 0){
			copyright.setUserDefined(StringUtil.parseBoolean(rs[valueRowIndex][definedIndex]));
		}
		return copyright;
	}
}
