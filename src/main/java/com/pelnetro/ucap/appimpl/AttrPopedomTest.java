/*
 * Interaction that puts a fixed attribute-permission JSON, one value of -1, 0 or 1 per key, onto
 * the form result.
 */
package com.pelnetro.ucap.appimpl;

import com.pelnetro.ucap.interactionimpl.ABaseInteraction;
import com.pelnetro.ucap.web.form.FormResult;

import net.sf.json.JSONObject;

/**
 * 属性权限管理测试类
 */
public class AttrPopedomTest extends ABaseInteraction {

	@Override
	public Object execute() {
		//属性权限控制json
		JSONObject attrPopedom = new JSONObject();
		attrPopedom.put("upload", -1);
		attrPopedom.put("down", 0);
		attrPopedom.put("del", 0);
		attrPopedom.put("cfg", -1);
		attrPopedom.put("uploadTransaction", 0);
		attrPopedom.put("uploadStraightMatter", 1);
		//在返回对象中增加权限json
		FormResult formResult = (FormResult) this.getInteractionParam().getOtherParam();
		formResult.setAttrPopedom(attrPopedom);
		return null;
	}
}
