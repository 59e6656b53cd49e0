/*
 * Builds a copy of one application's configuration: it reads the rows owned by the source
 * application from the configuration tables, rewrites every identifier through one old-to-new map,
 * and collects INSERT statements, while also copying the application's form HTML and attribute
 * files and writing its flow diagrams straight into the new application's database.
 * getNewAppInsert drives the run: it seeds the map, walks the table definitions from
 * LoadAppElement through parseElement, which fans out to the menu, module, leaf and sub-table
 * helpers, then handles dictionaries, flows, the HTML folder, stray forms and attribute files. All
 * helpers read and extend the shared unidMap, so the first new id chosen for an old id is reused
 * everywhere it appears later. insertSql, flag, filePath, otherHtmlMap and otherAppHtmlPath are
 * instance fields filled during a run, and later steps read what earlier steps left in them.
 */
package com.pelnetro.ucap.function.copy;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.proxool.bean.DriverPropertie;
import com.pelnetro.ucap.proxool.bean.Proxool;
import com.pelnetro.ucap.proxool.bean.Proxools;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.table.DBTableStructure;
import com.pelnetro.ucap.util.UNIDGenerate;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.web.form.FormHtmlUtil;
import com.pelnetro.ucap.workflow.bean.flow.Action;
import com.pelnetro.ucap.workflow.bean.flow.Condition;
import com.pelnetro.ucap.workflow.bean.flow.Flow;
import com.pelnetro.ucap.workflow.bean.flow.FlowNode;
import com.pelnetro.ucap.workflow.bean.flow.Transition;
import com.pelnetro.ucap.workflow.picServlet.PicServletUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 功能描述：应用复制管理器
 */
public class CopyAppManager {	
	private static final Log LOG = LogFactory.getLog(CopyAppManager.class);
	/**
	 * Old id to new id. getNewAppInsert replaces it with the caller's map, so the caller sees
	 * every mapping afterwards. Each helper first looks an id up here and only draws a fresh id
	 * when it is missing, which keeps cross-references between copied rows consistent. An id
	 * mapped to itself is left unchanged in the copy.
	 */
	private Map<String,String> unidMap=new HashMap<String,String>();//用于存储新旧unid对应的map
	/**
	 * Form HTML root folder of the source application, set at the start of getNewAppInsert;
	 * getNewSysFilePath and copyOtherHtml build their paths from it.
	 */
	private String filePath="";
	/**
	 * Collects the generated INSERT statements in the order they were produced; rows written by
	 * getBlobInsertSql and getFlowInsertSql are executed directly and never appear here.
	 */
	private List<String> insertSql=new ArrayList<String>();//用于存储insertSql的list
	/**
	 * Source of new ids; most row loops draw one per row even when the row ends up reusing a
	 * mapped id.
	 */
	UNIDGenerate ug= new UNIDGenerate();
	/**
	 * Passed to getInsertSql, where true adds the copy prefix to the application names; when
	 * false, getNewAppInsert also maps the top-level role through putRoleUnidToMap.
	 */
	boolean flag=true;// 是否复制数据体
	/**
	 * Written only by isSameProxool and read by the role query in putRoleUnidToMap.
	 */
	private String oldRoleAppUnid = "";//用来存储角色树中应用的节点所属的应用
	/**
	 * Key is the new file id of a form page stored outside the application folder, value is that
	 * page's original relative path; filled by parseElement and consumed by copyOtherHtml.
	 */
	private Map<String,String> otherHtmlMap=new HashMap<String,String>();//存储其它位置的表单路径
	/**
	 * Non-empty once an ucap_app row carries app_form_html_path; getNewSysFilePath then places the
	 * new folder beside the old one instead of substituting the id in filePath.
	 */
	private String otherAppHtmlPath="";
	/**
	 * 获取新应用的数据Sql
	 * @param request
	 * @param unidMap
	 * @param jt 当前库的JDBCTemplate对象
	 * @param sSysUnid
	 * @param flag 是否复制数据体 
	 * @return
	 */
	public List<String> getNewAppInsert(UcapRequest request,Map<String,String> unidMap,JdbcTemplate jt,String sSysUnid,boolean flag){
		// Computed first because getNewSysFilePath, copySysHtml and copyOtherHtml all derive paths
		// from filePath.
		filePath=FormHtmlUtil.getFormHtmlRootPath(request, sSysUnid,null,null);
		String newSysFilePath = "";
		// The caller's map becomes the shared map, so ids the caller has already assigned, such as
		// the new application id, are reused by every step below.
		this.unidMap=unidMap;
		this.flag=flag;
		//以下unid保持不变
		this.unidMap.put("FHWDJV52Q9480IMP34333754450H7517", "FHWDJV52Q9480IMP34333754450H7517");
		this.unidMap.put("D63527F636852EA252FA69D7AC31A98D", "D63527F636852EA252FA69D7AC31A98D");
		this.unidMap.put("5B96D193D8F5F3F5956C39A78B7500EC", "5B96D193D8F5F3F5956C39A78B7500EC");
		// Must run before parseElement so the ucap_role branch there finds the source role already
		// mapped.
		if(!this.flag){ //不复制数据体的时候,把部分角色存在map中
			putRoleUnidToMap(jt,sSysUnid);
		}
		// parseElement runs before the dictionary, flow and file steps because those look up ids
		// it put into unidMap.
		LoadAppElement lae=LoadAppElement.getInstance();
		Map<String, Object> elementMap=lae.getElement();
		insertSql=parseElement(elementMap,jt,sSysUnid,insertSql);
		insertSql=getDictionary(insertSql,jt,sSysUnid);
		//复制流程图数据
		getFlowInsertSql("ucap_config_flow","flow_belong_to_app",sSysUnid);
		// Computed only after parseElement, since it needs the new application id from unidMap and
		// otherAppHtmlPath, which the ucap_app row sets.
		newSysFilePath = getNewSysFilePath(sSysUnid);
		//复制应用所属文件夹内文件
		copySysHtml(filePath,newSysFilePath);
		//复制其它表单
		if (this.otherHtmlMap.size() > 0) {
			copyOtherHtml(sSysUnid);
		}
		// Runs last so the attribute config ids are already mapped when the files are renamed.
		getAttUrl(sSysUnid,jt);
		return insertSql;
	}
	
	/**
	 * Derives the target form folder. Example: with no custom path, filePath "/html/OLD" and OLD
	 * mapped to NEW gives "/html/NEW"; String.replace substitutes every occurrence of the old id
	 * in the path. With a custom path set, the new folder is the sibling of filePath named after
	 * the new id.
	 */
	private String getNewSysFilePath(String sSysUnid) {
		String newSysFilePath = "";
		if (StringUtils.isEmpty(this.otherAppHtmlPath)) {
			newSysFilePath = filePath.replace(sSysUnid, unidMap.get(sSysUnid));
		}else{
			File temp = new File(filePath);
			if (temp.getParent() != null) {
				//获取父文件夹路径
				newSysFilePath = temp.getParentFile().getPath()+File.separator+unidMap.get(sSysUnid); 
			}else{
				newSysFilePath = filePath+File.separator+unidMap.get(sSysUnid);
			}
		}
		return newSysFilePath;
	}
	
	/**
	 * 获取应用的附件路径并复制其中的属性配置文件
	 */
	public boolean getAttUrl(String sSysUnid,JdbcTemplate jt){
		// The first query supplies the application's attribute folder and the second the ids of
		// its attribute configs, whose files are copied under their new ids.
		boolean flag = true;
		String sqlPaht = "SELECT app_attr_path FROM ucap_app WHERE app_punid='"+escapeSql(sSysUnid)+"'"; 

		String sqlFile = "SELECT attr_cfg_unid FROM ucap_attr_config WHERE attr_cfg_belong_to_app='"+escapeSql(sSysUnid)+"'"; 
		
		String[][] pathRel = null;
		String[][] fileRel = null;
		// A failed query leaves its array null; a null path skips the copy and the method returns
		// true.
		try {
			pathRel = jt.queryForArray(sqlPaht);
			fileRel = jt.queryForArray(sqlFile);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// queryForArray returns column names in row 0, so more than one row means at least one
		// data row; only the first data row's path is used.
		if (pathRel != null && pathRel.length > 1) {
			String attrPath = pathRel[1][0];
			flag = copySysHtml(attrPath,fileRel);
		}
		return flag;
	}
	
	/**
	 * 解析配置文件element生成insert语句
	 * @return
	 */
	public List<String> parseElement(Map<String,Object> elementMap,JdbcTemplate jt,String sSysUnid,List<String> insertSql){
		try {
			// Each AppElement describes one table: which column holds the owning application, the
			// unid and parent columns, comma lists of id columns to rewrite, columns to clear,
			// relation columns, an extra condition and an optional sub-table type.
			for(Iterator<?> it=elementMap.keySet().iterator();it.hasNext();){
				AppElement ae=(AppElement)elementMap.get(it.next());
				String sys=ae.getSysUnid();
				String pUnid=ae.getPaUnid();
				String type=ae.getType();
				String unid=ae.getUnid();
				String tabName=ae.getTabName();
				String content=ae.getContent();
				String relSource=ae.getRelSource();
				String flushField = ae.getFlushField();
				String condition=ae.getCondition();
				List<String> clist=new ArrayList<String>();
				List<String> flushList=new ArrayList<String>();
				List<String> relSourceList=new ArrayList<String>();
				if(content!=null&&!"".equals(content)){
					clist=Arrays.asList(content.trim().split(","));
				}
				if(flushField!=null&&!"".equals(flushField)){
					flushList=Arrays.asList(flushField.trim().split(","));
				}
				if(relSource!=null&&!"".equals(relSource)){
					relSourceList=Arrays.asList(relSource.trim().split(","));
				}
				// Rows of this table whose owner column equals the source application; rel is
				// rewritten in place below.
				String[][] rel=getRecordByUnid(tabName,sys,sSysUnid,jt,condition);
				String[][] oldRel= null;
				// A second, untouched copy keeps the original ids, which getMenuInsert and
				// getSubElement need to find child rows in the source tables.
				if(type!=null || tabName.equalsIgnoreCase("ucap_scheme")){
					oldRel=getRecordByUnid(tabName,sys,sSysUnid,jt,condition);//保留原来的记录以获取菜单及子表数据
				}
				if(rel!=null&&rel.length>1){
					String[] columnNames = rel[0];
					// ArrayUtils.indexOf yields -1 for a column the table lacks, and the later
					// guards test for that.
					int punidIndex = ArrayUtils.indexOf(columnNames, pUnid);
					int unidIndex = ArrayUtils.indexOf(columnNames, unid);
					int appIndex = ArrayUtils.indexOf(columnNames, sys);
					// These stay 0 for tables that do not use them; sourceType is then read from
					// column 0 but only compared when the table is ucap_channel.
					int typeIndex = 0;
					int otherHtmlIndex = 0;
					int otherShowHtmlIndex = 0;
					int otherAppHtmlIndex = 0;
					
					if (tabName.equalsIgnoreCase("ucap_channel")) {
						typeIndex = ArrayUtils.indexOf(columnNames, "channel_source_type");
					}
					//记录form表中,其它位置的表单路径,用来复制
					if (tabName.equalsIgnoreCase("ucap_form")) {
						otherHtmlIndex = ArrayUtils.indexOf(columnNames, "form_html_url");
					}
					if (tabName.equalsIgnoreCase("ucap_form_show")) {
						otherShowHtmlIndex = ArrayUtils.indexOf(columnNames, "sform_html_url");
					}
					if (tabName.equalsIgnoreCase("ucap_app")) {
						otherAppHtmlIndex = ArrayUtils.indexOf(columnNames, "app_form_html_path");
					}
					for(int i=1;i<rel.length;i++){
						String punidV = "";
						String unidV = "";
						String belongApp="";
						// One fresh id per row, used for the row itself and for an owner id that
						// is not mapped yet.
						String newUnid=ug.getUnid();
						String relSourceModule="";
						if(punidIndex>=0){
							punidV=rel[i][punidIndex];
						}
						if (unidIndex >= 0) {
							unidV = rel[i][unidIndex];
						}
						if(appIndex>=0){
							belongApp=rel[i][appIndex];
						}
						//角色树中的节点id需要特殊处理
						if (tabName.equalsIgnoreCase("ucap_role")) {
							if (unidMap.containsKey(unidV)) {//如果含有已存在的键值
								if (StringUtils.isEmpty(unidMap.get(unidV))) {//映射值为空时生成新的unid
									rel[i][unidIndex] = newUnid;
									unidMap.put(unidV, newUnid);
								}else{
									rel[i][unidIndex] = unidMap.get(unidV);//使用已映射的值
								}
							} else {
								rel[i][unidIndex] = newUnid;
								unidMap.put(unidV, newUnid);
							}
						}else{
							//放入unidMap供应用管理员配置的数据中出现角色时
							//替换用
							if(unidMap.containsKey(unidV)){
								rel[i][unidIndex]=unidMap.get(unidV);
							}else{
								rel[i][unidIndex]=newUnid;
								unidMap.put(unidV, newUnid);
							}
						}

						//对于门户等的上下级关系的pUnid需转义
						if(StringUtils.isNotEmpty(punidV)){
							if(punidV.equals(unidV)){
								rel[i][punidIndex]=rel[i][unidIndex];
							}else{
								if(unidMap.containsKey(punidV)){
									rel[i][punidIndex]=unidMap.get(punidV);
								}else{
									String newId=ug.getUnid();
									rel[i][punidIndex]=newId;
									unidMap.put(punidV, newId);
								}
							}
						}
						//复制其它位置的表单
						if (tabName.equalsIgnoreCase("ucap_form") || 
								tabName.equalsIgnoreCase("ucap_form_show")){
							String otherHtml = "";
							if (tabName.equalsIgnoreCase("ucap_form")) {
								otherHtml = rel[i][otherHtmlIndex];
							}else{
								if (tabName.equalsIgnoreCase("ucap_form_show")) {
									otherHtml = rel[i][otherShowHtmlIndex];
								}
							}
							if(StringUtils.isNotEmpty(otherHtml)){
								String oldHtmlUnid = getOtherHtml(otherHtml);
								if(UNIDGenerate.isUnid(oldHtmlUnid) || oldHtmlUnid.indexOf("R_")>-1){//判断文件名是否为unid或带R_前缀
									String newHtmlUnid = ug.getUnid();
									if (oldHtmlUnid.indexOf("R_") > -1) {
										oldHtmlUnid = oldHtmlUnid.substring(2,oldHtmlUnid.length());
									}
									if (StringUtils.isNotEmpty(unidMap.get(oldHtmlUnid))) {
										//已有映射时使用已映射的id
										newHtmlUnid = unidMap.get(oldHtmlUnid);
									}
									if (tabName.equalsIgnoreCase("ucap_form")) {
										rel[i][otherHtmlIndex] = otherHtml.replaceAll(oldHtmlUnid,newHtmlUnid);
									}else{
										if (tabName.equalsIgnoreCase("ucap_form_show")) {
											rel[i][otherShowHtmlIndex] = otherHtml.replaceAll(oldHtmlUnid,newHtmlUnid);
										}	
									}
									// Stores the original path under the new id so copyOtherHtml
									// can copy the file under its new name.
									this.otherHtmlMap.put(newHtmlUnid, otherHtml);//其中的key值存放的是要生成的表单id
								}
							}
						}
						// A custom application folder "/html/OLD" becomes "/html/NEW", the sibling
						// named after the new application id; a path with no parent becomes just
						// the new id.
						if (tabName.equalsIgnoreCase("ucap_app")) {
							String appHtmlPath = rel[i][otherAppHtmlIndex];
							if (StringUtils.isNotEmpty(appHtmlPath)) {
								this.otherAppHtmlPath = appHtmlPath;
								File temp = new File(appHtmlPath);
								if (temp.getParent() != null) {
									//获取父文件夹路径
									rel[i][otherAppHtmlIndex] = temp.getParentFile().getPath()+File.separator+unidMap.get(sSysUnid); 
								}else{
									rel[i][otherAppHtmlIndex] = (unidMap.get(sSysUnid));
								}
							}
						}
						
						//替换所属应用
						if(unidMap.containsKey(belongApp)){
							rel[i][appIndex]=unidMap.get(belongApp);
						}else{
							rel[i][appIndex]=newUnid;
							unidMap.put(belongApp, newUnid);
						}
						//对清空字段进行处理
						if(flushList.size()>0){
							for(int f=0;f<flushList.size();f++){
								int fIndex = ArrayUtils.indexOf(columnNames, flushList.get(f));
								rel[i][fIndex]="";
							}
						}
						
						// Content columns are rewritten for every table except ucap_channel, where
						// only source types "01" and "05" are processed.
						String sourceType = rel[i][typeIndex];
						//对控件数据进行处理
						if((!tabName.equalsIgnoreCase("ucap_channel")
								|| (tabName.equalsIgnoreCase("ucap_channel")&&sourceType.equals("01"))
								  || (tabName.equalsIgnoreCase("ucap_channel")&&sourceType.equals("05")))
								  && (clist!=null && clist.size()>0)){
							for(int b=0;b<clist.size();b++){
								int cIndex=ArrayUtils.indexOf(columnNames,clist.get(b));
								// Keeps the module id as read before it is rewritten below, for
								// the _relsource_module column.
								if(clist.get(b).toLowerCase().indexOf("module_unid")>-1){
									relSourceModule=rel[i][cIndex];
								}
								// Each content cell is a comma list of ids; String.replace changes
								// every occurrence of an id inside the whole cell.
								List<String> cValueList=Arrays.asList(rel[i][cIndex].trim().split(","));
								for(int c=0;c<cValueList.size();c++){
									String cValue=cValueList.get(c);
									String conentId=ug.getUnid();
									//对布局特殊处理
									if(tabName.equalsIgnoreCase("ucap_layout")){
										List<String> cArray=Arrays.asList(cValue.trim().split(";"));
										if(cArray!=null&&cArray.size()>0){
											for(int m=0;m<cArray.size();m++){
												String id=ug.getUnid();
												String layOutValue=cArray.get(m);
												if(layOutValue!=null&&!"".equals(layOutValue)){
													if(unidMap.containsKey(layOutValue)){
														rel[i][cIndex] = rel[i][cIndex].replace(layOutValue, unidMap.get(layOutValue));

													}else{
														rel[i][cIndex]=rel[i][cIndex].replace(layOutValue, id);
														unidMap.put(layOutValue, id);
													}
												}
											}
										}
									}else{
										// Only 32-character values count as ids. A channel of type
										// "01" keeps a view whose view_public_type is "03"
										// unchanged, so the copy keeps pointing at the shared
										// view.
										if(cValue!=null&&!"".equals(cValue)&&cValue.length()==32){//渠道的类型，用来判断内容是否为公共组件
											boolean isPublic = isPublicType(cValue,jt,"ucap_view","view_public_type","view_unid");
											if(tabName.equalsIgnoreCase("ucap_channel")){
												if(sourceType.equals("01") && isPublic){
													continue;
												}
											}
											if(unidMap.containsKey(cValue)){
												rel[i][cIndex]=rel[i][cIndex].replace(cValue, unidMap.get(cValue));
											}else{
												rel[i][cIndex]=rel[i][cIndex].replace(cValue, conentId);
												unidMap.put(cValue, conentId);
											}
										}
									}
								}

							}
						}
						
						//处理关联数据
						if(relSourceList!=null&&relSourceList.size()>0){
							for(int r=0;r<relSourceList.size();r++){
								int relSourceIndex = -1;
								String relSourceName=relSourceList.get(r);
								if(relSourceName.toLowerCase().indexOf("_relsource_unid")>-1){
									relSourceIndex=ArrayUtils.indexOf(columnNames, relSourceName);
									rel[i][relSourceIndex]=unidV;
								}
								else if(relSourceName.toLowerCase().indexOf("_relsource_module")>-1){
									relSourceIndex=ArrayUtils.indexOf(columnNames, relSourceName);
									if(relSourceIndex >= 0)
									{
										rel[i][relSourceIndex]=relSourceModule;
									}
								}
								else if(relSourceName.toLowerCase().indexOf("_relsource_app")>-1){
									relSourceIndex=ArrayUtils.indexOf(columnNames, relSourceName);
									if(relSourceIndex >= 0)
									{
										rel[i][relSourceIndex]=belongApp;
									}
								}
							}
						}
					}
				}
				// A result holding only the header row adds no statements; rows are written after
				// all id rewriting is done.
				insertSql=getInsertSql(rel, tabName, insertSql,flag);
				// Menus and modules are reached through schemes, so they are copied when the
				// ucap_scheme table is processed, using the untouched oldRel.
				if(tabName.equalsIgnoreCase("ucap_scheme")){		
					insertSql=getMenuInsert(oldRel, jt, insertSql);//处理菜单及菜单树数据
					insertSql=getModuleInsert(insertSql,sSysUnid,jt);//处理模块及模块树数据
				}
				
				// Sub-tables are queried with the original ids from oldRel, since the rewritten
				// rel no longer matches the source database.
				if(type!=null){
					insertSql=getSubElement(oldRel,type,insertSql,jt);
				}
				
			}
		} catch (Exception e) {
			LOG.error(e);
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		
		return insertSql;
	}
	
	/**
	 * 获取菜单的Insert语句
	 * @param rel
	 * @param jt
	 * @param insertSql
	 * @return
	 */
	public List<String> getMenuInsert(String[][] rel,JdbcTemplate jt,List<String> insertSql){
		// Without scheme rows there are no menus to copy and the list is returned unchanged.
		if(rel==null||rel.length<2)
			return insertSql;
		StringBuffer sbMenu= new StringBuffer();
		// Builds one OR-joined condition over all schemes. Example with menus M1 and M2:
		// "(mroot_unid='M1' AND mroot_unid=mroot_pUnid ) OR mroot_unid='M2' AND
		// mroot_unid=mroot_pUnid"; AND binds tighter than OR, so only root menu rows match.
		sbMenu.append("SELECT * FROM ucap_menu_root WHERE ");
		String[] columnScheme = rel[0];
		int menuIndex = ArrayUtils.indexOf(columnScheme, "scheme_menu_unid");
		for(int i=1;i<rel.length;i++){
			String pkUnid=escapeSql(rel[i][menuIndex]);
			if(i==rel.length-1){
				sbMenu.append("mroot_unid='"+pkUnid+"' AND mroot_unid=mroot_pUnid");
			}else{
				sbMenu.append("(mroot_unid='"+pkUnid+"' AND mroot_unid=mroot_pUnid ) OR ");
			}
		}
		
		String[][] menuRel=null;
		// A failed query leaves menuRel null and no menu statements are produced.
		try {
			menuRel=jt.queryForArray(sbMenu.toString());
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		if(menuRel!=null && menuRel.length>1){
			String[] columnNames = menuRel[0];
			int punidIndex = ArrayUtils.indexOf(columnNames, "mroot_punid");
			int unidIndex = ArrayUtils.indexOf(columnNames, "mroot_unid");
			int chIndex = ArrayUtils.indexOf(columnNames, "mroot_childrens");
			int relSource = ArrayUtils.indexOf(columnNames, "mroot_relsource_unid");
			// Column positions are passed by name so getProcessedRel can serve both menus and
			// modules; it also emits the leaf statements, which therefore precede the root menu
			// statements.
			Map<String,Integer> menuMap=new HashMap<String,Integer>();
			menuMap.put("punid", punidIndex);
			menuMap.put("unid", unidIndex);
			menuMap.put("childrens", chIndex);
			menuMap.put("relSource", relSource);
			menuRel=getProcessedRel(menuRel,"menu",menuMap,jt,insertSql);
			insertSql=getInsertSql(menuRel, "ucap_menu_root", insertSql,flag);

		}
		return insertSql;
	}
	
	/**
	 * 获取模块的Insert语句
	 * @param insertSql
	 * @param sSysUnid
	 * @param jt
	 * @return
	 */
	public List<String> getModuleInsert(List<String> insertSql,String sSysUnid,JdbcTemplate jt){
		// Only root modules, whose unid equals their parent; deeper levels are reached through
		// getLeaf.
		String moduleSql="SELECT * FROM ucap_module WHERE module_belong_to_app='"+escapeSql(sSysUnid)+"'"+" AND module_unid=module_pUnid";
		String[][] moduleRel = getRecordByStr(moduleSql, jt);

		if(moduleRel!=null&&moduleRel.length>1){
			String[] columnNames = moduleRel[0];
			int punidIndex = ArrayUtils.indexOf(columnNames, "module_punid");
			int unidIndex = ArrayUtils.indexOf(columnNames, "module_unid");
			int chIndex = ArrayUtils.indexOf(columnNames, "module_childrens");
			int relSource = ArrayUtils.indexOf(columnNames, "module_relsource_unid");
			int appIndex = ArrayUtils.indexOf(columnNames, "module_belong_to_app");
			// belongApp is supplied only for modules; getProcessedRel reads it only when the type
			// is "module".
			Map<String,Integer> moduleMap=new HashMap<String,Integer>();
			moduleMap.put("punid", punidIndex);
			moduleMap.put("unid", unidIndex);
			moduleMap.put("childrens", chIndex);
			moduleMap.put("belongApp", appIndex);
			moduleMap.put("relSource", relSource);
			moduleRel=getProcessedRel(moduleRel,"module",moduleMap,jt,insertSql);
			insertSql=getInsertSql(moduleRel,"ucap_module",insertSql,flag);
		}
		return insertSql;	
	}
	
	/**
	 * 处理菜单及模块树的一些数据
	 * @param rel 记录集
	 * @param type 类型
	 * @param options 选项
	 * @param insertSql 
	 * @return
	 */
	public String[][] getProcessedRel(String[][] rel,String type,Map<String,Integer> options,JdbcTemplate jt,List<String> insertSql){
		// The options map must hold "punid", "unid", "childrens" and "relSource"; unboxing a
		// missing entry fails.
		int punidIndex = options.get("punid");
		int unidIndex = options.get("unid");
		int chIndex = options.get("childrens");
		int relSourceIndex=options.get("relSource");
		int appIndex = 0;
		if(type.equals("module")){
			appIndex = options.get("belongApp");
		}
		for(int i=1;i<rel.length;i++){
			String newUnid=ug.getUnid();
			String punid=rel[i][punidIndex];
			String unid=rel[i][unidIndex];
			String childrens=rel[i][chIndex];
			String belongApp = "";
			String ch="";
			if(type.equals("module")){
				belongApp = rel[i][appIndex];
			}
			// An empty childrens value splits to a single empty item, which is quoted into ch but
			// never mapped.
			List<String> chList=Arrays.asList(childrens.trim().split(","));
			// The relation column takes the original unid before the id column is rewritten.
			rel[i][relSourceIndex]=unid;
			if(unidMap.containsKey(unid)){
				rel[i][unidIndex]=unidMap.get(unid);
			}else{
				rel[i][unidIndex]=newUnid;
				unidMap.put(unid, newUnid);
			}
			// A root row takes its own new id as parent.
			if(punid.equals(unid)){
				rel[i][punidIndex]=rel[i][unidIndex];
			}else{
				if(unidMap.containsKey(unid)){
					rel[i][punidIndex]=unidMap.get(punid);
				}else{
					String newId=ug.getUnid();
					rel[i][punidIndex]=newId;
					unidMap.put(punid, newId);
				}
			}
			if(type.equals("module"))
			{
				if(unidMap.containsKey(belongApp)){
					rel[i][appIndex]=unidMap.get(belongApp);
				}else{
					rel[i][appIndex]=newUnid;
					unidMap.put(belongApp, newUnid);
				}
			 }
			// ch collects the original child ids as a quoted list for the leaf query. Example:
			// childrens "L1,L2" gives "'L1','L2'", and the cell becomes the two new ids joined by
			// a comma.
			for(int k=0;k<chList.size();k++){
				String moduleLeaf=ug.getUnid();
				String cValue=chList.get(k);
				if(k==chList.size()-1){
					ch=ch+"'"+escapeSql(cValue)+"'";
				}else{
					ch=ch+"'"+escapeSql(cValue)+"'"+",";
				}
				if(StringUtils.isEmpty(cValue)){
					continue;
				}
				if(unidMap.containsKey(cValue)){
					rel[i][chIndex]=rel[i][chIndex].replace(cValue, unidMap.get(cValue));
				}else{
					rel[i][chIndex]=rel[i][chIndex].replace(cValue, moduleLeaf);
					unidMap.put(cValue, moduleLeaf);
				}
			}
			// The last argument lists the leaf_type values whose content ids getLeaf rewrites:
			// "01,09" for module leaves and "01,02" for menu leaves.
			if(type.equals("module")){
				insertSql=getLeaf(ch,"ucap_module_leaf","leaf_unid",insertSql,jt,"01,09");
			}else if(type.equals("menu")){
				insertSql=getLeaf(ch,"ucap_menu_leaf","leaf_unid",insertSql,jt,"01,02");
			}
		}
		return rel;
	}
	
	/**
	 * 处理树节点所对应叶子表的insert
	 * @param ch 所有子节点
	 * @param tabName 表名
	 * @param fk 外键
	 * @param insertSql
	 * @param jt
	 * @param tValues 要替换的类型
	 * @return
	 */
	public List<String> getLeaf(String ch,String tabName,String fk,List<String> insertSql,JdbcTemplate jt,String tValues){
		// Selects self-parented leaves whose id appears in ch; ch comes quoted and escaped from
		// the caller.
		String sql="SELECT * FROM "+tabName+" WHERE "+fk+" IN ("+ch+")"+" AND leaf_unid=leaf_pUnid";
		String[][] leafRel = null;
		try {
			leafRel = jt.queryForArray(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(leafRel!=null&&leafRel.length>1){
			String[] columnNames = leafRel[0];
			int punidIndex = ArrayUtils.indexOf(columnNames, "leaf_punid");
			int unidIndex = ArrayUtils.indexOf(columnNames, "leaf_unid");
			int chIndex = ArrayUtils.indexOf(columnNames, "leaf_childrens");
			int typeIndex = ArrayUtils.indexOf(columnNames, "leaf_type");
			int useScopesIndex = ArrayUtils.indexOf(columnNames, "leaf_use_scopes");
			int unUseScopesIndex = ArrayUtils.indexOf(columnNames, "leaf_unuse_scopes");
			int relSourceIndex=ArrayUtils.indexOf(columnNames,"leaf_relsource_unid");
			String contentName = "";
			// Menu leaves keep their ids in leaf_content, module leaves in leaf_contents plus a
			// leaf_module_unid column.
			int moduleUnidIndex=0;
			if(tabName.equals("ucap_menu_leaf")){
				contentName="leaf_content";
			}else{
				contentName="leaf_contents";
				moduleUnidIndex=ArrayUtils.indexOf(columnNames, "leaf_module_unid");
			}
			int contentIndex = ArrayUtils.indexOf(columnNames, contentName);
			for(int i=1;i<leafRel.length;i++){
				String newUnid=ug.getUnid();
				String punid=leafRel[i][punidIndex];
				String unid=leafRel[i][unidIndex];
				String childrens=leafRel[i][chIndex];
				String type=leafRel[i][typeIndex];
				String contents=leafRel[i][contentIndex];
				String leafCh="";
				List<String> contentList = new ArrayList<String>();
				// Scope columns are cleared, so the copied leaves start without scope settings.
				leafRel[i][useScopesIndex] = "";
				leafRel[i][unUseScopesIndex] = "";
				if(unidMap.containsKey(unid)){
					leafRel[i][unidIndex]=unidMap.get(unid);
				}else{
					leafRel[i][unidIndex]=newUnid;
					unidMap.put(unid, newUnid);
				}
				// The relation column records the leaf's original id.
				leafRel[i][relSourceIndex]=unid;
				if(punid.equals(unid)){
					leafRel[i][punidIndex]=leafRel[i][unidIndex];
				}else{
					if(unidMap.containsKey(unid)){
						leafRel[i][punidIndex]=unidMap.get(punid);
					}else{
						String newId=ug.getUnid();
						leafRel[i][punidIndex]=newId;
						unidMap.put(punid, newId);
					}
				}
				
				// A module reference is changed only when already mapped; otherwise the original
				// module id is kept.
				if(tabName.equals("ucap_module_leaf")){
					String moduleUnid=leafRel[i][moduleUnidIndex];
					if(moduleUnid!=null&&StringUtils.isNotEmpty(moduleUnid)){
						if(unidMap.containsKey(moduleUnid)){
							leafRel[i][moduleUnidIndex]=unidMap.get(moduleUnid);
						}
					}
				}
				
				//替换叶子中的childrens
				if(childrens!=null&&!"".equals(childrens)){
					List<String> chList=Arrays.asList(childrens.trim().split(","));
					for(int k=0;k<chList.size();k++){
						String moduleLeaf=ug.getUnid();
						String cValue=chList.get(k);
						if(k==chList.size()-1){
							leafCh=leafCh+"'"+escapeSql(cValue)+"'";
						}else{
							leafCh=leafCh+"'"+escapeSql(cValue)+"'"+",";
						}
						if(unidMap.containsKey(cValue)){
							leafRel[i][chIndex]=leafRel[i][chIndex].replace(cValue, unidMap.get(cValue));
						}else{
							leafRel[i][chIndex]=leafRel[i][chIndex].replace(cValue, moduleLeaf);
							unidMap.put(cValue, moduleLeaf);
						}
					}
				}
				//替换叶子中的content
				List<String> tList =  Arrays.asList(tValues.trim().split(","));
				for(int b=0;b<tList.size();b++){
					if(contents!=null&&!"".equals(contents)){
						contentList=Arrays.asList(contents.trim().split(","));
						if(type.equals(tList.get(b))){
							for(int c=0;c<contentList.size();c++){
								String ct=contentList.get(c);
								if(unidMap.containsKey(ct)){
									leafRel[i][contentIndex]=leafRel[i][contentIndex].replace(ct, unidMap.get(ct));
								}else{
									leafRel[i][contentIndex]=leafRel[i][contentIndex].replace(ct, newUnid);
									unidMap.put(ct, newUnid);
								}
							}
						}
					}
				}
				// Recursing before this level's statements are added puts deeper leaves ahead of
				// their parents in insertSql.
				if(!leafCh.equals("")){
					insertSql=getLeaf(leafCh,tabName,fk,insertSql,jt,tValues);
				}
			}
			insertSql=getInsertSql(leafRel, tabName, insertSql,flag);
			return insertSql;
		}
		return insertSql;	
	}
	
	/**
	 * 获取所有其他具有子表的insert语句
	 * @param rel
	 * @param type 类型
	 * @param insertSql 
	 * @param jt
	 * @return
	 */
	public List<String> getSubElement(String[][] rel,String type,List<String> insertSql,JdbcTemplate jt){
		// Picks the child tables for the element's type and names the columns whose ids are
		// remapped in each; rel holds the parent rows with original ids.
		String selSql="";
		String tabName="";
		// Passed to every sub-button copy so button scope columns are emptied.
		String flushField_subButton = "sbutton_use_scopes,sbutton_unuse_scopes";  
		List<String> uNames=new ArrayList<String>();
		if(type.equals("shortcuts")){
			selSql="SELECT * FROM ucap_shortcut WHERE shortcut_collection_unid=";
			tabName="ucap_shortcut";
			uNames.add("shortcut_unid");
			uNames.add("shortcut_collection_unid");
			uNames.add("shortcut_relsource_unid");
			insertSql=getSubInsertSql(rel, insertSql, jt, uNames, selSql, tabName,"");
		}else if(type.equals("view")){
			selSql="SELECT * FROM ucap_view_item WHERE item_view_unid=";
			tabName="ucap_view_item";
			uNames.add("item_unid");
			uNames.add("item_view_unid");
			uNames.add("item_item_unid");
			uNames.add("item_relsource_unid");
			insertSql=getSubInsertSql(rel, insertSql, jt, uNames, selSql, tabName,"");
			//分类设置
			String selSql1="SELECT * FROM ucap_view_categories_item WHERE view_categories_view_unid=";
			String tabName1="ucap_view_categories_item";
			List<String> uNames1=new ArrayList<String>();
			uNames1.add("view_categories_unid");
			uNames1.add("view_categories_view_unid");
			uNames1.add("view_categories_item_unid");
			uNames1.add("view_categories_relsource_unid");
			insertSql=getSubInsertSql(rel, insertSql, jt, uNames1, selSql1, tabName1,"");
			//排序设置
			String selSql2="SELECT * FROM ucap_view_sort_item WHERE view_sort_view_unid=";
			String tabName2="ucap_view_sort_item";
			List<String> uNames2=new ArrayList<String>();
			uNames2.add("view_sort_unid");
			uNames2.add("view_sort_view_unid");
			uNames2.add("view_sort_sort_item");
			uNames2.add("view_sort_relsource_unid");
			insertSql=getSubInsertSql(rel, insertSql, jt, uNames2, selSql2, tabName2,"");
			//按钮设置
			insertSql=getSubButtonInsert(rel, insertSql, jt, flushField_subButton);
		}else if(type.equals("dbView")){
			selSql="SELECT * FROM ucap_db_view_item WHERE dbvitem_db_view_unid=";
			tabName="ucap_db_view_item";
			uNames.add("dbvitem_unid");
			uNames.add("dbvitem_item_id");
			uNames.add("dbvitem_form_id");
			uNames.add("dbvitem_db_view_unid");
			uNames.add("dbvitem_relsource_unid");
			insertSql=getSubInsertSql(rel, insertSql, jt, uNames, selSql, tabName,"");
		}else if(type.equals("query")){
			String selSqlA="SELECT * FROM ucap_view_queryadvanced_item WHERE qsatem_query_unid=";
			String tabNamA="ucap_view_queryadvanced_item";
			List<String> uNamesA=new ArrayList<String>();
			uNamesA.add("qsatem_unid");
			uNamesA.add("qsatem_item_unid");
			uNamesA.add("qsatem_query_unid");
			uNamesA.add("qsatem_relsource_unid");
			insertSql=getSubInsertSql(rel, insertSql, jt, uNamesA, selSqlA, tabNamA,"");
			//简单查询项
			String selSqlS="SELECT * FROM ucap_view_querysimple_item WHERE qsitem_query_unid=";
			String tabNamS="ucap_view_querysimple_item";
			List<String> uNamesS=new ArrayList<String>();
			uNamesS.add("qsitem_unid");
			uNamesS.add("qsitem_item_unid");
			uNamesS.add("qsitem_query_unid");
			uNamesS.add("qsitem_relsource_unid");
			insertSql=getSubInsertSql(rel, insertSql, jt, uNamesS, selSqlS, tabNamS,"");
		}else if(type.equalsIgnoreCase("composeForm")){
			selSql = "SELECT * FROM ucap_compose_form_tab WHERE tab_cform_unid=";
			tabName = "ucap_compose_form_tab";
			uNames.add("tab_unid");
			uNames.add("tab_cform_unid");
			uNames.add("tab_relsource_unid");
			insertSql = getSubInsertSql(rel, insertSql, jt, uNames, selSql, tabName,"tab_use_scopes,tab_unuse_scopes");
			//复合样式按钮
			insertSql = getSubButtonInsert(rel,insertSql,jt,flushField_subButton);
		}else if(type.equals("showForm")){
			//按钮设置
			insertSql=getSubButtonInsert(rel, insertSql, jt,flushField_subButton);
		}else if(type.equals("form")){
			//表单数据项设置
			selSql="SELECT * FROM ucap_form_item WHERE fitem_form_unid=";
			tabName="ucap_form_item";
			uNames.add("fitem_unid");
			uNames.add("fitem_form_unid");
			uNames.add("fitem_relsource_unid");
			insertSql=getSubInsertSql(rel, insertSql, jt, uNames, selSql, tabName,"");
			//事件配置
			String selSql1="SELECT * FROM ucap_form_event WHERE fevent_form_unid=";
			String tabName1="ucap_form_event";
			List<String> uNames1=new ArrayList<String>();
			uNames1.add("fevent_unid");
			uNames1.add("fevent_form_unid");
			uNames1.add("fevent_relsource_unid");
			insertSql=getSubInsertSql(rel, insertSql, jt, uNames1, selSql1, tabName1,"");
			//外键设置
			String selSql2="SELECT * FROM ucap_form_foreign WHERE foreign_form_unid=";
			String tabName2="ucap_form_foreign";
			List<String> uNames2=new ArrayList<String>();
			uNames2.add("foreign_unid");
			uNames2.add("foreign_form_unid");
			uNames2.add("foreign_foreign_unid");
			uNames2.add("foreign_relation_table");
			uNames2.add("foreign_relsource_unid");
			insertSql=getSubInsertSql(rel, insertSql, jt, uNames2, selSql2, tabName2,"");
			//表单属性配置
			String selSql3="SELECT * FROM ucap_attr_config WHERE attr_cfg_punid=";
			String tabName3="ucap_attr_config";
			List<String> uNames3=new ArrayList<String>();
			uNames3.add("attr_cfg_unid");
			uNames3.add("attr_cfg_punid");
			uNames3.add("attr_cfg_belong_to_app");
			uNames3.add("attr_relsource_unid");
			insertSql=getSubInsertSql(rel, insertSql, jt, uNames3, selSql3, tabName3,"");
			//按钮设置
			insertSql=getSubButtonInsert(rel, insertSql, jt,flushField_subButton);
			
		}
		return insertSql;
	}
	
	/**
	 * 处理具有子表的insert语句
	 * @param rel 存储要处理表的记录集
	 * @param insertSql 存放的list
	 * @param jt 
	 * @param uNames 需要替换unid的字段
	 * @param selSql 所带主键的查询sql
	 * @param tabName
	 * @param flushField 需要清空的字段
	 * @return
	 */
	public List<String> getSubInsertSql(String[][] rel,List<String> insertSql,JdbcTemplate jt,
			List<String> uNames,String selSql,String tabName,String flushField){
		//复制rel的值
		String[][] oldArr = new String[rel.length][rel[0].length];
		for (int n = 0;n<rel.length;n++){
			for (int m = 0;m<rel[0].length;m++){
				oldArr[n][m]=rel[n][m];
			}
		}
		for(int i=1;i<oldArr.length;i++){
			String pkUnid=oldArr[i][0];
			// Example: selSql "SELECT * FROM ucap_form_item WHERE fitem_form_unid=" and key F1
			// give "...fitem_form_unid='F1'".
			String sql=selSql+"'"+escapeSql(pkUnid)+"'";
			String[][] sqlRel = null;
			try {
				sqlRel=jt.queryForArray(sql);
				//更新表单域的关联表达式中的FormId
				if (tabName.equalsIgnoreCase("ucap_form_item")) {
					if(sqlRel!=null&&sqlRel.length>1){
						insertSql=getFieldElementSql(sqlRel,insertSql,jt);
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// Parents without children add nothing.
			if(sqlRel!=null&&sqlRel.length>1){
				insertSql=getRelationInsert(insertSql, uNames, tabName, sqlRel, flushField,jt);
			}
		}
		
		return insertSql;
	}
	
	public List<String> getRelationInsert(List<String> insertSql,List<String> uNames,String tabName,String[][] sqlRel,String flusFfield,JdbcTemplate jt){
		// Splitting an empty flush string gives one empty item, so the length check below is what
		// skips clearing.
		List<String> flushList=new ArrayList<String>();
		flushList=Arrays.asList(flusFfield.trim().split(","));
		for(int k=1;k<sqlRel.length;k++){
			// One fresh id per row; every unmapped id column in that row receives this same value,
			// and column 0 is read as the row's original id.
			String newUnid=ug.getUnid();
			String oldUnid=sqlRel[k][0];
			for(int j=0;j<sqlRel[0].length;j++){
				String fieldName=sqlRel[0][j];
				String unidValue=sqlRel[k][j];
				//字段清空处理
				if (flusFfield!=null && flusFfield.length()>0 ) {
					for (int f = 0;f<flushList.size();f++){
						if(fieldName.equalsIgnoreCase(flushList.get(f))){
							sqlRel[k][j]="";
						}
					}
				}
				for(int v=0;v<uNames.size();v++){
					if(fieldName.equalsIgnoreCase(uNames.get(v))){
						// A button reference ends with its original value in both branches, so the
						// copied sub-button points at the same button.
						if( fieldName.equalsIgnoreCase("sbutton_button_unid")){
							if(!unidMap.containsKey(unidValue)){
								sqlRel[k][j]=unidValue;
							}
						}else if(fieldName.equalsIgnoreCase(uNames.get(v)) 
								&& fieldName.lastIndexOf("_relsource_unid")>-1){
							sqlRel[k][j]=oldUnid;
						}else if(fieldName.equalsIgnoreCase(uNames.get(v)) 
								&& unidValue.length()==32&&unidValue!=null&&!"".equals(unidValue)){
							if(unidMap.containsKey(unidValue)){
								sqlRel[k][j]=unidMap.get(unidValue);
							}else{
								sqlRel[k][j]=newUnid;
								unidMap.put(unidValue, newUnid);
							}
						}
					}
				}
			}
		}
		// Some child tables hold ids in a content column whose meaning depends on a type column;
		// the third argument lists the type codes whose content is remapped.
		if(tabName.equalsIgnoreCase("ucap_compose_form_tab")){
			sqlRel=getContentByTypeRel(sqlRel, "tab_types", "tab_contents","03,01,02" );
		}
		
		else if(tabName.equalsIgnoreCase("ucap_form_item")){
			sqlRel=getContentByTypeRel(sqlRel, "fitem_source_type", "fitem_source","03" );
		}
		
		else if(tabName.equalsIgnoreCase("ucap_form_event")){
			sqlRel=getContentByTypeRel(sqlRel, "fevent_exc_type", "fevent_evalue","03,05" );
		}
		else if(tabName.equalsIgnoreCase("ucap_shortcut")){
			sqlRel=getContentByTypeRel(sqlRel, "shortcut_type", "shortcut_content","03,02,01" );
		}
		
		//处理表单属性配置的语句
		if(tabName.equalsIgnoreCase("ucap_attr_config"))
		{
			getBlobInsertSql(sqlRel,tabName,"attr_cfg_contents",jt);
		}else
		{
			insertSql=getInsertSql(sqlRel, tabName, insertSql,flag);
		}
		
		return insertSql;
	}
	
	/**
	 * 替换sqlRel中需要处理的字段类型
	 * @param sqlRel
	 * @param type 要替换的列
	 * @param contents 要替换的值
	 * @param values 替换的类型值
	 * @return
	 */
	public String[][] getContentByTypeRel(String[][] sqlRel,String type,String contents,String values){
		// Remaps the ids in the contents column only for rows whose type column matches one of the
		// listed codes.
		String[] columnNames=sqlRel[0];
		int typeIndex = ArrayUtils.indexOf(columnNames, type);
		// fevent_etype exists only in event tables; rows whose value is "01" are left unchanged.
		int eTypeIndex = ArrayUtils.indexOf(columnNames, "fevent_etype");
		int contentIndex = ArrayUtils.indexOf(columnNames, contents);
		List<String> valueList=Arrays.asList(values.trim().split(","));
		for(int k=1;k<sqlRel.length;k++){
			String newUnid=ug.getUnid();
			String typeValues=sqlRel[k][typeIndex];
			if(eTypeIndex>-1){
				String eTypeValue=sqlRel[k][eTypeIndex];
				if("01".equals(eTypeValue)){
					continue;
				}
			}
			String contentValues=sqlRel[k][contentIndex];
			List<String> cList=Arrays.asList(contentValues.trim().split(","));
			for(int j=0;j<valueList.size();j++){
				// Matching uses contains, so a type value such as "0305" matches both "03" and
				// "05". Each matching pass rewrites every comma item, and an unmapped item takes
				// this row's newUnid.
				if(typeValues.contains(valueList.get(j))){
					if(cList!=null&&cList.size()>0){
						for(int i=0;i<cList.size();i++){
							String cValue=cList.get(i);
							if(unidMap.containsKey(cValue)){
								sqlRel[k][contentIndex]=sqlRel[k][contentIndex].replace(cValue, unidMap.get(cValue));
							}else{
								sqlRel[k][contentIndex]=sqlRel[k][contentIndex].replace(cValue, newUnid);
								unidMap.put(cValue, newUnid);
							}
						}
					}
				}
			}
		}
		return sqlRel;
	}
	
	/**
	 * 更新表单域的关联表达式中的FormId
	 * @param rel
	 * @return
	 */
	public List<String> getFieldElementSql(String rel[][],List<String> insertSql,JdbcTemplate jt){
		// Builds two OR-joined queries over the given form items: event rows by ievent_show_unid
		// and show rows by show_item_unid. Example with items I1, I2: "ievent_show_unid='I1' OR
		// ievent_show_unid='I2'".
		StringBuffer sbEvent=new StringBuffer();
		StringBuffer sbShow=new StringBuffer();
		sbEvent.append("SELECT * FROM ucap_form_item_event WHERE ");
		sbShow.append("SELECT * FROM ucap_form_item_show WHERE ");
		for(int i=1;i<rel.length;i++){
			String pkUnid=escapeSql(rel[i][0]);
			if(i==rel.length-1){
				sbEvent.append("ievent_show_unid='"+pkUnid+"'");
				sbShow.append("show_item_unid='"+pkUnid+"'");
			}else{
				sbEvent.append("ievent_show_unid='"+pkUnid+"' OR ");
				sbShow.append("show_item_unid='"+pkUnid+"' OR ");
			}
		}
		
		try {
			String relEvent[][]=null;
			String relShow[][]=null;
			relEvent=jt.queryForArray(sbEvent.toString());
			relShow=jt.queryForArray(sbShow.toString());
			if(relEvent!=null&&relEvent.length>1){
				for(int k=1;k<relEvent.length;k++){//替换为新数据
					String newUnid=ug.getUnid();
					String oldUnid="";
					for(int j=0;j<relEvent[0].length;j++){
						String fieldName=relEvent[0][j];
						String unidValue=relEvent[k][j];
						// oldUnid holds the original value of the last id column seen before the
						// relation column, so the result depends on column order.
						if(fieldName.equalsIgnoreCase("ievent_unid")||
								fieldName.equalsIgnoreCase("ievent_show_unid")){
							oldUnid=unidValue;
							if(unidMap.containsKey(unidValue)){
								relEvent[k][j]=unidMap.get(unidValue);
							}else{
								relEvent[k][j]=newUnid;
								unidMap.put(unidValue, newUnid);
							}
						}else if(fieldName.equalsIgnoreCase("ievent_relsource_unid") ){
							relEvent[k][j]=oldUnid;
						}
					}
				}
				insertSql=getInsertSql(relEvent, "ucap_form_item_event", insertSql,flag);
			}
			if(relShow!=null&&relShow.length>1){
				for(int k=1;k<relShow.length;k++){
					String newUnid=ug.getUnid();
					String oldUnid="";
					for(int j=0;j<relShow[0].length;j++){
						String fieldName=relShow[0][j];
						String unidValue=relShow[k][j];
						if( fieldName.equalsIgnoreCase("show_unid")||
								fieldName.equalsIgnoreCase("show_item_unid")||
								fieldName.equalsIgnoreCase("show_form_unid") ){
							oldUnid  = relShow[k][j];
							if(unidMap.containsKey(unidValue)){
								relShow[k][j]=unidMap.get(unidValue);
							}else{
								relShow[k][j]=newUnid;
								unidMap.put(unidValue, newUnid);
							}
						} else if( fieldName.equalsIgnoreCase("show_relsource_unid") ){
							relShow[k][j]=oldUnid;
						}
					}
				}

				insertSql=getInsertSql(relShow, "ucap_form_item_show", insertSql,flag);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return insertSql;
	}
	
	/**
	 * 获取子按钮的insert语句
	 * @param insertSql
	 * @param jt
	 * @param flushField
	 * @return
	 */
	public List<String> getSubButtonInsert(String[][] rel,List<String> insertSql,JdbcTemplate jt,String flushField){
		// Sub-buttons hang off their owner through sbutton_belong_unid; the flush list clears
		// their scope columns.
		String selSql="SELECT * FROM ucap_sub_button WHERE sbutton_belong_unid=";
		String tabName="ucap_sub_button";
		List<String> uNames=new ArrayList<String>();
		uNames.add("sbutton_unid");
		uNames.add("sbutton_button_unid");
		uNames.add("sbutton_belong_unid");
		uNames.add("sbutton_relsource_unid");
		insertSql=getSubInsertSql(rel,insertSql,jt,uNames,selSql,tabName,flushField);
		return insertSql;
	}
	
	/**
	 * 从表中查询所需的记录语句
	 * @param tabName 表名
	 * @param key 主键
	 * @param unid 
	 * @param jt
	 * @param condition 查询条件
	 * @return
	 */
	public String[][] getRecordByUnid(String tabName,String key,String unid,JdbcTemplate jt,String condition){
		String[][] relArr = null;
		// Example: ("ucap_form", "form_belong_to_app", "A", "") gives "SELECT * FROM ucap_form
		// WHERE form_belong_to_app='A'". A condition is appended directly after the closing quote,
		// as "...='A'AND x".
		String sql = "SELECT * FROM "+tabName+" WHERE " + key +"='"+escapeSql(unid)+"'";
		if (StringUtils.isNotEmpty(condition)) {
			sql += "AND "+condition;
		} 
		try {
			relArr = jt.queryForArray(sql);
		} catch (SQLException e) {
			LOG.error(e);
			e.printStackTrace();
		}
		return relArr;
	}
	
	/**
	 * 获取insertSql
	 * @param result
	 * @param tabName 表名
	 * @param insertSql 存储insertSql的list
	 * @param flag 是否复制数据体，为true时需复制
	 * @return
	 */
	public List<String> getInsertSql(String result[][],String tabName,List<String> insertSql,boolean flag){
		// Emits one INSERT per data row, listing every header column and quoting each value as a
		// string literal with quotes doubled. Example: columns (a,b) and row ("x","O'K") give
		// "INSERT INTO t(a,b)VALUES('x','O''K')". When flag is true, app_name and app_display_name
		// of ucap_app get the copy prefix.
		for(int i=1;i<result.length;i++){
			StringBuffer sb=new StringBuffer();
			sb.append("INSERT INTO "+ tabName+"(");
			for(int j=0;j<result[0].length;j++){
				if(j==result[0].length-1){
					sb.append(result[0][j]);
				}else{
					sb.append(result[0][j]+",");
				}
			}
			sb.append(")VALUES(");
			for(int k=0;k<result[0].length;k++){
				if(flag){
					//对应用名称进行处理防止重复
					if(tabName.equalsIgnoreCase("ucap_app") && 
							(result[0][k].equals("app_name") || 
									result[0][k].equals("app_display_name"))){
						if(k==result[0].length-1){
							sb.append("'复制-"+result[i][k].replaceAll("'", "''")+"'");
						}else{
							sb.append("'复制-"+result[i][k].replaceAll("'", "''")+"'"+",");
						}
					}else if(k==result[0].length-1){
						sb.append("'"+result[i][k].replaceAll("'", "''")+"'");
					}else{
						sb.append("'"+result[i][k].replaceAll("'", "''")+"'"+",");
					}
				}else{
					if(k==result[0].length-1){
						sb.append("'"+result[i][k].replaceAll("'", "''")+"'");
					}else{
						sb.append("'"+result[i][k].replaceAll("'", "''")+"'"+",");
					}
				}
			}
			sb.append(")");
			insertSql.add(sb.toString());
		}
		return insertSql;
	}
	
	/**
	 * 处理数据字典的insert语句
	 * @param insertSql
	 * @param jt
	 * @param sSysUnid
	 * @return
	 */
	public List<String> getDictionary(List<String> insertSql,JdbcTemplate jt,String sSysUnid){
		// Dictionary entries are owned by the application directly, so they are copied separately
		// from the element definitions.
		String sql = "SELECT * FROM ucap_dictionary WHERE dictionary_belong_to_app='"+escapeSql(sSysUnid)+"'";
		String[][] rel = null;
		try {
			rel = jt.queryForArray(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(rel!=null && rel.length>1){
			String[] columnNames=rel[0];
			int belongAppIndex=ArrayUtils.indexOf(columnNames, "dictionary_belong_to_app");
			int unidIndex=ArrayUtils.indexOf(columnNames, "dictionary_unid");
			int fUnidIndex=ArrayUtils.indexOf(columnNames, "dictionary_funid");
			int pUnidIndex=ArrayUtils.indexOf(columnNames, "dictionary_punid");
			int allFunidIndex=ArrayUtils.indexOf(columnNames, "dictionary_all_funid");
			int relSourceIndex=ArrayUtils.indexOf(columnNames, "dictionary_relsource_unid");
			int editorsIndex=ArrayUtils.indexOf(columnNames, "dictionary_editors");
			for(int k=1;k<rel.length;k++){
				String belongApp=rel[k][belongAppIndex];
				String unid=rel[k][unidIndex];
				String fUnid=rel[k][fUnidIndex];
				String pUnid=rel[k][pUnidIndex];
				String allFunid=rel[k][allFunidIndex];
				// Relation column keeps the original id, and the editors list is cleared in the
				// copy.
				rel[k][relSourceIndex]=unid;
				rel[k][editorsIndex]="";
				if(unid!=null&&!"".equals(unid)){
					String newUnid=ug.getUnid();
					if(unidMap.containsKey(unid)){
						rel[k][unidIndex]=unidMap.get(unid);
					}else{
						rel[k][unidIndex]=newUnid;
						unidMap.put(unid, newUnid);
					}
				}
				if(pUnid!=null&&!"".equals(pUnid)){
					String newUnid=ug.getUnid();
					// A self-parented entry takes its own new id as parent.
					if(pUnid.equals(unid)){
						rel[k][pUnidIndex]=rel[k][unidIndex];
					}else if(unidMap.containsKey(pUnid)){
						rel[k][pUnidIndex]=unidMap.get(pUnid);
					}else{
						rel[k][pUnidIndex]=newUnid;
						unidMap.put(pUnid, newUnid);
					}
				}
				if(fUnid!=null&&!"".equals(fUnid)){
					String newUnid=ug.getUnid();
					if(unidMap.containsKey(fUnid)){
						rel[k][fUnidIndex]=unidMap.get(fUnid);
					}else{
						rel[k][fUnidIndex]=newUnid;
						unidMap.put(fUnid, newUnid);
					}
				}

				//替换所属应用
				if(belongApp!=null&&!"".equals(belongApp)){
					String newUnid=ug.getUnid();
					if(unidMap.containsKey(belongApp)){
						rel[k][belongAppIndex]=unidMap.get(belongApp);
					}else{
						rel[k][belongAppIndex]=newUnid;
						unidMap.put(belongApp, newUnid);
					}
				}
				

				//处理所有上级结点
				if(allFunid!=null&&!"".equals(allFunid)){
					List<String> cList=Arrays.asList(allFunid.trim().split(","));
					for(int i=0;i<cList.size();i++){
						String cValue = cList.get(i);
						if (cValue != null && !cValue.equals("")) {
							String newId = ug.getUnid();
							if (unidMap.containsKey(cValue)) {
								rel[k][allFunidIndex] = rel[k][allFunidIndex]
										.replace(cValue, unidMap.get(cValue));
							} else {
								rel[k][allFunidIndex] = rel[k][allFunidIndex]
										.replace(cValue, newId);
								unidMap.put(cValue, newId);
							}
						}
					}
				}
			}
			insertSql=getInsertSql(rel, "ucap_dictionary", insertSql,flag);
		}
		
		
		return insertSql;
	}
	
	/**
	 * 复制文件夹内的文件
	 * @param oldPath 源文件夹路径 
	 * @param newPath 目标文件夹路径
	 * @return
	 */
	public boolean copySysHtml(String oldPath,String newPath){ 
		boolean flag = true;
		try { 
			// Creates the whole target folder chain before copying.
			new File(newPath).mkdirs();   
			File f = new File(oldPath); 
			String[] file=f.list(); 
			File temp=null; 
			// list() returns null when the source is not a folder; nothing is copied and true is
			// returned.
			if(file!=null && file.length > 0)
			{ 
				for (int i = 0; i < file.length; i++) {
					if(oldPath.endsWith(File.separator)){ 
						temp=new File(oldPath+file[i]); 
					} else{ 
						temp=new File(oldPath+File.separator+file[i]); 
					} 
					if(temp.isFile()){ 
						String oldFileName = temp.getName();
						String head = "R_";//文件名前缀
						int p = oldFileName.lastIndexOf(".");
						int r = oldFileName.indexOf(head);
						String newFileName="";
						String unidName="";
						String typeName="";
						// Splits the name into id and extension and carries an "R_" prefix over.
						// Example: "R_ABC.html" with ABC mapped to XYZ becomes "R_XYZ.html",
						// "ABC.js" becomes "XYZ.js", and an unmapped "readme.txt" keeps its name.
						if (p>-1) {
							unidName=oldFileName.substring(0,p);
							if (r>-1) {
								unidName=unidName.substring(2,unidName.length());
								newFileName=head;
							}
							typeName = oldFileName.substring(oldFileName.lastIndexOf("."),oldFileName.length());
						}
						FileInputStream input = new FileInputStream(temp); 
						FileOutputStream output=null;
						try {
						if (unidMap.containsKey(unidName)) {
							newFileName+=unidMap.get(unidName);
							output = new FileOutputStream(newPath + "/" +(newFileName.trim()+typeName).toString() ); 
						}else{
							//没有对应新unid的文件按原文件名复制
							output = new FileOutputStream(newPath + "/" + oldFileName.toString());
						}    
						if(null!=output){
							byte[] b = new byte[5120];  
							int len;    
							while((len =input.read(b)) != -1){    
								output.write(b, 0, len);    
							}    
							// The stream is closed again in the finally block; a second close of a
							// FileOutputStream has no effect.
							output.flush();    
							output.close();   
						}
						} finally {
							try {
								if(null!=output){
									output.close();
								}
							} finally {
								input.close();
							}
						}
					} 
					else if(temp.isDirectory()){//如果是子文件夹    
						// Subfolders keep their names and are copied recursively into the matching
						// folder under newPath.
						copySysHtml(oldPath+"/"+file[i],newPath+"/"+file[i]); 
					}    
				} 
			}
		}    
		catch (Exception e) { 
			// The first exception stops the remaining files of this call and the method returns
			// false.
			flag = false;
			System.out.println("复制整个文件夹内容操作出错 "); 
			e.printStackTrace(); 
		}
		return flag;
	} 
	
	/**
	 * 在同一文件夹内按新unid复制属性配置文件
	 * @param filePath
	 * @param fileName
	 * @return
	 */
	public boolean copySysHtml(String filePath,String[][] fileName){ 
		boolean flag = true;
		try { 
			// Works inside one folder: files whose base name equals an attribute config id,
			// ignoring case, are copied beside the original under the mapped id. Example: "C1.xml"
			// with C1 mapped to C9 gives "C9.xml"; an unmapped id opens no output and nothing is
			// written.
			new File(filePath).mkdirs();   
			File f = new File(filePath); 
			String[] file=f.list(); 
			File temp=null; 

			for (int i = 0; i < file.length; i++) { 
				if(filePath.endsWith(File.separator)){
					temp=new File(filePath+file[i]); 
				} else{
					temp=new File(filePath+File.separator+file[i]); 
				} 
				if(temp.isFile()){ 
					String oldFileName = temp.getName();
					int p = oldFileName.lastIndexOf(".");
					String newFileName="";
					String unidName="";
					String typeName="";
					if (p>-1) {
						unidName=oldFileName.substring(0,p);
						typeName = oldFileName.substring(oldFileName.lastIndexOf("."),oldFileName.length());
					}
					// fileName row 0 is the header, so matching starts at row 1.
					for (int n = 1;n<fileName.length;n++){
						if ( unidName.equalsIgnoreCase(fileName[n][0] ) ) {
							FileInputStream input = new FileInputStream(temp); 
							FileOutputStream output=null;
							try {
							if (unidMap.containsKey(unidName)) {
								newFileName=unidMap.get(unidName);
								output = new FileOutputStream(filePath + "//" + (newFileName+typeName).toString() ); 
							}    
							if(null!=output){
								byte[] b = new byte[5120];  
								int len;    
								while((len =input.read(b)) != -1){    
									output.write(b, 0, len);    
								}    
								output.flush();    
								output.close();   
							}
							} finally {
								try {
									if(null!=output){
										output.close();
									}
								} finally {
									input.close();
								}
							}
						}
					}
				}
				else if(temp.isDirectory()){//如果是子文件夹    
					// Subfolders are searched with the same id list.
					copySysHtml(filePath+"//"+file[i],fileName);
				}    
			} 
		} 
		catch (Exception e) { 
			flag = false;
			System.out.println("复制整个文件夹内容操作出错 "); 
			e.printStackTrace(); 
		}
		return flag;
	} 
	
	/**
	 * 复制流程图数据并插入新应用的库中
	 * @param tabName
	 * @param keyName
	 * @param sSysUnid
	 */
	public void getFlowInsertSql(String tabName, String keyName, String sSysUnid) {
		// The new application id must already be in unidMap; it selects the target database below.
		String newSysUnid = unidMap.get(sSysUnid);
		// Rows are read from the source application's database; the connection is closed in the
		// outer finally.
		JdbcTemplate jtOld = JDBCTool.getAppDBTool(sSysUnid); //获取当前系统的JdbcTemplate对象
		jtOld.open();
		jtOld.setAutoCommit(false);
		try {
		JdbcTemplate jtl = null; // 新系统的JdbcTemplate对象
		// When both applications' pools point at the same URL and user, flow ids and parent ids
		// are remapped so the copies get their own ids; otherwise the original flow ids are kept.
		// The call also resets oldRoleAppUnid to "".
		Boolean flag = isSameProxool(sSysUnid,newSysUnid,"");
		String[][] flowRel = this.getRecordByUnid(tabName, keyName, sSysUnid,jtOld,"");
		List<String> insertSql = new ArrayList<String>();
		
		if (flowRel != null && flowRel.length > 1) {
			String[] columnNames = flowRel[0];
			int unidIndex = ArrayUtils.indexOf(columnNames, "flow_unid");
			int formIdIndex = ArrayUtils.indexOf(columnNames, "flow_formid");
			int appIndex = ArrayUtils.indexOf(columnNames, "flow_belong_to_app");
			int contentIndex = ArrayUtils.indexOf(columnNames, "flow_content");
			int moduleIndex = ArrayUtils.indexOf(columnNames, "flow_belong_to_module");
			int nameIndex = ArrayUtils.indexOf(columnNames, "flow_name");
			int useIndex = ArrayUtils.indexOf(columnNames, "flow_use_scopes");
			int subIndex = ArrayUtils.indexOf(columnNames, "flow_issubflow");
			int sortIndex = ArrayUtils.indexOf(columnNames, "flow_sort");
			int deptIndex = ArrayUtils.indexOf(columnNames, "flow_belong_dept");
			int punidIndex = ArrayUtils.indexOf(columnNames, "flow_punid");

			for (int k = 1; k < flowRel.length; k++) {
				String belongApp = flowRel[k][appIndex];
				String unid = flowRel[k][unidIndex];
				String formId = flowRel[k][formIdIndex];
				String content = flowRel[k][contentIndex] ;
				// A null flow body is treated as empty text, so the parsing and byte length below
				// still work on it.
				if (content==null) {
					content = "";
				}
				String module = flowRel[k][moduleIndex];
				if(flag){
				if (unid != null && !unid.equals("")) {
					if (unidMap.containsKey(unid)) {
						flowRel[k][unidIndex] = unidMap.get(unid);
					} else {
						String newUnid = ug.getUnid();
						flowRel[k][unidIndex] = newUnid;
						unidMap.put(unid, newUnid);
					}
				}
				if(punidIndex >=0 ) 
				{
					String punid = flowRel[k][punidIndex];
					if(StringUtils.isNotEmpty(punid))
					{
						if (unidMap.containsKey(punid)) 
						{
							flowRel[k][punidIndex] = unidMap.get(punid);
						} else
						{
							String newPunid = ug.getUnid();
							flowRel[k][punidIndex] = newPunid;
							unidMap.put(punid, newPunid);
						}
					}
				}
				}
				if (formId != null && !formId.equals("")) {
					if (unidMap.containsKey(formId)) {
						flowRel[k][formIdIndex] = unidMap.get(formId);
					} else {
						String newUnid = ug.getUnid();
						flowRel[k][formIdIndex] = newUnid;
						unidMap.put(formId, newUnid);
					}
				}
				// A module reference changes only when the module was already mapped.
				if (module != null && !module.equals("")) {
					if (unidMap.containsKey(module))
					{		
						flowRel[k][moduleIndex] = unidMap.get(module);
					}
				}

				if (belongApp != null && !belongApp.equals("")) {
					String newUnid = ug.getUnid();
					if (unidMap.containsKey(belongApp)) {
						flowRel[k][appIndex] = unidMap.get(belongApp);
					} else {
						flowRel[k][appIndex] = newUnid;
						unidMap.put(belongApp, newUnid);
					}
				}
				//工作流部分的解析
				InputStream inputStream = new ByteArrayInputStream(content.getBytes());// 设置流程图的输入流
				Flow fw = new Flow(inputStream);
				String flowId = fw.getId();
				String flowFormId = fw.getFormid();
				String belongToApp = fw.getBelongToApp();
				String itemTitleName = fw.getItemTitleName();
				String belongToModule = fw.getBelongToModule();
				String flowPunid = fw.getPunid();

				if(flag)
				{
				if(StringUtils.isNotEmpty(flowId))
				{
					if(unidMap != null){
						if(unidMap.get(flowId) != null){
							content = content.replace(flowId, unidMap.get(flowId));
						}
					}
				}
				if(StringUtils.isNotEmpty(flowPunid))
				{
					if(unidMap != null){
						if(unidMap.get(flowPunid) != null){
							content = content.replace(flowPunid, unidMap.get(flowPunid));
						}
					}
				}
				}
				
				if (flowFormId != null && !flowFormId.equals("")) {
					if(unidMap != null){
						if(unidMap.get(flowFormId) != null){
							content = content.replace(flowFormId, unidMap.get(flowFormId));
						}
					}
				}
				
				if (belongToApp != null && !belongToApp.equals("")) {
					if(unidMap != null){
						if(unidMap.get(belongToApp) != null){
							content = content.replace(belongToApp, unidMap.get(belongToApp));
						}
					}
				}
				
				if (belongToModule != null && !belongToModule.equals("")) {
					if(unidMap != null){
						if(unidMap.get(belongToModule) != null){
							content = content.replace(belongToModule, unidMap.get(belongToModule));
						}
					}
				}
				
				if (itemTitleName != null && !itemTitleName.equals("")) {
					if(unidMap != null){
						if(unidMap.get(itemTitleName) != null){
							content = content.replace(itemTitleName, unidMap.get(itemTitleName));
						}
					}
				}

				// Node scan gathers form ids and actions, and in transition conditions takes the
				// 32 characters after the "$#@!~" marker as a field id to remap.
				Map fwnd = fw.getNodes(); // key 节点ID. value FlowNode对象
				
				List<String> sList = new ArrayList<String>(); //存放表单unid
				List<Action> bList = new ArrayList<Action>();// 存放按钮
				for (Iterator<?> it = fwnd.keySet().iterator(); it.hasNext();) {
					FlowNode fn = (FlowNode) fwnd.get(it.next());
					String nodeFormId = fn.getFormid();// 获取节点表单ID
					if (nodeFormId != null && !nodeFormId.equals("")) {
						sList.add(fn.getFormid()) ;
					}
					List bl = fn.getActions();
					if (bl != null && bl.size() > 0) {
						bList.addAll(bl);
					}
					List<Transition> transitionsList = fn.getTransitions();
					if (transitionsList != null && transitionsList.size() > 0) {
						for (Transition t : transitionsList) {
							List conditionList = t.getCondition();
							if (conditionList != null && conditionList.size() >= 1) {
								for(int i = 0 ;i<conditionList.size();i++)
								{
									String str = conditionList.get(i).toString();
									if(str.indexOf("$#@!~")>-1)
									{
										str= StringUtils.substringAfter(str,"$#@!~"); //从表单域的unid中提取
										str = str.substring(0, 32);
										String newStr = unidMap.get(str);
										if(StringUtils.isNotEmpty(newStr))
										{
											content = content.replace(str, newStr);
										}
									}
								}
							}
						}
					}
				}
				// Form ids found in nodes are replaced only when mapped; unmapped ones stay as in
				// the source.
				for (int j = 0; j < sList.size(); j++) {
					String formUnid = sList.get(j);
					String newFormUnid = unidMap.get(formUnid);
					if (newFormUnid != null && !newFormUnid.equals("")) {
						content = content.replace(formUnid, newFormUnid);
					}
				}

				// Action ids and, for conditions of type "1", the "@@@@"-separated items that
				// start with the marker are remapped in the text.
				for (int j = 0; j < bList.size(); j++) {// actions的处理
					Action but = bList.get(j);
					String butId = but.getId();
					if (unidMap.containsKey(butId)) {
						content = content.replace(butId, unidMap.get(butId));
					}
					List c = but.getConditions();
					if (c != null && c.size() > 0) {
						for (int n = 0; n < c.size(); n++) {
							Condition cd = (Condition) c.get(n);
							String type = cd.getConditionType();
							if (type.equals("1")) {
								String val = cd.getContent();
								List list = Arrays.asList(val.split("@@@@"));//处理带$#@!~的条件；
								if(list!=null&&list.size()>0){
									for(int i=0;i<list.size();i++){
										String cond = list.get(i).toString();
										if(cond.startsWith("$#@!~")){
											int start = "$#@!~".length();
											String fUnid = cond.substring(start, cond.length());
											if (unidMap.containsKey(fUnid)) {
												content = content.replace(fUnid,unidMap.get(fUnid));
											}
										}
									}
								}
							}

						}
					}
				}

				//处理完的content重新插入流程表；
				String sql = PicServletUtil.getInsertSql(flowRel, k);
				ByteArrayInputStream stream = new ByteArrayInputStream(content.getBytes());
				try {
					jtl = JDBCTool.getAppDBTool(newSysUnid);
					jtl.open();
					jtl.setAutoCommit(false);
					jtl.prepareStatement(sql);
					jtl.setBinaryStream(1, stream, content.getBytes().length);
					jtl.executeUpdate();
					jtl.commit();
				} catch (SQLException e) {
					// A failed insert is rolled back and aborts the copy; rows already committed
					// stay.
					jtl.rollback();
					jtl.close();
					e.printStackTrace();
					throw new RuntimeException(e);
				}finally{
					jtl.close();
				}
			}
		}
		} finally {
			jtOld.close();
		}

	}
	
	/**
	 * 生成复制后应用所需的建表语句
	 * @param appId 源应用unid
	 * @param newAppId 新应用unid
	 * @return
	 */
	public List<String> buildTalbeAndView(String appId,String newAppId)throws CopyException{
		List<String> listSqls = null;
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		JdbcTemplate newAppJt = null;
		
		// Forms owned by the source application plus a fixed set of forms that is always included.
		String selectSql ="select form_unid from ucap_form where form_belong_to_app='"+escapeSql(appId)+"'";
				//固定加入的表单
				selectSql += " or form_unid in('0F5E308DAC374F8FDB00C9D30FBFA9C7','4565A3BA4925F6A8083E068B88B31445'";
				selectSql += ",'1235A3BA4925F6A8083E068B88B31445','7415A3BA4925F6A8083E068B88B31445','8955A3BA4925F6A8083E068B88B31445','5645A3BA4925F6A8083E068B88B31445'";
				selectSql += ",'9EA80039761D4ED90051205D000A0A0F','864635D2E6524B5F1A689286DB0F8E86')";
		try {
			jt.open();
			String[][] rs = jt.queryForArray(selectSql);
			//获取表单资源
			ResourceContext rc = ResourceContext.newInstance();
			ResourceCache cache = rc.getResourceCache("form");
			// The new application's connection is given to DBTableStructure, which builds the
			// create-table statement for each form read from the form cache.
			newAppJt = JDBCTool.getAppDBTool(newAppId);
			if (newAppJt == null) {
				throw new CopyException("无法获取复制后系统的数据库连接对象，所以无法进行数据表的复制！");
			}
			newAppJt.open();
			DBTableStructure dbTable = new DBTableStructure(newAppJt);
			if(rs!=null && rs.length>1){
				for (int i = 1; i < rs.length; i++) {
					String formId = rs[i][0];
					if(!StringUtils.isEmpty(formId)) {
						Form form = (Form) cache.getResource(formId);
						String createTableSql = dbTable.buildCreateTableSQL( form );
						
						// The list is created on the first form, so null is returned when no form
						// id is found.
						if (listSqls == null) {
							listSqls = new ArrayList<String>();
						}
						
						listSqls.add(createTableSql);
					}
				}
				
				return listSqls;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw new CopyException(e);
		}catch (ResourceException e) {
			e.printStackTrace();
			throw new CopyException(e);
		}catch (Exception e) {
			e.printStackTrace();	
			throw new CopyException(e);
		}
		finally
		{
			// Both connections are closed whether the build succeeds or fails.
			if(jt != null)
			{
				jt.close();
			}
			if(newAppJt != null)
			{
				newAppJt.close();
			}
		}
		
		return listSqls;
	}
	
	/**
	 * 判断新旧系统的数据库连接池是否指向同一个库（连接地址和用户相同）
	 * @param oldSysUnid 源系统unid
	 * @param newSysUnid 新系统unid
	 * @param oldRoleAppUnid 角色树中应用节点所属的应用
	 * @return
     */
	public boolean isSameProxool(String oldSysUnid,String newSysUnid,String oldRoleAppUnid)
	{
		// Stores the role application argument for putRoleUnidToMap before comparing pools.
		this.oldRoleAppUnid =oldRoleAppUnid;
		Boolean rel = false;
		// Pools are looked up by alias equal to the application id, in the default pool file.
		Proxools ps = Proxools.getInstance(Proxools.DEFAULT_FILE_NAME);
		Proxool plOld = ps.getProxoolByAlias(oldSysUnid);
		String oldUrl = "";
		String oldUser = "";
		if(plOld != null)
		{
			oldUrl = plOld.getDriverUrl().trim().toLowerCase();
			// The first driver property's value is taken as the database user.
			DriverPropertie oldPro = (DriverPropertie)plOld.getDriverProperties().get(0);
			oldUser = oldPro.getValue();
		}
		
		Proxool plNew = ps.getProxoolByAlias(newSysUnid);
		String newUrl = "";
		String newUser = "";
		if(plNew != null)
		{
			newUrl =  plNew.getDriverUrl().trim().toLowerCase();
			DriverPropertie newPro = (DriverPropertie)plNew.getDriverProperties().get(0);
			newUser = newPro.getValue();
		}
		
		// URL and user are compared ignoring case. When neither pool exists both sides are empty
		// strings, so the result is true.
		if(oldUrl.equalsIgnoreCase(newUrl) && oldUser.equalsIgnoreCase(newUser))
		{
			rel = true;
		}
		
		return rel;
	}
	/**
	 * 导BLOB类型数据的insertSql,需要替换为流的方式
	 * 
	 * @param sqlRel 表包含的所有数据
	 * @param jt
	 */
	public void getBlobInsertSql(String[][] sqlRel,String tabName,String blobField,JdbcTemplate jt){
		// Builds an INSERT that puts "?" in the blob column and quoted literals elsewhere, then
		// runs it at once on jt with the blob text bound as bytes in parameter 1; a failing row is
		// logged and the next row still runs.
		String[] colmnsNames = sqlRel[0];
		int blobIndex = ArrayUtils.indexOf(colmnsNames, blobField);
		for (int i = 1; i < sqlRel.length; i++) {
			String blobContent=sqlRel[i][blobIndex];//获取BLOB字段的值;
			StringBuffer sb = new StringBuffer();
			sb.append("INSERT INTO " + tabName + "(");
			for (int j = 0; j < sqlRel[0].length; j++) {
				if (j == sqlRel[0].length - 1) {
					sb.append(sqlRel[0][j]);
				} else {
					sb.append(sqlRel[0][j] + ",");
				}
			}
			sb.append(")VALUES(");
			for (int k = 0; k < sqlRel[0].length; k++) {
				String fieldName = sqlRel[0][k];
				if (fieldName.equalsIgnoreCase(blobField)){
					if (k == sqlRel[0].length - 1) {
						sb.append("?");
					} else {
						sb.append("?"+ ",");
					}
				}
				else {
					if (k == sqlRel[0].length - 1) {
						sb.append("'" + sqlRel[i][k].replaceAll("'", "''") + "'");
					} else {
						sb.append("'" + sqlRel[i][k].replaceAll("'", "''") + "'" + ",");
					}
				}
			}
			sb.append(")");
			ByteArrayInputStream stream = new ByteArrayInputStream(blobContent.getBytes());
			String sql =sb.toString();
			try {
				jt.prepareStatement(sql);
				jt.setBinaryStream(1, stream, blobContent.getBytes().length);
				jt.executeUpdate();
			} catch (SQLException e) {
				LOG.error(e);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * sql语句查询
	 * @param jt
	 * @return
	 */
	public String[][] getRecordByStr(String sql,JdbcTemplate jt){
		// Returns null when the query fails, which callers treat as no rows.
		String[][] relArr = null;
		try {
			relArr = jt.queryForArray(sql);
		} catch (SQLException e) {
			LOG.error(e);
			e.printStackTrace();
		}	
		return relArr;
	}
	
	/**
	 * 判断记录的类型字段是否为公共类型（03）
	 */
	private boolean isPublicType(String unid,JdbcTemplate jt,String tableName,String keyFieldName,String primaryFieldName){
		// True only when exactly one row is found and its type is "03", ignoring case; no row,
		// several rows or a query error give false.
		boolean flag = false;
		String sql = "SELECT "+ keyFieldName +" FROM " + tableName + " WHERE " + primaryFieldName + " = '" + escapeSql(unid) + "'";
		try {
			String[][] result = jt.queryForArray(sql);
			if(result != null){
				if(result.length == 2){
					String type = result[1][0];
					if(StringUtils.isNotEmpty(type) && type.equalsIgnoreCase("03")){
						flag = true;
					}
				}
			}
		} catch (SQLException s) {
			s.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * 判断节点是否应用功能节点
	 * @param sSysUnid 应用UNID
	 * @param sRoleFUnid 应用角色FUNID
	 * @param sRoleAppUnid 应用角色所属应用UNID
	 * @param sRoleUnid 应用角色UNID
	 * @return
	 */
	private boolean isFNode(String sSysUnid,String sRoleFUnid,String sRoleAppUnid, String sRoleUnid)
	{
		// True only for a node with no parent functional id that belongs to the given application.
		boolean isFNode = false;//是否应用功能节点
		//判断是否应用角色树里应用节点
		if(StringUtils.isEmpty(sRoleFUnid) && sRoleAppUnid.equals(sSysUnid))
		{
			isFNode = true;
		}
		return isFNode;
	}
	
	/**
	 * 不复制数据体时，把当前应用的顶层角色对应到角色树中应用节点的顶层角色
	 * @param jt
	 * @param sSysUnid
	 */
	private void putRoleUnidToMap(JdbcTemplate jt,String sSysUnid) 
	{
		 // Top-level roles, those with a null role_funid, of the source application and of the
		 // role application.
		 String roleSql = "SELECT role_unid,role_belong_to_app FROM ucap_role " +
		 		"WHERE (role_belong_to_app='"+ escapeSql(oldRoleAppUnid)+ "' OR role_belong_to_app='"+escapeSql(sSysUnid)+"') AND role_funid is null";
		try 
		{
			String[][] roleArr = jt.queryForArray(roleSql);
			String sRoleUnid = "";
			String gRoleUnid = "";
			if(roleArr != null && roleArr.length > 1)
			{
				// The last source-application row and the last other-application row win. The
				// source role is mapped to the other role, or to "" when none was found, which
				// parseElement's role branch then replaces with a new id.
				for(int i = 1; i < roleArr.length; i++)
				{
					String belongApp = roleArr[i][1];
					if(belongApp.equals(sSysUnid))
					{
						sRoleUnid = roleArr[i][0];
					}else
					{
						gRoleUnid = roleArr[i][0];
					}
				}
				unidMap.put(sRoleUnid, gRoleUnid);
			}			
		}catch (SQLException s) 
		{
			s.printStackTrace();
		}
	}
	
	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String escapeSql(String value) {
		// Example: O'K becomes O''K; null passes through as null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * 获取表单路径上的表单id
	 */
	public String getOtherHtml(String otherHtml){
		// Returns the file name without directory and extension. Example: "sub/R_ABC.html" with
		// separator "/" gives "R_ABC"; the name is cut at its first dot.
		int lastSign = otherHtml.lastIndexOf(File.separator);
		String htmlAllName = "";
		String htmlName = "";
		if (lastSign > -1) {
			htmlAllName = otherHtml.substring(lastSign,otherHtml.length());
			htmlName = htmlAllName.substring(1,htmlAllName.indexOf("."));
		}else{
			htmlAllName = otherHtml.substring(0,otherHtml.length());
			htmlName = htmlAllName.substring(0,htmlAllName.indexOf("."));
		}
		return htmlName;
	}
	
	/**
	 * 与应用中有关的其它表单不在应用表单的文件夹中时复制出来
	 */
	public void copyOtherHtml(String sSysUnid){
		Iterator it = this.otherHtmlMap.keySet().iterator();
		// Target folder of the copied application; each recorded form page is copied into it under
		// its new id.
		String newfoldPath = getNewSysFilePath(sSysUnid);
		while (it.hasNext()) {
			String key = it.next().toString();// 取得KEY值，这里是表单的ID
			String oldHtmlPath = this.otherHtmlMap.get(key);// 取得VALUE值,这里是复制前的表单路径;
			// 获取文件名的缩写
			String oldHtmlName = getOtherHtml(oldHtmlPath);
			if (oldHtmlName.indexOf("R_") > -1) {
				oldHtmlName = oldHtmlName.substring(2,oldHtmlName.length());
			}
			// 新路径;
			String newHtmlPath = oldHtmlPath.replace(oldHtmlName, key);
			oldHtmlPath = filePath + File.separator + oldHtmlPath;
			newHtmlPath = newfoldPath + File.separator + newHtmlPath;
			copyFile(oldHtmlPath, newHtmlPath,newfoldPath);
		}
	}
	
	/**
	 * 复制单个文件，目标文件已存在时不复制
	 * @param oldPath String 原文件路径 如：c:/fqf.txt
	 * @param newPath String 复制后路径 如：f:/fqf.txt
	 * @param newFolderPath String 复制后的文件夹
	 */
	public void copyFile(String oldPath, String newPath,String newFolderPath) {
		try { 
			int bytesum = 0; 
			int byteread = 0; 
			//判断是否有这个复制后的文件夹
			File newFolder=new File(newFolderPath);
			// Creates only the last folder level; parent folders must exist.
			if(!newFolder .exists())
			{
				newFolder.mkdir();
			}
			//判断复制前的文件在不在
			File oldfile= new File(oldPath);
			File newfile = new File(newPath);
			// An existing target is left untouched, for example one copySysHtml already wrote
			// under the same new name.
			if(newfile.exists()){
				return ;
			}
			// A missing source file is skipped without error.
			if (oldfile.exists()) { //文件存在时 
				InputStream inStream = new FileInputStream(oldPath); //读入原文件 
				try {
				FileOutputStream fs = new FileOutputStream(newPath); 
				try {
				byte[] buffer = new byte[5120]; 
				while ( (byteread = inStream.read(buffer)) != -1) { 
					bytesum += byteread; //字节数 文件大小 
					fs.write(buffer, 0, byteread); 
				} 
				fs.flush();
				} finally {
				fs.close();
				}
				} finally {
				inStream.close(); 
				}
			} 

		} 
		catch (Exception e) { 
			// Errors are printed and swallowed, so the caller learns nothing of a failed copy.
			System.out.println("复制单个文件操作出错 "); 
			e.printStackTrace(); 

		} 

	} 
}
