/*
 * Lists the forms of a business module as JSON rows for the code generation page, each with the
 * class name it would get and whether its source file already exists in the module's generation
 * directory.
 */
package com.pelnetro.ucapx.redevelop.codetool.module;

import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucapx.redevelop.codetool.util.GeneratorUtil;

import java.io.File;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

/**
 * 代码生成界面：业务模块下所关联的表单
 */
public class ModuleFormUiManager {

	public ModuleFormUiManager() {
	}

	/**
	 * 获取业务模块下的表单信息
	 * 
	 * @param moduleId 业务模块标识
	 * @return 每个表单一项：unid、nameCn、nameEn、className（生成的类名）、generated（是否已生成代码）；
	 *         模块标识为空时为null
	 */
	public JSONArray getJSONArry(String moduleId) {
		if (StringUtils.isEmpty(moduleId)) {
			return null;
		}
		// The directory is resolved once for all forms; it is null when the module or its
		// application has no English code, and then every row reports generated as false.
		File dir = GeneratorUtil.getModuleDir(moduleId);
		JSONArray array = new JSONArray();
		for (Form form : GeneratorUtil.getModuleForms(moduleId)) {
			JSONObject json = new JSONObject();
			json.put("unid", form.getUnid());
			json.put("nameCn", form.getNameCn());
			json.put("nameEn", form.getNameEn());
			json.put("className", GeneratorUtil.getClassName(form));
			json.put("generated", dir != null && GeneratorUtil.getFormFile(dir, form).exists());
			array.add(json);
		}
		return array;
	}
}
