/*
 * Hands out increasing long sequence numbers, with one shared generator per key string and each
 * generator owning an IncrementInfo that does the counting and the reads and writes of the
 * ucap_increment table. The static factory methods look up or create the generator for a key in a
 * static map under the class lock. The instance methods then work on the generator's cached
 * current key and forward to its IncrementInfo for fresh values, saving, deleting and resetting.
 */
package com.pelnetro.ucap.increment;

import java.util.HashMap;

/**
 * 用于获取指定表的指定字段的自增序号
 */
public class DBIncrementGenerator{
	//默认缓存尺寸
	private static final long DEFAULT_POOL_SIZE = 0;
	//默认初始值
	private static final long DEFAULT_INIT_SIZE = 1;
	/**
	 * Last key handed out; 0 means none is cached, so the next getNextKey asks info for a fresh
	 * value.
	 */
	private long curKey=0;
	
	//保存多个产生器对象，这主要用于应用于多个表的序号主动管理
	private static HashMap<String,DBIncrementGenerator> generators = new HashMap<String,DBIncrementGenerator>(10);
	
	private IncrementInfo info ;
	
	/**
	 * 构造函数为私有，每个序号标识对应的实例通过 getInstance() 方法来获取。
	 */
	private DBIncrementGenerator(){}
	
	/**
	 * With only a key, the pool size is 0 and the count starts at 1 when the table has no row for
	 * the key.
	 */
	private DBIncrementGenerator(String key){
		info=new IncrementInfo(DEFAULT_POOL_SIZE,DBIncrementGenerator.DEFAULT_INIT_SIZE,key);
	}
	
	private DBIncrementGenerator(String key,long initValue){
		info=new IncrementInfo(DEFAULT_POOL_SIZE,initValue,key);
	}
	
	private DBIncrementGenerator(String key,long initValue,long poolSize){
		info=new IncrementInfo(poolSize,initValue,key);
	}
	
	private DBIncrementGenerator(String key,long initValue,long poolSize,boolean autoUpdate){
		info=new IncrementInfo(poolSize,initValue,key,autoUpdate);
	}
	
	public synchronized static DBIncrementGenerator getInstance(String key){
		DBIncrementGenerator generator;
		//不存在则创建新的，否则使用已存在的实例
		if(generators.containsKey(key))
			generator=generators.get(key);
		else{
			generator = new DBIncrementGenerator(key);
			generators.put(key, generator);
		}
		return generator;
	}
	
	/**
	 * 单态模式
	 */
	public synchronized static DBIncrementGenerator getInstance(String key,long initValue){
		DBIncrementGenerator generator;
		//不存在则创建新的，否则使用已存在的实例
		if(generators.containsKey(key))
			generator=generators.get(key);
		else{
			generator = new DBIncrementGenerator(key,initValue);
			generators.put(key, generator);
		}
		return generator;
	}
	
	/**
	 * 单态模式
	 */
	public synchronized static DBIncrementGenerator getInstance(String key,long initValue,long poolSize){
		DBIncrementGenerator generator;
		//不存在则创建新的，否则使用已存在的实例
		if(generators.containsKey(key))
			generator=generators.get(key);
		else{
			generator = new DBIncrementGenerator(key,initValue,poolSize);
			generators.put(key, generator);
		}
		// For a generator that already exists only the pool size is replaced; initValue is
		// ignored, so a later call with another start value does not move the sequence.
		generator.info.setPoolSize(poolSize);
		return generator;
	}
	
	/**
	 * 单态模式
	 */
	public synchronized static DBIncrementGenerator getInstance(String key,long initValue,long poolSize,
			boolean autoUpdate){
		DBIncrementGenerator generator;
		//不存在则创建新的，否则使用已存在的实例
		if(generators.containsKey(key))
			generator=generators.get(key);
		else{
			generator = new DBIncrementGenerator(key,initValue,poolSize,autoUpdate);
			generators.put(key, generator);
		}
		// An existing generator keeps its initial value and autoUpdate flag and only takes the new
		// pool size.
		generator.info.setPoolSize(poolSize);
		return generator;
	}
	
	
	/**
	 * 获取下一个序号
	 * @return long 序号
	 */
	public synchronized long getNextKey(){
		// With autoUpdate off, a value is fetched only when none is cached, so repeated calls
		// return the same number until increaseKey moves on, e.g. 7, 7, then increaseKey, then 8.
		if(info.isAutoUpdate() || curKey==0)
			curKey = info.getNextKey();
		return curKey;
	}
	
	/**
	 * 保存当前序号到数据库
	 */
	public void saveKey(){
		// Writes nextValue plus pool size to the table; with autoUpdate on, this happens only once
		// the in-memory value has passed the value last read or written.
		info.updateKeyToDb();
	}
	
	/**
	 * 序号递增
	 */
	public synchronized void increaseKey(){
		curKey = info.getNextKey();
	}
	
	/**
	 * 从数据库删除该序号记录
	 */
	public void removeKey(){
		info.removeKeyFromDb();
		// Clearing the cached key makes the next getNextKey reload, and since the row is gone it
		// inserts the initial value again.
		curKey=0;
	}
	
	/**
	 * 设置序号的值
	 * @param key 序号值
	 */
	public void setKey(long key){
		// Resetting curKey to 0 makes the next getNextKey fetch from info, so setKey(5) makes the
		// next key 5 and the sequence continues upward from there.
		curKey = 0;
		info.setKey(key);
	}
}
