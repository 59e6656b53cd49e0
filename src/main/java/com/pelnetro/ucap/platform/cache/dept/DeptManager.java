/*
 * Reads departments from ucap_dept through the inherited JdbcTemplate, maintains the "dept" and
 * "user" resource caches, and builds department trees. Query results arrive as String[][] with row
 * 0 holding column names; setBean turns the remaining rows into Dept beans and adds display names
 * for custom select fields. Each direct query wraps the JdbcTemplate between initJdbcTemplate and
 * recycleJdbcTemplate, with the recycle in a finally block. Tree, edit and listing methods mostly
 * copy the platform session's user into a UMCSession and delegate to UmcDeptManager. The request
 * field is shared: setBean and renewDeptResource pass it to GlobalUtils.
 */
package com.pelnetro.ucap.platform.cache.dept;

import com.pelnetro.ucap.authorization.AuthorizationFilter;
import com.pelnetro.ucap.frame.util.GlobalUtils;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.authorized.app.App;
import com.pelnetro.ucap.platform.authorized.app.AppManager;
import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.platform.cache.form.FormManager;
import com.pelnetro.ucap.platform.cache.form.Item;
import com.pelnetro.ucap.platform.cache.user.User;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.IResourceManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.select.SelectUtil;
import com.pelnetro.ucap.session.GlobalResource;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.session.SessionException;
import com.pelnetro.ucap.umc.bean.UMCSession;
import com.pelnetro.ucap.umc.manager.UmcDeptManager;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UcapRequest;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 此类生成的对象为部门的管理对象，其主要完成部门资源对象的数据查询操作
 * @see ABaseManager IResourceManager
 */
public class DeptManager extends ABaseManager implements IResourceManager{

	// 日志
    private static final Log log = LogFactory.getLog(DeptManager.class);
    
    // 根部门的标识unid
    public static final String ROOTDEPT = "88001";
    
    /**
     * Set only by the two-argument constructor or by getTreeJsonByDeptUnid; otherwise null when
     * setBean and renewDeptResource hand it to GlobalUtils.
     */
    private UcapRequest request;
    
    /**
     * 生成该管理对象时，同时实例化对应的JdbcTemplate对象
     * @param jt 指定的JdbcTemplate的实例
     */
    public DeptManager(JdbcTemplate jt) {
        // jt is the field inherited from ABaseManager.
        this.jt = jt;
    }
    
    /**
     * Leaves both jt and request unassigned in this class.
     */
    public DeptManager() {
    }
    
    public DeptManager(JdbcTemplate jt, UcapRequest request) {
        this.jt = jt;
        this.request = request;
    }
    
    /**
     * 通过部门的标识unid查询部门对象的数据，并将结果进行封装，返回封装后的部门对象
     * @param unid 查询的部门对象的标识
     * @return 如果查询到返回部门的对象，否则，返回空
     * @throws ManageException 当查询发生异常时，抛出本异常
     */
    public Dept doFindByUnid(String unid) throws ManageException{
        // Stays null when no row matches, so callers must handle a null result for an unknown
        // unid.
        Dept dept = null;
        // 部门简单标识为空时，抛出异常
        if (StringUtils.isEmpty(unid)) {
            throw new ManageException("部门的标识为空，无法获取部门对象！");
        }
        // 从数据库中检索该部门的数据
        String[][] rs = this.searchResource(unid);
        // 对检索出来的部门数据进行封装
        List<Dept> listDept = this.setBean(rs);
        // setBean returns null for a header-only result; if several rows match, only the first is
        // returned.
        if (listDept != null && !listDept.isEmpty()) {
            dept = listDept.get(0);
        }
        return dept;
    }
    
    /**
     * Returns the unids of every department whose admins column contains the given text, joined by
     * commas. Because the match is a substring LIKE, "12" also matches admins "123,45". It returns
     * "" for empty input, no match, or a logged SQL error.
     */
    public String doFindByAdminUnid(String unid){
        StringBuffer deptUnids = new StringBuffer();
        if(StringUtils.isNotEmpty(unid)){
            String[][] rs = null;
            String tableName = "ucap_dept";
            // Single quotes in unid are doubled so the value stays inside the SQL string literal.
            String sql = new StringBuilder("SELECT ").append(Dept.FIELD_PREFIX).append("unid FROM ").append(tableName)
                .append(" WHERE ").append(Dept.FIELD_PREFIX).append("admins like '%").
                append(StringUtils.replace(unid, "'", "''")).append("%'").toString();
            try{
                this.initJdbcTemplate();
                rs = jt.queryForArray(sql);
                // Row 0 is the column-name header, so at least two rows are needed before any unid
                // exists.
                if(rs != null && rs.length >=2 ){
                    for(int i = 1 ; i < rs.length ; i ++){
                        deptUnids.append(rs[i][0]).append(",");
                    }
                    // Drops the trailing separator, turning "a,b," into "a,b".
                    deptUnids.deleteCharAt(deptUnids.lastIndexOf(","));
                }
            }catch (SQLException e) {
                String errorClue = new StringBuilder("查询失败，查询语句Sql:").append(sql).toString();
                log.error(errorClue, e);
            }finally{
                this.recycleJdbcTemplate();
            }
        }
        return deptUnids.toString();
    }
    
    /**
     * Returns whatever the "dept" cache holds for this key, cast to Dept; a ResourceException is
     * printed and yields null.
     */
    public Dept getDeptByResourceUnid(String unid){
        ResourceContext rc = ResourceContext.newInstance();
        try {
            ResourceCache cache = rc.getResourceCache("dept");
            return (Dept) cache.getResource(unid);
        } catch (ResourceException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * 对传进来的部门数据进行封装，数据类型为一个两维的字符串数组类型，返回为部门对象集合
     * @param rs 保存部门原始数据的字符串二维数组
     * @return 封装好的家部门对象集合
     */
    public List<Dept> setBean(String[][] rs) {
        // Stays null, and is returned as null, when rs is null or holds only the header row.
        List<Dept> deptList = null;
        //rs的长度大于两个元素才有值的
        if (rs != null && rs.length >= 2) {
        	deptList = new ArrayList<Dept>();
        	// Column positions come from the header using case-sensitive equality; an absent
        	// column gives -1, and each optional setter is guarded against that.
        	String[] columnNames = rs[0];
            int unidIndex = ArrayUtils.indexOf(columnNames, Dept.PK_NAME);
            int adminsIndex = ArrayUtils.indexOf(columnNames, Dept.FIELD_PREFIX+"admins");
            int belongToIndex = ArrayUtils.indexOf(columnNames, Dept.FIELD_PREFIX+"belongto");
            int leadersIndex = ArrayUtils.indexOf(columnNames, Dept.FIELD_PREFIX+"leaders");
            int nameIndex = ArrayUtils.indexOf(columnNames, Dept.FIELD_PREFIX+"name");
            int spellIndex = ArrayUtils.indexOf(columnNames, Dept.FIELD_PREFIX+"name_spell");
            int sortIndex = ArrayUtils.indexOf(columnNames, Dept.FIELD_PREFIX+"sort");
            int aliasIndex = ArrayUtils.indexOf(columnNames, Dept.FIELD_PREFIX+"alias");
            int underdeptIndex = ArrayUtils.indexOf(columnNames, Dept.FIELD_PREFIX+"underdept");
            int belongtoUnitIndex = ArrayUtils.indexOf(columnNames, Dept.FIELD_PREFIX+"belong_to_unit");
            int isenabledIndex = ArrayUtils.indexOf(columnNames, Dept.FIELD_PREFIX+"is_enabled");
            int serialNumberIndex = ArrayUtils.indexOf(columnNames, Dept.FIELD_PREFIX+"serial_number");
            int isBusinessIndex = ArrayUtils.indexOf(columnNames, Dept.FIELD_PREFIX+"is_business");
            // The ucap_dept form definition is loaded once per call, before the row loop; if the
            // lookup fails, form stays null and custom columns are stored without display names.
            FormManager fm = new FormManager();
            Form form = null;
            try {
                form = fm.doFindByTabNameEn(Dept.TABLE_NAME);
            } catch (ManageException e) {
                e.printStackTrace();
            }
        	for (int i = 1; i < rs.length; i++) {
                Dept dept = new Dept();
                // Unguarded, so rs must include a dept_unid column or this index is -1 and the
                // array access throws.
                dept.setUnid(rs[i][unidIndex]);
                if (adminsIndex>=0) {
                    dept.setAdmins(rs[i][adminsIndex]);
                }
                if (belongToIndex>=0) {
                    dept.setBelongto(rs[i][belongToIndex]);
                }
                if (leadersIndex>=0) {
                    dept.setLeaders(rs[i][leadersIndex]);
                }
                if (nameIndex>=0) {
                    dept.setName(rs[i][nameIndex]);
                }
                if (spellIndex>=0) {
                    dept.setNameSpell(rs[i][spellIndex]);
                }
                if (sortIndex>=0) {
                    dept.setSort(StringUtil.parseInt(rs[i][sortIndex]));
                }
                if (aliasIndex>=0) {
                    dept.setAlias(rs[i][aliasIndex]);
                }
                if (underdeptIndex>=0) {
                    dept.setUnderdept(rs[i][underdeptIndex]);
                }
                if (belongtoUnitIndex>=0) {
                    dept.setBelongToUnit(rs[i][belongtoUnitIndex]);
                }
                if (isenabledIndex>=0) {
                    dept.setIsEnabled(rs[i][isenabledIndex]);
                }
                if (isBusinessIndex>=0) {
                    dept.setIsBusiness(rs[i][isBusinessIndex]);
                }
                if (serialNumberIndex>=0) {
                    dept.setSerialNumber(rs[i][serialNumberIndex]);
                }
                /** 自定义字段读取 */
                for(int j=0;j<columnNames.length;j++){
                    // The startsWith test is case-sensitive, so an upper-case "DEPT_X" column
                    // would be treated as custom here.
                    if(!columnNames[j].startsWith(Dept.FIELD_PREFIX)){//不是以dept开头的即自定义字段
                        String fieldNameEn = columnNames[j];
                        String displayName = "";
                        String fieldSourceType = "";
                        String fieldSource = "";
                        Item item = null;
                        if (form != null) {
                             item = form.getItemByNameEn(fieldNameEn);
                        }
                        if(item!=null){
                            fieldSourceType = item.getSourceType();
                            fieldSource = item.getSource();
                        }
                        String value = rs[i][j];
                        // Only fields whose form item is a common select with a non-empty source
                        // get a "_Cn_" entry; an empty value stores "" as its display name. The
                        // source is parsed as an int and passed with "," as the separator to
                        // GlobalUtils.getDisplayName, which receives the request field.
                        if(Item.COMMONSELECT_SOURCE_TYPE.equals(fieldSourceType)&&StringUtils.isNotEmpty(fieldSource)){
                            if (StringUtils.isNotEmpty(value)) {
                                displayName = GlobalUtils.getDisplayName(StringUtil.parseInt(fieldSource), request,
                                        value, ",");
                            }
                            dept.addAtrribute(fieldNameEn + "_Cn_", displayName);
                        }
                        // The raw value is always stored under the column name, with or without a
                        // display name.
                        dept.addAtrribute(fieldNameEn, value);
                    }
                }
                deptList.add(dept);
            }
            return deptList;
        }
    	return deptList;
    }
    
    /**
     * 获取所有自定义部门字段
     * @return
     */
    public List<String> getCustomFields() {
        // Looks up the item names of the form registered as ucap_dept in either lower or upper
        // case.
        String sql = "SELECT fitem_name_en FROM ucap_form_item  WHERE fitem_form_unid=(SELECT form_unid FROM ucap_form WHERE form_name_en='ucap_dept'OR form_name_en='UCAP_DEPT')";
        List<String> customFields = null;
        try {
            this.initJdbcTemplate();
            String[][] result = jt.queryForArray(sql);
            // Returns null rather than an empty list when the form has no items.
            if(result!=null&&result.length>1){
                customFields = new ArrayList<String>();
            }else{
                return customFields;
            }
            for (int i = 1; i < result.length; i++) {
                String fieldName  =  result[i][0];
                // Excludes any name containing "dept_" after lowercasing, anywhere in the name:
                // "DEPT_NAME" and "my_dept_x" are both dropped, while "region" is kept.
                if(fieldName.toLowerCase().indexOf("dept_")<0){
                    customFields.add(fieldName);
                }
            }
            return customFields;
        } catch (SQLException e) {
            e.printStackTrace();
            // A SQL failure becomes an unchecked exception; the finally block still recycles the
            // template.
            throw new RuntimeException("查询失败，查询语句Sql:" + sql, e);
        } finally {
            this.recycleJdbcTemplate();
        }
    }
    
    /**********************************************************************
     * 资源检索部分 *
     **********************************************************************/
    
    /*
     * 资源检索方式，通过资源的主键进行数据的查询 @param unid 资源的主键
     */
    private String[][] searchResource(String unid) throws ManageException {
        // Uses SELECT * so that setBean also sees custom columns; single quotes in unid are
        // doubled.
        String tableName = "ucap_dept";
        String sql = new StringBuilder("SELECT * FROM ").append(tableName).append(" WHERE ").append(Dept.PK_NAME)
            .append("='").append(StringUtils.replace(unid, "'", "''")).append("'").toString();
        String[][] rs = null;
        try {
            this.initJdbcTemplate();
            rs = jt.queryForArray(sql);
        } catch (SQLException e) {
            String errorClue = new StringBuilder("查询失败，查询语句Sql:").append(sql).toString();
            log.error(errorClue, e);
            // Unlike doFindByAdminUnid, a failure here propagates to doFindByUnid as a
            // ManageException.
            throw new ManageException(errorClue, e);
        } finally {
            this.recycleJdbcTemplate();
        }
        return rs;
    }
    
    
    
    /************************************************* 部门资源缓存逻辑操作 **************************************************/
    /**
     * 更新资源池数据，通过部门信息的更新，将其对应的资源池对象同时进行更新
     * @param dept
     * @throws ResourceException
     */
    public void renewDeptResource(Dept dept) throws ResourceException {
        // Evicts this department from the "dept" cache, then resets the global dept resource for
        // its unid using the request field. dept must be non-null, and a SessionException is only
        // printed.
        ResourceContext rc = ResourceContext.newInstance();
        ResourceCache cache = rc.getResourceCache("dept");
        cache.removeResource(dept);
        try {
            GlobalUtils.reset(request, Dept.TABLE_NAME, dept.getUnid());
        } catch (SessionException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 将部门和用户的资源缓存对象进行清除重置
     * @throws ResourceException
     */
    public void removeDeptOrUserResouce() throws ResourceException {
        // Empties the whole "dept" and "user" caches, then resets both global tables with a null
        // request; a SessionException is only printed.
        ResourceContext rc = ResourceContext.newInstance();
        ResourceCache cache = rc.getResourceCache("dept");
        cache.removeAllResource();
        cache = rc.getResourceCache("user");
        cache.removeAllResource();
        try {
            GlobalUtils.reset(null, Dept.TABLE_NAME);
            GlobalUtils.reset(null, User.TABLE_NAME);
        } catch (SessionException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 根据用户session获取部门树json串
     * @param session
     * @param request
     * @return
     */
    public JSONObject getTreeJsonByUserSession(Session session,UcapRequest request) {
        // Returns null when no department items are found for the session.
        UmcDeptManager udm = new UmcDeptManager();
        DeptItems deptItems = getDeptItemsByUserSession(session,request);
        if(deptItems==null){
            return null;
        }
        return udm.getTreeJsonObject(deptItems);
    }

    /**
     * 根据用户session获取部门结果集
     * @param session session对象
     * @return 部门结果集
     */
    public DeptItems getDeptItemsByUserSession(Session session,UcapRequest request) {
        // request must be non-null because belongToAppId is read from it; a missing parameter is
        // passed on as null.
        UmcDeptManager udm = new UmcDeptManager();
        //获取请求参数中所属应用的id以确定默认用户组
        String belongToAppId = request.getParameter("belongToAppId");
        //将session对象转换成umc系统中session对象
        UMCSession umcSession = new UMCSession();
        umcSession.setUser(session.getUser());
        return udm.getDeptRootDeptItemsByUserSession(umcSession, request,false,belongToAppId);
    }
    
    /**
     * 根据部门ID获取部门树
     * @param unid 部门id
     * @param session session对象
     * @param request 请求对象
     * @param type 节点类型
     * @return json串数据
     */
    public JSONObject getTreeJsonByDeptUnid(String unid,Session session,UcapRequest request,String type) {
        // Stores request in the shared field before anything else, so later setBean calls on this
        // manager use it even when unid is empty.
        this.request = request;
        if(StringUtils.isEmpty(unid)){
            return null;
        }
        UmcDeptManager udm = new UmcDeptManager();
        //获取请求参数中所属应用的id以确定默认用户组
        String belongToAppId = request.getParameter("belongToAppId");
        //将session对象转换为umc系统中的session对象
        UMCSession umcSession = new UMCSession();
        umcSession.setUser(session.getUser());
        // Builds the child items of the given department for the session's user, scoped by
        // belongToAppId.
        DeptItems deptItems = udm.getCldDeptItemsByDeptUnid(umcSession, true, unid, request, false, belongToAppId);
        if(deptItems==null){
            return null;
        }
        return udm.getTreeJsonObject(deptItems);
    }
    
    /**
     * 根据dept_unid 进行增删改操作
     * @param request
     */
    @Deprecated
    public Dept doAction(Session session,UcapRequest request){
        // Ignores session and delegates entirely to UmcDeptManager.
        UmcDeptManager udm = new UmcDeptManager();
        return udm.doAction( request);
    }
    
    /**
     * 根据dept_unid对部门进行编辑操作或者排序
     * @param request
     * @return 是否变更成功
     */
    @Deprecated
    public boolean move(UcapRequest request){
        UmcDeptManager udm = new UmcDeptManager();
        return udm.move(request);
    }
    
    //通过父节点ID获取其以下的子孙级部门ID
    @Deprecated
    public List<String> getDeptIds(String deptUnid){
      UmcDeptManager udm = new UmcDeptManager();
      return udm.getDeptIds(deptUnid);
    }
    
    //根据deptUnid删除部门
    @Deprecated
    public boolean doDeleteByDeptUnid(String unid,UcapRequest request) {
        UmcDeptManager udm = new UmcDeptManager();
        return udm.doDeleteByDeptUnid(unid,request);
    }
    
    /**
     * With empty deptIds it returns the root items for the session user. With flag 1 it returns a
     * one-element list holding the cached Dept for deptIds, which may be null. With any other flag
     * it returns the children of deptIds.
     */
    @Deprecated
    public DeptItems getDeptItemsByDeptIds(int flag, String deptIds, UcapRequest request,String type) {
        //是否需要过滤不可用部门
        Boolean unableDept = "unableDept".equals(type);
        UmcDeptManager udm = new UmcDeptManager();
        //获取请求参数中所属应用的id以确定默认用户组
        String belongToAppId = request.getParameter("belongToAppId");
        DeptItems deptItems = new DeptItems();
        Session session = request.getSession();
        UMCSession umcSession = new UMCSession();
        umcSession.setUser(session.getUser());
        if (StringUtils.isEmpty(deptIds)) {
            deptItems = udm.getDeptRootDeptItemsByUserSession(umcSession, request,false,belongToAppId);
        } else {
            List<Dept> listDept = null;
            Dept dept = null;
            dept = getDeptByResourceUnid(deptIds);
            if (flag != 1) {
                deptItems = udm.getChildrenDeptItemsByDeptId(deptIds, request, unableDept);
            } else {
                listDept = new ArrayList<Dept>();   
                listDept.add(dept);
                deptItems.setDeptItems(listDept);
            }
        }
        if(deptItems==null){
            return null;
        }
        return deptItems;
    }
    @Deprecated
    public void setDeptCnValue(Dept dept, UcapRequest request) {
        UmcDeptManager udm = new UmcDeptManager();
        udm.setDeptCnValue(dept,request);
    }
    @Deprecated
    public JSONObject getTreeJsonObjce(Object deptItems) {
        UmcDeptManager udm = new UmcDeptManager();
        return udm.getTreeJsonObject(deptItems);
    }
    
    
    /**
     * Searches department names containing queryText and returns maps with "id" and "name" keys. A
     * null belongToAppId fails the equalsIgnoreCase test and takes the first branch. queryText
     * must be non-null there because of the indexOf call.
     */
    public List<Map> queryDept(String belongToAppId,String queryText,UcapRequest request){
        List<Map> list = new ArrayList<Map>();
        if(!App.PLATFORM_APP_UNID.equalsIgnoreCase(belongToAppId)){
        
            Session session = request.getSession();
    
            App app = null;
            try {
                // Uses the session's app when no id is given or the id equals the session app's
                // punid; otherwise the app is loaded by id.
                if(StringUtils.isEmpty(belongToAppId)||belongToAppId.equals(session.getApp().getPunid())){
                    app = session.getApp();
                }
                
                if(app==null){
                    AppManager appManager = new AppManager(jt);
                    app = appManager.doFinByUnid(belongToAppId);
                }
                List<String> deptIdList = AuthorizationFilter.getDeptsCanUseScope(app, session);
                String ids = StringUtil.toString(deptIdList, false);
                GlobalResource resource = GlobalUtils.getDept(request);
                String cns = resource.getDisplayNamesString(ids);
                // Names and ids are paired by position. For example, ids "a,b", names
                // "Sales,Finance" and queryText "Fin" give [{id=b, name=Finance}]. split drops
                // trailing empty entries, so cnArr can be shorter than idArr.
                String[] cnArr = cns.split(",");
                String[] idArr = ids.split(",");
                if(cnArr!=null){
                    for ( int i=0;i<cnArr.length;i++ ) {
                        if(StringUtils.isNotEmpty(cnArr[i])&&cnArr[i].indexOf(queryText)!=-1){
                            Map<String,String> map = new HashMap<String,String>();
                            map.put("id", idArr[i]);
                            map.put("name", cnArr[i]);
                            list.add(map);
                        }
                    }
                    return list;
                }
            } catch (ManageException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }else{
            // For the platform app id, every department is searched directly with a LIKE on
            // dept_name, with quotes in queryText doubled, and rows are converted by SelectUtil.
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ").append(Dept.PK_NAME).append(",").append(Dept.FIELD_PREFIX).append("name")
            .append(" FROM ").append(Dept.TABLE_NAME).append(
            								" WHERE ").append(Dept.FIELD_PREFIX);
            sql.append("name LIKE '%").append(StringUtils.replace(queryText, "'", "''")).append("%'");
            try {
                this.initJdbcTemplate();
                String[][] rs = jt.queryForArray(sql.toString());
                list = SelectUtil.translateArrayToApp(rs);
            } catch (SQLException e) {
                e.printStackTrace();
                throw new RuntimeException("查询失败，查询语句Sql:" + sql, e);
            } finally {
                this.recycleJdbcTemplate();
            }
        }
        return list;
    }
}
