package com.pelnetro.ucap.util.monitor;

/**
 * 运行状态监视：判断平台是否以调试(开发)模式运行。
 * 开发模式由系统属性 ucap.debug=true 打开（如 mvn jetty:run-exploded -Ducap.debug=true），否则为运行模式。
 */
public class Monitor {

	private static Monitor instance = new Monitor();

	private Monitor() {
	}

	public static Monitor getInstance() {
		return instance;
	}

	/**
	 * @return 是否以调试模式运行
	 */
	public boolean isDebug() {
		return Boolean.getBoolean("ucap.debug");
	}
}
