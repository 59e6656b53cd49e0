/*
 * Reads table and column metadata from an application data source, turns the chosen tables into
 * Form and Item beans, and writes them into the platform database as insert statements in one
 * transaction. Database-specific queries come from an ITableInfo chosen by the connection's
 * database type. The public doAction builds forms with getFormList and keeps only the selected
 * columns. The private doAction then turns them into SQL with getInsertSql, commits, and reloads
 * the form cache. The schema owner is the "user" driver property of the data source's pool,
 * falling back to the pool aliased "proxool".
 */
package com.pelnetro.ucap.web.form;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.frame.util.BeanManager;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.platform.cache.form.Item;
import com.pelnetro.ucap.proxool.bean.DriverPropertie;
import com.pelnetro.ucap.proxool.bean.Proxool;
import com.pelnetro.ucap.proxool.bean.Proxools;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UNIDGenerate;
import com.pelnetro.ucap.web.form.db.ITableInfo;
import com.pelnetro.ucap.web.form.db.TableInfoFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public class SpecialFormManager {

    /**
     * A single generator is shared by all methods: each table in getFormList gets one form id,
     * plus one more id when it has a primary key, and each column row gets its own id.
     */
    UNIDGenerate ug = new UNIDGenerate();

    // 数据库字段类型与界面字段类型的对应关系
    Map<String,String> itemMap = null;

    /**
     * 获取登陆用户所有的表名
     *
     * @param jt
     * @param owner
     * @return
     */
    public List<Form> getTableByDataId(JdbcTemplate jt, String owner) {

        // The connection is opened here and closed in the finally, so it is released even when the
        // factory or the metadata lookup throws.
        jt.open();
        // 构造表单列表
        List<Form> formList = new ArrayList<Form>();
        try {
        // 通过链接器对象match数据的不同调用接口实现，来获取用户下面所有的表名
        ITableInfo tableInfo = TableInfoFactory.getTableInfo(jt.getDbType());
        // The owner is upper-cased before the lookup. Each key becomes a form's English name and
        // each value its Chinese name.
        Map<String,String> tableNames = tableInfo.getAllTableNames(owner.toUpperCase(),jt);
        Iterator it = tableNames.entrySet().iterator();
        while(it.hasNext()){
            Form form = new Form();
            Map.Entry table = (Map.Entry)it.next();
            form.setNameEn(table.getKey().toString());
            form.setNameCn(table.getValue().toString());
            formList.add(form);
        }
        } finally {
            jt.close();
        }
        return formList;
    }
    /**
     * 保存选择表中选中的字段
     * @param tabs 选择表
     * @param items
     * @param dataSourceUnid
     * @param appUnid
     * @param moduleUnid
     * @param isTableCfg
     * @return
     */
    public boolean doAction(String tabs,String items, String dataSourceUnid, String appUnid, String moduleUnid,boolean isTableCfg){

        // A null result means the data source had no template, and it is reported as failure.
        List<Form> formList = getFormList(tabs, dataSourceUnid, appUnid, moduleUnid,isTableCfg);
        if(formList == null)return false;
        // The keys of items are each form's index in formList ("0", "1", ...), and each value is a
        // comma-separated list of column names. A missing key makes getString throw.
        JSONObject itemJson = JSONObject.fromObject(items);
        for(int i=0;i<formList.size();i++){
            Form form = formList.get(i);
            List<Item> itemList = form.getItems();
            List<Item> newItemList = new ArrayList<Item>();
            //选中的字段
            String itemStr = new StringBuilder(",").append(itemJson.getString(i+"")).append(",").toString();
            for(Item item : itemList){
                if(itemStr.indexOf(new StringBuilder(",").append(item.getNameEn()).append(",").toString())>(-1)){
                    newItemList.add(item);
                }
            }
            // Columns not named in the selection are dropped. A form whose selection matches
            // nothing is still saved, with no items.
            form.setItems(newItemList);
        }

        return doAction(formList);
    }

    /**
     * 保存表单和字段数据
     *
     * @param formList
     * @return
     */
    private boolean doAction(List<Form> formList) {
        // The statements are built before the connection opens: one insert per form, each followed
        // by the inserts for its items.
        List<String> sqlList = getInsertSql(formList);
        JdbcTemplate jt = JDBCTool.getPlatformDBTool();
        jt.open();
        // Auto-commit is off, so the whole batch either commits or rolls back as one unit.
        jt.setAutoCommit(false);
        try {
            jt.batchUpdate(sqlList);
            jt.commit();
            // 调用reload实现
            String tabNames = "UCAP_FORM,UCAP_FORM_ITEM";
            // The cache for the form and form-item tables is reloaded only after the commit has
            // succeeded.
            FormSave.reloadApplicationCache(tabNames, null);
        } catch (SQLException e) {
            // An SQLException from the batch or the commit undoes every insert in the batch and
            // makes the method return false.
            jt.rollback();
            e.printStackTrace();
            return false;
        } finally {
            jt.close();
        }
        return true;
    }
    /**
     * Finds the pool whose alias is the data source id and returns its "user" driver property,
     * matched case-insensitively. Returns an empty string when there is no such pool or no such
     * property.
     */
    public String getOwner(String dataSourceId){
        String owner = "";
        Proxool pxl = getProxool(dataSourceId);
        if(pxl==null)return "";
        List<DriverPropertie> ld = pxl.getDriverProperties();
        for (DriverPropertie d : ld) {
            if(d.getName().equalsIgnoreCase("user")){
                owner =d.getValue();
                break;
            }
        }
        return owner;
    }

    /**
     * 获取选择表的信息
     *
     * @param tabNames
     * @param dataSourceUnid
     * @param appUnid
     * @param moduleUnid
     * @param isTableCfg
     * @return
     */
    public List<Form> getFormList(String tabNames, String dataSourceUnid,
                                  String appUnid, String moduleUnid, boolean isTableCfg) {
        List<Form> formList = null;
        // Returns null without opening anything when the data source has no template.
        JdbcTemplate jt = JDBCTool.getAppDBTool(dataSourceUnid);
        if(jt == null)return null;
        jt.open();
        try {
        String owner ="";
        owner = getOwner(dataSourceUnid);
        // 取不到数据源用户时使用默认连接池的用户
        if(StringUtils.isEmpty(owner)){
            // Same "user" lookup as getOwner, but on the pool aliased "proxool". That pool is used
            // without a null check, so the alias must be configured.
            Proxools	proxools 	= Proxools.getInstance(Proxools.DEFAULT_FILE_NAME);
            Proxool 		pl 				= proxools.getProxoolByAlias("proxool");
            List<DriverPropertie> ld = pl.getDriverProperties();
            for (DriverPropertie d : ld) {
                if(d.getName().equalsIgnoreCase("user")){
                    owner =d.getValue();
                    break;
                }
            }
        }
        // Each comma-separated name must equal a key of tableNames exactly, with no trimming or
        // case folding; names that don't match are skipped.
        String[] tns = tabNames.split(",");
        formList = new ArrayList<Form>();
        ITableInfo tableInfo = TableInfoFactory.getTableInfo(jt.getDbType());
        Map<String,String> tableNames = tableInfo.getAllTableNames(owner.toUpperCase(),jt);
        Form form;

        for (int i = 0; i < tns.length; i++) {

            String tabName = tns[i];
            // A form id is drawn for every name, including names that are then skipped.
            String formUnid = ug.getUnid();

            if (tableNames != null && tableNames.containsKey(tabName)) {
                String name = tabName.toLowerCase();
                // 构造表单列表
                form = new Form();
                form.setUnid(formUnid);
                // An empty table description falls back to the lower-cased name, so USER_INFO with
                // an empty description gets the Chinese name user_info.
                if(!"".equals(tableNames.get(tabName))){
                    form.setNameCn(tableNames.get(tabName));
                }else{
                    form.setNameCn(name);
                }
                form.setNameEn(name);
                // When isTableCfg is true, the form's data source id is left unset.
                if(!isTableCfg){
                    form.setDataSourceUnid(dataSourceUnid);
                }
                form.setBelongToApp(appUnid);
                form.setModuleUnid(moduleUnid);

                //获取表的主键
                String pkName = tableInfo.getPkName(tabName,owner.toUpperCase(),jt);
                // This id stands for the primary key. transitionToItem reuses it as the unid of
                // the column named pkName, which links the form to its key column.
                if(StringUtils.isNotEmpty(pkName)){
                    String pkUnid = ug.getUnid();
                    form.setPrimary(pkUnid);
                }

                String[][] columnInfos = tableInfo.getColumnsInfo(tabName,owner.toUpperCase(),jt);
                // itemMap must be set here before transitionToItem runs, because that method maps
                // each column's upper-cased data type through it.
                itemMap = tableInfo.getColumnDataTypeMap();
                List<Item> itemList = transitionToItem(columnInfos, form,pkName);
                form.setItems(itemList);
                formList.add(form);
            }

        }
        } finally {
            jt.close();
        }
        return formList;

    }

    private Proxool getProxool(String unid) {
        // Pools are looked up by alias in the default pool configuration file.
        Proxools	proxools 	= Proxools.getInstance(Proxools.DEFAULT_FILE_NAME);
        return proxools.getProxoolByAlias(unid);
    }

    public List<String> getInsertSql(List<Form> formList){

        // Statements come out parent-first: each form's insert is followed by its items' inserts.
        // For example, two forms with 3 and 2 items give 7 statements.
        List<String> sqlList = new ArrayList<String>();
        for(int i=0;i<formList.size();i++){
            //保存表单信息
            Form form = formList.get(i) ;
            // json-lib turns the bean's properties into JSON, which BeanManager receives along
            // with the class's field prefix and table name.
            JSONObject formJson = JSONObject.fromObject(form);
            String insertSql = BeanManager.getInsertSql(formJson, Form.FIELD_PREFIX,Form.TABLE_NAME,"");
            sqlList.add(insertSql);

            //保存字段信息
            List<Item> itemList = form.getItems();
            for(int j=0; j<itemList.size(); j++){
                Item item = itemList.get(j) ;
                JSONObject itemJson = JSONObject.fromObject(item);
                insertSql = BeanManager.getInsertSql(itemJson, Item.FIELD_PREFIX,Item.TABLE_NAME,"");
                sqlList.add(insertSql);
            }
        }
        return sqlList;

    }

    /**
     * 进行getTables的数据库查询
     * @param sql 待执行的SQL语句
     * @param jt 访问数据库工具类
     * @return 返回数据库查询结果
     */
    public String[][] getResult(String sql, JdbcTemplate jt) {
        String[][] relSql = null;
        // When the query throws an SQLException, the trace is printed and null is returned.
        try {
            relSql = jt.queryForArray(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return relSql;
    }

    /**
     * 将查询结果转换成bean
     *
     * @param rs 从数据库获取的查询结果
     * @param form
     *            一个form对象
     * @param pkName 主键字段名
     * @return 返回item集合
     */
    private List<Item> transitionToItem(String[][] rs, Form form,String pkName) {
        // 将String型的值转换为集合类型
        if (rs == null || rs.length < 2)
            return new ArrayList<Item>();
        // Row 0 holds column labels and data starts at row 1. A null or header-only result returns
        // an empty list.
        List<Item> itemList = new ArrayList<Item>();
        // The positions of the metadata columns are found by exact lower-case labels in the header
        // row.
        String[] columnNames = rs[0];
        for (int i = 1; i < rs.length; i++) {
            Item item = new Item();
            // 生成每个字段的uuid
            String unid = ug.getUnid();
            // 字段英文名
            int nameIndex = ArrayUtils.indexOf(columnNames, "column_name");
            // 字段类型
            int typeIndex = ArrayUtils.indexOf(columnNames, "data_type");
            // 字段长度
            int lengthIndex = ArrayUtils.indexOf(columnNames,"data_length");
            //注释
            int commentsIndex = ArrayUtils.indexOf(columnNames,"comments");
            // 这个字段是否主键
            if(rs[i][nameIndex].equalsIgnoreCase(pkName)){
                // The primary-key column takes the form's primary id instead of a fresh one. The
                // names are compared case-insensitively, and a null pkName matches no column.
                item.setUnid(form.getPrimary());
            }else{
                item.setUnid(unid);//字段id
            }
            // 设置字段英文名
            if(nameIndex >= 0){
                // The name is lower-cased. The Chinese name is the column comment, or the
                // lower-cased name when the comment is empty, and stays unset when there is no
                // comments column.
                item.setNameEn(rs[i][nameIndex].toLowerCase());
                if(commentsIndex >= 0){
                    if(StringUtils.isNotEmpty(rs[i][commentsIndex])){
                        item.setNameCn(rs[i][commentsIndex]);
                    }else{
                        item.setNameCn(rs[i][nameIndex].toLowerCase());
                    }
                }
            }
            // 设置字段长度
            if(lengthIndex >= 0){
                if (StringUtils.isNotEmpty(rs[i][lengthIndex])) {
                    String strLength = rs[i][lengthIndex];
                    // The length is parsed as a long so that values past int range can be clamped:
                    // 4294967295 becomes 2147483647. Non-numeric text throws
                    // NumberFormatException.
                    long length = Long.parseLong(strLength);
                    if(length > Integer.MAX_VALUE){
                        item.setLength(Integer.MAX_VALUE);
                    }else{
                        item.setLength(StringUtil.parseInt(strLength));
                    }
                }
            }
            // 设置字段类型
            if(typeIndex >= 0){
                // A data type with no entry in itemMap leaves the item's type null.
                item.setType(itemMap.get(rs[i][typeIndex].toUpperCase()));
            }
            item.setFormUnid(form.getUnid());// 设置字段所属表单uuid
            //将字段加入集合
            itemList.add(item);
        }

        return itemList;

    }

    /**
     * 通过配置数据库获取不在配置库的表名
     *
     * @param dataSourceId
     * @param jt
     * @param owner
     * @return
     */
    public List<Form> getTableByDataIdCfg(String dataSourceId, JdbcTemplate jt, String owner) {
        // 从数据库表名
        List<Form> formList = getTableByDataId(jt, owner);
        // The platform table list already leaves out names containing "ucap_".
        List<Form> formCfg = getTablesFromPF("");
        if (formList != null && formList.size() > 0) {
            // The loop walks backwards so that removing an entry doesn't shift the entries still
            // to be visited.
            for (int i = formList.size()-1; i>=0; i--) {
                Form frm = formList.get(i);
                // The data source id is cleared on every form that is listed.
                frm.setDataSourceUnid("");
                // Names containing "ucap_" in any case are dropped, for example MY_UCAP_LOG.
                if(frm.getNameEn().toLowerCase().indexOf("ucap_")>(-1)){
                    formList.remove(frm);
                    continue;
                }
                if(formList != null && formList.size()>0 && formCfg != null && formCfg.size()>0){
                    for(int j=0;j<formCfg.size();j++){
                        //将配置数据库的表与从数据库移除
                        Form frmCfg = formCfg.get(j);
                        // Tables already present in the platform configuration are removed,
                        // matched case-insensitively, so only tables not yet configured remain.
                        if(frm.getNameEn().equalsIgnoreCase(frmCfg.getNameEn())){
                            formList.remove(frm);
                        }
                    }
                }
            }
            return formList;
        }
        return formList;
    }

    /**
     * 配置数据库所有表名的get方法
     *
     * @param dataSourceId
     * @return
     */
    public List<Form> getTablesFromPF(String dataSourceId) {

        // Returns null when there is no platform template; otherwise the list may be empty.
        JdbcTemplate jt = JDBCTool.getPlatformDBTool();
        if (jt == null)
            return null;
        jt.open();
        List<Form> formList = new ArrayList<Form>();
        try {
        ITableInfo tableInfo = TableInfoFactory.getTableInfo(jt.getDbType());
        String[][] pfTabsCfg = tableInfo.getPfTablesCfg(dataSourceId,jt);
        if( null != pfTabsCfg){
            // Row 0 is the header. Column 0 holds the table name, which is used as both the
            // English and the Chinese name.
            for (int i = 1; i < pfTabsCfg.length; i++) {
                String name = pfTabsCfg[i][0];
                if(name.toLowerCase().indexOf("ucap_")>(-1)){
                    continue;
                }
                Form form = new Form();
                form.setNameEn(name);
                form.setNameCn(name);
                formList.add(form);
            }
        }
        } finally {
            jt.close();
        }
        return formList;
    }
}
