/*
 * Decides whether the session's user may administer the application by comparing the user's status
 * with the level named by the "type" argument, returning a Boolean.
 */
package com.pelnetro.ucap.appimpl;

import com.pelnetro.ucap.interactionimpl.ABaseInteraction;
import com.pelnetro.ucap.interactionimpl.IInteractionParam;
import com.pelnetro.ucap.platform.cache.interaction.Args;
import com.pelnetro.ucap.session.Session;

/**
 * 判断是否具备应用的管理权限
 */
public class IsAppAdmin extends ABaseInteraction {

	@Override
	public Object execute() {
		IInteractionParam iInteractionParam = super.getInteractionParam();
		if (iInteractionParam == null) {
			return null;
		}
		Session session = iInteractionParam.getSession();
		Args args = iInteractionParam.getInteractionArgs("type");
		// A missing type argument or value grants access.
		if(args == null || args.getValue()==null){
			return Boolean.valueOf(true);
		}
		// Type 1 accepts status 1, type 2 accepts status 1 or 2, type 3 accepts status 2. For
		// example, a status-2 user passes types 2 and 3 but not 1.
		if(args.getValue().equals("1")){
			if(session.getUser().getUserStatus()==1){
				return Boolean.valueOf(true);
			}else{
				return Boolean.valueOf(false);
			}
		}else if(args.getValue().equals("2")){
			if(session.getUser().getUserStatus()==1 || session.getUser().getUserStatus()==2){
				return Boolean.valueOf(true);
			}else{
				return Boolean.valueOf(false);
			}
		}else if(args.getValue().equals("3")){
			if(session.getUser().getUserStatus()==2){
				return Boolean.valueOf(true);
			}else{
				return Boolean.valueOf(false);
			}
		}else{
			// Any other type value also grants access.
			return Boolean.valueOf(true);
		}
	}

}
