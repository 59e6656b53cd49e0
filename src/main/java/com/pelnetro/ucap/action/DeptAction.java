/*
 * Reads the act parameter but returns null for every request, since no branch uses the value.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.util.UcapRequest;

/**
 * 
 * 功能: 部门UI Action.
 */
public class DeptAction implements IUcapAction {

	@Override
	public Object execute(UcapRequest request) throws ActionException {
		String act = request.getParameter("act");
		return null;
	}

}
