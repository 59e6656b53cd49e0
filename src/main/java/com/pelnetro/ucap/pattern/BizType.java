package com.pelnetro.ucap.pattern;

/**业务类型
 */
public class BizType {

	/**调用业务接口-请求
	 * */
	public static final String REQUEST="REQUEST";
	/**调用业务接口-回传结果
	 * */
	public static final String RESULTS="RESULTS";
	/**消息
	 * */
	public static final String MESSAGE="MESSAGE";
}
