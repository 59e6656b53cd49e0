/*
 * Gates entry to the user management centre for a servlet request by reading two session
 * attributes: the platform login under "session" and the centre's own "UMCSession". execute sends
 * a stored manager session straight to main.jsp. Otherwise it turns an existing platform login
 * into a UMCSession through UmcLoginManager, stores it and redirects, returning an error message
 * only when that user is not a manager. loginCheck is the page guard that returns the stored
 * manager session or redirects to login.jsp.
 */
package com.pelnetro.ucap.umc.login;

import com.pelnetro.ucap.umc.bean.UMCLoginResult;
import com.pelnetro.ucap.umc.bean.UMCSession;
import com.pelnetro.ucap.umc.manager.UmcLoginManager;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.util.UcapRequestWebManager;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UMCLoginCheck {
    /**
     * Returns an empty string when there is no login or a redirect was sent, and the refusal
     * message when a platform-logged-in user lacks manager rights.
     */
    public String execute(HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        Object ucapSessionObj = request.getSession()
                .getAttribute("session");
        Object umcSessionObj = request.getSession().getAttribute(
                "UMCSession");

        if (ucapSessionObj == null && umcSessionObj == null) {//无登录
            return "";
        }
        
        if (umcSessionObj != null) {//已有登录,直接进入
            UMCSession umcSession = (UMCSession) umcSessionObj;
            // A stored session whose manager flag is false does not stop here; it falls through to
            // the platform-login branch, or to the empty return when there is no platform login.
            if (umcSession.getIsManager()) {                
                response.sendRedirect("main.jsp");
                return "";
            }
        }
        
        if (ucapSessionObj != null) {//没有登录,但是UCAP登录成功
            UcapRequest ucapRequest = UcapRequestWebManager
                    .requestToUcap(request);

            UmcLoginManager uMCLoginManager = new UmcLoginManager();
            UMCLoginResult loginResult = uMCLoginManager.loginedExecute(ucapRequest);
            // The session is stored only after this check, because getUMCSession returns null for
            // non-managers.
            if (!loginResult.getIsManager()) {
                return loginResult.getErrorMsg();
            }
            
            UMCSession umcSession = uMCLoginManager.getUMCSession(loginResult);            
            request.getSession().setAttribute("UMCSession", umcSession);
            
            response.sendRedirect("main.jsp");
        }
        
        return "";
    }
    
    /**
     * 登录验证
     * @param request
     * @param response
     * @throws IOException
     */
    public UMCSession loginCheck(HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        Object umcSessionObj = request.getSession().getAttribute(
                "UMCSession");
        UMCSession umcSession = (UMCSession) umcSessionObj;
        
        // A UMCSession without the manager flag is treated the same as no login at all.
        if (umcSession != null && umcSession.getIsManager()) {//已有登录,直接进入
            return (UMCSession) umcSessionObj;
        }
        else {//没有登录,重新进入登录
            response.sendRedirect("login.jsp");
            // Null tells the caller that a redirect has already been sent for this response.
            return null;
        }        
    }
}
