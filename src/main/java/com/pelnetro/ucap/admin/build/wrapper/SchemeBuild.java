/*
 * Builds, without executing them, the INSERT statements for an application's navigation scheme.
 * These are a shortcut collection row, a navigation bar bound to that collection, and copies of
 * every shortcut in a built-in collection pointed at the new one. getSchemeSqlList returns them in
 * that order. PortalBuild runs them in its own batch and passes in the collection unid so that it
 * can reset the shortcut cache for it.
 */
package com.pelnetro.ucap.admin.build.wrapper;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.frame.util.BeanManager;
import com.pelnetro.ucap.platform.authorized.navigation.Navigation;
import com.pelnetro.ucap.platform.authorized.shortcut.Shortcut;
import com.pelnetro.ucap.platform.authorized.shortcut.ShortcutManager;
import com.pelnetro.ucap.platform.authorized.shortcut.Shortcuts;
import com.pelnetro.ucap.util.UNIDGenerate;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 构建门户方案 <code>SchemeBuild</code>
 * 
 * @Package com.pelnetro.ucap.admin.build.wrapper
 */

public class SchemeBuild {
	
	private static final Log LOG = LogFactory.getLog(SchemeBuild.class);
	

	/**
	 * Punid of the shortcut collection whose entries are copied into each new collection.
	 */
	private static String ShortcutCollectionUnid="1001";  //系统自带的集合ID
	/**
	 * 获得方案结构
	 * @param appName
	 * @param appUnid
	 * @return
	 */
	public List<String> getSchemeSqlList(String appName,String appUnid,String shourtUnid)
	{
		List<String> listSql=new ArrayList<String>();
		// The same unid becomes the collection's unid and punid, the navigation's shortcut
		// condition and every copied shortcut's collection unid, so all rows point at one
		// collection.
		if(StringUtils.isEmpty(shourtUnid))
		{
			UNIDGenerate ug=new UNIDGenerate();
			shourtUnid=ug.getUnid();
		}
		listSql=this.getShourtsSql(shourtUnid, appName, appUnid);
		listSql.add(this.getNavigationSql(shourtUnid, appName, appUnid));
		listSql.addAll(this.getShourtSql(shourtUnid, appUnid));
		return listSql;
	}
	
	/**
	 * 插入导航条
	 * @param shourtUnid
	 * @param appName
	 * @param appUnid
	 * @return
	 */
	public String getNavigationSql(String shourtUnid,String appName ,String appUnid)
	{
		String sql="";
		Navigation nav=new Navigation();
		UNIDGenerate ug=new UNIDGenerate();
		nav.setUnid(ug.getUnid());
		nav.setName("导航栏（"+appName+"）");
		nav.setMessage("当前用户：$user_display_name$");
		nav.setMessagePosition("01");
		nav.setShortcutCondition(shourtUnid);
		nav.setShortcutPosition("01");
		// The navigation row is its own parent, and its message carries a $user_display_name$
		// placeholder.
		nav.setPunid(nav.getUnid());
		nav.setBelongToApp(appUnid);
		JSONObject json=JSONObject.fromObject(nav);
		sql=BeanManager.getInsertSql(json, Navigation.FIELD_PREFIX, Navigation.TABLE_NAME, "");
		return sql;
	}
	
	public List<String> getShourtsSql(String shourtUnid,String appName,String appUnid)
	{
		List<String> listSql=new ArrayList<String>();
		Shortcuts sc=new Shortcuts();
		sc.setUnid(shourtUnid);
		sc.setDisplayNameSpell("");//拼音检索条件
		sc.setName("快捷方式("+appName+")");
		sc.setDisplayName(sc.getName());
		// The collection is its own parent. The result is a one-element mutable list so that
		// getSchemeSqlList can append the other statements to it.
		sc.setPunid(shourtUnid);
		sc.setBelongToApp(appUnid);
		JSONObject json=JSONObject.fromObject(sc);
		String sql=BeanManager.getInsertSql(json, Shortcuts.FIELD_PREFIX, Shortcuts.TABLE_NAME, "");
		listSql.add(sql);
		return listSql;
	}
	
	public List<String> getShourtSql(String shourtUnid,String appUnid)
	{
		List<String> listSql=new ArrayList<String>();
		JDBCTool.getPlatformDBTool();
		ShortcutManager sm=new ShortcutManager();
		try {
			// Each built-in shortcut is given a fresh unid and the new collection unid before its
			// INSERT is built. A lookup failure is rethrown as a RuntimeException, which
			// PortalBuild catches to stop the build.
			List<Shortcut> list=(List<Shortcut>) sm.doFindByPunid(ShortcutCollectionUnid);
			if(list!=null && list.size()>0)
			{
				UNIDGenerate ug=new UNIDGenerate();
				for(int i=0;i<list.size();i++)
				{
					Shortcut st=list.get(i);
					st.setUnid(ug.getUnid());
					st.setCollectionUnid(shourtUnid);
					JSONObject json=JSONObject.fromObject(st);
					String sql=BeanManager.getInsertSql(json, Shortcut.FIELD_PREFIX, Shortcut.TABLE_NAME, "leaf");
					listSql.add(sql);
				}
				return listSql;
			}
		} catch (Exception ex) {
			LOG.error(ex);
			throw new RuntimeException(ex);
		}
		return listSql;
	}
	
}
