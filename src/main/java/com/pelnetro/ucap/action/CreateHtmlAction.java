/*
 * Builds two HTML fragments from a form's fields, one editable with text inputs and one read-only
 * with spans, laid out two fields per table row, and writes them as <formId>.html and
 * R_<formId>.html. execute resolves the target folder through FormHtmlUtil. writeHtml loads the
 * items, drops the primary-key item found through the form cache, and fills both buffers in
 * lockstep.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.platform.cache.form.Item;
import com.pelnetro.ucap.platform.cache.form.ItemManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.web.form.FormHtmlUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 根据表单字段生成表单html及只读html的Action类。
 */
public class CreateHtmlAction implements IUcapAction {

	private static final Log LOG = LogFactory.getLog(CreateHtmlAction.class);
	
	public Object execute(UcapRequest request) throws ActionException {
		Session session = request.getSession();
		// Without a session a Boolean false comes back, unlike the string results below.
		if (session == null) {
			return false;
		}
		String unid = request.getParameter("unid");
		if(StringUtils.isEmpty(unid)){
			return null;
		}

		String appUnid = request.getParameter("belongToAppId");
		String filePath = "";
		String systemPath=request.getParameter("systemPath");
        try {
        	// An empty resolved path makes writeHtml fall back to <app path>html/.
        	filePath=FormHtmlUtil.getFormHtmlRootPath(request, appUnid, null, systemPath);
			writeHtml(unid, filePath);
		} catch (IOException e) {
			e.printStackTrace();
			LOG.error(e);
			return "false";
		}
		return "true";
	}

	private void writeHtml(String formId,String filePath) throws IOException  {
		ItemManager itemM = new ItemManager();
		try {
			List<Item> itemList = itemM.getItemsByFormId(formId);
			String pkUnid = getPkUnidByFormId(formId);
			
			for (Item item : itemList) {
				// Removes at most one item, the form's primary-key field; the break is needed
				// because continuing a for-each after remove throws
				// ConcurrentModificationException.
				if(pkUnid.equalsIgnoreCase(item.getUnid())){
					itemList.remove(item);
					break;
				}
			}
			
			StringBuffer sb = new StringBuffer();
			StringBuffer rsb = new StringBuffer();
			sb.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\n<table class=\"table2\">\n");
			sb.append("<COL width=\"15%\">\n");
			sb.append("<COL width=\"35%\">\n");
			sb.append("<COL width=\"15%\">\n");
			sb.append("<COL width=\"35%\">\n");
			
			rsb.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\n<table class=\"table2\">");
			rsb.append("<COL width=\"15%\">\n");
			rsb.append("<COL width=\"35%\">\n");
			rsb.append("<COL width=\"15%\">\n");
			rsb.append("<COL width=\"35%\">\n");
			
			// The inner i++ plus the loop step advance i by two per row. With 3 items, items 0 and
			// 1 share row one; item 2 opens row two, i becomes 3, and since the count is odd an
			// empty th/td pair closes the row.
			for (int i = 0; i < itemList.size(); i++) {
				Item formItem = itemList.get(i);
				sb.append("\t<tr>\n");
				sb.append("\t\t<th>");
				sb.append(formItem.getNameCn());
				sb.append(":</th>\n");
				sb.append("\t\t<td>");
				sb.append("<input type=\"text\" class=\"inputbox\" id=\""+formItem.getNameEn()+"\" name=\""+formItem.getNameEn()+"\" />");
				sb.append("</td>\n");
				
				rsb.append("\t<tr>\n");
				rsb.append("\t\t<th>");
				rsb.append(formItem.getNameCn());
				rsb.append(":</th>\n");
				rsb.append("\t\t<td>");
				rsb.append("<span id=\""+formItem.getNameEn()+"\"></span>");
				rsb.append("</td>\n");
				i++;
				
				if(i==itemList.size() && itemList.size()%2==1){
					sb.append("\t\t<th>");
					sb.append("</th>\n");
					sb.append("\t\t<td>");
					sb.append("</td>\n");
					sb.append("\t</tr>\n");
					
					rsb.append("\t\t<th>");
					rsb.append("</th>\n");
					rsb.append("\t\t<td>");
					rsb.append("</td>\n");
					rsb.append("\t</tr>\n");
				}else{
					formItem = itemList.get(i);
					sb.append("\t\t<th>");
					sb.append(formItem.getNameCn());
					sb.append(":</th>\n");
					sb.append("\t\t<td>");
					sb.append("<input type=\"text\" class=\"inputbox\" id=\""+formItem.getNameEn()+"\" name=\""+formItem.getNameEn()+"\" />");
					sb.append("</td>\n");
					sb.append("\t</tr>\n");
					
					rsb.append("\t\t<th>");
					rsb.append(formItem.getNameCn());
					rsb.append(":</th>\n");
					rsb.append("\t\t<td>");
					rsb.append("<span id=\""+formItem.getNameEn()+"\"></span>");
					rsb.append("</td>\n");
					rsb.append("\t</tr>\n");
				}
			}
			sb.append("</table>\n");
			rsb.append("</table>\n");
			
			
			// Names are joined to path by plain concatenation, so path needs a trailing separator
			// for the files to land inside it.
			String path = com.pelnetro.ucap.util.EnvironmentUtil.getInstance().getAppPath() + "html" + java.io.File.separator;
			if(StringUtils.isNotEmpty(filePath)){
				path = filePath;
			}
			File file = new File(path);
			if(!file.exists()){
				file.mkdirs();
			}
			
			// Both names are checked to stay inside path; the files are written as UTF-8 to match
			// the meta tag.
			File htmlFile = fileInFolder(path, formId + ".html");
			File readonlyFile = fileInFolder(path, "R_" + formId + ".html");
			
			Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(htmlFile),"UTF-8"));
			try {
				out.write(sb.toString());
			} finally {
				out.close();
			}
			
			Writer outr = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(readonlyFile),"UTF-8"));
			try {
				outr.write(rsb.toString());
			} finally {
				outr.close();
			}
			
			
		} catch (ManageException e) {
			e.printStackTrace();
			LOG.error(e);
			// Wrapped as IOException so that execute's single catch also returns "false" for cache
			// failures.
			throw new IOException(e.getMessage(), e);
		}
		
	}

	private static File fileInFolder(String path, String name) throws IOException {
		// Accepts path+name only when its canonical parent is the folder of path, the parent of
		// path+'_'.
		File target = new File(path + name).getAbsoluteFile();
		File folder = new File(path + "_").getAbsoluteFile().getParentFile();
		if (!folder.getCanonicalFile().equals(target.getParentFile().getCanonicalFile())) {
			throw new IOException("Invalid file name: " + name);
		}
		return target;
	}

	private String getPkUnidByFormId(String formId) {
		// Stays empty when the form is not cached or the lookup throws; the error is only logged.
		String unid = "";
		ResourceContext rc = ResourceContext.newInstance();
		ResourceCache cache = null;
		try {
			cache = rc.getResourceCache("form");
			Form form = (Form)cache.getResource(formId);
			if(form!=null){
				unid=form.getPrimary();
			}
		} catch (Exception ex) {
			LOG.error(ex);
		}
		return unid;
	
	}
}
