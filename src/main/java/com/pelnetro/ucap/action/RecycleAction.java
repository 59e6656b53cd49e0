/*
 * Empties or restores recycle-bin entries. The request body JSON carries a comma-separated docUnid
 * list; each id names an XML snapshot <id>.xml in the application's recycle path and a row in
 * ucap_recycle. With action=delete the XML file is simply removed; otherwise restoreDocument and
 * parseElement first re-insert the snapshot into the application database, and then the file is
 * removed. In both modes a recycle row is queued for deletion only when its file removal succeeded
 * or no recycle path is set, and the queued deletes run as one batch on the platform database.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.platform.cache.form.Item;
import com.pelnetro.ucap.platform.cache.form.ItemManager;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.Dom4jUtil;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.util.XmlDAO;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;

public class RecycleAction implements IUcapAction {

	private static final Log LOG = LogFactory.getLog(RecycleAction.class);

	@SuppressWarnings("deprecation")
	public Object execute(UcapRequest request) throws ActionException {
		String action = request.getParameter("action");
		Session session = request.getSession();
		JSONObject json = JsonUtil.readJsonFromRequest(request);
		String docUnid = json.getString("docUnid");
		if (docUnid != null && !docUnid.trim().equals("")) {
			String[] docUnids = docUnid.split(",");
			for (int i = 0; i < docUnids.length; i++) {
				// Ids containing "..", "/" or "\" are rejected, since each id is joined directly
				// onto the recycle path to form a file name.
				if (docUnids[i].indexOf("..") >= 0 || docUnids[i].indexOf('/') >= 0
						|| docUnids[i].indexOf('\\') >= 0) {
					throw new ActionException(new IllegalArgumentException(
							"Invalid docUnid: " + docUnids[i]));
				}
			}
			String filePath = session.getApp().getRecyclePath();
			if (filePath != null && !filePath.trim().equals("")) {
				// Adds a trailing separator so that path + id + ".xml" lands inside the directory,
				// e.g. "/data/recycle" becomes "/data/recycle/".
				if (!filePath.endsWith("\\")
						&& !filePath.endsWith(File.separator)) {
					filePath += File.separator;
				}
			}
			// 1：删除回收站数据
			XmlDAO xd = new XmlDAO();
			if (action != null && action.trim().equals("delete")) {
				List<String> sqlList = new ArrayList<String>();
				for (int i = 0; i < docUnids.length; i++) {
					boolean result = true;
					// Without a recycle path no file is touched and result stays true, so the row
					// is still deleted.
					if (filePath != null && !filePath.trim().equals("")) {
						// 删除指定的xml
						result = xd.remove(filePath + docUnids[i] + ".xml");
					}
					if (result) {
						sqlList.add("delete from ucap_recycle where recycle_unid='"
								+ docUnids[i].replace("'", "''") + "'");
					}
				}
				if (sqlList != null && !sqlList.isEmpty()) {
					// 批量删除回收站的数据
					JdbcTemplate jt = JDBCTool.getPlatformDBTool();
					try {
						jt.open();
						jt.batchUpdate(sqlList);
					} catch (SQLException e) {
						e.printStackTrace();
						LOG.error(e);
						throw new ActionException(e);
					} finally {
					jt.close();
					}
				}
			} else {
				// 2：数据的还原
				List<String> sqlList = new ArrayList<String>();
				for (int i = 0; i < docUnids.length; i++) {
					boolean result = true;
					if (filePath != null && !filePath.trim().equals("")) {
						// 在应用库中还原文档
						JdbcTemplate jt = JDBCTool.getAppDBTool(session);
						jt.open();
						try {
							// Each document is restored in its own transaction on the application
							// database; if restoreDocument throws, commit is skipped and the
							// exception leaves execute before this file is removed or any recycle
							// row is deleted, while documents already committed stay restored.
							jt.setAutoCommit(false);
							restoreDocument(filePath + docUnids[i] + ".xml", jt);
							jt.commit();
						} finally {
							jt.close();
						}
						// 删除指定的xml
						result = xd.remove(filePath + docUnids[i] + ".xml");
					}
					if (result) {
						sqlList.add("delete from ucap_recycle where recycle_unid='"
								+ docUnids[i].replace("'", "''") + "'");
					}
				}
				if (sqlList != null && !sqlList.isEmpty()) {
					// 批量删除回收站的数据
					JdbcTemplate jt = JDBCTool.getPlatformDBTool();
					try {
						jt.open();
						jt.batchUpdate(sqlList);
					} catch (SQLException e) {
						e.printStackTrace();
						LOG.error(e);
						throw new ActionException(e);
					} finally {
					jt.close();
					}
				}
			}
		}
		return null;
	}

	/**
	 * 回收站文件的还原
	 * */
	@SuppressWarnings("unchecked")
	private void restoreDocument(String fileName, JdbcTemplate jt)
			throws ActionException {
		Dom4jUtil du = Dom4jUtil.getInstance();
		Document doc = du.getXmlDocByFileName(fileName);
		Element rootEle = doc.getRootElement();
		// The root element holds the main document; each subDoc child is then inserted the same
		// way, after it and in the same transaction.
		parseElement(rootEle, jt);
		// 子文档的处理
		List list = rootEle.elements("subDoc");
		for (int i = 0; i < list.size(); i++) {
			Element subDocEle = (Element) list.get(i);
			parseElement(subDocEle, jt);
		}
	}

	/**
	 * 根据解析出来的ROOT节点生成执行的语句
	 * @throws ActionException 
	 * */
	@SuppressWarnings("unchecked")
	private void parseElement(Element rootEle, JdbcTemplate jt) throws ActionException {
		// Maps each field's English name to its Item, so that XML items can be matched against the
		// form's current fields.
		Map<String, Item> itemMap = new HashMap<String, Item>();
		String formId = rootEle.attributeValue("formId");
		Form form = null;
		try {
			ResourceContext rc = ResourceContext.newInstance();
			ResourceCache cache = rc.getResourceCache("form");
			form = (Form) cache.getResource(formId);
			// An unknown formId fails here and is wrapped as an ActionException, so no insert is
			// attempted.
			if(form == null){
				throw new IllegalStateException("Form not found: " + formId);
			}
			ItemManager im = new ItemManager();
			List<Item> itemList = im.getItemsByFormId(formId);
			if (itemList != null && !itemList.isEmpty()) {
				for (int i = 0; i < itemList.size(); i++) {
					itemMap.put(itemList.get(i).getNameEn(), itemList.get(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new ActionException(e);
		}
		List list = rootEle.elements("item");
		StringBuffer fields = new StringBuffer();
		StringBuffer values = new StringBuffer();
		List<String> blobList = new ArrayList<String>();
		if (list != null && !list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				Element itemEle = (Element) list.get(i);
				String itemName = itemEle.element("name").getText();
				Item item = itemMap.get(itemName);
				// XML items with no matching field on the form are dropped, so the insert names
				// only existing fields.
				if(item != null){
					fields.append(itemName).append(",");
					String itemValue = itemEle.element("value").getText();
					if (itemValue != null && !itemValue.trim().equals("")) {
						// CDATA markers that survived as plain text are stripped from the value.
						itemValue = itemValue.replace("<![CDATA[", "")
								.replace("]]>", "");
					}
					// Big-text fields are bound as ? parameters; blobList is filled in the same
					// order as the placeholders, so the i-th entry later binds to parameter i + 1.
					if (item.getType().trim().equals(Item.TYPE_BIG_TEXT)) {
						values.append("?").append(",");
						blobList.add(itemValue);
					} else {
						// Other values are inlined as quoted literals with single quotes doubled,
						// e.g. O'Neil becomes 'O''Neil'.
						values.append("'").append(itemValue == null ? null : itemValue.replace("'", "''")).append("',");
					}
				}
			}
		}
		// substring drops the trailing comma the loop leaves behind, e.g. "A,B," becomes "A,B".
		String insertSql = "insert into " + form.getNameEn() + "("
				+ fields.toString().substring(0, fields.length() - 1) + ")";
		insertSql += " values(" + values.toString().substring(0, values.length() - 1) + ")";
		try {
			jt.prepareStatement(insertSql);
			if (blobList != null && !blobList.isEmpty()) {
				for (int i = 0; i < blobList.size(); i++) {
					String blob = blobList.get(i);
					// The text is encoded with the platform default charset before being streamed
					// as binary.
					byte[] bytes = blob.getBytes();
					InputStream is = new ByteArrayInputStream(bytes);
					jt.setBinaryStream(i + 1, is, bytes.length);
				}
			}
			jt.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new ActionException(e);
		}
	}
}
