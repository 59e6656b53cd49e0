/*
 * Reads and writes rows of the UCAP_MANAGER table, which link into a tree through manager_funid,
 * and turns them into tree data for the user interface. getUIJson returns one level of children,
 * and getManagersJson returns the whole tree under the platform node. Both turn rows into
 * UIManagers with translateArrayToUIList, drop items the session user may not see with
 * filterManagers, then let getManagers mark leaves or attach children, all on one JdbcTemplate
 * that the calling method opens and closes. The other methods map rows to Managers beans and
 * build, without running, the SQL to insert, update, copy or delete an item and the items beneath
 * it. The copy and delete walks only go down through items whose source type is "02".
 */
package com.pelnetro.ucap.manager;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.frame.util.BeanManager;
import com.pelnetro.ucap.function.copy.DeleteAppManager;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.authorized.app.App;
import com.pelnetro.ucap.platform.authorized.app.AppManager;
import com.pelnetro.ucap.platform.cache.user.User;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.UNIDGenerate;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds only static methods. The public methods that take a JdbcTemplate never open or close it;
 * getUIJson and getManagersJson open and close their own.
 */
public class ManagersManager {
    
    private static final Log LOG = LogFactory.getLog(ManagersManager.class);

    /**
     * Table name that getInsertSql passes to BeanManager together with UCAP_MANAGER_PREFIX, the
     * prefix shared by this table's column names such as manager_unid.
     */
    public static final String UCAP_MANAGER = "UCAP_MANAGER";
    
    public static final String UCAP_MANAGER_PREFIX = "manager_";
    
    /**
     * Permission table: each row pairs a popedom_owner with a popedom_resource holding a manager
     * unid. filterManagers matches owners against the user's unid, department, posts and roles,
     * and getManagersJson reads the resources of one role.
     */
    public static final String UCAP_POPEDOM = "UCAP_POPEDOM";
   
    
    /**
     * Key in the argsMap handed through the tree helpers. The value "true" makes filterManagers
     * run at every level, and "false" shows every item.
     */
    public static final String ISFILTER = "isFilter";
    
    /**
     * SQLKEY and IDMAPKEY are the keys of the map returned by copyManagers: the list of insert
     * statements, and the map from each old unid to its new one.
     */
    public static final String SQLKEY = "sql";//复制
    
    public static final String IDMAPKEY = "idMap";//复制

    /**
     * manager_funid of the top-level items that getManagersJson loads under its "平台" root node.
     */
    public static final String PLATFORMUNID = "3B4CAAB2242C0CAC6608DDF7C86110AC";//平台的管理项Unid
    
    /**
     * Role unid that turns filtering off in getUIJson when it occurs anywhere in the user's roles
     * string.
     */
    public static final String ADMINROLEUNID = "015C4D7E257F5EAF7CCDF46AE0FE35BD";//管理员角色Unid
    
    /**
     * <p>Function: getUIJson</p>
     * <p>Description:获取管理项树数据</p>
     * @param	funid---节点值；
     * 		  session --session、
     * 		  belongToAppId---app 管理项Id
     * 		  belongToModuleId ---模块
     * @return
     * @return String json串
     */
    public static String getUIJson(String funid,Session session,String belongToAppId,String belongToModuleId){
        String sql = "";
        // An empty funid asks for top-level items, which are stored with an empty or null
        // manager_funid. Unlike the child query, this query has no ORDER BY.
        if(StringUtils.isEmpty(funid)){//功能节点Id为空
            sql = "SELECT * FROM UCAP_MANAGER WHERE manager_funid='' OR manager_funid IS NULL";
        }else{ 
        	// escapeSql doubles single quotes, so the id cannot end the quoted literal early.
        	sql = new StringBuilder("SELECT * FROM UCAP_MANAGER WHERE manager_funid='")
                .append(StringEscapeUtils.escapeSql(funid)).append("' ORDER BY manager_sort").toString();
        }
        UIManagers uIManagers = new UIManagers();
        JdbcTemplate jt = null;
        try{
            jt = JDBCTool.getPlatformDBTool();
            jt.open();
            List<UIManagers> uiManagersList = null;
            // queryForArray yields the column names in row 0 and one row per record after it. The
            // translate methods read the header row to find each column.
            String[][] rs = jt.queryForArray(sql);
            //生成所有的管理项，并与应用关联
            uiManagersList = translateArrayToUIList(rs,belongToAppId,belongToModuleId,"");
            //获取当前session用户
            User user = session.getUser();
            //存储过滤条件
            Map<String,String> argsMap = new HashMap<String,String>();
            // Filtering is on by default. Roles are one comma-joined string, so indexOf is a
            // substring test for the admin role.
            argsMap.put(ISFILTER, "true");
            	if(user.getRoles().indexOf(ADMINROLEUNID)!=-1){
                argsMap.put(ISFILTER, "false");
            }
            String deptId = "";

            // For status 2, marked as part-time in the comment, the administrative department is
            // matched instead of the effective one.
            if (user.getUserStatus() == 2) {// 兼职人员
                // (兼职人员获取行政部门ID)
                deptId = user.getEffectiveAdminDept();
            } else {
                deptId = user.getEffectiveDept();
            }
            //特殊用户，角色字符串
            String[] arr = {user.getUnid(),deptId,
                            user.getPosts(),user.getRoles()};
            // Posts and roles may each hold several comma-separated ids, so joining the four
            // values and splitting again flattens them into one id list. For example, U1, D1, "P1,
            // P2" and R1 join to "U1,D1,P1, P2,R1", lose the space, and split into [U1, D1, P1,
            // P2, R1].
            String temp =StringUtils.deleteWhitespace(StringUtils.join(arr, ","));
            String[] userArray = temp.split(",");
            //过滤处理出当前用户拥有权限的管理项
            if("true".equals(argsMap.get(ISFILTER)) && uiManagersList!=null && uiManagersList.size()>0){
            	// Filtering runs before getManagers, so leaf flags are computed only for the items
            	// the user keeps.
            	uiManagersList = filterManagers(uiManagersList,user,jt,argsMap,userArray);
            }
            //设置各管理项是否为叶子节点
            if(uiManagersList!=null && uiManagersList.size()>0){
                // Non-recursive mode: each kept item's children are queried only to set its leaf
                // flag, and are not attached, so the JSON holds this one level.
                getManagers(uiManagersList,jt,argsMap,user,userArray,false,belongToAppId,belongToModuleId,"");
            }
            if(uiManagersList !=null && uiManagersList.size()>0){
                uIManagers.setUiManagers(uiManagersList);
            }
        }catch(Exception e){
            LOG.error(e);
            e.printStackTrace();
        }finally{
            jt.close();
            jt=null;
        }
        JsonConfig jConfig = new JsonConfig();
        
        // Leaves checked and the nested uiManagers list out of each item's JSON, so the array
        // holds flat nodes for this level.
        String[] excludes= {"checked","uiManagers"};
        JsonUtil.excludesProperty(jConfig, excludes);
        return JSONArray.fromObject(uIManagers.getUiManagers(),jConfig).toString();//构造目录树文本
    }
    /**
     * <p>Function: getManagersJson</p>
     * <p>Description:角色对应资源授权，加载管理项树</p>
     * @param	session：session   roleid:角色Id
     * @return String json
     */
    public static String getManagersJson(Session session,String roleId){
        UIManagers uiManagers = new UIManagers();
        // Root node wrapping the platform's items. Its leaf flag is set below from whether any
        // items remain after filtering.
        uiManagers.setText("平台");
        JdbcTemplate jt = null;
        try{
            jt = JDBCTool.getPlatformDBTool();
            jt.open();
            // PLATFORMUNID is a constant, so it goes into the SQL without escaping.
            String sql = "SELECT * FROM UCAP_MANAGER WHERE manager_funid ='"+PLATFORMUNID+"'";        
            List<UIManagers> managersList = null;
            String[][] rs = jt.queryForArray(sql);
            String popedomSql = new StringBuilder("SELECT popedom_resource FROM ")
                .append(UCAP_POPEDOM)
                .append(" WHERE popedom_owner ='")
                .append(StringEscapeUtils.escapeSql(roleId))
                .append("'").toString();
            String[][] popedomRs = jt.queryForArray(popedomSql);
            // Builds a comma-terminated list of every resource granted to roleId; for example,
            // rows M1 and M2 give "M1,M2,". translateArrayToUIList marks an item checked when its
            // unid occurs in this string.
            String popedomResource = "";
            if(rs!=null && popedomRs.length>1){
                for(int i=1; i<popedomRs.length;i++){
                    popedomResource =new StringBuilder(popedomResource).append(popedomRs[i][0]).append(",").toString();
                }
            }
            managersList = translateArrayToUIList(rs,"","",popedomResource);
            //获取当前session用户
            User user = session.getUser();
            String deptId = "";

            if (user.getUserStatus() == 2) {// 兼职人员
                // (兼职人员获取行政部门ID)
                deptId = user.getEffectiveAdminDept();
            } else {
                deptId = user.getEffectiveDept();
            }
            //特殊用户，角色字符串
            String[] arr = {user.getUnid(),deptId,
                    user.getPosts(),user.getRoles()};
            String temp =StringUtils.deleteWhitespace(StringUtils.join(arr, ","));
            String[] userArray = temp.split(",");
            //存储过滤条件
            Map<String,String> argsMap = new HashMap<String,String>();
            argsMap.put(ISFILTER, "true");
            // Here filtering is turned off by being an admin of the platform app, not by the admin
            // role tested in getUIJson.
            if(IsAppAdmin(user,App.PLATFORM_APP_UNID,jt)){
                argsMap.put(ISFILTER, "false");
            }
            if("true".equals(argsMap.get(ISFILTER)) && managersList!=null && managersList.size()>0){
                managersList = filterManagers(managersList,user,jt,argsMap,userArray);
            }
            if(managersList!=null){
                // Recursive mode: every level is queried, filtered and attached as children. This
                // loads the whole tree in one call, carrying the role's checked marks at every
                // depth.
                getManagers(managersList,jt,argsMap,user,userArray,true,"","",popedomResource);
            }
            if(managersList!=null && managersList.size()>0){
                uiManagers.setLeaf(false);
                uiManagers.setUiManagers(managersList);
            }else{
                uiManagers.setLeaf(true);
            }
        }catch(Exception e){
            LOG.error(e);
            e.printStackTrace();
        }finally{
            jt.close();
            jt=null;
        }
        JsonConfig jConfig = new JsonConfig();
        // Renames uiManagers to children in the output and keeps checked, giving a nested tree
        // with grant marks.
        String[] nameArr = {"uiManagers"};
        String[] newNameArr = {"children"};
        JsonUtil.registerJsonPropertyName(jConfig, UIManagers.class,nameArr,newNameArr);
        
        return JSONObject.fromObject(uiManagers, jConfig).toString();
    }
    
  /**
   * <p>Function: isAppMain</p>
   * <p>Description:是否是主应用</p>
   * @param	appUnid 应用ID
   * @return
   * @return boolean
   */
    public static boolean isAppMain(String appUnid){
    	AppManager appManager = new AppManager();
    	try {
			// An app whose relsource unid is empty counts as main; a ManageException from the
			// lookup gives false.
			App app = appManager.doFinByUnid(appUnid);
			if(StringUtils.isEmpty(app.getRelsourceUnid())){
				return true;
			}else{
				return false;
			}
		} catch (ManageException e) {
			e.printStackTrace();
			return false;
		}
    	
    }
    /**
     * Builds the AppManager on the caller's JdbcTemplate. Admin rights are a substring test of the
     * user's unid against the app's admins string, and a missing app or a ManageException gives
     * false.
     */
    public static boolean IsAppAdmin(User user,String appUnid,JdbcTemplate jt){
    	AppManager appManager = new AppManager(jt);
    	try {
			App app = appManager.doFinByUnid(appUnid);
			if(app!=null && app.getAdmins().indexOf(user.getUnid())!=-1){
				return true;
			}else{
				return false;
			}
		
		} catch (ManageException e) {
			e.printStackTrace();
			return false;
		}
    }
    
    /**
     * <p>Function: getManagers</p>
     * <p>Description:</p>
     * @param	list:管理项列表  jt
     * @param	argsMap 默认过滤
     * @param       user
     * @param       userArray
     * @param       isRecursive    树节点是否是递归构造树节点
     * 
     * @param 		belongToAppId
     * @param       belongToModuleId
     * 
     * @return void
     */
    private static void getManagers(List<UIManagers> list,JdbcTemplate jt,Map<String,String> argsMap,User user,String[] userArray,
                                    boolean isRecursive,String belongToAppId,String belongToModuleId,String popedomResource){        
        // Gives each item in one sibling list its leaf flag and, in recursive mode, its filtered
        // children. Only items of type "01" or source type "02" are queried; all others keep the
        // leaf flag and children already on the object.
        for(UIManagers uiManagers : list){
            if("02".equalsIgnoreCase(uiManagers.getSourceType()) || "01".equals(uiManagers.getType())){
                String sql = new StringBuilder("SELECT * FROM UCAP_MANAGER WHERE manager_funid='")
                        .append(StringEscapeUtils.escapeSql(uiManagers.getUnid())).append("' ORDER BY manager_sort").toString();
                try {
                    String[][] rs = jt.queryForArray(sql);
                    // belongToAppId is reset for each item. An application item ("00") becomes the
                    // app of its children; any other item passes on the app it was given, so
                    // deeper function items keep the nearest application's id.
                    if("00".equals(uiManagers.getType()) ){//应用节点，重置应用项Id
                    	belongToAppId = uiManagers.getUnid();
                    }else{//功能节点，获取功能所属应用
                    	belongToAppId = uiManagers.getBelongToAppId();
                    }
                    // Children get the same module id and popedomResource as their parent, so
                    // checked marks apply at every depth.
                    List<UIManagers> uiManagersList = translateArrayToUIList(rs,belongToAppId,belongToModuleId,popedomResource);
                    if("true".equals(argsMap.get(ISFILTER))&& uiManagersList !=null && uiManagersList.size()>0){
                        uiManagersList = filterManagers(uiManagersList,user,jt,argsMap,userArray);
                    }
                    // In recursive mode the children are expanded before they are attached, so the
                    // walk is depth-first down to items with no queried children.
                    if(isRecursive){
                        if(uiManagersList!=null && uiManagersList.size()>0){
                            getManagers(uiManagersList,jt,argsMap,user,userArray,isRecursive,belongToAppId,belongToModuleId,popedomResource);
                        }
                        if(uiManagersList!=null && uiManagersList.size()>0){
                            uiManagers.setLeaf(false);
                            uiManagers.setUiManagers(uiManagersList);
                        }else{
                            uiManagers.setLeaf(true);
                        }
                    }else if(uiManagersList!=null && uiManagersList.size()>0){
                        uiManagers.setLeaf(false);
                    }else{
                        uiManagers.setLeaf(true);
                    }
                } catch (SQLException e) {
                    // A failed child query leaves this item's leaf flag and children unchanged,
                    // and the loop moves on to the next sibling.
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Returns the items of one sibling list that the user may see. Some checks grant the whole
     * list at once and end the loop. Application items are added one at a time when the user
     * administers them or a related app, and anything still unsettled is kept only if a
     * UCAP_POPEDOM owner of the item matches one of the user's ids.
     */
    private static List<UIManagers> filterManagers(List<UIManagers> managersList,User user,JdbcTemplate jt,Map<String,String> argsMap,String[] userArray){
    	List<UIManagers> resultList = new ArrayList<UIManagers>();
        //过滤管理项权限
    	String resources = "";
    	for(UIManagers uiManagers : managersList){
    		// An attached item ("02") anywhere in the list makes the whole list visible. The copy
    		// replaces anything added so far, which loses nothing because it holds every item.
    		if("02".equals(uiManagers.getType())){//附属项
    			resultList = new ArrayList<UIManagers>(managersList);
    			break;
    		}
    		//管理项有所属应用
            if(StringUtils.isNotEmpty(uiManagers.getBelongToAppId()) && !uiManagers.getBelongToAppId().equals(uiManagers.getUnid())){
            	String appId = "";
                if("00".equals(uiManagers.getType()) ){//应用管理项，用自己的unid
                	appId = uiManagers.getUnid();
                }else{//功能项，用所属应用
                	appId = uiManagers.getBelongToAppId();
                }
                //应用的管理员或拥有应用配置下所有功能节点的权限   
                if(IsAppAdmin(user,appId,jt)){//是应用管理员，应用项直接加入，功能项则取出该列表下所有管理项并跳出遍历
                	if("00".equals(uiManagers.getType())){
                		resultList.add(uiManagers);
                		continue;
                	}else{
                		// For a function item, admin rights over its app grant the whole list.
                		// getManagers gives all siblings the same belongToAppId, so they share
                		// that app.
                		resultList = new ArrayList<UIManagers>(managersList);
                		break;
                	}
               
                }else{//不是应用管理员，判断所属应用是否是主应用下的配置项，查找主应用的管理员，若都不是则按权限判断
                    boolean isAdd = false;
                    // Not an admin of the item's app: reads that app's app_relsource_unid values
                    // and grants the whole list if the user administers any of them. Otherwise
                    // control falls through to the permission check below.
                    String sql = new StringBuilder("SELECT app_relsource_unid  FROM ucap_app WHERE  app_unid='")
                        .append(StringEscapeUtils.escapeSql(uiManagers.getBelongToAppId()))
                        .append("'").toString();
                    try {
                        String[][] rs = jt.queryForArray(sql);
                        if(rs!=null && rs.length>1){
                            for(int i=1;i<rs.length;i++){
                            	if(IsAppAdmin(user,rs[i][0],jt)){//是主应用的管理员
                            		resultList = new ArrayList<UIManagers>(managersList);
                            		isAdd = true;
                            		break;
                            	}
                            }
                        }
                        if(isAdd){
                         	break;
                         }
               
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                   
                }
            }else{//应用节点或无所属应用节点的功能项
            	// Application items whose app is empty or equal to their own unid: admin rights
            	// over the item add it and skip the permission check.
            	if("00".equals(uiManagers.getType())){//应用管理项
            		//若不是当前项的管理员，查找所有其次应用的管理员
            		if(IsAppAdmin(user,uiManagers.getUnid(),jt)){//是当前项的
            			resultList.add(uiManagers);
            			continue; 
            		}else{
            			boolean isAdd = false;
            			// Not an admin of this application: checks the apps whose
            			// app_relsource_unid points at it. Administering any one of them adds the
            			// item with edit set to "01"; otherwise control falls through to the
            			// permission check.
            			String sql = new StringBuilder("SELECT  app_unid FROM ucap_app WHERE  app_relsource_unid='")
    					.append(StringEscapeUtils.escapeSql(uiManagers.getUnid()))
    					.append("'").toString();
        			    try {
				    		String[][] rs = jt.queryForArray(sql);
				    		if(rs!=null && rs.length>1){
				    			for(int i=1;i<rs.length;i++){
				    				if(IsAppAdmin(user,rs[i][0],jt)){//是其中一个应用的管理员
				    					uiManagers.setEdit("01");
				    					resultList.add(uiManagers);
				    					isAdd = true;
				    					break;
				    				}
				    			}
				    		}
				    		if(isAdd){
					    		continue ; 
					    	}
				    		
        			    }catch (SQLException e) {
						e.printStackTrace();
			        }  
            		}
            	}
            }
      
            //判断当前管理项是否在用户的权限中	
            String sql = new StringBuilder("SELECT *  from UCAP_POPEDOM WHERE popedom_resource='")
                .append(StringEscapeUtils.escapeSql(uiManagers.getUnid())).append("'").toString();
            try {
                String[][] rs = jt.queryForArray(sql);
                // resources lives outside the loop, so it is cleared for each item.
                resources = "";
                if(rs!=null && rs.length>1){
                    String[] columnNames = rs[0];
                    int ownerIndex = ArrayUtils.indexOf(columnNames,"popedom_owner");
                    for(int i=1; i<rs.length; i++){
                        resources=new StringBuilder(resources).append(rs[i][ownerIndex]).append(",").toString();              
                    }
                    // Drops the trailing comma. The string cannot be empty here, because at least
                    // one row was appended.
                    resources = resources.substring(0,resources.length()-1);
                       
                    for (int i=0; i<userArray.length; i++){  
                        if(StringUtils.isNotEmpty(userArray[i]) && resources.indexOf(userArray[i])!=-1){
                            resultList.add(uiManagers);
                            break;
                        }
                    }            
                }
            } catch (SQLException e) {
                e.printStackTrace();            
            }   
        }           
    	// Items keep their list order, except where a copy of the whole list has replaced the
    	// result.
    	return resultList;
    }
    
    /**
     * <p>Function: translateArrayToUIList</p>
     * <p>Description: 数组类型的记录集转换为所有的管理项</p>
     * @param	rs：集合类型的所有管理项；
     * 		   belongToAppId：所属应用Id
     * 		   belongToModuleId ：所属模块Id
     * 		  popedomResource：用户在该应用内的该资源项
     * @return
     * @return List<UIManagers> 树列表
     */
    private static List<UIManagers> translateArrayToUIList(String[][] rs, String belongToAppId,String belongToModuleId,String popedomResource){
        // Returns null rather than an empty list when rs holds only the header row, which is why
        // callers test for null before size.
        List<UIManagers> list = null;
        int rowCount = rs.length;
        if(rs!=null && rowCount >1){
            list = new ArrayList<UIManagers>();
            String[] columnNames = rs[0];
            
            //构造json数组过程中需要使用的，获取列在二维数组中的位置
            int unidIndex = ArrayUtils.indexOf(columnNames,"manager_unid");
            // Every column looked up here must appear in the header row, because a missing name
            // gives index -1.
            int nameIndex = ArrayUtils.indexOf(columnNames, "manager_name");
            int editIndex = ArrayUtils.indexOf(columnNames, "manager_edit");
            int sourceTypeIndex = ArrayUtils.indexOf(columnNames, "manager_source_type");
            int sourceUnidIndex = ArrayUtils.indexOf(columnNames, "manager_source_unid");
            int typeIndex = ArrayUtils.indexOf(columnNames, "manager_type");
            int relsourceUnidIndex = ArrayUtils.indexOf(columnNames, "manager_relsource_unid");
            int relsourceAppIndex = ArrayUtils.indexOf(columnNames, "manager_relsource_app");
            int belongToAppIndex = ArrayUtils.indexOf(columnNames, "manager_belong_app");
            int pictureIndex = ArrayUtils.indexOf(columnNames, "manager_picture");
            for(int i=1; i<rowCount; i++){
                UIManagers uiManagers = new UIManagers();
                uiManagers.setUnid(rs[i][unidIndex]);
                uiManagers.setText(rs[i][nameIndex]);                
                uiManagers.setSourceType(rs[i][sourceTypeIndex]);
                uiManagers.setSourceUnid(rs[i][sourceUnidIndex]);
                uiManagers.setEdit(rs[i][editIndex]);
                uiManagers.setType(rs[i][typeIndex]);
                uiManagers.setRelsourceUnid(rs[i][relsourceUnidIndex]);
                uiManagers.setRelsourceApp(rs[i][relsourceAppIndex]);//  relsource_app存储的是复制的应用
                uiManagers.setBelongApp(rs[i][belongToAppIndex]); // belongApp对应的是所属应用
                uiManagers.setIcon(rs[i][pictureIndex]);
            	
                // Empty ids are not set, so the item keeps whatever value a new UIManagers starts
                // with.
                if(StringUtils.isNotEmpty(belongToAppId)){//设置所属应用的unid；该unid用于过滤管理项信息用
                	uiManagers.setBelongToAppId(belongToAppId);
                }
                if(StringUtils.isNotEmpty(belongToModuleId)){//所属模块Id，功能项的所属模块，直接将模块的值赋过去，不做判断
                	uiManagers.setBelongToModuleId(belongToModuleId);
                }
                
                // Substring test on the comma-joined grant list; with "M1,M2," an item with unid
                // M1 is checked. popedomResource must not be null.
                if(popedomResource.indexOf(uiManagers.getUnid())!=-1){//已授权
                    uiManagers.setChecked(true);
                }
                list.add(uiManagers);
            }
            return list;
        }
        return list;
    }
    
    /**
     * <p>Function: getManagersByAppAndManager</p>
     * <p>Description: 根据应用及其管理项Id，获取管理项信息</p>
     * @param	application id;
     *             manager id		  
     *
     * @return
     * @return Managers
     */
	public static Managers getManagersByAppAndManager(String appUnid, String managerUnid,JdbcTemplate jt){
	    // Returns the row matching both the owning app and the unid, or null when none matches or
	    // the query fails.
	    String sql = new StringBuilder("SELECT * FROM UCAP_MANAGER WHERE manager_belong_app='").append(StringEscapeUtils.escapeSql(appUnid))
	            .append("' AND manager_unid='").append(StringEscapeUtils.escapeSql(managerUnid)).append("' ").toString();
		String [][] res = null;
		try {
			res = jt.queryForArray(sql);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		List<Managers> managers =  translateArrayToList(res);
        if (managers != null && managers.size() > 0) {
            return managers.get(0);
        } else {
            return null;
        }
	}
	/**
     * <p>Function: getAllManagersByAppUnid</p>
     * <p>Description: 根据应用Id获取该应用下的所有管理项</p>
     * @param	appUnid
     * @param	jt
     * @return
     * @return List<Managers>
     */
    public static List<Managers> getAllManagersByAppUnid(String appUnid, JdbcTemplate jt) {
        // Returns only the app's type "01" items. The result is null when there are none, since
        // translateArrayToList gives null for a header-only result, and also null when the query
        // fails.
        String sql = new StringBuilder("SELECT * FROM ucap_manager WHERE manager_belong_app='")
                                                .append(StringEscapeUtils.escapeSql(appUnid)).append("' AND manager_type='01' ").toString();
        
        String[][] res = null;
        try {
            res = jt.queryForArray(sql);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
        return translateArrayToList(res);
    }
	
	/**
     * <p>Function: getManagers</p>
     * <p>Description: 根据管理项Id获取管理项</p>
     * @param	unid    manager id   jt    JdbcTemplate
     * 
     * @return
     * @return Managers
     */
	public static Managers getManagers(String unid,JdbcTemplate jt){
	    // Null when the unid has no row or the query fails.
	    String sql = new StringBuilder("SELECT * FROM UCAP_MANAGER WHERE manager_unid='").append(StringEscapeUtils.escapeSql(unid)).append("' ").toString();
		String[][] res =null;
		try {
			res = jt.queryForArray(sql);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		List<Managers> managers = translateArrayToList(res);
        if (managers != null && managers.size() > 0) {
            return managers.get(0);
        } else {
            return null;
        }
	}

	
	/**
     * <p>Function: getActionSql</p>
     * <p>Description: 构造管理项的新增、修改sql</p>
     * @param	manager  管理项
     *            isNew    是否是新增
     * 
     * @return
     * @return String  sql
     */
	public static String getActionSql(Managers manager,boolean isNew){
	    // Builds the SQL only; the caller runs it. An update is keyed by Managers.PK_NAME with the
	    // bean's unid, so the unid must be set.
	    if(isNew){
	        JSONObject json = JSONObject.fromObject(manager);
	        return BeanManager.getInsertSql(json, Managers.FIELD_PREFIX, Managers.TABLE_NAME, "managers");        
	    }else{
	        JSONObject json = JSONObject.fromObject(manager);
	        return BeanManager.getUpdateSql(json, Managers.FIELD_PREFIX, Managers.TABLE_NAME, 
	                                        Managers.PK_NAME, manager.getUnid(), "managers");
	    }
	    
	}
	
	/**
     * <p>Function: translateArrayToList</p>
     * <p>Description: 二维数组转换为集合</p>
     * @param	rs：原二维数组
     * @return
     * @return List<Managers>  管理项集合
     */
	public static List<Managers> translateArrayToList(String[][] rs){
		// Reads the same header-plus-rows layout as translateArrayToUIList and returns null for a
		// header-only result.
		List<Managers> list = null;
		int rowCount = rs.length;
		if(rs !=null && rowCount >1){
			list = new ArrayList<Managers>();
			String[] columnNames = rs[0];
			
			//构造bean过程中需要使用的，获取列在二维数组中的位置
            int unidIndex = ArrayUtils.indexOf(columnNames,"manager_unid");
            int nameIndex = ArrayUtils.indexOf(columnNames, "manager_name");
            int funidIndex = ArrayUtils.indexOf(columnNames, "manager_funid");
            int sortIndex = ArrayUtils.indexOf(columnNames, "manager_sort");
            int editIndex = ArrayUtils.indexOf(columnNames, "manager_edit");
            int sourceTypeIndex = ArrayUtils.indexOf(columnNames, "manager_source_type");
            int sourceUnidIndex = ArrayUtils.indexOf(columnNames, "manager_source_unid");
            int typeIndex = ArrayUtils.indexOf(columnNames, "manager_type");
            int pictureIndex = ArrayUtils.indexOf(columnNames, "manager_picture");
            int relsourceUnidIndex = ArrayUtils.indexOf(columnNames, "manager_relsource_unid");
            int relsourceAppIndex = ArrayUtils.indexOf(columnNames, "manager_relsource_app");
            int belongToAppIndex = ArrayUtils.indexOf(columnNames, "manager_belong_app");  
            int nameEnIndex = ArrayUtils.indexOf(columnNames, "manager_name_en"); 
            // manager_is_flow is optional and is read only when the header contains it. All other
            // columns listed here are required.
            int isFlowIndex = ArrayUtils.indexOf(columnNames, "manager_is_flow"); 
			for(int i=1; i<rowCount; i++){
				Managers managers = new Managers();
				managers.setEdit(rs[i][editIndex]);
				managers.setFunid(rs[i][funidIndex]);
				managers.setName(rs[i][nameIndex]);
				managers.setSort(rs[i][sortIndex]);
				managers.setSourceType(rs[i][sourceTypeIndex]);
				managers.setSourceUnid(rs[i][sourceUnidIndex]);
				managers.setType(rs[i][typeIndex]);
				managers.setUnid(rs[i][unidIndex]);
				managers.setPicture(rs[i][pictureIndex]);
				managers.setBelongApp(rs[i][belongToAppIndex]);
				managers.setRelsourceApp(rs[i][relsourceAppIndex]);
				managers.setRelsourceUnid(rs[i][relsourceUnidIndex]);
				managers.setNameEn(rs[i][nameEnIndex]);
				if(isFlowIndex >= 0)  managers.setIsFlow(rs[i][isFlowIndex]);
				
				list.add(managers);
			}			
			return list;
		}
		return list;
	}
	/**
	 * <p>Function: copyManagers</p>
	 * <p>Description: 生成管理项复制时的插入语句</p>
	 * @param	funid：管理项Id
	 * 		   jt：链接
	 *             isChangName：是否更新名称
	 * @return
	 * @return Map<String,Object>对象集合
	 *               map(sql:插入的sql语句集合,idMap:复制前后主键的对应关系)
	 */
	public static Map<String,Object> copyManagers(String funid,JdbcTemplate jt,boolean isChangName){
	    // Returns an empty map with neither key when the source item is missing or the query
	    // fails, so callers must check for SQLKEY before use.
	    Map<String,Object> map = new HashMap<String, Object>();//返回数据集合
	    Map<String,String> idMap = new HashMap<String, String>();//复制前后主键对应集合
		List<String> sqlList = new ArrayList<String>();
		
		String sql = new StringBuilder("SELECT * FROM UCAP_MANAGER WHERE manager_unid ='").append(StringEscapeUtils.escapeSql(funid)).append("'").toString();
		List<Managers> managersList = null;
		try {
			String[][] rs = jt.queryForArray(sql);
			managersList = translateArrayToList(rs);
			if(managersList==null){
			    return map;
			}
			Managers man = managersList.get(0);
			// Only the top item gets the "复制-" prefix; the items copied beneath it keep their
			// names.
			if(isChangName){//管理项更名
			    man.setName("复制-" + man.getName());
			}else{		                
			    man.setName(man.getName());
			}
			
			// The source unid is passed as both the parent funid and relsourceApp. For source A
			// copied as A', the copy gets funid A and belongApp A'. A child B copied as B' gets
			// funid A' and belongApp A', since every level looks up the new unid of A.
			getCopySql(sqlList,funid,managersList,jt,idMap,funid);
			map.put(SQLKEY, sqlList);
			map.put(IDMAPKEY, idMap);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return map;
	}
	/**
	 * <p>Function: getCopySql</p>
	 * <p>Description: 递归构造管理项复制时的插入sql语句</p>
	 * @param	
	 * @return void
	 */
	private static void getCopySql(List<String> sqlList,String funid,List<Managers> managersList,JdbcTemplate jt,
							Map<String,String> idMap,String relsourceApp){
		// Each item's insert is added before its children's, so statements for parents come first
		// in the list.
		for(Managers managers : managersList){
			String unid = managers.getUnid();//原Id值
			UNIDGenerate uGenerate = new UNIDGenerate();
	        String newUnid = uGenerate.getUnid();
	        // idMap is filled before belongApp is read, which lets the top item find its own new
	        // unid.
	        idMap.put(unid, newUnid);
	        managers.setBelongApp(idMap.get(relsourceApp));
	        managers.setRelsourceApp(relsourceApp);//  relsource_app存储的是复制的应用
	        // relsourceUnid keeps the old unid, linking each copy to the item it came from.
	        managers.setRelsourceUnid(unid);
	        managers.setUnid(newUnid);
	        managers.setFunid(funid);      
	        sqlList.add(getInsertSql(managers));
	        // Only attached items ("02") are descended into. Their children are read by the old
	        // unid but inserted under the new one.
	        if("02".equals(managers.getSourceType())){
	        	String sql = new StringBuilder("SELECT * FROM UCAP_MANAGER WHERE manager_funid ='")
                .append(StringEscapeUtils.escapeSql(unid)).append("'").toString();
	        	try {
					String[][] rs = jt.queryForArray(sql);
					// Reassigning managersList does not affect the loop, which keeps iterating the
					// list it started with.
					managersList = translateArrayToList(rs);
					//附属项不包含应用节点
	                if(managersList!=null && !managersList.isEmpty()){
	                	List<Managers> list = new ArrayList<Managers>();
	                	for(Managers man : managersList){
	                		// Application items ("00") below an attached item are not copied.
	                		if(!"00".equals(man.getType())){
	                			list.add(man);
	                		}
	                	}
	                	getCopySql(sqlList, newUnid, list, jt, idMap, relsourceApp);
	                }
				} catch (SQLException e) {
					e.printStackTrace();
				}
	        }
		}
	}
	/**
     * <p>Function: getInsertSql</p>
     * <p>Description: 构造一条插入sql语句</p>
     * @param	
     * @return String
     */
	private static String getInsertSql(Managers managers){
		// Builds the insert from the bean's JSON form, using this class's table name and column
		// prefix.
		return BeanManager.getInsertSql(JSONObject.fromObject(managers), UCAP_MANAGER_PREFIX, UCAP_MANAGER, "managers");
	}
	/**
     * <p>Function: deleteManagers</p>
     * <p>Description： 管理项删除，需要将它的所有附属项同时删除，应用项还级联删除应用相关数据</p>
     * @param	funid:管理项Id     
       *        jt
     * @return
     * @return List<String>
     */
	public static List<String> deleteManagers(String funid,JdbcTemplate jt){
	    // Returns an empty list when the item does not exist or the query fails. The statements
	    // are only built, not executed.
	    List<String> sqlList = new ArrayList<String>();
		String sql = new StringBuilder("SELECT * FROM UCAP_MANAGER WHERE manager_unid ='").append(StringEscapeUtils.escapeSql(funid)).append("'").toString();
		List<Managers> managersList = null;
		try {
			String[][] rs = jt.queryForArray(sql);
			managersList = translateArrayToList(rs);
			if(managersList!=null && managersList.size()>0){
				getDeleteSql(sqlList,managersList,jt);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return sqlList;
	}
	/**
	 * <p>Function: getDeleteSql</p>
	 * <p>Description: 递归构造删除管理项的sql语句</p>
	 * @param	
	 * @return void
	 */
	public static void getDeleteSql(List<String> sqlList,List<Managers> managersList,JdbcTemplate jt){
		for(Managers managers : managersList){
		    // Each item's own delete comes first, then its application cascade, then its
		    // children's statements.
		    sqlList.add(BeanManager.getDeleteSql(UCAP_MANAGER, "manager_unid", managers.getUnid()));
		    if("00".equals(managers.getType())){//应用
		        DeleteAppManager deleteAppManager = new DeleteAppManager();
		        // An application item also pulls in the cascading delete statements that
		        // DeleteAppManager builds for that app.
		        sqlList.addAll(deleteAppManager.getDeleteString(managers.getUnid(),jt,"00"));//应用删除级联
			}
		    // Unlike copying, the children of an attached item are deleted whatever their type,
		    // and child application items get their own cascade.
		    if("02".equals(managers.getSourceType())){//附属项
		    	String sql = new StringBuilder("SELECT * FROM UCAP_MANAGER WHERE manager_funid ='")
	                .append(StringEscapeUtils.escapeSql(managers.getUnid())).append("'").toString();
		    	try {
					String[][] rs = jt.queryForArray(sql);
					managersList = translateArrayToList(rs);
					 if(managersList!=null && managersList.size()>0){
						 getDeleteSql(sqlList, managersList, jt);
					 }
				} catch (SQLException e) {
					e.printStackTrace();
				}
		    	
		    }
		}
	}
	
	
}
