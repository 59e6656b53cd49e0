/*
 * Keeps the counter for one key in memory and keeps it in step with the incr_value column of
 * ucap_increment. On first use getNextKey loads the stored value, or inserts a row holding the
 * initial value when none exists. After that it hands out numbers from memory. When autoUpdate is
 * set, it writes nextValue plus poolSize back each time nextValue reaches maxValue, so each write
 * reserves a block of numbers. Keys go into the SQL text after escapeSql doubles their quotes.
 */
package com.pelnetro.ucap.increment;

import com.pelnetro.ucap.db.JDBCTool;

import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 序号算法实现类
 */
class IncrementInfo {
	private static final Log LOG = LogFactory.getLog(IncrementInfo.class);
	
	//序号记录的最大值
	private long maxValue;
	//下一个序号
	private long nextValue;
	//序号缓存池大小
	private long poolSize;
	//初始值
	private long initValue;
	private String key;
	//从数据库取到的序号值
	private long valueFromDb;
	//是否自动更新生成的序号到数据
	private boolean autoUpdate=true;
	
	public IncrementInfo(long poolSize,long initValue,String key){
		this.poolSize=poolSize;
		this.initValue=initValue;
		this.key=key;
	}
	
	public IncrementInfo(long poolSize,long initValue,String key,boolean autoUpdate){
		this.poolSize=poolSize;
		this.initValue=initValue;
		this.key=key;
		this.autoUpdate=autoUpdate;
	}
	
	protected void setPoolSize(long size){
		this.poolSize=size;
	}
	
	//转义SQL字符串中的单引号
	private static String escapeSql(String value){
		// Doubling each quote keeps the key inside its quoted literal, e.g. a'b becomes a''b.
		return value==null ? null : value.replace("'", "''");
	}
	
	protected long keyFromDb(){
		long keyFromDb=0;
		String sql=new StringBuilder("SELECT incr_value  FROM ucap_increment WHERE incr_key ='")
				.append(escapeSql(key))
				.append("'")
				.toString();
		try {
			//查询获取结果集
			String[][] results = JDBCTool.doSQLQuery(sql);
			// Only row 1, column 0 is read. If the result has one row or fewer, nothing changes
			// and 0 is returned, which getNextKey takes to mean there is no record.
			if( results.length > 1) {
				keyFromDb = Long.parseLong(results[1][0]);
				// The pool above keyFromDb is written back by the first getNextKey before it is used.
				this.maxValue = keyFromDb;
				//设置下一个序号，取+1的结果
				this.nextValue = keyFromDb+1;
				this.valueFromDb=keyFromDb;
			}
		} catch (SQLException e) {
			LOG.error(e);
			// Unlike the other database methods here, a failed read is rethrown unchecked rather
			// than only logged.
			throw new IllegalStateException(e);
		}
		return keyFromDb;
	}
	
	/**
	 * 设置值到数据中
	 */
	protected void updateKeyToDb(){
		try {
			String sql=new StringBuilder("UPDATE ucap_increment SET incr_value = ")
					.append(this.nextValue + this.poolSize)
					.append(" WHERE incr_key ='")
					.append(escapeSql(this.key))
					.append("'")
					.toString();
			/* 	仅当内存的值大于数据库的值或者非自动更新数据库才更新
			 *	这样做，可以避免并发调用需要频繁更新记录的情况
			 */
			if(this.nextValue>this.valueFromDb || !autoUpdate){
				JDBCTool.doSQLUpdate(sql);
				this.maxValue = nextValue + poolSize;
				this.valueFromDb = this.maxValue;
			}
		} catch (SQLException e) {
			LOG.error(e);
		}
	}
	
	protected void removeKeyFromDb(){
		try {
			String sql=new StringBuilder("delete from ucap_increment WHERE incr_key ='")
					.append(escapeSql(this.key))
					.append("'")
					.toString();
			JDBCTool.doSQLUpdate(sql);
			//当从数据库删除该序列号主键记录的时候，后续再使用则把该序列号重置为初始值
			this.nextValue=0;
			this.valueFromDb=0;
		} catch (SQLException e) {
			LOG.error("删除序号主键记录出错："+e);
		}
	}
	
	protected void initKey(){
		try {
			String sql=new StringBuilder("insert into ucap_increment (incr_key,incr_value) values ('")
					.append(escapeSql(key))
					.append("','")
					.append(initValue)
					.append("')")
					.toString();
			JDBCTool.doSQLUpdate(sql);
			this.maxValue = initValue;
			nextValue=initValue;
		} catch (SQLException e) {
			LOG.error(e);
		}
	} 
	
	protected long getNextKey(){
		// A nextValue of 0 marks an unloaded counter. If the read fails, an exception is thrown; if
		// only the insert fails, 0 is returned and counting continues from 1 in memory.
		if(this.nextValue == 0){
			//先从数据库取值，取不到则插入初始记录
			this.keyFromDb();
			if(this.nextValue == 0){
				this.initKey();
			}
		}
		// Trace with poolSize 5 and a stored value of 10: the load sets nextValue 11 and maxValue
		// 10, so this writes 16 and sets maxValue 16. The numbers 11 to 15 then follow with no
		// write, and at 16 the next write stores 21. With poolSize 0, every call writes.
		if(this.nextValue>=this.maxValue && autoUpdate){
			this.updateKeyToDb();
		}
		return this.nextValue++;
	}

	protected boolean isAutoUpdate() {
		return autoUpdate;
	}

	protected void setAutoUpdate(boolean autoUpdate) {
		this.autoUpdate = autoUpdate;
	}

	protected void setKey(long key) {
		// A value of 0 makes the next getNextKey reload from the table instead of counting on.
		this.nextValue=key;
	}

}
