/*
 * Copies a configuration record, found by form id and form type, together with the child and
 * grandchild rows that a CopyOption tree lists for its table. For forms it also copies the backing
 * table and the display HTML page. execute resolves the table name, then getCopyResource has
 * getOptionsSql, getOptionSql, getSubOptionSql and getInsertSql build a list of INSERT statements
 * and runs them as one batch. copyShowHtml then copies the page file. The session and filePath
 * fields are set in execute and read by later methods, so they hold per-request state, and each
 * step opens and closes the shared JdbcTemplate itself.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.function.copy.CopyOption;
import com.pelnetro.ucap.function.copy.Option;
import com.pelnetro.ucap.function.copy.Options;
import com.pelnetro.ucap.function.copy.SubOption;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.log.ConfigLogManager;
import com.pelnetro.ucap.page.Dialect;
import com.pelnetro.ucap.page.DialectFactory;
import com.pelnetro.ucap.platform.authorized.app.App;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.EnvironmentUtil;
import com.pelnetro.ucap.util.UNIDGenerate;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.web.form.FormSave;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CopyAction implements IUcapAction {
	private static final Log LOG = LogFactory.getLog(CopyAction.class);
	/**
	 * Set by execute to <app path>html/ and then extended in place by copyShowHtml, so it has to
	 * be reset at the start of every request, as execute does.
	 */
	private String filePath = "";
	/**
	 * Stored by execute and later read by getCopyResource for logging and cache reload, and by
	 * copyShowHtml for the current app unid.
	 */
	Session session = null;
	UNIDGenerate ug = new UNIDGenerate();
	/**
	 * Cache name reloaded after every successful copy, whichever table was copied.
	 */
	private static String table = "ucap_form";

	/**
	 * 执行接口
	 */
	public Object execute(UcapRequest request) throws ActionException {
		// Kept in a field because getCopyResource and copyShowHtml use the session without taking
		// it as an argument.
		session = request.getSession();
		session.setRequest(request);
		filePath = EnvironmentUtil.getInstance().getAppPath() + "html"
				+ File.separator;
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		boolean flag = true;
		String formId = request.getParameter("formId");
		String formType = request.getParameter("formType");
		String unid = request.getParameter("unid");
		// 通过表单ID获取表名
		String tabName = getTabNameByFormId(formId, jt, formType);
		if (tabName == null) {
			return JSONObject.fromObject("{result:false,msg:'复制失败'}");
		}
		tabName = tabName.toLowerCase();
		// 获取Option对象
		CopyOption cop = CopyOption.getInstance();
		Options ops = cop.getOptionsByTabName(tabName);
		if (ops == null) {
			return JSONObject.fromObject("{result:false,msg:'复制失败'}");
		}
		// 复制操作
		String docUnid = getCopyResource(ops, unid, jt);
		if (docUnid == null || docUnid.equals("")) {
			return JSONObject
					.fromObject("{result:false,unid='" + docUnid + "',msg:'复制失败'}");
		}
		// 复制显示文件
		if (tabName.equalsIgnoreCase("ucap_form")) {
			flag = copyShowHtml(jt, unid, docUnid);
		}
		if (flag) {
			return JSONObject.fromObject("{result:true,unid='" + docUnid
					+ "',msg:'复制成功'}");
		} else {
			return JSONObject.fromObject("{result:false,unid='" + docUnid
					+ "',msg:'显示资源文件复制失败'}");
		}

	}

	/**
	 * 通过表单ID获取该表单的表名
	 */
	public String getTabNameByFormId(String formId, JdbcTemplate jt,
			String formType) {
		String sql = "";
		String tabName = "";
		// Type 01 looks the id up in ucap_form itself, 02 treats it as a ucap_form_show id and 03
		// as a ucap_compose_form id, each joined back to ucap_form for its form_name_en.
		if (formType.equalsIgnoreCase("01")) {
			sql = "SELECT form_name_en FROM ucap_form WHERE form_unid='"
					+ escapeSql(formId) + "'";
		} else if (formType.equalsIgnoreCase("02")) {
			sql = "SELECT ucap_form.form_name_en FROM ucap_form_show,ucap_form WHERE ucap_form_show.sform_form_unid=ucap_form.form_unid and sform_unid='"
					+ escapeSql(formId) + "'";
		} else if (formType.equalsIgnoreCase("03")) {
			sql = "SELECT ucap_form.form_name_en FROM ucap_compose_form,ucap_form WHERE ucap_compose_form.cform_main_form=ucap_form.form_unid and cform_unid='"
					+ escapeSql(formId) + "'";
		}
		try {
			jt.open();
			jt.setAutoCommit(false);
			String[][] relArray = jt.queryForArray(sql);
			// Results are read with row 0 as column names and records from row 1, so a length of 1
			// or less means no match and the caller gets null.
			if (relArray == null || relArray.length <= 1) {
				return null;
			}
			tabName = relArray[1][0];
		} catch (SQLException e) {
			LOG.error(e);
			e.printStackTrace();
		} finally {
			jt.close();
		}
		return tabName;
	}

	/**
	 * 复制资源
	 */
	public String getCopyResource(Options ops, String unid, JdbcTemplate jt) {
		// SQL List
		List<String> insertSqlList = new ArrayList<String>();
		// 生成新主键ID
		String docUnid = ug.getUnid();
		// 拼SQL
		insertSqlList = getOptionsSql(ops, unid, jt, insertSqlList, docUnid);
		// 执行
		jt.open();
		// All SQL is built before this open, because the builders open and close jt for each
		// lookup; the inserts then run as one batch in one transaction.
		jt.setAutoCommit(false);
		try {
			jt.batchUpdate(insertSqlList);
			// 写日志
			ConfigLogManager clm = new ConfigLogManager();
			// Logging receives the same jt and the full statement list and runs before the commit.
			clm.getConfigSqls(session, insertSqlList, jt);
			jt.commit();
			// 重置缓存
			FormSave.reloadApplicationCache(table, session);
			FormSave.reloadApplicationCache("ucap_form_item", session);
		} catch (SQLException e) {
			LOG.error(e);
			e.printStackTrace();
			// A failing batch is rolled back as a whole, and null tells execute the copy failed.
			jt.rollback();
			return null;
		} finally {
			jt.close();
		}
		return docUnid;
	}

	/**
	 * 拼SQL
	 */
	public List<String> getOptionsSql(Options ops, String unid,
			JdbcTemplate jt, List<String> insertSql, String docUnid) {
		// Statements are appended in parent-first order: the main record, then child and
		// grandchild rows, then for forms the table copy statement.
		String tabName = ops.getTabName();
		String pk = ops.getPk();
		String pUnid = ops.getPunid();
		String type = ops.getType();
		String displayName = ops.getDisplayName();
		String oldTable = "";
		String newTable = "";
		Map<String, Object> optionMap = ops.getOption();// 子集表单对象
		// 根据表名以及唯一键获取对应的记录
		String[][] optionsRel = getRecordByUnid(tabName, pk, unid, jt);
		// 拼入主表的插入SQL
		if (optionsRel != null && optionsRel.length > 1) {
			for (int i = 1; i < optionsRel.length; i++) {
				for (int j = 0; j < optionsRel[0].length; j++) {
					if (optionsRel[0][j].equalsIgnoreCase(pk)
							|| optionsRel[0][j].equalsIgnoreCase(pUnid)) {// 主键UNID和父unid赋新值
						// Both the primary-key and parent-unid columns take docUnid, the id
						// returned to the caller.
						optionsRel[i][j] = docUnid;
					}
					if (displayName != null&& optionsRel[0][j].equalsIgnoreCase(displayName)) {// 显示名称前加复制前缀
						// Example: a display name 'Orders' becomes '复制-Orders'.
						optionsRel[i][j] = "复制-" + optionsRel[i][j];
					}
					// 表单表创建新表名
					if (tabName != null
							&& tabName.equalsIgnoreCase("ucap_form")
							&& optionsRel[0][j].equalsIgnoreCase("form_name_en")) {
						oldTable = optionsRel[i][j];
						// Math.round(Math.random() * 1000) gives 0 to 1000, so 'orders' becomes
						// for example 'copy_orders_417'; old and new names are kept for the table
						// copy below.
						optionsRel[i][j] = "copy_" + optionsRel[i][j] + "_"
								+ Math.round(Math.random() * 1000);
						newTable = optionsRel[i][j];
					}
				}
			}
			insertSql = getInsertSql(optionsRel, tabName, insertSql);
		}
		// 复制子表属性
		if (type != null && type.equalsIgnoreCase("father")) {
			// Children are copied only when the options are marked father.
			insertSql = getOptionSql(optionMap, unid, docUnid, jt, insertSql);
		}
		// 复制表单建表
		if (tabName != null && tabName.equalsIgnoreCase("ucap_form")) {
			jt.open();
			jt.setAutoCommit(false);
			// The database type is read on its own short connection to pick the dialect; its copy
			// statement from oldTable to newTable goes last, after all inserts.
			String dbType = jt.getDbType();
			jt.close();
			Dialect dialect = DialectFactory.getDialect(dbType);
			insertSql.add(dialect.getCopyTableSql(oldTable, newTable));
		}
		return insertSql;
	}

	/**
	 * 拼接子表SQL
	 */
	public List<String> getOptionSql(Map<String, Object> optionMap,
			String unid, String docUnid, JdbcTemplate jt, List<String> insertSql) {
		// 循环子表选项集
		Iterator it = optionMap.keySet().iterator();
		while (it.hasNext()) {
			Option op = (Option) optionMap.get(it.next());
			String OpTabName = op.getTabName();
			String OpPk = op.getPk();
			String OpFk = op.getFk();
			String OppUnid = op.getPunid();
			String oldPkUnid = "";
			Map<String, Object> subOptionMap = op.getSubOption();
			// Child rows are those whose foreign key equals the original record's unid.
			String[][] optionRel = getRecordByUnid(OpTabName, OpFk, unid, jt);
			// 拼子表的插入SQL
			if (optionRel != null && optionRel.length > 1) {
				for (int i = 1; i < optionRel.length; i++) {
					// 生成新主键ID
					String optionUnid = ug.getUnid();
					for (int j = 0; j < optionRel[0].length; j++) {
						if (optionRel[0][j].equalsIgnoreCase(OpPk)) {
							// The old key is captured before it is overwritten so that grandchild
							// rows, which reference it, can be found.
							oldPkUnid = optionRel[i][j];
							optionRel[i][j] = optionUnid;
						}
						if (optionRel[0][j].equalsIgnoreCase(OppUnid)) {
							optionRel[i][j] = optionUnid;
						}
						if (optionRel[0][j].equalsIgnoreCase(OpFk)) {
							optionRel[i][j] = docUnid;
						}
					}
					// Runs per child row after its columns are rewritten, so oldPkUnid belongs to
					// the current row.
					if (subOptionMap != null && subOptionMap.size() > 0) {
						insertSql = getSubOptionSql(subOptionMap, oldPkUnid,
								optionUnid, docUnid, jt, insertSql);
					}
				}
			}
			if (optionRel != null) {
				// A result holding only the header row adds nothing, since getInsertSql starts at
				// row 1.
				insertSql = getInsertSql(optionRel, OpTabName, insertSql);
			}
		}
		return insertSql;
	}

	/**
	 * 拼接子表的子属性SQL
	 */
	public List<String> getSubOptionSql(Map<String, Object> subOptionMap,
			String oldPkUnid, String optionUnid, String docUnid,
			JdbcTemplate jt, List<String> insertSql) {
		// 循环子表下的子属性选项集
		Iterator it = subOptionMap.keySet().iterator();
		while (it.hasNext()) {
			SubOption subOp = (SubOption) subOptionMap.get(it.next());
			String subOpTabName = subOp.getTabName();
			String subOpPk = subOp.getPk();
			String subOpFk = subOp.getFk();
			String subOppUnid = subOp.getPunid();
			String subFormId = subOp.getFormId();
			// Grandchildren are found by foreign key against the child's old key, then repointed
			// to the child's new id; a column named by subFormId gets docUnid.
			String[][] subOptionRel = getRecordByUnid(subOpTabName, subOpFk,
					oldPkUnid, jt);
			// 拼子表的子属性插入SQL
			if (subOptionRel != null && subOptionRel.length > 1) {
				for (int i = 1; i < subOptionRel.length; i++) {
					// 生成新主键ID
					String subOptionUnid = ug.getUnid();
					for (int j = 0; j < subOptionRel[0].length; j++) {
						if (subOptionRel[0][j].equalsIgnoreCase(subOpPk)
								|| subOptionRel[0][j]
										.equalsIgnoreCase(subOppUnid)) {
							subOptionRel[i][j] = subOptionUnid;
						}
						if (subOptionRel[0][j].equalsIgnoreCase(subOpFk)) {
							subOptionRel[i][j] = optionUnid;
						}
						if (subFormId != null
								&& subOptionRel[0][j]
										.equalsIgnoreCase(subFormId)) {
							subOptionRel[i][j] = docUnid;
						}
					}
				}
				insertSql = getInsertSql(subOptionRel, subOpTabName, insertSql);
			}
		}
		return insertSql;
	}

	/**
	 * 通过Unid查询对应表对应记录
	 */
	public String[][] getRecordByUnid(String tabName, String key, String unid,
			JdbcTemplate jt) {
		jt.open();
		jt.setAutoCommit(false);
		String[][] relArr = null;
		// Only the unid value goes through escapeSql; table and key come from the copy options. On
		// SQLException null is returned after jt is closed.
		String sql = "SELECT * FROM " + tabName + " WHERE " + key + "='"
				+ escapeSql(unid) + "'";
		try {
			relArr = jt.queryForArray(sql);
		} catch (SQLException e) {
			LOG.error(e);
			e.printStackTrace();
			if (jt != null) {
				jt.close();
			}
			return relArr;
		} finally {
			jt.close();
		}
		return relArr;
	}

	/**
	 * 拼Insert SQL
	 */
	public List<String> getInsertSql(String result[][], String tabName,
			List insertSql) {
		// One INSERT per data row, listing every column from row 0 and quoting every value as
		// text. Example: header [a,b] with row [x, it's] gives INSERT INTO
		// t(a,b)VALUES('x','it''s'). A null cell is written as the quoted text 'null'.
		for (int i = 1; i < result.length; i++) {
			StringBuffer sb = new StringBuffer();
			sb.append("INSERT INTO " + tabName + "(");
			for (int j = 0; j < result[0].length; j++) {
				if (j == result[0].length - 1) {
					sb.append(result[0][j]);
				} else {
					sb.append(result[0][j] + ",");
				}
			}
			sb.append(")VALUES(");
			for (int k = 0; k < result[0].length; k++) {
				if (k == result[0].length - 1) {
					sb.append("'" + escapeSql(result[i][k]) + "'");
				} else {
					sb.append("'" + escapeSql(result[i][k]) + "'" + ",");
				}
			}
			sb.append(")");
			insertSql.add(sb.toString());
		}
		return insertSql;
	}

	/**
	 * 复制显示html
	 */

	public boolean copyShowHtml(JdbcTemplate jt, String unid, String docUnid) {
		jt.open();
		jt.setAutoCommit(false);
		// Reads the original form's stored page url and owning app.
		String sql = "SELECT form_html_url,form_belong_to_app FROM ucap_form WHERE form_unid='"
				+ escapeSql(unid) + "'";
		String[][] rel = null;
		String oldName = "";
		String newName = "";
		boolean flag = true;
		try {
			rel = jt.queryForArray(sql);
		} catch (SQLException e) {
			jt.close();
			e.printStackTrace();
			flag = false;
			return flag;
		}
		String showHtml = "";
		String appUnid = "";
		if (rel != null && rel.length > 1) {
			showHtml = rel[1][0];
			appUnid = rel[1][1];
		}
		if (showHtml != null && !showHtml.equals("")) {
			// 文件名
			int number = showHtml.lastIndexOf(File.separator);
			// Example with '/' as separator: '/web/html/app1/f.html' gives path '/web/html/app1/',
			// oldName 'f.html' and newName 'copy_f.html' in the same folder.
			String path = showHtml.substring(0, number) + File.separator;
			oldName = showHtml.substring(number + 1, showHtml.length());
			newName = "copy_" + oldName;
			flag = copyHtml(path, oldName, newName);
			if (flag) {
				// Runs on jt, which is still open from the select, and is committed apart from the
				// earlier batch.
				String upSql = "UPDATE ucap_form SET form_html_url='" + path
						+ newName + "' WHERE form_unid='" + docUnid + "'";
				try {
					jt.execute(upSql);
					jt.commit();
				} catch (SQLException e) {
					jt.rollback();
					e.printStackTrace();
					flag = false;
				}
			}

		} else {
			// Without a stored url the page is taken to be <form unid>.html, under html/system/
			// for platform-app forms or html/<session app unid>/ otherwise.
			oldName = unid + ".html";
			newName = docUnid + ".html";
			if (appUnid != null
					&& appUnid.equals(App.PLATFORM_APP_UNID)) {
				filePath += "system" + File.separator;
			} else {
				filePath += session.getApp().getUnid() + File.separator;
			}
			flag = copyHtml(filePath, oldName, newName);
		}
		jt.close();
		return flag;
	}

	/**
	 * 页面复制
	 */

	public boolean copyHtml(String path, String oldName, String newName) {
		// True only when the folder exists and the whole file was copied. A missing folder gives
		// false quietly; any exception, such as a missing source file, is printed and gives false.
		boolean flg = false;
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldFile = new File(path);
			if (oldFile.exists()) { // 文件存在时
				File sourceFile = fileInFolder(path, oldName);
				File newFile = fileInFolder(path, newName);
				InputStream inStream = new FileInputStream(sourceFile); // 读入原文件
				try {
					FileOutputStream fs = new FileOutputStream(newFile);
					try {
						byte[] buffer = new byte[1444];
						while ((byteread = inStream.read(buffer)) != -1) {
							bytesum += byteread; // 字节数 文件大小
							fs.write(buffer, 0, byteread);
						}
					} finally {
						fs.close();
					}
				} finally {
					inStream.close();
				}
				flg = true;
			}
		} catch (Exception e) {
			System.out.println("复制文件操作出错 ");
			e.printStackTrace();
		}
		return flg;
	}

	private static File fileInFolder(String path, String name) throws java.io.IOException {
		// Accepts path+name only if its parent is the same canonical folder as path, found as the
		// parent of path+'_'. Example: path '/w/html/' with 'a.html' passes, while 'x/a.html'
		// resolves under '/w/html/x' and throws.
		File target = new File(path + name).getAbsoluteFile();
		File folder = new File(path + "_").getAbsoluteFile().getParentFile();
		if (!folder.getCanonicalFile().equals(target.getParentFile().getCanonicalFile())) {
			throw new java.io.IOException("Invalid file name: " + name);
		}
		return target;
	}

	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubles single quotes so the value stays one quoted SQL literal, e.g. O'Neil becomes
		// O''Neil; null stays null.
		return value == null ? null : value.replace("'", "''");
	}
}
