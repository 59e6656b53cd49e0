/*
 * Loads the rows behind a configured view and turns them into display-ready maps of column name to
 * value. getViewDatas wraps the SQL in a dialect-specific paging clause through getQuerySQL and
 * runs it on a JdbcTemplate, either borrowed from the caller or initialized and recycled here. It
 * then translates codes by the view's source type: converseInForm for table sources and
 * converseInDBView for database-view sources, both of which go through conversionColValues. The
 * rows are then filtered to configured view items, optionally given operation-link and
 * sequence-number columns, and passed through per-item interactions. getViewDatasCount runs the
 * matching count query, and every step reads the session, request and view set in the
 * constructors.
 */
package com.pelnetro.ucap.viewimpl;

import com.pelnetro.ucap.frame.util.GlobalUtils;
import com.pelnetro.ucap.frame.util.ViewUtils;
import com.pelnetro.ucap.interactionimpl.IInteraction;
import com.pelnetro.ucap.interactionimpl.InteractionException;
import com.pelnetro.ucap.interactionimpl.InteractionWrapper;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.page.Dialect;
import com.pelnetro.ucap.page.DialectFactory;
import com.pelnetro.ucap.platform.authorized.dict.ExtendDictionaryManager;
import com.pelnetro.ucap.platform.authorized.view.View;
import com.pelnetro.ucap.platform.authorized.view.ViewItem;
import com.pelnetro.ucap.platform.cache.dbview.DbView;
import com.pelnetro.ucap.platform.cache.dbview.DbViewItem;
import com.pelnetro.ucap.platform.cache.form.Item;
import com.pelnetro.ucap.platform.cache.form.ItemManager;
import com.pelnetro.ucap.platform.subbutton.SubButton;
import com.pelnetro.ucap.platform.subbutton.SubButtonManager;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.session.GlobalDictionary;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.UcapRequest;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 异构视图数据管理者
 */
public class ViewDataManager extends ABaseManager {
    
    private static final Log log = LogFactory.getLog(ViewDataManager.class);
    
    /** 变换字段中用于显示多个关联值ID的后缀 */
    private static final String DISPLAY_IDS = "~display~ids~";
    
    /** 用户SESSION */
    private Session session;
    
    /** REQUEST */
    private UcapRequest request;
    
    /** 视图 */
    private View view;
    
    /**
     * Leaves session, request and view unset, so methods that read view, such as getViewDatas,
     * filterDatas and converseInInteraction, cannot run on an instance built only this way.
     */
    ViewDataManager(){
    }
    
    /**
     * 构造方法
     * 
     * @param session 用户SESSION
     * @param request 用户REQUEST
     * @param view 视图
     * @param jt  JdbcTemplate
     * @throws ViewException 默认异常
     */
    public ViewDataManager(Session session , UcapRequest request , View view ,JdbcTemplate jt) throws ViewException{
        // All three are required because later steps read the view's items, resolve dictionaries
        // through the request and pass the session to conversion and interactions; jt is not
        // checked and may be null.
        if(session == null || view == null || request == null){
            throw new ViewException("输入参数不合法！");
        }
        this.session = session;
        this.request = request;
        this.view = view;
        // The template is stored in the inherited jt field, but getViewDatas and getViewDatasCount
        // replace it on every call, either with their appJt argument or through initJdbcTemplate
        // when appJt is null.
        this.jt = jt;
    }
    
    /**
     * 构造方法
     * 
     * @param session 用户SESSION
     * @param request 用户REQUEST
     * @param view 视图
     * @throws ViewException 默认异常
     */
    public ViewDataManager(Session session , UcapRequest request , View view) throws ViewException{
        // Same argument checks as the four-argument constructor; no template is stored, so each
        // query call must pass one or let initJdbcTemplate create it.
        if(session == null || view == null || request == null){
            throw new ViewException("输入参数不合法！");
        }
        this.session = session;
        this.request = request;
        this.view = view;
    }
    
    /**
     * 根据用户SESSION，获取异步获取显示数据
     * 
     * @param sql 待查询SQL语句
     * @param items 字段列表
     * @param appJt 外部传入JdbcTemplate，为NULL时JdbcTemplate会在函数内部自己新建
     * @param session 会话SESSION
     * @return List<Map<String, String>>
     * @throws ManageException 异常
     * @throws ViewException 异常
     * @throws ResourceException 异常
     * @throws InteractionException 默认异常
     */
    public List<Map<String, String>> getViewDatas(String sql , List<Item> items , JdbcTemplate appJt, Session session) 
            throws ManageException , ViewException , ResourceException, InteractionException{
        // Passing Integer.MIN_VALUE for both page arguments means no paging: getQuerySQL leaves
        // the SQL unchanged and seqnumInOperation numbers rows from 1.
        return getViewDatas(sql, items,Integer.MIN_VALUE, Integer.MIN_VALUE, appJt,session);
    }
    
    /**
     * 根据用户SESSION，获取异步获取显示数据
     * 
     * @param sql 待查询SQL语句
     * @param items 字段列表
     * @param perPageCount 每页记录数
     * @param currentPageCount 当前页码数
     * @param appJt 外部传入JdbcTemplate，为NULL时JdbcTemplate会在函数内部自己新建
     * @param session 会话SESSION
     * @return List<Map<String, String>>
     * @throws ManageException 异常
     * @throws ViewException 异常
     * @throws ResourceException 异常
     * @throws InteractionException 默认异常
     */
    public List<Map<String, String>> getViewDatas(String sql , List<Item> items , int perPageCount , int currentPageCount
                                                  , JdbcTemplate appJt, Session session) 
            throws ManageException , ViewException, ResourceException , InteractionException{
        // Type 0 tells the full overload to add the operation-link column and the sequence-number
        // column to each row.
        return getViewDatas(sql, items, perPageCount, currentPageCount, appJt, 0,session);
    }

    
    /**
     * 根据用户SESSION，获取异步获取显示数据
     * 
     * @param sql 待查询SQL语句
     * @param items 字段列表
     * @param perPageCount 每页记录数
     * @param currentPageCount 当前页码数
     * @param appJt 外部传入JdbcTemplate，为NULL时JdbcTemplate会在函数内部自己新建
     * @param type 类别 0：执行操作列的转换，序号列的生成  其他:不执行以上操作
     * @param session 会话SESSION
     * @return List<Map<String, String>>
     * @throws ManageException 异常
     * @throws ViewException 异常
     * @throws ResourceException 异常
     * @throws InteractionException 默认异常
     */
    public List<Map<String, String>> getViewDatas(String sql , List<Item> items , int perPageCount , int currentPageCount
             , JdbcTemplate appJt, int type,Session session) 
                throws ManageException , ViewException, ResourceException, InteractionException{
        List<Map<String, String>> datas = null;
        // An empty SQL string returns null without touching the database.
        if(StringUtils.isEmpty(sql)){
            return null;
        }else if(view.getSourceType()!=null &&view.getSourceType().equals("01")&&(items == null || items.isEmpty())){
            return null;
        }
        try {
            //获取JdbcTemplate
            if(appJt == null){
                initJdbcTemplate();
            }else{
                jt = appJt;
            }
            //获取sql语句
            String dbType = jt.getDbType();
            Dialect dialect = DialectFactory.getDialect(dbType);
            // Example: perPageCount 20 and currentPageCount 3 make getQuerySQL call getLimitString
            // with the record range 41 to 60.
            sql = getQuerySQL(sql, perPageCount, currentPageCount, dialect);
            datas = jt.queryForList(sql);
            //列表中的每一条记录都是通过Map进行存储的，
            //将数据库中的每一行得数据的字段作为了key值，字段值作为了 value值
            if(datas == null || datas.isEmpty()){
                return null;
            }
            // 按数据源类型进行数据转换
            SourceType viewSourceType = ViewUtils.getViewSourceType(view);
            // Only DB_TABLE and DB_VIEW sources are translated; any other source type keeps the
            // raw values from the query.
            switch(viewSourceType){
            case DB_TABLE: 
                datas = converseInForm(items, datas,session);
                break;
            case DB_VIEW : datas =converseInDBView(datas,session) ; break;
            default: break;
            }
            
            // Filtering runs after the source conversion, so keys added during conversion face the
            // same filter as the query's own columns.
            datas = filterDatas(datas);
            // The operation and sequence columns are added after filtering so the filter cannot
            // drop them; any type other than 0 skips both.
            if(type == 0){
                datas = converseInOperation(view, datas);
                datas = seqnumInOperation(view,datas,perPageCount,currentPageCount);
            }
            
            // 表达式转换操作
            datas = converseInInteraction(datas);
            return datas;
        } catch (SQLException e) {
            String errorTip = "查询失败，查询语句Sql:";
            log.error("查询失败，查询语句Sql:" + sql, e); //$NON-NLS-1$
            throw new ManageException("查询失败，查询语句Sql:" + sql, e);
        }finally{
            // Recycles only the template that initJdbcTemplate created in this call.
            if(appJt == null){
                this.recycleJdbcTemplate();
            }
        }
    }
    
    /**
     * 获取符合条件的总记录行数
     * 
     * @param sql 待操作sql语句
     * @param appJt JdbcTemplate,为NULL时JdbcTemplate会在函数内部自己新建
     * @return 总记录行数
     * @throws ManageException 异常
     */
    public int getViewDatasCount(String sql , JdbcTemplate appJt) throws ManageException{
        int defaultValue = 0;
        if(StringUtils.isEmpty(sql)){
            return 0;
        }
        try {
            //获取JdbcTemplate
            if(appJt == null){
                initJdbcTemplate();
            }else{
                jt = appJt;
            }
            //获取sql语句
            String dbType = jt.getDbType();
            Dialect dialect = DialectFactory.getDialect(dbType);
            // The dialect turns the query into a count query for the same rows.
            sql = dialect.getCountString(sql);
            String[][] rs = jt.queryForArray(sql);
            //返回值获取,如果没有返回值返回0
            if(rs == null || rs.length < 2){
                return 0;
            }
            // Integer.valueOf throws NumberFormatException for non-numeric text, and that
            // exception is not caught here.
            int returnValue = Integer.valueOf(rs[1][0]);
            // A negative count is reported as 0.
            if(returnValue < 0){
                return 0;
            }
            return returnValue;
        } catch (SQLException e) {
            log.error("查询失败，查询语句Sql:" + sql, e); //$NON-NLS-1$
            throw new ManageException("查询失败，查询语句Sql:" + sql, e);
        }finally{
            if(appJt == null){
                this.recycleJdbcTemplate();
            }
        }
    }
    
    
    
    /**
     * 过滤视图未配置的字段
     * 
     * @param datas 
     * @return List<Map<String, String>>
     */
    private List<Map<String, String>> filterDatas(List<Map<String, String>> datas){
        if(datas==null||datas.isEmpty())
            return datas;
        // With no sort items configured on the view, every returned column is kept.
        if(view.getSortItems()==null||view.getSortItems().isEmpty())
            return datas;
        
        List<String> filterFields = new ArrayList<String>();
        //取视图配置的字段描述的集合
        List<String> fields = new ArrayList<String>();
        // Builds the lower-cased names of the view items, skipping null items and items without a
        // name, so that key comparison ignores case.
        List<ViewItem> viewItems = view.getViewItems();
        for(ViewItem viewItem:viewItems){
            if(viewItem==null||viewItem.getItemNameEn()==null)
                continue;
            String fieldName = viewItem.getItemNameEn();
            fields.add(fieldName.toLowerCase());
        }
        //遍历datas中的map,取其中的key
        Map<String, String> tmpMap = datas.get(0);
        Iterator<String> itr = tmpMap.keySet().iterator();
        while(itr.hasNext()){
            String key = itr.next();
            //如果datas的字段集合中有视图配置中没有，则去掉
            if(fields.contains(key.toLowerCase()))
                continue;
            filterFields.add(key);
        }
        //从datas的每条记录中去掉无用字段
        if(filterFields==null||filterFields.isEmpty())
            return datas;
        // Keys are removed from the existing maps in place, so the same list object is returned.
        for(int i=0;i<datas.size();i++){
            Map<String, String> map = datas.get(i);
            for(int j=0;j<filterFields.size();j++){
                map.remove(filterFields.get(j));
            }
        }

        return datas;
    }
    
    /**
     * 数据交互转换(执行交互实现)
     * 
     * @param datas 待转换数据
     * @return List<Map<String, String>>
     * @throws InteractionException 默认异常
     */
    public List<Map<String, String>> converseInInteraction(List<Map<String, String>> datas) throws InteractionException{
        List<ViewItem> viewItems = view.getViewItems();
        // Interactions chain in view-item order, because each interaction's result replaces datas
        // before the next item is handled. Each one is built from the session, the request and
        // params holding the current rows and that item's column name; the cast expects execute to
        // return the row list.
        for(ViewItem viewItem : viewItems){ //遍历字段,只针对配置交互实现的字段进行转换处理
            String itemName = viewItem.getItemNameEn();
            String interactionID = viewItem.getConverseInteraction();
            if(StringUtils.isNotEmpty(interactionID)){
                InteractionParams params = new InteractionParams();
                params.setDatas(datas);
                params.setColumnName(itemName);
                IInteraction interaction = InteractionWrapper.produce(interactionID, session, request, params);
                datas = (List<Map<String, String>>)interaction.execute();
            }
        }
        return datas;
    }
    
    /**
     * 序号列开启之后，列的数据按当前页的起始位置递增生成
     * 
     * @param view 视图
     * @param datas 执行序号列转换的数据
     * @param perPageCount 每页记录数
     * @param currentPageCount 当前页码数
     * @return List<Map<String, String>>
     */
    private List<Map<String, String>> seqnumInOperation(View view,List<Map<String, String>> datas ,int perPageCount , int currentPageCount){
        List<Map<String, String>> resDatas = null;
        int pos = -1;
        // Rows are returned untouched when there is no view, no item list or no data.
        if(view == null || view.getViewItems() == null || datas == null){
            return datas;
        }
        // The sequence column is found by item unid equal to ViewItem.SEQNUM_COLUMN_NAME; pos only
        // records whether that column exists.
        for(int i = 0 ; i < view.getViewItems().size() ; i++){
            ViewItem vi = view.getViewItems().get(i);
            if(vi != null && vi.getItemUnid().equals(ViewItem.SEQNUM_COLUMN_NAME)){
                pos = i;
                break;
            }
        }
        if(pos < 0){
            return datas;
        }
        int num = 0;
        //不分页时从1开始编号
        if(perPageCount != Integer.MIN_VALUE && currentPageCount != Integer.MIN_VALUE){
            num = perPageCount * (currentPageCount - 1);
        }
        String seqnum = "";
        // The number is written into each existing row map. With an empty list, resDatas is never
        // created and the method returns null rather than an empty list.
        for(int i = 0 ;i < datas.size() ; i++){
            num++;
            seqnum = String.valueOf(num);
            Map<String, String> map = datas.get(i);
            map.put(ViewItem.SEQNUM_COLUMN_NAME, seqnum);
            if(resDatas == null){
                resDatas = new ArrayList<Map<String,String>>();
            }
            resDatas.add(map);
        }
        return resDatas;
    }
    /**
     * 操作列数据转换
     * 
     * @param view 视图
     * @param datas 执行操作列转换的数据
     * @return List<Map<String, String>>
     */
    public List<Map<String, String>> converseInOperation(View view , List<Map<String, String>> datas){
        List<Map<String, String>> resDatas = null;
        int pos = -1;
        if(view == null || view.getViewItems() == null || datas == null){
            return datas;
        }
        // The operation column is configured by an item whose unid equals
        // ViewItem.OPERATION_COLUMN_NAME; without that item the rows are returned unchanged.
        for(int i = 0 ; i < view.getViewItems().size() ; i++){
            ViewItem vi = view.getViewItems().get(i);
            if(vi != null && vi.getItemUnid().equals(ViewItem.OPERATION_COLUMN_NAME)){
                pos = i;
                break;
            }
        }
        if(pos < 0){
            return datas;
        }
        String operationStr = "";
        // Buttons on the view are used first. When there are none, they are loaded by the view's
        // punid, and a ManageException there is only logged, leaving an empty operation string.
        List<SubButton> subButtons = view.getSubButtonList();
        if(subButtons == null || subButtons.isEmpty()){
            try {
                SubButtonManager sbm = new SubButtonManager();
                subButtons = sbm.doFindByBelongUnid(view.getPunid(), session);
            } catch (ManageException e) {
                log.error(e);
            }
        }
        if(subButtons != null && subButtons.size() > 0){
            for(int i = 0 ; i < subButtons.size() ; i++){
                SubButton sb = subButtons.get(i);
                // A button without a display position contributes no link.
                if(sb == null || sb.getDisplayPosition() == null){
                    continue;
                }
                // Only display positions "02" and "03" add a link. Links after the first are
                // separated by two &nbsp;. Code type "02" wraps the button code in
                // view.executeInteration('...'); any other type puts the code directly after
                // "javascript:".
                if(sb.getDisplayPosition().equals("02") || sb.getDisplayPosition().equals("03")){
                    // Example: a first button of code type "02" with code X named A and a second
                    // button of another type with code doB() named B give <a
                    // href="javascript:view.executeInteration('X')">A</a>&nbsp;&nbsp;<a
                    // href="javascript:doB()">B</a>.
                    if(StringUtils.isEmpty(operationStr)){
                        operationStr ="<a href=\"javascript:";
                        if("02".equals(sb.getButton().getCodeType())){
                            operationStr += "view.executeInteration('" + sb.getButton().getCode() + "')";
                        }else{
                            operationStr += sb.getButton().getCode();
                        }
                        operationStr += "\">" +sb.getName() + "</a>";
                    }else{
                        operationStr += "&nbsp;&nbsp;<a href=\"javascript:";
                        if("02".equals(sb.getButton().getCodeType())){
                            operationStr += "view.executeInteration('" + sb.getButton().getCode() + "')";
                        }else{
                            operationStr += sb.getButton().getCode();
                        }
                        operationStr += "\">" +sb.getName() + "</a>";
                    }
                }
            }
        }
        // The same string goes into every row because the links do not depend on row values; an
        // empty row list returns null.
        for(int i = 0 ;i < datas.size() ; i++){
            Map<String, String> map = datas.get(i);
            map.put(ViewItem.OPERATION_COLUMN_NAME, operationStr);
            if(resDatas == null){
                resDatas = new ArrayList<Map<String,String>>();
            }
            resDatas.add(map);
            
        }
        return resDatas;
    }
    
    /**
     * 数据转换,注意：视图数据源取的是表单时，有些字段是需要做翻译的.
     * 需要翻译的字段类型：
     *  字典、全局、系统参数
     * 
     * @param items 字段列表 
     * @param datas 待转换数据
     * @param session 会话SESSION
     * @return List<Map<String, String>>
     * @throws ViewException 默认异常
     * @throws ResourceException 默认异常
     * @throws ManageException 默认异常
     */
    public List<Map<String, String>> converseInForm(List<Item> items , List<Map<String, String>> datas, Session session) 
            throws ViewException, ResourceException, ManageException{
        //将所有需要转换的字段分类存放在以下映射表中
        ToConvertFields toConvertFields = ViewUtils.getToConvertFields(items);
        
        Map<String, List<String>> dictItemsDatas = null;
        // Raw dictionary codes are captured before conversionColValues overwrites those columns in
        // place, because they would otherwise be lost.
        if (toConvertFields!=null && toConvertFields.getDictItems()!=null && !toConvertFields.getDictItems().isEmpty()) {
            dictItemsDatas=getDictItemsDatas(datas, toConvertFields);
        }

        //转换从表单取得的数据
        datas = conversionColValues(datas, items, toConvertFields,null,session);

        // 批处理插入字典字段的原始值集合到数据集合中
        if (dictItemsDatas != null) {
            // The captured codes are put back into each row under "<column>_key_", next to the
            // translated display values.
            datas = insertDictItemsToDatas(datas, dictItemsDatas);
        }
        
        
        return datas;
    }

    /**
     * 获取字典字段转换前的原始值
     * 
     * @param datas
     * @param toConvertFields
     * @return
     */
    private Map<String, List<String>> getDictItemsDatas(
            List<Map<String, String>> datas,
            ToConvertFields toConvertFields) {
        // 字典字段键值数据映射表
        Map<String, List<String>> dictItemsDatas = new HashMap<String, List<String>>();

        List<Item> dictItems = toConvertFields.getDictItems();
        // For each dictionary item, collects that item's lower-cased column value from every row
        // that has the column. Example: rows with status 1 and 2 give the entry status_key_ mapped
        // to the list [1, 2].
        if (dictItems != null && dictItems.size() > 0 && datas != null&&datas.size()>0) {
           
            //遍历字典字段
            for (Item item:dictItems) {
                //取得某个字典字段的所有值，存放到list列表中
                List<String> dictList = new ArrayList<String>();
                for(Map<String, String> map:datas){
                    // Rows without the column are skipped, so the list can be shorter than datas;
                    // insertDictItemsToDatas then inserts nothing for that key.
                    if(map.containsKey(item.getNameEn().toLowerCase())){
                        dictList.add(map.get(item.getNameEn().toLowerCase()));
                    }
                }
                // Two dictionary items with the same lower-cased name share one key, and the later
                // list replaces the earlier one.
                dictItemsDatas.put(item.getNameEn().toLowerCase()+"_key_",dictList);
            }

            return dictItemsDatas;
        }
        return dictItemsDatas;
    }
    
    /**
     * 批处理插入字典字段的原始值
     * 
     * @param datas
     * @param dictItemsDatas
     * @return
     */
    private List<Map<String, String>> insertDictItemsToDatas(
            List<Map<String, String>> datas,  Map<String, List<String>> dictItemsDatas) {
        // Values are matched to rows by position, so a list is inserted only when its length
        // equals the row count. Example: 3 rows and a 2-value list leave that key out of every
        // row.
        if(dictItemsDatas != null && dictItemsDatas.size() > 0){
            Iterator<Map.Entry<String,List<String>>> it = dictItemsDatas.entrySet().iterator();
            while(it.hasNext()){
                Map.Entry<String,List<String>> entry = it.next();
                List<String> tem = entry.getValue();
                String key = entry.getKey().toString();
          
                if(datas.size()==tem.size()){
                    for(int i=0;i<datas.size();i++){
                        Map<String, String> tempMap = datas.get(i);
                        tempMap.put(key, tem.get(i));
                    }
                }
        
            }
  
            return datas;
        }
        return datas;
    }
    
    
    
    /**
     * 数据转换,注意：视图数据源取的是视图时，有些字段是需要做翻译的
     * 需要翻译的字段类型：
     *  字典、全局、系统参数
     * 
     * @param datas 待转换数据
     * @return List<Map<String, String>>
     */
    public List<Map<String, String>> converseInDBView(List<Map<String, String>> datas,Session session){
        List<ViewItem> viewItems = this.view.getViewItems();
        DbView dbView = null;
        Map<String, String> map = null;

        // The database-view definition is read from the "dbview" resource cache by the view's
        // source unid; a lookup failure is only printed and handled like a missing definition,
        // returning the rows unchanged.
        ResourceContext rc = ResourceContext.newInstance();
        
        try {
            ResourceCache cache = rc.getResourceCache("dbview");
            dbView = (DbView)cache.getResource(view.getSourceUnid());
        } catch (ResourceException e1) {
            e1.printStackTrace();
        }
        
        if(dbView == null || dbView.getDbViewItems() == null){
            return datas;
        }
        String itemUnids = null;
        // Each view item is matched to database-view items by unid. Every match appends its item
        // ID to a comma-separated list and records an ID-to-column-name entry; for repeated IDs
        // the first name wins. Example: matched IDs i1 and i2 give itemUnids "i1,i2".
        for(ViewItem viewItem : viewItems){//遍历视图字段，取字段的配置信息
            String dbViewItemUnid = viewItem.getItemUnid();
            for(int i = 0 ; i < dbView.getDbViewItems().size() ; i++){ //遍历数据视图字段，取字段的配置信息
                DbViewItem dvi = dbView.getDbViewItems().get(i);
                if(dvi.getUnid() != null && dvi.getUnid().equals(dbViewItemUnid)){
                    //关联字段ID
                    if(StringUtils.isEmpty(itemUnids)){
                        itemUnids = dvi.getItemId();
                    }else{
                        itemUnids += "," + dvi.getItemId();
                    }
                    //记录字段名称与字段ID的关系
                    if(map == null){
                        map = new HashMap<String, String>();
                    }
                    if(!map.containsKey(dvi.getItemId())){
                        map.put(dvi.getItemId(), dvi.getNameEn());
                    }
                }
            }
        }
        // When no view item matches a database-view item, there is nothing to translate and the
        // rows are returned unchanged.
        if(StringUtils.isEmpty(itemUnids)){
            return datas;
        }
        ItemManager im = new ItemManager();
        try {
            // The items are loaded for the collected IDs, and the map is passed on so each item's
            // value is read from the database-view column name rather than the item's own name.
            List<Item> itemList = im.getItemsByItemUnids(itemUnids);
            ToConvertFields toConvertFields = ViewUtils.getToConvertFields(itemList);
            Map<String, List<String>> dictItemsDatas = getDictItemsDatas(datas, toConvertFields);
            datas = conversionColValues(datas, itemList, toConvertFields, map,session);
            // 批处理插入字典字段的原始值集合到数据集合中
            datas = insertDictItemsToDatas(datas, dictItemsDatas);
        } catch (ManageException e) {
            // A ManageException is logged and the rows are returned; datas is reassigned only
            // after each step succeeds.
            log.error(e);
            e.printStackTrace();
        }
        
        

        return datas;
    }
    
    /**
     * 直接转换原表单或者视图的字段列表字段的值
     * 
     * @param datas 用户数据
     * @param items 字段列表
     * @param toConvertFields 需要转换的字段
     * @param map 仅仅作为视图时需要有值
     * @param session 用户session
     * @return 
     */
    private List<Map<String, String>> conversionColValues(List<Map<String, String>> datas,List<Item> items,ToConvertFields toConvertFields,Map<String, String> map,Session session){
        // The three category lists are called with isEmpty without a null check, so
        // getToConvertFields must supply non-null lists.
        List<Item> dictItems = toConvertFields.getDictItems();
        List<Item> globalItems = toConvertFields.getGlobalItems();
        List<Item> sysParamItems = toConvertFields.getSysParamItems();
        
        //将需要转换的字段map结构
        Map<String, Item> toConvertItems = toConvertFields.getToConvertItems();
        
        //转换开始
        if(toConvertItems == null || toConvertItems.isEmpty()){
            return datas;
        }
        
        if(datas == null || datas.isEmpty()){
            return datas;
        }
        // 已取得的字典数据，按字典ID缓存
        Map<String, Map<String, String>> dictValuesMap = null;
        
        // The nested loop converts each row's values item by item, writing the results back into
        // the same row map.
        for(Map<String, String> data : datas)
        {
            for(Item item : items){
                String colName = item.getNameEn();
                // In the database-view case the item's unid maps to the view's column name, which
                // replaces the item's own name.
                if(map != null && map.get(item.getUnid()) != null){
                    colName = map.get(item.getUnid());
                }
                //列集合里包含表列名,由于数据库名称都是小写，所以将字段名称也换成小写
                if(data.containsKey(colName.toLowerCase())){
                    //从该map中取出其中的value
                    Object obj = data.get(colName.toLowerCase());
                    //字段值
                    String colValue = "";
                    
                    // A null column value becomes the empty string, which skips dictionary
                    // translation but is still passed to the global and system-parameter lookups.
                    if(obj != null){
                        colValue = obj.toString();
                    }
                    
                    //字典数据转换
                    if(!dictItems.isEmpty() && dictItems.contains(item) && StringUtils.isNotEmpty(colValue)){
                        //决定使用哪个字典的缓存表
                        String dictID = item.getSource();
                        // The dictionary ID comes from the item's source, falling back to its
                        // default value; without either, no dictionary translation happens.
                        if(StringUtils.isEmpty(dictID)){
                            dictID = item.getDefaultValue();
                        }
                        
                        if(!StringUtils.isEmpty(dictID)){
                            //当前键值下的字典数据集合
                            Map<String, String> dicts = null;
                            //如果映射表中已经包含该字典ID, 从缓存中获取字典数据集
                            if(dictValuesMap!=null&&dictValuesMap.containsKey(dictID)){
                                // Dictionaries are cached by ID for this call only, so each one is
                                // fetched once no matter how many rows use it.
                                dicts =  dictValuesMap.get(dictID);
                            }else{
                                // Items of source type "10" get their dictionary from
                                // ExtendDictionaryManager with the item and session; all others
                                // use the request's GlobalDictionary.
                                if(item!=null&&item.getSourceType().equals("10")){
                                    ExtendDictionaryManager extendDictionaryManager=new ExtendDictionaryManager();
                                    dicts =extendDictionaryManager.conversionExtenDictCol(item,session);
                                    if(dictValuesMap==null){
                                        dictValuesMap = new HashMap<String, Map<String,String>>();
                                    }
                                    dictValuesMap.put(dictID, dicts);
                                }else{
                                    GlobalDictionary globalDictionary=GlobalUtils.getDict(request);
                                    dicts = globalDictionary.getValues(dictID);
                                    if(dictValuesMap==null){
                                        dictValuesMap = new HashMap<String, Map<String,String>>();
                                    }
                                    dictValuesMap.put(dictID, dicts);
                                }
                            }
                            
                            
                            // Values are split on commas for multi-value fields. Example: value
                            // "1,3" with a dictionary mapping 1 to Red and 3 to Blue gives
                            // "Red,Blue", and the raw "1,3" is kept under "<column>~display~ids~".
                            // Codes with no name are dropped; if none match, the raw value stays
                            // and no display-ids key is added.
                            if(dicts != null && !dicts.isEmpty()){
                                //复选框字典的情况
                                String transferValues = "";
                                String[] colValueAtt = colValue.split(",");
                                for(int i = 0 ; i < colValueAtt.length ; i++ ){
                                    String tmpValue = dicts.get(colValueAtt[i]);
                                    if(StringUtils.isNotEmpty(tmpValue)){
                                        transferValues += tmpValue + ",";
                                    }
                                }
                                
                                if(StringUtils.isNotEmpty(transferValues)){
                                    //去除末尾多余的
                                    if(transferValues.endsWith(",")){
                                        // Each matched name is followed by a comma, so the last
                                        // comma is removed.
                                        transferValues = transferValues.substring(0, transferValues.length() - 1);
                                    }
                                    //记录字段的显示值
                                    data.put(colName.toLowerCase(), transferValues);
                                    //记录原始值
                                    data.put(colName.toLowerCase() + "~display~ids~", colValue);
                                }
                            }
                        }
                        
                    }
                    
                    //取全局名称
                    if(!globalItems.isEmpty() && globalItems.contains(item)){
                        // Global items are always overwritten with the display names joined by
                        // commas, and the raw value is kept under the display-ids key. Because
                        // this step reads the original colValue, it replaces any dictionary result
                        // for the same item.
                        String transferValues = GlobalUtils.getDisplayName(item, request, colValue, ",");
                        //记录字段的显示值
                        data.put(colName.toLowerCase(), transferValues);
                        //记录原始值
                        data.put(colName.toLowerCase()+"~display~ids~", colValue);
                    }
                    
                    //取系统参数的名称
                    if(!sysParamItems.isEmpty() && sysParamItems.contains(item)){
                        // A system-parameter value is replaced by the personal session's value for
                        // that code, and no raw copy is kept.
                        String transferValues=session.getPersonalSession().get(session, colValue);
                        data.put(colName.toLowerCase(), transferValues);
                    }
                }
            }
         
        }
        // Clears the dictionary cache, which is scoped to one call of this method.
        dictValuesMap=null;
        return datas;
    }
    
    /**
     * 拼接分页sql语句
     * 
     * @param sql sql语句
     * @param perPageCount 每页记录数 传入Integer.MIN_VALUE的时候，视为不分页
     * @param currentPageCount 当前页码数 传入Integer.MIN_VALUE的时候，视为不分页
     * @param dialect 数据库方言
     * @return String
     */
    public String getQuerySQL(String sql , int perPageCount ,int currentPageCount , Dialect dialect){
        // Integer.MIN_VALUE in either argument means no paging and the SQL is returned as given.
        // Otherwise the indexes are 1-based and inclusive. Example: 10 per page on page 1 requests
        // records 1 to 10.
        if(perPageCount != Integer.MIN_VALUE && currentPageCount != Integer.MIN_VALUE){ //分页
            int curPageFirstRecordIndex = perPageCount * (currentPageCount - 1) + 1;
            int curPageLastRecordIndex = perPageCount * currentPageCount;
            sql = dialect.getLimitString(sql, curPageFirstRecordIndex, curPageLastRecordIndex);
        }
        return sql;
    }
}
