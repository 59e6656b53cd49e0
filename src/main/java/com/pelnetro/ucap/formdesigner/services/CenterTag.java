/*
 * Makes htmlparser parse CENTER as a composite tag, so the elements inside it become its children.
 */
package com.pelnetro.ucap.formdesigner.services;

import org.htmlparser.tags.CompositeTag;

/**
 * 标签扩展项 : center 标签
 * 
 *
 */
public class CenterTag extends CompositeTag {

	/**
	 * 要在这个标签上设置的ID。(标签的名字)
	 */
	private static final String[] mIds =
	{"CENTER"};

	public String[] getIds() {
		return mIds;
	}

}
