/*
 * Rewrites foreign-key values of pushed records so they point at the matching records of the
 * target application, then moves form table primary keys for pushed forms. doImp walks each FkRec,
 * reads source values from its main record and maps each one through getSubAppRelFk. It collects
 * UPDATE statements keyed by the target record's primary key from the sub record, and all of them
 * run as one transaction on the platform connection. Form records also pass through setIndexForm,
 * which fills pushFormList; afterwards each listed form's table gets its old primary key dropped
 * and the new one added on its application's database.
 */
package com.pelnetro.ucap.function.push;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.element.ElementManager;
import com.pelnetro.ucap.element.FkField;
import com.pelnetro.ucap.element.FkSort;
import com.pelnetro.ucap.element.FkTable;
import com.pelnetro.ucap.element.LoadElementFkCfg;
import com.pelnetro.ucap.element.PushElement;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.page.Dialect;
import com.pelnetro.ucap.page.DialectFactory;
import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.platform.cache.form.FormManager;
import com.pelnetro.ucap.platform.cache.form.Item;
import com.pelnetro.ucap.platform.cache.form.ItemManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.table.Table;
import com.pelnetro.ucap.util.StringUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class FkRecManager {

    /**
     * Filled by setIndexForm while doImp loops and read at the end of doImp; it is not cleared, so
     * an instance reused for another doImp call keeps the earlier forms.
     */
    List<PushFormIndex> pushFormList =new ArrayList<PushFormIndex>();

    /**
     * 外键处理
     *
     * @param fkRecList
     */
    public void doImp(List<FkRec> fkRecList, JdbcTemplate plamJt) {
        String dbType = plamJt.getDbType();
        Dialect dialect = DialectFactory.getDialect(dbType);

        LoadElementFkCfg eFk = LoadElementFkCfg.getInstance();
        ElementManager em = ElementManager.getInstance();
        String relCategoryV = "";
        String relFkV = "";
        int iPos = -1;

        List<String> sqlList = new ArrayList<String>();

        for (int i = 0; i < fkRecList.size(); i++) {
            FkRec fkRec = fkRecList.get(i);
            String tabName = fkRec.getXmlElement().getTabName();
            // Only tables with a foreign-key configuration are processed; records of other tables
            // produce no statement.
            FkTable table = eFk.getTableByTabName(tabName);
            // Row 0 holds column names and row 1 the values, so a column's value is found by the
            // column's index in row 0.
            String[][] mainRec = fkRec.getMainRec();
            if (table != null){//配置了外键依赖项

                // Form records also get their primary-key change recorded, before their fields are
                // remapped.
                if (tabName.equalsIgnoreCase(FormManager.UCAP_FORM)) {
                    PushElement e = em.getElementByTabName(tabName);
                    setIndexForm(fkRec, e);
                }

                List<FkField> fieldList = table.getField();

                for (int j = 0; j < fieldList.size(); j++) {

                    FkField field = fieldList.get(j);

                    iPos = ArrayUtils.indexOf(mainRec[0], field.getFk());
                    if (iPos < 0) {//数据库记录中不存在记录 例如单表单，不能清空配置项
                        continue;
                    }

                    relFkV = mainRec[1][iPos];  //源记录外键字段值
                    if (StringUtils.isEmpty(relFkV)) {//非空
                        continue;
                    }
                    // A column can hold several keys separated by commas, and each is mapped
                    // separately; for example, "a,b" becomes two lookups.
                    String[] fkUnids = relFkV.split(",");


                    // Without a category, the field names one fixed target table and column for
                    // all its keys.
                    if (StringUtils.isEmpty(field.getCategory())) {//直接指定外键表
                        String fieldName = field.getFieldName();   //外键指定表字段 默认为表主键
                        String tbName = field.getTbName();  //外键指定表名
                        for(int m=0;m<fkUnids.length;m++){
                            fkUnids[m] = getSubAppRelFk(fkUnids[m],tbName,fieldName,fkRec,field,plamJt);
                        }
                    } else { // 有二级分类

                    	// With a category, a second column of the record chooses, per key, which
                    	// table and column the key refers to, through the field's FkSort map.
                    	Map<String, FkSort> map = field.getFkSortMap();
                    	if (map == null) {
                    		continue;
                    	}
                        iPos = ArrayUtils.indexOf(mainRec[0], field.getCategory());
                        if (iPos < 0) {//数据库记录中不存在记录 例如单表单，不能清空配置项
                            continue;
                        }

                        relCategoryV = mainRec[1][iPos];  // 二级分类字段值
                        String[] cateVs = relCategoryV.split(",");//两个值：如一对一
                        String[] fieldNames = new String[fkUnids.length];
                        String[] tbNames = new String[fkUnids.length];
                        String[] relCate = new String[fkUnids.length];

                        // With one category value every key uses it, so keys "u1,u2" with category
                        // "c1" give [c1,c1]. Otherwise category i pairs with key i, so the
                        // category column must hold at least as many values as the key column.
                        if(cateVs.length==1){//如 表单和其显示表单关联，只有一个分类值
                            for(int k=0;k<fieldNames.length;k++){
                                relCate[k] = cateVs[0];
                            }
                        }else{//与一组分类字段一一对应
                            for(int k=0;k<fieldNames.length;k++){
                                relCate[k] = cateVs[k];
                            }
                        }

                        // A category absent from the map leaves that key's table and column null,
                        // and getSubAppRelFk then returns the key unchanged.
                        for(int k=0;k<relCate.length;k++) {
                            FkSort fkSort = map.get(relCate[k]);
                            if (fkSort != null) {
                                fieldNames[k] = fkSort.getFieldName();// 外键查询表主键字段
                                tbNames[k] = fkSort.getTbName();
                            }
                        }

                        for(int m=0;m<fkUnids.length;m++){
                            fkUnids[m] = getSubAppRelFk(fkUnids[m],tbNames[m],fieldNames[m],fkRec,field,plamJt);
                        }

                    }

                    // The mapped keys are joined back into one value in their original order.
                    String newFkUnids = StringUtil.toString(fkUnids,false);
                    PushElement eTab = em.getElementByTabName(tabName);
                    // The UPDATE targets the pushed copy, identified by the element's primary-key
                    // column in the sub record; without that column this field produces no
                    // statement.
                    iPos = ArrayUtils.indexOf(fkRec.getSubRec()[0], eTab.getPk());
                    if (iPos > -1) {
                        String subUnid = fkRec.getSubRec()[1][iPos];
                        // Only the values are escaped; the table and column names come from the
                        // element and foreign-key configuration.
                        String sql = " UPDATE " + tabName + " SET " + field.getFk() + "='" + StringEscapeUtils.escapeSql(newFkUnids) + "'";
                        sql += " WHERE " + eTab.getPk() + "='" + StringEscapeUtils.escapeSql(subUnid) + "'";
                        sqlList.add(sql);
                    }

                }


            }

        }
        // All collected updates run in one transaction, so any failure rolls back every one of
        // them; auto-commit is switched back on in every case.
        plamJt.setAutoCommit(false);
        try{
            plamJt.batchUpdate(sqlList);
            plamJt.commit();
        }catch (SQLException e){
            plamJt.rollback();
            e.printStackTrace();
        }finally {
            plamJt.setAutoCommit(true);
        }


        if(pushFormList.size()>0){
            for(int i=0;i<pushFormList.size();i++){
                PushFormIndex formIndex = pushFormList.get(i);
                // The app connection is opened only to read its database type for the dialect,
                // then closed, and reopened below only if there are statements to run.
                JdbcTemplate appJt = JDBCTool.getAppDBTool(formIndex.getAppUnid());
                appJt.open();
                Dialect appDialect = DialectFactory.getDialect(appJt.getDbType());
                appJt.close();
                Table table = new Table(formIndex.getTabName());
                List<String> tabSql = new ArrayList<String>();
                // The old key is dropped first so the new key can be added in the same batch.
                if(StringUtils.isNotEmpty(formIndex.getOldPkName())){
                    tabSql.add(table.getDropPKSQL(formIndex.getOldPkName(),appDialect));
                }
                if(StringUtils.isNotEmpty(formIndex.getNewPkName())){
                    tabSql.add(table.getAddPKSQL(formIndex.getNewPkName(),appDialect));
                }

                // When both names are empty, tabSql stays empty and nothing runs for that form.
                if(tabSql!=null&&tabSql.size()>0){
                    appJt.open();
                    appJt.setAutoCommit(false);
                    try{
                        appJt.batchUpdate(tabSql);
                        appJt.commit();
                    }catch (SQLException e){
                        appJt.rollback();
                        e.printStackTrace();
                    }finally {
                        appJt.close();
                    }
                }


            }
        }


    }


    /**
     * 将源外键值转换为目标应用中对应记录的主键值，找不到时返回原值
     */
    private String getSubAppRelFk(String fkUnid,String tbName,String fieldName,FkRec fkRec,FkField field,JdbcTemplate plamJt){
        // Without a target table or column the key cannot be resolved and is kept as is; this also
        // covers categories missing from the map.
        if(StringUtils.isEmpty(fieldName)||StringUtils.isEmpty(tbName)){
            return fkUnid;
        }

        ElementManager em = ElementManager.getInstance();
        // Only tables known as push elements can be resolved.
        PushElement eTab = em.getElementByTabName(tbName);
        if(eTab==null){
            return fkUnid;
        }
        String relUnid = "";
        boolean isFk = false;

        // When the column is the table's primary key, the value already is the source record's key
        // and no lookup is needed.
        if(eTab!=null&&eTab.getPk().equalsIgnoreCase(fieldName)){
            isFk = true;
            relUnid = fkUnid;
        }

        // Example: key "A" in a non-key column finds source key "S"; the target row whose link
        // column equals "S" in the target app has key "T", so "T" is returned.
        if(!isFk){

            // queryForArray returns the header row first, so fewer than two rows means no source
            // record matched.
            String sql = " SELECT "+eTab.getPk()+" FROM "+tbName+" WHERE "+fieldName+"='"+StringEscapeUtils.escapeSql(fkUnid)+"'";

            try {
                String[][] res = plamJt.queryForArray(sql);
                if(res.length<2){
                    return fkUnid;
                }
                relUnid = res[1][0];
            } catch (SQLException e) {
                e.printStackTrace();
                return fkUnid;
            }
        }


        String sql;
        // Form items are filtered by application through their form afterwards, so this query also
        // returns each item's form unid.
        if(tbName.equalsIgnoreCase("ucap_form_item")){//表单字段及选项有多条
            sql = " SELECT "+eTab.getPk()+",fitem_form_unid FROM "+tbName+" WHERE "+eTab.getRelUnid()+" ='"+StringEscapeUtils.escapeSql(relUnid)+"' ";
        }else{
            // Other tables are matched in the target by the column that stores the source key,
            // restricted to the target app and manager when the element defines those columns.
            sql = " SELECT "+eTab.getPk()+" FROM "+tbName+" WHERE "+eTab.getRelUnid()+" ='"+StringEscapeUtils.escapeSql(relUnid)+"' ";
            if(StringUtils.isNotEmpty(eTab.getBelongApp())){
                sql += " AND "+eTab.getBelongApp()+"='"+StringEscapeUtils.escapeSql(fkRec.getSubAppUnid())+"' ";
            }
            if(StringUtils.isNotEmpty(eTab.getBelongToManager())){
                sql += " AND "+eTab.getBelongToManager()+"='"+StringEscapeUtils.escapeSql(fkRec.getSubManagerUnid())+"' ";
            }
        }



        try {
            String[][] res =plamJt.queryForArray(sql);
            if(res.length<2){
                return fkUnid;
            }

            if(tbName.equalsIgnoreCase("ucap_form_item")){//表单字段

                // Each candidate item's form is checked in turn, and the first whose form belongs
                // to the target app wins; if none does, relUnid keeps the source key found above
                // rather than the original value.
                for(int f=1;f<res.length;f++){
                    String selAppSql = "SELECT form_belong_to_app FROM ucap_form WHERE form_unid ='"+StringEscapeUtils.escapeSql(res[f][1])+"'";
                    String[][] appUnidRes = plamJt.queryForArray(selAppSql);
                    if(appUnidRes.length<2){
                        continue;
                    }
                    String subAppUnid = appUnidRes[1][0];
                    if(fkRec.getSubAppUnid().equals(subAppUnid)){//表单字段属于同一应用
                        relUnid = res[f][0];
                        break;
                    }
                }
            }else{
                // For other tables the first matching row is taken.
                relUnid = res[1][0];
            }

        } catch (SQLException e) {
            // A query failure keeps the original value.
            e.printStackTrace();
            return fkUnid;
        }
        return relUnid;
    }

    /**
     * Records a form's table name, application, and old and new primary-key column names so doImp
     * can rebuild the key after the updates; forms whose sub record lacks the primary-key column
     * are not recorded.
     */
    private void setIndexForm(FkRec fkRec,PushElement e){
        // 表单导入，表单主键如被新定义，表单中字段索引也需一起修改
        int iPk = ArrayUtils.indexOf(fkRec.getSubRec()[0], e.getPk());
        if (iPk > -1) {
            PushFormIndex pushFormIndex = new PushFormIndex();
            pushFormIndex.setInsert(fkRec.isInsert());
            pushFormIndex.setFormUnid(fkRec.getSubRec()[1][iPk]);
            FormManager fm = new FormManager();
            // The table name and the new primary item come from the source form, since the sub
            // record does not carry the table name.
            Form mainForm = fm.getFormByArray(fkRec.getMainRec());
            pushFormIndex.setTabName(mainForm.getNameEn());// subRec 中无该值
            pushFormIndex.setAppUnid(fkRec.getSubAppUnid());
            ItemManager im = new ItemManager();
            Item newItem =null;
            try{
                newItem = im.doFindByUnid(mainForm.getPrimary());
                // A missing item yields an empty new key name, which later suppresses the add-key
                // statement.
                String newPkName = newItem!=null?newItem.getNameEn():"";
                pushFormIndex.setNewPkName(newPkName); //新表单主键
                String oldPkUnid = fkRec.getOldPrimaryUnid();
                // The old key name is set only when the record carries the unid of the previous
                // primary item.
                if(StringUtils.isNotEmpty(oldPkUnid)){
                    Item primaryItem = im.doFindByUnid(oldPkUnid);
                    pushFormIndex.setOldPkName(primaryItem!=null?primaryItem.getNameEn():"");
                }
            }catch (ManageException e2){
                e2.printStackTrace();
                // A lookup failure leaves this form out of pushFormList, so its table keys stay
                // unchanged.
                return;
            }
            pushFormList.add(pushFormIndex);
        }
    }

}
