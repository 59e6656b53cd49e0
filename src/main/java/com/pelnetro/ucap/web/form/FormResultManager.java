/*
 * Builds the JSON that a client needs to render one form or one compound form: the form
 * definition, one UI entry per field holding its values and optional dictionary tree, the buttons,
 * and a read/edit flag. getForm(Session) resolves the form from the resource caches and builds
 * field values. A new document gets configured defaults. An existing one gets one database row,
 * queried through getSelectDocSql. After the fields are built, it runs the form's configured
 * interactions and merges workflow buttons into the configured sub-buttons. It then combines form
 * and workflow permissions and serializes through the JsonConfig built by filterAtt. The static
 * helpers resolve a form from request parameters, read a document's field values into a JSON
 * array, and look up child-table rows linked to a main document.
 */
package com.pelnetro.ucap.web.form;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.frame.util.GlobalUtils;
import com.pelnetro.ucap.interactionimpl.IInteraction;
import com.pelnetro.ucap.interactionimpl.InteractionException;
import com.pelnetro.ucap.interactionimpl.InteractionWrapper;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.authorized.dict.Dictionary;
import com.pelnetro.ucap.platform.authorized.dict.DictionaryManager;
import com.pelnetro.ucap.platform.authorized.dict.ExtendDictionaryManager;
import com.pelnetro.ucap.platform.cache.button.Button;
import com.pelnetro.ucap.platform.cache.composeform.ComposeForm;
import com.pelnetro.ucap.platform.cache.composeform.ComposeFormManager;
import com.pelnetro.ucap.platform.cache.composeform.Tab;
import com.pelnetro.ucap.platform.cache.form.Foreign;
import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.platform.cache.form.FormEvent;
import com.pelnetro.ucap.platform.cache.form.Item;
import com.pelnetro.ucap.platform.cache.form.ItemEvent;
import com.pelnetro.ucap.platform.cache.formshow.FormShow;
import com.pelnetro.ucap.platform.cache.interaction.Interaction;
import com.pelnetro.ucap.platform.cache.param.Param;
import com.pelnetro.ucap.platform.cache.user.User;
import com.pelnetro.ucap.platform.itemshow.ItemShow;
import com.pelnetro.ucap.platform.itemshow.ItemShowManager;
import com.pelnetro.ucap.platform.subbutton.SubButton;
import com.pelnetro.ucap.platform.subbutton.SubButtonManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.session.GlobalResource;
import com.pelnetro.ucap.session.IGlobalResource;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.ui.tree.UiTreeNode;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UNIDGenerate;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.workflow.UcapWorkFlow;
import com.pelnetro.ucap.workflow.bean.ButtonBean;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.util.PropertyFilter;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * <p>Title: 获取表单元素要素信息的服务逻辑类</p>
 * 
 */
public class FormResultManager {

	/**
	 * Request parameter names read by the static getForm overload and by callers.
	 */
	public static final String FORMUNID = "formUnid";
	public static final String FORMTYPE = "formType";
	public static final String UNID = "unid";
	public static final String FFORMUNID = "fformUnid";
	public static final String FUNID = "funid";
	public static final String ISNEW = "isNew";
	public static final String ITEMNAME = "k";
	public static final String ITEMVALUE = "v";
	public static final String ITEMTYPE = "t";
	/**
	 * Keys of each map placed in a UiItem value list: TEXT is the displayed text and VALUE the
	 * stored value.
	 */
	public static final String TEXT = "text";
	public static final String VALUE = "value";
	public static final String SPELLSUFFIX = "_spell";
	public static final String PUNIDSUFFIX = "_punid";
	/**
	 * Keys passed with the owning application's unid to the global application resource to read
	 * per-application paths.
	 */
	public static final String APPSUFFIX = "belong_to_app";
	public static final String UCAPPREFIX = "ucap";
	public static final String APPFORMHTMLPATH = "app_form_html_path";
	public static final String APPATTRPATH = "app_attr_path";
	public static final String APPATTRCONFIGPATH = "app_attr_config_path";

	/**
	 * 取得表单的属性信息、设置信息、以及初始值
	 * 
	 * @param session
	 * @return
	 */
	public String getForm(Session session) {

		// formType is used without a null check inside the try below. A request lacking it lands
		// in the catch, and the result then carries little more than its unid.
		UcapRequest request = session.getRequest();
		String subButton = request.getParameter("subButton");
		String unid = request.getParameter(UNID);
		String formType = request.getParameter(FORMTYPE);
		String formId = request.getParameter("formId");
		String isNew = request.getParameter("isNew");
		String main = request.getParameter("main");
		UcapWorkFlow ucWorkFlow = null;
		// Context handed to UcapWorkFlow: the current request and the form type.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("request", request);
		map.put("type", formType);
		List<ButtonBean> flowBtn = new ArrayList<ButtonBean>();
		// 新建
		String nodeid = request.getParameter("nodeid");
		String flowid = request.getParameter("flowid");
		String instanceid = request.getParameter("instanceUnid");
		// Both nodeid and flowid select the buttons for a new document at that node. Failing that,
		// an instanceUnid selects the buttons of a running flow. With neither, ucWorkFlow stays
		// null and flowBtn empty, so isRead later decides from form permissions alone.
		if (StringUtils.isNotEmpty(nodeid) && StringUtils.isNotEmpty(flowid)) {
			ucWorkFlow = new UcapWorkFlow(map);
			flowBtn = ucWorkFlow.getNewDocButtonList(flowid, nodeid, formId);
		} else if (StringUtils.isNotEmpty(instanceid)) {
			ucWorkFlow = new UcapWorkFlow(map);
			flowBtn = ucWorkFlow.getOldFlowdocButtonList(unid, instanceid);
		}

		FormResult formResult = new FormResult();
		// A document without a unid gets a generated one, so a new record has a key from the
		// start. getUiItemList may later replace it with the primary key read from the stored row.
		if (StringUtils.isEmpty(unid)) {
			UNIDGenerate uGenerate = new UNIDGenerate();
			unid = uGenerate.getUnid();
		}
		formResult.setUnid(unid);

		ResourceContext rc = ResourceContext.newInstance();
		ResourceCache cache = null;
		String formBelongToAppUnid = null;
		try {
			// Types "01" and "02" name a single form: "01" uses formId as the form key directly,
			// and "02" first maps it through the formshow cache. Any other type is handled as a
			// compound form.
			if (formType.equalsIgnoreCase("01") || formType.equalsIgnoreCase("02")) {
				FormShow formShow = null;
				String formUnid = "";
				if (formType.equalsIgnoreCase("01")) {
					formUnid = formId;
				} else {
					cache = rc.getResourceCache("formshow");
					formShow = (FormShow) cache.getResource(formId);
					if (formShow != null) {
						formUnid = formShow.getFormUnid();
					}
				}
				cache = rc.getResourceCache("form");
				// The next line dereferences form, so an unknown key throws into the outer catch
				// before any fields are built.
				Form form = (Form) cache.getResource(formUnid);
				formBelongToAppUnid = form.getBelongToApp();
				formResult.setForm(form);
				// The form's title style is copied onto the formshow, because the formshow object
				// is what gets sent in that case.
				if (formShow != null) {
					formShow.setTitleStyle(form.getTitleStyle());
					formResult.setFormShow(formShow);
				}
				// 判断数据源是不是新建
				setFormResultUiItem(formResult, isNew, form, formUnid, unid, session, main);
				// 执行主表的isEdit
				if (isNewDoc(isNew)) {
					// Interactions registered with exec type "01" run for new documents and those
					// with "02" for existing ones. They run after the fields are built, so they
					// receive the populated formResult.
					executeInteraction(session, form, "01", formResult);
				} else {
					executeInteraction(session, form, "02", formResult);
				}
				// Sub-buttons, including any workflow buttons, are added only when the request
				// sends subButton "0".
				if (subButton != null && subButton.equals("0")) {
					// 获取子按钮信息
					setFormResultSubButton(formResult, formId, session, flowBtn);
				}
			} else {
				// 复合表单--------------------------
				ComposeFormManager cm = new ComposeFormManager();
				// A compound form carries tabs and an optional main form whose fields make up the
				// document.
				ComposeForm composeForm = cm.doFindByUnid(formId, session);
				formResult.setComposeForm(composeForm);
				if (subButton != null && subButton.equals("0")) {
					// 获取子按钮信息
					setFormResultSubButton(formResult, formId, session, flowBtn);
				}

				// The main form is resolved the same way as a single form. Here, though, a missing
				// form only skips field building instead of throwing.
				if (StringUtils.isNotEmpty(composeForm.getMainFormId())) {
					FormShow mainFormShow = null;
					String mainFormUnid = "";
					if ("01".equals(composeForm.getMainFormType())) {
						mainFormUnid = composeForm.getMainFormId();
					} else {
						cache = rc.getResourceCache("formshow");
						mainFormShow = (FormShow) cache.getResource(composeForm.getMainFormId());
						if (mainFormShow != null) {
							mainFormUnid = mainFormShow.getFormUnid();
						}
					}
					cache = rc.getResourceCache("form");
					Form mainForm = (Form) cache.getResource(mainFormUnid);
					if (mainForm != null) {
						if (mainFormShow != null) {
							mainFormShow.setTitleStyle(mainForm.getTitleStyle());
							formResult.setFormShow(mainFormShow);
						}
						formBelongToAppUnid = mainForm.getBelongToApp();
						// 判断数据源是不是新建
						setFormResultUiItem(formResult, isNew, mainForm, mainForm.getUnid(), unid, session, main);
						// 执行主表的isEdit
						if (isNewDoc(isNew)) {
							executeInteraction(session, mainForm, "01", formResult);
						} else {
							executeInteraction(session, mainForm, "02", formResult);
						}
						formResult.setForm(mainForm);
						// Tab interactions run last and may remove tabs from the compound form
						// before it is serialized.
						executeTabInteraction(session, composeForm, "02", formResult);
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Form HTML, attribute and attribute-config paths are looked up by the owning
		// application's unid. That unid stays null if form resolution failed earlier.
		IGlobalResource globalApp = GlobalUtils.getApp(session.getRequest());
		if (globalApp != null) {
			formResult.setFormHtmlUrl(globalApp.getData(formBelongToAppUnid, APPFORMHTMLPATH));
			formResult.setAttrConfigPath(globalApp.getData(formBelongToAppUnid, APPATTRCONFIGPATH));
			formResult.setAttrPath(globalApp.getData(formBelongToAppUnid, APPATTRPATH));
		}

		// formResult.getForm() is null when resolution failed, and isRead then yields "-1".
		formResult.setIsRead(isRead(ucWorkFlow, formResult.getForm(), session));

		// One config is used for the whole graph, so its excludes and renames apply wherever these
		// classes appear in the result.
		JsonConfig jsonConfig = new JsonConfig();
		// 配置JSON输出时过滤和重命名的属性
		filterAtt(jsonConfig);

		JSONObject formObj = JSONObject.fromObject(formResult, jsonConfig);
		// Any items key is dropped from the nested form object; field data reaches the client
		// through uiItemList instead.
		if (formResult.getForm() != null) {
			formObj.getJSONObject("form").remove("items");
		}
		return formObj.toString();
	}

	/**
	 * 判断是否可编辑
	 * 
	 * @param ucWorkFlow
	 * @param form
	 * @param session
	 * @return
	 */
	private String isRead(UcapWorkFlow ucWorkFlow, Form form, Session session) {
		// Uses the same scale as isReadForm: "-1" not readable, "0" read-only, "1" editable.
		if (form == null) {
			return "-1";
		}
		// A form manager is granted "1" at once, ahead of both the workflow and the form
		// permissions.
		if (StringUtils.isNotEmpty(form.getManager()) && isInclude(form.getManager(), session.getUser())) {
			return "1";
		}
		// The workflow flag defaults to 1, so without a workflow the form flag alone decides.
		int iFlowEditFlag = 1;
		if (ucWorkFlow != null) {
			if (ucWorkFlow.getFlowStateBean().isEdit()) {
				iFlowEditFlag = 1;
			} else if (ucWorkFlow.getFlowStateBean().isRead()) {
				iFlowEditFlag = 0;
			} else {
				iFlowEditFlag = -1;
			}
		}
		int iformEditFlag = -1;
		iformEditFlag = isReadForm(form, session);
		// The lower of the two flags wins. For example, form 1 with workflow 0 gives "0", and form
		// -1 with workflow 1 gives "-1".
		return (iformEditFlag > iFlowEditFlag ? iFlowEditFlag : iformEditFlag) + "";

	}

	/**
	 * Collects the excludes, renames and value filter that shape the serialized result.
	 */
	private void filterAtt(JsonConfig jsonConfig) {

		// 过滤属性
		String[] exPro = { "belongToApp" };
		// 过滤属性
		JsonUtil.excludesProperty(jsonConfig, exPro);
		// 过滤form表属性
		String[] formExcludes = { "logs", "watchUsers", "creators", "editors", "manager", "items", "primaryItem" };
		// Permission lists and other internal form properties are kept out of the output.
		JsonUtil.filterPropertyInClass(jsonConfig, Form.class, formExcludes);
		// 重命名表单事件表属性
		String[] fnameArr = { "EType", "EValue" };
		String[] fnewNameArr = { "eType", "eValue" };
		// The FormEvent getters produce the property names EType and EValue, which are written out
		// as eType and eValue.
		JsonUtil.registerJsonPropertyName(jsonConfig, FormEvent.class, fnameArr, fnewNameArr);
		// 过滤页签属性
		String[] tabExcludes = { "useScopes", "unuseScopes" };
		JsonUtil.filterPropertyInClass(jsonConfig, Tab.class, tabExcludes);
		// 过滤按钮属性
		String[] buttonExcludes = { "useScopes", "unuseScopes", "name", "nameSpell" };
		JsonUtil.filterPropertyInClass(jsonConfig, Button.class, buttonExcludes);
		// 过滤表单字段属性
		String[] itemExcludes = { "index", "decimalLength", "defaultType", "formUnid", "nameCnSpell" };
		JsonUtil.filterPropertyInClass(jsonConfig, Item.class, itemExcludes);
		// 过滤表单字段扩展属性
		String[] itemShowExcludes = { "itemUnid", "formUnid", "unid" };
		JsonUtil.filterPropertyInClass(jsonConfig, ItemShow.class, itemShowExcludes);
		// 过滤树节点属性
		String[] uiTreeNodeExcludes = { "EXT_TREE_CLS_FILE", "attributes", "id", "cls" };
		JsonUtil.filterPropertyInClass(jsonConfig, UiTreeNode.class, uiTreeNodeExcludes);
		// 重命名表单字段扩展属性
		String[] nameArr = { "tip" };
		String[] newNameArr = { "qtip" };
		JsonUtil.registerJsonPropertyName(jsonConfig, ItemShow.class, nameArr, newNameArr);
		// 重命名表单字段事件表属性
		String[] enameArr = { "EType", "EValue" };
		String[] enewNameArr = { "eType", "eValue" };
		JsonUtil.registerJsonPropertyName(jsonConfig, ItemEvent.class, enameArr, enewNameArr);

		// Returning true drops a property. Only SubButton, Item and ItemShow lose null or
		// empty-string values; for example, an Item with a null source emits no source key. Other
		// classes keep their nulls.
		jsonConfig.setJsonPropertyFilter(new PropertyFilter() {
			public boolean apply(Object source, String name, Object value) {
				// 子按钮、字段及字段扩展属性的空值不输出
				if ((source instanceof SubButton || source instanceof Item || source instanceof ItemShow)) {
					if (value == null || value.equals("")) {
						return true;
					}
					return false;
				}

				return false;
			}
		});

	}

	/**
	 * formid here is the resolved form unid, not the request's formId, and it keys the ItemShow
	 * lookup in getUiItemList.
	 */
	private void setFormResultUiItem(FormResult formResult, String isNew, Form form, String formid, String unid,
			Session session, String main) {
		formResult.setBelongAppUnid(form.getBelongToApp());
		List<UiItem> uiItemList = null;
		uiItemList = getUiItemList(formResult, form, formid, isNew, unid, session, main);

		formResult.setUiItemList(uiItemList);
	}

	/**
	 * 
	 * @param formUnid
	 *            表的UNID
	 * @param unid
	 *            主表的UNID
	 * @param request
	 * @return
	 */
	public static net.sf.json.JSONArray getFormSource(String formUnid, String unid, UcapRequest request) {

		// The array holds at most one map. It is empty when formUnid or unid is empty or when an
		// exception is raised before the add. If the query finds no data row, the array holds one
		// empty map.
		List<Map> list = new ArrayList<Map>();
		Map<String, String> map = new HashMap<String, String>();
		if (StringUtils.isNotEmpty(formUnid) && StringUtils.isNotEmpty(unid)) {

			Session session = request.getSession();
			// The request is attached to the session so that later calls reading
			// session.getRequest() see this request.
			session.setRequest(request);
			ResourceContext rc = ResourceContext.newInstance();
			JdbcTemplate jt = null;
			try {
				ResourceCache cache = rc.getResourceCache("form");
				Form form = (Form) cache.getResource(formUnid);

				List<Item> itemsList = form.getItems();
				// 表名
				String tableName = form.getNameEn();
				String mainKey = form.getPrimary();
				// The primary item's unid keys a row in the global form-item resource. The column
				// holding fitem_name_en in that row gives the primary key's column name. When no
				// row is found, a message is printed, the next get throws, and the catch leaves
				// the list empty.
				GlobalResource globalItem = GlobalUtils.getFormItem(request);
				List<String> tableFields = globalItem.getTableFields();
				int index = tableFields.indexOf("fitem_name_en");
				List<String> datas = globalItem.getData(mainKey);
				if (datas == null || datas.isEmpty()) {
					System.out.println("找不到主键");
				}
				String tableKeyEn = datas.get(index);

				// Single quotes in unid are doubled, so O'Neil becomes O''Neil inside the literal.
				StringBuilder querySql = new StringBuilder("SELECT * FROM ").append(tableName).append(" WHERE ")
						.append(tableKeyEn).append("= '").append(StringUtils.replace(unid, "'", "''")).append("'");
				String[][] rs = null;
				// Uses the owning application's own database when one is configured, and the
				// platform database otherwise.
				if (JDBCTool.isHaveAppDB(form.getBelongToApp())) {
					jt = JDBCTool.getRealAppDBTool(form.getBelongToApp());
				} else {
					jt = JDBCTool.getPlatformDBTool();
				}
				String value = "";
				String text = "";
				String dicValue = "";
				jt.open();
				// Row 0 of the array holds the column names and row 1 the first record. Columns
				// are matched by each item's trimmed, lower-cased English name.
				rs = jt.queryForArray(querySql.toString());// 查询出所有数据
				for (Item item : itemsList) {
					if (rs.length > 1) {
						String[] columnNames = rs[0]; // 列名
						int valueRowIndex = 1; // 值的行数,目前只取一条记录
						value = rs[valueRowIndex][ArrayUtils.indexOf(columnNames,
								item.getNameEn().trim().toLowerCase())]; // 英文名
						text = "";
						// Source type "03" stores comma-separated dictionary values. Each one is
						// translated and joined with commas, and the trailing comma is then cut;
						// for example, "a,b" gives "textA,textB".
						if (item.getSourceType().equals("03")) {
							String[] dicValueArr = value.split(",");

							for (String dicValue2 : dicValueArr) {
								dicValue = dicValue2;
								text += GlobalUtils.getDicTextByValue(dicValue, item.getSource(), session) + ",";
							}
							text = text.substring(0, text.length() - 1);
						} else if (item.getSourceType().equals("20")) {

							text = GlobalUtils.getDisplayName(item, session.getRequest(), value, ",");
						} else if (item.getItemShow() != null && item.getItemShow().isChinese()
								&& item.getDefaultType().equals("02")) {
							cache = rc.getResourceCache("param");
							Param param = (Param) cache.getResource(item.getDefaultValue());
							String paramValue = session.getPersonalSession().get(session, item.getDefaultValue());
							if (StringUtils.isNotEmpty(param.getRelationType())) {
								String paramText = GlobalUtils.getDisplayName(StringUtil.parseInt(param.getRelationType()),
										session.getRequest(), paramValue, ",");
								text = paramText;
							} else {
								text = paramValue;
							}
						}

						// Each field is stored under its lower-case name, with its text under the
						// same name plus "__Cn__". Fields matching none of the branches get empty
						// text.
						map.put(item.getNameEn().toLowerCase(), value);
						map.put(item.getNameEn().toLowerCase() + "__Cn__", text);
					}
				}
				list.add(map);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (jt != null) {
					jt.close();
				}
				jt = null;
			}
		}
		return net.sf.json.JSONArray.fromObject(list);
	}

	/**
	 * 依据表单属性对象构造字段的UI对象
	 * 
	 * @param form
	 *            表单属性对象
	 * @param formId
	 *            表单标识ID
	 * @param isNew
	 *            是不是新建
	 * @param unid
	 *            文档UNID
	 * @param session
	 *            当前会话
	 * @return UI字段集合对象
	 */
	private List<UiItem> getUiItemList(FormResult formResult, Form form, String formId, String isNew, String unid,
			Session session, String main) {
		// 外键ｉｄ
		String foreignKeyName = "";
		// The list is created only inside the loops, so a form with no items yields null instead
		// of an empty list.
		List<UiItem> uiItemList = null;
		// 所有字段
		List<Item> itemsList = form.getItems();

		// 所有自定义脚本属性
		ItemShowManager ism = new ItemShowManager();
		// ItemShow settings are keyed by item unid and are attached to each Item below, so the
		// Item carries its display settings into the JSON.
		Map<String, ItemShow> itemShowMap = ism.getItemShowMapByUnid(formId);

		// 字段标识ＩＤ - 字段英文名
		Map<String, String> fieldNameMap = new HashMap<String, String>();
		// Maps item unid to English name, so getForeignKey can turn the parent's foreign field
		// unid into a column name.
		for (Item item : itemsList) {
			fieldNameMap.put(item.getUnid(), item.getNameEn());
		}
		// 获取子表单的外键
		if (StringUtils.isNotEmpty(main)) {
			ResourceContext rc = ResourceContext.newInstance();
			try {
				ResourceCache cache = rc.getResourceCache("form");
				Form fform = (Form) cache.getResource(main);
				foreignKeyName = getForeignKey(fform, form, fieldNameMap);
			} catch (ResourceException e) {
				e.printStackTrace();
			}
		}

		// 如果是新建或者就是用新默认值没有ｕｎｉｄ
		if (isNewDoc(isNew)) {

			// Per item, the dictionary tree is attached first, then default values, then the
			// sub-form keys. That last step runs after the defaults, so key values overwrite them.
			for (Item item : itemsList) {
				UiItem uiItem = new UiItem();
				if (uiItemList == null) {
					uiItemList = new ArrayList<UiItem>();
				}
				if (itemShowMap != null) {
					item.setItemShow(itemShowMap.get(item.getUnid()));
				}
				uiItem.setItem(item);
				if (StringUtils.isNotEmpty(item.getSourceType())) {
					if ((item.getSourceType().equals("03") || item.getSourceType().equals("10"))
							&& item.getItemShow() != null
							&& StringUtils.isNotEmpty(item.getItemShow().getDictionaryType())) {
						if (item.getItemShow().getDictionaryType().equals("01")
								|| item.getItemShow().getDictionaryType().equals("02")
								|| item.getItemShow().getDictionaryType().equals("05")) {
							setDictTree(uiItem, item.getSource(), session);
						}
					}
				}
				if (StringUtils.isNotEmpty(item.getDefaultValue())) {
					setNewUiItemValue(uiItem, item, session);
				}
				// The result's unid becomes the primary key value and the request unid the foreign
				// key value. Coming from getForm, both hold the same string here.
				setSubFormValue(main, form, uiItem, item, formResult.getUnid(), unid, foreignKeyName);
				uiItemList.add(uiItem);
			}
			formResult.setIsNew("1");
			return uiItemList;
		}

		// 构造命令语句
		String sql = getSelectDocSql(unid, form, itemsList, main, fieldNameMap);
		// 查询出的数据集
		String value = null;
		String[][] rs = null;
		UiItem uiItem = null;
		JdbcTemplate jt = null;
		// Database choice follows this priority: the form's own data source, then the owning
		// application's database, then the platform database.
		String newDataSourceUnid = form.getDataSourceUnid();
		if (!StringUtils.isEmpty(newDataSourceUnid)) {
			jt = JDBCTool.getRealAppDBTool(newDataSourceUnid);
		} else if (JDBCTool.isHaveAppDB(form.getBelongToApp())) {
			jt = JDBCTool.getRealAppDBTool(form.getBelongToApp());
		} else {
			jt = JDBCTool.getPlatformDBTool();
		}
		try {
			jt.open();
			rs = jt.queryForArray(sql);// 查询出所有数据
			for (Item item : itemsList) {
				uiItem = new UiItem();
				if (uiItemList == null) {
					uiItemList = new ArrayList<UiItem>();
				}
				if (itemShowMap != null) {
					item.setItemShow(itemShowMap.get(item.getUnid()));
				}

				uiItem.setItem(item);
				if (StringUtils.isNotEmpty(item.getSourceType())) {
					if (item.getItemShow() != null && StringUtils.isNotEmpty(item.getItemShow().getDictionaryType())) {
						if ((item.getSourceType().equals("03") || item.getSourceType().equals("10"))
								&& (item.getItemShow().getDictionaryType().equals("01")
										|| item.getItemShow().getDictionaryType().equals("02")
										|| item.getItemShow().getDictionaryType().equals("05"))) {
							setDictTree(uiItem, item.getSource(), session);
						}
					}
				}
				// More than one row means a record exists, and only row 1 is read. A primary key
				// match also replaces the result's unid with the stored key. For a child table
				// queried by foreign key, that is the child record's key.
				if (rs.length > 1) {
					String[] columnNames = rs[0]; // 列名
					int valueRowIndex = 1; // 值的行数,目前只取一条记录
					value = rs[valueRowIndex][ArrayUtils.indexOf(columnNames, item.getNameEn().trim().toLowerCase())]; // 英文名
					if (item.getUnid().equals(form.getPrimary())) {
						formResult.setUnid(
								rs[valueRowIndex][ArrayUtils.indexOf(columnNames, item.getNameEn().trim().toLowerCase())]);
					}

					setOldUiItemValue(uiItem, item, value, session);
				} else {
					// With no stored row the document is treated as new: defaults are applied and
					// keys are filled. A fresh unid is generated on each pass but used only if the
					// item is the primary key.
					formResult.setIsNew("1");
					if (StringUtils.isNotEmpty(item.getDefaultValue())) {
						setNewUiItemValue(uiItem, item, session);
					}
					UNIDGenerate uGenerate = new UNIDGenerate();
					setSubFormValue(main, form, uiItem, item, uGenerate.getUnid(), unid, foreignKeyName);
				}

				uiItemList.add(uiItem);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			jt.close();
			jt = null;
		}
		return uiItemList;
	}

	/**
	 * 是否可编辑该表单 -1表示不可读 0表示只读 1表示即可读又可编辑
	 * 
	 * @param form
	 * @param session
	 * @return
	 */
	private int isReadForm(Form form, Session session) {

		// Worked cases. If editors are set: a listed editor gets 1; anyone else gets 0 when no
		// watchers are set, 0 when listed as a watcher, and otherwise -1. If no editors are set:
		// the default is 1, dropping to 0 for a listed watcher.
		int result = -1;
		User user = session.getUser();
		if (!StringUtils.isEmpty(form.getEditors())) {
			if (isInclude(form.getEditors(), user)) {
				return 1;
			} else {
				// 非可编辑者则判断是不是这表单的watcher,是不是可读
				if (StringUtils.isEmpty(form.getWatchUsers())) {
					// 不属于可编辑者,但没有设置可读,则表单只读
					result = 0;
				} else {
					// 设置了可读
					if (isInclude(form.getWatchUsers(), user)) {
						result = 0;
					}
				}
			}
		} else {
			// 没有设置可编辑者,判断是不是有设置可读
			result = 1; // 默认是可读可编辑
			if (!StringUtils.isEmpty(form.getWatchUsers())) {
				if (isInclude(form.getWatchUsers(), user)) {
					// 符合可读者,用户只可读
					result = 0;
				}
			}
		}
		return result;
	}

	/**
	 * 判断是初始化老文档还是新文档
	 * 
	 * @param isNew
	 * @return
	 */
	public static boolean isNewDoc(String isNew) {

		// Only the exact string "1" counts as new; null, empty, "0" or "true" all mean an existing
		// document.
		if (StringUtils.isNotEmpty(isNew)) {
			if (isNew.equals("1")) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * 执行本表的事件
	 * 
	 * @param session
	 * @param form
	 * @param type
	 */
	public static void executeInteraction(Session session, Form form, String type, Object jObject) {
		// Failures are printed and swallowed, so a failing interaction never stops form building.
		try {
			List<Interaction> list = getInteractionList(session, form, type);
			executeInteractionList(session, list, jObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 执行事件集合
	 * 
	 * @param session
	 * @param list
	 * @param jObject
	 */
	public static void executeInteractionList(Session session, List<Interaction> list, Object jObject) {
		// The inner catch lets later interactions run when one raises InteractionException. Any
		// other exception ends the loop and is caught by the outer catch.
		try {
			if (list != null && !list.isEmpty()) {
				for (Interaction interaction : list) {
					try {
						IInteraction action = InteractionWrapper.produce(interaction, session, session.getRequest(),
								jObject);
						action.execute();
					} catch (InteractionException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取其表对应的事件集合
	 * 
	 * @param session
	 * @param form
	 * @param type
	 * @return
	 */
	public static List<Interaction> getInteractionList(Session session, Form form, String type) {
		// Collects, in event order, the interactions of events with EType "03" whose exec type
		// matches type. Returns null instead of an empty list when none match, and
		// executeInteractionList accepts that. Unknown interaction keys are skipped.
		List<Interaction> list = null;
		List<FormEvent> formEvents = form.getFormEvents();
		ResourceContext rc = ResourceContext.newInstance();
		ResourceCache cache = null;
		try {

			if (formEvents != null) {
				for (FormEvent formevent : formEvents) {
					if (formevent.getEType().equals("03")) {
						// 判断是isNewDoc还是edit
						if (formevent.getExcType().equals(type)) {
							cache = rc.getResourceCache("interaction");
							Interaction interaction = (Interaction) cache.getResource(formevent.getEValue());
							if (interaction != null) {
								if (list == null) {
									list = new ArrayList<Interaction>();
								}
								list.add(interaction);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 执行页签是否显示的扩展功能
	 * 
	 * @param session
	 * @param composeForm
	 * @param type
	 */
	public static void executeTabInteraction(Session session, ComposeForm composeForm, String type, Object jObject) {
		// A null interaction result keeps the tab and false removes it. Tabs are removed only
		// after the loop, so the list is not changed while it is being iterated. A non-Boolean
		// result throws to the outer catch, which skips the remaining tabs and all removals.
		List<Tab> tabs = composeForm.getTabs();
		List<Tab> removeTabs = new ArrayList<Tab>();
		String interaction = null;
		try {
			if (tabs != null) {
				boolean res = true;
				for (Tab tab : tabs) {
					interaction = tab.getInteraction();
					if (StringUtils.isNotEmpty(interaction)) {
						try {
							IInteraction action = InteractionWrapper.produce(interaction, session, session.getRequest(),
									jObject);
							Object obj = action.execute();
							res = (Boolean) (obj == null ? true : obj);
							if (!res) {
								removeTabs.add(tab);
							}
						} catch (InteractionException e) {
							e.printStackTrace();
						}
					}
				}
				for (Tab tab : removeTabs) {
					tabs.remove(tab);
				}
			}

		} catch (Exception e) {
			System.out.println("执行页签是否显示的扩展功能失败！" + interaction);
			e.printStackTrace();
		}
	}

	/**
	 * <p>
	 * Title: 判断当前用户是否是可编辑用户
	 * </p>
	 * 
	 * @param source
	 * @param user
	 * @return
	 */
	private boolean isInclude(String source, User user) {
		// Joins the user's unid, department, posts and roles with commas, removes whitespace and
		// splits again. A null part becomes empty and is skipped. The match is a substring test,
		// so "r2" matches a source of "u1,r2", and an id contained inside a longer entry matches
		// too.
		boolean result = false;

		String[] userArr = { user.getUnid(), user.getEffectiveDept(), user.getPosts(), user.getRoles() };
		// 将数据合并成字符串
		String temp = StringUtils.deleteWhitespace(StringUtils.join(userArr, ","));
		// 继续分拆数组,以便于循环查找
		userArr = temp.split(",");
		for (String userId : userArr) {
			// 判断是不是包含
			if (StringUtils.isNotEmpty(userId) && source.indexOf(userId) != -1) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * <p>
	 * Title: 获取主表单中关联到子表单的外键字段英文名
	 * </p>
	 * 
	 * @param fform
	 * @param form
	 * @param fieldNameMap
	 * @return
	 */
	public static String getForeignKey(Form fform, Form form, Map<String, String> fieldNameMap) {
		// Takes the first foreign entry of the parent form whose relation table is this form and
		// translates its field unid through fieldNameMap. The result is empty when no entry
		// matches and null when the field unid is not in the map.
		String foreignKey = "";
		List<Foreign> foreigns = fform.getForeigns();
		if (foreigns != null) {
			for (Foreign foreign : foreigns) {
				if (foreign.getRelationTable().equals(form.getUnid())) {
					foreignKey = fieldNameMap.get(foreign.getForeignUnid());
					break;
				}
			}
		}
		return foreignKey;
	}

	/**
	 * <p>
	 * Title: 调出节点按钮信息
	 * </p>
	 * 
	 * @param formResult
	 * @param formId
	 * @param session
	 */
	private void setFormResultSubButton(FormResult formResult, String formId, Session session,
			List<ButtonBean> flowBtn) {

		// Configured sub-buttons come first from the store. Workflow buttons are then inserted at
		// the front in their own order: configured [A,B] with flow [X,Y] gives [X,Y,A,B]. A
		// failure loading the button cache skips the flow buttons but still sets the configured
		// list.
		SubButtonManager sm = new SubButtonManager();
		try {

			List<SubButton> subButtonList = sm.doFindByBelongUnid(formId, session);
			if (flowBtn != null && !flowBtn.isEmpty()) {
				if (subButtonList == null) {
					subButtonList = new ArrayList<SubButton>();
				}
				int i = 0;
				try {
					ResourceContext rc = ResourceContext.newInstance();
					ResourceCache cache = rc.getResourceCache("button");
					for (ButtonBean buttonBean : flowBtn) {
						// Type 1 builds a button straight from the workflow bean. Type 2 uses the
						// cached button, with the bean's name overriding the cached one when set.
						// Other types are ignored.
						if (1 == buttonBean.getType()) {
							SubButton subButton = new SubButton();
							Button button = new Button();
							button.setUnid(buttonBean.getId());
							button.setCode(buttonBean.getCode());
							button.setName(buttonBean.getName());
							subButton.setName(buttonBean.getName());
							subButton.setButton(button);
							subButton.setPicture(buttonBean.getPicture());
							subButton.setJs("1");
							subButton.setUnid(buttonBean.getId());
							subButton.setDisplay(true);
							subButtonList.add(i++, subButton);
						} else if (2 == buttonBean.getType()) {
							Button button = (Button) cache.getResource(buttonBean.getId());
							if (button != null) {
								SubButton subButton = new SubButton();
								if (StringUtils.isNotEmpty(buttonBean.getName())) {
									subButton.setName(buttonBean.getName());
								} else {
									subButton.setName(button.getName());
								}
								if (StringUtils.isNotEmpty(button.getPicture())) {
									subButton.setPicture(button.getPicture());
								}
								subButton.setButton(button);
								subButton.setJs("1");
								subButton.setDisplay(true);
								subButtonList.add(i++, subButton);
							}

						}

					}

				} catch (ResourceException e) {
					e.printStackTrace();
				}
			}

			formResult.setSubButtonList(subButtonList);

		} catch (ManageException e) {
			e.printStackTrace();
		}
	}

	/**
	 * <p>
	 * Title: 根据字典类型，调取相应的字典树对象
	 * </p>
	 * 
	 * @param uiItem
	 * @param source
	 * @param session
	 */
	private void setDictTree(UiItem uiItem, String source, Session session) {
		// On a ManageException the item simply has no dictionary tree.
		DictionaryManager dictionaryManager = new DictionaryManager();
		try {
			UiTreeNode dictTree = dictionaryManager.getTree("", source, session, 1, null, uiItem);
			uiItem.setDictTree(dictTree);
		} catch (ManageException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Default type "01" shows the literal default as text. "02" reads the parameter's
	 * personal-session value, translated to display text only for Chinese-display items with a
	 * relation type. "03" and "10" match each comma part of the default case-insensitively against
	 * the dictionary.
	 */
	private void setNewUiItemValue(UiItem uiItem, Item item, Session session) {

		List<Map> uiItemValueList = new ArrayList<Map>();
		Map<String, String> map = new HashMap<String, String>();

		String itemDefaultType = item.getDefaultType();

		if (itemDefaultType.equals("01")) {
			map.put(TEXT, item.getDefaultValue());

		} else if (itemDefaultType.equals("02")) {
			ResourceContext rc = ResourceContext.newInstance();
			try {
				ResourceCache cache = rc.getResourceCache("param");
				Param param = (Param) cache.getResource(item.getDefaultValue());

				String paramValue = session.getPersonalSession().get(session, item.getDefaultValue());
				// 默认值ｉｄ
				map.put(VALUE, paramValue);
				boolean isChinese = item.getItemShow() != null ? item.getItemShow().isChinese() : false;

				if (StringUtils.isNotEmpty(param.getRelationType()) && isChinese) {
					// 找到默认文本
					String paramText = GlobalUtils.getDisplayName(StringUtil.parseInt(param.getRelationType()),
							session.getRequest(), paramValue, ",");
					map.put(TEXT, paramText);
				} else {
					map.put(TEXT, paramValue);
				}

			} catch (ResourceException e) {
				e.printStackTrace();
			}

		} else if (itemDefaultType.equals("03") || itemDefaultType.equals("10")) {
			DictionaryManager dictionaryManager = new DictionaryManager();
			try {
				// 字典ｉｄ
				String itemDefaultValue = item.getDefaultValue();
				String[] itemValues = null;
				if (StringUtils.isNotEmpty(itemDefaultValue)) {
					itemValues = itemDefaultValue.split(",");
				}
				List<Dictionary> listDictionarys = dictionaryManager.getDictionary("", item.getSource(), session,
						uiItem);
				for (int i = 0; itemValues != null && i < itemValues.length; i++) {
					for (int j = 0; listDictionarys != null && j < listDictionarys.size(); j++) {
						Dictionary dict = listDictionarys.get(j);
						String dictName = dict.getName();
						String dictValue = dict.getValue();
						if (StringUtils.equalsIgnoreCase(itemValues[i], dictValue)) {
							Map<String, String> nodeMap = new HashMap<String, String>();
							String itemSourceType = item.getSourceType();
							// Source type "01" shows the dictionary value itself; other source
							// types show the entry's name.
							if ("01".equals(itemSourceType)) {
								nodeMap.put(TEXT, dictValue);
							} else {
								nodeMap.put(TEXT, dictName);
							}
							nodeMap.put(VALUE, dictValue);
							uiItemValueList.add(nodeMap);
						}
					}
				}

			} catch (ManageException e) {

				e.printStackTrace();
			}
		}

		// The map is filled only for types "01" and "02". Its entry follows any dictionary
		// matches, and other default types leave the list empty.
		if (map != null && !map.isEmpty()) {
			uiItemValueList.add(map);
		}
		uiItem.setUiItemValueList(uiItemValueList);

	}

	/**
	 * Runs only for a sub-form. The primary item gets primary and the foreign key item gets
	 * foreign, each replacing any value list set earlier.
	 */
	private void setSubFormValue(String main, Form form, UiItem uiItem, Item item, String primary, String foreign,
			String foreignKeyName) {
		// 获取子表单的外键和主键
		if (StringUtils.isNotEmpty(main)) {
			if (item.getUnid().equals(form.getPrimary())) {
				List<Map> uiItemValueList = new ArrayList<Map>();
				Map<String, String> map = new HashMap<String, String>();
				map.put(TEXT, primary);
				uiItemValueList.add(map);
				uiItem.setUiItemValueList(uiItemValueList);
			}
			if (item.getNameEn().equals(foreignKeyName)) {
				List<Map> uiItemValueList = new ArrayList<Map>();
				Map<String, String> map = new HashMap<String, String>();
				map.put(TEXT, foreign);
				uiItemValueList.add(map);
				uiItem.setUiItemValueList(uiItemValueList);
			}
		}

	}

	/**
	 * An empty item list returns an empty string. For items id and title with primary id, the
	 * result is SELECT id,title From tbl WHERE id = 'x'; deleteCharAt removes the trailing comma
	 * after the last column.
	 */
	private String getSelectDocSql(String unid, Form form, List<Item> itemList, String main,
			Map<String, String> fieldNameMap) {

		if (itemList.isEmpty())
			return "";
		StringBuffer sb = new StringBuffer();

		// 主键名
		String key = null;

		sb.append("SELECT ");
		// A standalone form, or one whose main is itself, filters on its primary key column.
		// Otherwise it filters on the foreign key that the parent form declares.
		if (StringUtils.isEmpty(main) || form.getUnid().equals(main)) {
			for (Item item : itemList) {
				if (item.getUnid().equalsIgnoreCase(form.getPrimary())) {
					key = item.getNameEn();
				}
				sb.append(item.getNameEn()).append(",");
			}
		} else {
			ResourceContext rc = ResourceContext.newInstance();
			try {
				ResourceCache cache = rc.getResourceCache("form");
				Form fform = (Form) cache.getResource(main);
				key = getForeignKey(fform, form, fieldNameMap);
				for (Item item : itemList) {
					sb.append(item.getNameEn()).append(",");
				}
			} catch (ResourceException e) {
				e.printStackTrace();
			}
		}

		sb.deleteCharAt(sb.length() - 1).append(" From ").append(form.getNameEn()).append(" WHERE ");
		sb.append(key).append(" = '").append(StringUtils.replace(unid, "'", "''")).append("'");

		return sb.toString();
	}

	private void setOldUiItemValue(UiItem uiItem, Item item, String value, Session session) {
		List<Map> uiItemValueList = new ArrayList<Map>();
		// Type "03" translates each comma part through the dictionary, and type "10" through the
		// extended dictionary, with one text/value pair per part.
		if (item.getSourceType().equals("03") || item.getSourceType().equals("10")) {
			String[] dicValueArr = value.split(",");
			ExtendDictionaryManager extendDictionaryManager = new ExtendDictionaryManager();
			for (String dicValue : dicValueArr) {
				Map<String, String> map = new HashMap<String, String>();
				if (item.getSourceType().equals("03")) {
					map.put(TEXT, GlobalUtils.getDicTextByValue(dicValue, item.getSource(), session));
				} else {
					map.put(TEXT, extendDictionaryManager.getExtenDictTextByValue(dicValue, item, session));
				}
				map.put(VALUE, dicValue);
				uiItemValueList.add(map);
			}
		} else if (item.getSourceType().equals("20")) {
			// Type "20" pairs display names with values by position: value "u1,u2" with text "A,B"
			// gives two pairs. Text must not split into more parts than value. Pairs where both
			// sides are empty are skipped.
			String text = GlobalUtils.getDisplayName(item, session.getRequest(), value, ",");
			if (StringUtils.isNotEmpty(text)) {
				String[] valueArr = value.split(",");
				String[] textArr = text.split(",");
				for (int i = 0; i < textArr.length; i++) {
					Map<String, String> map = new HashMap<String, String>();
					if ("".equals(textArr[i]) && "".equals(valueArr[i])) {
						continue;
					}
					map.put(TEXT, textArr[i]);
					map.put(VALUE, valueArr[i]);
					uiItemValueList.add(map);
				}
			}
		} else {
			// Other types produce one entry. Chinese-display items with default type "02"
			// translate the stored value through the parameter's relation type; all others show
			// the value as-is.
			Map<String, String> map = new HashMap<String, String>();
			if (item.getItemShow() != null && item.getItemShow().isChinese()
					&& item.getDefaultType().equals("02")) {
				ResourceContext rc = ResourceContext.newInstance();
				try {
					ResourceCache cache = rc.getResourceCache("param");
					Param param = (Param) cache.getResource(item.getDefaultValue());
					map.put(VALUE, value);
					if (StringUtils.isNotEmpty(param.getRelationType())) {
						String paramText = GlobalUtils.getDisplayName(StringUtil.parseInt(param.getRelationType()),
								session.getRequest(), value, ",");
						map.put(TEXT, paramText);
					} else {
						map.put(TEXT, value);
					}
				} catch (ResourceException e) {
					e.printStackTrace();
				}
			} else {
				map.put(TEXT, value);
			}
			uiItemValueList.add(map);
		}
		uiItem.setUiItemValueList(uiItemValueList);
	}

	/**
	 * <p>
	 * Title: 取当前的的字典树根节点的第一个字典对象
	 * </p>
	 * 
	 * @param source
	 * @param session
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private UiTreeNode getFirstDict(String source, String defaultValue, Session session, int i, UiItem uiItem) {

		// Returns the root child whose value equals defaultValue, or the first child when no
		// default is given. Returns null when there are no children, no match, or a
		// ManageException.
		DictionaryManager dictionaryManager = new DictionaryManager();
		UiTreeNode firstDict = null;
		try {
			UiTreeNode dictTree = dictionaryManager.getTree("", source, session, 1, null, uiItem);
			List<UiTreeNode> childrens = dictTree.getChildren();
			if (childrens != null && !childrens.isEmpty()) {
				if (StringUtils.isNotEmpty(defaultValue)) {
					for (UiTreeNode node : childrens) {
						if (node.getValue().equals(defaultValue)) {
							firstDict = node;
							break;
						}
					}
				} else {
					firstDict = dictTree.getChildren().get(0);
				}

			}
		} catch (ManageException e) {
			e.printStackTrace();
		}
		return firstDict;
	}

	/**
	 * Arguments left null fall back to the formType and formUnid request parameters, and null is
	 * returned if either is still missing. "02" resolves through the formshow cache and "03"
	 * through the compound form's main form. Other types use the id as the form key.
	 */
	public static Form getForm(Session session, String formUnid, String formType) {
		UcapRequest request = session.getRequest();
		if (formType == null)
			formType = request.getParameter(FORMTYPE);
		if (formUnid == null)
			formUnid = request.getParameter(FORMUNID);
		if (formUnid == null || formType == null) {
			System.out.println("getValidatorForm方法参数错误！");
			return null;
		}
		ResourceContext rc = ResourceContext.newInstance();
		ResourceCache cache = null;
		Form form = null;
		String formId = formUnid;
		try {

			if ("01".equals(formType) || "02".equals(formType)) {
				if ("02".equals(formType)) {
					cache = rc.getResourceCache("formshow");
					FormShow formShow = (FormShow) cache.getResource(formId);
					if (formShow != null) {
						formId = formShow.getFormUnid();
					}
				}
			} else if ("03".equals(formType)) {
				cache = rc.getResourceCache("composeform");
				ComposeForm composeForm = (ComposeForm) cache.getResource(formId);
				// A compound form with no main form keeps its own id, which is then looked up in
				// the form cache.
				if (StringUtils.isNotEmpty(composeForm.getMainFormId())) {

					if ("01".equals(composeForm.getMainFormType())) {
						formId = composeForm.getMainFormId();
					} else {
						cache = rc.getResourceCache("formshow");
						FormShow mainFormShow = (FormShow) cache.getResource(composeForm.getMainFormId());
						formId = mainFormShow.getFormUnid();
					}
				}
			}
			cache = rc.getResourceCache("form");
			form = (Form) cache.getResource(formId);
		} catch (ResourceException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return form;
	}

	/**
	 * 查询主文档对应的从表记录主键
	 *
	 * @param formUnid
	 * @param formType
	 * @param fformUnid
	 * @param fformType
	 * @param unid 主文档UNID
	 * @return
	 */
	public static String[][] getDocIsNew(Session session, String formUnid, String formType, String fformUnid,
			String fformType, String unid) {
		// Returns the query array, with column names in row 0 and one child primary key per later
		// row. A length above 1 therefore means the main document already has a child record.
		// Returns null when the form is not found, a required name or unid is empty, or the query
		// fails.
		Form form = getForm(session, formUnid, formType);
		if (form == null) {
			return null;
		}
		Form mainForm = getForm(session, fformUnid, fformType);
		List<Item> itemsList = form.getItems();
		// 字段标识ＩＤ - 字段英文名
		Map<String, String> fieldNameMap = new HashMap<String, String>();
		for (Item item : itemsList) {
			fieldNameMap.put(item.getUnid(), item.getNameEn());
		}
		// 获取子表单的外键和主键
		String rs[][] = null;
		String foreignKeyName = getForeignKey(mainForm, form, fieldNameMap);
		// pkName is the child's primary key column, found by translating the primary item unid
		// through fieldNameMap.
		String pkName = fieldNameMap.get(form.getPrimary());
		String tableName = form.getNameEn();
		if (StringUtils.isEmpty(unid) || StringUtils.isEmpty(foreignKeyName) || StringUtils.isEmpty(tableName)) {
			System.out.println("系统提示：判断从表记录时没找到从表表名或外键或主文档UNID,请确认配置是否正确!");
			return rs;
		}

		StringBuilder querySql = new StringBuilder("SELECT ").append(pkName).append(" FROM ").append(tableName)
				.append(" WHERE ").append(foreignKeyName).append("='").append(StringUtils.replace(unid, "'", "''"))
				.append("'");
		JdbcTemplate jt = null;
		// Same database choice as getFormSource: the owning application's database if configured,
		// otherwise the platform database.
		if (JDBCTool.isHaveAppDB(form.getBelongToApp())) {
			jt = JDBCTool.getRealAppDBTool(form.getBelongToApp());
		} else {
			jt = JDBCTool.getPlatformDBTool();
		}
		try {
			jt.open();
			rs = jt.queryForArray(querySql.toString());// 查询出所有数据
			return rs;
		} catch (SQLException e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		} finally {
			if (jt != null)
				jt.close();
		}
		return rs;
	}

}
