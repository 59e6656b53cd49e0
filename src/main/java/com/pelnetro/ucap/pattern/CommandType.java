package com.pelnetro.ucap.pattern;

/**功能指令
 */
public class CommandType {

	/**无条件下发
	 * */
	public static final String UNCONDITIONAL="UNCONDITIONAL";
	/**带条件下发
	 * */
	public static final String CONDITIONAL="CONDITIONAL";
	/**导入协办系统
	 * */
	public static final String IMPORT="IMPORT";
	/**回传结果
	 * */
	public static final String REPLY="REPLY";
}
