/*
 * Loads the data shown inside one portal channel. Based on the portlet's style and source type, it
 * fills a UiChannelRecord with view rows and view form info, RSS items or shortcut links.
 * UiPortalManager.getPortletValue calls it and turns the record into JSON.
 */
package com.pelnetro.ucap.ui.portal;

import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.authorized.scheme.Portlet;
import com.pelnetro.ucap.platform.authorized.scheme.PortletDisplay;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.rss.RssItems;
import com.pelnetro.ucap.rss.RssManager;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.ui.navigation.UiShortcutManager;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.viewimpl.ViewDataWrapper;

import java.net.MalformedURLException;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.gnu.stealthp.rsslib.RSSException;

/**
 * <p>Title: 栏目管理类</p>
 */
public class UiChannelRecordManager {

	  public UiChannelRecord getUiChannelRecord(Session session,UcapRequest request,PortletDisplay portletDis,Portlet portlet,JdbcTemplate jt){ 
		    // Style and source type are numeric strings, and a non-numeric value throws
		    // NumberFormatException out of this method. Styles 4, 5, 6, 7, 9 and 10 get no record,
		    // so "09", which UiPortalManager renders as an iframe, yields null here.
		    int style=Integer.parseInt(portlet.getStyle());
			if(style==4 || style==5 || style==6 || style==7|| style==9 || style==10 ) return null;
			
			UiChannelRecord record = new UiChannelRecord();
			int sourceType=0;
			// An empty source type counts as 1, the view source; otherwise the string is parsed,
			// for example "01" gives 1.
			if(StringUtils.isEmpty(portlet.getSourceType()))
				sourceType=1;
			else 
				sourceType = Integer.parseInt(portlet.getSourceType());       //数据来源类型
			if(sourceType==1){ //类型为视图           
				String viewId = portlet.getSource();
				int num = portletDis.getRowNum();
				if(StringUtils.isNotEmpty(viewId))				{
					ViewDataWrapper vd = new ViewDataWrapper();				
					record.setRecordList(vd.getChannelViewData(viewId, session, request, num, jt));
					// Form info is read from the same wrapper right after getChannelViewData
					// loaded the rows. Every key read below must be present, or JSONObject
					// getString and getBoolean throw.
					JSONObject json=vd.getViewFormInfos();
					ViewInfo viewInfo=new ViewInfo();
					viewInfo.setUnid(viewId);
					viewInfo.setFormType(json.getString("formType"));   //表单类型
					viewInfo.setFormUnid(json.getString("formUnid"));
					viewInfo.setMessageType(json.getString("messageType"));
					viewInfo.setFlowItem(json.getBoolean("isFlowItem"));//是否包含代办任务
					viewInfo.setOpenJs(json.getString("openJs"));
					viewInfo.setTotalCount(json.getString("totalCount"));//返回总记录数
					viewInfo.setViewId(viewId);
					record.setViewInfo(viewInfo);
				}
			}else if(sourceType==3){ //类型为Web service （未使用）
				
			}else if(sourceType==2){ //rss类型
				RssManager rssManager= new RssManager();
				// RSS failures are printed and swallowed, and the record is still returned without
				// items.
				try {
					RssItems rssItems = rssManager.getRssItems(portlet.getSource(), portletDis.getRowNum());
					if(rssItems!=null){
						record.setRssItems(rssItems.getRssItems());
					}					
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (RSSException e) {
					e.printStackTrace();
				}
			}else if(sourceType==5){ //快捷链接
				if(StringUtils.isNotEmpty(portlet.getSource())){
					UiShortcutManager um = new UiShortcutManager();
					try {
						record.setShortCutList(um.getUiShourtcutListByUnid(portlet.getSource(),session,jt));						
					} catch (ManageException e) {
						e.printStackTrace();
					} catch (ResourceException e) {
						e.printStackTrace();
					}
				}
				
			}
			
			// Every record gets the literal id "id", so the portlet display unid is what tells
			// records apart. Source types other than 1, 2 and 5 reach this point with only these
			// two fields set.
			record.setId("id");			
			record.setPortletDisId(portletDis.getUnid());
		return record;	
	}
	
}
