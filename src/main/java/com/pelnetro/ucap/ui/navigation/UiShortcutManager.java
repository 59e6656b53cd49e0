/*
 * Turns the shortcut records found for a shortcut id into UiShortcut view objects, copying their
 * display fields. For button shortcuts, it swaps the stored button key for the button's code,
 * looked up in the "button" resource cache. UiNavigationManager uses it for the navigation bar,
 * and UiChannelRecordManager uses it for shortcut-link channels.
 */
package com.pelnetro.ucap.ui.navigation;

import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.authorized.shortcut.Shortcut;
import com.pelnetro.ucap.platform.authorized.shortcut.ShortcutsManager;
import com.pelnetro.ucap.platform.cache.button.Button;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.session.Session;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class UiShortcutManager {
	
	
    /**
     * 得到快捷方式列表
     * @param ShortcutsUnid
     * @param session
     * @param jt
     * @return
     * @throws ResourceException 
     * @throws ManageException 
     */
		public List<UiShortcut> getUiShourtcutListByUnid(String ShortcutsUnid,Session session,JdbcTemplate jt) throws ManageException, ResourceException {
			ShortcutsManager sm = new ShortcutsManager(jt);
		   List<Shortcut> shourtList = sm.getShortcutList(ShortcutsUnid, session);
		   ResourceContext rc = ResourceContext.newInstance();
	       ResourceCache cache = rc.getResourceCache("button");  //缓存,获得按钮信息
		   Shortcut shortcut;
		   UiShortcut uiShortcut;
		   // This list is returned in every case, so callers get an empty list rather than null
		   // when no shortcut is found.
		   List<UiShortcut> uiShortcutList = new ArrayList<UiShortcut>();
		   if(shourtList!=null && shourtList.size()>0){
			 for(int i=0;i<shourtList.size();i++){
				 shortcut = shourtList.get(i);
				 uiShortcut = new UiShortcut();    
				 uiShortcut.setName(shortcut.getName());
				 uiShortcut.setDisplayType(shortcut.getDisplayType());
				 uiShortcut.setPicturePath(shortcut.getPicturePath());
				 uiShortcut.setTip(shortcut.getTip());
				 uiShortcut.setType(shortcut.getType());
				 // For type "03" the content is a key into the button cache, and the UI object
				 // gets the button's code and code type instead of the key. A missing button
				 // yields a fixed placeholder text with button type "01". Other types pass their
				 // content through unchanged.
				 if(shortcut.getType().equals("03") && StringUtils.isNotEmpty(shortcut.getContent())){ //按钮类型
					 Button button = (Button)cache.getResource(shortcut.getContent());
					 if(button!=null){
						 uiShortcut.setContent(button.getCode());
						 uiShortcut.setButtonType(button.getCodeType());
					 }else{
						 uiShortcut.setContent("按钮不存在");
						 uiShortcut.setButtonType("01");
					 }
				 }else{
					 uiShortcut.setContent(shortcut.getContent());
				 }
				 uiShortcutList.add(uiShortcut);
			 }
		   }else{
			   return uiShortcutList;
		   }
		   return uiShortcutList;
		}
	
}
