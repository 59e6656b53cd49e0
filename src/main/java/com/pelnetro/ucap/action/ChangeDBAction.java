/*
 * Serves two request actions that concern database connection pools and application copies.
 * "change" reads a JSON form. With a unitId, it copies an application's manager records under new
 * ids, registers a pool for the new application, creates its tables and views when its pool
 * differs, inserts the copied records in batches, commits, reloads caches and runs the
 * application's own copy hook. Without a unitId it only registers a pool. "getProxool" returns one
 * pool's settings as JSON, and registerProxool rewrites the pool file and restarts the pools.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.appInterface.AppimplException;
import com.pelnetro.ucap.appInterface.IAppCopy;
import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.function.copy.CopyAppManager;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.manager.ManagersManager;
import com.pelnetro.ucap.platform.authorized.app.App;
import com.pelnetro.ucap.platform.authorized.app.AppManager;
import com.pelnetro.ucap.proxool.bean.DriverPropertie;
import com.pelnetro.ucap.proxool.bean.Proxool;
import com.pelnetro.ucap.proxool.bean.Proxools;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.web.form.FormSave;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.logicalcobwebs.proxool.ProxoolFacade;
import org.logicalcobwebs.proxool.configuration.JAXPConfigurator;

public class ChangeDBAction implements IUcapAction {

	@SuppressWarnings("unchecked")
	public Object execute(UcapRequest request) throws ActionException {
			String type = request.getParameter("action");
			// Any action other than "change" or "getProxool" ends at the final null.
			if (type.equalsIgnoreCase("change")) {
				// 获取前台表单中的数据
				JSONObject jObject = JsonUtil
						.readJsonFromRequest(request);
					JSONObject resultJson = new JSONObject();
					String unitId=null;
					String unitAdminId=null;
					String deptName=null;
					String unid = request.getParameter("unid");
						// unitAdminId and deptName are read only when unitId is present; deptName
						// selects the department variant used below.
						if (jObject.containsKey("unitId")) {
							unitId = jObject.getString("unitId");
							unitAdminId = jObject.getString("unitAdminId");
							if(jObject.containsKey("deptName")){
								deptName = jObject.getString("deptName");
							}
						}
						if(!StringUtils.isEmpty(unitId)){
							JdbcTemplate jt=null;
							try {
								Session session = request.getSession();
								session.setRequest(request);
								// alias holds the id of the application being copied.
								String appId = jObject.getString("alias");
								jt = JDBCTool.getPlatformDBTool();
								jt.open();
								jt.setAutoCommit(false);
								Map<String, Object> map=null;
								// A present deptName passes false, otherwise true; getNewAppInsert
								// receives the same flag later.
								if(deptName!=null){
								 map=ManagersManager.copyManagers(appId,jt,false);
								}else{
								 map=ManagersManager.copyManagers(appId,jt,true);
								}
								// This connection is closed before registerProxool restarts the
								// pools, and a fresh one is obtained after the registration
								// succeeds.
								jt.close();
								List<String> sqlList=(List<String>)map.get("sql");
								// idMap maps each old id to its new id, so idMap.get(appId) is the
								// copied application's id.
								Map<String, String> idMap=(Map<String, String>)map.get("idMap");
								String newAppId = idMap.get(appId);
								// The alias is switched so that the pool is registered under the
								// new application id.
								jObject.element("alias", newAppId);
								resultJson=registerProxool(jObject);
								CopyAppManager copyAppManager=new CopyAppManager();
								// Tables and views are created in the new application's database
								// only when it does not share a pool.
								Boolean flag=copyAppManager.isSameProxool(appId, newAppId, unid);
								if(!flag){
				            	    List<String> createTableViewSqls=copyAppManager.buildTalbeAndView(appId, newAppId);
				            	    if(createTableViewSqls!=null&&!createTableViewSqls.isEmpty()){
				            	    	JdbcTemplate newJt = null;
				            	    	try{
				            	    		newJt=JDBCTool.getAppDBTool(newAppId);
				            	    		newJt.open();
						            	    for(int i=0;i<createTableViewSqls.size();i++){
						            	    	// Statements run one at a time on their own
						            	    	// connection, and empty entries are skipped; a
						            	    	// failure is rethrown to the outer catch.
						            	    	if(!StringUtils.isEmpty(createTableViewSqls.get(i)))
						            	    	  newJt.execute(createTableViewSqls.get(i));
						            	    }
				            	    	}catch(Exception e){
				            	    		e.printStackTrace();
				            	    		throw e;
				            	    	}finally{
				            	    		if(newJt!=null){
				            	    			newJt.close();
				            	    		}
				            	    	}
				            	    }
								}
								// The copy continues only if the pool registration reported true;
								// otherwise the registration's failure JSON is returned.
								if(resultJson.get("result").toString().equalsIgnoreCase("true")){
									jt=JDBCTool.getPlatformDBTool();
									jt.open();
									jt.setAutoCommit(false);
									if(deptName!=null){
										sqlList.addAll(copyAppManager.getNewAppInsert(request,idMap,jt,appId,false));
									}else{
										sqlList.addAll(copyAppManager.getNewAppInsert(request,idMap,jt,appId,true));
									}
									// Statements run in slices of 100. With 250 statements count
									// is 2, giving the slices [0,100), [100,200) and [200,250).
									// With 200 statements the last slice [200,200) is empty and is
									// skipped.
									int unitSize=100;
									int count=sqlList.size()/unitSize;
									for(int i=0;i<=count;i++){
										
										List<String> temp=null;
										if(i!=count){
											temp=sqlList.subList(i*unitSize, i*unitSize+unitSize);
										}else{
											temp=sqlList.subList(i*unitSize, sqlList.size());
										}
										if(temp!=null&&!temp.isEmpty()){
											jt.batchUpdate(temp);
										}
									}
									//设置新的单位的业务单位为该单位，并且单位id为该单位的id
									AppManager am=new AppManager(jt);
									// The application is read through the same connection and
									// transaction as the batch inserts above.
									App app=am.doFinByUnid(newAppId);
									if(deptName!=null){
										// 转义单引号，防止拼接Sql时被注入
										String safeDeptName=StringUtils.replace(deptName, "'", "''");
										String safeUnitAdminId=StringUtils.replace(unitAdminId, "'", "''");
										String safeUnitId=StringUtils.replace(unitId, "'", "''");
										String safeUnid=StringUtils.replace(unid, "'", "''");
										List<String> appSqlList=new ArrayList<String>();
										// The copied application gets unitAdminId as admins and
										// unitId as use scope, and its names are prefixed with the
										// department name and "-".
										String updateAppSql="UPDATE ucap_app set app_admins='"+safeUnitAdminId+"',app_use_scopes='"+safeUnitId+"',app_display_name='"+safeDeptName+"-"+app.getDisplayName()+"',app_name='"+safeDeptName+"-"+app.getName()+"' WHERE  app_unid='"+newAppId+"'";
										String updateMangerSql="UPDATE ucap_manager set manager_name='"+safeDeptName+"-"+app.getDisplayName()+"' where manager_unid='"+newAppId+"'";
										// Roles owned by the request's unid are reassigned to the
										// new application.
										String updateRoleSql="update  ucap_role set role_belong_to_app='"+newAppId+"' where  role_belong_to_app='"+safeUnid+"'";
										appSqlList.add(updateAppSql);
										appSqlList.add(updateRoleSql);
										appSqlList.add(updateMangerSql);
										jt.batchUpdate(appSqlList);
									}
									// One commit covers the batches and the department updates.
									jt.commit();
									String tabNames="UCAP_VIEW,UCAP_FORM,UCAP_FORM_ITEM,UCAP_FORM_SHOW,UCAP_COMPOSE_FORM,UCAP_COMPOSE_FORM_TAB,UCAP_DEPT,UCAP_USER,UCAP_APP,UCAP_ROLE,UCAP_DB_VIEW,UCAP_DB_VIEW_ITEM,UCAP_manager";
									// These tables are named for FormSave.reloadApplicationCache
									// after the commit.
									FormSave.reloadApplicationCache(tabNames, session);
									// The copy hook's result replaces resultJson; its message is
									// overwritten only when no department name was given.
									resultJson = copyAppImpl(request, appId, newAppId,idMap);
									if(deptName==null)
									resultJson.put("msg", "复制成功！");
									return resultJson;
								}
							} catch (Exception e) {
								// Any exception in the copy path, including the rethrow from table
								// creation, becomes result false with the exception message.
								resultJson.put("result", false);
								resultJson.put("msg", "系统指派失败，具体信息为：" + e.getMessage());
								e.printStackTrace();
								return resultJson;
							}finally{
								// jt here may be the second platform connection opened after
								// registration.
								if(jt!=null){
									jt.close();
								}
								jt=null;
							}
							return resultJson;
						}else{
							// Without a unitId, only the pool is registered, under the alias
							// exactly as submitted.
							resultJson = registerProxool(jObject);
							return resultJson;
						}
			} else if (type.equalsIgnoreCase("getProxool")){
			
				Proxools proxools = Proxools
						.getInstance(Proxools.DEFAULT_FILE_NAME);
				String alias = request.getParameter("alias");
				Proxool proxool = proxools.getProxoolByAlias(alias);
				// If no pool has this alias, the platform pool "proxool" is cloned and given an
				// empty user and password. The clone receives a new property list, so the platform
				// entry keeps its own list.
				if (proxool == null ) {
					Proxool platProxool = proxools
							.getProxoolByAlias("proxool"); // 平台默认连接池别名
					proxool = (Proxool) platProxool.clone();
					DriverPropertie userPropertie = new DriverPropertie();
					userPropertie.setName("user");
					userPropertie.setValue("");
					DriverPropertie passPropertie = new DriverPropertie();
					passPropertie.setName("password");
					passPropertie.setValue("");
					List<DriverPropertie> driverProperties = new ArrayList<DriverPropertie>();
					driverProperties.add(userPropertie);
					driverProperties.add(passPropertie);
					proxool.setDriverProperties(driverProperties);
				}
				
				return JSONObject.fromObject(proxool).toString();
			}
			
		return null;
	}
	/**
	 * Verifies that a connection can be made, fills in default pool sizes, updates or adds the
	 * pool in the pool file, and restarts every pool. It returns JSON with result and msg, and
	 * reports any exception as result false.
	 */
	private JSONObject registerProxool(JSONObject jObject){
		JSONObject resultJson = new JSONObject();
		String alias = jObject.getString("alias");
		try{
			// The platform application's id is stored under the pool alias "proxool".
			if(App.PLATFORM_APP_UNID.equalsIgnoreCase(alias))
				alias = "proxool";
			
			String url = jObject.getString("url");
			String driverClass = jObject.getString("driverClass");
			String user = jObject.getString("user");
			String password = jObject.getString("password");
			boolean bl = JDBCTool.verifyConnect(driverClass, url, user, password);
			// A failed test connection returns before the pool file is touched.
			if(!bl){
				resultJson.put("result", false);
				resultJson.put("msg", "数据库无法正常创建连接，请检查配置信息，或着表空间是否已经建立！");
				return resultJson;
			}
			String houseKeepingSleepTime = jObject.getString("house"); // 测试空闲连接间隔时间
			if(StringUtils.isEmpty(houseKeepingSleepTime)){ // 默认值
				// The defaults, kept as strings, are 90000 for sleep time, 10 for simultaneous
				// builds, 5 for prototype, 3000 for maximum and 100 for minimum connections.
				houseKeepingSleepTime = "90000";
			}
			
			//同时构建连接数
			String simultaneousBuildThrottle = jObject.getString("simultaneous"); 
			if(StringUtils.isEmpty(simultaneousBuildThrottle)){
				simultaneousBuildThrottle = "10";
			}
			
			//初始化连接数
			String prototypeCount = jObject.getString("prototype");
			if(StringUtils.isEmpty(prototypeCount)){
				prototypeCount = "5";
			}
			
			// 最大连接数
			String maximumConnectionCount = jObject.getString("maximum");
			
			if(StringUtils.isEmpty(maximumConnectionCount)){
				maximumConnectionCount = "3000";
			}
			
			// 最小连接数
			String minimumConnectionCount = jObject.getString("minimum");
			
			if(StringUtils.isEmpty(minimumConnectionCount)){
				minimumConnectionCount = "100";
			}
			
			
			Proxools proxools = Proxools.getInstance(Proxools.DEFAULT_FILE_NAME);
			Proxool proxool = proxools.getProxoolByAlias(alias);
			
			boolean add = false;
			//若不存在，则创建新的连接池
			if (proxool == null) {
				proxool = new Proxool();
				// Only a new pool is added to the list; an existing one is changed in place.
				add = true;
			}
			proxool.setAlias(alias);
			proxool.setDriverClass(driverClass);
			DriverPropertie userPropertie = null;
			// The driver properties are replaced entirely by the user and password entries.
			List<DriverPropertie> driverProperties = new ArrayList<DriverPropertie>();
			userPropertie = new DriverPropertie();
			userPropertie.setName("user");
			userPropertie.setValue(user);
			driverProperties.add(userPropertie);
			DriverPropertie passwordPropertie = new DriverPropertie();
			passwordPropertie.setName("password");
			passwordPropertie.setValue(password);
			driverProperties.add(passwordPropertie);
			proxool.setDriverProperties(driverProperties);
			proxool.setDriverUrl(url);
			proxool.setHouseKeepingSleepTime(houseKeepingSleepTime);
			proxool.setMaximumConnectionCount(maximumConnectionCount);
			proxool.setMinimumConnectionCount(minimumConnectionCount);
			proxool.setPrototypeCount(prototypeCount);
			proxool.setSimultaneousBuildThrottle(simultaneousBuildThrottle);
			if (add)
				proxools.addProxool(proxool);
			//把连接池信息写入本地XML文件
			proxools.writeToFile(Proxools.DEFAULT_FILE_NAME);
			//重新启动连接池
			ProxoolFacade.shutdown();
			// ProxoolFacade.shutdown stops all pools, so every pool is reconfigured from the
			// written file, not only the changed one.
			JAXPConfigurator.configure(Proxools.DEFAULT_FILE_NAME,false);
			resultJson.put("result", true);
			resultJson.put("msg", "修改连接成功");	
		}catch (Exception e) {
			e.printStackTrace();
			resultJson.put("result", false);
			resultJson.put("msg", e.getMessage());
		}
		return resultJson;
	
	}
	
	/**
	 * Loads the old application and, when it names a copy interface class, creates it through its
	 * no-argument constructor and passes it both ids and the id map. An empty interface name
	 * counts as success. Each listed exception becomes result false with its message, and other
	 * runtime exceptions reach the caller's catch.
	 */
	private JSONObject copyAppImpl(UcapRequest request, String oldAppId, String newAppId,Map<String, String> map){
		JSONObject resultJson = new JSONObject();
		AppManager appManager = new AppManager();
		try {
			// 取得被复制应用
			App app = appManager.doFinByUnid(oldAppId);
			// 应用接口名称
			String copyInterface = app.getCopyInterface();
			// 通过配置的接口进行读取对应接口实体
			if(StringUtils.isNotEmpty(copyInterface)){
				IAppCopy appCopy = (IAppCopy) Class.forName(copyInterface).newInstance();
				// 通过该方法执行上述的复制方法
				appCopy.copyApp(request, oldAppId, newAppId,map);
			}

			resultJson.put("result", true);
			resultJson.put("msg", "系统指派成功，请以单位注册的管理员身份进去系统进行组织注册及个性化设置！");
		} catch (ManageException e) {
			e.printStackTrace();
			resultJson.put("result", false);
			resultJson.put("msg", "系统指派失败，失败信息为：" + e.getMessage());
		} catch (InstantiationException e) {
			resultJson.put("result", false);
			resultJson.put("msg", "系统指派失败，失败信息为：" + e.getMessage());
		} catch (IllegalAccessException e) {
			resultJson.put("result", false);
			resultJson.put("msg", "系统指派失败，失败信息为：" + e.getMessage());
		} catch (ClassNotFoundException e) {
			resultJson.put("result", false);
			resultJson.put("msg", "系统指派失败，失败信息为：" + e.getMessage());
		} catch (AppimplException e) {
			resultJson.put("result", false);
			resultJson.put("msg", "系统指派失败，失败信息为应用系统实现的接口复制中存在异常，具体异常信息为：" + e.getMessage());
		}
		return resultJson;
	}

}
