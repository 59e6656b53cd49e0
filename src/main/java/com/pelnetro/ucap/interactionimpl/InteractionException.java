package com.pelnetro.ucap.interactionimpl;

/**
 * 在创建扩展功能服务类时可能抛出的异常
 */
public class InteractionException extends Exception{
	
	/**
	 * The factories wrap reflection failures using the cause constructors below, so the original
	 * exception stays attached to this one.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 无参构造方法
	 */
	public InteractionException() {
		super();
	}

	/**
	 * 消息构造方法
	 * @param message 异常的详细描述信息
	 */
	public InteractionException(String message) {
		super(message);
	}

	/**
	 * 链式异常的消息构造方法
	 * @param message 异常的详细描述信息
	 * @param cause 触发该异常的原异常
	 */
	public InteractionException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * 异常对象的构造方法
	 * @param cause 触发该异常的原异常对象
	 */
	public InteractionException(Throwable cause) {
		super(cause);
	}

}
