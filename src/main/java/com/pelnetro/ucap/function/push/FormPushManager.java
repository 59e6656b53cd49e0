/*
 * Converts a FormPush into a Form, building the form with FormManager and its items with
 * ItemManager.
 */
package com.pelnetro.ucap.function.push;

import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.platform.cache.form.FormManager;
import com.pelnetro.ucap.platform.cache.form.Item;
import com.pelnetro.ucap.platform.cache.form.ItemManager;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description: 表单推送逻辑类</p>
 */

public class FormPushManager {

	/**
	 * 将ue中的表单数据转成form对象
	 * @param formPush
	 * @return
	 */
	public Form formPushToFormObj(FormPush formPush) {

		// Null input gives null.
		if (formPush == null) {
			return null;
		}

		FormManager fm = new FormManager();

		Form form = fm.getFormByArray(formPush.getForm());

		List<String[][]> itemRcList = formPush.getItem();
		List<Item> itemList = new ArrayList<Item>();
		// Items are set only when at least one item record exists; otherwise the Form keeps
		// whatever items getFormByArray gave it.
		if (itemRcList != null && itemRcList.size() > 0) {
			ItemManager im = new ItemManager();

			for (int i = 0; i < itemRcList.size(); i++) {
				Item item = im.getItemByRec(itemRcList.get(i));

				itemList.add(item);
			}

			form.setItems(itemList);
			return form;
		} else {
			return form;
		}
	}
}
