/*
 * Turns a view's configuration into one SQL SELECT string, building the select list, FROM clause,
 * WHERE clause and ORDER BY clause as separate fields that combineQuery joins in that order.
 * buildSelectSQL drives it: init stores the view, items, session and request and resolves the
 * source type, then buildSelected, buildFrom, buildWhere and buildOrderBy run in sequence, because
 * buildWhere may append the flow-instance table to the FROM text and buildOrderBy may append sort
 * columns to the select text. Conditions arrive written with marker tokens: field placeholders
 * wrapped in FieldType prefixes and postfixes, comparison front identifiers from SQLKeyType, and
 * likeValueQuotes around values. replaceFieldType resolves the placeholders into names and
 * marker-quoted values, and replaceCompareType then uses those value markers to build LIKE and IN
 * clauses before turning the markers into single quotes. All of this is held in instance fields,
 * so one instance carries one build at a time.
 */
package com.pelnetro.ucap.viewimpl;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.frame.util.GlobalUtils;
import com.pelnetro.ucap.frame.util.ViewUtils;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.page.Dialect;
import com.pelnetro.ucap.page.DialectFactory;
import com.pelnetro.ucap.platform.authorized.view.SortItem;
import com.pelnetro.ucap.platform.authorized.view.View;
import com.pelnetro.ucap.platform.authorized.view.ViewItem;
import com.pelnetro.ucap.platform.cache.dbview.DbView;
import com.pelnetro.ucap.platform.cache.dbview.DbViewItem;
import com.pelnetro.ucap.platform.cache.dept.Dept;
import com.pelnetro.ucap.platform.cache.dept.DeptManager;
import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.platform.cache.form.Item;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.session.IGlobalResource;
import com.pelnetro.ucap.session.PersonalSession;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.UcapRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * 视图查询语句生成器接口的具体实现类
 */
public class DbQueryBuilder implements IQueryBuilder {

    /**
     * Source of URL placeholder values in replaceFieldType, of the deptUnid parameter in
     * getUserViewCondition and of global resources in setFromInSQL; the String overload of
     * buildWhere replaces it.
     */
    private UcapRequest request;
    
    /**
     * The view being queried; its items, condition, condition type, sort items and source type
     * drive every build step.
     */
    private View view;
    
    /**
     * Taken from the session in init; it resolves SYS placeholders, so replaceFieldType needs init
     * to have run before a condition with such placeholders is converted.
     */
    private PersonalSession personalSession;

    /**
     * Holds whichever global resource setFromInSQL fetched last: the form resource for table views
     * or the database-view resource for database views.
     */
    private IGlobalResource globalForm;

    /**
     * Resolved by init; it picks the FROM lookup in buildFrom and the way isNum finds a column's
     * type.
     */
    private SourceType viewSourceType;

    /**
     * Set by setConditionType only when the WHERE condition is non-empty; MANUAL text is used as
     * written, CONFIGURATION text has its markers converted.
     */
    private ConditionType viewConditionType;

    private String sourceUnid;

    /**
     * Created by buildSelected and later extended by buildOrderBy, so it must exist before
     * buildOrderBy runs.
     */
    private StringBuffer selectInSQL;

    /**
     * Set by buildFrom as " FROM name t "; relateFlowTable appends the flow-instance table with
     * alias f.
     */
    private String fromInSQL;

    /**
     * Always begins with " WHERE " once buildWhere has run; combineQuery leaves it out while it is
     * null.
     */
    private String whereInSQL;

    /**
     * Stays null when the view has no sort items, so combineQuery adds no ORDER BY.
     */
    private StringBuffer orderInSQL;

    /**
     * Extra condition passed from the page; when non-empty it is appended to the view condition
     * behind extraConditionBegin and also enables the department filter of getUserViewCondition.
     */
    private String extraCon;

    /**
     * true joins the extra condition to the view condition with AND, false with OR.
     */
    private boolean isAnd = true;

    /**
     * Bare names of the DB placeholders found in extraCon; when non-empty, relateExtraCondition
     * expands matching comparisons with spelling columns.
     */
    private List<String> extraConditionFields;

    private boolean isSetExtraCondition;
    
    /**
     * Form items of the view's table; isNum reads their types for table views and setPinYinFields
     * looks for spelling columns among them.
     */
    private List<Item> items;
    
    /**
     * Items of the flow form, loaded once by isFlowItem and reused by later calls on this
     * instance.
     */
    private List<Item> flowItems;
    
    /**
     * Items of the database view, loaded by init; stays null for table views or when the database
     * view is not in the cache.
     */
    private List<DbViewItem> dbViewItems;
    
    /**
     * 关联流程表的别名
     */
    private final String flowAlias = "f";
    
    /**
     * 物理表名的别名
     */
    private final String tableAlias = "t";
    
    /**
     * 每个值的前面或者后面，均加上此标示，用于控制右模糊查询 用法:点击视图，右模糊查询：xxx^~!@LIKE@!~=[视图表字段]~!@LIKE@!~
     */
    private final String likeValueQuotes = "~!@LIKE@!~";
    
    /**
     * 附加条件前面的标示
     */
    private final String extraConditionBegin = "~!@EXTRA_CONDITION!~";

    /**
     * A form item whose name contains this suffix marks the text before it as a field with a
     * spelling companion column; addPinYinCondition appends it to reach that column.
     */
    private final String pinYinFieldPostfix = "_spell";
    
    /**
     * 视图过滤条件默认的分隔符
     */
    private final String opinionSeparator = "~@$<br/>$@~";
    
    /**
     * 查询语句SELECT关键字
     */
    private final String selectKey = "SELECT";

    /*
     * 需按部门过滤用户数据的视图ID
     */
    private final String[] USER_VIEWS_ID = { "373AAFB3853CC7D1F11CA5631E597CB8", "13718B29A64AFF9B3834C0896D5D1704",
        "02EA017398D04F4500151416001D0000" };
    

    /**
     * Validates the inputs and copies them into fields that all later steps read, so it must run
     * before any build method. For a database view it also loads the view's items from the
     * "dbview" resource cache keyed by the view's source unid; a missing cache entry leaves
     * dbViewItems null, which isNum tolerates. Throws ViewException when request, view or session
     * is null, when no source type can be resolved, or when the source unid is empty.
     */
    public void init(View view, List<Item> items, Session session, UcapRequest request, String extraCon, boolean isAnd) throws ViewException {
        if(request==null || view==null || session==null){
            throw new ViewException("输入参数不合法！");
        }
        this.request = request;
        this.view = view;
        this.items = items;
        this.extraCon = extraCon;
        this.isAnd = isAnd;
        this.personalSession = session.getPersonalSession();
        viewSourceType = ViewUtils.getViewSourceType(view);
        if (viewSourceType == null) {
            throw new ViewException("视图来源类型不合法！");
        }        
        if (viewSourceType == SourceType.DB_VIEW) { //如果视图为数据库视图，则需要获取视图项
            ResourceContext rc = ResourceContext.newInstance();
            try {
                ResourceCache cache = rc.getResourceCache("dbview");
                DbView dbView = (DbView) cache.getResource(view.getSourceUnid());
                if(dbView!=null){
                    dbViewItems = dbView.getDbViewItems();
                }
            } catch (ResourceException e) {
                // A cache failure surfaces as ViewException, the only checked exception init
                // declares.
                throw new ViewException(e);
            }
        }        
        sourceUnid = view.getSourceUnid();
        if (StringUtils.isEmpty(sourceUnid)) {
            throw new ViewException("无法获取【视图来源ID】信息！");
        }
    }
    
    /**
     * Builds " SELECT " followed by the view's columns, each qualified with the flow alias f when
     * isFlowItem recognises it and with the table alias t otherwise, and falls back to " * " when
     * the view has no items or none survive getSelectFields. Example: items name and
     * instance_state, the second a flow field, give " SELECT t.name,f.instance_state". The
     * dialect's distinct fragment is then inserted straight after the keyword.
     */
    public void buildSelected(JdbcTemplate appJt) throws ViewException{
        boolean selected = false;
        List<ViewItem> viewItems = view.getViewItems();
        if (viewItems != null && !viewItems.isEmpty()) {
            selected = true;
        }
        selectInSQL = new StringBuffer(" ").append(selectKey).append(" ");        
        if (selected) {
            List<String> selectFields = getSelectFields(viewItems);
            if (selectFields != null) {
                for (String field : selectFields) {
                    if (isFlowItem(field)) {
                        selectInSQL.append(flowAlias).append(".").append(field).append(",");
                    } else {
                        selectInSQL.append(tableAlias).append(".").append(field).append(",");
                    }
                }
                // Drops the trailing comma; at least one field was appended because
                // getSelectFields returns null for an empty result.
                selectInSQL.deleteCharAt(selectInSQL.length() - 1);
                view.getSortItems();
            } else {                
                selectInSQL.append(" * ");
            }
        } else {
            selectInSQL.append(" * ");
        }
        
        //判断是否包含上传字段，如果存在，则使用DISTINCT方式处理
        boolean isContainsBlobItem = isContainsBlobItem(viewItems);
        
        String selectStr = selectInSQL.toString();
        if(StringUtils.isNotEmpty(selectStr)){
            // The keyword was written first, so indexOf finds it at index 1, ahead of any column
            // name that might contain the same letters.
            int beginIndex = selectStr.indexOf(selectKey);
            if(beginIndex>-1){
                int endIndex = beginIndex + selectKey.length();  
                Dialect dialect = DialectFactory.getDialect(appJt.getDbType());
 
                // The dialect chooses the text from the big-text flag; with a fragment D the
                // example becomes " SELECT" + D + " t.name,f.instance_state".
                selectStr = selectStr.substring(0, endIndex) + dialect.getDistinct(isContainsBlobItem) + selectStr.substring(endIndex);
                selectInSQL = new StringBuffer(selectStr);
            }
        }
    }
    
    /**
     * 根据条件生成SQL语句
     * 
     * @param view 视图对象
     * @param items 视图对应的表单项信息
     * @param session 请求发起人的会话信息对象
     * @param request web请求对象
     * @param extraCon 页面参数传递过来的附加自定义条件项
     * @param appJt 为空时自动打开应用数据库连接，用完后关闭
     * @return SQL查询语句
     * @throws ViewException
     */
    public String buildSelectSQL(View view, List<Item> items, Session session, 
                                    UcapRequest request, String extraCon,boolean isAnd, JdbcTemplate appJt)
        throws ViewException, ResourceException, ManageException {
        // init runs first because every build step reads the fields it sets; it throws before any
        // connection is opened.
        init(view, items, session, request, extraCon,isAnd);
        boolean curOpen = false;
        // A null template makes this method open a connection for the view's owning application
        // and close it in the finally block; a template passed in by the caller is left open.
        if(appJt==null){
            appJt = JDBCTool.getAppDBTool(view.getBelongToApp());
            appJt.open();
            curOpen = true;
        }
        try {
            // The order is required: buildWhere may append the flow table to the FROM text that
            // buildFrom sets, and buildOrderBy appends sort columns to the select text that
            // buildSelected creates.
            buildSelected(appJt);
            buildFrom();
            buildWhere(appJt,session,items);
            buildOrderBy();
            
            IQuery query = combineQuery();
            return query.getSelectSql();
        } finally {
            if(curOpen){
                appJt.close();
            }
        }
    }

    /**
     * Looks up the physical table or view name for the source unid: table views read
     * "form_name_en" from the "globalForm" resource, database views read "dbview_name_en" from the
     * "globalDbView" resource, and the given message is thrown when either lookup fails. Other
     * source types leave fromInSQL as it was.
     */
    public void buildFrom() throws ViewException {
        switch (viewSourceType) {
            case DB_TABLE:
                setFromInSQL(sourceUnid, "globalForm", "form_name_en", "无法获取全局【表单】缓存信息");
                break;
            case DB_VIEW:
                setFromInSQL(sourceUnid, "globalDbView", "dbview_name_en", "无法获取全局【数据库视图】缓存信息");
                break;
            default:
                break;
        }
    }

    /**
     * Builds the WHERE text in a fixed order: drop opinion separators, add the flow table if FLOW
     * placeholders occur, swap in the department filter for user views, append the extra condition
     * behind its marker, rewrite big-text comparisons, then convert markers for CONFIGURATION
     * conditions or copy MANUAL ones as written, and finally unwrap the extra-condition marker. An
     * empty result gives " WHERE  1=1 " so the statement stays valid.
     */
    public void buildWhere(JdbcTemplate appJt, Session session,List<Item> items) throws ViewException, ResourceException, ManageException {
        whereInSQL = " WHERE ";
        String condition = view.getCondition();
        condition = StringUtils.replace(condition, opinionSeparator, "");
        // relateFlowTable acts only for FieldType.FLOW, so this loop adds the flow table once
        // whenever the condition contains a FLOW placeholder.
        for (FieldType fieldType : FieldType.values()) {
            if (StringUtils.contains(condition, FieldType.FLOW.getPrefix())) {
                condition = relateFlowTable(condition, fieldType);
            }
        }
//      用户数据权限处理
        condition =  getUserViewCondition(appJt, condition);
        // Appended before marker conversion so placeholders in the extra condition are converted
        // too, and before relateExtraCondition, which looks for its marker in the finished WHERE
        // text.
        condition = setExtraCondition(condition);
        
        condition = replaceBlobType(condition,appJt,items);
        
        boolean conditional = !StringUtils.isEmpty(condition);
        if (conditional) {
            // Reached only for a non-empty condition; a condition type other than "01" or "02"
            // throws here.
            setConditionType();
            switch (viewConditionType) {
                // MANUAL text is used without placeholder or comparison conversion.
                case MANUAL:
                    whereInSQL += condition;
                    break;
                case CONFIGURATION:
                    // replaceFieldType must run first: it wraps values in likeValueQuotes, which
                    // replaceCompareType needs in order to find values for LIKE and IN.
                    condition = replaceFieldType(condition, session);
                    condition = replaceCompareType(condition); 
                    whereInSQL += condition;
                    break;
                default:
                    break;
            }
            // Runs on the assembled whereInSQL in both modes.
            relateExtraCondition();
        } else {
            whereInSQL += " 1=1 ";
        }
    }
    
    /**
     * 获取自定义条件部分的where字符串，包含转换后的SQL关键符
     * @param codition
     * @param type
     * @return
     * @throws ViewException
     * @throws ResourceException
     * @throws ManageException
     */
    public String buildWhere(String codition, int type, Session session, UcapRequest ucapRequest)
        throws ViewException, ResourceException, ManageException {
        // Converts a custom condition string on its own: type 1 resolves placeholders and
        // comparison markers as the CONFIGURATION path does, and any other type returns the text
        // with opinion separators removed. SYS placeholders read personalSession and numeric
        // detection reads the source type and items, so results for those depend on init having
        // run.
        String where = codition;
        where = StringUtils.replace(where, opinionSeparator, "");
        // As in buildWhere, a FLOW placeholder also appends the flow table to fromInSQL.
        for (FieldType fieldType : FieldType.values()) {
            if (StringUtils.contains(where, FieldType.FLOW.getPrefix())) {
                where = relateFlowTable(where, fieldType);
            }
        }
        // Set before conversion so URL placeholders read their parameters from this request.
        this.request = ucapRequest;
        switch (type) {
            case 1:
                where = replaceFieldType(where, session);
                where = replaceCompareType(where);
                break;
            default:
                break;
        }
        return where;
    }
    
    /**
     * 当视图是通过权限控制用户数据权限的视图 则查询指定部门下的用户
     * @param appJt
     * @param condition
     * @return
     */
    private String getUserViewCondition(JdbcTemplate appJt, String condition){
    	// Returns the condition unchanged unless an extra condition is set and the view's unid is
    	// in USER_VIEWS_ID; then it returns a new condition keeping only users linked to a
    	// department whose serial number starts with that of the department chosen on the page.
    	String userCondition = condition;
    	if(!StringUtils.isEmpty(extraCon)){
    		boolean isUserView = false;
    		for(String userViewId : USER_VIEWS_ID){
    			if(userViewId.equals(view.getUnid())){
    				isUserView = true;
    				break;
    			}
    		}
    		if(isUserView){
    			String dbType = appJt.getDbType();
    	        Dialect dialect = DialectFactory.getDialect(dbType);//基于数据库的特性提供相应的的dialect
    	        
    			// Default used when the page department is not found, making the serial pattern
    			// '%%', which matches any non-null serial number.
    			String deptSerialNum = "%";
    	        // The department comes from the deptUnid request parameter and is resolved through
    	        // DeptManager by resource unid.
    	        String deptUnid = request.getParameter("deptUnid");
    	        DeptManager manager = new DeptManager();
    	        Dept dept = manager.getDeptByResourceUnid(deptUnid);
    	        if(dept !=null){
    	        	deptSerialNum = dept.getSerialNumber();
    	        }
    	        userCondition = "~!@DB@!~user_unid~!@E@!~ in (";
    	        	userCondition += "  select u.user_unid from ucap_user u , "
    	        	+ " ucap_dept d" ;
    	        	// user_depts is matched as text: it must contain the department unid anywhere,
    	        	// with '%' + d.dept_unid + '%' built from the dialect's concatenation function
    	        	// and operator.
    	        	userCondition += "    where u.user_depts like "
    	        	+ dialect.getStringPlusFn() + "('%'" + dialect.getStringPlus() + "d.dept_unid"
    	        	+ dialect.getStringPlus() + "'%')" ;
    	        	userCondition += "      and d.dept_unid in (";
    	        	userCondition += "\t      select dept.dept_unid from ucap_dept dept ";
    	        	// Prefix match on serial number: with serial 001002 the pattern is '001002%',
    	        	// matching that department and any whose serial number starts with those
    	        	// digits.
    	        	userCondition += "\t        where dept.dept_serial_number like ('"+deptSerialNum+"%')";
    	        	userCondition += "      )";
    	        userCondition += ")";
    			
    		}
    		return userCondition;
    	}
    	
    	return userCondition;
    }
    
    /**
     * 将大文件字段分别进行处理，返回新字符串
     * @param condition
     * @param appJt
     * @param list
     * @return 对大文件字段处理后的where查询条件
     */
    private String replaceBlobType(String condition,JdbcTemplate appJt, List<Item> list){
        //仅处理来源类型为"01"的视图
        if(appJt == null || view.getSourceType()==null || !view.getSourceType().equals("01")){
            // Only views with source type "01" and a template to pick a dialect are processed;
            // others keep their condition.
            return condition;
        }
        // Collects the form items of big-text type and, for each whose DB placeholder appears in
        // the condition, lets the dialect rewrite the condition for that column. Any exception is
        // printed and the condition as rewritten up to that point is returned.
        try{
            List<Item> blobList = new ArrayList<Item>();
            if(list!=null && list.size()>0){
                for(int i =0; i<list.size(); i++){
                    Item tmpItem = list.get(i);
                    if(tmpItem!=null && tmpItem.getType().equals(Item.TYPE_BIG_TEXT)){
                        blobList.add(tmpItem);
                    }
                }
            }
           
            if(blobList==null || blobList.size()<=0){
                return condition;
            }
            
            String dbType = appJt.getDbType();
            Dialect dialect = DialectFactory.getDialect(dbType);//基于数据库的特性提供相应的的dialect
            for(int i =0; i<blobList.size(); i++){
                Item blobItem = blobList.get(i);
                // The dialect is called only for big-text columns the condition actually
                // references.
                if(condition.indexOf(FieldType.DB.getPrefix()+blobItem.getNameEn() +FieldType.DB.getPostfix())!=-1)
                    condition = dialect.getReplaceBlobString(condition, blobItem.getNameEn());
            }  
        }catch(Exception e){
            e.printStackTrace();
        }
        return condition;
    }

    /**
     * For each sort item, qualifies the column with f or t as isFlowItem decides, adds asc or
     * desc, and appends the column to the select list if it is not there yet, since with DISTINCT
     * the ORDER BY columns must appear in the select list. Must run after buildSelected. Example:
     * name with type "01" and instance_state with type "02" give " ORDER BY t.name
     * asc,f.instance_state desc".
     */
    public void buildOrderBy() {
        List<SortItem> sortItems = view.getSortItems();
        if (sortItems != null && !sortItems.isEmpty()) {
            orderInSQL = new StringBuffer(" ORDER BY ");
            for (int i = 0; i < sortItems.size(); i++) {
                SortItem si = sortItems.get(i);
                String sortMethod = "asc";
                // Only "02" means descending; a null or any other code sorts ascending.
                if (si.getSortType() != null && si.getSortType().equals("02")) {
                    sortMethod = "desc";
                }
                if (isFlowItem(si.getItemNameEn())) {
                    if (selectInSQL.indexOf(flowAlias + "." + si.getItemNameEn()) == -1) {
                        selectInSQL.append("," + flowAlias + "." + si.getItemNameEn());
                    }
                    orderInSQL.append(flowAlias + ".");
                } else {
                    if (selectInSQL.indexOf(tableAlias + "." + si.getItemNameEn()) == -1) {
                        selectInSQL.append("," + tableAlias + "." + si.getItemNameEn());
                    }
                    orderInSQL.append(tableAlias + ".");
                }
                orderInSQL.append(si.getItemNameEn() + " " + sortMethod + ",");
            }
            // Removes the trailing comma left after the last sort column.
            orderInSQL.deleteCharAt(orderInSQL.length() - 1);
        }
    }

    public void buildGroupBy() {

    }

    public void buildJoin() {

    }

    public void buildUnion() {

    }

    /**
     * Concatenates select, FROM, WHERE and ORDER BY text; each fragment starts with its own space,
     * so no separators are added here. Select and FROM text are required, WHERE and ORDER BY are
     * optional.
     */
    public IQuery combineQuery() throws ViewException {
        if (selectInSQL == null || fromInSQL == null) {
            throw new ViewException("参数不合法！");
        }
        String sql = "";
        sql = selectInSQL + fromInSQL;
        if (whereInSQL != null) {
            sql += whereInSQL;
        }
        if (orderInSQL != null) {
            sql += orderInSQL;
        }
        DBQuery query = new DBQuery();
        query.setSelectSql(sql);
        return query;
    }

    /**
     * 在普通字段条件查询补上全拼与简拼字段的OR关联
     * @param singleCondition 条件语句
     * @param fieldName 拼音字段名称
     * @return
     */
    private String addPinYinCondition(String singleCondition, String fieldName) {
        // Every occurrence of fieldName in the copy, values included, becomes the spelling column,
        // and the whole copy is lowercased. Example: "name = 'ABC'" with field name gives "(name =
        // 'ABC' OR name_spell = 'abc')".
        String pinYinCondition = singleCondition.replace(fieldName, fieldName + pinYinFieldPostfix);
        return "(" + singleCondition + " OR " + pinYinCondition.toLowerCase() + ")";
    }

    /**
     * Inserts % after the first prefix and before the last postfix. Example with marker M: "LIKE
     * MabcM" becomes "LIKE M%abc%M", which reads LIKE '%abc%' once replaceCompareType converts the
     * markers.
     */
    private String formatLike(String prefix, String postfix, String oldStr, int prefixLen) {
        int prefixPos = oldStr.indexOf(prefix);
        int postfixPos = oldStr.lastIndexOf(postfix);
        return oldStr.substring(0, (prefixPos + prefixLen)) + "%"
                + oldStr.substring(prefixPos + prefixLen, postfixPos) + "%" + oldStr.substring(postfixPos);
    }

    /**
     * 获得所选字段
     * @param viewItems
     * @return 字段数组对象
     */
    private List<String> getSelectFields(List<ViewItem> viewItems) {
        // Keeps non-empty item names except the operation and sequence-number column names defined
        // on ViewItem.
        List<String> fields = new ArrayList<String>();
        for (ViewItem viewItem : viewItems) {
            String fieldName = viewItem.getItemNameEn();
            if (StringUtils.isNotEmpty(fieldName) && !fieldName.equals(ViewItem.OPERATION_COLUMN_NAME)
                    && !fieldName.equals(ViewItem.SEQNUM_COLUMN_NAME)) {
                fields.add(fieldName);
            }
        }
        // null rather than an empty list tells buildSelected to select *.
        if (fields.isEmpty()) {
            return null;
        }
        return fields;
    }

    /**
     * 拼接附加查询条件
     * @throws ViewException
     * @throws ResourceException
     * @throws ManageException
     */
    private void relateExtraCondition() throws ViewException, ResourceException, ManageException {
        // setExtraCondition places the marker directly before the extra condition and nothing is
        // appended after it, so everything after the marker is the extra condition. That text,
        // after optional spelling expansion, is wrapped in parentheses in place of the marker and
        // the rest. Example: " WHERE (a=1) AND " + marker + "b=2" becomes " WHERE (a=1) AND
        // (b=2)".
        int extraBeginIndex = whereInSQL.indexOf(extraConditionBegin);
        if (extraBeginIndex > -1) {
            String extraCondition = whereInSQL.substring(extraBeginIndex + extraConditionBegin.length());
            if (extraConditionFields != null && !extraConditionFields.isEmpty()) {
                // Spelling fields come from the form items; extraConditionFields only decides
                // whether expansion happens.
                List<String> pinyinFields = setPinYinFields(items);
                extraCondition = relatePinYin(extraCondition, pinyinFields);
            }
            whereInSQL = whereInSQL.substring(0, extraBeginIndex) + "(" + extraCondition + ")";
        }
    }

    /**
     * 新增或者编辑后，要快速搜索任务，如果字段是普通字段，则要拼接OR条件
     * @param extraCondition  附加查询条件串
     * @param pinyinFields  包含_spell的字段集合
     * @return String
     */
    private String relatePinYin(String extraCondition, List<String> pinyinFields) {
        // 查看附加查询的条件中，是否包含普通的字段名称
        String[] conditions = extraCondition.split("(?i)\\b(AND|OR)\\b|[()]");
        // Splits the extra condition at AND or OR words, in any case, and at parentheses, giving
        // single comparisons. Each fragment is split on spaces and expanded only if exactly one of
        // its words is a spelling field; that fragment is then replaced everywhere in the text by
        // addPinYinCondition's OR form. Words must match exactly, so "name = 'x'" is expanded
        // while "name='x'" is not.
        int conditionCount = conditions.length;
        for (int index = 0; index < conditionCount; index++) {
            String singleCondition = conditions[index];
            if (!StringUtils.isEmpty(singleCondition)) {
                List<String> words = new ArrayList<String>(Arrays.asList(singleCondition.split(" ")));
                // retainAll keeps duplicates, so a field named twice in one fragment counts as two
                // words and the fragment is skipped.
                words.retainAll(pinyinFields);
                if (words.isEmpty()) {
                    // 没有在不存在对应的 字段名_spell 的字段，则该条件不需要包含拼音条件
                    continue;
                }
                if (words.size() == 1) {
                    // 如果遍历完后，有且只有只有一个是普通字段，则把该条件拼上拼音的OR条件
                    String newSingleCondition = addPinYinCondition(singleCondition, words.get(0));
                    extraCondition = extraCondition.replace(singleCondition, newSingleCondition);
                }
            }
        }
        return extraCondition;
    }

    /**
     * 拼接关联流程表
     * @param condition
     * @param fieldType
     * @return
     * @throws ViewException 
     */
    private String relateFlowTable(String condition, FieldType fieldType) throws ViewException {
        // Adds the flow-instance table as a comma join with alias f, the alias used by FLOW
        // placeholders and flow columns; the condition comes back unchanged. fromInSQL must
        // already hold the FROM text from buildFrom.
        switch (fieldType) {
            case FLOW:
                fromInSQL += ",ucap_fw_flow_instance f";
                break;
            default:
                break;
        }
        return condition;
    }

    /**
     * 替换条件语句中的比较符
     * @param condition 条件语句
     * @return 替换后的条件语句
     */
    private String replaceCompareType(String condition) {
        
        // Runs through every SQLKeyType and, for each whose front identifier occurs, first builds
        // LIKE patterns or IN lists from marker-quoted values, then swaps any remaining front
        // identifiers for the SQL keyword. Finally every likeValueQuotes marker becomes a single
        // quote, so a value written as marker + abc + marker ends up as 'abc'.
        for (SQLKeyType type : SQLKeyType.values()) {
            String frontIdentifier = type.getFrontIdentifier();
            String sqlKeyword = type.getSqlKeyword();
            if(StringUtils.isEmpty(condition)){
                break;
            }
            if (condition.indexOf(frontIdentifier) >= 0) {
                // The four contain types use replaceLike to add % wildcards between the value
                // markers.
                if (type.equals(SQLKeyType.LEFT_CONTAIN) || type.equals(SQLKeyType.RIGHT_CONTAIN) 
                        || type.equals(SQLKeyType.CONTAIN) || type.equals(SQLKeyType.NOT_CONTAIN)) {
                    String valuePrefix = likeValueQuotes;
                    String valuePosfix = likeValueQuotes;
                    condition = replaceLike(condition, type, frontIdentifier, valuePrefix, valuePosfix, sqlKeyword);
                } else if(type.equals(SQLKeyType.IN) || type.equals(SQLKeyType.NOT_IN) ) {
                    String valuePrefix = likeValueQuotes;
                    String valuePosfix = likeValueQuotes;
                    condition = replaceInValues(condition, type, frontIdentifier, valuePrefix, valuePosfix, sqlKeyword);
                }
                // Also converts occurrences of the identifier not followed by a marker-quoted
                // value, and every plain operator.
                condition = StringUtils.replace(condition, frontIdentifier, sqlKeyword);
            }
        }
        condition = StringUtils.replace(condition, likeValueQuotes, "'");
        return condition;
    }

    /**
     * Makes one pass per FieldType, finding each placeholder with a lazy prefix .*? postfix regex
     * and replacing it: FLOW names get the f. alias, URL names become request parameter values,
     * SYS names become session values, CONST text becomes the value, and other types such as DB
     * keep only the bare name. Values are wrapped in likeValueQuotes unless the column before them
     * is numeric. getItemName reads the DB marker before the value, so numeric detection works
     * only while DB placeholders remain, which depends on the order of FieldType.values().
     */
    private String replaceFieldType(String condition, Session session) throws ViewException {
        FieldType[] types = FieldType.values();
        for (FieldType fieldType : types) {
            String prefix = fieldType.getPrefix();
            String postfix = fieldType.getPostfix();
            String regEx = prefix + ".*?" + postfix;
            Pattern pattern = Pattern.compile(regEx);
            Matcher matcher = pattern.matcher(condition);
            StringBuffer buffer = new StringBuffer();
            String itemName = null;
            while (matcher.find()) {
                String inLikeValueQuotes = likeValueQuotes;//当字段类型是数字，则视为其值也是数字，不需要加上单引号
                String matched = matcher.group();
                matched = matched.replace(prefix, "");
                matched = matched.replace(postfix, "");
                switch (fieldType) {
                    case FLOW:
                        matched = "f." + matched;
                        break;
                    case URL:
                        // matcher.start() indexes the text of this pass, the same string
                        // getItemName searches.
                        itemName = getItemName(condition,matcher.start());
                        if(isNum(itemName)){
                            inLikeValueQuotes = "";
                        }
                        // The placeholder name is used as the request parameter name.
                        matched = request.getParameter(matched);
                        // A missing parameter becomes two markers, an empty string literal, or
                        // nothing at all for a numeric column.
                        if(matched==null){
                            matched = inLikeValueQuotes+inLikeValueQuotes;
                        }else{
                            matched = formatUrlValue(matched, inLikeValueQuotes);
                        }
                        // Values from the request or session may contain $ or \, which
                        // appendReplacement would otherwise read as group references or escapes.
                        matched = Matcher.quoteReplacement(matched);
                        break;
                    case SYS:
                        itemName = getItemName(condition,matcher.start());
                        if(isNum(itemName)){
                            inLikeValueQuotes = "";
                        }   
                        matched = personalSession.get(session, matched);
                        if(matched==null){
                            matched = inLikeValueQuotes+inLikeValueQuotes;
                        }else{
                            // Single quotes inside the session value are doubled so they stay
                            // inside the SQL string literal.
                            matched = inLikeValueQuotes+StringUtils.replace(matched, "'", "''")+inLikeValueQuotes;
                        }
                        matched = Matcher.quoteReplacement(matched);
                        
                        break;
                    case CONST:
                        itemName = getItemName(condition,matcher.start());
                        if(isNum(itemName)){
                            inLikeValueQuotes = "";
                        }   
                        // Constant text is wrapped as written, without quote doubling.
                        matched = inLikeValueQuotes+matched+inLikeValueQuotes;
                        break;    
                    default:
                        break;
                }
                matcher.appendReplacement(buffer, matched);
            }
            matcher.appendTail(buffer);
            condition = buffer.toString();
        }

        return condition;
    }
    
    /**
     * 将页面参数值转为条件语句中的字面值：数字字段的数字值原样保留，其余值作为字符串处理
     * @param value 页面参数值
     * @param quotes 值前后的标示
     * @return 条件语句中的值
     */
    private String formatUrlValue(String value, String quotes) {
        // A numeric column keeps a value that is a number or comma-separated numbers, such as "12,
        // -3.5,.7", unquoted; anything else, including a non-numeric value for a numeric column,
        // becomes a string literal. Markers inside the value are removed so replaceCompareType
        // pairs only the markers added here, and single quotes are doubled: it's becomes marker +
        // it''s + marker, later 'it''s'.
        if (quotes.length() == 0
                && value.trim().matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)(\\s*,\\s*[-+]?(\\d+\\.?\\d*|\\.\\d+))*")) {
            return value;
        }
        String literal = StringUtils.replace(value, likeValueQuotes, "");
        literal = StringUtils.replace(literal, "'", "''");
        return likeValueQuotes + literal + likeValueQuotes;
    }

    /**
     * Finds the column a value belongs to by looking back from valStart for the last DB prefix and
     * the last DB postfix and returning the text between them. Returns null for an empty
     * condition, a value at position 0, no DB prefix before the value, or a name that still
     * contains the postfix.
     */
    private String getItemName(String condition,int valStart){
        String itemName = null;
        if(StringUtils.isEmpty(condition)){
            return itemName;
        }
        if(valStart<1){
            return itemName;
        }
        String result = condition.substring(0,valStart);
        int itemStart = result.lastIndexOf(FieldType.DB.getPrefix());
        if(itemStart<0){
            return itemName;
        }
        itemStart+=FieldType.DB.getPrefix().length();
        int itemEnd = result.lastIndexOf(FieldType.DB.getPostfix());
        itemName = result.substring(itemStart,itemEnd);
        if(itemName.indexOf(FieldType.DB.getPostfix())>=0){//如果遇到中间有运算符，则视为不识别
            return null;
        }
        if(itemName!=null && itemName.indexOf(FieldType.DB.getPostfix())<0 ){
            return itemName;
        }else{
            return null;
        }
    }
    
    /**
     * Looks the column up case-insensitively: for table views in the form items, for database
     * views in dbViewItems and then by item id in the global form item resource's "fitem_type".
     * The first matching entry decides; no match, an empty name or no source type gives false.
     */
    private boolean isNum(String itemName){
        boolean isNumber = false;
        if(StringUtils.isEmpty(itemName)){
            return isNumber;
        }
        if(viewSourceType==null){
            return isNumber;
        }
        switch (viewSourceType) {
            case DB_TABLE:
                for(Item item:items){
                    if(item.getNameEn().equalsIgnoreCase(itemName)){
                        String type = item.getType();
                        isNumber = isNumberType(type);
                        break;
                    }
                    
                }
                break;
            case DB_VIEW:
                if(dbViewItems!=null && !dbViewItems.isEmpty()){
                    for(DbViewItem dbViewItem : dbViewItems){
                        if(dbViewItem.getNameEn().equalsIgnoreCase(itemName)){
                            String itemUnid = dbViewItem.getItemId();
                            if(StringUtils.isNotEmpty(itemUnid)){
                                // Database-view items carry only an item id, so the field type
                                // comes from the global form item resource.
                                String type = GlobalUtils.getFormItem(null).getData(itemUnid, "fitem_type");
                                isNumber = isNumberType(type);
                                break;
                            }
                            
                        }
                    
                    }
                }
                break;
            default:
                break;
        }
        return isNumber;    
    }
    
    /**
     * Only the number and double item types count as numeric; null or empty is not.
     */
    private boolean isNumberType(String type){
        boolean result = false;
        if(StringUtils.isEmpty(type)){
            return result;
        }
        if(type.equals(Item.TYPE_NUMBER) || type.equals(Item.TYPE_DOUBLE)){
            result = true;
        }
        return result;
        
    }

    /**
     * 将模糊查询类的比较符替换为LIKE语句，并在值前后拼上%
     * @param condition
     * @param type
     * @param frontIdentifier
     * @param valuePrefix
     * @param valuePostfix
     * @param sqlKeyword
     * @return
     */
    private String replaceLike(String condition, SQLKeyType type, String frontIdentifier, String valuePrefix,
            String valuePostfix, String sqlKeyword) {
        // Matches front identifier, opening marker, shortest value and closing marker, replaces
        // the identifier with its SQL keyword and adds %: around the value for contain and
        // not-contain, after the opening marker for left-contain, before the closing marker for
        // right-contain. Example for right-contain with value abc: identifier + MabcM becomes
        // keyword + Mabc%M, later keyword + 'abc%'. Returns early when the identifier is absent.
        if(StringUtils.isNotEmpty(condition) && condition.indexOf(frontIdentifier)<0){
            return condition;
        }
        String newStr;
        String regEx = frontIdentifier + valuePrefix + ".*?" + valuePostfix;

        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(condition);
        StringBuffer buffer = new StringBuffer();
        while (matcher.find()) {
            String oldStr = matcher.group();
            oldStr = oldStr.replace(frontIdentifier, sqlKeyword);
            newStr = "";
            int prefixPos = -1;
            int postfixPos = -1;
            int prefixLen = valuePrefix.length();
            switch (type) {
                case CONTAIN: // 模糊
                    newStr = formatLike(valuePrefix, valuePostfix, oldStr, prefixLen);
                    break;
                case LEFT_CONTAIN: // 左模糊
                    prefixPos = oldStr.indexOf(valuePrefix);
                    newStr = oldStr.substring(0, (prefixPos + prefixLen)) + "%"
                            + oldStr.substring(prefixPos + prefixLen);
                    break;
                case RIGHT_CONTAIN: // 右模糊
                    postfixPos = oldStr.lastIndexOf(valuePostfix);
                    newStr = oldStr.substring(0, postfixPos) + "%" + oldStr.substring(postfixPos);
                    break;
                case NOT_CONTAIN: // 不包含
                    newStr = formatLike(valuePrefix, valuePostfix, oldStr, prefixLen);
                    break;
                default:
                    break;
            }
            // The built text can hold $ or \ from page values, so it is quoted for
            // appendReplacement.
            matcher.appendReplacement(buffer, Matcher.quoteReplacement(newStr));
        }
        matcher.appendTail(buffer);
        condition = buffer.toString();
        return condition;
    }
    
    /**
     * 转入后的只用用于conditionType=01,需要拼装in里面的值
     * @param condition 过滤条件语句
     * @param type SQLKeyType类型
     * @param frontIdentifier
     * @param valuePrefix
     * @param valuePostfix
     * @param sqlKeyword
     * @return String
     */
    @Deprecated
    private String replaceIn(String condition, SQLKeyType type, String frontIdentifier, String valuePrefix,
            String valuePostfix, String sqlKeyword) {
        String newStr;
        String regEx = frontIdentifier + valuePrefix + ".*?" + valuePostfix;

        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(condition);
        StringBuffer buffer = new StringBuffer();
        while (matcher.find()) {
            String oldStr = matcher.group();
            oldStr = oldStr.replace(frontIdentifier, sqlKeyword);
            newStr = "";
            int prefixPos = -1;
            int postfixPos = -1;
            int prefixLen = valuePrefix.length();
            prefixPos = oldStr.indexOf(valuePrefix);
            postfixPos = oldStr.lastIndexOf(valuePostfix);
            newStr = oldStr.substring(0, (prefixPos + prefixLen)) + oldStr.substring(prefixPos + prefixLen, postfixPos) + oldStr.substring(postfixPos);
            String belPreVal = newStr.substring(0, newStr.indexOf(likeValueQuotes)+likeValueQuotes.length());
            String belLastVal = newStr.substring(newStr.length()-likeValueQuotes.length(), newStr.length());
            String belVal = newStr.substring(newStr.indexOf(likeValueQuotes)+likeValueQuotes.length(), newStr.length()-likeValueQuotes.length());
            
            if(StringUtils.isNotEmpty(belVal)){
                String newBelVal = "";
                if(!belVal.trim().startsWith("(")){
                    String[] belVals = belVal.split(",");
                    for(int i=0; i<belVals.length; i++){
                        if(StringUtils.isNotEmpty(newBelVal)){
                            newBelVal = newBelVal + ",";
                        }
                        newBelVal = newBelVal + "'"+belVals[i]+"'";
                    }
                    
                    belVal = "("+newBelVal+")";
                }
            }
            newStr = belPreVal+belVal + belLastVal;
            newStr = newStr.replaceAll(likeValueQuotes, "");
            
            //若有(后面无或值全是特殊字符拼凑的in后面自拼('')
            if(newStr!=null && (newStr.trim().equalsIgnoreCase("in") || newStr.trim().equalsIgnoreCase("not in"))){
                newStr = newStr+"('')";
            }
         
            matcher.appendReplacement(buffer, newStr);
        }
        matcher.appendTail(buffer);
        condition = buffer.toString();
        return condition;
    }
    
    
    /**
     * 转入后的只用用于conditionType=01,需要拼装in里面的值
     * 按每300个值拆分in语句，值以括号开头时不再拼装
     * @param condition 过滤条件语句
     * @param type SQLKeyType类型
     * @param frontIdentifier
     * @param valuePrefix
     * @param valuePostfix
     * @param sqlKeyword
     * @return String
     */
    private String replaceInValues(String condition, SQLKeyType type, String frontIdentifier, String valuePrefix,
            String valuePostfix, String sqlKeyword) {
        // For each IN match, takes the text between the last AND or OR identifier before it and
        // the match as the column part, and rebuilds it as column + SQL keyword + value list.
        // Values not starting with "(" are quoted one by one and split by subSectionInValues; a
        // parenthesised list or subquery is appended as is. The replacement repeats the column
        // text that still stands before the match, so replaceMap records a follow-up replace:
        // column + column back to column, or column + "(" to "(" when sections were wrapped in
        // parentheses.
        if(StringUtils.isNotEmpty(condition) && condition.indexOf(frontIdentifier)<0){
            return condition;
        }
        // Values per IN section; many databases cap the number of items in one IN list.
        int perSize = 300;
        String regEx = frontIdentifier + valuePrefix + ".*?" + valuePostfix;

        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(condition);
        StringBuffer buffer = new StringBuffer();
        Map<String,String> replaceMap = new HashMap<String,String>();
        while (matcher.find()) {
            String oldStr = matcher.group();
            String subCondition = condition.substring(0,matcher.start());
            String itemName = null;
            //001 and fs001 in ... 只获取要替换项除去前面的AND/OR
            String sqlAnd = SQLKeyType.AND.getFrontIdentifier();
            String sqlOr = SQLKeyType.OR.getFrontIdentifier();
			// Whichever of AND and OR occurs later marks where the column part starts; if neither
			// is found after position 0, the whole text before the match is taken.
			int lastPostfix = subCondition.lastIndexOf(sqlAnd);
			int offsetCount = sqlAnd.length();
        	if(lastPostfix<subCondition.lastIndexOf(sqlOr)){
        		lastPostfix = subCondition.lastIndexOf(sqlOr);
        		offsetCount = sqlOr.length();
        	}
        	
			if(lastPostfix>0){
				itemName = subCondition.substring(lastPostfix+offsetCount);
			}else{
				itemName = subCondition;
			}
                    
            oldStr = itemName + frontIdentifier + oldStr; //001in(... 格式为字段名+符号+值
            String[] oldStrs = oldStr.split(frontIdentifier);
            if(oldStrs ==null || oldStrs.length<=0){
                return condition;
            }
            String itemAreaStr = oldStrs[0] + frontIdentifier;
            itemAreaStr = itemAreaStr.replace(frontIdentifier, sqlKeyword);
            String valueStr = "";
            String value = "";
            String lastValue = ""; 
            int prefixPos = -1;
            int postfixPos = -1;
            int prefixLen = valuePrefix.length();
            prefixPos = oldStr.indexOf(valuePrefix);
            postfixPos = oldStr.lastIndexOf(valuePostfix);
            valueStr = oldStr.substring(0, (prefixPos + prefixLen)) + oldStr.substring(prefixPos + prefixLen, postfixPos) + oldStr.substring(postfixPos);
            // The value is the text between the first marker and the final marker-length
            // characters of the match.
            value = valueStr.substring(valueStr.indexOf(likeValueQuotes)+likeValueQuotes.length(), valueStr.length()-likeValueQuotes.length()); 
            if(value==null){
                value="";
            }
          //拼上替换后的字符串
            if(!value.trim().startsWith("(")){//值为123,234,44,245,...格式
                lastValue = subSectionInValues(value,itemAreaStr,perSize);
                if(lastValue!=null && lastValue.startsWith("(")){
                    if(!replaceMap.containsKey(itemName+"(")){
                        replaceMap.put(itemName+"(","(");
                    }
                }else{
                    if(!replaceMap.containsKey(itemName+itemName)){
                        replaceMap.put(itemName+itemName,itemName);
                    }
                }
            }else{//值以括号开头，如(123,234,...)或子查询，不拆分，直接拼接
                lastValue = itemAreaStr + value;
            }
            // Markers are dropped because subSectionInValues already quoted each value with single
            // quotes.
            lastValue = lastValue.replaceAll(likeValueQuotes, "");
            matcher.appendReplacement(buffer, Matcher.quoteReplacement(lastValue));
        }
        matcher.appendTail(buffer);
        condition = buffer.toString();
        // Example: column " age " with values 1,2 leaves "... age  age keyword ('1','2')" after
        // replacement, and the map entry " age  age " turns it back into "... age keyword
        // ('1','2')".
        if(!replaceMap.isEmpty()){
            Iterator<String> itr = replaceMap.keySet().iterator();
            while(itr.hasNext()){
                String key = itr.next();
                if(StringUtils.isNotEmpty(key)){
                    condition = condition.replace(key, replaceMap.get(key));
                }
            }
            return condition;
        }else{
            return condition;
        }
        
    }
    
    /**
     * 按每perSize个值拆分成一段，各段以OR连接，NOT IN时以AND连接
     * @param oldValue in里面的值
     * @param inPrefix in前面拼接条串的语句，如 aaa in ('1','2',...)，则oldValue表示'1','2',...值
     * @param perSize 每段的值个数
     * @return
     */
    private String subSectionInValues(String oldValue, String inPrefix, int perSize){
        // Splits the comma list and writes sections of up to perSize quoted values, each as
        // inPrefix (values), joined by OR, or by AND when inPrefix ends with the NOT IN keyword so
        // a row must be absent from every section. Values are not trimmed, so "1, 2" gives '1','
        // 2'. Example: 650 values give three sections of 300, 300 and 50, wrapped in parentheses.
        String lastValue = "";
        // An empty list becomes inPrefix('') so the clause stays valid.
        if(StringUtils.isEmpty(oldValue)){ //无值时需返还一个in ('')
            return inPrefix+"('')";
        }
        String[] belVals = oldValue.split(",");
		// The loop runs count + 1 times, so when the total is an exact multiple of perSize the
		// last section is empty and is written as ('').
		int count = belVals.length/perSize;
		String sectionJoin = inPrefix.endsWith(SQLKeyType.NOT_IN.getSqlKeyword()) ? " AND " : " OR ";
		for(int i=0; i<=count; i++){
			String newValue = "";
			int index = i*perSize;
			int maxIndex = i*perSize + perSize;
			for(int j=index; j<maxIndex && j<belVals.length; j++){
				if(StringUtils.isNotEmpty(newValue)){
					newValue = newValue + ",";
				}
				newValue = newValue + "'"+belVals[j]+"'";
			}
			newValue = newValue.trim().equalsIgnoreCase("")?"''":newValue;
			if(i==0){
				lastValue += inPrefix+" ("+newValue+")";
			}else{
				lastValue += sectionJoin+ inPrefix+" ("+newValue+")";
			}
		}
		// Parentheses are added only when there is more than one section, keeping the OR or AND
		// join inside the enclosing condition.
		if(count>0){
			lastValue = "("+lastValue+")";
		}
        return lastValue;
    }

    /**
     * Maps condition type "01" to CONFIGURATION and "02" to MANUAL; null or any other code throws
     * ViewException.
     */
    private void setConditionType() throws ViewException {
        String conditionType = view.getConditionType();
        List<String> conditionTypes = Arrays.asList(new String[] { "01", "02" });
        switch (conditionTypes.indexOf(conditionType)) {
            case 0:
                viewConditionType = ConditionType.CONFIGURATION;
                break;
            case 1:
                viewConditionType = ConditionType.MANUAL;
                break;
            default:
                throw new ViewException("【视图来源类型】不合法！");

        }
    }

    /**
     * With an extra condition, wraps a non-empty view condition in parentheses and joins the extra
     * one with AND or OR, putting extraConditionBegin directly before it. Example: "a=1" and "b=2"
     * with isAnd give "(a=1) AND " + marker + "b=2"; an empty view condition gives marker + "b=2".
     * Without an extra condition the text is returned unchanged.
     */
    private String setExtraCondition(String condition) {
        isSetExtraCondition = !StringUtils.isEmpty(extraCon);
        if (isSetExtraCondition) {
            String multiConditionJoin = isAnd ? " AND " : " OR ";
            boolean conditional = !StringUtils.isEmpty(condition);
            if (conditional) {
                condition = "(" + condition + ")";
                condition += multiConditionJoin + extraConditionBegin + extraCon;
            } else {
                condition = extraConditionBegin + extraCon;
            }
            // Field names are taken from the raw extra condition, before any placeholder
            // conversion.
            setExtraConditionFields(extraCon);
        }
        return condition;
    }

    /**
     * 获得数据库字段集合
     * @param condition 快速搜索条件字符串
     */
    private void setExtraConditionFields(String condition) {
        // Replaces the list on each call and collects the bare name of every non-empty DB
        // placeholder, using the same lazy prefix .*? postfix regex as replaceFieldType.
        extraConditionFields = new ArrayList<String>();
        FieldType dbFieldType = FieldType.DB;
        String prefix = dbFieldType.getPrefix();
        String postfix = dbFieldType.getPostfix();
        String regEx = prefix + ".*?" + postfix;
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(condition);
        while (matcher.find()) {
            String matched = matcher.group();
            matched = matched.replace(prefix, "");
            matched = matched.replace(postfix, "");
            if (StringUtils.isNotEmpty(matched)) {
                extraConditionFields.add(matched);
            }
        }
    }

    /**
     * Reads the named global resource and the table name stored under the source unid; a missing
     * resource or missing name throws ViewException with exceptionTip.
     */
    private void setFromInSQL(String sourceUnid, String globalSessionName, String fromTableName, String exceptionTip)
            throws ViewException {
        globalForm = GlobalUtils.getResource(request, globalSessionName);
        if (globalForm == null) {
            throw new ViewException(exceptionTip);
        } else {
            String scopeName = globalForm.getData(sourceUnid, fromTableName);
            if (scopeName == null) {
                throw new ViewException(exceptionTip);
            }
            // Example: a resolved name app_user gives " FROM app_user t ", the t matching
            // tableAlias used in the select and ORDER BY text.
            fromInSQL = new StringBuilder(" FROM ").append(scopeName).append(" ").append(tableAlias).append(" ").toString();
        }
    }

    /**
     * Returns the base names of spelling columns among the items: a name containing "_spell"
     * contributes the text before its first occurrence, so title_spell gives title. Null or empty
     * items give an empty list.
     */
    private List<String> setPinYinFields(List<Item> items) {
        List<String> pinyinFields = new ArrayList<String>();
        if (items == null || items.isEmpty()) {
            return pinyinFields;
        }
        for (Item item : items) {
            String fieldName = item.getNameEn();
            if (StringUtils.isNotEmpty(fieldName)) {
                if (fieldName.contains(pinYinFieldPostfix)) {
                    String originalName = fieldName.substring(0, fieldName.indexOf(pinYinFieldPostfix));
                    pinyinFields.add(originalName);
                }
            }
        }
        return pinyinFields;
    }
    
    /**
     * 判断是否为流程表中的字段
     * @param itemName
     * @return boolean true or false
     */
    private boolean isFlowItem(String itemName){
        // Names not starting with "instance_" (trimmed, any case) are rejected at once. Otherwise
        // the flow form's items are loaded from the "form" cache the first time the view has flow
        // items, kept in flowItems, and the name is matched against them case-insensitively. A
        // failed load, or a view without flow items before any load, gives false.
        boolean result = false;
        if(StringUtils.isEmpty(itemName)){
            return result;
        }
        if(!itemName.trim().toLowerCase().startsWith("instance_")){
            return result;
        }
        if(view!=null && view.isFlowItem()){//视图没有选择流程视图项时，不从缓存中取得流程表
            if(flowItems==null) {
                ResourceContext rc = ResourceContext.newInstance();
                try {
                    ResourceCache formCache = rc.getResourceCache("form");
                    Form flowForm = (Form) formCache.getResource(Form.FLOW_FORM_ID);
                    flowItems = flowForm.getItems();
                } catch (ResourceException e) {
                    e.printStackTrace();
                }
            }
        }
        if(flowItems==null || flowItems.isEmpty()){
            return result;
        }
        for(int i=0;i<flowItems.size();i++){
            Item tmpItem = flowItems.get(i);
            if(tmpItem!=null && tmpItem.getNameEn()!=null &&  tmpItem.getNameEn().equalsIgnoreCase(itemName)){
                return true;
            }
        }

        return result;    
    }
    /**
     * 判断item是否存在上传类型
     * @param itemList
     * @return boolean
     */
    private boolean isContainsBlobItem(List<ViewItem> itemList){
        // Returns true at the first view item whose type, looked up by item unid in the global
        // form item resource, is big text; null or empty lists give false.
        boolean result = false;
        if(itemList==null || itemList.size()<1){
            return result;
        }
      //仅处理来源类型为"01"的视图
        if(view == null || view.getSourceType()==null || !view.getSourceType().equals("01")){
            // Only views with source type "01" are checked; others report no big-text item.
            return result;
        }
        IGlobalResource gr = GlobalUtils.getFormItem(null);
        for(ViewItem v:itemList){
            String itemType = gr.getData(v.getItemUnid(),"fitem_type");
            if(StringUtils.isNotEmpty(itemType) && itemType.equalsIgnoreCase(Item.TYPE_BIG_TEXT)){
                result = true;
                break;
            }
        }
        return result;
    }
}
