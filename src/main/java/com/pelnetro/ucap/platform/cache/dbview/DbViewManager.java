/*
 * Loads one database view definition by unid from ucap_db_view, loads its column items from
 * ucap_db_view_item, and assembles them into a DbView holding a list of DbViewItem. doFindByUnid
 * runs three steps in order. searchResource stores both query grids in the mainRS and
 * subRSInFields fields, setBeanInFields builds items from subRSInFields, and setBean builds the
 * view from mainRS. Because the grids live in instance fields, the assembly steps read whatever
 * the latest searchResource call on this instance stored. In each grid row 0 holds column names,
 * and columns are found by name, so absent ones leave their property unset.
 */
package com.pelnetro.ucap.platform.cache.dbview;

import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.IResourceManager;
import com.pelnetro.ucap.resource.ManageException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 数据库视图管理类
 */
public class DbViewManager extends ABaseManager implements IResourceManager {

	private static final Log log = LogFactory.getLog(DbViewManager.class);

	/**
	 * Both grids are replaced on every searchResource call and read afterwards by the two assembly
	 * methods.
	 */
	private String[][] mainRS = null; // 主表数据集
	private String[][] subRSInFields = null; // 列装配明细表数据集

	/**
	 * 数据库视图管理类
	 * 
	 * @param jt
	 */
	public DbViewManager(JdbcTemplate jt) {
		super.jt = jt;
	}

	/**
	 * 数据库视图管理类
	 */
	public DbViewManager() {
		super();
	}

	@Override
	public DbView doFindByUnid(String unid) throws ManageException {

		DbView dbView = null;
		List<DbViewItem> dbViewItems = null;
		// An empty or null unid is rejected before any query, whereas an unknown unid yields null
		// because setBean returns null for a header-only grid.
		if (StringUtils.isEmpty(unid)) {
			throw new ManageException("数据库视图的标识为空，无法获取数据库视图对象！");
		}

		// 查询
		this.searchResource(unid);

		// 装配列表信息
		dbViewItems = this.setBeanInFields();
		// 装配主表信息
		dbView = this.setBean(mainRS, unid, dbViewItems);

		return dbView;
	}

	/**
	 * 资源查询方法
	 * 
	 * @param unid
	 *            资源标识
	 * @throws ManageException
	 */
	private void searchResource(String unid) throws ManageException {
		// Both queries filter on the same unid with quotes doubled; items are matched through
		// dbvitem_db_view_unid, the owning view's id.
		String mainSQL = new StringBuilder(
				" SELECT * FROM ucap_db_view WHERE dbview_unid='").append(StringUtils.replace(unid, "'", "''"))
				.append("'").toString();
		String subSQLInTabs = new StringBuilder(
				"SELECT * FROM ucap_db_view_item WHERE dbvitem_db_view_unid='")
				.append(StringUtils.replace(unid, "'", "''")).append("'").toString();

		try {
			super.initJdbcTemplate();
			// Both queries share one try, so a failure in either one produces a message naming
			// both SQL statements.
			mainRS = jt.queryForArray(mainSQL);
			subRSInFields = jt.queryForArray(subSQLInTabs);
		} catch (SQLException e) {
			String errorClue = new StringBuilder("查询失败，查询语句mainSQL:")
					.append(mainSQL).append(" subSQLInTabs:")
					.append(subSQLInTabs).toString();
			log.error(errorClue, e);
			throw new ManageException(errorClue, e);
		}finally{
			super.recycleJdbcTemplate();
		}
	}

	/**
	 * 资源装配方法
	 */
	public DbView setBean(String[][] mainRes, String unid, List<DbViewItem> dbViewItems) {

		DbView dbView = null;
		// 从第二行开始为表数据（第一行为字段名）
		if (mainRes != null && mainRes.length >= 2) {
			dbView = new DbView();
			String[] columnNames = mainRes[0];
			int valueRowIndex = 1;
            //主表查询的结果
            int   appIndex=ArrayUtils.indexOf(columnNames, "dbview_belong_to_app");
            int   conditionIndex=ArrayUtils.indexOf(columnNames, "dbview_condition");
            int   formTypeIndex=ArrayUtils.indexOf(columnNames, "dbview_display_form_type");
            int   formUnidIndex=ArrayUtils.indexOf(columnNames, "dbview_display_form_unid");
            int   nameCnIndex=ArrayUtils.indexOf(columnNames, "dbview_name_cn");
            int   spellIndex=ArrayUtils.indexOf(columnNames, "dbview_name_cn_spell");
            int   nameEnIndex=ArrayUtils.indexOf(columnNames, "dbview_name_en");
            int   relUnidIndex=ArrayUtils.indexOf(columnNames, "dbview_relsource_unid");
            int   relAppIndex=ArrayUtils.indexOf(columnNames, "dbview_relsource_app");
            int   relModuleIndex=ArrayUtils.indexOf(columnNames, "dbview_relsource_module");
            int   moduleIndex=ArrayUtils.indexOf(columnNames, "dbview_module_unid");
            //开始组装bean
            dbView.setUnid(unid);
            // An index of -1 means the column is absent from the header, so the property stays
            // null instead of being read out of bounds.
            if(appIndex>=0){
            dbView.setBelongToApp(mainRes[valueRowIndex][appIndex]) ;
            }
            if(conditionIndex>=0){
            dbView.setCondition(mainRes[valueRowIndex][conditionIndex]);
            }
            //列表
            dbView.setDbViewItems(dbViewItems);
            if(formTypeIndex>=0){
            dbView.setDisplayFormType(mainRes[valueRowIndex][formTypeIndex]);
            }
            if(formUnidIndex>=0){
            dbView.setDisplayFormUnid(mainRes[valueRowIndex][formUnidIndex]);
            }
            if(nameCnIndex>=0){
            dbView.setNameCn(mainRes[valueRowIndex][nameCnIndex]);
            }
            if(spellIndex>=0){
            dbView.setNameCnSpell(mainRes[valueRowIndex][spellIndex]);
            }
            if(nameEnIndex>=0){
            dbView.setNameEn(mainRes[valueRowIndex][nameEnIndex]);
            }
            if(relUnidIndex>=0){
            dbView.setRelsourceUnid(mainRes[valueRowIndex][relUnidIndex]);
            }
            if(relAppIndex>=0){
            dbView.setRelsourceApp(mainRes[valueRowIndex][relAppIndex]);
            }
            if(relModuleIndex>=0){
            dbView.setRelsourceModule(mainRes[valueRowIndex][relModuleIndex]);
            }
            if(moduleIndex>=0){
            dbView.setModuleUnid(mainRes[valueRowIndex][moduleIndex]);
            }
		}

		return dbView;
	}

	/**
	 * 明细表装配方法
	 * 
	 * @return List<DbViewItem>
	 */
	private List<DbViewItem> setBeanInFields() {
		List<DbViewItem> dbViewItems = null;
		// 从第二行开始为表数据（第一行为字段名）
		if (subRSInFields != null && subRSInFields.length >= 2) {
			dbViewItems = new ArrayList<DbViewItem>();
			String[] columnNames = subRSInFields[0];
			int rowCount = subRSInFields.length;
			for (int valueRowIndex = 1; valueRowIndex < rowCount; valueRowIndex++) {
				DbViewItem dbViewItem = new DbViewItem();
				// Column positions are looked up by name from the same header on every row, so
				// each row gets the same mapping.
				int unidIndex = ArrayUtils.indexOf(columnNames, "dbvitem_unid");
				int dbViewUnidIndex = ArrayUtils.indexOf(columnNames,
						"dbvitem_db_view_unid");
				int nameCnIndex = ArrayUtils.indexOf(columnNames,
						"dbvitem_name_cn");
				int nameEnIndex = ArrayUtils.indexOf(columnNames,
						"dbvitem_name_en");
				int formIdIndex = ArrayUtils.indexOf(columnNames,
						"dbview_form_id");
				int itemIdIndex = ArrayUtils.indexOf(columnNames,
						"dbview_item_id");
				if (unidIndex >= 0) {
					dbViewItem.setUnid(subRSInFields[valueRowIndex][unidIndex]);
				}
				if (dbViewUnidIndex >= 0) {
					dbViewItem.setDbViewUnid(subRSInFields[valueRowIndex][dbViewUnidIndex]);
				}
				if (nameCnIndex >= 0) {
					dbViewItem.setNameCn(subRSInFields[valueRowIndex][nameCnIndex]);
				}
				if (nameEnIndex >= 0) {
					dbViewItem.setNameEn(subRSInFields[valueRowIndex][nameEnIndex]);
				}
				if (formIdIndex >= 0) {
					dbViewItem.setFormId(subRSInFields[valueRowIndex][formIdIndex]);
				}
				if (itemIdIndex >= 0) {
					dbViewItem.setItemId(subRSInFields[valueRowIndex][itemIdIndex]);
				}
				dbViewItems.add(dbViewItem);
			}
		}
		return dbViewItems;
	}

}
