/*
 * Builds, without running them, the DDL statements that bring a database table in line with a form
 * configuration. The instance keeps the table name, primary key name and column maps of the last
 * form passed to getCreateOrUpdateSQLs, so concurrent calls on one instance would overwrite each
 * other's state. getCreateOrUpdateSQLs first loads the configuration through setTableConfigInfo,
 * then reads the table's stored metadata from the ucap_form and ucap_form_item tables rather than
 * from the database catalog. If that metadata has the table, it emits primary key changes, ADD
 * COLUMN statements for new fields, and modify, index, comment and rename statements for the
 * fields in the rename map; otherwise it emits one CREATE TABLE. The public helpers for renaming
 * tables, columns and keys, dropping columns and changing comments work only from their arguments
 * and the dialect chosen in the constructor.
 */
package com.pelnetro.ucap.table;

import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.page.Dialect;
import com.pelnetro.ucap.page.DialectFactory;
import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.platform.cache.form.Item;
import com.pelnetro.ucap.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * @Description: 
 * <p>本类对象为执行类，其作用是提供获取要执行的SQL</p>
 * <p>提供配置信息生成要执行SQL的方法</p>
 * <p>调用方式：</p>
 * <p>1.实例化对象</p>
 * <p>2.通过配置信息，生成需要执行的SQL</p>
 * <p>此类不提供SQL执行方法</p>
 * @ClassName: DBTableStructure
 */
public class DBTableStructure {
	/**
	 *@Fields jt: 数据库对象
	 */ 
	private JdbcTemplate jt;
	/** 类型生成规则 */
	private Dialect dialect;
	/**
	 *@Fields cfgColumnsInName: key为字段名,配置列信息
	 */ 
	private Map<String, Column> cfgColumnsInName;
	/**
	 *@Fields cfgColumnsInID: key为字段ID,配置列信息
	 */ 
	private Map<String, Column> cfgColumnsInID;
	/**
	 * 更新列.key为字段名,配置列信息
	 */
	private Map<String, Column> resColumnsInName;
	/**
	 *@Fields cfgPKName: 配置主键名
	 */ 
	private String cfgPKName;
	/**
	 *@Fields cfgTableName: 配置表名
	 */ 
	private String cfgTableName;
	/**
	 *@Fields tempFieldName: 临时 字段名,用于创建表时候用到
	 */
	public static final String tempFieldName = "ucap_temp";

	/**
	 * @Description: 构造方法，初始化自身成员对象
	 * @param jt
	 * @throws Exception 
	 * @Title: DBTableStructure
	 */
	public DBTableStructure(JdbcTemplate jt) throws Exception{
		// Fails fast on a missing template or a closed connection, so every other method can rely
		// on jt and dialect being set.
		if (jt == null) {
			throw new TableException("无法获取到数据库链接，当前数据库连接为空！");
		} else{
			Connection con = jt.getConnection();
			if (con.isClosed()) {
				throw new TableException("当前数据库连接已关闭！");
			} else{
				// The dialect resolved from the template's database type produces all
				// vendor-specific SQL fragments used below, and it stays fixed for the life of the
				// instance.
				String dbType = jt.getDbType();
				Dialect dialect = DialectFactory.getDialect(dbType);
				this.jt = jt;
				this.dialect = dialect;
			}
		}
	}
	/**
	 * @Description：获得Create或Update的SQL
	 * @param form
	 * @param columnNameMap
	 * @return
	 * @throws Exception 
	 * @return List<String>
	 */
	public List<String> getCreateOrUpdateSQLs(com.pelnetro.ucap.platform.cache.form.Form form,Map<String,String> columnNameMap) throws Exception{
		// Null, not an empty list, means nothing needs to run, and it is returned both for a null
		// form and when no change is found, so callers must check for null.
		if (form == null) {
			return null;
		} else{
			//初始化数据
			setTableConfigInfo(form);
			
			// setTableConfigInfo must already have run at this point, because this lookup and
			// every helper read cfgTableName, cfgPKName and the column maps it rebuilds on each
			// call.
			Map<String, Table> sysTables = getExistTableInfo(form);
			List<String> sqls = new ArrayList<String>();
			// Existence is decided by the form metadata of the form's application, keyed by exact
			// table name, so a table that exists in the database but has no ucap_form row takes
			// the create branch.
			if (sysTables != null && sysTables.containsKey(cfgTableName)) {
				Map<String, Column> sysColumns = getExistColumnInfo(form);
				//主键对比和修改主键
				if (cfgPKName != null) {// 存在主键
					// Key statements are placed in the returned list before any column statements.
					addUpdatePKSQL(sysTables, sysColumns, sqls);
				}
				//字段对比，自动生成修改项
				if (!cfgColumnsInName.isEmpty() && 
						!cfgColumnsInName.containsKey(tempFieldName)) {// 存在配置字段，且不为临时字段
					// Renamed columns are removed from cfgColumnsInName by their new name, so
					// addNewColumns does not also add them, while resColumnsInName still holds
					// them for addUpdateColumns. Example: the map {title -> subject} removes
					// subject here, and addUpdateColumns then compares the stored column title
					// against the configured column subject.
					if(columnNameMap != null && !columnNameMap.isEmpty()){
						Set<String> oldColumnNames = columnNameMap.keySet();
						for(String key : oldColumnNames){
							if(columnNameMap.get(key) != null){
								cfgColumnsInName.remove(columnNameMap.get(key));
							}
						}
					}
					addNewColumns(sqls, sysColumns);
					// Only columns named in the map are compared for type, length, index and
					// comment changes; existing columns not listed there produce no statements.
					if(columnNameMap != null){
						addUpdateColumns(sqls, sysColumns,columnNameMap);
					}
				}
			} else{// 在数据库中不存在相应的表，则通过配置自动创建表
				// A table with no configured fields is created with the single one-character
				// ucap_temp column from setTempField, so the CREATE TABLE statement still has a
				// column.
				if (cfgColumnsInName.isEmpty()) {// 自动加入临时字段，
					// 如果配置字段为空，则默认创建只有一个字段的表
					setTempField();
				}
				sqls.add(buildCreateTableSQL());
			}
			if (sqls.isEmpty()) {
				return null;
			} else{
				return sqls;
			}
		}
	}
	/**
	 * @description:获得更新主键的SQL
	 * @param oldTableName 旧表名
	 * @param newTableName 新表名
	 * @param item 主键修改配置项
	 * @return SQL
	 * @throws Exception
	 */
	public List<String> getUpdatePkName(String oldTableName,String newTableName,Item item)throws Exception{
		// Returns null when either name is empty, when the names match ignoring case, or when no
		// key item is given. Otherwise it returns two statements in order: drop the key by the old
		// table name, then add it on the new table using the item's English name.
		if((StringUtils.isEmpty(oldTableName) || StringUtils.isEmpty(newTableName))
				|| oldTableName.equalsIgnoreCase(newTableName)|| item == null){
			return null;
		}
		List<String> sqlList = new ArrayList<String>();
		String primaryKey = item.getNameEn();
		StringBuilder updateSql = new StringBuilder(" alter table ");
		updateSql.append(dialect.getDropPKSQLByOldName(oldTableName,newTableName,primaryKey));
		sqlList.add(updateSql.toString());
		updateSql = new StringBuilder(" alter table  ");
		updateSql.append(dialect.getAddPKSQL(newTableName, primaryKey));
		sqlList.add(updateSql.toString());
		return sqlList;
	}
	/**
	 * @description:获得修改表名的SQL
	 * @param oldTableName 旧表名
	 * @param newTableName 新表名
	 * @return SQL
	 * @throws Exception
	 */
	public String getUpdateTableNameSQL(String oldTableName,String newTableName)throws Exception{
		// A rename is produced only for two non-empty names that differ in more than letter case.
		if((StringUtils.isEmpty(oldTableName) || StringUtils.isEmpty(newTableName))
				|| oldTableName.equalsIgnoreCase(newTableName)){
			return null;
		}
		Table table = new Table(oldTableName);
		return table.getRenameTableSQL(dialect,newTableName);
	}
	/**
	 * @description:获得修改字段名的SQL
	 * @param tableName 表名
	 * @param columnNames key为旧字段名，value为新字段名
	 * @return SQL
	 * @throws Exception
	 */
	public List<String> getUpdateColumnNameSQLs(String tableName,Map<String,String> columnNames)throws Exception{
		if(StringUtils.isEmpty(tableName) || columnNames == null || columnNames.isEmpty()){
			return null;
		}
		List<String> sqls = new ArrayList<String>();
		Table table = new Table(tableName);
		Set<String> oldColumnNames = columnNames.keySet();
		Iterator<String> iterator = oldColumnNames.iterator();
		while (iterator.hasNext()) {
			String oldColumnName = iterator.next();
			String newColumnName = columnNames.get(oldColumnName);
			// Pairs whose names differ only in letter case are skipped, as are pairs for which the
			// dialect yields no SQL.
			if(oldColumnName.equalsIgnoreCase(newColumnName)){
				continue;
			}
			// The Column carries only the new name; the old name is passed separately.
			Column column = new Column();
			column.setName(newColumnName);
			
			String sql = table.getRenameColumnsSQL(dialect, column, oldColumnName);
			if(StringUtils.isEmpty(sql)){
				continue;
			}
			sqls.add(sql);
		}
		// Null again stands for no statements.
		if(sqls.isEmpty()){
			return null;
		}
		return sqls;
	}
	/**
	 * @description 获得修改字段注释的SQL
	 * @param tableName
	 * @param columnName
	 * @param oldColumnNameCn
	 * @param newColumnNameCn
	 * @return
	 */
	public String getUpdateColumnCommentSQLs(String tableName,String columnName,String oldColumnNameCn,String newColumnNameCn){
		// Produces a comment statement with newColumnNameCn only when the two comments differ
		// ignoring case; oldColumnNameCn is dereferenced, so it must be non-null.
		if(StringUtils.isEmpty(tableName) || StringUtils.isEmpty(columnName)){
			return null;
		}
		String sql = null;
		if(!oldColumnNameCn.equalsIgnoreCase(newColumnNameCn)){
			sql = dialect.getAddCommentString(tableName, columnName, newColumnNameCn);
		}
		return sql;
	}
	/**
	 * @Description：修改字段
	 * @param sqls
	 * @param sysColumns 
	 * @param columnNameMap
	 * @return void
	 * @throws Exception 
	 */
	private void addUpdateColumns(List<String> sqls, Map<String, Column> sysColumns,Map<String,String> columnNameMap) throws Exception {
		if(columnNameMap == null){
			return;
		}
		// Maps each old (stored) column name to the configured Column found under its new name;
		// pairs whose new name is not a configured column are dropped.
		Map<String, Column> updateColumnsInName = new HashMap<String, Column>();
		Iterator<String> iter = columnNameMap.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			String columnName = columnNameMap.get(key);
			if(resColumnsInName.get(columnName) != null){
				updateColumnsInName.put(key, resColumnsInName.get(columnName));
			}
		}
		if(!updateColumnsInName.isEmpty()){
			Set<String> updateColumns = updateColumnsInName.keySet();
			Iterator<String> iterator = updateColumns.iterator();
			while (iterator.hasNext()) {
				String columnName = iterator.next();
				Column cfgColumn = updateColumnsInName.get(columnName);
				// sysColumns is keyed by the old name, so each listed old name is expected to be
				// present in the stored metadata.
				Column sysColumn = sysColumns.get(columnName);
				// Precision is capped at 38 and scale at 127 on both sides before the type strings
				// are generated, so the comparison below uses the capped values. The caps stay on
				// the Column objects, which are shared with resColumnsInName and cfgColumnsInName.
				if(38 < cfgColumn.getPrecision()){
					cfgColumn.setPrecision(38);
				}
				if(127 < cfgColumn.getScale()){
					cfgColumn.setScale(127);
				}
				if(38 < sysColumn.getPrecision()){
					sysColumn.setPrecision(38);
				}
				if(127 < sysColumn.getScale()){
					sysColumn.setScale(127);
				}
				String cfgColumnType = cfgColumn.getSqlType(dialect);
				String sysColumnType = sysColumn.getSqlType(dialect);
				// An empty configured type falls back to the stored type, so it never counts as a
				// type change.
				String columnType = (StringUtils.isNotEmpty(cfgColumnType))?cfgColumnType:sysColumnType;
				boolean typeChanged = (!columnType.equals(sysColumnType));
				int cfgColumnLen = cfgColumn.getLength();
				int sysColumnLen = sysColumn.getLength();
				// Both ternaries resolve to the configured value, so a change is flagged whenever
				// configuration and stored metadata differ. Example: configured length 100 and
				// stored length 50 give columnLen 100 and lenChanged true.
				int columnLen = ((cfgColumnLen == sysColumnLen))?sysColumnLen:cfgColumnLen;
				boolean lenChanged = (columnLen != sysColumnLen)?true:false;

				int cfgColumnScale = cfgColumn.getScale();
				int sysColumnScale = sysColumn.getScale();
				int columnScale = (cfgColumnScale != sysColumnScale)?cfgColumnScale:sysColumnScale;
				boolean scaleChanged = columnScale != sysColumnScale;

				boolean cfgColumnIndex = cfgColumn.isIndex();
				boolean sysColumnIndex = sysColumn.isIndex();
				// The same resolution applies to the index flag: configured true and stored false
				// queue an Add index statement, and the reverse queues Drop.
				boolean columnIndex = (cfgColumnIndex != sysColumnIndex)?cfgColumnIndex:sysColumnIndex;
				boolean indexChanged = columnIndex != sysColumnIndex;
				if(indexChanged){
					Table table = new Table(cfgTableName);
					if(columnIndex){
						sqls.add(table.getIndexSQL(dialect,columnName, IndexOperateType.Add ));
					} else{
						sqls.add(table.getIndexSQL(dialect,columnName, IndexOperateType.Drop ));
					}
				}
				String oldColumnNameCn = sysColumn.getComment();
				String newColumnNameCn = cfgColumn.getComment();
				// This comparison is case-sensitive, but getUpdateColumnCommentSQLs compares
				// ignoring case, so a difference in letter case only yields no statement.
				if(!oldColumnNameCn.equals(newColumnNameCn)){
					//修改字段注释
					String updateCommentSQL = this.getUpdateColumnCommentSQLs(cfgTableName, columnName, oldColumnNameCn, newColumnNameCn);
					if(StringUtils.isNotEmpty(updateCommentSQL)){
						sqls.add(updateCommentSQL);
					}
				}

				// An unchanged blob column never gets a modify statement, even when its length or
				// scale differ; a type change to or from blob still gets one.
				boolean blobFlag = !typeChanged && columnType.equalsIgnoreCase("blob");
				if ((typeChanged || lenChanged || scaleChanged) && !blobFlag) {
					Table table = new Table(cfgTableName);
					// The modify statement uses a fresh Column built from the resolved type
					// string, length and scale, with precision set to the length.
					Column column = new Column();
					column.setName(columnName);
					column.setSqlType(columnType);
					column.setLength(columnLen);
					column.setPrecision(columnLen);
					column.setScale(columnScale);
					sqls.add(table.getModifyColumnSQL(dialect,column, ColumnOperateType.Modify));// 只有类型长度有变化的时候，才需要更改
				}

				
				// The rename is queued after the modify statement, which names the column by its
				// old name, so both statements refer to a column that exists when they run in list
				// order.
				if(!sysColumn.getName().equalsIgnoreCase(cfgColumn.getName())){
					Table table = new Table(cfgTableName);
					String sql = table.getRenameColumnsSQL(dialect,cfgColumn,columnName);
					if(sql != null){
						sqls.add(sql);
					}
				}
			}
		} else{
			return;
		}
	}

	/**
	 * @Description：添加删除的字段名
	 * @param sqls
	 * @param sysColumns 
	 * @return void
	 * @throws Exception 
	 */
	@SuppressWarnings("unused")
	private void addDelColumns(List<String> sqls, Map<String, Column> sysColumns) throws Exception {
		Map<String, Column> delColumnsInName = new HashMap<String, Column>();
		if (sysColumns != null) {// 比较系统表比配置文件多的字段，删除不再存在的字段
			delColumnsInName = new HashMap<String, Column>(sysColumns);
			delColumnsInName.keySet().removeAll(cfgColumnsInName.keySet());
		}
		if (!delColumnsInName.isEmpty()) {// 删除多余字段
			Table table = new Table(cfgTableName);
			sqls.addAll(table.getModifyColumnSQLs(dialect,delColumnsInName.values(), ColumnOperateType.Drop));
		}

	}

	/**
	 * @Description：添加新增的字段名
	 * @param sqls
	 * @param sysColumns 
	 * @return void
	 * @throws Exception 
	 */
	private void addNewColumns(List<String> sqls, Map<String, Column> sysColumns) throws Exception {

		// Takes the configured column names minus the stored ones, compared case-sensitively; when
		// there are no stored columns, every configured column is added.
		Map<String, Column> addColumnsInName;
		addColumnsInName = new HashMap<String, Column>(cfgColumnsInName);
		if (sysColumns != null) {
			addColumnsInName.keySet().removeAll(sysColumns.keySet());
		}
		if (!addColumnsInName.isEmpty()) {// 添加新增的字段

			// Add-column statements are queued before the index statements, so each index is
			// created on a column that already exists.
			Table table = new Table(cfgTableName);
			sqls.addAll(table.getModifyColumnSQLs(dialect,addColumnsInName.values(),ColumnOperateType.Add));// 添加新增字的字段到SQL队列
			Collection<Column> columns = addColumnsInName.values();
			for (Column column : columns) {
				String columnName = column.getName();
				if (column.isIndex()) {
					sqls.add(table.getIndexSQL(dialect, columnName, IndexOperateType.Add));// 添加新增字的索引到SQL队列
				} 
			}

			
		}
		

	}

	/**
	 * @Description：获得更新主键sql
	 * @param sysTables
	 * @param sysColumns
	 * @param sqls 
	 * @return void
	 */
	private void addUpdatePKSQL(Map<String, Table> sysTables, Map<String, Column> sysColumns, List<String> sqls) {
		
		// The caller has checked that sysTables contains cfgTableName, so sysTable is non-null
		// here.
		Table sysTable = sysTables.get(cfgTableName);
		String sysPKName = sysTable.getPrimaryKey();
		String sql;
		String sqlStr = "";

		// No stored key: the NOT NULL statement for the configured key column is queued before the
		// add-key statement.
		if (StringUtils.isEmpty(sysPKName)) {// 数据库中无主键,则添加主键
			sql = bulidPKVarietySQL(PKOperateType.Add, cfgTableName, cfgPKName);// 生成添加主键
			
			if (StringUtils.isNotEmpty(cfgPKName)) {// 配置主键有效
				sqlStr = dialect.getNotNullSQL(cfgTableName, sysColumns.get(cfgPKName));// 主键不为空
			} 
			
			if (StringUtils.isNotEmpty(sqlStr)) {
				sqls.add(sqlStr);
			} 
			
			if (StringUtils.isNotEmpty(sql)) {
				sqls.add(sql);
			} 

		
		} else if (!cfgPKName.equalsIgnoreCase(sysPKName)) {// 主键名称变化
			// Changed key: drop the old key, allow nulls in the old key column, then add a key
			// again.
			sql = bulidPKVarietySQL(PKOperateType.Del, cfgTableName, sysPKName);// 生成删除主键
			
			sqls.add(sql);
			
			
			sqlStr = dialect.getNullSQL(cfgTableName, sysColumns.get(sysPKName));
			if (StringUtils.isNotEmpty(sqlStr)) {// 原主键允许为空
				sqls.add(sqlStr);
			}
			if (StringUtils.isEmpty(cfgPKName)) {
				return;
			} else{
				// The new key goes on the configured column if the stored metadata has it;
				// otherwise it goes back on the old key column.
				if (sysColumns.get(cfgPKName) != null){
					
					sql = bulidPKVarietySQL(PKOperateType.Add, cfgTableName, cfgPKName);
				} else{
					
					sql = bulidPKVarietySQL(PKOperateType.Add, cfgTableName, sysPKName);
				}
				sqlStr = dialect.getNotNullSQL(cfgTableName, sysColumns.get(cfgPKName));
				if (StringUtils.isNotEmpty(sqlStr)) {// 主键不为空
					sqls.add(sqlStr);
				}
				sqls.add(sql);

			}

		}
		
	}

	

	/**
	 * @Description：获得添加或删除主键的sql
	 * @param pkOperateType
	 * @param tableName
	 * @param pkName
	 * @return String
	 */
	private String bulidPKVarietySQL(PKOperateType pkOperateType, String tableName, String pkName) {
		// Both PKOperateType values are handled, so the empty initial value is returned only if
		// neither case matches.
		Table table = new Table(tableName);
		String sql = "";
		switch (pkOperateType) {
		case Add:
			sql = table.getAddPKSQL(pkName,dialect);
			break;
		case Del:
			sql = table.getDropPKSQL(pkName,dialect);
			break;
		}
		return sql;
	}

	/**
	 * @Description：跟据配置器构建创建表SQL
	 * @param form
	 * @return String
	 * @throws Exception 
	 */
	public String buildCreateTableSQL(com.pelnetro.ucap.platform.cache.form.Form form) throws Exception {
		
		String createSql = null;
		// Returns null for a null form, null items or an empty table name. Apart from the dialect
		// it reads no instance fields, and unlike setTableConfigInfo it applies no length floor
		// and sets no comments.
		if (form == null || form.getItems() == null || StringUtils.isEmpty(form.getNameEn())) {
			return createSql;
		}
		
		String primary = form.getPrimary();// 用来获取主键名称
		String pkName = null;// 主键名称
		
		Map<String, Column> columnMaps = new HashMap<String, Column>();
		for (int i = 0; i < form.getItems().size(); i++) {
			
			Item tmpItem = form.getItems().get(i);
			if (tmpItem != null && !StringUtils.isEmpty(tmpItem.getNameEn())) {// 构建配置字段信息
				
				// The key column is found by matching the item id against form.getPrimary(); if
				// nothing matches, pkName stays null. Items with the same English name overwrite
				// each other in the map.
				if (tmpItem.getUnid().equals(primary)) {
					pkName = tmpItem.getNameEn();//提取主键名称
				}
				
				Column column = new Column();
				column.setName(tmpItem.getNameEn());
				column.setIndex(tmpItem.isIndex());
				column.setLength(tmpItem.getLength());
				column.setSqlTypeCode(shiftToSysType(tmpItem.getType()));
				column.setScale(tmpItem.getDecimalLength());
				columnMaps.put(tmpItem.getNameEn(), column);
			}
			
		}
		Table table = new Table(form.getNameEn());
		createSql = table.getCreateTableSQL(dialect,pkName, columnMaps);
		return createSql;
	}
	/**
	 * @Description：跟据配置器构建创建表SQL
	 * @return String
	 * @throws Exception 
	 */
	private String buildCreateTableSQL() throws Exception {
		// Uses the fields set by setTableConfigInfo, including any ucap_temp column added by
		// setTempField.
		Table table = new Table(cfgTableName);
		return table.getCreateTableSQL(dialect,cfgPKName, cfgColumnsInName);
	}

	/**
	 * 将配置类型转换成系统类型
	 * @Description：获取系统字段类型码
	 * @param cfgColumnType
	 * @return int
	 */
	private int shiftToSysType(String cfgColumnType) {
		
		// Unknown configuration types default to VARCHAR. The loop does not stop at the first
		// match, so if several constants share a config value the last one wins; matching is
		// case-sensitive, and a null type throws on equals.
		int sysColumnType = Types.VARCHAR;
		for (ColumnConfigTypes columnConfigType : ColumnConfigTypes.values()) {
			
			String configValue = columnConfigType.getConfigValue();
			if (cfgColumnType.equals(configValue)) {
				sysColumnType = columnConfigType.getSysValue();
			}

		}
		return sysColumnType;
	}
	
	/**
	 * 设置表配置信息
	 * @param form void
	 * @throws TableException 
	 */
	private void setTableConfigInfo(com.pelnetro.ucap.platform.cache.form.Form form) throws TableException {
		
		
		// The table name is required because every later SQL builder uses it.
		cfgTableName = form.getNameEn();//获得表名
		if (StringUtils.isEmpty(cfgTableName)) {
			throw new TableException("无法获取配置表名！");
		}
		String id, name;
		List<Item> cfgItems = form.getItems();
		boolean cfgItemsIsEmpty = (cfgItems != null && !cfgItems.isEmpty())?false:true;
		// All three maps are rebuilt on each call, so nothing from a previous form survives.
		cfgColumnsInName = new HashMap<String, Column>();
		cfgColumnsInID = new HashMap<String, Column>();
		resColumnsInName = new HashMap<String, Column>();
		if (!cfgItemsIsEmpty) {
			for (Item item : cfgItems) {
				id = item.getUnid();//配置ID,用于作为关联依据
				name = item.getNameEn();
				if (StringUtils.isNotEmpty(name)) {
					String itemType = item.getType();//获得配置的字段类型
					int cfgColumnType = shiftToSysType(itemType);//对应的数据库字段类型
					
					int cfgColumnLen = item.getLength();
					// Lengths below 1 are raised to 1, except for the big text type. Example: a
					// text item with length 0 gets length 1 and precision 1, while a big text item
					// keeps 0.
					if (cfgColumnLen < 1 && !itemType.equalsIgnoreCase(Item.TYPE_BIG_TEXT)) {//如果长度小于1，且字段类型非大文本，则将长度置为1
						cfgColumnLen = 1;
					}
					int cfgColumnScale = item.getDecimalLength();
					boolean index = item.isIndex();//是否创建索引
					Column column = new Column();
					column.setName(name);//字段名称
					column.setSqlTypeCode(cfgColumnType);//字段内部类型
					column.setLength(cfgColumnLen);//字段长度
					column.setPrecision(cfgColumnLen);//精度
					column.setScale(cfgColumnScale);//浮点数保留小数位数
					column.setIndex(index);//是否需要索引
					column.setComment(item.getNameCn());
					// The same Column object goes into both name maps. Removing it from
					// cfgColumnsInName leaves resColumnsInName intact, but edits to the Column
					// show in both.
					cfgColumnsInName.put(name, column);//使用实际字段名称作为KEY
					resColumnsInName.put(name, column);//使用实际字段名称作为KEY
					// Items without an id still become columns but cannot be chosen as the primary
					// key.
					if (StringUtils.isNotEmpty(id)) {
						cfgColumnsInID.put(id, column);//使用字段配置ID作为KEY
					}
				}
			}
		} 
		String cfgPKID = form.getPrimary();
		boolean pkIDIsEmpty = StringUtils.isEmpty(cfgPKID);
		cfgPKName = null;
		// The key name is resolved by looking up form.getPrimary() among the item ids; an id that
		// matches no named item leaves cfgPKName null.
		if (!pkIDIsEmpty && !cfgColumnsInID.isEmpty()) {//主键ID不为空，且配置字段ID不为空,通过查找是否存在ID以确定名称
			if (cfgColumnsInID.containsKey(cfgPKID)) {
				Column column = cfgColumnsInID.get(cfgPKID);
				cfgPKName = column.getName();
			}
		} else if (StringUtils.isEmpty(form.getPrimary())) {
			cfgPKName = form.getPrimary();
		}

	}
	/**
	 * 获取存在的表结构信息
	 * @param form 
	 * @throws SQLException 
	 * Map<String(表名),Table>
	 */
	private Map<String, Table> getExistTableInfo(com.pelnetro.ucap.platform.cache.form.Form form) throws SQLException{
		// Reads every form of the form's application; single quotes in the application value are
		// doubled so the value stays inside the SQL string literal.
		String sql = "SELECT form_unid,form_name_en,form_primary FROM ucap_form"; 
		sql += " WHERE form_belong_to_app ='"+StringUtils.replace(String.valueOf(form.getBelongToApp()), "'", "''")+"'";
		//查询表主键信息
		String[][]  formRS = this.jt.queryForArray(sql);
		Map<String,String> PKIDs = null;//表对应主键ID
		Map<String,String> tableIDs = null;//表对应表ID
		if(formRS == null || formRS.length < 1){
			return null;
		}
		PKIDs = new HashMap<String,String>();
		tableIDs = new HashMap<String,String>();
		// Data rows are read from index 1, so row 0 of the result is skipped, as in every
		// queryForArray loop in this class. Rows with an empty table name are ignored, and for a
		// repeated name the last row wins.
		for(int i=1;i<formRS.length;i++){
			String tableID = formRS[i][0];
			String tableName = formRS[i][1];//表名
			String pkID = formRS[i][2];
			if(StringUtils.isNotEmpty(tableName)){
				PKIDs.put(tableName,pkID);
				tableIDs.put(tableName,tableID);
			}
		}
		if(PKIDs.isEmpty()){
			return null;
		}
		// Items are read for all forms, with no application filter, and are matched to tables
		// through fitem_form_unid.
		sql = "SELECT fitem_unid,fitem_name_en,fitem_index,fitem_form_unid FROM ucap_form_item";
		String[][] itemRS = this.jt.queryForArray(sql);
		if(itemRS == null || itemRS.length < 1){
			return null;
		}
		Map<String,String> itemNames = new HashMap<String,String>();//表字段信息
		Map<String,List<String>> existIndexIDs = new HashMap<String,List<String>>(); //表ID对应的索引字段名称
		//构建ID为key，value为字段名称的结构
		for(int i=1;i<itemRS.length;i++){
			String itemID = itemRS[i][0];
			String itemName = itemRS[i][1];
			String itemIndex = itemRS[i][2];
			String formID = itemRS[i][3];
			itemNames.put(itemID, itemName);
			// The index flag here goes through StringUtil.parseBoolean, while getExistColumnInfo
			// accepts only the text 1.
			boolean hasIndex = StringUtil.parseBoolean(itemIndex);
			if(hasIndex){
				List<String> indexItemNames = existIndexIDs.get(formID);
				if(indexItemNames == null){
					indexItemNames = new ArrayList<String>();
					existIndexIDs.put(formID, indexItemNames);
				}
				indexItemNames.add(itemName);
			}
		}
		
		Map<String, Table> tableNames = new HashMap<String,Table>();
		Set<String> existTableNamesSet = PKIDs.keySet();
		Iterator<String> iterator = existTableNamesSet.iterator();
		while (iterator.hasNext()) {
			String tableName = iterator.next();
			String pkID = PKIDs.get(tableName);
			// A key id with no matching item gives a null key name, which addUpdatePKSQL treats as
			// no stored key.
			String pkName = itemNames.get(pkID);
			List<String> indexNames = existIndexIDs.get(tableIDs.get(tableName));
			Table table = new Table(tableName);
			table.setPrimaryKey(pkName);
			table.setIndexNames(indexNames);
			tableNames.put(tableName,table);
		}
		if(tableNames.isEmpty()){
			return null;
		}
		return tableNames;
	}
	
	/**
	 * 获取表中列的信息
	 * @param form 
	 * @throws SQLException 
	 * @return Map<String(字段名称)，Column>
	 */
	private Map<String, Column> getExistColumnInfo(com.pelnetro.ucap.platform.cache.form.Form form) throws SQLException{
		// Depends on setTableConfigInfo having set cfgTableName.
		if(StringUtils.isEmpty(cfgTableName) ){
			return null;
		}
		// Joins items to their form by form id and filters by table name and application, with
		// single quotes doubled in both values.
		String sql = "SELECT fitem_name_en,fitem_type,fitem_length,fitem_decimal_length,fitem_index,fitem_name_cn FROM " +
				"ucap_form_item,ucap_form WHERE fitem_form_unid=form_unid AND form_name_en='" + StringUtils.replace(cfgTableName, "'", "''")+"'";
		sql += " AND  form_belong_to_app ='"+StringUtils.replace(String.valueOf(form.getBelongToApp()), "'", "''")+"'";
		String[][] formRS = this.jt.queryForArray(sql);
		if(formRS == null || formRS.length < 1){
			return null;
		}
		Map<String, Column> columns = new HashMap<String,Column>();
		for(int i=1;i<formRS.length;i++){
			String columnName = formRS[i][0];//字段名称
			int dataType = shiftToSysType(formRS[i][1]);//字段类型
			String columnSizeStr = formRS[i][2];
			// An empty stored length defaults to 255, and a non-numeric one makes Integer.parseInt
			// throw NumberFormatException. The decimal length defaults to 0 and is parsed only
			// when it is numeric.
			int columnSize = 255;
			if(StringUtils.isNotEmpty(columnSizeStr)){
				columnSize = Integer.parseInt(columnSizeStr.trim());//字段长度
			}
			String decimalLength = formRS[i][3];
			int columnDecimalLength = 0;//小数位数
			if(StringUtils.isNotEmpty(decimalLength) && StringUtils.isNumeric(decimalLength)){
				columnDecimalLength = Integer.parseInt(decimalLength.trim());//小数位数
			}
			String hasIndex = formRS[i][4];
			boolean index = false;
			if(StringUtils.isNotEmpty(hasIndex) && hasIndex.equals("1")){
				index = true;
			}
			String comment = formRS[i][5];
			if(StringUtils.isNotEmpty(columnName)){
				Column column = new Column();
				column.setName(columnName);
				column.setComment(comment);
				column.setSqlTypeCode(dataType);
				column.setLength(columnSize);
				column.setPrecision(columnSize);
				column.setScale(columnDecimalLength);
				column.setIndex(index);
				columns.put(columnName, column);
			}
		}
		// Null means the stored metadata lists no named columns; addNewColumns then treats every
		// configured column as new.
		if(columns.isEmpty()){
			return null;
		}
		return columns;
	}
	/**
	 * @description:获得删除字段语句
	 * @param tblName
	 * @param columnName
	 * @return
	 */
	public String getDropColumnSql(String tblName,String columnName){
		// Delegates straight to the dialect without checking the names.
		return dialect.getDropColumnString(tblName, columnName);
	} 
	
	/**
	 * @description:添加一个临时字段
	 */
	public void setTempField(){
		// Writes into cfgColumnsInName, which is null until setTableConfigInfo has run, so this
		// must be called after that.
		Column column = new Column();
		column.setName(tempFieldName);
		column.setLength(1);
		column.setSqlTypeCode(Types.VARCHAR);
		cfgColumnsInName.put(tempFieldName,column); 
	}
}
