/*
 * Servlet whose init reads the integration flags and creates the IntegrationBot instance at
 * startup only when is_start_server is on, so later IM sends and user syncs find the bot ready.
 */
package com.pelnetro.ucap.im.ims;

import com.pelnetro.ucap.util.DateTime;

import integration.IntegrationBot;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

/**
 * 此类是im初始化实例类，此类继承{@link HttpServlet}类。
 * <p>
 * 通过IntegrationBot.getInstance();方法来实现im连接。
 * </p>
 *
 */
public class ImInstanceServlet extends HttpServlet {
	/** <code>long</code>型 -- 序列化ID */
	private static final long serialVersionUID = 1L;

	/**
	 * 初始化方法。
	 * @param config {@link ServletConfig}
	 * @throws ServletException {@link ServletException}
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		IntegrationManager inteMan = IntegrationManager.getInstance();
		if (inteMan.getIsStartServer()) {
			System.out.println("开始初始化IM实例！" + DateTime.getNowDateTime());
			// The returned instance is discarded; the call is made only for its side effect of
			// creating the shared bot.
			IntegrationBot.getInstance();
			System.out.println("IM实例初始化成功！" + DateTime.getNowDateTime());
		}
	}
}
