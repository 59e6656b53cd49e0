/*
 * Dispatches role-management requests to UmcRoleManager by the act parameter. getRoleTreeRoot
 * builds the tree root, while getRoleItem, save and delete return the manager's result unchanged.
 * The target application defaults to the session application's punid when curAppUnid is absent.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.umc.manager.UmcRoleManager;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UcapRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public class RoleAction
  implements IUcapAction
{
  public Object execute(UcapRequest request)
    throws ActionException
  {
    Session session = request.getSession();
    String act = request.getParameter("act");
    String unid = request.getParameter("unid");
    String curAppUnid = request.getParameter("curAppUnid");
    JSONArray responseJson = null;
    if (StringUtils.isEmpty(curAppUnid)) {
      curAppUnid = session.getApp().getPunid();
    }
    UmcRoleManager rm = new UmcRoleManager();
    if ("getRoleTreeRoot".equalsIgnoreCase(act)) {
      JSONObject tmpJson = rm.getRoleTreeRootJson(request, session, curAppUnid);
      responseJson = new JSONArray();
      // The single root object is wrapped in a JSON array before being stringified at the end.
      responseJson.add(tmpJson);
    }
    else
    {
      if ("getRoleItem".equalsIgnoreCase(act)) {
        return rm.getRoleByUnid(unid);
      }if ("save".equalsIgnoreCase(act)) {
        return rm.save("", request, curAppUnid);
      }
      if ("delete".equalsIgnoreCase(act)) {
        String roleUnid = request.getParameter("unid");
        return rm.delete(roleUnid);
      }
    }
    // Reached for getRoleTreeRoot and for any unrecognised act; in the second case responseJson is
    // still null.
    return StringUtil.convertObjectToString(responseJson);
  }
}
