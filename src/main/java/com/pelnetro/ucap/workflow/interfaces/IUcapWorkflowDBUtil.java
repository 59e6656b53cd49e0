package com.pelnetro.ucap.workflow.interfaces;

import java.io.InputStream;

/**
 * UCAP工作流数据库接口
 */
public interface IUcapWorkflowDBUtil {
	/** 默认key */
	public static final String IUCAPWORKFLOWDBUTIL_KEY = "dbUtil_key_";

	/**
	 * 由使用方实现数据库连接池,连接参数由参数传递
	 * 
	 * @param 虚拟机码等
	 */
	public void init(Object dbParams);

	/**
	 * 外部实现查询结果集
	 * 
	 * @param sql
	 *            查询sql
	 * @return String[][]
	 */
	String[][] executeQuery(String sql);

	/**
	 * 该方法用于做更新操作，外部实现更新操作，更新成功后返回更新条数
	 * 
	 * @param sqls
	 *            String[]
	 * @return int[]
	 */
	int[] executeUpdate(String[] sqls);
	
	/**
	 * 执行大对象写入操作
	 * @param sql 通过sql塞大对象
	 * @param column 大对象所在的列
	 * @param inputStream 大对象输入流
	 * @param blobType 大对象类型
	 */
	public void executeBlob(String sql, int column, InputStream inputStream, int blobType);

	/**
	 * 返回key，该key标示不同实例
	 * 
	 * @return
	 */
	String getKey();
}
