/*
 * Lists image file names in a web-relative directory beneath the application root and returns them
 * as a JSON array of {id: name} objects. execute requires a verb, resolves webPath against the
 * root, and uses isWithinRoot to refuse paths that resolve outside it. The verb "reload" lists
 * files starting with ico_ or btn_icon_, and "getLogo" lists files whose names contain logo. Other
 * verbs, including "load", return null.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.util.EnvironmentUtil;
import com.pelnetro.ucap.util.UcapRequest;

import java.io.File;
import java.io.IOException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * 功能: 获取图片目录文件.
 */
public class DirectoryFileAction implements IUcapAction {

    /**
     * Name of a listing file that both listings skip. execute also builds its full path in
     * imglistFile.
     */
    private static String IMGLIST = "imglist.json";

    @Override
    public Object execute(UcapRequest request) throws ActionException {
        String webRootPath = EnvironmentUtil.getInstance().getAppPath();
        String verb = request.getParameter("verb");
        if (StringUtils.isEmpty(verb)) {
            return null;
        }
        String webPath = request.getParameter("webPath");
        // webPath is appended as given, so a null parameter becomes the text null inside the path.
        String path = webRootPath + File.separator + webPath;
        // Because canonical paths are compared, a webPath such as ../../x that climbs above the
        // root yields null instead of a listing.
        if (!isWithinRoot(path, webRootPath)) {
            return null;
        }
        String imglistFile = path + File.separator + IMGLIST;
        if ("load".equals(verb)) {

        } else if ("reload".equals(verb)) {
            return getDirFile(path, webRootPath);
        } else if ("getLogo".equals(verb)) {
            return getLogoDirFile(path, webRootPath);
        }
        return null;
    }

    private static boolean isWithinRoot(String path, String webRootPath) {
        try {
            // Both paths are made canonical before the prefix test, which resolves .. segments and
            // symbolic links. An IOException counts as being outside the root.
            String base = new File(webRootPath + File.separator).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Appending the separator stops a sibling such as /app-old from matching the root /app
            // on a plain string prefix.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 描述:获取文件目录下的子文件
     * 
     * @param path 目录路径
     * @param webRootPath 应用根路径
     * @return
     */
    @SuppressWarnings("unchecked")
    private JSONArray getDirFile(String path, String webRootPath) {
        JSONArray jsonArray = new JSONArray();
        File file = new File(path);
        if (file.isDirectory()) {
            // Only direct children are examined, and subdirectories and the listing file are
            // skipped.
            String[] filelist = file.list();
            for (int i = 0; i < filelist.length; i++) {
                File imgfile = new File(path + File.separator + filelist[i]);
                if (!imgfile.isDirectory() && !IMGLIST.equals(imgfile.getName())) {
                    // indexOf(...) == 0 is a starts-with test, so ico_home.png matches but
                    // my_ico_.png does not.
                    if (imgfile.getName().indexOf("ico_") == 0 || imgfile.getName().indexOf("btn_icon_") == 0) {
                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put("id", imgfile.getName());
                        jsonArray.add(jsonObj);
                    }
                }
            }
            return jsonArray;
        }
        return jsonArray;
    }

    @SuppressWarnings("unchecked")
    private JSONArray getLogoDirFile(String path, String webRootPath) {
        JSONArray jsonArray = new JSONArray();
        File file = new File(path);
        if (file.isDirectory()) {
            String[] filelist = file.list();
            for (int i = 0; i < filelist.length; i++) {
                File imgfile = new File(path + File.separator + filelist[i]);
                if (!imgfile.isDirectory() && !IMGLIST.equals(imgfile.getName())) {
                    // indexOf != -1 is a contains test, so both logo.png and top_logo_bg.gif
                    // match.
                    if (imgfile.getName().indexOf("logo") != -1) {
                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put("id", imgfile.getName());
                        jsonArray.add(jsonObj);
                    }
                }
            }
            return jsonArray;
        }
        return jsonArray;
    }
}
