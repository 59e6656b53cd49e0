/*
 * Writes one Java data class per form of a business module. execute collects the forms, either
 * from the comma-separated ids or from the module, resolves each form's package and directory
 * through GeneratorUtil, and writes the source built by getFormCode as UTF-8. Each form item
 * becomes a private String property with a getter and setter. The first failure is logged and ends
 * the run with false, and files already written for earlier forms stay on disk.
 */
package com.pelnetro.ucapx.redevelop.codetool.tool;

import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.platform.cache.form.Item;
import com.pelnetro.ucapx.form.FormUtilsApi;
import com.pelnetro.ucapx.redevelop.codetool.util.GeneratorUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 代码生成包装类：为业务模块的表单生成Java数据类（每个表单一个类，每个字段一个属性），
 * 生成位置见GeneratorUtil。
 */
public class CodeGenWrapper {

	private static final Log LOG = LogFactory.getLog(CodeGenWrapper.class);

	public CodeGenWrapper() {
	}

	/**
	 * 生成代码
	 * 
	 * @param moduleId 业务模块标识；为空时取各表单所属的业务模块
	 * @param formIds 表单标识，多个以逗号分隔；为空时生成业务模块下所有表单
	 * @param requestJson 请求的全部参数（仅记录日志）
	 * @return 全部生成成功时为true，失败原因记入日志
	 */
	public boolean execute(String moduleId, String formIds, JSONObject requestJson) {
		LOG.info("代码生成请求：" + requestJson);
		List<Form> forms = new ArrayList<Form>();
		if (StringUtils.isNotEmpty(formIds)) {
			FormUtilsApi fua = new FormUtilsApi();
			// Blank entries, as in "a,,b", are skipped, but one unknown id fails the whole request
			// before anything is written.
			for (String formId : formIds.split(",")) {
				if (StringUtils.isBlank(formId)) {
					continue;
				}
				Form form = fua.getForm(formId.trim(), "01");
				if (form == null) {
					LOG.error("代码生成失败：表单（" + formId + "）不存在");
					return false;
				}
				forms.add(form);
			}
		} else {
			// Used only when no ids were given; an empty moduleId yields an empty list and so the
			// failure below.
			forms = GeneratorUtil.getModuleForms(moduleId);
		}
		if (forms.isEmpty()) {
			LOG.error("代码生成失败：业务模块（" + moduleId + "）下没有要生成的表单");
			return false;
		}
		for (Form form : forms) {
			// With a moduleId every form goes into that module's package, even a form listed by id
			// from another module; without one, each form uses its own module, so one request can
			// write into several directories.
			String moduleUnid = StringUtils.isNotEmpty(moduleId) ? moduleId : form.getModuleUnid();
			String packageName = GeneratorUtil.getPackageName(moduleUnid);
			if (packageName == null) {
				LOG.error("代码生成失败：业务模块（" + moduleUnid + "）或其应用系统没有英文代码");
				return false;
			}
			// getModuleDir repeats the package lookup that just succeeded, and the directory is
			// created when it is missing.
			File dir = GeneratorUtil.getModuleDir(moduleUnid);
			if (!dir.isDirectory() && !dir.mkdirs()) {
				LOG.error("代码生成失败：无法创建目录 " + dir.getPath());
				return false;
			}
			File file = GeneratorUtil.getFormFile(dir, form);
			try {
				write(file, getFormCode(packageName, form));
				LOG.info("已生成代码：" + file.getPath());
			} catch (IOException e) {
				LOG.error("代码生成失败：无法写入 " + file.getPath(), e);
				return false;
			}
		}
		return true;
	}

	/**
	 * 生成表单数据类的源码
	 */
	private String getFormCode(String packageName, Form form) {
		String className = GeneratorUtil.getClassName(form);
		StringBuilder fields = new StringBuilder();
		StringBuilder methods = new StringBuilder();
		Set<String> names = new HashSet<String>();
		if (form.getItems() != null) {
			for (Item item : form.getItems()) {
				String field = toFieldName(item.getNameEn());
				// Items whose names collapse to the same property keep only the first: "USER_NAME"
				// and "user_name" both become userName, so the second adds neither a field nor
				// accessors.
				if (!names.add(field)) {
					continue;
				}
				String upper = StringUtils.capitalize(field);
				fields.append("\t/** ").append(escape(item.getNameCn())).append("（").append(item.getNameEn())
						.append("） */\n\tprivate String ").append(field).append(";\n\n");
				methods.append("\tpublic String get").append(upper).append("() {\n\t\treturn ").append(field)
						.append(";\n\t}\n\n\tpublic void set").append(upper).append("(String ").append(field)
						.append(") {\n\t\tthis.").append(field).append(" = ").append(field).append(";\n\t}\n\n");
			}
		}
		StringBuilder code = new StringBuilder();
		code.append("package ").append(packageName).append(";\n\n");
		code.append("/**\n * ").append(escape(form.getNameCn())).append("（表 ").append(form.getNameEn())
				.append("）\n * 由代码生成工具生成\n */\n");
		code.append("public class ").append(className).append(" implements java.io.Serializable {\n\n");
		code.append("\tprivate static final long serialVersionUID = 1L;\n\n");
		code.append("\t/** 表单标识 */\n\tpublic static final String FORM_UNID = \"").append(form.getUnid())
				.append("\";\n\n");
		code.append("\t/** 表名 */\n\tpublic static final String TABLE_NAME = \"").append(form.getNameEn())
				.append("\";\n\n");
		code.append(fields).append(methods).append("}\n");
		return code.toString();
	}

	/**
	 * 字段英文名转属性名：按下划线分词，首词小写，其余首字母大写
	 */
	private String toFieldName(String nameEn) {
		StringBuilder name = new StringBuilder();
		// Worked examples: "USER_NAME" becomes "user_name" and then userName; "class" is a
		// keyword, so toIdentifier gives "_class", the split yields an empty first part, and
		// "class" is appended uncapitalized.
		for (String part : GeneratorUtil.toIdentifier(nameEn).toLowerCase().split("_")) {
			name.append(name.length() == 0 ? part : StringUtils.capitalize(part));
		}
		// Needed again because joining the parts can rebuild a keyword, as in the "class" example,
		// which ends as "_class".
		return GeneratorUtil.toIdentifier(name.toString());
	}

	/**
	 * 注释中的文字不能结束注释
	 */
	private String escape(String text) {
		return text == null ? "" : text.replace("*/", "* /");
	}

	private void write(File file, String content) throws IOException {
		// An existing file is overwritten, and the writer is closed even when writing fails,
		// before the IOException reaches execute.
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			writer.write(content);
		} finally {
			writer.close();
		}
	}
}
