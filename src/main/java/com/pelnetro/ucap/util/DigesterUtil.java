/*
 * Registers Digester rule sets that build an object for each matching element, fill it from the
 * element's attributes and hand it to the object one level up.
 */
package com.pelnetro.ucap.util;

import org.apache.commons.digester.Digester;

/**
 * 注册Digester规则的工具类
 */
public class DigesterUtil {

	private static DigesterUtil instance = new DigesterUtil();

	private DigesterUtil() {
	}

	public static DigesterUtil getInstance() {
		return instance;
	}

	/**
	 * 为pattern创建clazz对象，设置属性，并以addMethod加入上一级对象
	 */
	@SuppressWarnings("rawtypes")
	public void setResourceAttribute(Digester digester, String pattern, String addMethod, Class clazz) {
		// Rules for one pattern fire in registration order. The object therefore exists before its
		// properties are set, and it is passed to the parent's addMethod when the element ends.
		digester.addObjectCreate(pattern, clazz);
		digester.addSetProperties(pattern);
		// The parameter type given for addMethod is clazz itself, so the parent needs a method
		// taking that type.
		digester.addSetNext(pattern, addMethod, clazz.getName());
	}

	/**
	 * 同setResourceAttribute，另外把元素文本交给bodyMethod
	 */
	@SuppressWarnings("rawtypes")
	public void setResource(Digester digester, String pattern, String bodyMethod, String addMethod, Class clazz) {
		digester.addObjectCreate(pattern, clazz);
		digester.addSetProperties(pattern);
		// With zero parameters, bodyMethod is called with the element's body text.
		digester.addCallMethod(pattern, bodyMethod, 0);
		digester.addSetNext(pattern, addMethod, clazz.getName());
	}
}
