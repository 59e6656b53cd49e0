/*
 * Makes htmlparser parse FONT as a composite tag, so the elements inside it become its children.
 */
package com.pelnetro.ucap.formdesigner.services;

import org.htmlparser.tags.CompositeTag;

/**
 * 标签扩展项 : font 标签
 * 
 *
 */
public class FontTag extends CompositeTag {

	/**
	 * 要在这个标签上设置的ID。(标签的名字)
	 */
	private static final String[] mIds =
	{"FONT"};

	public String[] getIds() {
		return mIds;
	}

}
