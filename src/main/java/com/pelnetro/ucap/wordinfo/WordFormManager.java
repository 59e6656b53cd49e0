/*
 * Serves form data from request parameters: the field metadata of a cached form as JSON, the value
 * sources of a select or option field through FormResultManager, and the opinion records stored
 * for a document. getForm and getFormOptionSource return null instead of throwing when the lookup
 * or query fails.
 */
package com.pelnetro.ucap.wordinfo;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.platform.cache.form.Item;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.web.form.FormResultManager;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JsonConfig;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WordFormManager {

	private static final Log LOG = LogFactory.getLog(WordFormManager.class);

	public WordFormManager() {
	}

	/**
	 * 取单据下的字段信息填充到表单
	 * @param request
	 * @return
	 */
	public JSONArray getForm(UcapRequest request) {
		JSONArray json = null;
		String formUnid = request.getParameter("unid");
		ResourceContext rc = ResourceContext.newInstance();
		try {
			ResourceCache cache = rc.getResourceCache("form");
			// The unid parameter is the form's key in the "form" resource cache. If no form is
			// found, getItems throws, and the catch turns that into a null result.
			Form form = (Form) cache.getResource(formUnid);
			List<Item> items = form.getItems();
			JsonConfig jscfg = new JsonConfig();
			// 不需要转换的字段
			String[] exPro = new String[] { "unid", "formUnid", "nameCnSpell",
					"length", "index", "itemEvents", "itemShow", "isSingle",
					"defaultValue", "defaultType", "source", "sourceType",
					"decimalLength", "type" };
			// The shared JsonUtil filter setup is applied to the same config before the listed
			// properties are excluded, so each serialized item keeps only the remaining
			// properties.
			JsonUtil.filterProperty(jscfg);
			JsonUtil.excludesProperty(jscfg, exPro);
			json = JSONArray.fromObject(items, jscfg);
		} catch (Exception e) {
			LOG.error(e);
		}

		return json;
	}
	
	/**
	 * 获得表单item是下拉框或者选项框时的取值来源。
	 * @param request
	 * @return
	 */
	public JSONArray getFormSource(UcapRequest request) {
		String formUnid = request.getParameter("formUnid");
		String unid = request.getParameter("unid");
		return FormResultManager.getFormSource(formUnid, unid, request);
	}

	/**
	 * 取意见栏中的数据。
	 * @param request
	 * @return
	 */
	public JSONArray getFormOptionSource(UcapRequest request){
		String unid = request.getParameter("unid");
		JSONArray jsonArray = null;
		// Without a unid, no query runs and null is returned.
		if(StringUtils.isNotEmpty(unid)){
			Session session = request.getSession();
			JdbcTemplate jdbcTemplate = JDBCTool.getAppDBTool(session);
			try{
				String sql ="SELECT opinion_name,opinion_content,opinion_type,opinion_transactor_name,opinion_tran_dept_name,opinion_transact_time FROM UCAP_FW_OPINION ";
				// 转义单引号，防止拼接的SQL被注入
				sql+=" WHERE opinion_doc_id= '" + unid.replace("\\", "\\\\").replace("'", "''") +"' ORDER BY opinion_type,opinion_transact_time";
				// The template must be opened before querying. The finally block closes it on both
				// paths, and on failure it closes only after the rollback.
				jdbcTemplate.open();
	    		List<Map> list = jdbcTemplate.queryForList(sql);
	    		// Each row map in the list becomes one JSON object in the returned array.
	    		jsonArray = JSONArray.fromObject(list);
			}catch(Exception e){
				jdbcTemplate.rollback();
				e.printStackTrace();
				LOG.error(e);
			}finally {
	            jdbcTemplate.close();
	        }
		}
		
		return jsonArray;
	}
}
