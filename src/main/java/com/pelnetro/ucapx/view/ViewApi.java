/*
 * Fetches a view by its source id through ViewManager under the caller's session, turning lookup
 * failures into a logged null.
 */
package com.pelnetro.ucapx.view;

import com.pelnetro.ucap.platform.authorized.view.View;
import com.pelnetro.ucap.platform.authorized.view.ViewManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.session.Session;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 视图二次开发接口
 */
public class ViewApi {

	private static final Log LOG = LogFactory.getLog(ViewApi.class);

	public ViewApi() {
	}

	/**
	 * 获取视图（经权限认证）
	 * 
	 * @param punid 视图源标识
	 * @param session 当前会话
	 * @return 视图，找不到或无权限时为null
	 */
	public View getView(String punid, Session session) {
		if (StringUtils.isEmpty(punid)) {
			return null;
		}
		try {
			// The session's request is passed along when there is a session; a null session sends
			// null for both.
			return new ViewManager().doFindByPunidAndSession(punid, session,
					session == null ? null : session.getRequest());
		} catch (ManageException e) {
			LOG.error("获取视图失败，视图标识：" + punid, e);
			return null;
		}
	}
}
