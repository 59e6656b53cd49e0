/*
 * Loads a module by its source unid, or module items by a comma list of unids, through
 * ModuleManager with the session passed along. Empty ids give null without calling the manager,
 * and a ManageException from getModule is logged and turned into null.
 */
package com.pelnetro.ucapx.module;

import com.pelnetro.ucap.platform.authorized.module.Module;
import com.pelnetro.ucap.platform.authorized.module.ModuleItem;
import com.pelnetro.ucap.platform.authorized.module.ModuleManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.session.Session;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 模块二次开发接口
 */
public class ModuleApi {

	private static final Log LOG = LogFactory.getLog(ModuleApi.class);

	public ModuleApi() {
	}

	/**
	 * 获取模块（含模块项）
	 * 
	 * @param punid 模块源标识
	 * @param session 当前会话
	 * @return 模块，找不到或无权限时为null
	 */
	public Module getModule(String punid, Session session) {
		if (StringUtils.isEmpty(punid)) {
			return null;
		}
		try {
			return new ModuleManager().getModule(punid, session);
		} catch (ManageException e) {
			LOG.error("获取模块失败，模块标识：" + punid, e);
			return null;
		}
	}

	/**
	 * 获取模块项（含下级模块项）
	 * 
	 * @param unids 模块项标识，多个以逗号分隔
	 * @param session 当前会话
	 * @return 模块项列表，没有时为null
	 */
	public List<ModuleItem> getModuleItems(String unids, Session session) {
		if (StringUtils.isEmpty(unids)) {
			return null;
		}
		// The unid list is passed to ModuleManager without being split.
		return new ModuleManager().getModuleItems(unids, session);
	}
}
