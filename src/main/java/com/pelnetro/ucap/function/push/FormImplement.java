/*
 * Applies a list of form pushes to sub-application databases. Each push becomes a Form, and then
 * either its table is dropped or create/alter SQL is generated for it. That SQL runs as one
 * transaction on the sub-application's connection. After a successful run, the form's HTML pages
 * are either copied from the main application's folder (create/update) or deleted from the
 * sub-application's folder (delete). The request and source folder fields are set only by the
 * four-argument doImp, and the file steps read them later.
 */
package com.pelnetro.ucap.function.push;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.page.DialectFactory;
import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.platform.cache.form.Item;
import com.pelnetro.ucap.platform.cache.form.ItemManager;
import com.pelnetro.ucap.table.DBTableStructure;
import com.pelnetro.ucap.table.Table;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.web.form.FormHtmlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.ListUtils;
import org.apache.commons.lang.StringUtils;

/**
 * <p>Description: 将表单数据推送子应用类</p>
 */

public class FormImplement {

	/**
	 * The main application's form HTML folder; it stays empty unless the four-argument doImp has
	 * set it.
	 */
	private String filePath = "";

	UcapRequest request = null;

	/**
	 * Resolves the main application's HTML folder from sSysUnid before delegating, so later copies
	 * read from there.
	 */
	public void doImp(UcapRequest request, String sSysUnid,
			List<FormPush> formPushList, JdbcTemplate plamJt) {

		this.request = request;

		filePath = FormHtmlUtil.getFormHtmlRootPath(request, sSysUnid, null, null);

		doImp(formPushList, plamJt);

	}

	/**
	 * If DBTableStructure can't be built, dbTable stays null. Each create/update push then fails
	 * inside createOrUpdateTab's try and runs no SQL. Delete pushes don't use dbTable.
	 */
	public void doImp(List<FormPush> formPushList, JdbcTemplate plamJt) {
		FormPushManager fpm = new FormPushManager();
		DBTableStructure dbTable = null;
		try {
			dbTable = new DBTableStructure(plamJt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int i = 0; i < formPushList.size(); i++) {
			FormPush formPush = formPushList.get(i);
			if (formPush.isDelete()) {
				delete(fpm, formPush, plamJt);
			} else {
				createOrUpdateTab(fpm, dbTable, formPush, plamJt);
			}
		}
	}

	/**
	 * Collects all DDL for one push and runs it as one batch. Any exception while building it
	 * discards the whole list, so no partial set of statements runs.
	 */
	private void createOrUpdateTab(FormPushManager fpm,
			DBTableStructure dbTable, FormPush formPush, JdbcTemplate plamJt) {

		//上传表单定义信息
		Form form = fpm.formPushToFormObj(formPush);

		List<String> sList = null;
		try {

			List<String> sqlList = null;

			//需要修改表名
			if (StringUtils.isNotEmpty(formPush.getOldTabName())) {
				sqlList = new ArrayList<String>();
				// The rename statement is built from the old name and the form's current name. The
				// form is then pointed at the old name, so the statements built below target the
				// table as it still exists, and the rename is appended last.
				String sql = dbTable.getUpdateTableNameSQL(formPush
						.getOldTabName(), form.getNameEn());

				sqlList.add(sql);

				//将数据库中的表名修改
				form.setNameEn(formPush.getOldTabName());
			}

			sList = dbTable.getCreateOrUpdateSQLs(form, formPush
					.getColumnNameMap());

			List<String[][]> deleteItemList = formPush.getDeleteItemList();

			//如果存在要删除的字段，生成删除的sql
			List<String> delSqlList = null;
			if (deleteItemList != null && deleteItemList.size() > 0) {

				delSqlList = new ArrayList<String>();

				ItemManager im = new ItemManager();
				for (int j = 0; j < deleteItemList.size(); j++) {
					Item item = im.getItemByRec(deleteItemList.get(j));

					// Each deleted item record yields one drop-column statement against
					// form.getNameEn(), which is the old table name when a rename is pending.
					delSqlList.add(dbTable.getDropColumnSql(form.getNameEn(),
							item.getNameEn()));
				}

			}

			if (delSqlList != null) {
				if (sList == null || sList.size() == 0) {
					sList = delSqlList;
				} else {
					// ListUtils.union appends the second list after the first without removing
					// duplicates, giving the order: create/alter, then column drops, then rename.
					sList = (List<String>) ListUtils.union(sList, delSqlList);
				}
			}

			//将修改表名和创建表字段的sql放到同一个列表
			if (sqlList != null) {
				if (sList == null || sList.size() == 0) {
					sList = sqlList;
				} else {
					sList = (List<String>) ListUtils.union(sList, sqlList);
				}
			}

		} catch (Exception e) {
			sList = null;
			e.printStackTrace();
		}

		if (sList != null) {
			int copyType = 1;
			doSql(form, sList, copyType);
		}

	}

	private void delete(FormPushManager fpm, FormPush formPush,
			JdbcTemplate plamJt) {

		List<String> ddlSql = new ArrayList<String>();

		Form form = fpm.formPushToFormObj(formPush);

		String tabName = form.getNameEn();
		Table table = new Table(tabName);
		// The dialect comes from the platform connection's database type, but doSql executes the
		// statement on the sub-application's connection.
		ddlSql.add(table.getDropTableSQL(DialectFactory.getDialect(plamJt
				.getDbType())));

		int copyType = 2;// 2为删除表单读写文件

		doSql(form, ddlSql, copyType);

	}

	/**
	 * sql操作
	 * 
	 * @param form
	 * @param sList
	 * @param type
	 *            1为创建或修改表单，2为删除表单
	 */
	private void doSql(Form form, List<String> sList, int type) {

		if (sList == null) {
			return;
		}

		String subAppUnid = form.getBelongToApp();
		String mainAppUnid = form.getRelsourceApp();
		String mainUnid = form.getRelsourceUnid();

		String subUnid = form.getUnid();

		JdbcTemplate jt = JDBCTool.getAppDBTool(subAppUnid);

		jt.open();

		// Autocommit is off so the whole list commits together. On SQLException the batch rolls
		// back and the method returns before any file is copied or deleted.
		jt.setAutoCommit(false);

		try {
			jt.batchUpdate(sList);
			jt.commit();

		} catch (SQLException e) {
			jt.rollback();
			e.printStackTrace();
			return;
		} finally {
			jt.close();
		}

		if (type == 1) {
			copySysHtml(filePath, mainAppUnid, subAppUnid, mainUnid,
					subUnid);
		} else if (type == 2) {

			List<String> fileList = new ArrayList<String>();
			// Both pages are removed from the sub-application's folder; for example, unid F1
			// removes F1.html and R_F1.html.
			String subPath = FormHtmlUtil.getFormHtmlRootPath(request, subAppUnid, null, null) + File.separator;
			String fileWrite = subPath + form.getUnid() + ".html";
			String fileRead = subPath + "R_" + form.getUnid() + ".html";
			fileList.add(fileWrite);
			fileList.add(fileRead);

			deleteSysHtml(fileList);
		}

	}

	private void deleteSysHtml(List<String> fileList) {
		try {
			for (int i = 0; i < fileList.size(); i++) {
				String file = fileList.get(i).toString();
				File myDelFile = new File(file);
				myDelFile.delete();
			}
		} catch (Exception e) {
			System.out.println("删除文件操作出错 ");
			e.printStackTrace();

		}
	}

	/**
	 * 从模板文件复制到新的文件夹
	 * 
	 * @param filePath
	 * @param oldSysUnid
	 * @param newSysUnid
	 * @param oldUnid
	 * @param newUnid
	 * @return boolean true 成功， false 失败
	 */
	private boolean copySysHtml(String filePath, String oldSysUnid,
			String newSysUnid, String oldUnid, String newUnid) {
		String suffix = ".html";
		boolean flag = true;
		try {
			String newPath = FormHtmlUtil.getFormHtmlRootPath(request, newSysUnid, null, null);
			String oldPath = filePath;
			File d = new File(newPath);
			d.mkdirs();

			File newF = new File(newPath + File.separator + newUnid + suffix);
			File newFR = new File(newPath + File.separator + "R_" + newUnid + suffix);
			// Existing target pages are deleted first so the copies replace them. Any source page
			// that doesn't exist is skipped.
			if (newF.isFile() && newF.exists()) {
				newF.delete();
			}
			if (newFR.isFile() && newFR.exists()) {
				newFR.delete();
			}
			File oldF = new File(oldPath + oldUnid + suffix);
			File oldFR = new File(oldPath + "R_" + oldUnid + suffix);
			if (oldF.isFile() && oldF.exists()) {
				fileStream(oldUnid, newUnid, newPath, oldF);
			}
			if (oldFR.isFile() && oldFR.exists()) {
				fileStream(oldUnid, newUnid, newPath, oldFR);
			}
		} catch (Exception e) {
			flag = false;
			System.out.println("推送更新文件夹内容操作出错 ");
			e.printStackTrace();
		}

		return flag;
	}

	private void fileStream(String oldUnid, String newUnid,
			String newPath, File file) throws FileNotFoundException, IOException {
		FileInputStream input = new FileInputStream(file);
		FileOutputStream output = null;
		try {
			// The target name is the source name with oldUnid replaced by newUnid, appended
			// directly to newPath; for example, R_A1.html with A1→B2 becomes R_B2.html.
			output = new FileOutputStream(newPath
					+ file.getName().replace(oldUnid, newUnid));
			byte[] b = new byte[5 * 1024];
			int len = 0;
			while ((len = input.read(b)) != -1) {
				output.write(b, 0, len);
			}
			output.flush();
		} finally {
			// The nested finally closes the input stream even if closing the output throws.
			try {
				if (output != null) {
					output.close();
				}
			} finally {
				input.close();
			}
		}
	}
}
