/*
 * Moves a document into a recycle area. It first resolves the actual form from the form type, then
 * reads the main table row and the rows of each foreign-key table. Those rows are turned into XML
 * text and a ucap_recycle record is inserted. The XML is then written to a file named after the
 * record's unid under the app's recycle path. Database work uses the inherited jt, with each
 * initJdbcTemplate paired with recycleJdbcTemplate in a finally block. getDocList switches to an
 * app-specific database when the form's app has one.
 */
package com.pelnetro.ucap.recycle;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.frame.util.BeanManager;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.cache.composeform.ComposeForm;
import com.pelnetro.ucap.platform.cache.form.Foreign;
import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.platform.cache.form.Item;
import com.pelnetro.ucap.platform.cache.form.ItemManager;
import com.pelnetro.ucap.platform.cache.formshow.FormShow;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.DateTime;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UNIDGenerate;
import com.pelnetro.ucap.util.XmlDAO;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RecycleManager extends ABaseManager {
	
	private static final Log log = LogFactory.getLog(BeanManager.class);
	
	public RecycleManager(JdbcTemplate jt){
		this.jt = jt;
	}
    public RecycleManager(){
    }

	/**
	 * 新增保存Recycle对象到数据库
	 */
	public boolean doSave(Recycle recycle) throws ManageException {
		boolean success = false;
		if (recycle == null) {
			return success;
		}
		// The names and values are matched by position, so the two arrays must stay in the same
		// order and have the same length.
		String fieldNames[] = { "recycle_unid","recycle_title","recycle_time", "recycle_table",
						"recycle_user", "recycle_dept",
						"recycle_belong_to_app", "recycle_source",
						"recycle_xml_path"};
        String fieldValues[] = { recycle.getUnid(), recycle.getTitle(),recycle.getTime(),recycle.getTable(),
        		recycle.getUser(),recycle.getDept(),
        		recycle.getBelongToApp(),recycle.getSource(),recycle.getXmlPath()
        		};
        String sql = "INSERT INTO ucap_recycle ("
        		+ StringUtil.toString(fieldNames, false)
        		+ ") VALUES(" + StringUtil.toString(fieldValues, true) + ")";
        // recycleJdbcTemplate runs in finally on both paths. Any SQL failure is logged and
        // rethrown, so false comes back only for a null recycle.
        try {
			initJdbcTemplate();
			
			jt.execute(sql);
			success = true;
		} catch (SQLException e) {
			String errorClue = "插入失败，插入语句sql:" + sql;
			log.error(errorClue, e);
			throw new ManageException(errorClue, e);
		}finally{
			recycleJdbcTemplate();
		}
		return success;
	}

	/**
	 * 根据Recycle.unid删除Recycle对象
	 */
	public boolean doDelete(String[] unids) throws ManageException {
		boolean success = false;
		if (unids == null || unids.length == 0) {
			return success;
		}
		String sql = "DELETE FROM ucap_recycle WHERE recycle_unid IN("
				+ StringUtil.toString(unids, true) + ")";
        try {
			initJdbcTemplate();
			jt.execute(sql);
        	// Commit and rollback happen only when the inherited isNew flag is set.
        	if(isNew){
        		jt.commit();
        	}
			success = true;
		} catch (SQLException e) {
        	if(isNew){
        		jt.rollback();
        	}
			String errorClue = "删除失败，删除语句sql:" + sql;
			log.error(errorClue, e);
			throw new ManageException(errorClue, e);
		}finally{
			recycleJdbcTemplate();
		}
		return success;
	}
	/** 
	 * 说明：回收站逻辑
	 * @param  docUnid 回收站对应文档ID
	 * @param  formId 回收对应文档表单ID
	 * @param  formType 回收文档表单类型
	 * @param  session 回收操作当前用户的session
	 */
	public void recycleDoc(String docUnid,String formId,String formType,Session session)throws ManageException {
		String formUnid =null;
		ResourceContext rc = ResourceContext.newInstance();
		//生成文件到配置路径
		String filePath = session.getApp().getRecyclePath();
		//判断回收站配置地址是否为空
		if(filePath==null||filePath.trim().equals("")){
			// A blank recycle path stops the operation before any database read or insert.
			throw new ManageException("请在应用系统配置回收站地址！");
		}
		try{
		//判断是否为分表或组合表
		if(formType!=null&&formType.trim().equals("02")){
			//分表时
			ResourceCache fsCache = rc
			.getResourceCache("formshow");
			FormShow fs = (FormShow) fsCache.getResource(formId);
		    if(fs!=null){
		    	formUnid = fs.getFormUnid();
		    }
		}else if(formType!=null&&formType.trim().equals("03")){
			//组合表时
			ResourceCache cfCache = rc
			.getResourceCache("composeform");
			ComposeForm cf = (ComposeForm) cfCache.getResource(formId);
			if(cf!=null){
		       formUnid = cf.getMainFormId();
			}
		}else{
			formUnid = formId;
		}
		if(formUnid==null){
			// If the form cannot be resolved, nothing is saved or written, and the method returns
			// without an error.
			return;
		}
		//取表单对象
		ResourceCache fcache = rc.getResourceCache("form");
		Form form = (Form) fcache.getResource(formUnid);
		//通过主键文档主键取得文档List<Map>
		List docList = getDocList(docUnid,null,form);
		//取得文档标题
		String title = getTitle(form.getTitleStyle(),docList);
		String table = form.getNameEn();
		//根据文档List<Map>生成xml文档的StringBuffer
		StringBuffer sb = translateListToXml(docUnid, formUnid, docList,true);
		//取出该表的所有外键，进行外键数据的读取，并构造子docList xml文档的StringBuffer
		if(form.getForeigns()!=null){
			for(int i=0;i<form.getForeigns().size();i++){
				Foreign foreign = form.getForeigns().get(i);
				//取得相关外键的表单对象
				Form subForm = (Form) fcache.getResource(foreign.getRelationTable());
				//取得相关外键字段
				String  foreignKey = foreign.getForeignUnid();
				//取得相关文档list<Map>
				List subDocList = getDocList(docUnid,foreignKey,subForm);
				//生成xml文档的StringBuffer
				sb.append(translateListToXml(docUnid, subForm.getUnid(), subDocList,false));
			}
		}
		sb.append("</doc>");
		//生成回收站记录
		Recycle recycle = genRecycle(session,table,title);
		//保存记录
		boolean result = doSave(recycle);
		if(result){
			//插入成功后，进行数据写入到配置路径下xml文档
			XmlDAO  xd = new XmlDAO();
			
			File file =new File(filePath);
			//如果文件夹不存在则创建 
		    if  (!file.exists())  { 
		        file.mkdirs(); 
		    }
			
			if(filePath!=null&&!filePath.trim().equals("")){
				// A separator is added unless the path already ends with a backslash or
				// File.separator. For example, "/data/rb" becomes "/data/rb/" + unid + ".xml",
				// which matches the xmlPath set in genRecycle.
				if(!filePath.endsWith("\\")){
					if(!filePath.endsWith(File.separator)){
						filePath = filePath+File.separator;
					}
				}
			}
			filePath = filePath+recycle.getUnid()+".xml";
			//执行写入
			xd.write(filePath, sb.toString());
		}
     }catch(ResourceException re){
    	 throw new ManageException(re);
     } catch (IOException e) {
    	 throw new ManageException(e);
	}
    }
     /**取得文档标题描述
      * @param titlePattern 标题格式
      * @param docList 文档数据列表
      * @return 文档标题描述*/
       private String getTitle(String titlePattern,List docList){
    	   String title = null;
    	   if(titlePattern==null||titlePattern.trim().equals("")){
    		   return title;
    	   }
    	   if(docList==null||docList.isEmpty()){
    		   return title;
    	   }
    	   // Placeholders are filled only from the first row.
    	   Map map = (Map)docList.get(0);
    	   // For example, "{$~A~}-{$~B~}" splits into "{$~A" and "-{$~B", giving the names A and
    	   // B. Each replacement builds on the previous result, so with A=x and B=y the title
    	   // becomes "x-y".
    	   String tps[] = titlePattern.split("~}");
    	   for(int i=0;i<tps.length;i++){
    		   if(tps[i].indexOf("{$~")>=0){
	    		  String tp = tps[i].substring(tps[i].indexOf("{$~")+3);
	    		  Object obj = map.get(tp);
	    		  //在已替换的结果上继续替换后续占位符
	    		  String base = title == null ? titlePattern : title;
	    		  // A missing or null column removes its placeholder. A pattern with no
	    		  // placeholders leaves the title null.
	    		  if(obj==null){
	    			  title = base.replace("{$~"+tp+"~}","");
	    		  }else{
	    		      title = base.replace("{$~"+tp+"~}",obj.toString());
	    		  }
    		   }
    	   }
		return title;
	}
	/**
	 * <p>自动生成回收站对象
	 * @param session  用户会话信息
	 * @param table  数据表名称
	 * @param title  文档标题
	 * @return  Recycle 回收站对象
	 * */
	public Recycle genRecycle(Session session,String table,String title){
		Recycle recycle = new Recycle();
		UNIDGenerate ug = new UNIDGenerate();
		// The unid is generated once and reused for xmlPath, so the record and the file name
		// match.
		recycle.setUnid(ug.getUnid());
		recycle.setTitle(title);
		recycle.setTable(table);
		recycle.setTime(DateTime.getNowDateTime());
		recycle.setUser(session.getUser().getUnid());
		recycle.setDept(session.getUser().getEffectiveDept());
		String punid = "";
    	// The owning app comes from the user style when there is one, and from the session's app
    	// otherwise.
    	if(session.getUserStyle()!=null){
    		punid = session.getUserStyle().getAppPunid();
    	}else{
    		punid = session.getApp().getUnid();
    	}
		recycle.setBelongToApp(punid);
		recycle.setXmlPath(recycle.getUnid()+".xml");
		return recycle;
	}

	/**
	 * 说明：取文档list<Map>
	 * @param docUnid 文档ID
	 * @param foreignKey 外键字段ID，为空时使用表单主键
	 * @param form 数据表单对象
	 * @return 文档数据列表
	 * @throws ManageException 
	 */
	public List getDocList(String docUnid,String foreignKey,Form form) throws ManageException {
		List list = null;
		String key = null;
		// The lookup column is the foreign key when one is given, and the form's primary key
		// otherwise.
		if(foreignKey!=null&&!foreignKey.trim().equals("")){
			key = foreignKey;
		}else{
		    key = form.getPrimary();
		}
		Item item = null;
		// When the form has no item for foreignKey, ItemManager looks up the chosen key. The
		// item's English name is used as the column name in the WHERE clause.
		item = form.getItemByUnid(foreignKey);
		if(item==null){
			ItemManager im = new ItemManager();
			item = im.doFindByUnid(key);
		}
		//转义单引号，防止SQL注入
		String safeDocUnid = docUnid == null ? null : docUnid.replace("'", "''");
		String selectSql = "select * from "
			+ form.getNameEn() + " where "
			+ item.getNameEn()+ "='"+safeDocUnid+"'";
		//取得表单所属应用对应数据库
		boolean isHaveAppDB = JDBCTool.isHaveAppDB(form.getBelongToApp());		
		JdbcTemplate appJt = null;
    	try{
	    	if(isHaveAppDB){
				appJt=JDBCTool.getRealAppDBTool(form.getBelongToApp());
				appJt.open();
				list = appJt.queryForList(selectSql);
	    	}else{
	    		initJdbcTemplate();
	    		list = jt.queryForList(selectSql);
	    	}
		} catch (SQLException e) {
            throw new ManageException(e);
		}finally{
			// The finally block releases whichever template the query used.
			if(isHaveAppDB){
				if(appJt!=null){
					appJt.close();
				}
			}else{
			   recycleJdbcTemplate();
			}
		}
		return list;
	}

	/**
	 * 说明：根据List生成xml的字符串内容
	 * @param docUnid 文档ID
	 * @param formId 文档表单ID
	 * @param list 文档list<Map>
	 * @param isMain 是否为主数据表的数据
	 * @return StringBuffer
	 */
	@SuppressWarnings("unchecked")
	private StringBuffer translateListToXml(String docUnid,String formId,List list,boolean isMain){
		StringBuffer sb = new StringBuffer();
		//文档开始标签
		if(isMain){
			sb.append("<doc");
			sb.append(" formId=\""+formId+"\">");
		}
		//List为空时直接返回
		if(list==null||list.isEmpty()){
			return sb;
		}
		//如果为子数据表则生成单独的子数据标签
		if(!isMain){
			sb.append("\r\n<subDoc");
			sb.append(" formId=\""+formId+"\">");
		}
		// Every column of every row becomes one item with a name and a CDATA value, where null is
		// written as empty. Rows are not wrapped separately, so items from several rows run
		// together in one block.
		for(int i =0;i<list.size();i++){
			Map map = (Map)list.get(i);
			Iterator itr = map.keySet().iterator();
			while(itr.hasNext()){
				String key = (String)itr.next();
				sb.append("\r\n<item>");
				sb.append("\r\n<name>").append(key).append("</name>");
				sb.append("\r\n<value><![CDATA[");
				if(map.get(key)!=null){
					sb.append(map.get(key).toString());
				}
				sb.append("]]></value>");
				sb.append("\r\n</item>");
			}
		}
		//如果为子数据表则生成单独的子数据标签
		if(!isMain){
			sb.append("\r\n</subDoc>");
		}
		return sb;
	}
}
