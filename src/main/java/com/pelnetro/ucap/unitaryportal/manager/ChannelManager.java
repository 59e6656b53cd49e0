/*
 * Loads, creates, updates and deletes channels, each held as a ChannelInfo pairing a Portlet with
 * a PortletDisplay. A lookup finds a display by unid through PortletDisplayManager, then fetches
 * the portlet named by its channel unid through PortletManager. Writes build SQL strings with
 * BeanManager, from JSON forms of the beans or from table, key and unid. They run them as one
 * batch on the inherited jt with auto-commit off, and hand the same statements to ConfigLogManager
 * before committing. Caught ManageExceptions are printed and become null or false rather than
 * being thrown.
 */
package com.pelnetro.ucap.unitaryportal.manager;

import com.pelnetro.ucap.frame.util.BeanManager;
import com.pelnetro.ucap.log.ConfigLogManager;
import com.pelnetro.ucap.platform.authorized.scheme.Portlet;
import com.pelnetro.ucap.platform.authorized.scheme.PortletDisplay;
import com.pelnetro.ucap.platform.authorized.scheme.PortletDisplayManager;
import com.pelnetro.ucap.platform.authorized.scheme.PortletManager;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resourcecache.observer.ResourceCacheObserver;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.unitaryportal.ChannelInfo;
import com.pelnetro.ucap.util.UNIDGenerate;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.axis.utils.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ChannelManager extends ABaseManager{
	
     /**
      * Records the failing SQL list before it is wrapped in a ManageException.
      */
     private static final Log log = LogFactory.getLog(ChannelManager.class);
   
     /**
      * 功能描述：通用栏目信息列表查询
      * @param displayUnids 栏目视图unid串
      * @return
      */
     public List<ChannelInfo> getChannelInfoList(String displayUnids){
    	 
    	 //将;替换为,
    	 if(displayUnids!=null){
    		 // Semicolons become commas so that both work as separators. For example, "a;b,c"
    		 // becomes "a,b,c" and yields three lookups.
    		 displayUnids = displayUnids.replaceAll(";", ",");
    	 }
    	 
    	 List<ChannelInfo> result = new ArrayList<ChannelInfo>();
    	 // Null or empty input returns null rather than an empty list, so callers must check for
    	 // null.
    	 if(displayUnids==null||StringUtils.isEmpty(displayUnids)){
    		 return null;
    	 }
    	 // String.split drops trailing empty parts, so "a,b," gives two entries. However, "a,,b"
    	 // keeps an empty middle entry, which is looked up like any other unid.
    	 String [] displayUnidList = displayUnids.split(",");
    	 for(int i=0;i<displayUnidList.length;i++){
    		 ChannelInfo channelInfo = this.getChannelInfo(displayUnidList[i]);
    		 // Unids that resolve to nothing are skipped, and the list keeps the input order of
    		 // the rest.
    		 if(channelInfo != null){
    			 result.add(channelInfo);
    		 }
    	 }
    	 return result;
     }
     
     /**
      * Performs the same lookups as getChannelInfoList but keys the results by each unid segment.
      * Only commas split here, so "a;b" is looked up as one unid, and null or empty input returns
      * null.
      */
     public Map<String,ChannelInfo> getChannelInfoMaps(String displayUnids){
    	 Map<String,ChannelInfo> result = new HashMap<String,ChannelInfo>();
    	 if(displayUnids==null||StringUtils.isEmpty(displayUnids)){
    		 return null;
    	 }
    	 String [] displayUnidList = displayUnids.split(",");
    	 for(int i=0;i<displayUnidList.length;i++){
    		 ChannelInfo channelInfo = this.getChannelInfo(displayUnidList[i]);
    		 if(channelInfo != null){
    			 // A repeated unid is looked up again and its entry is replaced.
    			 result.put(displayUnidList[i], channelInfo);
    		 }
    	 }
    	 return result;
     }
     
     /**
      * Resolves a display unid to its display and to the portlet named by the display's channel
      * unid. It returns null when the display is missing, has no channel unid, or a
      * ManageException occurs.
      */
     public ChannelInfo getChannelInfo(String unid){
    	 ChannelInfo result = new ChannelInfo();
    	 PortletDisplayManager displayManager = new PortletDisplayManager();
    	 PortletManager portletManager = new PortletManager();
    	 PortletDisplay portletDisplay = new PortletDisplay();
    	 Portlet portlet = new Portlet();
    	 try {
    		 portletDisplay = displayManager.getPortletDisplayById(unid);
    		if(portletDisplay==null || portletDisplay.getChannelUnid() == null){
    			return null;
    		}
			// Whatever getPortletById returns is stored without a check.
			portlet = portletManager.getPortletById(portletDisplay.getChannelUnid());
			
		} catch (ManageException e) {
			e.printStackTrace();
			return null;
		}
    	 
    	 result.setPortlet(portlet);
    	 result.setPortletDisplay(portletDisplay);
    	 
    	 return result;
     }
     /**
      * 功能描述：通用栏目信息更新
      * @param channelInfo
      * @param session
      * @return
      */
     public ChannelInfo updateChannelInfo(ChannelInfo channelInfo, Session session){
    	 
    	 // channelInfo must be non-null; either of its parts may be null and is then left out of
    	 // the batch.
    	 Portlet portlet = channelInfo.getPortlet();
    	 PortletDisplay portletDisplay = channelInfo.getPortletDisplay();
    	 
    	 try {
    		 List<String> sqlList = new ArrayList<String>();
    		 if(portlet!=null){
    			 // The modifier is set before serialization so that the generated SQL carries the
    			 // current user's unid.
    			 portlet.setModifier(session.getUser().getUnid());
    			 JSONObject portletJson = JSONObject.fromObject(portlet);
    			 // The update targets the Portlet row by PK_NAME and unid. The last argument is
    			 // "punid" here but an empty string for the display.
    			 String portletUpdateSql = BeanManager.getUpdateSql(portletJson,Portlet.FIELD_PREFIX,Portlet.TABLE_NAME,Portlet.PK_NAME,portlet.getUnid(),"punid");
    			 sqlList.add(portletUpdateSql);
    		 }
    		 if(portletDisplay!=null){
    			 portletDisplay.setModifier(session.getUser().getUnid());
    			 JSONObject portletDisplayJson = JSONObject.fromObject(portletDisplay);
    			 String portletDisplayUpdateSql = BeanManager.getUpdateSql(portletDisplayJson,PortletDisplay.FIELD_PREFIX,PortletDisplay.TABLE_NAME,PortletDisplay.PK_NAME,portletDisplay.getUnid(),"");
    			 sqlList.add(portletDisplayUpdateSql);
    		 }
    		 
    		 try {
    			 this.initJdbcTemplate();
    			 // With auto-commit off, the batch commits only after ConfigLogManager has
    			 // received the same statements and template.
    			 jt.setAutoCommit(false);
    			 jt.batchUpdate(sqlList);
    			 ConfigLogManager clm = new ConfigLogManager();
    			 clm.getConfigSqls(session,sqlList,jt);
    			 jt.commit();
    			 jt.setAutoCommit(true);
    		 } catch (SQLException e) {
    			 // On SQLException the batch is rolled back and rethrown as a ManageException,
    			 // which the outer catch turns into a null result.
    			 jt.rollback();
    			 log.error("执行失败，语句sql："
    					 + sqlList.toString(), e);
    			 throw new ManageException("执行失败，语句sql："
    					 + sqlList.toString(), e);
    		 } finally{
    			 // Runs on success and failure alike, releasing the template set up by
    			 // initJdbcTemplate.
    			 this.recycleJdbcTemplate();
    		 }
    		 
			} catch (ManageException e) {
				e.printStackTrace();
				return null;
			}
    	 return channelInfo;
     }
     /**
      * 功能描述：通用栏目信息添加
      * @param channelInfo
      * @param session
      * @return
      */
     public ChannelInfo addChannelInfo(ChannelInfo channelInfo, Session session){
    	 
    	 Portlet portlet = channelInfo.getPortlet();
    	 // The portlet gets its new unid first so that the display can be linked to it below.
    	 portlet.setUnid(this.getUnid());
    	 portlet.setBelongToApp(session.getApp().getUnid());
    	 portlet.setCreator(session.getUser().getUnid());
    	 PortletDisplay portletDisplay = channelInfo.getPortletDisplay();
    	 portletDisplay.setUnid(this.getUnid());
    	 portletDisplay.setChannelUnid(portlet.getUnid());
    	 portletDisplay.setBelongToApp(session.getApp().getUnid());
    	 portletDisplay.setCreator(session.getUser().getUnid());
    	 int userStatus = session.getUser().getUserStatus();
    	 // Only for user status 3 are both records also marked as belonging to the current user.
    	 if (userStatus == 3) {
				portlet.setBelongToUsers(session.getUser().getUnid());
				portletDisplay.setBelongToUsers(session.getUser().getUnid());
			}
    	 
    	 try {
    		 List<String> sqlList = new ArrayList<String>();
    		 JSONObject portletJson = JSONObject.fromObject(portlet);
    		 JSONObject portletDisplayJson = JSONObject.fromObject(portletDisplay);
    		 // The portlet insert is queued ahead of the display insert, and both run in one
    		 // transaction.
    		 String portletInsertSql = BeanManager.getInsertSql(portletJson,Portlet.FIELD_PREFIX,Portlet.TABLE_NAME,"");
    		 String portletDisplayInsertSql = BeanManager.getInsertSql(portletDisplayJson,PortletDisplay.FIELD_PREFIX,PortletDisplay.TABLE_NAME,"");
    		 sqlList.add(portletInsertSql);
    		 sqlList.add(portletDisplayInsertSql);
    		 
    		 try {
     			 this.initJdbcTemplate();
     			 jt.setAutoCommit(false);
     			 jt.batchUpdate(sqlList);
     			 ConfigLogManager clm = new ConfigLogManager();
     			 clm.getConfigSqls(session,sqlList,jt);
     			 jt.commit();
     			 jt.setAutoCommit(true);
     		 } catch (SQLException e) {
     			 jt.rollback();
     			 log.error("执行失败，语句sql："
     					 + sqlList.toString(), e);
     			 throw new ManageException("执行失败，语句sql："
     					 + sqlList.toString(), e);
     		 } finally{
     			 this.recycleJdbcTemplate();
     		 }

			} catch (ManageException e) {
				// On failure null is returned, but the unids and owner fields already set on the
				// passed beans remain.
				e.printStackTrace();
				return null;
			}
    	 
    	 return channelInfo;
     }
     
     /**
      * 功能描述：添加栏目视图信息
      * @param channelInfo
      * @param session
      * @return
      */
     public ChannelInfo addChannelDisplayInfo(ChannelInfo channelInfo, Session session){
    	 
    	 // portlet must be non-null with its unid set. Only a new display row is inserted, and it
    	 // is linked to that existing portlet.
    	 Portlet portlet = channelInfo.getPortlet();
    	 PortletDisplay portletDisplay = channelInfo.getPortletDisplay();
    	 portletDisplay.setUnid(this.getUnid());
    	 portletDisplay.setChannelUnid(portlet.getUnid());
    	 portletDisplay.setBelongToApp(session.getApp().getUnid());
    	 portletDisplay.setCreator(session.getUser().getUnid());
    	 int userStatus = session.getUser().getUserStatus();
    	 if (userStatus == 3) {
    		 portletDisplay.setBelongToUsers(session.getUser().getUnid());
    	 }
    	 
    	 try {
    		 List<String> sqlList = new ArrayList<String>();
    		 JSONObject portletDisplayJson = JSONObject.fromObject(portletDisplay);
    		 String portletDisplayInsertSql = BeanManager.getInsertSql(portletDisplayJson,PortletDisplay.FIELD_PREFIX,PortletDisplay.TABLE_NAME,"");
    		 sqlList.add(portletDisplayInsertSql);
    		 
    		 try {
     			 this.initJdbcTemplate();
     			 jt.setAutoCommit(false);
     			 jt.batchUpdate(sqlList);
     			 ConfigLogManager clm = new ConfigLogManager();
     			 clm.getConfigSqls(session,sqlList,jt);
     			 jt.commit();
     			 jt.setAutoCommit(true);
     		 } catch (SQLException e) {
     			 jt.rollback();
     			 log.error("执行失败，语句sql："
     					 + sqlList.toString(), e);
     			 throw new ManageException("执行失败，语句sql："
     					 + sqlList.toString(), e);
     		 } finally{
     			 this.recycleJdbcTemplate();
     		 }

			} catch (ManageException e) {
				e.printStackTrace();
				return null;
			}
    	 
    	 return channelInfo;
     }
     
     /**
      * 功能描述：通用栏目信息批量删除
      * @param channelInfos
      * @param session
      * @return
      */
     public boolean batchDeleteChannelInfo(List<ChannelInfo> channelInfos, Session session){
    	 
    	 // channelInfos must be non-null. Every collected delete runs in one transaction, so an
    	 // SQLException rolls all of them back and the method returns false.
    	 try {
    		 List<String> sqlList = new ArrayList<String>();
    		 //批量筛选，拼装Sql语句
    		 for(int i=0;i<channelInfos.size();i++){
    			 //拼装栏目删除Sql
    			 Portlet portlet = channelInfos.get(i).getPortlet();
    			 if(portlet!=null){
    				 // Each entry contributes its portlet delete before its display delete, and a
    				 // null part is skipped.
    				 String portletDeleteSql = BeanManager.getDeleteSql(Portlet.TABLE_NAME,Portlet.PK_NAME,portlet.getUnid());
    				 sqlList.add(portletDeleteSql);
    			 }
    			 //拼装栏目视图删除Sql
    			 PortletDisplay portletDisplay = channelInfos.get(i).getPortletDisplay();
    			 if(portletDisplay!=null){
    				 String portletDisplayDeleteSql = BeanManager.getDeleteSql(PortletDisplay.TABLE_NAME,PortletDisplay.PK_NAME,portletDisplay.getUnid());
    				 sqlList.add(portletDisplayDeleteSql);
    			 }
    		 }

    		 try {
    			 this.initJdbcTemplate();
    			 jt.setAutoCommit(false);
    			 jt.batchUpdate(sqlList);
    			 ConfigLogManager clm = new ConfigLogManager();
    			 clm.getConfigSqls(session,sqlList,jt);
    			 jt.commit();
    			 jt.setAutoCommit(true);
    		 } catch (SQLException e) {
    			 jt.rollback();
    			 log.error("执行失败，语句sql："
    					 + sqlList.toString(), e);
    			 throw new ManageException("执行失败，语句sql："
    					 + sqlList.toString(), e);
    		 } finally{
    			 this.recycleJdbcTemplate();
    		 }
			} catch (ManageException e) {
				e.printStackTrace();
				return false;
			}
    	 return true;
     }
     /**
      * Creates a fresh UNIDGenerate on every call; each new portlet or display takes its own call.
      */
     public String getUnid() {
			UNIDGenerate ug = new UNIDGenerate();
			return ug.getUnid();
     }
     
     /**
      * Formats the current time as year-month-day and 24-hour time to the second. A new
      * SimpleDateFormat is built on each call, so no formatter instance is shared between threads.
      */
     private String getCurrentDateTime() {
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			return dateFormat.format(new Date());
		}
     /**
      * Every write path calls this, so each batch runs on a template with a fresh
      * ResourceCacheObserver attached after the base setup.
      */
     @Override  
	    protected void initJdbcTemplate() {  
	        super.initJdbcTemplate();
	        ResourceCacheObserver rco = new ResourceCacheObserver();
	        jt.addObserver(rco);
	    }
}
