/*
 * Reads menu leaf rows from the UCAP_MENU_LEAF table and turns them into MenuItem objects.
 * doFindByPunid builds a query on leaf_punid and runs it through the jt template, which it
 * prepares with initJdbcTemplate and releases with recycleJdbcTemplate. The String[][] result,
 * whose first row holds column names, goes to translateArrayToMenuItemList. That method maps each
 * later row onto a MenuItem by column name. For items that have content and type, it also builds a
 * click handler string wrapped in UiMenu.BEFORE_HANDLER markers, which UiMenu strips later so the
 * handler comes out as script in the menu JSON.
 */
package com.pelnetro.ucap.platform.authorized.menu;

import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.IAuthorizedManager;
import com.pelnetro.ucap.resource.ManageException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * 叶子节点管理类
 * </p>
 * <p>
 * 此类实现了叶子节点的业务管理 业务管理：实现数据库操作管理 实现数据库业务方法，进行逻辑处理 实现在作用域中查询数据
 * </p>
 * 
 * <p>
 * 使用SQL查询数据库业务层业务范围条件处理
 * </p>
 * 
 */
public class MenuItemManager extends ABaseManager implements IAuthorizedManager {
	/**
	 * 定义日志对象
	 */
	private static final Log LOG = LogFactory
			.getLog(MenuItemManager.class);
	/**
	 * 定义菜单项表名
	 */
	private static final String UCAP_MENU_LEAF = "UCAP_MENU_LEAF";

	/**
	 * 默认构造函数
	 */
	public MenuItemManager() {

	}

	/**
	 * 构造函数
	 * 
	 * @param jt
	 *            传入 初始化jdbc
	 */
	public MenuItemManager(JdbcTemplate jt) {
		// Stores the template in the field inherited from ABaseManager, which doFindByPunid
		// queries through.
		this.jt = jt;
	}

	/**
	 * Returns the list typed as Object, and it is null rather than empty when the query yields
	 * only the header row, because translateArrayToMenuItemList returns null then; for example a
	 * punid of a'b is sent as a''b inside the literal.
	 */
	public Object doFindByPunid(String punid) throws ManageException {
		List<MenuItem> list = new ArrayList();
		// 转义单引号，防止SQL注入
		String sql = new StringBuilder("SELECT * FROM ").append(UCAP_MENU_LEAF)
				.append(" WHERE leaf_punid = '")
				.append(StringUtils.replace(punid, "'", "''")).append("' ")
				.toString();
		try {
			// The template is prepared before the query and released in the finally block, so it
			// is released whether the query succeeds or throws.
			this.initJdbcTemplate();
			String[][] rs = jt.queryForArray(sql);
			list = translateArrayToMenuItemList(rs);
		} catch (SQLException e) {
			LOG.error(new StringBuilder("\u67e5\u8be2\u5931\u8d25\uff0c\u67e5\u8be2\u8bed\u53e5Sql:").append(sql)
					.toString(), e);
			e.printStackTrace();
			// After logging, the SQLException reaches callers only as a ManageException, so no
			// partial list is ever returned.
			throw new ManageException(e);
		} finally {
			this.recycleJdbcTemplate();
		}
		return list;
	}
	
	/**
	 * 将二维数组(查询结果)转化为业务菜单实体列表
	 * 
	 * @param rs
	 *            传入 二维数组
	 * 
	 * @return List<MenuItem> 叶子节点列表
	 */
	public List<MenuItem> translateArrayToMenuItemList(String[][] rs) {
		// 叶子项列表
		List<MenuItem> list = null;
		// 行
		int rowCount = (rs == null) ? 0 : rs.length;
		// Row 0 is the header, so a one-row array means no data; null is returned for that case as
		// well as for null input, so callers must check for null.
		if (rs == null || rowCount <= 1) {
			return list;
		}
		list = new ArrayList<MenuItem>();
		// Column positions are looked up by exact, case-sensitive name in the header row; a column
		// that is absent or named differently (for example LEAF_UNID) gives -1, and the matching
		// setter is skipped for every row.
		String[] colCName = rs[0];
		// 菜单项unid所在索引列
		int unidIndex = ArrayUtils.indexOf(colCName, "leaf_unid");
		// 菜单项名字所在索引列
		int nameIndex = ArrayUtils.indexOf(colCName, "leaf_name");
		// 菜单项名字首字母拼写索引列
		int spellIndex = ArrayUtils.indexOf(colCName, "leaf_name_spell");
		// 菜单项关联的交互处理类所在索引列
		int interactionIndex = ArrayUtils
				.indexOf(colCName, "leaf_interaction");
		// 菜单项悬停提示语所在索引列
		int tipIndex = ArrayUtils.indexOf(colCName, "leaf_tip");
		// 菜单项图标索引列
		int pictureIndex = ArrayUtils.indexOf(colCName, "leaf_picture");
		// 菜单项类型索引列
		int typeIndex = ArrayUtils.indexOf(colCName, "leaf_type");
		// 菜单项子项索引列
		int childrensIndex = ArrayUtils.indexOf(colCName, "leaf_childrens");
		// 菜单项菜单内容索引列
		int contentIndex = ArrayUtils.indexOf(colCName, "leaf_content");
		// 菜单项打开方式索引列
		int openTypeIndex = ArrayUtils.indexOf(colCName, "leaf_open_type");
		// 菜单项逻辑主键索引列
		int punidIndex = ArrayUtils.indexOf(colCName, "leaf_punid");
		// 菜单所属部门范围索引列
		int deptsIndex = ArrayUtils.indexOf(colCName, "leaf_belong_to_depts");
		// 菜单所属用户范围索引列
		int usersIndex = ArrayUtils.indexOf(colCName, "leaf_belong_to_users");
		// 菜单项版本索引列
		int versionIndex = ArrayUtils.indexOf(colCName, "leaf_version");
		// 菜单项是否更新索引列
		int modifiedIndex = ArrayUtils.indexOf(colCName, "leaf_modified");
		// 菜单源索引列
		int relsourceUnidIndex = ArrayUtils.indexOf(colCName,
				"leaf_relsource_unid");

		// Starts at 1 to skip the header row.
		for (int i = 1; i < rowCount; i++) {
			MenuItem menuItem = new MenuItem();
			if (unidIndex >= 0)
				menuItem.setUnid(rs[i][unidIndex]);
			if (nameIndex >= 0)
				menuItem.setName(rs[i][nameIndex]);
			if (spellIndex >= 0)
				menuItem.setNameSpell(rs[i][spellIndex]);
			if (interactionIndex >= 0)
				menuItem.setInteraction(rs[i][interactionIndex]);
			if (tipIndex >= 0)
				menuItem.setTip(rs[i][tipIndex]);
			if (pictureIndex >= 0)
				menuItem.setPicture(rs[i][pictureIndex]);
			if (typeIndex >= 0)
				menuItem.setType(rs[i][typeIndex]);
			if (childrensIndex >= 0)
				menuItem.setChildrens(rs[i][childrensIndex]);
			if (contentIndex >= 0)
				menuItem.setContent(rs[i][contentIndex]);
			if (openTypeIndex >= 0)
				menuItem.setOpenType(rs[i][openTypeIndex]);
			if (punidIndex >= 0)
				menuItem.setPunid((rs[i][punidIndex]));
			if (deptsIndex >= 0)
				menuItem.setBelongToDepts((rs[i][deptsIndex]));
			if (usersIndex >= 0)
				menuItem.setBelongToUsers((rs[i][usersIndex]));
			if (versionIndex >= 0)
				menuItem.setVersion((rs[i][versionIndex]));
			if (modifiedIndex >= 0)
				menuItem.setModified((rs[i][modifiedIndex]));
			if (relsourceUnidIndex >= 0)
				menuItem.setRelsourceUnid((rs[i][relsourceUnidIndex]));
			// A handler is built only when both content and type are non-empty; for content x,
			// type 1 and openType 2 it becomes
			// @$UCAP_function(){ucapMenu.clk('x','1','2')}@$UCAP_, and a null openType gives null
			// from quoteForHandler, which StringBuilder appends as the text null.
			if (StringUtils.isNotEmpty(menuItem.getContent())
					&& StringUtils.isNotEmpty(menuItem.getType())) {
				String content = quoteForHandler(menuItem.getContent());
				menuItem.setHandler(new StringBuilder(String.valueOf(UiMenu.BEFORE_HANDLER))
						.append("function(){ucapMenu.clk('").append(content)
						.append("',").append("'").append(quoteForHandler(menuItem.getType()))
						.append("','").append(quoteForHandler(menuItem.getOpenType())).append(
								"')}").append(UiMenu.BEFORE_HANDLER)
						.toString());
			}
			list.add(menuItem);
		}
		return list;
	}

	/**
	 * 将单引号替换为双引号，使值保持在handler的单引号字符串参数内
	 * 
	 * @param value
	 *            传入 参数值
	 * @return String 处理后的参数值
	 */
	private static String quoteForHandler(String value) {
		// For example it's becomes it"s, so the apostrophe cannot close the single-quoted argument
		// of the handler script; null input gives null.
		return StringUtils.replace(value, "'", "\"");
	}
}
