/*
 * Holds one table's name, optional schema, columns keyed by name, primary key name and index
 * names, and turns them into DDL strings. Create and drop statements are assembled here, while
 * rename, index, key and column changes take their dialect-specific wording from Dialect.
 * getCreateTableSQL, getDropPKSQL and getAddPKSQL also store the key name or column map they
 * receive, so later calls see those values.
 */
package com.pelnetro.ucap.table;

import com.pelnetro.ucap.page.Dialect;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * 定义数据库的表
 */
public class Table implements Serializable {
	private static final long serialVersionUID = 3809407743566735750L;

	/**
	 * 表名
	 */
	private String name;

	/**
	 * 表空间名称
	 */
	private String schema;

	/**
	 * 表的所有字段
	 */
	private Map<String, Column> columns;

	/**
	 * 主键字段名称
	 */
	private String primaryKey;
	
	/**
	 * 表的索引集合
	 */
	private List<String> indexNames;
	
	public Table(String name) {
		setName(name);
	}

	/**
	 * True only for a non-null, non-empty name; with "" no column is marked PRIMARY KEY by
	 * getCreateTableSQL.
	 */
	public boolean hasPrimaryKey() {
		if (primaryKey == null || primaryKey.length() <= 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 创建表sql语句
	 * 
	 * @param dialect      数据库方言
	 * @param cfgPKName    配置的表的主键字段名称
	 * @param cfgColumnsInName  配置的表的字段名称（名称为key的列表）
	 * @return  表创建SQL
	 * @throws Exception
	 */
	public String getCreateTableSQL(Dialect dialect,String cfgPKName,Map<String,Column>cfgColumnsInName) throws Exception {
		
		// Returns before any state change, so a null dialect leaves primaryKey and columns
		// untouched.
		if(dialect == null){
			return null;
		}

		// A null cfgPKName keeps the key already stored instead of clearing it.
		if(cfgPKName != null){
			setPrimaryKey(cfgPKName);
		}
		
		if(cfgColumnsInName != null && !cfgColumnsInName.isEmpty()){
			// The configured map is copied into a new HashMap, so later puts or removes on the
			// caller's map do not reach this table; a null or empty map keeps the existing
			// columns.
			setColumns(new HashMap<String,Column>(cfgColumnsInName));
		}
		StringBuffer buf = new StringBuffer("CREATE TABLE ");
 
		if (getSchema() != null) {
			buf.append(schema).append('.');
		}
		buf.append(getName()).append(" (");
		
	
		String pkname = null;
		if (hasPrimaryKey()) {
			pkname = primaryKey;
		}
		//表的字段信息不为空
		if(this.columns != null && !this.columns.isEmpty()){
			// With a HashMap, as addColumn and the copy above create, column order in the
			// statement follows hash order, not insertion order.
			Set<String>columnsSet = this.columns.keySet();
			Iterator<String> it = columnsSet.iterator();
			while(it.hasNext()){
				String columnName = it.next();
				Column col = this.columns.get(columnName);
				// The map key is written as the column name, while the key test below uses
				// col.getName(); the two agree for columns added through addColumn.
				buf.append(columnName).append(' ');
				// A null pkname never matches, and the key column gets only its type plus PRIMARY
				// KEY, skipping DEFAULT, NOT NULL and UNIQUE.
				if (col.getName().equals(pkname)) {
					// 无条件声明主键pk字段非空和唯一
					buf.append(col.getSqlType(dialect)); 
					buf.append(' ').append("PRIMARY KEY");
				} else {
					buf
							.append(col.getSqlType(dialect));
					String defaultValue = col.getDefaultValue();
					if (defaultValue != null) {
						buf.append(" DEFAULT ").append(defaultValue);
					}
					if (col.isNullable()) {

					} else {
						buf.append(" NOT NULL");
					}
					if (col.isUnique()) {
						buf.append(" UNIQUE");
					}
				}
				// Separators go only between columns, so columns A and B give "CREATE TABLE T (A
				// type, B type)" with no trailing comma.
				if(it.hasNext()){  
					buf.append(", ");
				}
			}
		}
		// With no columns the result is "CREATE TABLE T ()".
		buf.append(')');
		return buf.toString();
	}
	
	
	/**
	 * 修改表名SQL语句
	 * @param dialect    数据库方言
	 * @param newName    表的新名称
	 * @return
	 * @throws Exception
	 */
	public String getRenameTableSQL(Dialect dialect,String newName) throws Exception{
	  // The whole statement comes from the dialect; the schema is not applied here.
	  return dialect.getRenameTableString(getName(), newName);
	}
	
	/**
	 *  删除表的SQL语句
	 * @param dialect  数据库方言
	 * @return
	 */
	public String getDropTableSQL(Dialect dialect) {
		StringBuffer buf = new StringBuffer("DROP TABLE ");
		//执行不存在的删除,是否支持
		if (dialect.supportsIfExistsBeforeTableName()) {
			buf.append("IF EXISTS ");
		}
		//设置表空间
		if (getSchema() != null) {
			buf.append(schema).append('.');
		}
		
		// The cascade text follows the name directly, so any separating space has to come from the
		// dialect's string.
		buf.append(getName()).append(dialect.getCascadeConstraintsString()); 

		if (dialect.supportsIfExistsAfterTableName()) {
			buf.append(" IF EXISTS");
		}
		return buf.toString();
	}
	
	/**
	 * 删除主键SQL语句
	 * @param pkName  主键名称
	 * @param dialect 数据库方言
	 * @return
	 */
	public  String getDropPKSQL(String pkName,Dialect dialect){
		
		// A null or empty key name yields null before primaryKey is changed.
		if(StringUtils.isEmpty(pkName)){
			return null;
		}
		setPrimaryKey(pkName);
		StringBuffer buf = new StringBuffer("ALTER TABLE ");
		//设置表空间
		if (getSchema() != null) {
			buf.append(schema).append('.');
		}
		
		if(dialect == null){
			// Without a dialect the constraint name is the table name plus "_PK", e.g. ORDERS
			// gives "ALTER TABLE ORDERS DROP  CONSTRAINT ORDERS_PK"; with one, the dialect's
			// fragment follows "ALTER TABLE " and the schema and is handed the table name.
			buf.append(getName()).append(" DROP  CONSTRAINT ").append(getName()+"_PK");	
		}else{
			buf.append(dialect.getDropPKSQL(getName(),getPrimaryKey()));
		}
		return buf.toString();
	}
	
	/**
	 * 添加主键SQL语句
	 * @param pkName  主键名称
	 * @param dialect 数据库方言
	 * @return
	 */
	public  String getAddPKSQL(String pkName,Dialect dialect){
		
		if(StringUtils.isEmpty(pkName)){
			return null;
		}
		setPrimaryKey(pkName);
		StringBuffer buf = new StringBuffer("ALTER TABLE ");
		//设置表空间
		if (getSchema() != null) {
			buf.append(schema).append('.');
		}
		
		if(dialect == null){
			// Fallback form: table ORDERS with key ID gives "ALTER TABLE ORDERS ADD CONSTRAINT
			// ORDERS_PK  PRIMARY KEY ( ID )".
			buf.append(getName()).append(" ADD CONSTRAINT ").append(getName()+"_PK").append("  PRIMARY KEY ( ")
			.append(getPrimaryKey()).append(" )");
		}else{
			buf.append(dialect.getAddPKSQL(getName(),getPrimaryKey()));
		}
		return buf.toString();
	}
	
	/**
	 * 添加或删除索引
	 * @param dialect         数据库方言
	 * @param columnName      列名
	 * @param type            操作类型：添加或删除
	 * @return                索引SQL语句
	 */
	public String getIndexSQL(Dialect dialect,String columnName,IndexOperateType type) throws Exception{
		// Every type other than Add takes the drop branch; the add call passes an empty string as
		// its third argument.
		if(type.equals(IndexOperateType.Add)){
			return dialect.getAddIndexString(getName(), columnName, "");
		}else{
			return dialect.getDropIndexString(getName(), columnName);
		}
		
	}
	
	/**
	 * 修改列明SQL语句
	 * @param dialect           数据库方言
	 * @param newColumn         更名后之列
	 * @param oldColumnName     更名前的列名
	 * @return
	 */
	public String getRenameColumnsSQL(Dialect dialect,Column newColumn,String oldColumnName) throws Exception {
		StringBuffer buf = new StringBuffer("ALTER TABLE ");
		if (getSchema() != null) {
			buf.append(schema).append('.');
		}
		buf.append(getName())
				.append(' ')
			    .append(dialect.getRenameColumnsString(newColumn,oldColumnName));
		
		// The assembled ALTER statement is passed to the dialect, and its return value, not buf,
		// is the final SQL.
		return dialect.getCheckRenameColumnSql(buf.toString(), newColumn,oldColumnName,getName());
	}
	
	/**
	 * 修改列的SQL集合
	 * @param dialect             数据库方言
	 * @param columns             修改列的集合
	 * @param type                操作类型：添加、删除或修改字段
	 * @return
	 */
   public List<String>  getModifyColumnSQLs(Dialect dialect,Collection<Column>columns,ColumnOperateType type) throws Exception{
	   // Null means nothing to run; it is also returned when every column produced empty SQL.
	   if(dialect == null || columns == null || columns.isEmpty() || type == null){
		return null;
	   }
	   List<String>sqls = new ArrayList<String>();
	   for(Column column : columns){
		   String sql = getModifyColumnSQL(dialect,column,type);
		   if(StringUtils.isEmpty(sql)){
			   continue;
		   }
		   sqls.add(sql);
		   //如果是添加字段类型，添加字段注释信息，否则则不添加注释
		   if(type.equals(ColumnOperateType.Add)){
			   // For Add, each column's comment statement is placed right after its ADD statement,
			   // so the list alternates column and comment.
			   String commentSql = dialect.getAddCommentString(getName(), column.getName(), column.getComment());
			   if(StringUtils.isNotEmpty(commentSql)){
				   sqls.add(commentSql);
			   }
		   }
	   }
	   if(sqls.isEmpty()){
		   return null;
	   }
	   return sqls;
   }
	
	
	/**
	 * 修改列的SQL语句
	 * @param dialect           数据库方言
	 * @param column            列
	 * @param type              操作类型：添加、删除或修改字段
	 * @return
	 */
	public String getModifyColumnSQL(Dialect dialect, Column column ,ColumnOperateType type) throws Exception{
		if(dialect == null || column == null||type == null) {
			return null;
		}
		StringBuffer buf = null;
		if(type.equals(ColumnOperateType.Drop)){
		    // Drop is built entirely by the dialect; neither branch prefixes the schema.
		    buf = new StringBuffer(dialect.getDropColumnString(getName(), column.getName()));	
		}else{
			buf = new StringBuffer("ALTER TABLE "+getName()+" ");
			if(type.equals(ColumnOperateType.Modify)){
				// Modify takes its keyword from the dialect, while other types write
				// type.getValue() as the keyword.
				buf.append(dialect.getModifyColumn(type.getValue())).append(" ");	
			}else{
				buf.append(type.getValue()).append(" ");	
			}
			buf.append(column.getName()).append(' ');
			
			if(type.equals(ColumnOperateType.Modify)){
				buf.append(dialect.getModifyColumnPix()).append(" ");	
			}
			
			buf.append(column.getSqlType(dialect));
			String defaultValue = column.getDefaultValue();
			if (defaultValue != null) {
				buf.append(" DEFAULT ").append(defaultValue);
			}
			if (column.isNullable()) {
				// A nullable column under a type whose value equals "modify" in any case gets only
				// a space; otherwise " NULL " is written.
				if(type.getValue().equalsIgnoreCase("modify")){
					buf.append(" ");	
				}else{
					buf.append(" NULL ");	
				}
				
			} else {
				buf.append(" NOT NULL");
			}
			if (column.isUnique()) {
				buf.append(" UNIQUE");
			}
			 // Trailing text from the dialect ends every non-drop statement.
			 buf.append(dialect.getOverQuote());
		}
		return buf.toString();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
	
		this.name = name;
	}

	public void addColumn(Column column) {
		if (columns == null) {
			columns = new HashMap<String, Column>();
		}
		// A column with the same name replaces the earlier one.
		columns.put(column.getName(), column);
	}

	public String getSchema() {
		return schema;
	}

	public String getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}

	/**
	 * Returns the live map, so changes made by callers alter later DDL.
	 */
	public Map<String, Column> getColumns() {
		return columns;
	}

	public void setColumns(Map<String, Column> columns) {
		this.columns = columns;
	}

	public List<String> getIndexNames() {
		return indexNames;
	}

	public void setIndexNames(List<String> indexNames) {
		this.indexNames = indexNames;
	}
}
