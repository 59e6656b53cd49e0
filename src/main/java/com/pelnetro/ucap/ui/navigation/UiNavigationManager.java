/*
 * Builds the navigation bar model for the application held in the session. The app's navigation
 * record is looked up and copied, and its message placeholders are filled from the user's personal
 * settings. Its shortcut list is then built by UiShortcutManager. The one-argument overload always
 * fills the message, and getReplaceString finds the placeholder names written between dollar
 * signs.
 */
package com.pelnetro.ucap.ui.navigation;

import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.authorized.app.App;
import com.pelnetro.ucap.platform.authorized.navigation.Navigation;
import com.pelnetro.ucap.platform.authorized.navigation.NavigationManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.session.Session;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * <p>Title: UI导航管理类</p>
 * <p>Description: UI导航管理类</p>
 */
public class UiNavigationManager {



	/**
	 * 通过会话中的应用获得导航
	 * @param session
	 * @return
	 */
	public UiNavigation getUiNavigationByAppUnid(Session session) throws ManageException,ResourceException{
		return getUiNavigationByAppUnid(session,true);
	}

	/**
	 * 通过会话中的应用获得导航
	 * @param session
	 * @param toShow 是否处理显示信息
	 * @return
	 */
	public UiNavigation getUiNavigationByAppUnid(Session session,boolean toShow) throws ManageException,ResourceException {
		// Stays null here and is handed unchanged to both NavigationManager and UiShortcutManager.
		JdbcTemplate jt = null;
		UiNavigation uiNav = new UiNavigation();
		// Any exception inside this block is printed and swallowed, so the caller gets uiNav with
		// whatever was set before the failure rather than an exception.
		try {
			App app = session.getApp();
			NavigationManager nm = new NavigationManager(jt);
			Navigation navigationCache = nm.doFindByAppUnidAndSession(app.getPunid(),session);
			if(navigationCache==null){
				return null;
			}
			// Works on a clone, so the display message set below is written to the copy and not to
			// the object the lookup returned.
			Navigation navigation = (Navigation)navigationCache.clone();

			if(toShow && !StringUtils.isEmpty(navigation.getMessage())){
				List<String> list = getReplaceString(navigation.getMessage());
				String message = navigation.getMessage();
				//处理用户和个人设置

				if(list != null){
					for(int i=0;i<list.size();i++){
						// Each name N replaces every $N$ in the message with the personal-session
						// value for N; for example, "Hi $userName$" with value v becomes "Hi v".
						message = StringUtils.replace(message, "$"+list.get(i)+"$", session.getPersonalSession().get(session,list.get(i)));

					}
				}
				navigation.setDisplayMessage(message);

			}

			if(navigation==null){
				return null;
			}
			uiNav.setNavigation(navigation);
			String ShortcutsUnid  = navigation.getShortcutCondition();
			UiShortcutManager um = new UiShortcutManager();
			uiNav.setUiShortcuts(um.getUiShourtcutListByUnid(ShortcutsUnid, session,jt));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uiNav;
	}


    /**
     * 得到要替换的字符串
     * @param s
     * @return
     */
    private List<String> getReplaceString(String s){
	     List<String> list = null;
		 // Splitting on a literal dollar sign puts text between a pair of dollars at odd indices:
		 // "a $x$ b $y$" gives ["a ", "x", " b ", "y"], so x and y are collected. Blank odd parts
		 // are skipped, and the result is null, not an empty list, when no name is found.
		 String[] str = s.split("\\$");
	     if(str.length>0){
	    	 for(int i=0;i<str.length;i++){
	    		 if(i%2==1 && str[i]!=null && !str[i].trim().equals("")){
	    			 if(list==null){
	    				 list = new ArrayList<String>();
	    			 }
	    			 list.add(str[i]);
	    		 }

	    	 }

	    	 return list;
	     }
	     return list;
    }
}
