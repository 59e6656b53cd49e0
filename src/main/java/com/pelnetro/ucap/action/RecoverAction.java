/*
 * Restores items from the recycle bin: reads recoverType and fvs_sp from the request and hands
 * them, with the session, to RecoverManager.recoverAction, then answers null.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.ui.recover.RecoverManager;
import com.pelnetro.ucap.util.UcapRequest;

/**
 * 回收站恢复action
 * */
public class RecoverAction implements IUcapAction {

	public Object execute(UcapRequest request) throws ActionException {
		Session session = request.getSession();
		String recoverType = request.getParameter("recoverType");
		String fvs_sp = request.getParameter("fvs_sp");
		RecoverManager rm = new RecoverManager();
		rm.recoverAction(recoverType, fvs_sp, session);
		return null;
	}
}
