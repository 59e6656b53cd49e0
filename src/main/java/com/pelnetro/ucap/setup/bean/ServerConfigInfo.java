/*
 * Plain bean describing the server's operating system, JVM, default encoding, CPU count and
 * network identity, all kept as strings. Each setter stores its argument as is and each getter
 * returns it. Nothing here gathers these values, so every one stays null until a caller fills it
 * in.
 */
package com.pelnetro.ucap.setup.bean;

/**
 * <pre>
 *  服务器配置信息
 * </pre>
 */
public class ServerConfigInfo {
	/**
	 * 操作系统名称
	 */
	private String systemName;

	/**
	 * 硬件框架
	 */
	private String hardwareFrame;

	/**
	 * 系统版本
	 */
	private String systemVersion;

	/**
	 * JVM名称
	 */
	private String jvmName;

	/**
	 * 系统语言
	 */
	private String systemLanguage;

	/**
	 * JDK版本
	 */
	private String jdkVersion;

	/**
	 * JVM版本
	 */
	private String jvmVersion;

	/**
	 * JVM厂商
	 */
	private String jvmManufacturer;

	/**
	 * 服务器默认编码
	 */
	private String encodingString;

	/**
	 * CPU数量
	 */
	private String serverCPUCount;

	/**
	 * 服务器IP
	 */
	private String serverIP;

	/**
	 * 服务器名称
	 */
	private String serverName;

	public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public String getHardwareFrame() {
		return hardwareFrame;
	}

	public void setHardwareFrame(String hardwareFrame) {
		this.hardwareFrame = hardwareFrame;
	}

	public String getSystemVersion() {
		return systemVersion;
	}

	public void setSystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}

	/**
	 * Because these accessor names begin with two capitals, standard JavaBeans introspection
	 * exposes the property as "JVMName", not "jvmName". The same holds for JDKVersion, JVMVersion
	 * and JVMManufacturer, which matters to anything that binds to these properties by name.
	 */
	public String getJVMName() {
		return jvmName;
	}

	public void setJVMName(String jvmName) {
		this.jvmName = jvmName;
	}

	public String getSystemLanguage() {
		return systemLanguage;
	}

	public void setSystemLanguage(String systemLanguage) {
		this.systemLanguage = systemLanguage;
	}

	public String getJDKVersion() {
		return jdkVersion;
	}

	public void setJDKVersion(String jdkVersion) {
		this.jdkVersion = jdkVersion;
	}

	public String getJVMVersion() {
		return jvmVersion;
	}

	public void setJVMVersion(String jvmVersion) {
		this.jvmVersion = jvmVersion;
	}

	public String getJVMManufacturer() {
		return jvmManufacturer;
	}

	public void setJVMManufacturer(String jvmManufacturer) {
		this.jvmManufacturer = jvmManufacturer;
	}

	public String getEncodingString() {
		return encodingString;
	}

	public void setEncodingString(String encodingString) {
		this.encodingString = encodingString;
	}

	/**
	 * The CPU count is stored as text, so a caller filling it from a number has to convert it
	 * first, for example 8 becomes "8".
	 */
	public String getServerCPUCount() {
		return serverCPUCount;
	}

	public void setServerCPUCount(String serverCPUCount) {
		this.serverCPUCount = serverCPUCount;
	}

	public String getServerIP() {
		return serverIP;
	}

	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
}
