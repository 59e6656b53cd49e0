/*
 * Loads one record as a Document: the form definition comes from the "form" resource cache, its
 * table is queried by primary key through the application's pool, and the first result row is
 * copied into the form's items. getFormId maps a form-show or compose-form id to the underlying
 * form id.
 */
package com.pelnetro.ucap.document;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.cache.composeform.ComposeForm;
import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.platform.cache.form.Item;
import com.pelnetro.ucap.platform.cache.formshow.FormShow;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.session.Session;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 文档读取包装类：按表单和UNID加载文档及其字段值
 */
public class DocumentWrapper {
    
    /** 日志对象 */
    private static final Log LOG = LogFactory.getLog(DocumentWrapper.class);
    
    /**
     * 获取 UNID对应的文档 	
     */
	public Document getDocument(String formId,String unid,Session session ) {
	    Document doc = null;
	    // Empty formId or unid returns null rather than an empty Document.
	    if (StringUtils.isEmpty(formId) || StringUtils.isEmpty(unid)) {
	        return doc;
	    }
		doc = new Document();
		doc.setFormId(formId);
		doc.setUnid(unid);
		
        Form form = null;
        ResourceCache cache;
		ResourceContext rc = ResourceContext.newInstance();
		try {
            cache = rc.getResourceCache("form");
            form = (Form) cache.getResource(formId);
        } catch (ResourceException e) {
            LOG.error(e);
            e.printStackTrace();
            // On a cache failure the Document carries only formId and unid, with no item list.
            return doc;
        }
        
        Item primaryItem = form.getPrimaryItem();//主键
        // Single quotes in unid are doubled so the value stays one SQL literal, e.g. a'b becomes
        // 'a''b'; table and column names come from form metadata unquoted.
        String selectSql = "select * from " + form.getNameEn() + " where " + primaryItem.getNameEn() + "='"+StringUtils.replace(unid, "'", "''")+"'";
        
        // Falls back to the platform pool when the form's app has no configured pool.
        JdbcTemplate jt = JDBCTool.getAppDBTool(form.getBelongToApp());
        
        try{
            jt.open();
            String[][] rs = jt.queryForArray(selectSql);
            List<Item> newItemList = compseItemList(rs, form.getItems());
            doc.setItemList(newItemList);
        } catch (SQLException e) {
            //这里进行异常处理
            LOG.error(e);
            e.printStackTrace();
            return doc;
        } finally {
            if(jt!=null){
		        jt.close();
            }
		}
		return doc;
		
	}
    
    /**
     * 根据表单类型获取对应的formid
     * @param formType
     * @param formUnid
     * @return
     */
    public String getFormId(String formType,String formUnid){
    	String formId = formUnid;
        ResourceCache cache;
		ResourceContext rc = ResourceContext.newInstance();
    	// formType is trimmed and compared case-insensitively; "02" resolves through a form show
    	// and "03" through a compose form's main form.
    	if(formType.trim().equalsIgnoreCase("02")){
    		try {
				cache = rc.getResourceCache("formshow");
    			FormShow fs = (FormShow)cache.getResource(formId);
    			formId = fs.getFormUnid();
			} catch (ResourceException e) {
				LOG.error(e);
			}
    		
		}else if(formType.trim().equalsIgnoreCase("03")){
			try{
				cache = rc.getResourceCache("composeform");
				ComposeForm cf = (ComposeForm)cache.getResource(formId);
				formId = cf.getMainFormId();
			}catch (ResourceException e) {
				LOG.error(e);
			}
			
		}
        // Any other type, or a failed cache lookup, returns formUnid unchanged.
        return formId;
    }
    
    /**
     * 填充查询出的值	
     */
	private List<Item> compseItemList(String[][] rs, List<Item> itemList) {
	    List<Item> newItemList = null;
	    int index = 0;
	    // Row 0 is read as column names and row 1 as values, so fewer than two rows means no
	    // record; the items are returned untouched.
	    if (rs == null || rs.length < 2) {
	        return itemList;
	    }
	    
	    // A form without items yields null.
	    if (itemList == null || itemList.isEmpty()) {
	        return newItemList;
	    }
	    
	    newItemList = new ArrayList<Item>();
	    for (int i=0; i<itemList.size(); i++) {
	        Item item = itemList.get(i);
	        if (item != null) {
	            // ArrayUtils.indexOf gives -1 when absent; the match is exact, so header names
	            // must be lowercase to line up with the trimmed, lowercased item name.
	            index = ArrayUtils.indexOf(rs[0], item.getNameEn().trim().toLowerCase());
	            if (index > -1) {
	                // Big-text items get "?" instead of the column value.
	                if (item.getType().equals(Item.TYPE_BIG_TEXT)) {
	                    item.setItemValue("?");
	                } else {
	                    // setItemValue changes the Item objects from form.getItems() themselves;
	                    // no copies are made, and only the first data row is used.
	                    item.setItemValue(rs[1][index]);
	                }
	            } else {
	                // A missing column is logged, but the item is still added with whatever value
	                // it already had.
	                LOG.error("compseItemList方法中不存在字段:" + item.getNameEn().trim().toLowerCase());
	            }
	            newItemList.add(item);
	        }
	    }
        
        return newItemList;
    }

}
