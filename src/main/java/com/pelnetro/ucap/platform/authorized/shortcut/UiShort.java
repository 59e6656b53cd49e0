/*
 * Loads a shortcut collection by unid for a session and serializes it to JSON, omitting a fixed
 * list of properties and renaming Shortcut's name and unid keys; a failed or empty lookup yields
 * an empty string.
 */
package com.pelnetro.ucap.platform.authorized.shortcut;

import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.JsonUtil;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

public class UiShort {
	public UiShort() {
		super();
	}

	
	/**
	 * On ManageException the stack trace is printed and shortCuts stays null, so the caller
	 * receives "" instead of an exception.
	 */
	public String getShortsJson(String shortsUnid,Session session) {
		ShortcutsManager mm=new ShortcutsManager();
		Shortcuts shortCuts=null;
		try {
			shortCuts=mm.doFindByUnid(shortsUnid, session);
		} catch (ManageException e) {
			e.printStackTrace();
		}
		
		return this.getUiTreeShort(shortCuts);
	}
	
	public String getUiTreeShort(Object obj){
		if (obj == null) {
			return "";
		}
		JsonConfig jscfg = new JsonConfig();
		String[] exPro = {"displayNameSpell","punid","belongToApp","belongToDepts","belongToUsers","useScope","unuseScope","collectionUnid","interaction","displayType","content","picturePath"};
		JsonUtil.filterProperty(jscfg);
		JsonUtil.excludesProperty(jscfg, exPro);
		//改名
		String[] ShortName={"name","unid"};
		String[] newShortName={"text","id"};
		// Arrays pair by index: name becomes text, unid becomes id, registered for Shortcut.class.
		JsonUtil.registerJsonPropertyName(jscfg, Shortcut.class, ShortName, newShortName);

		JSONObject json = JSONObject.fromObject(obj, jscfg);
		return json.toString();
	}
}
