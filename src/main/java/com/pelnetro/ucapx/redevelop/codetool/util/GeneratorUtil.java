/*
 * Works out where generated code goes and what it is named, and checks whether generation may run.
 * getPackageName reads the module's English code and owning application from the platform
 * database. getModuleDir maps that package to a directory under WEB-INF, and getClassName and
 * getFormFile name each form's file. The validators use these same paths to find code already
 * written, and all names pass through toIdentifier so they are legal Java identifiers.
 */
package com.pelnetro.ucapx.redevelop.codetool.util;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.authorized.app.App;
import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.util.EnvironmentUtil;
import com.pelnetro.ucap.util.monitor.Monitor;
import com.pelnetro.ucapx.app.AppApi;
import com.pelnetro.ucapx.form.FormUtilsApi;
import com.pelnetro.ucapx.redevelop.RedevelopException;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.lang.model.SourceVersion;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 代码生成工具类：生成前的校验，以及业务模块的表单、生成目录和类名的确定。
 * 代码生成在 WEB-INF/redevelop/src/&lt;应用英文代码&gt;/&lt;业务模块英文代码&gt;/ 下，
 * 包名为“应用英文代码.业务模块英文代码”，每个表单一个类（类名取自表单英文名）。
 */
public class GeneratorUtil {

	private static final Log LOG = LogFactory.getLog(GeneratorUtil.class);

	/** 生成代码的根目录（相对WEB-INF） */
	private static final String SRC_ROOT = "redevelop" + File.separator + "src";

	/**
	 * 操作校验：运行模式下不能生成代码（只有调试/开发模式可以）
	 * 
	 * @return 可以生成时为true
	 * @throws RedevelopException 无法取得系统模式时
	 */
	public static boolean operateValidate() throws RedevelopException {
		try {
			// Any runtime failure of the monitor is rethrown as RedevelopException, so callers
			// handle one checked exception.
			return Monitor.getInstance().isDebug();
		} catch (RuntimeException e) {
			throw new RedevelopException("无法获取系统运行模式！", e);
		}
	}

	/**
	 * 业务模块是否已生成过代码（生成目录下已有代码文件）
	 * 
	 * @param moduleUnid 业务模块标识
	 * @return 已生成过时为true
	 */
	public static boolean generatorValidate(String moduleUnid) {
		File dir = getModuleDir(moduleUnid);
		if (dir == null || !dir.isDirectory()) {
			return false;
		}
		// Any entry, whether a file or a subdirectory, counts as generated code.
		String[] files = dir.list();
		return files != null && files.length > 0;
	}

	/**
	 * 表单代码生成校验
	 * 
	 * @param moduleUnid 业务模块标识
	 * @param formUnids 表单标识，多个以逗号分隔
	 * @return 不能生成的原因；可以生成时为空串
	 */
	public static String generatorFormValidate(String moduleUnid, String formUnids) {
		if (StringUtils.isEmpty(formUnids)) {
			return "请选择要生成代码的表单！";
		}
		File dir = getModuleDir(moduleUnid);
		if (dir == null) {
			return "请先设置应用系统及业务模块的英文代码！";
		}
		FormUtilsApi fua = new FormUtilsApi();
		StringBuilder generated = new StringBuilder();
		// Blank entries are skipped. The first unknown form ends the check with its own message,
		// while already generated forms are all collected and reported together, joined with "、".
		for (String formUnid : formUnids.split(",")) {
			if (StringUtils.isBlank(formUnid)) {
				continue;
			}
			Form form = fua.getForm(formUnid.trim(), "01");
			if (form == null) {
				return "表单（" + formUnid + "）不存在！";
			}
			if (getFormFile(dir, form).exists()) {
				if (generated.length() > 0) {
					generated.append("、");
				}
				generated.append(form.getNameCn());
			}
		}
		if (generated.length() > 0) {
			return "表单《" + generated + "》的代码已经生成过了，请选择未生成的表单！";
		}
		return "";
	}

	/**
	 * 获取业务模块下的表单
	 * 
	 * @param moduleUnid 业务模块标识
	 * @return 表单列表，没有时为空列表
	 */
	public static List<Form> getModuleForms(String moduleUnid) {
		List<Form> forms = new ArrayList<Form>();
		if (StringUtils.isEmpty(moduleUnid)) {
			return forms;
		}
		FormUtilsApi fua = new FormUtilsApi();
		// Ids that FormUtilsApi cannot load are dropped without notice, so the list can be shorter
		// than the query result.
		for (String formUnid : queryColumn("SELECT form_unid FROM ucap_form WHERE form_module_unid=?",
				moduleUnid, 1)) {
			Form form = fua.getForm(formUnid, "01");
			if (form != null) {
				forms.add(form);
			}
		}
		return forms;
	}

	/**
	 * 获取业务模块的包名：应用英文代码.业务模块英文代码
	 * 
	 * @param moduleUnid 业务模块标识
	 * @return 包名，业务模块、应用系统或其英文代码不存在时为null
	 */
	public static String getPackageName(String moduleUnid) {
		if (StringUtils.isEmpty(moduleUnid)) {
			return null;
		}
		List<String> row = queryColumn(
				"SELECT manager_name_en, manager_belong_app FROM ucap_manager WHERE manager_unid=?",
				moduleUnid, 2);
		// An unknown module gives no row and so an empty list, which fails this size check.
		if (row.size() < 2 || StringUtils.isBlank(row.get(0))) {
			return null;
		}
		App app = new AppApi().getApp(row.get(1));
		if (app == null || StringUtils.isBlank(app.getNameEn())) {
			return null;
		}
		// Both codes are made legal identifiers and lower-cased: an application code "My App" and
		// a module code "Orders" give "my_app.orders".
		return toIdentifier(app.getNameEn()).toLowerCase() + "." + toIdentifier(row.get(0)).toLowerCase();
	}

	/**
	 * 获取业务模块的代码生成目录
	 * 
	 * @param moduleUnid 业务模块标识
	 * @return 目录，包名无法确定时为null
	 */
	public static File getModuleDir(String moduleUnid) {
		String packageName = getPackageName(moduleUnid);
		if (packageName == null) {
			return null;
		}
		// Each package segment becomes a nested directory, so "my_app.orders" maps to
		// WEB-INF/redevelop/src/my_app/orders.
		return new File(EnvironmentUtil.getInstance().getWebInfPath() + File.separator + SRC_ROOT
				+ File.separator + packageName.replace(".", File.separator));
	}

	/**
	 * 获取表单对应的类名：表单英文名（表名）按下划线分词后首字母大写
	 */
	public static String getClassName(Form form) {
		StringBuilder name = new StringBuilder();
		// Parts are lower-cased before capitalizing, so "T_USER_INFO" becomes TUserInfo;
		// String.split drops trailing empty parts, so "user_" gives User.
		for (String part : toIdentifier(form.getNameEn()).toLowerCase().split("_")) {
			name.append(StringUtils.capitalize(part));
		}
		// Needed when the name starts with a digit: "1abc" first becomes "_1abc", its parts join
		// back to "1abc", and this call restores "_1abc".
		return toIdentifier(name.toString());
	}

	/**
	 * 获取表单对应的代码文件
	 */
	public static File getFormFile(File moduleDir, Form form) {
		// The file name always matches the class name, which is what both validators and
		// ModuleFormUiManager check for existence.
		return new File(moduleDir, getClassName(form) + ".java");
	}

	/**
	 * 把名称转为合法的Java标识符：非法字符换成下划线，以数字开头或为关键字时前加下划线
	 */
	public static String toIdentifier(String name) {
		// The name is trimmed, then every character outside ASCII letters, digits, underscore and
		// dollar becomes an underscore, so "order-no" gives "order_no"; null or empty input starts
		// as a single underscore.
		String id = StringUtils.isEmpty(name) ? "_" : name.trim().replaceAll("[^A-Za-z0-9_$]", "_");
		// SourceVersion.isName rejects keywords and names that start with a digit, which the
		// prefix turns into "_class" or "_1abc".
		if (!SourceVersion.isName(id)) {
			id = "_" + id;
		}
		return id;
	}

	/**
	 * 执行带一个参数的查询，返回第一行前count列的值（count为1时返回所有行第一列的值）
	 */
	private static List<String> queryColumn(String sql, String arg, int count) {
		List<String> values = new ArrayList<String>();
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			jt.open();
			ps = jt.getConnection().prepareStatement(sql);
			ps.setString(1, arg);
			rs = ps.executeQuery();
			while (rs.next()) {
				// With count 1 every row contributes its first column; otherwise only the first
				// row's first count columns are read and the loop stops.
				if (count == 1) {
					values.add(rs.getString(1));
				} else {
					for (int i = 1; i <= count; i++) {
						values.add(rs.getString(i));
					}
					break;
				}
			}
		} catch (SQLException e) {
			LOG.error("查询失败，查询语句Sql:" + sql, e);
			// SQL errors are logged and rethrown unchecked, so a database failure reaches callers
			// such as getPackageName instead of an empty result.
			throw new IllegalStateException("查询失败，查询语句Sql:" + sql, e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (ps != null) {
					ps.close();
				}
			} catch (SQLException e) {
				LOG.error(e);
			}
			jt.close();
		}
		return values;
	}
}
