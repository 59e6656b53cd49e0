/*
 * Holds two fixed sizes for log sequence numbers: total digits and decimal digits.
 */
package com.pelnetro.ucap.workflow.tbl.log;

public class LogConstant {
	
	/**日志编号总位数，默认为50位*/
	public static final int LOG_SEQNUM_BITNUM = 50;
	
	/**日志编号小数位数，默认为5位*/
	public static final int LOG_SEQNUM_DECIMAL_BITNUM = 5;

}
