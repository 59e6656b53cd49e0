/*
 * Runs a pluggable interaction named by the "sid" request parameter. InteractionWrapper builds the
 * interaction from that id, the session, the request and the response, and its execute result is
 * returned unchanged.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IAction;
import com.pelnetro.ucap.interactionimpl.IInteraction;
import com.pelnetro.ucap.interactionimpl.InteractionException;
import com.pelnetro.ucap.interactionimpl.InteractionWrapper;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.UcapRequest;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * 功能说明：通用扩展功能的Action类
 */

public class CommonAction implements IAction{
	/**
	 * 日志
	 */
	private static final Log LOG = LogFactory.getLog(CommonAction.class);

	@Override
	public Object execute(UcapRequest request, HttpServletResponse response)
			throws ActionException {
		String interactionId = request.getParameter("sid") ;

		Session session = request.getSession();

		// A null id, or one made only of whitespace, is rejected before any interaction is built.
		if(interactionId == null || interactionId.trim().equals("")){
			throw new ActionException("扩展功能的标识为空，无法执行扩展功能！");
		}else{
			try {
				IInteraction iinteraction = InteractionWrapper.produce(interactionId,session,request,response);
				return iinteraction.execute();
			} catch (InteractionException e) {  
				// The failure is logged, then rethrown wrapped so the caller keeps the original
				// cause.
				LOG.error(e);  
				throw new ActionException(e);
			}
		}
	}

}
