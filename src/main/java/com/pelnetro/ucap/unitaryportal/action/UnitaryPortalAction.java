/*
 * Dispatches portal-designer requests by the "act" parameter to private handlers that save, load,
 * list, copy, enable and delete unified portals and their channels, and that convert old
 * column-layout portals to the new format. Layouts travel as XML: a portalInfo tree whose
 * channels/channelInfo nodes each hold a portlet and a portletDisplay, mapped to and from Portlet
 * and PortletDisplay objects with XStream and edited in place with dom4j. Saving walks those nodes
 * through ChannelManager to create or update each channel, writes the saved objects and unids back
 * into the XML, then persists the portal through UnitaryPortalManager. Loading runs the other way,
 * replacing stored channel XML with the newest channel records. Responses are XML or JSON strings,
 * with XStream's escaped angle brackets and ampersands turned back into raw characters.
 */
package com.pelnetro.ucap.unitaryportal.action;

import com.pelnetro.ucap.workflow.util.Utils;
import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.frame.util.GlobalUtils;
import com.pelnetro.ucap.platform.authorized.scheme.Portlet;
import com.pelnetro.ucap.platform.authorized.scheme.PortletDisplay;
import com.pelnetro.ucap.platform.authorized.scheme.PortletDisplaySelectItemsManager;
import com.pelnetro.ucap.platform.authorized.view.View;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.session.GlobalResourceType;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.unitaryportal.ChannelInfo;
import com.pelnetro.ucap.unitaryportal.OldPortal;
import com.pelnetro.ucap.unitaryportal.UnitaryPortal;
import com.pelnetro.ucap.unitaryportal.UnitaryPortalQuery;
import com.pelnetro.ucap.unitaryportal.manager.ChannelManager;
import com.pelnetro.ucap.unitaryportal.manager.UnitaryPortalManager;
import com.pelnetro.ucap.unitaryportal.utils.ChannelSourceType;
import com.pelnetro.ucap.util.Dom4jUtil;
import com.pelnetro.ucap.util.UcapRequest;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.axis.utils.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Every handler creates its own managers and XStream instances, so the two int fields (fixed
 * portal width and default channel height, both used only by the old-portal conversion) are the
 * only state shared between requests.
 */
public class UnitaryPortalAction implements IUcapAction
{
	private static final Log log = LogFactory.getLog(UnitaryPortalAction.class);
	
	//门户的宽度
	private int portalWidth = 998;
	// 列高默认值
	private int channelDefHeight = 250;
	
	/**
	 * Returns null when "act" is missing or empty, and the empty string when it names no known
	 * action. Handlers that return a boolean have it turned into "true" or "false" by
	 * concatenation with "".
	 */
	public Object execute(UcapRequest request) throws ActionException
	{
		// The session may be incomplete. savePortalInfo, getPortalInfo, getPortalList,
		// getPortalInfoById, setDefaultPortal and copyPortal check it themselves and answer null
		// or false, while the other handlers use it without a check.
		Session session = request.getSession();
		
		String act = request.getParameter("act");
		
		if (StringUtils.isEmpty(act))
		{
			return null;
		}
		
		// channelUnid is read by getChannelInfo and deleteChannel; portalUnid by the acts that
		// work on one portal. Either may be null when the parameter is absent.
		String channelUnid = request.getParameter("channelUnid");
		
		String portalUnid = request.getParameter("portalUnid");
		
		// inputDocument为传入的Xml，如:
		// <doc>
		//     <info>
		//         <portalInfo>
		//             <page>
		//                 <width></width>
		//                 <hGap></hGap>
		//                 <vGap></vGap>
		//                 <layout></layout>
		//             </page>
		//             <channels></channels>
		//             <auxiliaryLines></auxiliaryLines>
		//             <layoutLines></layoutLines>
		//         </portalInfo>
		//     </info>
		//     <name></name>
		// </doc>
		Document inputDocument = null;
		
		// The body is parsed only when one is present, so inputDocument stays null otherwise.
		// savePortalInfo and saveChannelInfo read it without a null check, which makes a request
		// body a precondition for those two acts.
		if (request.getInputStream() != null && !StringUtils.isEmpty(request.getInputStream()))
		{
			inputDocument = Dom4jUtil.getInstance().getXmlDocByInputStream(request);
		}
		
		String result = "";
		
		// Action names are matched with equals, so they are exact and case-sensitive, and the
		// first matching branch is the only one run.
		if (act.equals("savePortalInfo"))
		{
			// savePortalInfo处理，返回门户信息，如：<doc><unid></unid><name></name><belongToUsers></belongToUsers></doc>
			result = savePortalInfo(inputDocument, session);
		}
		else if (act.equals("getPortalInfo"))
		{
			// 获取门户信息
			result = getPortalInfo(session);
		}
		else if (act.equals("saveChannelInfo"))
		{
			// 保存Channel信息
			result = saveChannelInfo(inputDocument, session);
		}
		else if (act.equals("getChannelInfo"))
		{
			// 获取Channel信息
			result = getChannelInfo(channelUnid, session);
		}
		else if (act.equals("getPortalList"))
		{
			result = getPortalList(session);
		}
		else if (act.equals("deleteChannel"))
		{
			// The boolean handlers from here down answer "true" or "false"; getOldPortals,
			// verifyOldPortal and getChannelList already return strings, so the concatenation
			// leaves their text unchanged.
			result = channelDelete(channelUnid, session) + "";
		}
		else if (act.equals("setDefaultPortal"))
		{
			result = setDefaultPortal(portalUnid, session) + "";
		}
		else if (act.equals("getPortalInfoById"))
		{
			result = getPortalInfoById(portalUnid, session) + "";
		}
		else if (act.equals("deletePortal"))
		{
			result = deletePortal(portalUnid, session) + "";
		}
		else if (act.equals("getOldPortals"))
		{
			result = getOldPortals(session) + "";
		}
		else if (act.equals("verifyOldPortal"))
		{
			result = verifyOldPortal(portalUnid, session) + "";
		}
		else if (act.equals("oldPortalTransition"))
		{
			result = oldPortalTransition(portalUnid, session) + "";
		}
		else if (act.equals("getChannelList"))
		{
			result = getChannelList(session) + "";
		}
		else if (act.equals("copyPortal"))
		{
			result = copyPortal(portalUnid, session) + "";
		}
		
		return result;
	}
	
	/**
	 * 保存门户信息.
	 * 
	 * @param inputDocument
	 * @return
	 */
	private String savePortalInfo(Document inputDocument, Session session)
	{
		// Nothing is saved without a user and an application, because both unids are stamped onto
		// the portal below.
		if (session == null || session.getUser() == null || session.getApp() == null)
		{
			//返回错误提示
			return null;
		}
		
		String result = "";
		
		UnitaryPortalManager unitaryPortalManager = new UnitaryPortalManager();
		
		UnitaryPortal portal = new UnitaryPortal();
		
		// This XStream only deserialises the portal and channel classes. Aliasing "doc" maps the
		// request's root element straight onto UnitaryPortal fields.
		XStream xstream = createXStream();
		
		xstream.alias("doc", UnitaryPortal.class);
		
		// 把Xml串(InputStream)映射为UnitaryPortal对象
		portal = (UnitaryPortal) xstream.fromXML(inputDocument.asXML());
		
		// The raw portalInfo subtree is stored as a string in info, replacing whatever XStream
		// mapped there, and becomes "" when the node is absent. It must be set before
		// saveChannelFromPortalInfo runs, because that method parses info to find the channels to
		// save.
		Node infoNode = inputDocument.selectSingleNode("//doc/info/portalInfo");
		
		// Info信息,主要用于保存门户配置信息(节点portalInfo)
		portal.setInfo(infoNode == null ? "" : infoNode.asXML());
		
		// 同步Channel信息
		this.saveChannelFromPortalInfo(portal, session);
		
		String userUnid = session.getUser().getUnid();
		
		String appUnid = session.getApp().getUnid();
		
		// The two branches handle updates the same way and differ only for new portals. Statuses
		// other than 3 and 2 create a portal with an empty relsourceUnid, so it has no owning
		// user, while status 3 or 2 makes the current user its owner.
		int userStatus = session.getUser().getUserStatus();
		
		// 门户更新操作,新建的门户默认为停用状态
		if (userStatus != 3 && userStatus != 2)
		{
			// A non-empty unid means an existing portal, so it is saved with the isNew flag false
			// after its update user and time are stamped.
			if (portal.getUnid() != null && !portal.getUnid().equals(""))
			{
				portal.setUpdateDate(getCurrentDateTime());
				portal.setUpdateUser(userUnid);
				portal = unitaryPortalManager.saveUnitaryPortal(portal, session, false);
			}
			else
			{
				UnitaryPortal newPortal = new UnitaryPortal();
				// A new portal is copied into a fresh object through a JSON bean round trip. The
				// copy then gets the app, creator and creation time, empty update fields and the
				// disabled state before it is saved with isNew true.
				JSONObject portalJson = JSONObject.fromObject(portal);
				newPortal = (UnitaryPortal) JSONObject.toBean(portalJson, UnitaryPortal.class);
				newPortal.setBelongToApp(appUnid);
				newPortal.setRelsourceUnid("");
				newPortal.setCreateUser(userUnid);
				newPortal.setCreateDate(getCurrentDateTime());
				newPortal.setUpdateUser("");
				newPortal.setUpdateDate("");
				newPortal.setState(UnitaryPortal.STATE_DISABLE);
				portal = unitaryPortalManager.saveUnitaryPortal(newPortal, session, true);
			}
		}
		else {
			if (portal.getUnid() != null && !portal.getUnid().equals(""))
			{
				portal.setUpdateDate(getCurrentDateTime());
				portal.setUpdateUser(userUnid);
				portal = unitaryPortalManager.saveUnitaryPortal(portal, session, false);
			}
			else
			{
				UnitaryPortal newPortal = new UnitaryPortal();
				JSONObject portalJson = JSONObject.fromObject(portal);
				newPortal = (UnitaryPortal) JSONObject.toBean(portalJson, UnitaryPortal.class);
				// relsourceUnid is the owner field that getCurrentPortal and getPortalList query
				// by, so this portal becomes the current user's personal portal.
				newPortal.setRelsourceUnid(userUnid);
				newPortal.setBelongToApp(appUnid);
				newPortal.setCreateUser(userUnid);
				newPortal.setCreateDate(getCurrentDateTime());
				newPortal.setUpdateUser("");
				newPortal.setUpdateDate("");
				newPortal.setState(UnitaryPortal.STATE_DISABLE);
				portal = unitaryPortalManager.saveUnitaryPortal(newPortal, session, true);
			}
		}
		
		// 将保存后的portal对象串化为xml
		if (portal != null)
		{
			// The result stays "" when the manager returned no portal.
			xstream.alias("doc", UnitaryPortal.class);
			
			result = xstream.toXML(portal);
			
			// XStream escapes the XML held in the info string as text. These replacements turn it
			// back into markup so the client receives nested elements. &amp; is handled last, so
			// an info text "&lt;" that was serialised as "&amp;lt;" comes back as "&lt;" and not
			// as "<".
			result = result.replaceAll("&lt;", "<");
			result = result.replaceAll("&gt;", ">");
			result = result.replaceAll("&amp;", "&");
			
		}
		
		return result;
	}
	
	/**
	 * 保存Channel信息,更新UnitaryPortal中的info和channelUnids.
	 * 
	 * @return
	 */
	private String saveChannelFromPortalInfo(UnitaryPortal unitaryPortal, Session session)
	{
		// The returned XML is not used by savePortalInfo, which depends only on the changes this
		// method makes to unitaryPortal.
		String result = "";
		
		XStream xstream = new XStream(new DomDriver());
		
		Document infoDoc = null;
		
		try
		{
			// With an empty info, neither displayChannelUnids nor info is touched. Otherwise info
			// is rewritten from the same DOM after updateChannelList has written saved unids and
			// objects into its nodes, so the stored layout carries the new ids.
			if (unitaryPortal.getInfo() != null && !StringUtils.isEmpty(unitaryPortal.getInfo()))
			{
				// 将Info信息转换为Document
				infoDoc = DocumentHelper.parseText(unitaryPortal.getInfo());
				
				// 获取Xml中所有的channelInfo节点，来更新Channel
				List channellist = infoDoc.selectNodes("/portalInfo/channels/channelInfo");
				
				// displayChannelUnids becomes the comma-joined display unids of the top-level
				// channels only; unids of tabs inside multi-tab channels live in their parent
				// portlet's source.
				String newPortalChannelUnids = updateChannelList(channellist, session);
				unitaryPortal.setDisplayChannelUnids(newPortalChannelUnids);
				unitaryPortal.setInfo(infoDoc.getRootElement().asXML());
			}
		}
		catch (DocumentException e)
		{
			// On a parse or save failure the error is logged and the portal keeps its previous
			// info and displayChannelUnids, and the caller still goes on to save the portal.
			log.error(e);
			e.printStackTrace();
		} catch (Exception e) {
			log.error(e);
			e.printStackTrace();
		}
		
		xstream.alias("doc", UnitaryPortal.class);
		result = xstream.toXML(unitaryPortal);
		
		// &lt;等为转义 <等无需转义
		result = result.replaceAll("&lt;", "<");
		result = result.replaceAll("&gt;", ">");
		result = result.replaceAll("&amp;", "&");
		
		return result;
	}
	
	/**
	 * 更新Channel信息,及其子栏位.(如多页签)

	 * @param channellist
	 * @return
	 */
	private String updateChannelList(List channellist, Session session)

	{
		// Each channelInfo element goes through four steps: strip the sourceCn and sourceChannels
		// children, map portlet and portletDisplay to objects, save them through ChannelManager,
		// and write the saved objects back into the same element. Child tabs of a multi-tab
		// channel are saved first by recursion. The result is the comma-joined display unids in
		// document order, for example "d1,d2" for two channels.
		try
		{
			XStream xstream = createXStream();
			
			ChannelManager channelManager = new ChannelManager();
			
			// 更新成功后的新栏目ChannelId
			String newPortalChannelUnids = "";
			
			// Assumes the session has a user; savePortalInfo has already checked this before
			// calling here.
			String userUnid = session.getUser().getUnid();
			
			Iterator channelIter = channellist.iterator();
			while (channelIter.hasNext())
			{
				Portlet portlet = new Portlet();
				PortletDisplay portletDisplay = new PortletDisplay();
				ChannelInfo channelInfo = new ChannelInfo();
				
				Element element = (Element) channelIter.next();
				
				xstream.alias("portlet", Portlet.class);
				
				// 查找到节点名为portlet的元素
				Element portletElement = element.element("portlet");
				
				// A channelInfo node without a portlet child is skipped and adds nothing to the
				// returned unid list.
				if (portletElement == null)
				{
					continue;
				}
				
				// 暂时移除sourceCn节点,保存后再还原
				Element sourceCnEleTemp = (portletElement.element("sourceCn") != null ? portletElement.element("sourceCn") : null);
				
				String sourceCnXml = "";
				
				// The sourceCn text is kept in sourceCnXml and the element detached before
				// mapping. It is re-added after saving only when the saved ChannelInfo still has a
				// portlet.
				if (sourceCnEleTemp != null)
				{
					sourceCnXml = sourceCnEleTemp.getText();
					portletElement.remove(sourceCnEleTemp);
				}
				
				// 获取portlet节点下的style(样式）,判断是否是多页签
				String style = portletElement.elementText("style");
				
				// 用以保存拖入到多页签中的栏目Xml
				Element sourceChannelsEleTemp = (portletElement.element("sourceChannels") != null ? portletElement.element("sourceChannels") : null);
				
				// 从XML中删除多页签中的栏目Xml信息,防止对Xstream解析造成影响
				if (sourceChannelsEleTemp != null)
				{
					// The detached sourceChannels element is held in sourceChannelsEleTemp and
					// appended again after the portlet is rewritten, so the nested tab XML stays
					// in info.
					portletElement.remove(sourceChannelsEleTemp);
				}
				
				portlet = (Portlet) xstream.fromXML(portletElement.asXML());
				
				// 判断是否是多页签，是：(多页签样式)则递归更新其内部Channel
				if (style != null && style.equals(ChannelSourceType.MULTI_TAB) && sourceChannelsEleTemp != null)
				{
					// Children are saved before their parent so the parent's source can be set to
					// their new display unids; two children saved as "c1" and "c2" give source
					// "c1,c2". A child that is itself multi-tab recurses again.
					List childChannels = sourceChannelsEleTemp.elements("channelInfo");
					
					String newChildChannelUnids = updateChannelList(childChannels, session);
					
					portlet.setSource(newChildChannelUnids);
				}
				
				// PortletDisplay保存前的转换为对象
				xstream.alias("portletDisplay", PortletDisplay.class);
				// Without a portletDisplay element an empty PortletDisplay is used, so the channel
				// takes the new-channel path unless the portlet has a unid.
				Element portletDisplayElement = element.element("portletDisplay");
				
				if (portletDisplayElement != null)
				{
					portletDisplay = (PortletDisplay) xstream.fromXML(portletDisplayElement.asXML());
				}
				
				channelInfo.setPortlet(portlet);
				channelInfo.setPortletDisplay(portletDisplay);
				
				// 已存在的栏目：当前用户是栏目显示的创建者则更新栏目(不是portlet创建者时不更新portlet),否则新增栏目显示信息
				if ((portlet.getUnid() != null && !StringUtils.isEmpty(portlet.getUnid())) || (portletDisplay.getUnid() != null && !StringUtils.isEmpty(portletDisplay.getUnid())))
				{
					if ((portlet.getUnid() != null && !StringUtils.isEmpty(portlet.getUnid())) && (portletDisplay.getUnid() != null && !StringUtils.isEmpty(portletDisplay.getUnid())))
					{
						if ((portletDisplay.getCreator() != null && (portletDisplay.getCreator() == null || portletDisplay.getCreator().equals(userUnid))))
						{
							if (portlet.getCreator() != null && !portlet.getCreator().equals(userUnid))
							{
								channelInfo.setPortlet(null);
							}
							// 更新Channel
							channelInfo = channelManager.updateChannelInfo(channelInfo, session);
						}
						else
						{ // 用户不是Channel创建者,新增栏目
							channelInfo = channelManager.addChannelDisplayInfo(channelInfo, session);
						}
					}
					else if ((portlet.getUnid() != null && !StringUtils.isEmpty(portlet.getUnid())) && (portletDisplay.getUnid() == null || StringUtils.isEmpty(portletDisplay.getUnid())))
					{
						channelInfo = channelManager.addChannelDisplayInfo(channelInfo, session);
					}
				}
				// ChannelInfo不带Unid.即新增加的Channel
				else
				{
					// 新增ChannelInfo
					channelInfo = channelManager.addChannelInfo(channelInfo, session);
				}
				
				// 组成新的栏目Id串
				newPortalChannelUnids += channelInfo.getPortletDisplay().getUnid() + ",";
				
				xstream.alias("portlet", Portlet.class);
				
				// 把ChannelInfo中的portlet重新串化为Xml
				if(channelInfo.getPortlet() != null)
				{
					// The portlet element's children are replaced by the serialised saved portlet,
					// and sourceCn is appended after them. When the portlet was dropped above, the
					// element keeps its stripped content and gets no sourceCn.
					Document portletDoc = DocumentHelper.parseText(xstream.toXML(channelInfo.getPortlet()));
					portletElement.clearContent();
					portletElement.setContent(portletDoc.getRootElement().elements());
					
					// 添加sourceCn属性
					Element sourceCnEle = portletElement.addElement("sourceCn");
					sourceCnEle.setText(sourceCnXml);
				}
				
				// 还原sourceChannels节点
				if (sourceChannelsEleTemp != null)
				{
					// Re-added last, so sourceChannels follows sourceCn in the rebuilt portlet
					// element.
					portletElement.add(sourceChannelsEleTemp);
				}
				
				xstream.alias("portletDisplay", PortletDisplay.class);
				
				if(portletDisplayElement != null)
				{
					// The display element is rebuilt from the saved PortletDisplay, and its
					// channelUnid child is set to the portlet's unid, linking the two. This relies
					// on the serialised PortletDisplay having a channelUnid element.
					Document portletDisplayDoc = DocumentHelper.parseText(xstream.toXML(channelInfo.getPortletDisplay()));
					portletDisplayElement.clearContent();
					portletDisplayElement.setContent(portletDisplayDoc.getRootElement().elements());
					if(channelInfo.getPortlet() != null)
					{
						portletDisplayElement.element("channelUnid").setText(channelInfo.getPortlet().getUnid());
					}
				}
				
			}
			
			// 去除后面的"，"
			if (newPortalChannelUnids.indexOf(",") >= 0)
			{
				// Removes the trailing separator, for example "d1,d2," becomes "d1,d2". An empty
				// or fully skipped list returns "".
				newPortalChannelUnids = newPortalChannelUnids.substring(0, newPortalChannelUnids.length() - 1);
			}
			
			return newPortalChannelUnids;
		}
		catch (DocumentException e)
		{
			// A parse failure while rewriting any channel returns "" for the whole list, and
			// saveChannelFromPortalInfo then stores that as displayChannelUnids.
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * 批量删除Channel,将原栏目栏位中册除的栏目(newPortalChannelUnids中无)在View2Portlet中进行删除.
	 * 
	 * @param newPortalChannelUnids
	 * @param oldPortalChannelUnids
	 */
	private boolean batchDeleteChannel(String newPortalChannelUnids, String oldPortalChannelUnids, Session session)
	{
		// Works out which old unids are missing from the new list, loads each one's ChannelInfo
		// and passes them all to batchDeleteChannelInfo. An old unid is kept when it occurs
		// anywhere in the new string. With new "" and old "x,y", both x and y are deleted.
		List<ChannelInfo> delChannelInfos = new ArrayList<ChannelInfo>();
		
		String delPortalChannelUnids = "";
		
		ChannelManager channelManager = new ChannelManager();
		
		session.getUser().getUnid();
		
		String[] oldChannelUnids = oldPortalChannelUnids.split(",");
		
		for (int i = 0; i < oldChannelUnids.length; i++)
		{
			if (newPortalChannelUnids.indexOf(oldChannelUnids[i]) < 0)
			{
				delPortalChannelUnids += oldChannelUnids[i] + ",";
			}
		}
		
		// 去除后面的"，"
		if (delPortalChannelUnids.indexOf(",") >= 0)
		{
			delPortalChannelUnids = delPortalChannelUnids.substring(0, delPortalChannelUnids.length() - 1);
		}
		
		// Splitting "" gives one empty element, which the isEmpty check skips, so the manager then
		// gets an empty list.
		String[] deleteChannelUnids = delPortalChannelUnids.split(",");
		
		for (int i = 0; i < deleteChannelUnids.length; i++)
		{
			if (StringUtils.isEmpty(deleteChannelUnids[i]))
			{
				continue;
			}
			
			ChannelInfo channelInfoTemp = channelManager.getChannelInfo(deleteChannelUnids[i]);
			
			ChannelInfo delteChannelInfo = new ChannelInfo();
			
			// Unids with no stored channel are skipped. A found channel is copied into a fresh
			// ChannelInfo holding whichever of its portlet and display are non-null.
			if (channelInfoTemp != null)
			{
				if (channelInfoTemp.getPortlet() != null)
				{
					delteChannelInfo.setPortlet(channelInfoTemp.getPortlet());
				}
				if (channelInfoTemp.getPortletDisplay() != null)
				{
					delteChannelInfo.setPortletDisplay(channelInfoTemp.getPortletDisplay());
				}
				
				delChannelInfos.add(delteChannelInfo);
			}
		}
		
		return channelManager.batchDeleteChannelInfo(delChannelInfos, session);
	}
	
	/**
	 * getPortalInfo.
	 * 
	 * @return
	 */
	private String getPortalInfo(Session session)
	{
		// Returns null without a user and application; otherwise the current portal is chosen by
		// getCurrentPortal and refreshed with the latest channel data.
		if (session == null || session.getUser() == null || session.getApp() == null)
		{
			return null;
		}
		
		String result = "";
		
		UnitaryPortal unitaryPortal = getCurrentPortal(session);
		
		result = getNewestPortalInfo(unitaryPortal);
		
		return result;
	}
	
	/**
	 * 获取portal对应栏目的最新的数据,并将View2portlet中重新保存的栏目Xml数据整合到Portal的info信息中.
	 * 
	 * @param unitaryPortal
	 * @return
	 */
	private String getNewestPortalInfo(UnitaryPortal unitaryPortal)
	{
		// Loads the latest channel records for the portal's displayChannelUnids and rebuilds each
		// channelInfo node of info from them. This changes info only on the in-memory object and
		// saves nothing, then serialises the whole portal.
		String result = "";
		
		XStream xstream = new XStream(new DomDriver());
		
		if (unitaryPortal != null)
		{
			try
			{
				ChannelManager channelManager = new ChannelManager();
				
				// The map is keyed by display unid, which is the value read from each node's
				// portletDisplay/unid below.
				Map<String, ChannelInfo> channelInfos = channelManager.getChannelInfoMaps(unitaryPortal.getDisplayChannelUnids());
				
				// 将最新的栏目信息更新到Portal的info中
				if (!StringUtils.isEmpty(unitaryPortal.getInfo()))
				{
					Document infoDoc = DocumentHelper.parseText(unitaryPortal.getInfo());
					
					Element root = infoDoc.getRootElement();
					if (root == null)
					{
						// These early returns differ in shape: a null root gives "", and missing
						// channels gives the bare info XML, not the serialised portal.
						return "";
					}
					
					Element channels = root.element("channels");
					if (channels == null)
					{
						return unitaryPortal.getInfo();
					}
					
					// 获取所有Channel
					List channelInfoList = channels.elements("channelInfo");
					if (channelInfoList == null)
					{
						return unitaryPortal.getInfo();
					}
					
					for (int i = 0; i < channelInfoList.size(); i++)
					{
						// Each channel has its own try, so a bad node is left as far as it was
						// processed and the rest still refresh. A node with no portletDisplay, for
						// example, throws at the unid read and stays unchanged.
						try
						{
							// 获取当前栏目的老Xml
							Element channelInfoEle = (Element) channelInfoList.get(i);
							
							Element portletOldEle = channelInfoEle.element("portlet");
							
							Element portletDisplayOldEle = channelInfoEle.element("portletDisplay");
							
							// portletDisplay的唯一标识
							String channelUnid = portletDisplayOldEle.elementText("unid");
							
							String sourceChannelsXml = "";
							// 如果是多页签栏目
							if (portletOldEle.element("sourceChannels") != null && portletOldEle.elementText("style") != null && portletOldEle.elementText("style").equals(ChannelSourceType.MULTI_TAB))
							{
								Element sourceChannels = portletOldEle.element("sourceChannels");
								
								String displayChannelUnids = portletOldEle.elementText("source");
								if (!StringUtils.isEmpty(displayChannelUnids))
								{
									sourceChannels.clearContent();
									String[] displayChannelUnidStrings = displayChannelUnids.split(",");
									for (int j = 0; j < displayChannelUnidStrings.length; j++)
									{
										Element channelInfoEleTmp = sourceChannels.addElement("channelInfo");
										ChannelInfo multichannelInfo = channelManager.getChannelInfo(displayChannelUnidStrings[j]);
										if (multichannelInfo == null)
										{
											sourceChannels.remove(channelInfoEleTmp);
											continue;
										}
										
										xstream.alias("portlet", Portlet.class);
										Document docTemp = DocumentHelper.parseText(xstream.toXML(multichannelInfo.getPortlet()));
										
										// 添加SourceCn属性,作为多页签的名称
										String sourceCn = getSourceCn(multichannelInfo.getPortlet());
										Element elementSouceCn = docTemp.getRootElement().addElement("sourceCn");
										elementSouceCn.setText(sourceCn);
										
										channelInfoEleTmp.add(docTemp.getRootElement());
										
										// PortletDisplay最新数据
										xstream.alias("portletDisplay", PortletDisplay.class);
										docTemp = DocumentHelper.parseText(xstream.toXML(multichannelInfo.getPortletDisplay()));
										
										channelInfoEleTmp.add(docTemp.getRootElement());
										
									}
									
									// The rebuilt tabs are kept as a string because the old
									// portlet element, which contains them, is removed below. They
									// are parsed again and attached to the new portlet.
									sourceChannelsXml = sourceChannels.asXML();
								}
							}
							
							// Channels whose unid has no fresh record keep their old XML. With an
							// empty unid, the old portlet and portletDisplay are removed and
							// nothing replaces them.
							if (!StringUtils.isEmpty(channelUnid) && channelInfos.get(channelUnid) == null)
							{
								continue;
							}
							
							// 删除老的portlet和portletDisplay
							if (portletOldEle != null)
							{
								channelInfoEle.remove(portletOldEle);
							}
							
							if (portletDisplayOldEle != null)
							{
								channelInfoEle.remove(portletDisplayOldEle);
							}
							
							// 添加最新的portlet和portletDisplay
							if (!StringUtils.isEmpty(channelUnid))
							{
								// Portlet最新数据
								xstream.alias("portlet", Portlet.class);
								Portlet portletTemp = channelInfos.get(channelUnid).getPortlet();
								
								Document docTemp = DocumentHelper.parseText(xstream.toXML(portletTemp));
								
								// Only non-multi-tab portlets get a sourceCn name. A multi-tab
								// portlet gets the rebuilt sourceChannels instead, and only when
								// some tab was found.
								if (portletTemp != null && portletTemp.getStyle() != null && !portletTemp.getStyle().equals(ChannelSourceType.MULTI_TAB) )
								{
									// 添加SourceCn属性
									String sourceCn = getSourceCn(portletTemp);
									Element elementSouceCn = docTemp.getRootElement().addElement("sourceCn");
									elementSouceCn.setText(sourceCn);
								}
								else if (!StringUtils.isEmpty(sourceChannelsXml))
								{
									docTemp.getRootElement().add(DocumentHelper.parseText(sourceChannelsXml).getRootElement());
								}
								
								channelInfoEle.add(docTemp.getRootElement());
								
								// PortletDisplay最新数据
								xstream.alias("portletDisplay", PortletDisplay.class);
								PortletDisplay portletDisplayTemp = channelInfos.get(channelUnid).getPortletDisplay();
								docTemp = DocumentHelper.parseText(xstream.toXML(portletDisplayTemp));
								channelInfoEle.add(docTemp.getRootElement());
							}
							

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					unitaryPortal.setInfo(root.asXML());
				}
				
			}
			catch (DocumentException e)
			{
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// 将最新信息Portal对象Xml序列化
		xstream.alias("doc", UnitaryPortal.class);
		
		result = xstream.toXML(unitaryPortal);
		
		// 转换回相应的转义字符
		result = result.replaceAll("&lt;", "<");
		result = result.replaceAll("&gt;", ">");
		result = result.replaceAll("&amp;", "&");
		
		return result;
	}
	
	/**
	 * 获取栏目的来源名称.
	 * 
	 * @param portlet
	 * @return
	 */
	private String getSourceCn(Portlet portlet)
	{
		// Returns "" when the portlet, its source type or its source is missing, and also for
		// source types other than the two handled here.
		String result = "";
		
		if (portlet == null || portlet.getSourceType() == null || portlet.getSource() == null || StringUtils.isEmpty(portlet.getSource()))
		{
			return result;
		}
		
		// Looks the source id up in the "view" resource cache and takes the view whose unid equals
		// its punid; when several match, the last one wins. An empty cache entry returns the raw
		// source id instead of a name.
		if (portlet.getSourceType().equals("01"))
		// 视图
		{
			View sourceView = null;
			
			ResourceContext rc = ResourceContext.newInstance();
			try
			{
				ResourceCache cache = rc.getResourceCache("view");
				List list = (List) cache.getResource(portlet.getSource());
				
				if (list == null || list.size() == 0)
				{
					return portlet.getSource();
				}
				
				for (int i = 0; i < list.size(); i++)
				{
					View tmpView = (View) list.get(i);
					if (tmpView.getUnid().equals(tmpView.getPunid()))
					{
						sourceView = tmpView;
					}
				}
				
				result = sourceView.getName();
				
			}
			catch (ResourceException e)
			{
				// A cache failure is logged and leaves the name as "".
				log.error(e);
				e.printStackTrace();
			}
		}
		
		if (portlet.getSourceType().equals("05"))
		// 平台资源
		{
			result = GlobalUtils.getDisplayName(GlobalResourceType.ShortCuts, null, portlet.getSource());
		}
		
		return result;
	}
	
	/**
	 * 获取当前用户门户.
	 * 
	 * @param session
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private UnitaryPortal getCurrentPortal(Session session)
	{
		// Fallback order: first an enabled portal the user owns in this app, then enabled unowned
		// portals of this app for any of the user's roles, then enabled portals with neither owner
		// nor app. The first hit of the first non-empty stage is returned, or null when all three
		// are empty.
		UnitaryPortal result = null;
		
		UnitaryPortalManager unitaryPortalManager = new UnitaryPortalManager();
		
		UnitaryPortalQuery queryObj = new UnitaryPortalQuery();
		
		// Roles must be non-null even when the user's own portal would be found first.
		if (session == null || session.getUser() == null || session.getUser().getUnid() == null || session.getApp() == null || session.getApp().getUnid() == null || session.getUser().getRoles() == null)
		{
			return null;
		}
		
		queryObj.setRelsourceUnid(session.getUser().getUnid());
		queryObj.setState(UnitaryPortal.STATE_ENABLED);
		queryObj.setBelongToApp(session.getApp().getUnid());
		List<UnitaryPortal> currentUserPortal = null;
		try
		{
			currentUserPortal = unitaryPortalManager.doFindByAny(queryObj);
		}
		catch (ManageException e)
		{
			e.printStackTrace();
		}
		

		
		// 查询到当前用户设置了门户，则返回门户信息
		if (currentUserPortal != null && currentUserPortal.size() > 0)
		{
			result = currentUserPortal.get(0);
		}
		else
		{
			// 判断当前用户在应用范围内,是否有该用户的独有的或者归属他的角色的默认门户
			queryObj = new UnitaryPortalQuery();
			
			// 当前用户的归属角色默认门户
			List<UnitaryPortal> currentRolePortal = new ArrayList<UnitaryPortal>();
			
			queryObj.setState(UnitaryPortal.STATE_ENABLED);
			
			queryObj.setBelongToApp(session.getApp().getUnid());
			
			// 归属用户字段为空的说明为是类型的门户
			queryObj.setRelsourceUnidIsNull(true);
			
			String userRoles = session.getUser().getRoles();
			
			String[] userRoleIds = userRoles.split(",");
			
			// One query per role, reusing the same query object with only the role filter changed.
			// Results are concatenated in role order, so with roles "r1,r2" a portal matching r1
			// comes first, and a portal matching both roles is listed twice. A failing role query
			// is printed and skipped.
			for (int i = 0; i < userRoleIds.length; i++)
			{
				queryObj.setBelongToRolesLike(userRoleIds[i]);
				List<UnitaryPortal> rolePortals = null;
				try
				{
					rolePortals = unitaryPortalManager.doFindByAny(queryObj);
					
					if (rolePortals != null)
					{
						currentRolePortal.addAll(rolePortals);
					}
					
				}
				catch (ManageException e)
				{
					e.printStackTrace();
				}
			}
			
			// 存在符合角色的默认门户
			if (currentRolePortal != null && currentRolePortal.size() > 0)
			{
				// 返回数据集合中的第一条门户数据
				result = currentRolePortal.get(0);
			}
			else
			{
				// 使用系统默认的门户信息
				queryObj = new UnitaryPortalQuery();
				
				queryObj.setState(UnitaryPortal.STATE_ENABLED);
				
				// 归属用户字段为空的说明为是类型的门户
				queryObj.setRelsourceUnidIsNull(true);
				
				// 归属应用字段为空说明为系统默认门户,否则为应用专有的默认门户
				queryObj.setBelongToAppIsNull(true);
				
				List<UnitaryPortal> defaultPortal = null;
				try
				{
					defaultPortal = unitaryPortalManager.doFindByAny(queryObj);
				}
				catch (ManageException e)
				{
					e.printStackTrace();
				}
				
				if (defaultPortal != null && defaultPortal.size() > 0)
				{
					// 返回数据集合中的第一条门户数据
					result = defaultPortal.get(0);
				}
			}
		}
		return result;
	}
	
	/**
	 * 保存Channel信息,并返回对应的Channel.
	 * 
	 * @return
	 */
	private String saveChannelInfo(Document inputDocument, Session session)
	{
		// 返回xml片断，<channelInfo><portlet>…</portlet><portletDisplay>…</portletDisplay></channelInfo>
		StringBuffer result = new StringBuffer();
		
		// Builds the response by hand so that the saved portlet and portletDisplay sit side by
		// side inside one channelInfo element.
		result.append("<channelInfo>");
		
		// The leading // matches a channelInfo anywhere in the body, and the first match is used.
		Node portletNode = inputDocument.selectSingleNode("//channelInfo/portlet");
		
		Node portletDisplayNode = inputDocument.selectSingleNode("//channelInfo/portletDisplay");
		
		Portlet portlet = new Portlet();
		PortletDisplay portletDisplay = new PortletDisplay();
		
		ChannelManager channelManager = new ChannelManager();
		
		if (portletNode != null)
		{
			XStream xstream = createXStream();
			
			xstream.alias("portlet", Portlet.class);
			
			String portletXml = portletNode.asXML();
			
			try
			{
				// sourceCn is removed before mapping to Portlet. If re-parsing fails, the original
				// XML, still holding sourceCn, is mapped instead.
				Document docTemp = DocumentHelper.parseText(portletNode.asXML());
				Element eleTemp = docTemp.getRootElement().element("sourceCn");
				docTemp.getRootElement().remove(eleTemp);
				portletXml = docTemp.getRootElement().asXML();
			}
			catch (DocumentException e)
			{
				e.printStackTrace();
			}
			
			
			portlet = (Portlet) xstream.fromXML(portletXml);
		}
		
		if (portletDisplayNode != null)
		{
			XStream xstream = createXStream();
			
			xstream.alias("portletDisplay", PortletDisplay.class);
			
			portletDisplay = (PortletDisplay) xstream.fromXML(portletDisplayNode.asXML());
		}
		
		ChannelInfo channelInfo = new ChannelInfo();
		channelInfo.setPortlet(portlet);
		channelInfo.setPortletDisplay(portletDisplay);
		
		// 判断Unid是否为空,如果Unid为空,说明不是编辑栏目(管理员权限)Channel而是新增栏目并保存,如果Unid不为空,说明是编辑栏目,更新
		if (portletDisplay.getUnid() != null && !StringUtils.isEmpty(portletDisplay.getUnid()))
		{
			channelInfo = channelManager.updateChannelInfo(channelInfo, session);
		}
		else
		{
			channelInfo = channelManager.addChannelInfo(channelInfo, session);
		}
		
		// 组织返回的xml结构
		XStream xstream = new XStream(new DomDriver());
		
		// 新的portlet xml
		xstream.alias("portlet", Portlet.class);
		
		// Serialised with a plain XStream and with no sourceCn added, unlike the output of
		// getChannelInfo.
		result.append(xstream.toXML(channelInfo.getPortlet()));
		
		// 新的channelDisplay xml
		xstream.alias("portletDisplay", PortletDisplay.class);
		
		result.append(xstream.toXML(channelInfo.getPortletDisplay()));
		
		result.append("</channelInfo>");
		
		return result.toString();
	}
	
	/**
	 * 获取Channel信息.
	 * 
	 * @param channelUnid Channel的唯一标识(portletDisplay的unid)
	 * @return
	 */
	private String getChannelInfo(String channelUnid, Session session)
	{
		// An empty unid returns "", an unknown unid returns an empty channelInfo element, and an
		// exception returns whatever had been appended up to that point.
		StringBuffer result = new StringBuffer();
		
		if (channelUnid == null || StringUtils.isEmpty(channelUnid))
		{
			return "";
		}
		
		try
		{
			XStream xstream = new XStream(new DomDriver());
			
			ChannelManager channelManager = new ChannelManager();
			
			// Channel信息
			result.append("<channelInfo>");
			
			ChannelInfo channelInfo = channelManager.getChannelInfo(channelUnid);
			
			if (channelInfo == null)
			{
				result.append("</channelInfo>");
				return result.toString();
			}
			
			// 转换为xml
			xstream.alias("portlet", Portlet.class);
			String portletXmlStr = xstream.toXML(channelInfo.getPortlet());
			
			Document portletDoc = DocumentHelper.parseText(portletXmlStr);
			
			// For a multi-tab portlet, each non-empty unid in its source is rendered by a
			// recursive call, and that call's portlet and portletDisplay are copied under a new
			// sourceChannels element. An unknown tab gives an empty channelInfo, and nested
			// multi-tab channels nest in the same way.
			if (channelInfo.getPortlet() != null && channelInfo.getPortlet().getStyle() != null && channelInfo.getPortlet().getStyle().equals(ChannelSourceType.MULTI_TAB) && channelInfo.getPortlet().getSource() != null)
			{
				// 多页签:将source中各子栏目的信息添加到sourceChannels元素中
				String source = channelInfo.getPortlet().getSource();
				String[] sources = source.split(",");
				
				Element sourceChannelsEle = portletDoc.getRootElement().addElement("sourceChannels");
				
				for (int i = 0; i < sources.length; i++)
				{
					if (StringUtils.isEmpty(sources[i]))
					{
						continue;
					}
					
					// 多页签栏目
					Element channelInfoEle = sourceChannelsEle.addElement("channelInfo");
					
					Document childDoc = DocumentHelper.parseText(getChannelInfo(sources[i], session));
					
					channelInfoEle.setContent(childDoc.getRootElement().elements());
				}
				
			}
			
			// 添加SourceCn属性
			String sourceCn = getSourceCn(channelInfo.getPortlet());
			
			// sourceCn is added after any sourceChannels, as the display name shown for the
			// channel.
			Element elementSouceCn = portletDoc.getRootElement().addElement("sourceCn");
			elementSouceCn.setText(sourceCn);
			
			result.append(portletDoc.getRootElement().asXML());
			
			// PortletDisplay
			xstream.alias("portletDisplay", PortletDisplay.class);
			
			result.append(xstream.toXML(channelInfo.getPortletDisplay()));
			
			result.append("</channelInfo>");
			
		}
		catch (DocumentException e)
		{
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result.toString();
	}
	
	/**
	 * 根据当前应用获取相应的门户信息(用于门户管理).
	 * 
	 * @param session
	 * @return
	 */
	private String getPortalList(Session session)
	{
		// Lists portals for management. The session must hold a user and an application with
		// unids, or null is returned.
		String result = "";
		
		UnitaryPortalManager upm = new UnitaryPortalManager();
		
		UnitaryPortalQuery portalQuery = new UnitaryPortalQuery();
		
		if (session == null || session.getUser() == null || session.getUser().getUnid() == null || session.getApp() == null || session.getApp().getUnid() == null)
		{
			return null;
		}
		
		// Statuses other than 3 and 2 see unowned portals with no app plus unowned portals of the
		// current app. Status 3 or 2 sees only portals in this app that the user both owns and
		// created.
		if (session.getUser().getUserStatus() != 3 && session.getUser().getUserStatus() != 2)
		{
			List<UnitaryPortal> adminPortals = new ArrayList<UnitaryPortal>();
			
			//需要显示出系统级的
			portalQuery.setBelongToAppIsNull(true);
			portalQuery.setRelsourceUnidIsNull(true);
			
			try
			{
				List<UnitaryPortal> portalList = upm.doFindByAny(portalQuery);
				
				if (portalList != null && portalList.size() > 0)
				{
					adminPortals.addAll(portalList);
				}
			}
			catch (ManageException e)
			{
				e.printStackTrace();
			}
			
			//需要显示出应用对应的
			portalQuery = new UnitaryPortalQuery();
			
			portalQuery.setBelongToApp(session.getApp().getUnid());
			portalQuery.setRelsourceUnidIsNull(true);
			
			try
			{
				List<UnitaryPortal> portalList = upm.doFindByAny(portalQuery);
				
				if (portalList != null && portalList.size() > 0)
				{
					adminPortals.addAll(portalList);
				}
			}
			catch (ManageException e)
			{
				e.printStackTrace();
			}
			
			// Both calls pass containInfo true, so each portal's info XML is included.
			result = portalListToXml(adminPortals, true);
		}
		else
		{
			portalQuery.setBelongToApp(session.getApp().getUnid());
			portalQuery.setRelsourceUnid(session.getUser().getUnid());
			// 只有创建者归属用户时才可以操作此门户
			portalQuery.setCreateUser(session.getUser().getUnid());
			try
			{
				List<UnitaryPortal> portalList = upm.doFindByAny(portalQuery);
				
				result = portalListToXml(portalList, true);
			}
			catch (ManageException e)
			{
				e.printStackTrace();
			}
		}
		
		
		
		// A failed query, or a null list from portalListToXml, ends up as "<doc></doc>" so the
		// caller always receives a document.
		if (result == null || result.equals(""))
		{
			result = "<doc></doc>";
		}
		
		result = result.replaceAll("&lt;", "<");
		result = result.replaceAll("&gt;", ">");
		result = result.replaceAll("&amp;", "&");
		return result;
	}
	
	/**
	 * 门户列表转化成Xml.
	 * 
	 * @param portalList
	 * @return
	 */
	private String portalListToXml(List<UnitaryPortal> portalList, boolean containInfo)
	{
		// Returns null for a null list. With containInfo false, info is cleared on the caller's
		// own objects, not on copies, before each portal's toXml is appended.
		StringBuffer result = new StringBuffer();
		
		result.append("<doc>");
		
		if (portalList == null)
		{
			return null;
		}
		for (int i = 0; i < portalList.size(); i++)
		{
			// 管理用查询，不返回Info的数据
			if (!containInfo)
			{
				portalList.get(i).setInfo("");
			}
			
			result.append(portalList.get(i).toXml());
			
		}
		
		result.append("</doc>");
		
		return result.toString();
	}
	
	private boolean channelDelete(String displayChannelUnid, Session session)
	{
		// Passing "" as the new list marks every unid in the comma-separated argument for
		// deletion.
		return batchDeleteChannel("", displayChannelUnid, session);
	}
	
	private boolean setDefaultPortal(String portalUnid, Session session)
	{
		// Collects every other portal the user owns in this app, in any state, as a quoted list:
		// owned A, B, C with B chosen gives "'A','C'". The manager gets that list together with
		// the chosen unid.
		boolean result = false;
		
		UnitaryPortalManager unitaryPortalManager = new UnitaryPortalManager();
		
		UnitaryPortalQuery queryObj = new UnitaryPortalQuery();
		
		if (session == null || session.getUser() == null || session.getUser().getUnid() == null || session.getApp() == null || session.getApp().getUnid() == null || session.getUser().getRoles() == null)
		{
			return result;
		}
		// 1.更新所有非该unid关闭
		queryObj.setRelsourceUnid(session.getUser().getUnid());
		queryObj.setBelongToApp(session.getApp().getUnid());
		List<UnitaryPortal> currentUserPortal = null;
		try
		{
			currentUserPortal = unitaryPortalManager.doFindByAny(queryObj);
		}
		catch (ManageException e)
		{
			e.printStackTrace();
		}
		
		String disablePortalUnids = "";
		
		for (int i = 0; i < currentUserPortal.size(); i++)
		{
			UnitaryPortal portal = currentUserPortal.get(i);
			if (portal != null && portal.getUnid() != null && !portal.getUnid().equals(portalUnid))
			{
				disablePortalUnids += "'" + portal.getUnid() + "',";
			}
		}
		
		if (!disablePortalUnids.equals(""))
		{
			disablePortalUnids = disablePortalUnids.substring(0, disablePortalUnids.length() - 1);
		}

		result = unitaryPortalManager.setDefaultPortal(portalUnid, disablePortalUnids, session);
		
		return result;
	}
	
	private String getPortalInfoById(String portalUnid, Session session)
	{
		// Looks the portal up by unid alone, with no owner or app filter, and returns "" when no
		// portal matches.
		if (session == null || session.getUser() == null || session.getApp() == null)
		{
			return null;
		}
		
		String result = "";
		
		UnitaryPortalManager unitaryPortalManager = new UnitaryPortalManager();
		
		UnitaryPortalQuery queryObj = new UnitaryPortalQuery();
		
		List<UnitaryPortal> portalList = null;
		try
		{
			queryObj.setUnid(portalUnid);
			portalList = unitaryPortalManager.doFindByAny(queryObj);
		}
		catch (ManageException e)
		{
			e.printStackTrace();
		}
		
		if (portalList != null && portalList.size() > 0)
		{
			// 返回数据集合中的第一条门户数据
			result = getNewestPortalInfo(portalList.get(0));
		}
		
		return result;
	}
	
	private boolean deletePortal(String portalUnid, Session session)
	{
		boolean result = false;
		
		UnitaryPortalManager unitaryPortalManager = new UnitaryPortalManager();
		
		// No session check is made here; permission and existence handling is left to the manager.
		result = unitaryPortalManager.deletePortal(portalUnid, session);
		
		return result;
	}
	
	private String getCurrentDateTime()
	{
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe. It
		// formats the current time in 24-hour form in the JVM's default time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(new Date());
	}
	
	/**
	 * 创建仅允许门户及栏目相关类型的XStream实例.
	 * 
	 * @return
	 */
	private XStream createXStream()
	{
		// After setupDefaultSecurity, only these three classes and XStream's default allowed types
		// can be deserialised, and any other class named in the XML makes fromXML throw. Every
		// fromXML call on request data in this class uses this factory, and aliases still have to
		// be added on each instance.
		XStream xstream = new XStream(new DomDriver());
		XStream.setupDefaultSecurity(xstream);
		xstream.allowTypes(new Class[] { UnitaryPortal.class, Portlet.class, PortletDisplay.class });
		return xstream;
	}
	
	/**
	 * 获取旧版门户并按应用分类返回
	 * @param session
	 * @return
	 */
	private String getOldPortals(Session session)
	{
		// Groups portals into app elements by app name, opening a new group whenever the name
		// changes from the previous portal. This relies on the manager returning portals of one
		// app next to each other, since a name that reappears later opens a second group.
		StringBuffer result = new StringBuffer();
		result.append("<doc>");
		UnitaryPortalManager unitaryPortalManager = new UnitaryPortalManager();
		try
		{
			List<OldPortal> allOldPortals = unitaryPortalManager.getOldPortals(session);
			if (allOldPortals != null && allOldPortals.size() > 0)
			{
				String appName = "";
				for (int i = 0; i < allOldPortals.size(); i++)
				{
					OldPortal oldPortal = allOldPortals.get(i);
					if (!appName.equals(oldPortal.getAppName()))
					{
						// The first group has nothing to close; the final group is closed after
						// the loop.
						if (!appName.equals(""))
						{
							result.append("</app>");
						}
						appName = oldPortal.getAppName();
						result.append("<app displayName=\"" + Utils.escapeXmlAttr(appName) + "\">");
					}
					String portalName = oldPortal.getName();
					if (StringUtils.isEmpty(portalName))
					{
						portalName = "未命名";
					}
					// displayName adds the user name in brackets when one is set, for example name
					// "Home" with user "u1" gives "Home(u1)". getUserName is assumed to be
					// non-null.
					result.append("<layout unid=\"" + oldPortal.getUnid() + "\" " + 
							"name=\"" + Utils.escapeXmlAttr(portalName) + "\" " + 
							"displayName=\""+ Utils.escapeXmlAttr(portalName + (oldPortal.getUserName().equals("") ? "" : ("(" + oldPortal.getUserName() + ")"))) + "\" " + 
							"userName=\"" + Utils.escapeXmlAttr(oldPortal.getUserName()) + "\" " + 
							"belongToUsers=\"" + oldPortal.getBelongToUsers() + "\" " +
							"/>");
				}
				result.append("</app>");
			}
		} catch (ManageException e)
		{
			e.printStackTrace();
		}
		result.append("</doc>");
		return result.toString();
	}
	
	/**
	 * 根据门户id获取列表明细
	 * @param portalUnid
	 * @param session
	 * @return
	 */
	private String verifyOldPortal(String portalUnid, Session session) 
	{
		// isRepeat is true only when exactly one new-format portal already uses this unid. The
		// rest lists the old portal's channels by name under autoHeight and embellish.
		StringBuffer result = new StringBuffer();
		result.append("<doc>");
		UnitaryPortalManager unitaryPortalManager = new UnitaryPortalManager();
		try
		{
			UnitaryPortalQuery queryPortal = new UnitaryPortalQuery();
			queryPortal.setUnid(portalUnid);
			List<UnitaryPortal> unitaryPortals = unitaryPortalManager.doFindByAny(queryPortal);
			if (unitaryPortals != null && unitaryPortals.size() == 1)
			{
				result.append("<isRepeat>true</isRepeat>");
			}
			else
			{
				result.append("<isRepeat>false</isRepeat>");
			}
			// Only the first matching old record's column contents are examined; with no record
			// the contents stay "".
			List<OldPortal> oldPortals = unitaryPortalManager.doFindOldPortal(portalUnid);
			String contents = "";
			if (oldPortals != null && oldPortals.size() > 0)
			{
				contents = oldPortals.get(0).getColumnContents();
			}
			// 从栏目信息中解析出旧版栏目，判断条件：框体样式配置为自适应、栏目修饰
			ChannelManager channelManager = new ChannelManager();
			List<ChannelInfo> channelInfos = channelManager.getChannelInfoList(contents);
			List<ChannelInfo> autoHeightInfos = new ArrayList<ChannelInfo>();/*自适应栏目*/
			List<ChannelInfo> embellishInfos = new ArrayList<ChannelInfo>();/*栏目修饰栏目*/
			if(channelInfos != null)
			{
				for(int i = 0; i < channelInfos.size(); i++)
				{
					ChannelInfo channelInfo = channelInfos.get(i);
					if(channelInfo.getPortletDisplay() != null && channelInfo.getPortlet() != null)
					{
						// 获取自适应栏目
						int height = channelInfo.getPortletDisplay().getChannelHeight();
						if(height == 0)
						{
							autoHeightInfos.add(channelInfo);
						}
						// 获取栏目修饰栏目
						String embellish = channelInfo.getPortlet().getEmbellish();
						// A channel can appear in both lists, since the height and embellish
						// checks are independent.
						if(embellish != null && !embellish.equals(""))
						{
							embellishInfos.add(channelInfo);
						}
					}
				}
			}
			result.append("<autoHeight>");
			for(int i = 0; i < autoHeightInfos.size(); i++)
			{
				result.append("<channel>");
				result.append("<name>" + autoHeightInfos.get(i).getPortletDisplay().getChannelName() + "</name>");
				result.append("</channel>");
			}
			result.append("</autoHeight>");
			result.append("<embellish>");
			// 栏目修饰配置，在单栏没有，把所有的含有栏目修饰的栏目都查找出来。
			for(int i = 0; i < embellishInfos.size(); i++)
			{
				result.append("<channel>");
				result.append("<name>" + embellishInfos.get(i).getPortletDisplay().getChannelName() + "</name>");
				result.append("</channel>");
			}
			result.append("</embellish>");
		} catch (ManageException e)
		{
			e.printStackTrace();
		}
		result.append("</doc>");
		return result.toString();
	}
	
	/**
	 * 将旧版单栏信息转换为保存新版单栏时所需的格式，并保存在Portal内
	 * @param portalUnid
	 * @param session
	 * @return
	 */
	private boolean oldPortalTransition(String portalUnid, Session session) 
	{
		// Rebuilds each old record with this unid as a new-format portal that keeps the same unid
		// and is saved disabled. Returns true once the loop finishes, including when the list is
		// empty. ManageException or DocumentException gives false, and any other exception leaves
		// execute.
		boolean result = false;
		UnitaryPortalManager upm = new UnitaryPortalManager();
		ChannelManager channelManager = new ChannelManager();
		XStream xstream = new XStream(new DomDriver());
		try
		{
			List<OldPortal> oldPortals = upm.doFindOldPortal(portalUnid);
			if(oldPortals == null)
			{
				return false;
			}
			for(int i = 0; i < oldPortals.size(); i++)
			{
				OldPortal oldPortal = oldPortals.get(i);
				/*
				 * 根据旧版门户的列宽和栏目信息构建新版Info,保存栏目、网格相关信息
				 * 
				 * hGap:栏目间间隙，单位像素
				 * vGap:栏位间间隙，单位像素
				 * auxiliaryLines:辅助线，空
				 * layoutLines:布局线，每个布局线记录其左侧各列宽度累计的座标位置(单位像素)
				 * */
				Document newPortalInfo = DocumentHelper.createDocument();
				// Element 0 is the layout string such as "25_50_25", and element 1 is the int[] of
				// column pixel widths used for positions and layout lines.
				List<Object> layoutInfo = getLayoutInfo(oldPortal, portalWidth);
				

				// info
				Element root = newPortalInfo.addElement("portalInfo");
				// page
				Element page = root.addElement("page");
				// width
				Element width = page.addElement("width");
				// The 5 and 10 pixel gaps match the offsets that getChannelsPositon applies: x
				// plus 5, width minus 10, and 10 above each channel.
				width.setText(portalWidth + "");
				// hGap
				Element hGap = page.addElement("hGap");
				hGap.setText("5");
				// vGap
				Element vGap = page.addElement("vGap");
				vGap.setText("10");
				// layout
				if (layoutInfo != null)
				{
					Element layout = page.addElement("layout");
					layout.setText(layoutInfo.get(0).toString());
				}
				// channels
				Element channels = root.addElement("channels");
				
				// 栏目座标及宽高集
				Map<String, Map<String, Integer>> channelPositions = getChannelsPositon(oldPortal.getColumnContents(), (int[])layoutInfo.get(1));
				
				// 由信息获取所有栏目
				List<ChannelInfo> channelInfos = channelManager.getChannelInfoList(oldPortal.getColumnContents());
				
				// channel
				for(int j = 0; j < channelInfos.size(); j++)
				{
					ChannelInfo channel = channelInfos.get(j);
					
					Element channelInfo = channels.addElement("channelInfo");
					
					Element cWidth = channelInfo.addElement("width");
					Element cHeight = channelInfo.addElement("height");
					Element cX = channelInfo.addElement("x");
					Element cY = channelInfo.addElement("y");
					Element cBottom = channelInfo.addElement("bottom");
					Element cTop = channelInfo.addElement("top");
					Element cRight = channelInfo.addElement("right");
					Element cLeft = channelInfo.addElement("left");
					
					// Each channel's geometry is found by its display unid, so every channel
					// returned by getChannelInfoList must have an entry keyed by the same unid
					// taken from the column contents.
					cWidth.setText(channelPositions.get(channel.getPortletDisplay().getUnid()).get("w") + "");
					cHeight.setText(channelPositions.get(channel.getPortletDisplay().getUnid()).get("h") + "");
					cX.setText(channelPositions.get(channel.getPortletDisplay().getUnid()).get("x") + "");
					cY.setText(channelPositions.get(channel.getPortletDisplay().getUnid()).get("y") + "");
					cBottom.setText("1");
					cTop.setText("1");
					cRight.setText("1");
					cLeft.setText("1");
					
					
					// 新portlet
					xstream.alias("portlet", Portlet.class);
					Portlet portletTemp = channel.getPortlet();
					
					Document docTemp = DocumentHelper.parseText(xstream.toXML(portletTemp));
							
					// The sourceCn rule matches getNewestPortalInfo, but multi-tab portlets get no
					// sourceChannels here.
					if (portletTemp != null && portletTemp.getStyle() != null && !portletTemp.getStyle().equals(ChannelSourceType.MULTI_TAB) )
					{
						// 添加SourceCn属性
						String sourceCn = getSourceCn(portletTemp);
						Element elementSouceCn = docTemp.getRootElement().addElement("sourceCn");
						elementSouceCn.setText(sourceCn);
					}
					
					channelInfo.add(docTemp.getRootElement());
					
					// 新portletDisplay
					xstream.alias("portletDisplay", PortletDisplay.class);
					PortletDisplay portletDisplayTemp = channel.getPortletDisplay();
					docTemp = DocumentHelper.parseText(xstream.toXML(portletDisplayTemp));
					channelInfo.add(docTemp.getRootElement());
				}
				// auxiliaryLines
				root.addElement("auxiliaryLines");	// 空
				
				// layoutLines
				Element layoutLines = root.addElement("layoutLines");
				int[] layoutWidths = (int[])layoutInfo.get(1);// 临时变量
				int left = 0;
				// One line per column boundary, so one fewer than the number of columns, each at
				// the running total of widths. Widths [250,499,250] give lines at 250 and 749.
				for(int j = 0; j < layoutWidths.length - 1; j++)
				{
					left = left + layoutWidths[j];
					// layoutLine
					Element layoutLine = layoutLines.addElement("layoutLine");
					// position
					Element position = layoutLine.addElement("position");
					position.setText(left + "");	// 累计计算每个layoutLine的位置
				}
				
				// 整理新版数据库表的字段
				// DISPLAYCHANNELUNIDS：将保存有旧的栏位栏目信息的字段分解，去掉*号，;号换成,号保存在displayChannelUnids字段
				// name也需要保存，为空时给默认值

				UnitaryPortal newPortal = new UnitaryPortal();
				newPortal.setInfo(newPortalInfo.asXML());
				newPortal.setUnid(oldPortal.getUnid());
				newPortal.setBelongToApp(oldPortal.getBelongToApp());
				newPortal.setBelongToRoles(oldPortal.getUseScopes());
				newPortal.setRelsourceUnid(null);
				
				// Turns the column string into a flat unid list. For example "a;b,*,c" becomes
				// "a,b,*,c", then dropping "*," gives "a,b,c". A trailing ",*" and any remaining
				// "*" are removed in the same way.
				String channelUnids = oldPortal.getColumnContents();
				channelUnids = channelUnids.replaceAll(";", ",");
				channelUnids = channelUnids.replaceAll("\\*,", "");
				channelUnids = channelUnids.replaceAll(",\\*", "");
				channelUnids = channelUnids.replaceAll("\\*", "");
				newPortal.setDisplayChannelUnids(channelUnids);
				String portalName = oldPortal.getName();
				if(StringUtils.isEmpty(portalName))
				{
					portalName = "未命名";
				}
				newPortal.setName(portalName);
				// 转换后的门户默认为停用状态
				newPortal.setState(UnitaryPortal.STATE_DISABLE);
				// An empty value or the literal "null" leaves the portal unowned; any other value
				// becomes relsourceUnid, so the portal belongs to that user.
				if(oldPortal.getBelongToUsers() != null && !oldPortal.getBelongToUsers().equals("") && !oldPortal.getBelongToUsers().equals("null"))
				{
					newPortal.setRelsourceUnid(oldPortal.getBelongToUsers());
				}
				//保存单栏和页面相关信息
				upm.saveOldPortalTrans(newPortal, session);
			}
			
			result = true;
		} catch (ManageException e)
		{
			e.printStackTrace();
		} catch (DocumentException e) 
		{
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 获取页面网络布局随portalWidth比例相对应的像素集
	 * @param oldPortal
	 * @param portalWidth
	 * @return 布局测算信息：第一个成员：布局方式(各列宽度百分比以_连接)，第二个成员：每列像素信息
	 */
	private List<Object> getLayoutInfo(OldPortal oldPortal, int portalWidth)
	{
		// Each percentage becomes ceil(portalWidth * p / 100). "25,50,25" with 998 gives
		// "25_50_25" and [250,499,250], so rounding can make the total 999. A non-numeric width
		// throws NumberFormatException, and a null column width yields "" and an empty array.
		List<Object> result = new ArrayList<Object>();
		String layoutStr = "";
		int[] layoutWidths = new int[0];	
		if(oldPortal != null && oldPortal.getColumnWidth() != null)
		{
			String layoutWidth = oldPortal.getColumnWidth(); // 旧版单栏布局字符串
			String[] widths = layoutWidth.split(",");
			layoutWidths = new int[widths.length];
			for(int i = 0; i < widths.length; i++)
			{
				layoutStr = layoutStr + widths[i] + "_";
				int widthTemp = Integer.parseInt(widths[i]);
				Double widthPer = widthTemp / 100.0;
				layoutWidths[i] = (int)Math.ceil(portalWidth * widthPer);
			}
			if(!layoutStr.equals(""))
			{
				layoutStr = layoutStr.substring(0, layoutStr.length() - 1);
			}
			
		}
		result.add(layoutStr);
		result.add(layoutWidths);
		return result;
	}
	
	/**
	 * 栏目座标及宽高集
	 * @param contents
	 * @param layoutWidths
	 * @return
	 */
	private Map<String, Map<String, Integer>> getChannelsPositon(String contents, int[] layoutWidths)
	{
		// Columns are separated by ",", channels within a column by ";", and "*" marks an empty
		// column. With "a;b,*,c", widths [250,499,250] and default heights: a is at x 5, y 10, w
		// 240, h 250; b is at y 270; c is at x 754, y 10.
		Map<String, Map<String, Integer>> result = new HashMap<String, Map<String,Integer>>();
		ChannelManager cm = new ChannelManager();

		/*算法说明:由于 “ * ” 代表空栏目， 所以当有 “ * ”时,左边距增加 “ * ” 列的宽度*/
		
		String[] cols = contents.split(",");
		int left = 0;	// 列的左边距:逐列累加各列宽度，栏目x座标为左边距加5px
		
		for(int i = 0; i < cols.length; i++)
		{
			if(!cols[i].equals("*"))
			{
				String[] channels = cols[i].split(";");
				int top = 0;	// y座标:列内增加，初始为0
				for(int j = 0; j < channels.length; j++)
				{
					top = top + 10;
					String channelUnid = channels[j];
					// A channel with no record, no display, or a height of 0 gets the default
					// height of 250. A unid listed twice keeps only its last position.
					ChannelInfo channelInfo = cm.getChannelInfo(channelUnid);
					int channelOldH = channelDefHeight;// 默认高
					if(channelInfo != null && channelInfo.getPortletDisplay()!= null)
					{
						channelOldH = channelInfo.getPortletDisplay().getChannelHeight();
					}
					channelOldH = (channelOldH == 0 ? channelDefHeight : channelOldH);
					Map<String, Integer> position = new HashMap<String, Integer>();
					position.put("x", left + 5);
					position.put("y", top);
					position.put("h", channelOldH);
					position.put("w", layoutWidths[i] - 10);
					
					result.put(channelUnid, position);
					
					top = top + channelOldH;
				}
				left = left + layoutWidths[i];
			}
			else
			{
				left = left + layoutWidths[i];
			}
			
		}
		
		return result;
	}
	
	/**
	 * 获取所有栏目Json串(用于栏目配置管理)
	 * @param session
	 * @return
	 */
	private String getChannelList(Session session) 
	{
		// Removes from systemItems every entry whose unid has no stored channel with both a
		// portlet and a display. The loop runs backwards so that removing an item does not shift
		// entries not yet visited.
		PortletDisplaySelectItemsManager pdsim = new PortletDisplaySelectItemsManager();
		JSONObject channelListJson = pdsim.getDisItemsJson(session);
		JSONArray sysAry = channelListJson.getJSONArray("systemItems");
		if(sysAry != null)
		{
			JSONObject tmpJson = null;
			ChannelManager cm = new ChannelManager();
			
			for(int i = sysAry.size() - 1; i >= 0 ; i--)
			{
				tmpJson = sysAry.getJSONObject(i);
				if(tmpJson != null)
				{
					ChannelInfo ci = cm.getChannelInfo(tmpJson.getString("unid"));
					if(ci == null || ci.getPortlet() == null || ci.getPortletDisplay() == null)
					{
						sysAry.remove(tmpJson);
					}
				}
			}
		}
		
		return channelListJson.toString();
	}
	private boolean copyPortal(String portalUnid, Session session) 
	{
		// Reloads the source portal by unid, appends the suffix to its name, disables it, fills in
		// the current app when it has none, and saves it as new. All other loaded fields, such as
		// owner and roles, are kept. Returns true only when the saved unid differs from the
		// source's, meaning a separate record was created.
		boolean result = false;
		
		if (session == null || session.getUser() == null || session.getApp() == null)
		{
			return false;
		}
		
		UnitaryPortalManager unitaryPortalManager = new UnitaryPortalManager();
		
		UnitaryPortalQuery queryObj = new UnitaryPortalQuery();
		
		UnitaryPortal portal = new UnitaryPortal();
		
		List<UnitaryPortal> portalList = null;
		try
		{
			queryObj.setUnid(portalUnid);
			portalList = unitaryPortalManager.doFindByAny(queryObj);
		}
		catch (ManageException e)
		{
			e.printStackTrace();
		}
		
		if (portalList != null && portalList.size() > 0)
		{
			portal = portalList.get(0);
		}
		else
		{
			return false;
		}
		
		// 设置为当前应用下创建的门户,门户名称加后缀 
		portal.setName(portal.getName() + "_复制");
		portal.setState(UnitaryPortal.STATE_DISABLE);
		
		if(StringUtils.isEmpty(portal.getBelongToApp()))
		{
			portal.setBelongToApp(session.getApp().getUnid());
		}
		
		String oldUnid = portal.getUnid();
		
		portal = unitaryPortalManager.saveUnitaryPortal(portal, session, true);
		
		if(!portal.getUnid().equals(oldUnid))
		{
			result = true;
		}
		return result;
	}

}
