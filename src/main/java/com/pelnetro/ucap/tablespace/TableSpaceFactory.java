/*
 * Builds an ITableSpace implementation by reflection from a fully qualified class name, such as
 * one of the database-specific creators in this package.
 */
package com.pelnetro.ucap.tablespace;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 表空间工厂类
 */
public class TableSpaceFactory {

	private static final Log LOG = LogFactory
			.getLog(TableSpaceFactory.class);

	/**
	 * Returns null when the class is missing, cannot be instantiated or is not accessible, so
	 * callers must check; a class that is not an ITableSpace throws ClassCastException instead.
	 */
	public static ITableSpace getTableSpace(String type) {
		ITableSpace ts = null;
		try {
			ts = (ITableSpace) Class.forName(type).newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
			LOG.error(e);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			LOG.error(e);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			LOG.error(e);
		}
		return ts;
	}
}
