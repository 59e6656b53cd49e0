/*
 * Turns a wizard request into one transactional batch of SQL that creates or edits an
 * application's portal layout. build reads the request and loads the selected views. It then
 * collects statements in order: portal and channel SQL from getCreatePortal, scheme SQL from
 * SchemeBuild when isFlag is "1", and menu SQL from MenuBuild. All of them run in one batchUpdate
 * on the platform database. getCreatePortal inserts a channel and a channel-display row for each
 * new view, deletes channels whose view was dropped, and puts an insert or update of the layout
 * first, with display ids spread round-robin over three columns. After the commit,
 * setResourceCache clears the module, menu, module-item and shortcut caches that the built data
 * names.
 */
package com.pelnetro.ucap.admin.build.wrapper;

import com.pelnetro.ucap.admin.build.bean.MenuBuildBean;
import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.frame.util.BeanManager;
import com.pelnetro.ucap.frame.util.GlobalUtils;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.authorized.scheme.Portal;
import com.pelnetro.ucap.platform.authorized.scheme.PortalManager;
import com.pelnetro.ucap.platform.authorized.scheme.Portlet;
import com.pelnetro.ucap.platform.authorized.scheme.PortletDisplay;
import com.pelnetro.ucap.platform.authorized.shortcut.Shortcuts;
import com.pelnetro.ucap.platform.authorized.view.View;
import com.pelnetro.ucap.platform.authorized.view.ViewManager;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UNIDGenerate;
import com.pelnetro.ucap.util.UcapRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 向导式门户构建类 <code>PortalBuild</code>
 * 
 * @Package com.pelnetro.ucap.admin.build.wrapper
 */

public class PortalBuild {

	/**
	 * Unid of the portal that getCreateLayoutSql loads through PortalManager and copies as the
	 * template for a new layout. It is public and not final, so it can be reassigned at run time.
	 */
	public static String DEFAULT_PORTAL_UNID="936F73A5F9C3979CB7C40E767EC16A10";
	
	private static final Log LOG = LogFactory.getLog(PortalBuild.class);
	
	/**
	 * Returns "1" only when the whole batch commits and the caches are reset; caught failures
	 * return "0". viewId is a comma-separated list of view punids and is read only when the isGen
	 * parameter is "1". appName comes from the request's JSON body.
	 */
	public String build(String viewId,UcapRequest request)
	{
		String result="0";
		String appUnid = request.getParameter("appUnid");
		JSONObject json=JsonUtil.readJsonFromRequest(request);
		String appName="";
		if(json != null && json.containsKey("appName"))
			appName=json.get("appName").toString();
		// An isFlag of "0" diffs the selected views against the app's stored channels; "1" builds
		// a fresh layout and also adds the navigation and shortcut scheme.
		String isFlag = request.getParameter("isFlag");//0为编辑处理触发
		String isGen=request.getParameter("isGen");//是否生成门户标识
		List<View> viewList=new ArrayList<View>();
		List<String> sqlList=new ArrayList<String>();
		// When isGen is absent or not "1", no portal SQL is produced, and only scheme and menu
		// statements run.
		if(StringUtils.isNotEmpty(isGen) && "1".equals(isGen))
		{
			if(StringUtils.isNotEmpty(viewId))
			{
				List<String> idList=new ArrayList<String>();
				String[] viewIds=viewId.split(",");
				if(viewIds!=null && viewIds.length>0)
				{
					for(int i=0;i<viewIds.length;i++)
					{
						idList.add(i, viewIds[i]);
					}
				}
				// Each view is looked up with the request's session. A single failed lookup
				// returns "0" before any SQL is executed.
				if(idList!=null && idList.size()>0)
				{
					ViewManager vm=new ViewManager();
					Session session=request.getSession();
					for(int i=0;i<idList.size();i++)
					{
						View view=new View();
						try {
							view=vm.doFindByPunidAndSession(idList.get(i),session,request);
							viewList.add(view);
						} catch (Exception e) {
							LOG.error(e);
							return result;
						}
					}
				}
			}
			// An empty viewList still reaches getCreatePortal, which then deletes every channel of
			// the app. In edit mode the read of existing display rows may throw
			// IllegalStateException.
			try {
				sqlList=getCreatePortal(viewList, appUnid, isFlag,request);
			} catch (IllegalStateException ex) {
				LOG.error(ex);
				return result;
			}
		}
		// shourtUnid stays empty unless a scheme is built, and setResourceCache resets the
		// shortcut cache only when it is non-empty.
		String shourtUnid="";
		if(StringUtils.isNotEmpty(isFlag) && "1".equalsIgnoreCase(isFlag))
		{
			UNIDGenerate ug=new UNIDGenerate();
			shourtUnid=ug.getUnid();
			try {
				// SchemeBuild.getShourtSql reports a shortcut lookup failure as a
				// RuntimeException, which stops the build before anything is written.
				sqlList=StringUtil.composeList(sqlList, getSchemeList(appName, appUnid, shourtUnid));
			} catch (RuntimeException ex) {
				LOG.error(ex);
				return result;
			}
		}
		//构建菜单
		MenuBuildBean mbb=getMenuListSql(request);
		if(mbb!=null)
			sqlList=StringUtil.composeList(sqlList, mbb.getSqlList());
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		try
		{
			jt.open();
			// Auto-commit is off, so the statements from every builder land in one transaction,
			// and an exception rolls back the whole batch.
			jt.setAutoCommit(false);
			jt.batchUpdate(sqlList);
			jt.commit();
			// Caches are cleared after the commit, so that reloading them reads the new rows.
			setResourceCache(mbb,shourtUnid,request);
			result="1";
		}
		catch (Exception ex)
		{
			jt.rollback();
			LOG.error(ex);
		} finally
		{
			jt.close();
		}
		return result;
	}
	
	/**
	 * 设置缓存资源
	 * @param menuBuildBean
	 * @param shourtUnid
	 * @param request
	 * @throws Exception
	 */
	private void setResourceCache(MenuBuildBean menuBuildBean,String shourtUnid,UcapRequest request)throws Exception
	{
		// The menu bean reports affected ids under three keys. cacheModuleUnids is passed whole to
		// GlobalUtils.reset. cacheMenuRootUnids is removed from the menu cache as a single id.
		// cacheModuleItemRootUnids is split on commas, and each id is removed from the moduleitem
		// cache.
		if(menuBuildBean!=null && menuBuildBean.getTypeUnids()!=null)
		{
			String showModuleUnids=null;
			String showMenuRootUnids=null;
			String showModuleItemRootUnids=null;
			Map<String,String> typeUnids=menuBuildBean.getTypeUnids();
			showModuleUnids=typeUnids.get("cacheModuleUnids");
			showMenuRootUnids=typeUnids.get("cacheMenuRootUnids");
			showModuleItemRootUnids=typeUnids.get("cacheModuleItemRootUnids");
			if(StringUtils.isNotEmpty(showModuleUnids))
				GlobalUtils.reset(request,"ucap_module", showModuleUnids);
			if(StringUtils.isNotEmpty(showMenuRootUnids))
			{
				ResourceContext rc = ResourceContext.newInstance();
				ResourceCache cache = rc.getResourceCache("menu");
				cache.removeResourceById(showMenuRootUnids);
			}
			if(StringUtils.isNotEmpty(showModuleItemRootUnids))
			{
				ResourceContext rc = ResourceContext.newInstance();
				ResourceCache cache = rc.getResourceCache("moduleitem");
				String[] ss = showModuleItemRootUnids.split(",");
	            for (String unid : ss)
	            {
	                cache.removeResourceById(unid);
	            }
			}
		}
		// The new shortcut collection is reset whether or not a menu bean was built.
		if(StringUtils.isNotEmpty(shourtUnid))
			GlobalUtils.reset(request, Shortcuts.TABLE_NAME, shourtUnid);
	}
	/**
	 * 获得生成、编辑门户集合
	 * @param viewList
	 * @param appUnid
	 * @param isFlag
	 * @param request
	 * @return
	 */
	private List<String> getCreatePortal(List<View> viewList,String appUnid,String isFlag,UcapRequest request)
	{
		
		List<String> listSql=new ArrayList<String>();
		// When no views are selected, the result is just two deletes that clear all of the app's
		// channels and displays, and no layout statement is added.
		if(viewList ==null || viewList.size()<1)
		{
			return clearAllChannelSql(appUnid);
		}
		Map<String,String> map=null;
		// Existing channels (channel unid -> source view unid) are loaded only in edit mode;
		// otherwise every view counts as new.
		if(StringUtils.isNotEmpty(isFlag) && "0".equalsIgnoreCase(isFlag))
		{
			//编辑门户
			if(map==null)
				map=new HashMap<String,String>();
			map=getChannelViewMap(appUnid);
		}
		List<View> addViewList=new ArrayList<View>();
		List<String> delViewUnid=new ArrayList<String>();
		List<String> channelUnidList=new ArrayList<String>();
		// Each selected view whose unid matches a stored channel's source, ignoring case, is kept
		// and its entry is removed from map; unmatched views are added. The break right after
		// map.remove ends the loop before the changed key set is iterated again. Example: stored
		// {c1->v1, c2->v2} and selected [v2, v3] give add v3 and delete c1.
		if(map!=null && map.size()>0 && viewList.size()>0)
		{
			for(int i=0;i<viewList.size();i++)
			{
				View view=viewList.get(i);
				boolean isAdd=true;
				for(String k:map.keySet())
				{
					if(view.getUnid().equalsIgnoreCase(map.get(k)))
					{
						
						isAdd=false;
						map.remove(k);
						break;
					}
				}
				if(isAdd)
					addViewList.add(view);//添加的视图
			}
			// Whatever is left in map belongs to a channel whose view was deselected, so that
			// channel is deleted.
			if(map!=null && map.size()>0)//删除的
			{
				for(String k:map.keySet())
				{
					delViewUnid.add(map.get(k));
					channelUnidList.add(k);
				}
			}
		}else{
			addViewList=viewList;
		}
		List<String> addListSql=getCreateChannelSql(addViewList, appUnid,request);
		// getCreateChannelSql appends the comma-joined display unids as its last element. That
		// element is taken off here so that only SQL reaches the batch.
		String portletDisplayUnid=addListSql.get(addListSql.size()-1);//需要调用排序化的id
		addListSql.remove(addListSql.size()-1);
		List<String> delListSql=getDeleteChannelSql(channelUnidList, appUnid);
		listSql=StringUtil.composeList(listSql, addListSql);
		listSql=StringUtil.composeList(listSql, delListSql);
		// The layout statement is built only when some channel is inserted or deleted, and it goes
		// first in the list.
		if(listSql!=null && listSql.size()>0)
		{
			String sql="";
			String portalId=request.getParameter("portalId");
			// Edit mode rewrites the column contents of the existing layout to hold the remaining
			// and the new displays. Create mode inserts a new layout holding only the new ones. In
			// both modes portalId comes from the request.
			if(StringUtils.isNotEmpty(isFlag) && "0".equalsIgnoreCase(isFlag))
			{
				portletDisplayUnid=getUpdatePortletDisplaySort(portletDisplayUnid, channelUnidList, appUnid);
				sql=getUpdatePortalSql(portalId, portletDisplayUnid);
			}else{
				portletDisplayUnid=getPortletDisplaySort(portletDisplayUnid);
				sql=getCreateLayoutSql(portalId, request, portletDisplayUnid, appUnid);
			}
			listSql.add(0,sql);
		}
		return listSql;
	}
	
	/**
	 * 获得门户修改或其他操作的sql
	 * @param portalId
	 * @param request
	 * @return
	 */
	private String getCreateLayoutSql(String portalId,UcapRequest request,String contents,String appUnid)
	{
		String name="向导式门户";
		PortalManager pm=new PortalManager();
		String sql="";
		try {
			// The template portal is loaded and given the request's portalId, the app and the
			// wizard name, then serialized to JSON and turned into an INSERT. On any failure the
			// error is logged and "" is returned.
			Portal poral =(Portal)pm.doFindByUnid(DEFAULT_PORTAL_UNID);
			poral.setName(name);
			poral.setUnid(portalId);
			poral.setBelongToApp(appUnid);
			poral.setUseScopes("");
			if(StringUtils.isNotEmpty(contents))
				poral.setColumnContents(contents);
			// The three widths match the three columns produced by getPortletDisplaySort.
			poral.setColumnWidth("33,34,33");
			BeanManager bm=new BeanManager();
			JSONObject json=JSONObject.fromObject(poral);
			sql=bm.getInsertSql(json, Portal.FIELD_PREFIX, Portal.TABLE_NAME, "");
		} catch (Exception ex) {
			LOG.error(ex);
		}
		return sql;
	}
	
	/**
	 * 获得渠道创建的sql语句的集合
	 * @param viewList
	 * @param appUnid
	 * @return
	 */
	private List<String> getCreateChannelSql(List<View> viewList,String appUnid,UcapRequest request)
	{
		List<String> listSql=new ArrayList<String>();
		String portletDisplayUnid="";
		String sql="";
		// Each view yields two inserts. The first is a channel whose source is the view unid,
		// placed in column "2". The second is a display row linked to that channel by its unid,
		// with fixed styling (8 rows, height 250). Example: two views give four inserts followed
		// by "d1,d2"; no views give just "".
		for(int i=0;i<viewList.size();i++)
		{
			View view=viewList.get(i);
			Portlet portlet=new Portlet();
			UNIDGenerate unidg=new UNIDGenerate();
			portlet.setUnid(unidg.getUnid());
			portlet.setName(view.getName());
			portlet.setStyle("01");
			portlet.setSourceType("01");//视图
			portlet.setSource(view.getUnid());
			portlet.setColumn("2");
			portlet.setBelongToApp(appUnid);
			JSONObject json=JSONObject.fromObject(portlet);
			sql=BeanManager.getInsertSql(json, Portlet.FIELD_PREFIX, Portlet.TABLE_NAME, "punid");
			listSql.add(sql);
			
			PortletDisplay portletDisplay=new PortletDisplay();
			UNIDGenerate ug=new UNIDGenerate();
			portletDisplay.setUnid(ug.getUnid());
			portletDisplay.setChannelUnid(portlet.getUnid());
			portletDisplay.setChannelName(portlet.getName());
			portletDisplay.setRoll(false);
			portletDisplay.setRollType("up");
			portletDisplay.setTitlePicture("uistyle/images/icon/icon_56.gif");
			portletDisplay.setDataPicture("uistyle/images/list/list3.gif");			
			portletDisplay.setChannelHeight(250);
			portletDisplay.setNewline(false);
			portletDisplay.setRowNum(8);
			portletDisplay.setViewDocOpenType("00");
			portletDisplay.setBelongToApp(appUnid);
			json=JSONObject.fromObject(portletDisplay);
			sql=BeanManager.getInsertSql(json, PortletDisplay.FIELD_PREFIX, PortletDisplay.TABLE_NAME, "punid");
			listSql.add(sql);
			portletDisplayUnid=portletDisplayUnid+","+portletDisplay.getUnid();
		}
		// Each unid was added with a leading comma, so the first character is dropped.
		if(StringUtils.isNotEmpty(portletDisplayUnid))
			portletDisplayUnid=portletDisplayUnid.substring(1);
		listSql.add(portletDisplayUnid);
		return listSql;
	}
	
	/**
	 * 删除删除的渠道sql
	 * @param channelUnidList
	 * @return
	 */
	private List<String> getDeleteChannelSql(List<String> channelUnidList,String appUnid)
	{
		List<String> listSql=new ArrayList<String>();
		if(channelUnidList!=null && channelUnidList.size()>0)
		{
			String sql="";
			for(int i=0;i<channelUnidList.size();i++)
			{
				// A dropped channel needs both its channel row and its display row removed, and
				// both are keyed by the escaped channel unid.
				String channelUnid=StringEscapeUtils.escapeSql(channelUnidList.get(i));
				sql="delete from ucap_channel where channel_unid='"+channelUnid+"'";
				listSql.add(sql);
				sql="delete from ucap_channel_dispaly where display_channel_unid='"+channelUnid+"'";
				listSql.add(sql);
			}
			return listSql;
		}
		return listSql;
	}
	/**
	 * 删除所有的渠道sql语句
	 * @param appUnid
	 * @return
	 */
	private List<String> clearAllChannelSql(String appUnid)
	{
		List<String> listSql=new ArrayList<String>();
		// Used when the wizard selects no views: every channel and every display of the app is
		// deleted.
		String sql="delete from ucap_channel where channel_belong_to_app='"+StringEscapeUtils.escapeSql(appUnid)+"'";
		listSql.add(sql);
		sql="delete from ucap_channel_dispaly where display_belong_to_app='"+StringEscapeUtils.escapeSql(appUnid)+"'";
		listSql.add(sql);
		return listSql;
	}
	
	/**
	 * 获得更新门户sql
	 * @param layoutUnid
	 * @param contents
	 * @return
	 */
	private String getUpdatePortalSql(String layoutUnid,String contents)
	{
		// An empty contents falls back to a fixed three-column value with one id in the middle
		// column.
		if(StringUtils.isEmpty(contents))
			contents="*,9448589DB429F685BE07637C73666666,*";
		return "update ucap_layout set layout_column_contents='"+StringEscapeUtils.escapeSql(contents)+"'  where layout_unid='"+StringEscapeUtils.escapeSql(layoutUnid)+"'";
	}
	
	/**
	 * Splits the comma-separated display unids round-robin into three columns. Ids within a column
	 * are joined with ';', the columns are joined with ',', and a column left untouched is written
	 * as '*'. Example: "a,b,c,d" gives "a;d,b,c", and "a" gives "a,*,*".
	 */
	private String getPortletDisplaySort(String portletDisplayUnid)
	{
		String poralContent="";
		String[] channels=portletDisplayUnid.split(",");
		if(channels!=null && channels.length>0)
		{
			String col_1="";
			String col_2="";
			String col_3="";
			for(int i=1;i<channels.length+1;i++)
			{
				String id=channels[i-1];
				if(i%3==1)
				{//第一列
					if(StringUtils.isNotEmpty(col_1))
						col_1=col_1+";"+id;
					else
						col_1=col_1+id;
				}else if(i%3==2)
				{//第二列
					if(StringUtils.isNotEmpty(col_2))
						col_2=col_2+";"+id;
					else
						col_2=col_2+id;
						
				}else{
					//第三列
					if(StringUtils.isNotEmpty(col_3))
						col_3=col_3+";"+id;
					else
						col_3=col_3+id;
				}
			}
			poralContent=(col_1=="")?"*":col_1;
			poralContent=poralContent+","+((col_2=="")?"*":col_2);
			poralContent=poralContent+","+((col_3=="")?"*":col_3);
		}
		return poralContent;
	}
	
	/**
	 * In edit mode this rebuilds the whole layout. It reads the app's display unids whose channel
	 * is not being deleted (all of them when none are), adds the new display unids, and
	 * redistributes the combined list over the three columns. The new ids are appended because
	 * this read runs before the batch inserts them.
	 */
	private String getUpdatePortletDisplaySort(String portletDisplayUnid,List<String> channelUnidList,String appUnid)
	{
		String poralContent="";
		String channelUnid="";
		if(channelUnidList!=null && channelUnidList.size()>0)
		{
			for(int i=0;i<channelUnidList.size();i++)
			{
				if(StringUtils.isNotEmpty(channelUnid))
					channelUnid=channelUnid+",'"+StringEscapeUtils.escapeSql(channelUnidList.get(i))+"'";
				else
					channelUnid=channelUnid+"'"+StringEscapeUtils.escapeSql(channelUnidList.get(i))+"'";
			}
		}
		String sql="";
		if(StringUtils.isNotEmpty(channelUnid))
		{
			sql="select  display_unid from ucap_channel_dispaly   where  display_belong_to_app='"+StringEscapeUtils.escapeSql(appUnid)+"' and  display_channel_unid  not in ("+channelUnid+")";
		}else{
			sql="select  display_unid from ucap_channel_dispaly   where  display_belong_to_app='"+StringEscapeUtils.escapeSql(appUnid)+"' ";
		}
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		try
		{
			jt.open();
			String[][] rs=jt.queryForArray(sql);
			// Row 0 of the queryForArray result is skipped, here and in the other queries of this
			// class, so data starts at index 1.
			if(rs.length>1)
			{
				for(int i=1;i<rs.length;i++)
				{
					if(StringUtils.isNotEmpty(poralContent))
						poralContent=poralContent+","+rs[i][0].toString();
					else
						poralContent=poralContent+""+rs[i][0].toString();
				}
			}
		}
		catch (Exception ex)
		{
			LOG.error(ex);
			// Rethrown as IllegalStateException so that build can catch it and return "0".
			throw new IllegalStateException(ex);
		} finally
		{
			jt.close();
		}
		if(StringUtils.isNotEmpty(poralContent))
		{
			poralContent=poralContent+((portletDisplayUnid=="")?"":","+portletDisplayUnid);	
		}else{
			poralContent=portletDisplayUnid;
		}
		
		poralContent=getPortletDisplaySort(poralContent);
		return poralContent;
	}
	
	/**
	 * Returns the first layout unid stored for the app, or "" when there is none or the query
	 * fails.
	 */
	public String getPortalUnid(String appUnid)
	{
		String result="";
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		String sql="select layout_unid from ucap_layout  where  layout_belong_to_app='"+StringEscapeUtils.escapeSql(appUnid)+"'";
		try
		{
			jt.open();
			String[][] rs=jt.queryForArray(sql);
			if(rs.length>1)
			{
				result=rs[1][0].toString();
			}
		}
		catch (Exception ex)
		{
			LOG.error(ex);
		} finally
		{
			jt.close();
		}
		return result;
	}
	
	/**
	 * Maps each channel unid of the app to its channel_source, the view unid it shows. Query
	 * errors are logged and give an empty or partial map.
	 */
	private Map<String,String> getChannelViewMap(String appUnid)
	{
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		Map<String,String> map=new HashMap<String,String>();
		String sql="select channel_unid,channel_source from ucap_channel  where channel_belong_to_app='"+StringEscapeUtils.escapeSql(appUnid)+"'";
		try
		{
			jt.open();
			String[][] rs=jt.queryForArray(sql);
			if(rs!=null && rs.length>1)
			{
				for(int i=1;i<rs.length;i++)
				{
					map.put(rs[i][0].toString(),rs[i][1].toString());
				}
			}
		}
		catch (Exception ex)
		{
			LOG.error(ex);
		} finally
		{
			jt.close();
		}
		return map;
	}
	
	/**
	 * Joins the source view unids of the app's channels, each followed by a comma (e.g. "v1,v2,"),
	 * in HashMap order; returns "" when there are none.
	 */
	public String getChannelViewUnidString(String appUnid)
	{
		String result="";
		Map<String,String> map=getChannelViewMap(appUnid);
		if(map!=null && map.size()>0)
		{
			for(Object k:map.keySet())
			{
				result=result+map.get(k).toString()+",";
			}
		}else{
			return result;
		}
		return result;
	}
	/**
	 * 获得菜单sql语句
	 * @param request
	 * @return
	 */
	private MenuBuildBean getMenuListSql(UcapRequest request)
	{
		// The returned bean supplies both the menu SQL and the typeUnids that setResourceCache
		// reads.
		MenuBuild mb=new MenuBuild();
		return mb.build(request);
	}
	
	
	private List<String> getSchemeList(String appName,String appUnid,String shourtUnid)
	{
		SchemeBuild sb=new SchemeBuild();
		// A blank appName is replaced by a generic label, which names the shortcut collection and
		// the navigation bar.
		if(StringUtils.isEmpty(appName))
			appName="应用系统";
		return sb.getSchemeSqlList(appName, appUnid, shourtUnid);
	}
}
