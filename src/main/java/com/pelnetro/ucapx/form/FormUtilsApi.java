/*
 * Resolves a form unid to a Form from the "form" resource cache. When a form type is given,
 * DocumentWrapper.getFormId first maps the unid to the id of the underlying form.
 */
package com.pelnetro.ucapx.form;

import com.pelnetro.ucap.document.DocumentWrapper;
import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 表单二次开发接口
 */
public class FormUtilsApi {

	private static final Log LOG = LogFactory.getLog(FormUtilsApi.class);

	public FormUtilsApi() {
	}

	/**
	 * 获取表单对象：表单显示（02）取其所属表单，组合表单（03）取其主表单
	 * 
	 * @param formUnid 表单、表单显示或组合表单的标识
	 * @param formType 01 表单，02 表单显示，03 组合表单（为空按表单处理）
	 * @return 表单对象，找不到时为null
	 */
	public Form getForm(String formUnid, String formType) {
		if (StringUtils.isEmpty(formUnid)) {
			return null;
		}
		String formId = formUnid;
		// With no type, the unid is used directly as the form id.
		if (StringUtils.isNotEmpty(formType)) {
			formId = new DocumentWrapper().getFormId(formType, formUnid);
		}
		// An empty result from the mapping ends the lookup with null before the cache is
		// consulted.
		if (StringUtils.isEmpty(formId)) {
			return null;
		}
		try {
			ResourceCache cache = ResourceContext.newInstance().getResourceCache("form");
			return (Form) cache.getResource(formId);
		} catch (ResourceException e) {
			LOG.error("获取表单失败，表单标识：" + formId, e);
			return null;
		}
	}
}
