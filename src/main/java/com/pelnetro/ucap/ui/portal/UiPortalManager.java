/*
 * Builds the client portal layout for the current session. getUiPortal reads the portal's column
 * layout, resolves each portlet display id to its portlet, turns each pair into a Channel and
 * serializes the result to JSON. getPortletValue loads one channel's data through
 * UiChannelRecordManager. The public string methods open a platform JdbcTemplate, pass it to these
 * builders and close it in finally.
 */
package com.pelnetro.ucap.ui.portal;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.authorized.app.App;
import com.pelnetro.ucap.platform.authorized.scheme.Portal;
import com.pelnetro.ucap.platform.authorized.scheme.PortalManager;
import com.pelnetro.ucap.platform.authorized.scheme.Portlet;
import com.pelnetro.ucap.platform.authorized.scheme.PortletDisplay;
import com.pelnetro.ucap.platform.authorized.scheme.PortletDisplayManager;
import com.pelnetro.ucap.platform.authorized.scheme.PortletManager;
import com.pelnetro.ucap.platform.cache.user.User;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.UcapRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.util.PropertyFilter;

import org.apache.commons.lang.StringUtils;

/**
 * @说明 	门户界面管理类
 */
public class UiPortalManager {
	
	/**
	 * Separates columns in both column contents and column widths, while SPLIT_TWO separates
	 * display ids inside one column: "a;b,c" is column one with a and b, and column two with c.
	 */
	public static final String SPLIT_ONE=",";
	public static final String SPLIT_TWO=";";
	
	private static final String URL_STYLE="09";   //URL框架样式
	
	public static final String DEFAULT_DISUNID="*"; //默认板块标识
	
	/**
	 * Overwritten by each getUiPortal call and read by getJsonObject, so the JSON always reflects
	 * the portal this instance built last.
	 */
	private UiPortal uiPortal;
	
	public String getUiPortalStr(Session session,UcapRequest request,boolean isReturnJson){
		String str="";
		// A ManageException from the builder is printed and an empty string returned; the
		// connection is closed either way.
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
        try {
	        jt.open(); 
	    	str = getUiPortal(session, request, isReturnJson, jt);

        } catch (ManageException e) {
	        e.printStackTrace();
        }finally{
	        if(jt!=null){
	        	jt.close();
	        	jt=null;
	        }
        }
        return str;
	}
	
	public String getPortletStr(Session session,UcapRequest request,String portletDisUnid){
		String str="";
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
        try {
	        jt.open(); 
	        str = getPortletValue(session, request, portletDisUnid, jt);

        } catch (ManageException e) {
	        e.printStackTrace();
        }finally{
	        if(jt!=null){
	        	jt.close();
	        	jt=null;
	        }
        }
        return str;		
	}
	
	
	private String getUiPortal(Session session,UcapRequest request,boolean isReturnJson,JdbcTemplate jt) throws ManageException{
		uiPortal = new UiPortal(); 
		PortalManager pm= new PortalManager(jt);
		Portal portal = pm.getPortalByAppUnid(null,session,request);
		uiPortal.setPortal(portal);
		// Returns an empty string when the portal or its column contents are missing, while
		// uiPortal still holds that portal, possibly null.
		if(portal==null) return "";
		
		String portletDisUnids = portal.getColumnContents();
		if(StringUtils.isEmpty(portletDisUnids)) return "";
		String[] disUnidArray= portletDisUnids.split(SPLIT_ONE);
		// Widths are matched to columns by index, so there must be at least as many width entries
		// as columns, or the loop throws ArrayIndexOutOfBoundsException.
		String[] widths = portal.getColumnWidth().split(SPLIT_ONE);
		String[] ids;
		PortletManager portletMa= new PortletManager(jt);
		uiPortal.setPortal(portal);
		
		PortletDisplayManager pdm= new PortletDisplayManager(jt);
		PortletDisplay portletDis;
		Portlet portlet;

		List<Channel> channelList;
		List<UiChannelRecord> uiChannelRecords= new ArrayList<UiChannelRecord>();
		UiColumnChannel uiColumnChannel; //列模型
		List<UiColumnChannel> channels = new ArrayList<UiColumnChannel>();

		DecimalFormat   df   =   new   DecimalFormat("#0.0000");
		for(int i=0;i<disUnidArray.length;i++){
			ids = disUnidArray[i].split(SPLIT_TWO);
			uiColumnChannel = new UiColumnChannel();
			// Widths are percentages turned into fractions rounded to four places: "25" gives
			// 0.25, and "33.333" gives 0.33333, formatted to 0.3333.
			uiColumnChannel.setColumnWidth(Double.parseDouble(df.format((Double.parseDouble(widths[i]))/100)));
			channelList = new ArrayList<Channel>();
			for(int j=0;j<ids.length;j++){
				// 排除默认板块标识
				if(DEFAULT_DISUNID.equals(ids[j])) continue;
				
				// A display id with no record, or one whose portlet is missing, is skipped without
				// error.
				portletDis = pdm.getPortletDisplayById(ids[j]);
				if(portletDis!=null){
					portlet = portletMa.getPortletById(portletDis.getChannelUnid());
					if(portlet!=null){
						channelList.add(getChannel(portletDis,portlet));
					}
				}			
			}
			// An empty column keeps null items, which the JSON filter then leaves out.
			if(channelList.size()>0){
				uiColumnChannel.setItems(channelList);
			}
			
			channels.add(uiColumnChannel);
		}
		// With isReturnJson false, the layout is built but not stored in uiPortal, and null is
		// returned.
		if(isReturnJson){ //返回json
		    uiPortal.setChannels(channels);
		    uiPortal.setUiChannelRecords(uiChannelRecords);
			JSONObject json=getJsonObject();
			String str=json.toString();
	
			// Unquotes the value of any "tools":"tools" pair, so the output names tools as a bare
			// identifier and is no longer strict JSON.
			return StringUtils.replace(str,"\"tools\":\"tools\"","\"tools\":tools");
		}
		return null;
	}
	
	public String getChannelStrByUnid(String unid){ //返回单个板块
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		Channel cn;
        try {
	        jt.open();
	        cn=this.getChannelByUnid(unid, jt);
	        
        }finally{
	        if(jt!=null){
	        	jt.close();
	        	jt=null;
	        }
        }
        // Serialized without the property filter that getJsonObject applies. With no catch here,
        // runtime exceptions propagate after the connection is closed.
        return JSONObject.fromObject(cn).toString();
	}
	
	/**
	 * Returns null when the display record is missing, when its portlet is missing (through
	 * getChannel), or when the lookup throws ManageException, which is printed.
	 */
	public Channel getChannelByUnid(String unid,JdbcTemplate jt){
		PortletManager portletMa= new PortletManager(jt);
		PortletDisplayManager pdm= new PortletDisplayManager(jt);
		PortletDisplay portletDis;
		Portlet portlet;
		try {
			portletDis = pdm.getPortletDisplayById(unid);
			if (portletDis == null) {
				return null;
			}
			portlet = portletMa.getPortletById(portletDis.getChannelUnid());
			return getChannel(portletDis,portlet);
		} catch (ManageException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	
	private Channel getChannel(PortletDisplay portletDis,Portlet portlet){
		if(portlet==null) return null;
		Channel cn = new Channel();
		// Paths are normalized by turning every backslash into a forward slash, so "img\a.png"
		// becomes "img/a.png"; title, data picture and iframe sources get the same treatment.
		if(StringUtils.isNotEmpty(portlet.getSource()))
			cn.setSource(StringUtils.replace(portlet.getSource(), "\\", "/"));
		
		cn.setId(portletDis.getUnid());
		cn.setStyle(portlet.getStyle());
		cn.setSourceType(portlet.getSourceType());
		cn.setEmbellish(portlet.getEmbellish());
		cn.setViewDocOpenType(portletDis.getViewDocOpenType());
		if(StringUtils.isNotEmpty(portletDis.getTitlePicture())){
			cn.setTitlePicture(StringUtils.replace(portletDis.getTitlePicture(),"\\","/"));
		}
		
		// Style "09", or style "10" with source type "01", becomes an iframe item pointing at the
		// source. Any other style renders as HTML with the picture, roll and column settings.
		if(URL_STYLE.equals(cn.getStyle()) || ("10".equals(cn.getStyle()) && cn.getSourceType().equals("01"))){
			IframeItem iframe=new IframeItem();			
			// The iframe is 30 smaller than the channel, so a height of 300 gives 270. A height of
			// 0 or less leaves the iframe height at 0, which the JSON filter drops.
			if(portletDis.getChannelHeight()>0)
				iframe.setHeight(portletDis.getChannelHeight()-30);
			if(StringUtils.isNotEmpty(portlet.getSource()))
				iframe.setDefaultSrc(StringUtils.replace(portlet.getSource(),"\\","/"));
			cn.setItems(iframe);
		}else{  //普通html
			cn.setHtml("*");
			if(StringUtils.isNotEmpty(portletDis.getDataPicture())){ //竖滚动图片
				cn.setDataPicture(StringUtils.replace(portletDis.getDataPicture(),"\\","/"));
			}
			
			cn.setRoll(portletDis.isRoll()); //是否为滚动（单板块滚动）
			if(cn.isRoll()){ //如果滚动的话，速度，类型
				cn.setRollSpeed(portletDis.getRollSpeed());
				cn.setRollType(portletDis.getRollType());
			}
			//图片的一些设置
			cn.setPictureColumn(portlet.getPictureColumn());
			cn.setPictureHeight(portlet.getPictureHeight());
			cn.setPictureWidth(portlet.getPictureWidth());
			if(portletDis.getChannelHeight()>0)
				cn.setHeight(portletDis.getChannelHeight());//高度
			cn.setColumn(portlet.getColumn());
		}
		cn.setRowNum(portletDis.getRowNum());    //刷新数据默认总量
		cn.setTitle(portletDis.getChannelName());
		cn.setChannelName(portletDis.getChannelName()); //标题
		return cn;
	}
	
	/**
	 * 得到portlet 返回样式的json 字符串
	 * @param portletDisUnid
	 * @return
	 * @throws ManageException 
	 */
	public String getPortletValue(Session session,UcapRequest request,String portletDisUnid,JdbcTemplate jt) throws ManageException {
		PortletDisplayManager pdm= new PortletDisplayManager(jt);
	    PortletDisplay portletDis = pdm.getPortletDisplayById(portletDisUnid);
	    // Returns an empty string when the display, its portlet or the record is missing; the
	    // record is null for the styles UiChannelRecordManager skips.
	    if(portletDis==null) return "";
	    PortletManager portletMa= new PortletManager(jt);
	    Portlet portlet = portletMa.getPortletById(portletDis.getChannelUnid());
	    if(portlet==null) return "";
	    UiChannelRecordManager rm= new UiChannelRecordManager();
	    UiChannelRecord uiChannelRecord=rm.getUiChannelRecord(session, request, portletDis, portlet, jt);
	    if(uiChannelRecord==null) return "";
		JSONObject obj = JsonUtil.objectToJSON(uiChannelRecord);
		return obj.toString();		
	}
	
	/**
	 * Serializes the uiPortal field, so getUiPortal must have run first on this instance.
	 */
	public JSONObject getJsonObject(){
		JsonConfig jscfg = new JsonConfig();
		filterProperty(jscfg);		
		return JSONObject.fromObject(uiPortal,jscfg);
	}
	/**
	 * 取得所有的模板列表
	 * @return
	 */
	public String getPortalList(Session session,UcapRequest request){
		// Without a session the app unid stays empty and no status check is made; with a session,
		// only users with status 1 get the list.
		String appUnid="";
		if(session!=null){
			App app=session.getApp();
			appUnid=app.getUnid();
		    User user = session.getUser();
		    if(user.getUserStatus()!=1){//非超级管理员返回nochange
			    return "nochange";
		    }
		    
		}		
		
		JSONObject json = new JSONObject();
		// A failure in the lookup is printed, and an empty object "{}" is returned instead of a
		// portals array.
		try {
			PortalManager pm = new PortalManager();
			List<Portal> list = new ArrayList<Portal>();
			list = pm.getPortalList(request,appUnid);
			  JSONArray jarray = JSONArray.fromObject(list);
		      json.put("portals",jarray);
		} catch (Exception e) {
			e.printStackTrace();
		}
	  
		return json.toString();
	}
	
	private void filterProperty(JsonConfig jsonConfig){
		jsonConfig.setJsonPropertyFilter(new PropertyFilter (){
			// Returning true excludes the property: nulls, and any property named height (in any
			// case) whose value is 0. Such a property must hold an Integer, or the cast throws
			// ClassCastException.
			public boolean apply(Object source, String name, Object value) {

				if(value==null || (name.equalsIgnoreCase("height") && ((Integer)value).intValue() == 0 )) //排除null属性及为0的高度
					return true;
				else 
					return false;
			}
		});
	}
	
}
