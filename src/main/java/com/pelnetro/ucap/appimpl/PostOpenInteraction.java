/*
 * When a post form is opened, fills its post_users field from the post's users, looked up by the
 * form's unid. The user manager's map supplies "unid" and "name" entries, which become one
 * value/text pair; without a "unid" entry the pair is empty strings.
 */
package com.pelnetro.ucap.appimpl;

import com.pelnetro.ucap.interactionimpl.ABaseInteraction;
import com.pelnetro.ucap.platform.cache.user.UserManager;
import com.pelnetro.ucap.web.form.FormResult;
import com.pelnetro.ucap.web.form.UiItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置岗位打开时的岗位人员信息
 */
public class PostOpenInteraction extends ABaseInteraction{

	@Override
	public Object execute() {

		FormResult formResult = (FormResult)this.getInteractionParam().getOtherParam();
		String postId = formResult.getUnid();
		UserManager um = new UserManager();
		// Fetched once before the loop, so the same map feeds every matching field.
		Map<String, String> mapValues = um.getUserNameIdByPostId(postId);
		List<UiItem> uiItemList = formResult.getUiItemList();
		if(uiItemList !=null && !uiItemList.isEmpty()){
			for(int i=0; i<uiItemList.size(); i++){
				UiItem uiItem = uiItemList.get(i);
				if(uiItem != null){
					// Fields are matched by English name, ignoring case.
					if(uiItem.getItem().getNameEn().equalsIgnoreCase("post_users")){
						Map<Object,Object> map = new HashMap<Object,Object>();
						if(mapValues.containsKey("unid")){
							map.put("value", mapValues.get("unid"));
							map.put("text", mapValues.get("name"));
						}else{
							map.put("value", "");
							map.put("text", "");
						}
						// The field's value list is replaced by a list with exactly one entry.
						List<Map> uiItemValueList = new ArrayList<Map>();
						uiItemValueList.add(map);
						uiItem.setUiItemValueList(uiItemValueList);
					}
				}
			}
		}
		// The result is delivered by changing the FormResult in place; the return value is always
		// null.
		return null;
	}

}
