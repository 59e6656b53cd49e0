/*
 * Generates default list views for a module's forms and writes them to the platform database as
 * SQL inserts. buildAll loads the module's forms, skips any form already used as a view source,
 * and passes each remaining form through buildFormViewJson into build. build creates either one
 * view, or three flow views plus a flow and a flow-start button when the form needs a flow. It
 * adds sub-button and column rows and compose-form SQL, runs them in one transaction, then resets
 * the affected caches. resultMap collects the created names, and flowButtonUnid carries the flow
 * button id into setViewSubButton.
 */
package com.pelnetro.ucap.admin.build.wrapper;

import com.pelnetro.ucap.admin.module.FormWrapper;
import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.frame.util.BeanManager;
import com.pelnetro.ucap.frame.util.GlobalUtils;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.authorized.view.View;
import com.pelnetro.ucap.platform.authorized.view.ViewItem;
import com.pelnetro.ucap.platform.cache.button.Button;
import com.pelnetro.ucap.platform.cache.form.Foreign;
import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.platform.cache.form.FormManager;
import com.pelnetro.ucap.platform.cache.form.Item;
import com.pelnetro.ucap.platform.subbutton.SubButton;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.util.CnToSpellUtil;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UNIDGenerate;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucapx.form.FormUtilsApi;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 视图(ucap_view)构建
 *
 */
public class ViewBuild {

	private static final Log LOG = LogFactory.getLog(ViewBuild.class);
	
	/**
	 * Filled by build and its helpers; each put replaces the list under that key, so after
	 * buildAll it holds only the last form's names.
	 */
	private Map<String, List<String>> resultMap = new HashMap<String, List<String>>();

   /**
    * key: 01：视图列表；03：组合表单/流程名称；  
	**/
	public Map<String, List<String>> getResultMap() {
		return resultMap;
	}
	
	/**
	 * Replaces any earlier list for the key, and recreates the map if it has been nulled.
	 */
	public void setResultMap(String key, List<String> list) {
		if(resultMap==null) {
			resultMap = new HashMap<String, List<String>>();
		}
		resultMap.put(key, list);
	}
	
	/**
	 * Wraps a single name in a new one-element list, so a later call with the same key drops the
	 * earlier name: build sets "03" first to the flow name, then to the compose-form name.
	 */
	public void setResultMap(String key, String name) {
		if(resultMap==null) {
			resultMap = new HashMap<String, List<String>>();
		}
		List<String> list = new ArrayList<String>();
		list.add(name);
		resultMap.put(key, list);
	}

	/**
	 * 新建
	 * 打开
	 * 删除
	 * 刷新
	 * 重置
	**/
	private static String[] buttonIds = new String[]{
		"3F4429ED3476618BAA18658C429CB8EF",
		"4EAAFA2BCA363CD0B30ADE30466270C4",
		"90636B38AD18585A5592281436E8B45C",
		"220686EBDC91EA4AA54BEB3A4EA4449B",
		"ED8EA08DBAED7A7BBBC88DE3CE299349",
		"6174EA71636EE564A9B9E614CC6E980B",
	};
	/**
	 * Read by index alongside buttonIds in setViewSubButton; indexes 0 and 1 both carry "新建", and
	 * which of them survives is decided there.
	 */
	private static String[] buttonText = new String[]{"新建", "新建", "打开", "删除", "刷新", "重置"};
	
	/**
	 * Set by build for flow forms and kept for later calls on the same instance; setViewSubButton
	 * uses it in place of buttonIds[0] whenever it is non-null.
	 */
	private String flowButtonUnid;
	
	public String buildAll(JSONObject json, UcapRequest request) {
		String result = "0";
		String moduleUnid = json.getString("moduleUnid");
		String appUnid = json.getString("appUnid");
		boolean isFlow = false;
		String isFlowStr = json.getString("isFlow");
		// Only "1", compared ignoring case, turns on flow building; buildFormViewJson later
		// applies it to non-slave forms only.
		if(isFlowStr!=null && isFlowStr.equalsIgnoreCase("1")) {
			isFlow = true;
		}
		List<Form> formList = null;
		try {
			// Any runtime failure while loading the module's forms ends the whole build with "0",
			// and nothing is written.
			formList = FormWrapper.getFormByModuleUnid(moduleUnid);
		} catch (RuntimeException ex) {
			LOG.error(ex);
			return result;
		}
		if(formList==null || formList.isEmpty()) {
			return result;
		} else {
			String[][] rs = getRelations(moduleUnid); //获取模块内主从关系
			// The ids come back as one comma-joined string, and the checks below test them by
			// substring containment.
			String sourceFormUnids = getViewSourceFormIds(moduleUnid); //获取模块下已有视图的来源表单Id
			JSONObject formJson = null;
			JSONArray viewColumnsJson = null; //页面自定义视图字段信息
			boolean allBuilt = true;
			for(Form form : formList) { //从表单
				// A failed build of any form makes the method return "0". All slave forms are
				// built before any master form.
				if(sourceFormUnids!=null && sourceFormUnids.contains(form.getUnid())) { //已创建视图的表单则不用处理
					continue;
				}
				boolean isSlave = isSlave(form.getUnid(), rs);
				if(isSlave) {//是否从表
					viewColumnsJson = getViewColumnsFromJson(form.getUnid(), json); 
					formJson = buildFormViewJson(viewColumnsJson, appUnid, moduleUnid, form.getUnid(), isFlow, isSlave);
					if(!"1".equals(build(formJson, request))) {
						allBuilt = false;
					}
				}		
			}
			for(Form form : formList) { //主表单
				if(sourceFormUnids!=null && sourceFormUnids.contains(form.getUnid())) { //已创建视图的表单则不用处理
					continue;
				}
				boolean isSlave = isSlave(form.getUnid(), rs);//是否从表
				if(!isSlave) {
					viewColumnsJson = getViewColumnsFromJson(form.getUnid(), json); 
					formJson = buildFormViewJson(viewColumnsJson, appUnid, moduleUnid, form.getUnid(), isFlow, isSlave);
					if(!"1".equals(build(formJson, request))) {
						allBuilt = false;
					}
				}
			}
			result = allBuilt ? "1" : "0";
		}
		return result;
	}
	
	/**
	 * 根据表单Id获取json(页面自定义列信息) 
	**/
	private JSONArray getViewColumnsFromJson(String formUnid, JSONObject json) {
		// Returns null when the request has no "forms" array or no entry whose "formUnid" matches;
		// buildFormViewJson then generates the default columns instead.
		JSONArray result = null;
		if(json==null || json.getJSONArray("forms")==null) {
			return result;
		}
		JSONArray formJsons = json.getJSONArray("forms");
		JSONObject formJson = null;
		for(int i=0; i<formJsons.size(); i++) {
			formJson = formJsons.getJSONObject(i);
			if(formJson!=null && formUnid.equals(formJson.get("formUnid"))) {
				result = formJson.getJSONArray("items");
				break;
			}
		}
		return result;
	}

	/**
	 * 构建表单json 
	**/
	private JSONObject buildFormViewJson(JSONArray viewColumnsJson, String appUnid, String moduleUnid, String formUnid, boolean isFlow, boolean isSlave) {
		JSONObject json = new JSONObject();
		JSONArray vcj = null;
		// Page-supplied columns win only when at least one is given; an empty array falls back to
		// every item of the form.
		if(viewColumnsJson==null || viewColumnsJson.size()<1) {
			vcj = getViewColumnsJson(formUnid);
		} else {
			vcj = viewColumnsJson;
		}
		FormUtilsApi fua = new FormUtilsApi();
		Form form = fua.getForm(formUnid, "01");
		json.put("appUnid", appUnid);
		json.put("formUnid", formUnid);
		json.put("formName", form.getNameCn());
		json.put("moduleUnid", moduleUnid);
		// The key is spelled "parmaryKey", and build reads it under the same spelling, so both
		// sides must change together.
		json.put("parmaryKey", form.getPrimary());
		Item item = form.getPrimaryItem();
		if(item!=null) {
			json.put("parmaryKeyEn", item.getNameEn());
			json.put("parmaryKeyCn", item.getNameCn());
		} else {
			json.put("parmaryKeyEn", "");
			json.put("parmaryKeyCn", "");
		}
		String isFlowItem = "0";
		// Slave forms always get "0", so a module flagged for flow builds flow views only for its
		// master forms.
		if(isFlow && !isSlave) {
			isFlowItem = "1";
		}
		json.put("isFlowItem", isFlowItem);
		json.put("items", vcj);
		return json;
	}
	
	/**
	 * 视图设置的相关字段json 
	**/
	private JSONArray getViewColumnsJson(String formUnid) {
		JSONArray arr = null;
		FormUtilsApi fua = new FormUtilsApi();
		Form form = fua.getForm(formUnid, "01");
		if(form==null || form.getItems()==null) {
			return arr;
		} else {
			arr = new JSONArray();
			List<Item> itemList = form.getItems();
			String primary = form.getPrimary();
			for(Item item : itemList) {
				boolean display = true;
				// The primary-key item is marked hidden here, but setViewItem does not copy this
				// flag and hides only the first column.
				if(item.getUnid().equals(primary)){
					display = false;
				}
				JSONObject json = new JSONObject();
				json.put("displayName", item.getNameCn());
				json.put("itemUnid", item.getUnid());
				json.put("resourceName", item.getNameEn());
				json.put("width", "200");
				json.put("statistics", false);
				json.put("converseInteraction_Cn_","");
				json.put("converseInteraction","");
				json.put("onclick","");
				json.put("conversion", "");
				json.put("onfocus", "");
				json.put("onfocusout","");
				json.put("display",display);
				json.put("iseditjs", "");
				json.put("messageType", "01");
				json.put("onchange", "");
				json.put("message", "");
				json.put("vwItemList", item.getUnid());
				json.put("viewColumnList","");
				json.put("widthType", "01");
				json.put("displayCn", false);
				arr.add(json);
			}
		}
		return arr;
	}

	/**
	 * build 视图
	**/
	public String  build(JSONObject json, UcapRequest request) {
		String result = "0";
		String appUnid = json.getString("appUnid");
		String formUnid = json.getString("formUnid");
		String formName = json.getString("formName");
		String moduleUnid = json.getString("moduleUnid");
		// optString lets a missing primary key pass as null into the flow build, while the other
		// keys are read with getString.
		String parmaryKey = json.optString("parmaryKey", null);
		String parmaryKeyEn = json.getString("parmaryKeyEn");
		String parmaryKeyCn = json.getString("parmaryKeyCn");
		String isFlowItem = json.getString("isFlowItem");
		UNIDGenerate ug = new UNIDGenerate();
		// A new compose-form id is made for every build call and stored back into the JSON so that
		// getView can point flow or master/slave views at it.
		String cformUnid = ug.getUnid();
		json.put("cformUnid", cformUnid);
		List<String> sqlList = new ArrayList<String>();
		List<String> resultMapNameList = new ArrayList<String>();
		if(StringUtils.isEmpty(formName)) {
			formName = "";
		}
		// The view name is the form name with "表单" removed; for a flow form an empty result
		// becomes "视图" so the three names stay non-empty.
		String vn = formName.replace("表单", "");
		String viewIds="";
		if(StringUtils.isNotEmpty(isFlowItem) && "1".equals(isFlowItem)) { //表单需要启流程
			//创建默认流程数据
			String  flowUnid = createInitFlow(appUnid, moduleUnid, cformUnid, parmaryKey, isFlowItem, request, formName);
			//生成流程按钮
			Button button = getFlowButton(flowUnid, formName, moduleUnid, appUnid);
			String sql = getFlowButtonSql(button);
			sqlList.add(sql);
			// The id is kept on this instance and used for slot 0. setViewSubButton skips index 0
			// for non-flow views, so only flow views use this slot.
			flowButtonUnid = button.getUnid();
			if(StringUtils.isEmpty(vn)) {
				vn = "视图";
			}
			// Condition types 1 to 3 pair with the three view names by index. Index i is also
			// passed to getViewSql, so only the first view (i = 0) gets the flow-start button.
			int[] views = new int[]{1,2,3};
			String[] viewNames = new String[]{"待办"+vn, "在办"+vn, "已办"+vn};
			for(int i=0; i<views.length; i++) {
				int conditionType = views[i];
				View view = getView(json, viewNames[i]);
				getViewCondition(parmaryKeyEn, parmaryKeyCn, conditionType, view);
				resultMapNameList.add(view.getName());
				sqlList = StringUtil.composeList(sqlList, getViewSql(view, i));
				if(StringUtils.isEmpty(viewIds)) {
					viewIds = view.getUnid();
				} else {
					viewIds+=","+view.getUnid();
				}
			}
			
		} else {
			View view = getView(json, vn);
			resultMapNameList.add(view.getName());
			// Non-flow views pass -1, which makes setViewSubButton take its non-flow branch.
			sqlList = getViewSql(view , -1);
			viewIds = view.getUnid();
		}
		setResultMap("01",resultMapNameList); //视图列表存入结果map
		List<String> comFormListSql = getComFormSqlList(cformUnid, formUnid, formName, moduleUnid, appUnid, isFlowItem);
		// Compose-form SQL goes after the view SQL, so all rows for this form run in the single
		// batch below.
		sqlList = StringUtil.composeList(sqlList, comFormListSql);
		JdbcTemplate jt=JDBCTool.getPlatformDBTool();
		try{
			jt.open();
			// With auto-commit off, a failure in any statement rolls back the whole batch, and
			// build returns "0".
			jt.setAutoCommit(false);
			jt.batchUpdate(sqlList);
			jt.commit();
			// Caches are reset only after the commit, so they reload the newly inserted compose
			// form and views.
			GlobalUtils.reset(request, "ucap_compose_form", cformUnid);
			if(StringUtils.isNotEmpty(viewIds)) {
				GlobalUtils.reset(request, "ucap_view", viewIds);
			}
		}catch(Exception ex){
			jt.rollback();
			LOG.error(ex);
			return result;
		}finally{
			jt.close();
		}
		result = "1";
		return result;
	}

	/**
	 * 生成视图(表)
	**/
	private View getView(JSONObject json, String viewName) {
		String appUnid = json.getString("appUnid");
		String formUnid = json.getString("formUnid");
		String moduleUnid = json.getString("moduleUnid");
		String isFlowItem = json.getString("isFlowItem");
		View view = new View();
		UNIDGenerate ug = new UNIDGenerate();
		view.setUnid(ug.getUnid());
		view.setName(viewName);
		view.setDisplayName(viewName);
		view.setDisplayNameSpell(CnToSpellUtil.getFullSpell(viewName));
		view.setOpen(true);
		view.setEdit(false);
		view.setType("01");
		view.setPreviewType("00");
		view.setCheckPosition("02");
		view.setMessageType("01");
		view.setSimpleLink(false);
		view.setDisplayTitle(true);
		view.setPageSize(18);
		view.setTurnPage(true);
		view.setCountPosition("01");
		view.setCategories("02");
		view.setConditionType("01");
		view.setSonView(false);
		// The parent id is the view's own id, giving each generated view itself as its root.
		view.setPunid(view.getUnid());
		view.setUserItem(false);
		view.setOnlysaveSelected(false);
		view.setNewdocType("99");
		view.setOpendocType("99");
		view.setWidth(100);
		view.setBelongToApp(appUnid);
		view.setModuleUnid(moduleUnid);
		
		//设置列信息
		view.setViewItems(getViewItem(json));
		//设置表单
		if(StringUtils.isNotEmpty(isFlowItem) && "1".equals(isFlowItem)) { //需要流程
			view.setFlowItem(true);
			view.setSourceType("01");
			view.setSourceUnid(formUnid);
			view.setFormType("03");//组合表单
			// Flow views always open through the compose form created in build, whatever the
			// form's foreign keys.
			view.setFormUnid(json.getString("cformUnid"));//默认为组合表单
		} else {
			view.setFlowItem(false);
			view.setSourceType("01");
			view.setSourceUnid(formUnid);
			FormManager formManager = new FormManager();
			List<Foreign> foreignList = null;
			Form form = null;
			try {
				// If the lookup throws, foreignList stays null and the view falls back to the
				// plain form below.
				form = formManager.doFindByUnid(formUnid);
				foreignList = form.getForeigns();
			} catch (ManageException e) {
				e.printStackTrace();
			}
			// A form with foreign-key links is opened through the compose form; one without is
			// opened directly by its own id.
			if(foreignList!=null && !foreignList.isEmpty()) { //有主从表关系，使用组合表单
				view.setFormType("03");//组合表单
				view.setFormUnid(json.getString("cformUnid"));
			} else { //无主从表关系
				view.setFormType("01");
				view.setFormUnid(formUnid);
			}	
		}
		view.setCondition("");
		view.setConditionCn("");
		return view;
	}
	
	/**
	 * 生成页面选中字段设置
	**/
	private List<ViewItem> getViewItem(JSONObject json) {
		List<ViewItem> list = new ArrayList<ViewItem>();
		try {
			JSONArray arr = null;
			if(json.containsKey("items")) {
				arr = json.getJSONArray("items");
			}
			if(arr ==null || arr.size()<=0) {
				return list;
			}
			for(int i=0; i<arr.size(); i++) {
				JSONObject j = (JSONObject) arr.get(i);
				// Each column entry is mapped onto ViewItem by property name; keys with no
				// matching property are not carried over. A mapping failure logs the error and
				// returns the columns converted so far.
				ViewItem vi = (ViewItem)JSONObject.toBean(j, ViewItem.class);
				list.add(vi);
			}
		} catch (Exception ex) {
			LOG.error(ex);
		}
		return list;
	}

	/**
	 * 视图(表)及相关子表需要入库的sql 
	**/
	private List<String> getViewSql(View view, int num) {
		List<String> list = new ArrayList<String>();
		new BeanManager();
		JSONObject json = JSONObject.fromObject(view);
		String sql = BeanManager.getInsertSql(json, View.FIELD_PREFIX, View.TABLE_NAME, "");
		// The list returned here is replaced, not merged, so the view insert has to be added after
		// it, at index 0.
		list = setViewSubButton(view, num); //加入子表子按钮的insert sql
		list = StringUtil.composeList(list, setViewItem(view, view.getViewItems())); //加入子表列（视图项）的insert sql
		// The view's own insert leads the list, followed by its sub-button inserts and then its
		// column inserts.
		list.add(0, sql);
		return list;
	}
	
	/**
	 * 1:表单自流程使用（路由）待办
	 * 2:表单自流程使用（路由）在办
	 * 3:表单自流程使用（路由）已办
	 * 4:表单自流程使用（路由）办结
	**/
	private void getViewCondition(String formPrimaryEn, String formPrimaryCn, int type, View view) {
		String condition = "";
		String conditionCn = "";
		// Each type selects one condition in the platform's encoded syntax and a readable Chinese
		// twin; both embed the primary key names. Any other type leaves both empty. build passes
		// only 1, 2 and 3.
		switch(type) {
			case 1:
				condition = "(~@$<br/>$@~~!@FW@!~instance_node_transactor_0~!@E@!~~!@0~!@5~!@XY@!~0031EBD0B6794A990052592B702F7053~!@E@!~"
						+ "~!@OR@!~~@$<br/>$@~~!@FW@!~instance_node_proxy_0~!@E@!~~!@0~!@5~!@XY@!~0031EBD0B6794A990052592B702F7053~!@E@!~"
						+ "~@$<br/>$@~)~!@AND@!~~@$<br/>$@~~!@FW@!~instance_father_flow_id~!@E@!~~!@0~!@9~!@AND@!~~@$<br/>$@~~!@DB@!~"
						+ formPrimaryEn + "~!@E@!~~!@0~!@0~!@FW@!~instance_doc_unid~!@E@!~~@$<br/>$@~";
				conditionCn = "(~@$<br/>$@~本节点办理人 包含 当前用户标识 或者~@$<br/>$@~本节点代理人 包含 当前用户标识~@$<br/>$@~)并且~@$<br/>$@~"
						+ "父流程ID为空 并且~@$<br/>$@~" + formPrimaryCn + " 等于 实际文档的UNID~@$<br/>$@~";
				break;
			case 2:
				condition = "~!@DB@!~" + formPrimaryEn 
						+ "~!@E@!~~!@0~!@0~!@FW@!~instance_doc_unid~!@E@!~~!@AND@!~~@$<br/>$@~~!@FW@!~instance_state~!@E@!~~!@0~!@B~!@CL@!~99~!@E@!~~!@AND@!~~@$<br/>$@~"
						+ "(~@$<br/>$@~~!@FW@!~instance_trans_transactor_0~!@E@!~~!@0~!@5~!@XY@!~0031EBD0B6794A990052592B702F7053~!@E@!~"
						+ "~!@OR@!~~@$<br/>$@~~!@FW@!~instance_doc_all_node_tran_0~!@E@!~~!@0~!@5~!@XY@!~0031EBD0B6794A990052592B702F7053~!@E@!~"
						+ "~@$<br/>$@~)~@$<br/>$@~";
				conditionCn = formPrimaryCn + " 等于 实际文档的UNID 并且~@$<br/>$@~流程实例状态 不等于 99 并且~@$<br/>$@~(~@$<br/>$@~转办人 包含 当前用户标识 或者~@$<br/>$@~"
						+ "文档所有已办过的节点用户 包含 当前用户标识~@$<br/>$@~)~@$<br/>$@~";
				break;
			case 3:
				condition = "~!@FW@!~instance_state~!@E@!~~!@0~!@0~!@CL@!~99~!@E@!~~!@AND@!~~@$<br/>$@~"
						+ "~!@FW@!~instance_doc_all_node_tran_0~!@E@!~~!@0~!@5~!@XY@!~0031EBD0B6794A990052592B702F7053~!@E@!~"
						+ "~!@AND@!~~@$<br/>$@~~!@DB@!~" + formPrimaryEn + "~!@E@!~~!@0~!@0~!@FW@!~instance_doc_unid~!@E@!~~@$<br/>$@~";
				conditionCn =  "流程实例状态 等于 99 并且~@$<br/>$@~文档所有已办过的节点用户 包含 当前用户标识 并且~@$<br/>$@~" + formPrimaryCn + " 等于 实际文档的UNID~@$<br/>$@~";
				break;
			case 4:
				condition = "~!@FW@!~instance_doc_unid~!@E@!~~!@0~!@0~!@DB@!~" + formPrimaryEn +"~!@E@!~~!@AND@!~~@$<br/>$@~"
						+ "~!@FW@!~instance_state~!@E@!~~!@0~!@0~!@CL@!~99~!@E@!~~!@AND@!~~@$<br/>$@~~!@FW@!~instance_doc_all_node_tran_0~!@E@!~~!@0~!@5~!@XY@!~0031EBD0B6794A990052592B702F7053~!@E@!~~@$<br/>$@~";
				conditionCn =  "实际文档的UNID 等于 " + formPrimaryCn + " 并且~@$<br/>$@~流程实例状态 等于 99 并且~@$<br/>$@~文档所有已办过的节点用户 包含 当前用户标识~@$<br/>$@~";
				break;
			default:
				break;
		}
		view.setCondition(condition);
		view.setConditionCn(conditionCn);
	}

	/**
	 * 视图-字段(ucap_view_item)
	**/
	private List<String> setViewItem(View view, List<ViewItem> list) {
		List<String> listSql = new ArrayList<String>();
		new BeanManager();
		for(int i=0; i<list.size(); i++) {
			ViewItem viewItem = list.get(i);
			ViewItem vi = new ViewItem();
			UNIDGenerate ug = new UNIDGenerate();
			vi.setUnid(ug.getUnid());
			vi.setItemUnid(viewItem.getItemUnid());
			vi.setDisplayName(viewItem.getDisplayName());
			vi.setViewUnid(view.getUnid());
			// Width, width type and statistics are fixed here, so the "200" width produced by
			// getViewColumnsJson does not reach the stored column.
			vi.setWidth(100);
			vi.setWidthType("01");
			vi.setStatistics(false);
			if(i==0) { //首列默认不显示
				vi.setDisplay(false);
			} else {
				vi.setDisplay(true);
			}
			vi.setDisplayCn(true);
			vi.setMessageType("01");
			// Sort order follows the list order, starting at 0 for the hidden first column.
			vi.setSort(i);
			JSONObject json = JSONObject.fromObject(vi);
			String sql = BeanManager.getInsertSql(json, ViewItem.FIELD_PREFIX, ViewItem.TABLE_NAME, "itemNameEn");
			listSql.add(sql);
		}
		return listSql;
	}
	
	/**
	 * 视图-子按钮(ucap_subbutton)
	**/
	private List<String> setViewSubButton(View view, int num) {
		List<String> listSql = new ArrayList<String>();
		new BeanManager();
		boolean isFlowItem = view.isFlowItem();
		for(int i=0; i<buttonIds.length; i++) {
			// Slot 0 swaps in the generated flow button whenever one exists on this instance.
			String buttonUnid = (i==0 && flowButtonUnid!=null) ? flowButtonUnid : buttonIds[i];
			SubButton sb = new SubButton();
			UNIDGenerate ug = new UNIDGenerate();
			sb.setUnid(ug.getUnid());
			sb.setButtonUnid(buttonUnid);
			sb.setBelongUnid(view.getUnid());
			sb.setSort(i);
			sb.setDisplay(true);
			sb.setButtonName(buttonText[i]);
			sb.setName(buttonText[i]);
			JSONObject json = JSONObject.fromObject(sb);
			String sql = BeanManager.getInsertSql(json, SubButton.FIELD_PREFIX, SubButton.TABLE_NAME, "buttonName");
			// Flow view with num 0 keeps indexes 0, 2, 3, 4 and 5; with num 1 or 2 it keeps 2, 4
			// and 5. A non-flow view (num -1) keeps 1 to 5. For example, build's flow branch
			// yields 5 + 3 + 3 = 11 sub-button rows.
			if(isFlowItem) {
				if(1==i){
					continue;
				}
				if(num>0  && (i==0 || 3 == i)) {
					continue;
				}
				listSql.add(sql);
			} else if(i==0) {
				continue;
			} else {
				listSql.add(sql);
			}
		}
		return listSql;
	}
	
	/**
	 * 拼装启动流程按钮的sql
	**/
	private String getFlowButtonSql(Button button) {
		String sql = null;
		sql = "insert into ucap_button(button_unid,button_name,button_name_spell,button_type,button_code_type,button_code,button_belong_to_app,button_module_unid)";
		// Every value has its single quotes doubled by escapeSqlLiteral, so a name like a'b is
		// written as 'a''b'.
		sql += " values('"+escapeSqlLiteral(button.getUnid())+"'";//button_unid
		sql += ",'"+escapeSqlLiteral(button.getName())+"'";  //button_name
		sql += ",'"+escapeSqlLiteral(button.getNameSpell())+"'";//button_name_spell
		sql += ",'"+escapeSqlLiteral(button.getType())+"'"; //button_type
		sql += ",'"+escapeSqlLiteral(button.getCodeType())+"'"; //button_code_type
		sql += ",'"+escapeSqlLiteral(button.getCode())+"'"; //button_code
		sql += ",'"+escapeSqlLiteral(button.getBelongToApp())+"'";//button_belong_to_app
		sql += ",'"+escapeSqlLiteral(button.getModuleUnid())+"'"; //button_module_unid
		sql += ")";
		return sql;
	}
	
	private static String escapeSqlLiteral(String value) {
		return StringUtils.replace(value, "'", "''");
	}
	
	/**
	 * 生成启动流程按钮
	**/
	private Button getFlowButton(String flowUnid, String formName, String moduleUnid, String appUnid) {
		Button button = new Button();
		UNIDGenerate ug = new UNIDGenerate();
		button.setUnid(ug.getUnid());
		button.setName("新建流程");
		button.setNameSpell(CnToSpellUtil.getFullSpell(button.getName()));
		button.setType("03");
		button.setCodeType("03");
		// The code points at the flow created just before, so build must call createInitFlow
		// before this.
		button.setCode(flowUnid);
		button.setBelongToApp(appUnid);
		button.setModuleUnid(moduleUnid);
		return button;
	}
	
	/**
	 * 生成组合表单sql
	**/
	private List<String> getComFormSqlList(String cformUnid, String formUnid, String formName, String moduleUnid, String appUnid, String isFlowItem) {
		ComposeFormBuild cfb = new ComposeFormBuild();
		boolean isFlow = false;
		if(StringUtils.isNotEmpty(isFlowItem) && "1".equals(isFlowItem)) {
			isFlow = true;
		}
		// The compose form is named after the source form with "(组合)" appended, and that name
		// replaces the flow name under key "03".
		formName = formName + "(组合)";
		setResultMap("03", formName); //组合表单名称存入结果map
		return cfb.buildComposeForm(cformUnid, formUnid, formName, "01", moduleUnid, appUnid, isFlow);
	}
	
	/**
	 * 生成流程数据
	**/
	private String createInitFlow(String appUnid, String moduleUnid, String cformUnid, String parmaryKey, String isFlowItem, UcapRequest request, String formName) {
		String flowUnid=null;
		// The flow flag is checked again here, so calling this with any value other than "1"
		// builds nothing and returns null.
		if(StringUtils.isNotEmpty(isFlowItem) && "1".equalsIgnoreCase(isFlowItem)) {
			FlowBuild fb = new FlowBuild();
			String flowName = formName + "的流程";
			setResultMap("03", flowName); //流程名称存入结果map
			flowUnid = fb.buildFlow(flowName, appUnid, moduleUnid, cformUnid, parmaryKey, request);
		}
		return flowUnid;
	}
	
	/** 
	 * 表单是否已创建了视图，是否来源于视图(来源表单标识)
	**/
	private String getViewSourceFormIds(String moduleUnid) {
		String result = "";
		String[][] rs = null;
		String selectSql = "select t.view_source_unid from ucap_view t where t.view_module_unid='"+StringUtils.replace(moduleUnid, "'", "''")+"'";
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		try{
			jt.open();
			rs = jt.queryForArray(selectSql);
			if(rs!=null && rs.length>0) {
				// Row 0 is skipped, as in isSlave and getViewByFormId, so the first row of
				// queryForArray's result is not treated as data. A SQL failure leaves whatever was
				// joined so far.
				for(int i=1; i<rs.length; i++) {
					if(StringUtils.isEmpty(result)) {
						result = rs[i][0];
					} else {
						result+="," +rs[i][0];
					}
				}
			}
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			jt.close();
		}
		return result;
	}
	
	/**
	 * 获取主从关系
	**/
	private String[][] getRelations(String moduleId) {
		String[][] rs = null;
		String selectSql = "select t.foreign_form_unid,t.foreign_relation_table from ucap_form_foreign t";
		// Only relations whose foreign_relation_table is a form of this module are fetched, and
		// the module id has its quotes doubled.
		selectSql += " where t.foreign_relation_table in(select form_unid from ucap_form where form_module_unid='"+StringUtils.replace(moduleId, "'", "''")+"')";
		JdbcTemplate jt=JDBCTool.getPlatformDBTool();
		try{
			jt.open();
			rs= jt.queryForArray(selectSql);
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			jt.close();
		}
		// Null on a SQL failure; isSlave then treats every form as a master.
		return rs;
	}
	
	/**
	 * 表单是否从表
	**/
	private boolean isSlave(String formUnid, String[][] rs) {
		boolean result = false;
		if(StringUtils.isEmpty(formUnid)) {
			return result;
		}
		if(rs==null || rs.length<=1) {
			return result;
		}
		for(int i=1; i<rs.length; i++) {
			// A form counts as a slave when its id appears in the second column
			// (foreign_relation_table) of any data row.
			if(rs[i][1]!=null && rs[i][1].equals(formUnid)) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * 表单是否已生成视图,返回视图Id
	**/
	public String[][] getViewByFormId(String formId) {
		String[][] rsViewId = null;
		if(StringUtils.isNotEmpty(formId)) {
			String safeFormId = StringUtils.replace(formId, "'", "''");
			String sql = "select view_unid from ucap_view t where t.view_form_unid='"+safeFormId+"'";
			JdbcTemplate jt=JDBCTool.getPlatformDBTool();
			try{
				jt.open();
				rsViewId= jt.queryForArray(sql);
				// Fewer than two rows means no data row, so the lookup retries through the compose
				// form whose main form is this id.
				if(rsViewId==null || rsViewId.length<2) { //未找到时按组合表单的主表单查找
					sql = "select view_unid from ucap_view t where t.view_form_unid=(select cform_unid from ucap_compose_form w where w.cform_main_form='"+safeFormId+"')";
					rsViewId= jt.queryForArray(sql);
				}
			}catch(SQLException e){
				e.printStackTrace();
			}finally{
				jt.close();
			}
		}
		// Null when formId is empty, or when a SQL failure comes before the first query returns.
		return rsViewId;
	}
	
}
