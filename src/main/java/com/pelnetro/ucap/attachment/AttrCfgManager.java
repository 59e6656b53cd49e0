/*
 * Reads and writes rows of ucap_attr_config, whose file content is kept either in a database blob
 * or on disk. Lookups build SQL text with single quotes doubled, pass it through DialectUtils, run
 * it with jt.queryForArray and map the header-plus-rows array through setBean.
 * upLoadFileNameByPunid is the request entry point: it dispatches on stateType to insert, update
 * or delete, then stores content as a blob or through FileManager according to the app's
 * save-to-database flag. downFileNameByUnid writes a file to the response, preferring the stored
 * blob and falling back to disk. Each database method opens the inherited jt with initJdbcTemplate
 * and releases it with recycleJdbcTemplate in a finally block.
 */
package com.pelnetro.ucap.attachment;

import com.pelnetro.ucap.frame.util.BeanManager;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.page.DialectUtils;
import com.pelnetro.ucap.platform.authorized.app.App;
import com.pelnetro.ucap.platform.authorized.app.AppManager;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.DateTime;
import com.pelnetro.ucap.util.FileOperate;
import com.pelnetro.ucap.util.UNIDGenerate;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 页面属性配置管理
 * 
 */
public class AttrCfgManager extends ABaseManager {
	public AttrCfgManager() {
	}

	/**
	 * Stores the given template in the inherited jt field used by every query below.
	 */
	public AttrCfgManager(JdbcTemplate jt) {
		this.jt = jt;
	}

	/**
	 * 按类型和父文档获得页面配置信息
	 * 
	 * @param type
	 * @param punid
	 * @param session
	 * @param appUnid
	 * @return
	 */
	public JSONArray getAttrCfgJSONArray(String type, String punid, Session session, String appUnid) {

		List<AttrCfg> list = getAttrCfgList(type, punid, session,appUnid);

		// json-lib turns each AttrCfg into a JSON object through its getters.
		return JSONArray.fromObject(list);
	}

	public JSONArray getAttrCfgJSONArray(String type, String punid, Session session) {

		List<AttrCfg> list = getAttrCfgList(type, punid, session);

		return JSONArray.fromObject(list);
	}

	public List<AttrCfg> getAttrCfgList(String type, String punid, Session session) {
		// A null app filter lets the four-argument form fall back to the session's app.
		return getAttrCfgList(type,punid,session,null);
	}
	
	public List<AttrCfg> getAttrCfgList(String type, String punid, Session session,String appUnid) {
		// When no app is given, the filter uses the app punid from the session's user style; if
		// that is also empty, the app condition is dropped and rows of every app with this punid
		// match.
		if(StringUtils.isEmpty(appUnid)){
			appUnid = session.getUserStyle().getAppPunid();
		}
		// +++++拼成sql+++++，单引号转义
		String sql = " SELECT " +
				"attr_cfg_unid," +
				"attr_cfg_punid," +
				"attr_cfg_type," +
				"attr_cfg_file_name," +
				"attr_cfg_created," +
				"attr_cfg_caption," +
				"attr_cfg_size," +
				"attr_cfg_belong_to_app," +
				"attr_cfg_isdocsave" +
				" FROM "
				+ AttrCfg.TABLE_NAME 
				+ " WHERE " 
				+ "attr_cfg_punid"
				+ "='" + StringUtils.replace(punid, "'", "''") + "'";
		// Values are embedded as literals with single quotes doubled, e.g. a'b becomes 'a''b'.
		if (StringUtils.isNotEmpty(appUnid)){
			sql += " AND attr_cfg_belong_to_app = '"+StringUtils.replace(appUnid, "'", "''")+"'";
		}
		// Type "-1" disables the type filter, so type "-1" with punid "p1" filters only by punid
		// and app.
		if (!"-1".equals(type)) {
			sql += " AND  attr_cfg_type='" + StringUtils.replace(type, "'", "''") + "'";
		}
		try {
			// 3取回jdbc对象
			initJdbcTemplate();
			sql = new DialectUtils().getSaveBackslashSQL(jt, sql);
			// 4戳对数据库操作
			String[][] result = jt.queryForArray(sql);
			// 5封装数据
			return setBean(result,session);
		}  catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// 6回收资源
			recycleJdbcTemplate();
		}
		// Reached only after a SQLException, which is printed; setBean also returns null when
		// nothing matches, so callers must treat null as "no rows".
		return null;
	}

	/**
	 * 功能 根据unid查找程序文档的输入流
	 * @param unid
	 * @return
	 */
	private InputStream getAttrCfgInputStream(String unid, Session session) {
		InputStream is = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			// 获取jdbc对象
			initJdbcTemplate();
			// Uses a raw PreparedStatement on jt's connection so the blob column can be read as a
			// stream, with the key bound as parameter 1.
			pst = jt.getConnection().prepareStatement("SELECT "
					+ "attr_cfg_contents "
					+ " FROM "
					+ AttrCfg.TABLE_NAME
					+ " WHERE "
					+ AttrCfg.PK_NAME
					+ "=?");
			pst.setString(1, unid);
			rs = pst.executeQuery();
			// The result of next() is not checked; when no row matches, the cursor is not on a
			// row, reading column 1 raises SQLException, that exception is caught below, and null
			// is returned.
			rs.next();
			InputStream in = rs.getBinaryStream(1);
			// The blob is copied fully into memory here, because the driver stream is tied to the
			// result set that is closed in the finally block.
			if (in != null) {
				is = new ByteArrayInputStream(IOUtils.toByteArray(in));
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		} finally {
			// 6回收资源
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			try {
				if (pst != null) {
					pst.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// Result set and statement are closed first, then the template is recycled, so the
			// connection is released last.
			recycleJdbcTemplate();
		}
		return is;
	}
	
	
	/**
	 * 根据cfgunid下载一个文件
	 * 
	 * @param unid
	 * @param session
	 * @param response
	 */
	public void downFileNameByUnid(String unid, Session session, HttpServletResponse response) {
		// Passes a null app so the lookup matches on the key only.
		downFileNameByUnid(unid, session, response,null);
	}

	/**
	 * 根据cfgunid下载一个文件
	 * 
	 * @param unid
	 * @param session
	 * @param response
	 * @param appUnid
	 */
	public void downFileNameByUnid(String unid, Session session, HttpServletResponse response, String appUnid) {
		AttrCfg attrCfg = null;
		// With an appUnid the row must also belong to that app; otherwise only the key is matched.
		if(StringUtils.isNotEmpty(appUnid)){
			attrCfg = getAttrCfgByUnid(unid, session,appUnid);
		}else{
			attrCfg = getAttrCfgByUnid(unid, session);
		}
		// An unknown key, an app mismatch or a failed query writes nothing to the response.
		if (attrCfg == null) {
			return;
		}
		// The database flag comes from the session's app, not from the appUnid argument.
		String isSaveDb = session.getApp().getAttrCfgIsSaveDb();
		// setBean returns the config directory plus the stored name, and the disk copy sits in
		// that directory as unid plus original extension: "C:\cfg\report.xml" with unid "U1" gives
		// "C:\cfg" + FILESEQ + "U1.xml" and download name "report.xml".
		String filePath = StringUtils.substringBeforeLast(attrCfg.getCfgFileName(), "\\") + FileManager.FILESEQ + unid + "." + StringUtils.substringAfterLast(attrCfg.getCfgFileName(), ".");
		String fileName = StringUtils.substringAfterLast(attrCfg.getCfgFileName(), "\\");
		// When the name has no backslash, substringBeforeLast returns it whole, so
		// "/a/b/report.xml" first yields a path containing '/'; the path is then rebuilt on '/' as
		// "/a/b" + FILESEQ + "U1.xml".
		if(filePath.indexOf("/") > -1){
			filePath = StringUtils.substringBeforeLast(attrCfg.getCfgFileName(), "/") + FileManager.FILESEQ + unid + "." + StringUtils.substringAfterLast(attrCfg.getCfgFileName(), ".");
			fileName = StringUtils.substringAfterLast(attrCfg.getCfgFileName(),"/");
		}
		InputStream is = null;
		if("1".equals(isSaveDb)){
			// The StreamFetcher over the disk path is used here only to supply a content type for
			// the blob download.
			StreamFetcher sf = new StreamFetcher(filePath,"");
			String fileType = sf.getStreamContentType();
			is = getAttrCfgInputStream(unid,session);
			// A missing blob or a failed blob query falls back to the disk copy.
			if(is == null){
				//如果流为空，读取磁盘
				FileManager.downFile(fileName,filePath, response);
			}else{
				FileManager.downFile(fileName,fileType,is, response);
			}
		}else{
			FileManager.downFile(fileName,filePath, response);
		}
	}

	/**
	 * 功能：按stateType新增(1)、修改(2)或删除(3)附件配置文件
	 * 
	 * @param request
	 */
	public void upLoadFileNameByPunid(HttpServletRequest request) {
		// 获取参数
		String stateType = request.getParameter("stateType");
		// The platform session is stored under the HTTP session attribute "session"; it supplies
		// the fallback app and the query context.
		Session session = (Session) request.getSession().getAttribute("session");
		String caption = request.getParameter("caption");
		String fileName = request.getParameter("fileName");
		String punid = request.getParameter("punid");
		String attrType = request.getParameter("attrType");
		String unid = request.getParameter("unid");
		String appUnid = request.getParameter("appUnid");
		// The whole request body length becomes cfgSize and later the blob length; the servlet API
		// reports -1 when the length is unknown.
		int size = request.getContentLength();
		AppManager ap = new AppManager();
		App app = null;
		try {
			// An appUnid with no matching app falls back to the session's app; a ManageException
			// ends the upload with no change.
			app = ap.doFinByUnid(appUnid);
			if(app == null){
				app = session.getApp();
			}
		} catch (ManageException e) {
			e.printStackTrace();
			return;
		}
		// A value of "1" sends content to the database; any other value, including null, stores it
		// on disk.
		String isSaveDb = app.getAttrIsSaveDb();
		String path = app.getAttrConfigPath();
		// A null path defaults to WEB-INF/cfgpath; an empty path is kept here and replaced by the
		// WEB-INF root when baseDir is built.
		if (path == null) {
			path = com.pelnetro.ucap.util.EnvironmentUtil.getInstance().getWebInfPath() + File.separator + "cfgpath";
		}
		File attrcfgDiv = new File(path);
		if (!attrcfgDiv.exists()) {
			attrcfgDiv.mkdirs();
		}
		String baseDir = (StringUtils.isEmpty(path) ? com.pelnetro.ucap.util.EnvironmentUtil.getInstance().getWebInfPath() : path) + FileManager.FILESEQ;
		// FileOperate.isInsideFolder must confirm that baseDir plus the requested name stays
		// inside baseDir; otherwise a message is printed and nothing is stored.
		if (!FileOperate.isInsideFolder(baseDir, baseDir + fileName)) {
			System.out.println("文件名不合法！");
			return;
		}
		// From here fileName is the full target path: disk writes use it, and the insert and
		// update helpers reduce it again before storing it in the row.
		fileName = baseDir + fileName;
		AttrCfg attr = null;
		if ("1".equals(stateType)) {
			attr = new AttrCfg();// 新增
			attr.setCfgCaption(caption);
			attr.setCfgCreated(DateTime.getNowDateTime());
			attr.setCfgFileName(fileName);
			attr.setCfgPunid(punid);
			attr.setCfgSize(size+"");
			attr.setCfgType(attrType);
			attr.setCfgBelongToApp(appUnid);
			if("1".equals(isSaveDb)){
				try {
					// The body stream is stored unread and consumed later by setBinaryStream, so
					// nothing may read the body before then.
					attr.setCfgContents(request.getInputStream());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// A caller-supplied unid is kept, so the client can choose the key of a new row.
			if (StringUtils.isEmpty(unid)) {
				unid = new UNIDGenerate().getUnid();
			}

			attr.setCfgUnid(unid);
		} else if ("2".equals(stateType)) {
			// An update needs an existing row for this unid within appUnid; the loaded bean keeps
			// its stored file name, while the request's fileName decides only where a disk write
			// goes.
			if (StringUtils.isEmpty(unid)) {
				System.out.println("unid不能为空！");
				return;
			}
			attr = getAttrCfgByUnid(unid, session,appUnid);
			if (attr == null) {
				return;
			}
			
			if("1".equals(isSaveDb)){
				try {
					attr.setCfgContents(request.getInputStream());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			attr.setCfgSize(size+"");
			// The caption changes only when a new one is sent; the size is always overwritten.
			if (StringUtils.isNotEmpty(caption)) {
				attr.setCfgCaption(caption);
			}
		} else if ("3".equals(stateType)) {
			// Here unid holds a comma list: "a,,b" deletes a and b and skips the empty entry.
			String[] attrUnids = unid.split(",");
			for (int i = 0; i < attrUnids.length; i++) {
				unid = attrUnids[i];
				if(StringUtils.isNotEmpty(unid)){
					attr = getAttrCfgByUnid(unid, session, appUnid);
					if (attr == null) {
						continue;
					}
					// Same path derivation as the download, so the disk copy is removed before its
					// row.
					String filePath = StringUtils
							.substringBeforeLast(attr.getCfgFileName(), "\\")
							+ FileManager.FILESEQ + unid + "."
							+ StringUtils.substringAfterLast(attr.getCfgFileName(), ".");
					if(filePath.indexOf("/") > -1){
						filePath = StringUtils.substringBeforeLast(attr.getCfgFileName(), "/") + FileManager.FILESEQ + unid + "." + StringUtils.substringAfterLast(attr.getCfgFileName(), ".");
					}
					File file = new File(filePath);
					if (file.exists()) {
						file.delete();
					}
					// 删除数据表
					doDeleteAttrCfg(unid, session);
				}
			}
			// Delete returns here so neither storage branch below runs.
			return;
		}
		
		// Database mode writes the row and the blob in one statement; disk mode writes the file
		// first and records the row only if that write succeeds.
		if("1".equals(isSaveDb)){//存数据库
			if ("1".equals(stateType)) {
				doInsertAttrCfgBlob(attr, session,appUnid);
			} else if ("2".equals(stateType)) {
				doUpdateAttrCfgBlob(attr, session,appUnid);
			}
		}else{//存硬盘
			boolean result = FileManager.updateFile(fileName, request);
			if (result) {
				// 处理数据表
				if ("1".equals(stateType)) {
					doInsertAttrCfg(attr, session,appUnid);
				} else if ("2".equals(stateType)) {
					doUpdateAttrCfg(attr, session,appUnid);
				}
			}
		}
	}


	/**
	 * 执行插入
	 * 
	 * @param listAttr
	 * @param session
	 * @return
	 * @throws ManageException
	 */
	public boolean doInsertByBlob(List<AttrCfg> listAttr, Session session) throws ManageException {
		// An empty or null list returns false without opening a connection.
		if (listAttr == null || listAttr.size() == 0) {
			return false;
		}
		String sql = null;
		int i = 1;
		// 2.处理业务逻辑
		try {
			// 3.获取资源
			initJdbcTemplate();
			// 4.执行数据库操作
			// 非自动提交
			jt.setAutoCommit(false);
			// Autocommit is off, so all rows commit together; any SQLException rolls all of them
			// back and is rethrown with the last SQL text.
			for (AttrCfg attr : listAttr) {
				attr.setCfgCreated(DateTime.getNowDateTime());
				attr.setCfgBelongToApp(attr.getCfgBelongToApp());
				// 获得唯一标识
				if (StringUtils.isEmpty(attr.getCfgUnid())) {
					attr.setCfgUnid(new UNIDGenerate().getUnid());
				}
				// 拼sql
				JSONObject json = JSONObject.fromObject(attr);
				// The stream in the JSON is replaced by "?" so the generated statement has a
				// placeholder for the content column, which is bound below.
				json.put("cfgContents", "?");
				sql = BeanManager.getInsertSql(json, AttrCfg.FIELD_PREFIX,
						AttrCfg.TABLE_NAME, "", "cfgContents");
				// 执行sql
				DialectUtils dialectUtil = new DialectUtils();
				sql = dialectUtil.getSaveBackslashSQL(jt, sql);
				jt.prepareStatement(sql);
				// i stays 1, so the content is always bound as parameter 1 and the statement may
				// hold only that placeholder; a size that is not an int throws
				// NumberFormatException, which the SQLException handler does not catch.
				jt.setBinaryStream(i, attr.getCfgContents(), Integer
						.parseInt(attr.getCfgSize()));
				jt.executeUpdate();
			}
			jt.commit();
			return true;
		} catch (SQLException e) {
			jt.rollback();
			throw new ManageException("执行失败，语句sql：" + sql, e);
		} finally {
			// 5.回收资源
			recycleJdbcTemplate();
		}
	}

	/**
	 * 执行更新
	 * 
	 * @param listAttr
	 * @param session
	 * @return
	 * @throws ManageException
	 */
	public boolean doUpdateByBlob(List<AttrCfg> listAttr, Session session) throws ManageException {
		if (listAttr == null || listAttr.size() == 0) {
			return false;
		}
		String sql = null;
		int i = 1;
		// 2.处理业务逻辑
		try {
			// 3.获取资源
			initJdbcTemplate();
			// 4.执行数据库操作
			// 非自动提交
			jt.setAutoCommit(false);
			for (AttrCfg attr : listAttr) {
				// 拼sql
				JSONObject json = JSONObject.fromObject(attr);
				json.put("cfgContents", "?");
				// The update is keyed on attr_cfg_unid using the bean's own unid; content binding
				// follows the same single-placeholder rule as the insert.
				sql = BeanManager.getUpdateSql(json, AttrCfg.FIELD_PREFIX,
						AttrCfg.TABLE_NAME, AttrCfg.PK_NAME, attr
								.getCfgUnid(), "", "cfgContents");
				// 执行sql
				DialectUtils dialectUtil = new DialectUtils();
				sql = dialectUtil.getSaveBackslashSQL(jt, sql);
				jt.prepareStatement(sql);
				jt.setBinaryStream(i, attr.getCfgContents(), Integer
						.parseInt(attr.getCfgSize()));
				jt.executeUpdate();
			}
			jt.commit();
			return true;
		} catch (SQLException e) {
			jt.rollback();
			throw new ManageException("执行失败，语句sql：" + sql, e);
		} finally {
			// 5.回收资源
			recycleJdbcTemplate();
		}
	}

	/**
	 * 执行插入(List)
	 * 
	 * @param listAttr
	 * @param session
	 * @return
	 * @throws ManageException
	 */
	public boolean doInsertByList(List<AttrCfg> listAttr, Session session) throws ManageException {
		// 1.校验
		if (listAttr == null || listAttr.size() == 0) {
			return false;
		}
		// 2.处理业务逻辑
		List<String> listSql = new ArrayList<String>();
		// Unlike the blob insert, the owning app is always overwritten with the session app's
		// punid.
		for (AttrCfg attr : listAttr) {
			attr.setCfgCreated(DateTime.getNowDateTime());
			attr.setCfgBelongToApp(session.getApp().getPunid());
			// 获得唯一标识
			if (StringUtils.isEmpty(attr.getCfgUnid())) {
				attr.setCfgUnid(new UNIDGenerate().getUnid());
			}
			// 拼sql
			JSONObject json = JSONObject.fromObject(attr);
			// Plain inserts with no binary column; all statements are built before any connection
			// is opened.
			listSql.add(BeanManager.getInsertSql(json, AttrCfg.FIELD_PREFIX,
					AttrCfg.TABLE_NAME, ""));
		}
		try {

			// 3.获取资源
			initJdbcTemplate();
			// 4.执行数据

			DialectUtils dialectUtil = new DialectUtils();
			listSql = dialectUtil.getSaveBackslashSQL(jt, listSql);
			// 非自动提交
			jt.setAutoCommit(false);
			// The statements run as one batch in one transaction; on failure all are rolled back
			// and the exception lists every statement.
			jt.batchUpdate(listSql);
			jt.commit();
		} catch (SQLException e) {
			jt.rollback();
			throw new ManageException("执行失败，语句sql：" + listSql.toString(), e);
		} finally {
			// 5.回收资源
			recycleJdbcTemplate();
		}
		return true;
	}

	/**
	 * 根据unid查
	 * @param unid
	 * @param session
	 * @return
	 */
	private AttrCfg getAttrCfgByUnid(String unid, Session session){
		// A null app means the row is matched by key alone.
		return getAttrCfgByUnid(unid,session,null);
	}	
	
	/**
	 * 根据unid和appUnid查
	 * 
	 * @param unid
	 * @param session
	 * @param appUnid
	 * @return
	 */
	private AttrCfg getAttrCfgByUnid(String unid, Session session, String appUnid) {
		// +++++拼成sql+++++，单引号转义
		String sql = " SELECT " +
				"attr_cfg_unid," +
				"attr_cfg_punid," +
				"attr_cfg_type," +
				"attr_cfg_file_name," +
				"attr_cfg_created," +
				"attr_cfg_caption," +
				"attr_cfg_size," +
				"attr_cfg_belong_to_app,"+
				"attr_cfg_isdocsave"+
				" FROM "
				+ AttrCfg.TABLE_NAME + " WHERE "
				+ AttrCfg.PK_NAME + "='" + StringUtils.replace(unid, "'", "''")
				+ "'";
		
		// An appUnid limits the match to rows owned by that app.
		if (StringUtils.isNotEmpty(appUnid)){
			sql += " AND attr_cfg_belong_to_app = '"+StringUtils.replace(appUnid, "'", "''")+"'";
		}
		
		try {
			// 3取回jdbc对象
			initJdbcTemplate();
			sql = new DialectUtils().getSaveBackslashSQL(jt, sql);
			// 4戳对数据库操作
			String[][] result = jt.queryForArray(sql);
			// 5封装数据
			List<AttrCfg> list = setBean(result,session);
			// Only the first mapped row is returned.
			if (list != null && list.size() > 0) {
				return list.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// 6回收资源
			recycleJdbcTemplate();
		}
		// Null means no matching row or a query error that was printed.
		return null;
	}

	/**
	 * 封装bean
	 * @param rs
	 * @param session
	 * @return
	 */
	private List<AttrCfg> setBean(String[][] rs, Session session) {
		// Row 0 must hold column names and data starts at row 1; with no data rows this returns
		// null instead of an empty list.
		if (rs == null || rs.length < 2) {
			return null;// 没有值
		}
		// 存储表数据
		List<AttrCfg> list = new ArrayList<AttrCfg>();
		AttrCfg attrCfg;
		int rowCount = rs.length;
		// +++++根据字段名赋值+++++
		String[] columnNames = rs[0];
		// Columns are found by name, so SELECT order does not matter; attr_cfg_isdocsave and
		// contents are not mapped.
		int attr_cfg_unid = ArrayUtils.indexOf(columnNames, "attr_cfg_unid");
		int attr_cfg_caption = ArrayUtils.indexOf(columnNames, "attr_cfg_caption");
		int attr_cfg_created = ArrayUtils.indexOf(columnNames, "attr_cfg_created");
		int attr_cfg_file_name = ArrayUtils.indexOf(columnNames, "attr_cfg_file_name");
		int attr_cfg_punid = ArrayUtils.indexOf(columnNames, "attr_cfg_punid");
		int attr_cfg_size = ArrayUtils.indexOf(columnNames, "attr_cfg_size");
		int attr_cfg_type = ArrayUtils.indexOf(columnNames, "attr_cfg_type");
		int attr_cfg_belong_to_app = ArrayUtils.indexOf(columnNames, "attr_cfg_belong_to_app");//所属应用
		// File names get the session app's config path plus FILESEQ, created if missing, or
		// WEB-INF/lwupload/ when that path is empty: "D:\cfg" and stored "a.doc" give "D:\cfg" +
		// FILESEQ + "a.doc"; with no session, names stay as stored.
		String attrCfgPath = "";
		if (session != null) {
			attrCfgPath = session.getApp().getAttrConfigPath();
			if(StringUtils.isNotEmpty(attrCfgPath)){
				File attrPathFile = new File(attrCfgPath);
				if(!attrPathFile.exists()){
					attrPathFile.mkdirs();
				}
				attrCfgPath += FileManager.FILESEQ;
			}else{
				attrCfgPath = com.pelnetro.ucap.util.EnvironmentUtil.getInstance().getWebInfPath()
						+ FileManager.FILESEQ + "lwupload" 
						+ FileManager.FILESEQ;
			}
		}
		for (int i = 1; i < rowCount; i++) {
			attrCfg = new AttrCfg();// 实体类
			attrCfg.setCfgCaption(rs[i][attr_cfg_caption]);
			attrCfg.setCfgCreated(rs[i][attr_cfg_created]);
			attrCfg.setCfgFileName(attrCfgPath+rs[i][attr_cfg_file_name]);
			attrCfg.setCfgPunid(rs[i][attr_cfg_punid]);
			attrCfg.setCfgSize(rs[i][attr_cfg_size]);
			attrCfg.setCfgType(rs[i][attr_cfg_type]);
			attrCfg.setCfgUnid(rs[i][attr_cfg_unid]);
			attrCfg.setCfgBelongToApp(rs[i][attr_cfg_belong_to_app]);
			list.add(attrCfg);
		}
		return list;
	}

	/**
	 * 新增
	 * 
	 * @param attrCfg
	 * @param session
	 * @return
	 */
	private boolean doInsertAttrCfg(AttrCfg attrCfg, Session session, String appUnid) {
		BeanManager bm = new BeanManager();
		// FileManager.getFileName is applied to the full path before storing, and setBean adds the
		// config directory back when reading.
		attrCfg.setCfgFileName(FileManager.getFileName(attrCfg.getCfgFileName()));
		JSONObject json = JSONObject.fromObject(attrCfg);
		try {
			// A ManageException from BeanManager is printed and reported as false.
			return bm.doInsert(json, AttrCfg.FIELD_PREFIX,
					AttrCfg.TABLE_NAME, "", session, appUnid);
		} catch (ManageException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 新增二进制
	 * 
	 * @param attrCfg
	 * @param session
	 * @return
	 */
	private boolean doInsertAttrCfgBlob(AttrCfg attrCfg, Session session, String appUnid) {
		new BeanManager();
		// The single bean is wrapped in a list so doInsertByBlob stores it in its own transaction;
		// a ManageException becomes false.
		attrCfg.setCfgFileName(FileManager.getFileName(attrCfg.getCfgFileName()));
		try {
			List<AttrCfg> listAttr = new ArrayList<AttrCfg> ();
			listAttr.add(attrCfg);
			return this.doInsertByBlob(listAttr, session);
		} catch (ManageException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 修改
	 * 
	 * @param attrCfg
	 * @param session
	 * @return
	 */
	private boolean doUpdateAttrCfg(AttrCfg attrCfg, Session session, String appUnid) {
		BeanManager bm = new BeanManager();
		attrCfg.setCfgFileName(FileManager.getFileName(attrCfg.getCfgFileName()));
		JSONObject json = JSONObject.fromObject(attrCfg);
		try {
			return bm.doUpdate(json, AttrCfg.FIELD_PREFIX,
					AttrCfg.TABLE_NAME, AttrCfg.PK_NAME,
					attrCfg.getCfgUnid(), "", session, appUnid);
		} catch (ManageException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 修改二进制
	 * 
	 * @param attrCfg
	 * @param session
	 * @return
	 */
	private boolean doUpdateAttrCfgBlob(AttrCfg attrCfg, Session session, String appUnid) {
		new BeanManager();
		// Same wrapping as the blob insert, updating one row by its unid in its own transaction.
		attrCfg.setCfgFileName(FileManager.getFileName(attrCfg.getCfgFileName()));
		try {
			List<AttrCfg> listAttr = new ArrayList<AttrCfg> ();
			listAttr.add(attrCfg);
			return this.doUpdateByBlob(listAttr, session);
		} catch (ManageException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 删除
	 * 
	 * @param attrCfgUnid
	 * @param session
	 * @return
	 */
	private boolean doDeleteAttrCfg(String attrCfgUnid, Session session) {
		BeanManager bm = new BeanManager();
		try {
			// Deletes by key only; app scoping comes from the lookup the caller performs first.
			return bm.doDelete(AttrCfg.TABLE_NAME, AttrCfg.PK_NAME,
					attrCfgUnid, session);
		} catch (ManageException e) {
			e.printStackTrace();
		}
		return false;
	}
}
