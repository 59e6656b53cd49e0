/*
 * Creates an Encrypt implementation from a fully qualified class name by reflection, using its
 * accessible no-argument constructor. Each call returns a new instance.
 */
package com.pelnetro.ucap.encrypt;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 加密工厂类，按类名创建加密实现
 */
public class EncryptFactory {

	private static final Log LOG = LogFactory
			.getLog(EncryptFactory.class);

	public static Encrypt getEncrypt(String className) {
		Encrypt encrypt = null;
		try {
			// Loading, instantiation and access failures are each printed, logged and rethrown as
			// IllegalArgumentException with the cause. A class that does not implement Encrypt
			// fails with ClassCastException instead.
			encrypt = (Encrypt) Class.forName(className).newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
			LOG.error(e);
			throw new IllegalArgumentException("Cannot create encrypt instance: " + className, e);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			LOG.error(e);
			throw new IllegalArgumentException("Cannot create encrypt instance: " + className, e);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			LOG.error(e);
			throw new IllegalArgumentException("Cannot create encrypt instance: " + className, e);
		}
		return encrypt;
	}
}
