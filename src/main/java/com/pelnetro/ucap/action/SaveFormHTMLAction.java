/*
 * Overwrites an existing form HTML file under the application's form root with HTML sent in the
 * request body, normalising the markup first. The write happens only when the named file already
 * exists as a regular file and its canonical path lies under the root; otherwise nothing is
 * written. Either way the method returns null.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.web.form.FormHtmlUtil;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

public class SaveFormHTMLAction
  implements IUcapAction
{
  public Object execute(UcapRequest request)
    throws ActionException
  {
    String appUnid = request.getParameter("appUnid");
    String fileName = request
      .getParameter("fileName");
    String systemPath = request
      .getParameter("systemPath");
    String jsonstring = JsonUtil.readStringFromRequest(request);
    JSONObject json = JsonUtil.objectToJSON(jsonstring);
    String sHtml = json.getString("html");

    String sRootPath = FormHtmlUtil.getFormHtmlRootPath(request, appUnid, null, systemPath);

    String sFilePath = sRootPath + fileName;

    File file = new File(sFilePath);
    if (file.isFile() && isInsideDirectory(sRootPath, file)) {
      sHtml = sHtml.replaceAll("<COLGROUP>", "");
      // Removes uppercase <COLGROUP> tags and every uppercase <LINK ...> tag.
      sHtml = sHtml.replaceAll("(<LINK)[^>]*>", "");
      // Closes INPUT tags that contain no / or |, e.g. <input type=text> becomes <input
      // type=text/>.
      String regStr = "(<(INPUT|input)[^/|>]*>)";
      Pattern p = Pattern.compile(regStr);
      Matcher matcher = p.matcher(sHtml);
      while (matcher.find()) {
        String gstr = matcher.group();
        sHtml = sHtml.replace(gstr, gstr.substring(0, gstr.length() - 
          1) + "/>");
      }
      sHtml = "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\n" + sHtml;

      JsonUtil.writeJsonToFile(sFilePath, sHtml, null);
    }

    return null;
  }

  private static boolean isInsideDirectory(String baseDir, File file)
  {
    try {
      String base = new File(baseDir == null ? "" : baseDir).getCanonicalPath();
      String target = file.getCanonicalPath();
      // The trailing separator stops a sibling such as /forms2 from matching the base /forms by
      // prefix.
      if (!base.endsWith(File.separator)) {
        base = base + File.separator;
      }
      return target.startsWith(base);
    } catch (IOException e) {
      return false;
    }
  }
}
