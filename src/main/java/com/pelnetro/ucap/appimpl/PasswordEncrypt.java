/*
 * Replaces the plain value of the user_password item in a form's submitted JSON with its MD5 hash,
 * changing the item array in place and returning the same object.
 */
package com.pelnetro.ucap.appimpl;

import com.pelnetro.ucap.encrypt.Encrypt;
import com.pelnetro.ucap.encrypt.EncryptFactory;
import com.pelnetro.ucap.interactionimpl.ABaseInteraction;
import com.pelnetro.ucap.interactionimpl.IInteractionParam;

import java.util.Iterator;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 密码加密
 */
public class PasswordEncrypt extends ABaseInteraction {

	@Override
	public Object execute() {
		IInteractionParam iInteractionParam = super.getInteractionParam();
		if (iInteractionParam == null || iInteractionParam.getOtherParam() == null) {
			return null;
		}
		JSONObject jObject = (JSONObject) iInteractionParam.getOtherParam();
		JSONArray jsonArray = jObject.getJSONArray("item");
		Iterator<?> iter = jsonArray.iterator();
		while(iter.hasNext()){
			JSONObject itemObject = (JSONObject)iter.next();
			// Missing or empty values are skipped, so a blank password field stays blank instead
			// of being hashed.
			if(itemObject.get("v")==null || itemObject.get("v").equals("")){
				continue;
			}
			String itemName = itemObject.getString("k");
			String itemValue = itemObject.getString("v");
			// The key match ignores case.
			if(itemName.equalsIgnoreCase("user_password")){
				Encrypt ent = EncryptFactory.getEncrypt("com.pelnetro.ucap.encrypt.MD5Encrypt");
				try {
					itemValue = ent.encrypt(itemValue);
					itemObject.put("v", itemValue);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return jObject;

	}

}
