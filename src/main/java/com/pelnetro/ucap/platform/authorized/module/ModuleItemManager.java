/*
 * Loads module items from the UCAP_MODULE_LEAF table by parent key and turns the result rows into
 * ModuleItem objects. doFindByPunid builds the SQL and prepares the inherited jt template through
 * the overridden initJdbcTemplate, which also attaches a cache observer. It then runs the query,
 * hands the String[][] result to translateArrayToModuleItemList and always recycles the template
 * in finally. The converter reads the first row as column names and each later row as one item,
 * mapping columns by name rather than by position.
 */
package com.pelnetro.ucap.platform.authorized.module;

import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.IAuthorizedManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resourcecache.observer.ResourceCacheObserver;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**   
 * @Title: 模块项管理类ModuleItemManager.java 
 * @Package com.pelnetro.ucap.platform.authorized.module 
 */
public class ModuleItemManager extends ABaseManager implements
		IAuthorizedManager {
	/**
	 * Logs the SQL failures caught in doFindByPunid before they are rethrown.
	 */
	private static final Log LOG = LogFactory.getLog(ModuleItemManager.class);
	
	/**
	 * Table read by doFindByPunid; its columns all use the "leaf_" prefix that the converter looks
	 * up.
	 */
	private static final String UCAP_MODULE_LEAF = "UCAP_MODULE_LEAF";
	private ModuleItem newModuleItem;
	public ModuleItemManager(JdbcTemplate jt) {
		// Stores the template in the jt field inherited from ABaseManager.
		this.jt = jt;
	}

	public ModuleItemManager() {
		
	}

	
	/**
	 * Returns null, not an empty list, when rs is null or holds only the header row. For example,
	 * a header plus two data rows gives a list of two items.
	 */
	public List<ModuleItem> translateArrayToModuleItemList(String[][] rs){
		List<ModuleItem> list = null;
		int rowCount = rs == null ? 0 : rs.length;
		if(rs != null && rowCount > 1){
			list = new ArrayList<ModuleItem>();
			String[] columnNames = rs[0];
			// ArrayUtils.indexOf matches names exactly and case-sensitively and returns -1 when a
			// name is absent, so a missing column leaves that property unset on every item.
			int unidIndex = ArrayUtils.indexOf(columnNames, "leaf_unid");
			int nameIndex = ArrayUtils.indexOf(columnNames, "leaf_name");
			int spellIndex = ArrayUtils.indexOf(columnNames, "leaf_name_spell");
			int typeIndex = ArrayUtils.indexOf(columnNames, "leaf_type");
			int contentIndex = ArrayUtils.indexOf(columnNames, "leaf_contents");
			int bigPictureIndex = ArrayUtils.indexOf(columnNames, "leaf_big_picture");
			int smallPictureIndex = ArrayUtils.indexOf(columnNames, "leaf_small_picture");
			int positionIndex = ArrayUtils.indexOf(columnNames, "leaf_picture_position");
			int openTypeIndex = ArrayUtils.indexOf(columnNames, "leaf_open_type");
			int interactionIndex = ArrayUtils.indexOf(columnNames, "leaf_interaction");
			int punidIndex = ArrayUtils.indexOf(columnNames, "leaf_punid");
			int deptsIndex = ArrayUtils.indexOf(columnNames, "leaf_belong_to_depts");
			int usersIndex = ArrayUtils.indexOf(columnNames, "leaf_belong_to_users");
			int childrensIndex = ArrayUtils.indexOf(columnNames, "leaf_childrens");
			int moduleUnidIndex = ArrayUtils.indexOf(columnNames, "leaf_module_unid");
			int defaultOpenIndex = ArrayUtils.indexOf(columnNames, "leaf_default_open");
			int executeTypeIndex = ArrayUtils.indexOf(columnNames, "leaf_execute_type");
			int executeContentIndex = ArrayUtils.indexOf(columnNames, "leaf_execute_content");
			int versionIndex = ArrayUtils.indexOf(columnNames, "leaf_version");
			int modifiedIndex = ArrayUtils.indexOf(columnNames, "leaf_modified");
			int relsourceUnidIndex = ArrayUtils.indexOf(columnNames, "leaf_relsource_unid");
			// Starts at 1 because row 0 holds the column names.
			for (int i = 1; i < rowCount; i++) {
				ModuleItem moduleItem = new ModuleItem();
				// Each lookup is guarded, so a result that selects only some leaf_ columns still
				// converts without an index error.
				if(unidIndex >= 0){
					moduleItem.setUnid(rs[i][unidIndex]);
				}
				
				if(nameIndex >= 0){
					moduleItem.setName(rs[i][nameIndex]);
				}
				
				if(spellIndex >= 0){
					moduleItem.setNameSpell(rs[i][spellIndex]);
				}
				if(typeIndex >= 0){
					moduleItem.setType(rs[i][typeIndex]);
				}
				if(contentIndex >= 0){
					moduleItem.setContents(rs[i][contentIndex]);
				}
				if(bigPictureIndex >= 0){
					moduleItem.setBigPicture(rs[i][bigPictureIndex]);
				}
				if(smallPictureIndex >= 0){
					moduleItem.setSmallPicture(rs[i][smallPictureIndex]);
				}
				
				if(positionIndex >= 0){
					moduleItem.setPicturePosition(rs[i][positionIndex]);
				}
				if(openTypeIndex >= 0){
					moduleItem.setOpenType(rs[i][openTypeIndex]);
				}
				if(interactionIndex >= 0){
					moduleItem.setInteraction(rs[i][interactionIndex]);
				}
				
				if(punidIndex >= 0){
					moduleItem.setPunid(rs[i][punidIndex]);
				}
				if(deptsIndex >= 0){
					moduleItem.setBelongToDepts(rs[i][deptsIndex]);
				}
				if(usersIndex >= 0){
					moduleItem.setBelongToUsers(rs[i][usersIndex]);
				}
				
				if(childrensIndex >= 0){
					moduleItem.setChildrens(rs[i][childrensIndex]);
				}
				if(moduleUnidIndex >= 0){
					moduleItem.setModuleUnid(rs[i][moduleUnidIndex]);
				}
				if(defaultOpenIndex >= 0){
					moduleItem.setDefaultOpen(rs[i][defaultOpenIndex]);
				}
				if(executeTypeIndex >= 0){
					moduleItem.setExecuteType(rs[i][executeTypeIndex]);
				}
				
				if(executeContentIndex >= 0){
					moduleItem.setExecuteContent(rs[i][executeContentIndex]);
				}
				if(versionIndex >= 0){
					moduleItem.setVersion(rs[i][versionIndex]);
				}
				
				if(modifiedIndex >= 0){
					moduleItem.setModified(rs[i][modifiedIndex]);
				}
				
				if(relsourceUnidIndex >= 0){
					moduleItem.setRelsourceUnid(rs[i][relsourceUnidIndex]);
				}
			
				list.add(moduleItem);
			}
		}else{
			// The list is still null on this path.
			return list;
		}
		
		return list;
	}
	
	/**
	 * Returns the items whose leaf_punid equals punid exactly. The result is null when nothing
	 * matches; a SQLException is rethrown as ManageException. A null punid appends the
	 * text null, so the query compares against 'null'.
	 */
	public Object doFindByPunid(String punid) throws ManageException {
		
		// The try block either replaces this empty list with the conversion result or throws, so
		// the empty list itself is never returned.
		List<ModuleItem> list = new ArrayList<ModuleItem>();
		
		// 单引号转义，防止SQL注入
		StringBuilder sql = new StringBuilder();
		// Doubling single quotes keeps the value inside the literal; for example, punid ab'c gives
		// WHERE leaf_punid = 'ab''c'.
		sql.append("SELECT * FROM ").append(UCAP_MODULE_LEAF)
		.append(" WHERE ").append("leaf_punid").append(" = ")
		.append("'").append(StringUtils.replace(punid, "'", "''")).append("'");
		
		try {
			// Initialisation sits inside the try so the finally block recycles the template on
			// every path, including a failed query.
			initJdbcTemplate();
			// Relies on the returned array carrying column names in row 0, which is what the
			// converter expects.
			String[][] rs = jt.queryForArray(sql.toString());
			list = this.translateArrayToModuleItemList(rs);
		} catch (SQLException e) {
			LOG.error(e);
			e.printStackTrace();
			// Wraps the SQLException so callers only have to handle ManageException; the finally
			// block still runs first.
			throw new ManageException(e);
		} finally {
			// Runs on both success and failure, so each initJdbcTemplate call in this method is
			// paired with a recycle.
			recycleJdbcTemplate();
		}
		return list;
	}
	
	/**
	 * Calls the base setup first so jt is ready before an observer is attached. Each call adds a
	 * new ResourceCacheObserver to the template.
	 */
	@Override
	protected void initJdbcTemplate() {
		super.initJdbcTemplate();
		ResourceCacheObserver rco = new ResourceCacheObserver();
		this.jt.addObserver(rco);
	}
}
