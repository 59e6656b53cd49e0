/*
 * Saves the user's style scheme through SchemeManager.setScheme. When a logoName parameter is
 * present, the method first URL-decodes the name as UTF-8. It then checks the current style's
 * ucapimages directory for a file of that name and answers a JSON object with result and msg.
 * Without logoName it answers null.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.platform.authorized.scheme.SchemeManager;
import com.pelnetro.ucap.platform.cache.style.Style;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.EnvironmentUtil;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UcapRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public class SchemeAction
  implements IUcapAction
{
  public Object execute(UcapRequest request)
    throws ActionException
  {
    Session session = request.getSession();
    if (StringUtils.isNotEmpty(request.getParameter("logoName"))) {
      String logoName = request.getParameter("logoName");
      try {
        logoName = URLDecoder.decode(logoName, "utf-8");
        Session ucapSession = request.getSession();
        Style style = ucapSession.getStyle();
        String webRootPath = 
          EnvironmentUtil.getInstance()
          .getAppPath() + 
          style.getPath() + File.separator + "ucapimages";
        File file = new File(webRootPath);
        JSONObject resultJson = new JSONObject();
        boolean result = true;
        String msg = "";
        if (file.isDirectory()) {
          String[] filelist = file.list();

          for (int i = 0; i < filelist.length; i++) {
            File imgfile = new File(webRootPath + File.separator + filelist[i]);
            // Only a regular file with exactly the same name counts as a clash; the first match
            // sets result to false with the "file name already exists" message and ends the scan.
            if ((!imgfile.isDirectory()) && 
              (logoName.equals(imgfile.getName()))) {
              result = false;
              msg = "文件名已经存在，请重新命名!";
              break;
            }
          }
        }

        // setScheme runs even when a clash was found; the client learns of the clash only through
        // result.
        SchemeManager sm = new SchemeManager();
        sm.setScheme(request, session);
        resultJson.put("result", Boolean.valueOf(result));
        resultJson.put("msg", msg);
        return StringUtil.convertObjectToString(resultJson);
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
        return null;
      }
    }

    SchemeManager sm = new SchemeManager();
    sm.setScheme(request, session);
    return null;
  }
}
