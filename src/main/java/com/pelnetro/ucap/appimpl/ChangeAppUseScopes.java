/*
 * Interaction that returns null when it has no interaction parameter. Otherwise it returns Boolean
 * true after reading the session and the belongToAppId request parameter.
 */
package com.pelnetro.ucap.appimpl;

import com.pelnetro.ucap.interactionimpl.ABaseInteraction;
import com.pelnetro.ucap.interactionimpl.IInteractionParam;
import com.pelnetro.ucap.util.UcapRequest;

public class ChangeAppUseScopes extends ABaseInteraction{

	@Override
	public Object execute() {
		IInteractionParam iInteractionParam = super.getInteractionParam();
		if(iInteractionParam == null){
			return null;
		}
		iInteractionParam.getSession();
		UcapRequest req = this.getRequest();
		req.getParameter("belongToAppId");
		return true;
	}
}
