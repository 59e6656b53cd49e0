/*
 * Collects facts about the host into a new ServerConfigInfo. The operating system and JVM details
 * come from system properties. An encoding value is read from conf/server.xml under the working
 * directory, and the processor count comes from Runtime. The IPv4 addresses and one host name come
 * from the network interfaces, through the private getServerIPAndName, which getServerConfigInfo
 * calls last.
 */
package com.pelnetro.ucap.setup.manager;

import com.pelnetro.ucap.setup.bean.ServerConfigInfo;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/**
 * <pre>
 *  服务器配置
 * </pre>
 */
public class ServerConfigManager {
	public ServerConfigInfo getServerConfigInfo() {
		ServerConfigInfo serverInfo = new ServerConfigInfo();

		Properties props = System.getProperties();
		// 操作系统名称
		serverInfo.setSystemName(props.getProperty("os.name"));
		// 硬件框架
		serverInfo.setHardwareFrame(props.getProperty("os.arch"));
		// 系统版本
		serverInfo.setSystemVersion(props.getProperty("os.version"));
		// JVM名称
		serverInfo.setJVMName(props.getProperty("java.vm.name"));

		// 获取系统语言
		serverInfo.setSystemLanguage(props.getProperty("user.language"));
		// 获取JDK版本
		serverInfo.setJDKVersion(props.getProperty("java.version"));

		// 获取JVM版本
		serverInfo.setJVMVersion(props.getProperty("java.vm.version"));
		// 获取JVM厂商
		serverInfo.setJVMManufacturer(props.getProperty("java.vm.vendor"));
		// 获取默认的编码方式
		String path = props.getProperty("user.dir");
		// The working directory is taken as the base. When its name is bin, in any case, the
		// parent is used instead, so starting in base/bin or in base both lead to
		// base/conf/server.xml.
		File baseDir = new File(path);
		if ("bin".equalsIgnoreCase(baseDir.getName()) && baseDir.getParentFile() != null) {
			baseDir = baseDir.getParentFile();
		}
		path = baseDir.getPath();
		// A separator is added only when missing, so a base of /srv/app and one of /srv/app/ both
		// give /srv/app/conf/server.xml.
		if (!path.endsWith(File.separator)) {
			path += File.separator;
		}
		path += "conf/server.xml";
		OperXmlManager xml = new OperXmlManager();
		serverInfo.setEncodingString(xml.getXmlNodeAttribueValue(path));

		// 获取cpu数量
		serverInfo.setServerCPUCount(String.valueOf(Runtime.getRuntime().availableProcessors()));

		// 获取默认的IP和主机名称
		List<String> ipAndName = this.getServerIPAndName();
		// The IP and name are set only when the helper returned both entries. After an exception
		// it returns an empty list, and both fields stay unset.
		if (null != ipAndName && ipAndName.size() == 2) {
			// 获取默认的IP地址
			serverInfo.setServerIP(ipAndName.get(0));
			// 服务器名称
			serverInfo.setServerName(ipAndName.get(1));
		}

		return serverInfo;
	}

	/**
	 * 获取本地机器名称和IP地址
	 * 
	 * @return 获取系统IP和主机名
	 */
	private List<String> getServerIPAndName() {
		List<String> ipAndName = new ArrayList<String>();
		Enumeration<NetworkInterface> enums = null;
		String strIp = "";
		String strName = "";
		try {
			enums = NetworkInterface.getNetworkInterfaces();
			while (enums.hasMoreElements()) {
				NetworkInterface ni = enums.nextElement();
				Enumeration<InetAddress> ips = ni.getInetAddresses();
				while (ips.hasMoreElements()) {
					InetAddress ip = ips.nextElement();
					// Loopback addresses, and any address whose text contains a colon (IPv6), are
					// skipped. Each remaining address is followed by <Br>, so two addresses a and
					// b give a<Br>b<Br>.
					if (!ip.isLoopbackAddress()
							&& ip.getHostAddress().indexOf(":") == -1) {
						strIp += ip.getHostAddress() + "<Br>";
						// The host name comes from the first qualifying address only, and
						// getHostName may do a reverse DNS lookup.
						if (StringUtils.isEmpty(strName)) {
							strName = ip.getHostName();
						}
					}
				}
			}
			// On success the list holds the IP string first and the name second. Both are empty
			// strings when no address qualifies.
			ipAndName.add(strIp);
			ipAndName.add(strName);
			return ipAndName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ipAndName;
	}

}
