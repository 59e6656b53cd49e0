/*
 * Looks up an application's own interface scheme through SchemeManager using the caller's session;
 * lookup failures are logged and give null.
 */
package com.pelnetro.ucapx.scheme;

import com.pelnetro.ucap.platform.authorized.scheme.Scheme;
import com.pelnetro.ucap.platform.authorized.scheme.SchemeManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.session.Session;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 界面方案二次开发接口
 */
public class SchemeApi {

	private static final Log LOG = LogFactory.getLog(SchemeApi.class);

	public SchemeApi() {
	}

	/**
	 * 获取应用系统自己的界面方案（经权限认证）
	 * 
	 * @param appUnid 应用系统标识
	 * @param session 当前会话
	 * @return 界面方案；应用系统没有自己的方案时为null（不返回平台默认方案）
	 */
	public Scheme getScheme(String appUnid, Session session) {
		if (StringUtils.isEmpty(appUnid)) {
			return null;
		}
		try {
			Scheme scheme = new SchemeManager().getSchemeByAppId(appUnid, session);
			// A returned scheme is passed on only when its owning application equals appUnid; any
			// other owner gives null.
			if (scheme != null && appUnid.equals(scheme.getBelongToApp())) {
				return scheme;
			}
		} catch (ManageException e) {
			LOG.error("获取界面方案失败，应用系统标识：" + appUnid, e);
		}
		return null;
	}
}
