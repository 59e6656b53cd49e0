/*
 * Flag values marking whether a message expects a result sent back.
 */
package com.pelnetro.ucap.pattern;

public class ReplyType {

	/**需要回传
	 * */
	public static final String YES="YES";	
	/**不需要回传
	 * */
	public static final String NO="NO";
	
}
