/*
 * Dispatches portal requests by the case-insensitive act parameter. Reads are passed to
 * UiPortalManager, and saves, layout changes, deletes and copies are passed to PortalManager.
 * Manager failures are rethrown as ActionException. "changeLayout" and any act not listed fall
 * through and return null.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.platform.authorized.scheme.Portal;
import com.pelnetro.ucap.platform.authorized.scheme.PortalManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.ui.portal.UiPortalManager;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.UcapRequest;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PortalAction implements IUcapAction{
	private static final Log LOG = LogFactory
			.getLog(PortalAction.class);

	@Override
	public Object execute(UcapRequest request) throws ActionException {
		String act = request.getParameter("act");
		Session session = request.getSession();
		if("getValue".equalsIgnoreCase(act)){
			UiPortalManager uiPm = new UiPortalManager();
			// The final true is passed on to getUiPortalStr unchanged.
			return uiPm.getUiPortalStr(session,request,true);
		}else if("savePortal".equalsIgnoreCase(act)){
			JSONObject json = JsonUtil.readJsonFromRequest(request);
			PortalManager pm = new PortalManager();
			Portal portal = null;
			String deleteUnid = request.getParameter("deleteUnid");
			try {
				// deleteUnid is passed along with the JSON body. A null result becomes "nochange",
				// and any other result goes back as the portal serialized to JSON.
				portal = pm.savePortal(json,session,deleteUnid);
			} catch (ManageException e) {
				throw new ActionException(e);
			}
			if(portal == null){
				return "nochange";
			}else{
				json = JsonUtil.objectToJSON(portal);
				return json.toString();
			}
		}else if("changeLayout".equalsIgnoreCase(act)){
			JSONObject json = JsonUtil.readJsonFromRequest(request);
			PortalManager pm = new PortalManager();
			String portalId = request.getParameter("portalId");
			try {
				// A successful layout change returns nothing here, so control falls through to the
				// null return at the end.
				pm.changeLayOut(portalId,json,session);
			} catch (ManageException e) {
				e.printStackTrace();
				LOG.error(e);
				throw new ActionException(e);
			}
		}else if("getPortletValue".equalsIgnoreCase(act)){
			String portletDisUnid = request.getParameter("portletDisUnid");
			UiPortalManager uiPm = new UiPortalManager();
			return uiPm.getPortletStr(session,request,portletDisUnid);
		}else if("getChannel".equalsIgnoreCase(act)){
			String channelUnid = request.getParameter("channelUnid");
			UiPortalManager uiPm = new UiPortalManager();
			return uiPm.getChannelStrByUnid(channelUnid);
		}else if("getPortals".equalsIgnoreCase(act)){
			UiPortalManager uiPm = new UiPortalManager();
			return uiPm.getPortalList(session, request);
		}else if("savePortalsBaseInfo".equalsIgnoreCase(act)){
			JSONObject json = JsonUtil.readJsonFromRequest(request);
			PortalManager pm = new PortalManager();
			try{
				// getString on net.sf.json throws when a key is absent. Any missing field
				// therefore ends up as an ActionException.
				String unid = json.getString("unid").toString();
				String name = json.getString("name").toString();
				String useScopes = json.getString("useScopes").toString();
				String unuseScopes = json.getString("unuseScopes").toString();
				return pm.savePortalBaseInfo(unid,name,useScopes,unuseScopes);
			}catch(Exception e){
				throw new ActionException(e);
			}
		}else if("deletePortal".equalsIgnoreCase(act)){
			String unid = request.getParameter("unid");
			PortalManager pm = new PortalManager();
			try {
				return pm.deletePortalByUnid(unid);
			} catch (Exception e) {
				throw new ActionException(e);
			}
		}else if("copyPortal".equalsIgnoreCase(act)){
			String unid = request.getParameter("unid");
			// This suffix is passed to copyPortal together with the source unid.
			String name = "-副本";
			PortalManager pm = new PortalManager();
			try {
				return pm.copyPortal(unid,name,session);
			} catch (Exception e) {
				throw new ActionException(e);
			}
		}else if("newPortal".equalsIgnoreCase(act)){
			// newPortal copies the portal with this fixed unid, using its own name suffix.
			String unid = "936F73A5F9C3979CB7C40E767EC16A10";
			String name = "-默认副本";
			PortalManager pm = new PortalManager();
			try {
				return pm.copyPortal(unid,name,session);
			} catch (Exception e) {
				throw new ActionException(e);
			}
		}
		
		// Reached for changeLayout and for any act value that matches no branch.
		return null;
	}

}
