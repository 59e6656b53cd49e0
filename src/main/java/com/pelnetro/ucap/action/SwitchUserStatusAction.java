/*
 * Switches the session user's working status from the "userType" parameter, then reloads the
 * session's scheme for the current application.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.frame.util.GlobalUtils;
import com.pelnetro.ucap.platform.authorized.scheme.Scheme;
import com.pelnetro.ucap.platform.authorized.scheme.SchemeManager;
import com.pelnetro.ucap.platform.cache.user.User;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.session.GlobalDept;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.UcapRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SwitchUserStatusAction implements IUcapAction {
    private static final Log LOG = LogFactory.getLog(SwitchUserStatusAction.class);

    @Override
    public Object execute(UcapRequest request) throws ActionException {
        String userType = request.getParameter("userType");
        Session session = request.getSession();
        User user = session.getUser();
        // The values "1", "2" and "3" set status 1, 2 or 3, and status 2 also records the
        // administered department and its full names from the global department data. Any other
        // value keeps the current status but still reloads the scheme.
        if (userType.equalsIgnoreCase("1")) {
            user.setUserStatus(1);
        } else if (userType.equalsIgnoreCase("2")) {
            String deptUnid = request.getParameter("deptUnid");
            user.setEffectiveAdminDept(deptUnid);
            GlobalDept globalDept = GlobalUtils.getDept(request);
            user.setEffectiveAdminFullDept(globalDept.getFullNamesByDeptUnid(deptUnid));
            user.setUserStatus(2);
        } else if (userType.equalsIgnoreCase("3")) {
            user.setUserStatus(3);
        }
        SchemeManager sm = new SchemeManager();
        Scheme newScheme = null;
        try {
            // If loading fails, the error is logged and the session scheme is set to null.
            newScheme = sm.getSchemeByAppId(session.getApp().getUnid(), session);
        } catch (ManageException e) {
            e.printStackTrace();
            LOG.error(e);
        }
        session.setScheme(newScheme);
        return null;
    }

}
