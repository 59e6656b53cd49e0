/*
 * Dispatches homepage channel operations on the "act" parameter. Update, add, subscription add and
 * user delete call PortletDisplayManager and return "error" when it reports false, or null on
 * success. "select" returns the select items JSON, and an empty or unknown act returns null.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.platform.authorized.scheme.PortletDisplayManager;
import com.pelnetro.ucap.platform.authorized.scheme.PortletDisplaySelectItemsManager;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.UcapRequest;

import org.apache.commons.lang.StringUtils;

/**
 * <p>Title:
 *			主页频道action
 * </p>
 */
public class ChannelAction implements IUcapAction {

	/**
	 * 主页频道执行Action
	 * @param request：UcapRequest(含有主页频道的相应参数)
	 * @return Object
	 */
	public Object execute(UcapRequest request) throws ActionException {
		
		// The session is passed to every manager call below.
		Session session = request.getSession();
		
		String act = request.getParameter("act");
		
		if(StringUtils.isEmpty(act)){
			return null;
		}
		
		PortletDisplayManager pm = new PortletDisplayManager();
		if (act.equalsIgnoreCase("update")) { // 修改频道分类操作
            if(!pm.updateChannel(request,session)){
            	return "error";
            }
        }else if(act.equalsIgnoreCase("add")){ // 添加频道操作
        	if(!pm.addChannel(request,session)){
        		return "error";
        	}
		}else if(act.equalsIgnoreCase("select")){ // 查询频道
			PortletDisplaySelectItemsManager pdsim = new PortletDisplaySelectItemsManager();
			return pdsim.getDisItemsJson(session);
		}else if(act.equalsIgnoreCase("selectAdd")){ // 频道订阅添加
			if(!pm.addSelectChannel(request,session)){
				return "error";
			}
		}else if(act.equalsIgnoreCase("userDelete")){ // 频道用户删除
			String deleteUnid = request.getParameter("deleteUnid");
			// deleteUnid is passed exactly as received, including when it is null.
			if(!pm.deletePortletDisplayByUnid(deleteUnid,session,3)){
				return "error";
			}
		}
		
		return null;
	}

}
