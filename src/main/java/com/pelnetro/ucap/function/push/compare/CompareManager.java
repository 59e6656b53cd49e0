/*
 * Builds tree data that compares a main application's business modules and resources with those of
 * its sub-applications, for a push view (main to subs) or an update view (one sub against its
 * main). getSource sends the request to getComparePush or getCompareUpdate. These read ucap_app
 * and ucap_manager through the given JdbcTemplate and pair modules by their relsource fields, then
 * call singleAppCompare, which runs getRecMapByType over each resource type index to sort
 * resources into states. getRecList returns the leaf resource nodes for one type, and every result
 * is a CompareTree list turned into a JSONArray. The class keeps no instance state, so each call
 * works only on its arguments and the database.
 */
package com.pelnetro.ucap.function.push.compare;

import com.pelnetro.ucap.function.push.ElementType;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.manager.Managers;
import com.pelnetro.ucap.manager.ManagersManager;
import com.pelnetro.ucap.platform.authorized.app.App;
import com.pelnetro.ucap.platform.authorized.app.AppManager;
import com.pelnetro.ucap.resource.ManageException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public class CompareManager {
	/**
	 * Map key for the main-side list from getRecMapByType: resources added or changed in main,
	 * plus sub copies whose main resource is gone.
	 */
	private static final String MAIN_KEY = "main";
	/**
	 * Map key for resources that exist only in the sub-application, meaning those with an empty
	 * relation id.
	 */
	private static final String SUB_KEY = "sub";
	/**
	 * singleAppCompare checks type indices 0 to 6 and uses each index to read
	 * ElementType.REC_TYPENAMES and, through getRecMapByType, the REC_* arrays, so those arrays
	 * need at least this many entries.
	 */
	private static final int RECTYPE_NUM = 7;
	
	/**
	 * 获取源信息
	 * opType push操作推送数据，update推送数据
	 */
	public JSONArray getSource(String appUnid, String moduleUnid, String opType,  JdbcTemplate jt){
		// lc stays null for any opType other than push or update (case is ignored), so the caller
		// then receives null instead of an array.
		List<CompareTree> lc = null;
		if("push".equalsIgnoreCase(opType)){
			lc = getComparePush(appUnid, moduleUnid, jt);
		}else if("update".equalsIgnoreCase(opType)){
			lc = getCompareUpdate(appUnid, moduleUnid, jt);
		}
		if(lc != null){
			return JSONArray.fromObject(lc);
		}else{
			return null;
		}
	}
	
	/**
	 * 根据ID获取记录列表
	 * recType 按 ElementType中recType来
	 */
	public JSONArray getRecList(int recType ,String mainAppUnid, String subAppUnid,String mainManagerUnid,String subManagerUnid, String resourceType, JdbcTemplate jt){
		Map<String, List<RecCompare>> sameMap = new HashMap<String, List<RecCompare>>();
		// With resourceType "2", getRecMapByType returns right after sorting out the sub-added
		// list, so no main-side comparison runs; this matches the resourceType 2 nodes built in
		// singleAppCompare.
		boolean isSubFloat = "2".equals(resourceType);//悬浮窗不取主系统的数据
		// getAll is true here, so every differing resource is collected instead of stopping at the
		// first one.
		sameMap = getRecMapByType(recType, mainAppUnid,subAppUnid, mainManagerUnid, subManagerUnid,true, jt, isSubFloat);
		List<RecCompare> recCom = null;
		// sameMap is null when recType is negative, when a query fails, or when neither side has
		// rows; recCom then stays null.
		if(sameMap != null){
			if(isSubFloat){
				// The sub list can be missing even when sameMap is not null: if only the main side
				// has rows, the map holds MAIN_KEY alone.
				recCom = sameMap.get(SUB_KEY);
			}else{
				recCom = sameMap.get(MAIN_KEY);
				
			}
		}
		return JSONArray.fromObject(recCompareToTree(recCom,mainAppUnid,subAppUnid,mainManagerUnid,subManagerUnid));
	}
	
	
	/**
	 * 资源List<RecCompare>转成树形数据
	 */
	private List<CompareTree> recCompareToTree(List<RecCompare> recCom,String mainAppUnid,String subAppUnid,String mainManagerUnid,String subManagerUnid){
		if(recCom ==null){
			return null;
		}else {
			// Each resource becomes a leaf of type 1 (resource) that carries both app ids and both
			// module ids, so the front end can address either side; the state comes from
			// getRecMapByType.
			List<CompareTree> lct = new ArrayList<CompareTree>();
			for(int i=0;i<recCom.size();i++){
				RecCompare rec = recCom.get(i);
				CompareTree tree = new CompareTree();
				tree.setText(rec.getText());
				tree.setId(rec.getUnid());
				tree.setLeaf(true);
				tree.setMainManagerId(mainManagerUnid);
				tree.setMainAppUnid(mainAppUnid);
				tree.setSubAppUnid(subAppUnid);//资源所属的子系统ID
				tree.setSubManagerId(subManagerUnid);
				tree.setType(1);
				tree.setRecType(rec.getRecType());
				tree.setState(rec.getState());
				lct.add(tree);
			}
			return lct;
		}
	}
	
	private List<CompareTree> getComparePush(String appUnid, String moduleUnid, JdbcTemplate jt){
		List<CompareTree> rootCld = new ArrayList<CompareTree>();
		AppManager appManager = new AppManager();
		// Sub-applications are the ucap_app rows whose app_relsource_unid points at the main
		// application.
		String sql = new StringBuilder("SELECT * FROM ucap_app WHERE  app_relsource_unid='")
			.append(escapeSql(appUnid)).append("'").toString();
		try {
			String[][] subAppRel = jt.queryForArray(sql);
			// queryForArray results are read with row 0 as a header (recArrayToRecCompare starts
			// at row 1), so fewer than two rows means no sub-application at all.
			if(subAppRel ==null || subAppRel.length <2){
				rootCld.add(getErrTree("无子系统！"));
				return rootCld;
			}
			List<App> subAppList = appManager.getAppByArray(subAppRel);
			// When a module id is given, only that main module is compared, and the sub-added and
			// main-deleted groups are skipped.
			if(StringUtils.isNotEmpty(moduleUnid)){
				//获得主系统的该模块
				Managers mainManager =  ManagersManager.getManagersByAppAndManager(appUnid, moduleUnid, jt);
				singlePushManager(appUnid, mainManager, jt, rootCld, subAppList);
				return rootCld;
			}
			//获得主系统的所有模块
			List<Managers> mainManagers = ManagersManager.getAllManagersByAppUnid(appUnid, jt);
			//获得所有子系统中新增模块
			sql = new StringBuilder("SELECT * FROM ucap_manager WHERE manager_relsource_app IS NULL AND manager_type='01'  AND manager_belong_app!='").append(escapeSql(appUnid)).append("'").toString();
			String[][] res = jt.queryForArray(sql);
			List<Managers> subManagers = ManagersManager.translateArrayToList(res);
			if((mainManagers == null || mainManagers.size() ==0) && (subManagers == null || subManagers.size() == 0)){
				rootCld.add(getErrTree("无任何业务模块！"));
				return rootCld;
			}
			if(subManagers !=null && subManagers.size() > 0){
				// This replaces rootCld, so the sub-added and main-deleted group nodes come before
				// the per-module nodes appended below.
				rootCld = getTreeBySubManagers(subAppList,subManagers);
			}
			for(int i=0;i<mainManagers.size();i++){
				singlePushManager(appUnid, mainManagers.get(i), jt, rootCld, subAppList);
			}
		} catch (SQLException e) {
			// A SQLException here, including one thrown inside singlePushManager, makes the whole
			// push result null.
			e.printStackTrace();
			return null;
		}
		return rootCld;
	}

	/**
	 * 业务模块单个推送
	 * @param rootCld
	 * @throws SQLException 
	 */
	private void singlePushManager(String appUnid, Managers mainManager, JdbcTemplate jt,
			List<CompareTree> rootCld,List<App> subAppList) throws SQLException {
		String moduleUnid = mainManager.getUnid();
		// Finds the sub-application modules that were copied from this main module, matched on
		// both relsource app and relsource unid.
		String sql = new StringBuilder("SELECT * FROM ucap_manager WHERE manager_relsource_app='").append(escapeSql(appUnid))
				.append("' AND manager_relsource_unid='").append(escapeSql(moduleUnid)).append("' ").toString();
		String[][] res = jt.queryForArray(sql);
		List<Managers> subManagers = ManagersManager.translateArrayToList(res);
		// No copies anywhere: the module is labelled as added in main, with one leaf per
		// sub-application (type 2, state 1) so it can be pushed to each of them.
		if(subManagers==null || subManagers.size() ==0){
			CompareTree tree = new CompareTree();
			tree.setId(mainManager.getUnid());
			tree.setMainAppUnid(appUnid);
			tree.setMainManagerId(moduleUnid);
			List<CompareTree> lc = new ArrayList<CompareTree>();
			tree.setText(new StringBuilder().append(mainManager.getName()).append("(主系统新增)").toString());
			for (int i = 0; i < subAppList.size(); i++) {
				CompareTree ct = new CompareTree();
				App subApp = subAppList.get(i);
				ct.setId(subApp.getUnid());
				ct.setText(subApp.getName());
				ct.setLeaf(true);
				ct.setType(2);
				ct.setState(1);
				ct.setMainManagerId(moduleUnid);//主模块ID
				ct.setMainAppUnid(appUnid);//主系统ID
				ct.setSubAppUnid(subApp.getUnid());//子系统ID
				lc.add(ct);
			}
			tree.setChildren(lc);
			rootCld.add(tree);
		}else{
			// Otherwise getTreeByManager compares the module separately in each sub-application.
			rootCld.add(getTreeByManager(mainManager, subAppList, subManagers, jt));
		}
	}
	
	/**
	 * 获取源信息(本系统)更新
	 */
	private List<CompareTree> getCompareUpdate(String subAppUnid, String moduleUnid, JdbcTemplate jt){
		List<CompareTree> rootCld = new ArrayList<CompareTree>();
		// When a module id is given, only that sub module is compared against its source.
		if(StringUtils.isNotEmpty(moduleUnid)){
			//获得子系统的该模块
			Managers subManager =  ManagersManager.getManagersByAppAndManager(subAppUnid, moduleUnid, jt);
			singleUpdateManager(subAppUnid, jt, rootCld, subManager);
			return rootCld;
		}
		//获得本系统的所有模块
		List<Managers> subManagers = ManagersManager.getAllManagersByAppUnid(subAppUnid, jt);
		// The main app id comes from the app record when the sub has no modules. Otherwise it
		// comes from the first module with a non-empty relsource app; if no module has one, the
		// last module's value is kept.
		String mainAppUnid = "";
		if(subManagers ==null || subManagers.size() ==0){
			//本系统模块为空时获取主系统ID
			AppManager appManager = new AppManager();
			App subApp = null;
			try {
				subApp = appManager.doFinByUnid(subAppUnid);
			} catch (ManageException e) {
				// A ManageException leaves subApp null, so mainAppUnid stays "" and the main
				// module query runs with an empty id.
				e.printStackTrace();
			}
			if(subApp != null){
				mainAppUnid = subApp.getRelsourceUnid();
			}
		}else{
			for(int i=0;i<subManagers.size();i++){
				mainAppUnid = subManagers.get(i).getRelsourceApp();
				if(StringUtils.isNotEmpty(mainAppUnid)){
					break;
				}
			}
		}
		//获得主系统的所有模块
		List<Managers> mainManagers = ManagersManager.getAllManagersByAppUnid(mainAppUnid, jt);
		if((subManagers == null || subManagers.size() == 0) && (mainManagers == null || mainManagers.size() == 0)){
			rootCld.add(getErrTree("主系统、本系统都没有任何模块！"));
			return rootCld;
		}
		// The sub has no modules: every main module is listed as a state 1 leaf, with its own unid
		// as the main module id.
		if(subManagers ==null || subManagers.size() == 0){
			for(int i=0;i<mainManagers.size();i++){
				rootCld.add(getManagerTree(mainManagers.get(i), 1, "", subAppUnid, mainManagers.get(i).getUnid(), ""));
			}
			return rootCld;
		}
		// Main has no modules: all sub modules go under one group as state 2 leaves.
		if(mainManagers == null || mainManagers.size() == 0){
			CompareTree newSubTree = new CompareTree();
			newSubTree.setText("本系统新增模块");
			List<CompareTree> lc = new ArrayList<CompareTree>();
			
			for(int i=0;i<subManagers.size();i++){
				lc.add(getManagerTree(subManagers.get(i), 2, "", subAppUnid, "", subManagers.get(i).getUnid()));
			}
			newSubTree.setChildren(lc);
			rootCld.add(newSubTree);
			return rootCld;
		}
		
		List<Managers> sameSubList = new ArrayList<Managers>();
		List<Managers> sameMainList  = new ArrayList<Managers>();
		List<Managers> newSubList = new ArrayList<Managers>();
		List<Managers> newMainList = new ArrayList<Managers>();
		//将所有的主系统模块ID取出来
		String[] mainUnidArray = new String[mainManagers.size()];
		for (int i = 0; i < mainManagers.size(); i++) {
			mainUnidArray[i] =  mainManagers.get(i).getUnid();
		}
		int index;
		//取出子系统relsourceUnid在主系统所有ID中的模块
		for (int i = 0; i < subManagers.size(); i++) {
			if(ArrayUtils.contains(mainUnidArray, subManagers.get(i).getRelsourceUnid())){
				sameSubList.add(subManagers.get(i));
				index = ArrayUtils.indexOf(mainUnidArray, subManagers.get(i).getRelsourceUnid());
				sameMainList.add(mainManagers.get(index));
			}else{
				newSubList.add(subManagers.get(i));//保存新增模块
			}
		}
		
		//获取主系统中新增的模块
		for (int i = 0; i < mainManagers.size(); i++) {
			boolean isFound = false;
			for (int j = 0; j < sameMainList.size(); j++) {
				if(mainManagers.get(i).getUnid().equals(sameMainList.get(j).getUnid())){
					isFound = true;
					break;
				}
			}
			if(!isFound){
				newMainList.add(mainManagers.get(i));
			}
		}
		//显示所有主系统新增的
		if(newMainList != null && newMainList.size() > 0){
			for(int i=0;i<newMainList.size();i++){
				rootCld.add(getManagerTree(newMainList.get(i), 1, new StringBuffer().append(newMainList.get(i).getName()).append("(主系统新增)").toString(), subAppUnid, newMainList.get(i).getUnid(), ""));
			}
		}

		//显示相同模块
		if(sameMainList != null && sameMainList.size() > 0){
			for(int i=0;i<sameMainList.size();i++){
				// singleAppCompare returns null when no resource type differs, so identical module
				// pairs are left out of the tree.
				CompareTree tree = singleAppCompare(sameMainList.get(i), sameSubList.get(i), mainAppUnid, jt, null, subAppUnid);
				if(tree !=null){
					tree.setText(sameSubList.get(i).getName());
					rootCld.add(tree);
				}
			}
		}
		//显示子系统删除或新增
		if(newSubList != null && newSubList.size() > 0){
			CompareTree newSubTree = new CompareTree();
			newSubTree.setText("本系统新增或主系统删除");
			List<CompareTree> subLc = new ArrayList<CompareTree>();
			for(int i=0;i<newSubList.size();i++){
				String text = newSubList.get(i).getName();
				// An empty relsource means the module was created in this system; a relsource that
				// matched no main module means its main module was deleted.
				if(StringUtils.isEmpty(newSubList.get(i).getRelsourceUnid())){
					text = new StringBuffer().append(text).append("(本系统新增)").toString(); 
				}else{
					text = new StringBuffer().append(text).append("(主系统中已删除)").toString(); 
				}
				subLc.add(getManagerTree(newSubList.get(i), 2, text, subAppUnid, "", newSubList.get(i).getUnid()));
			}
			newSubTree.setChildren(subLc);
			rootCld.add(newSubTree);
		}
		// rootCld is empty only when every pair was identical and no module was added on either
		// side.
		if(rootCld.size() ==0){
			rootCld.add(getErrTree("无任何资源变化"));
		}
		return rootCld; 
	}

	/**
	 * 单个子系统更新
	 * @param subAppUnid
	 * @param jt
	 * @param rootCld
	 * @param subManager
	 */
	private void singleUpdateManager(String subAppUnid, JdbcTemplate jt,
			List<CompareTree> rootCld, Managers subManager) {
		CompareTree upTree = new CompareTree();
		// A module missing either relsource field has no main counterpart to compare with, so it
		// is shown as added in the sub.
		if(StringUtils.isEmpty(subManager.getRelsourceApp()) || StringUtils.isEmpty(subManager.getRelsourceUnid())){
			upTree.setText("子系统新增模块");
			List<CompareTree> lc = new ArrayList<CompareTree>();
			lc.add(getManagerTree(subManager, 2, "", subAppUnid, "", subManager.getUnid()));
			upTree.setChildren(lc);
			rootCld.add(upTree);
			return;
		} 
		// The module's source is looked up in the main app recorded on it; null means that main
		// module no longer exists.
		Managers mainManager = ManagersManager.getManagersByAppAndManager(subManager.getRelsourceApp(), subManager.getRelsourceUnid(), jt);
		if(mainManager == null){
			rootCld.add(getManagerTree(subManager, 2, new StringBuffer().append(subManager.getName()).append("(主系统中已删除)").toString(), subAppUnid, "", subManager.getUnid()));
		}else{
			// The main module's own belong app is passed as the main app id, instead of the sub's
			// relsource field.
			CompareTree tree = singleAppCompare(mainManager, subManager, mainManager.getBelongApp(), jt, null, subAppUnid);
			if(tree !=null){
				tree.setText(subManager.getName());
				rootCld.add(tree);
			}
		}
		// 判断是否添加了根节点
		if (rootCld.size() == 0) {
			rootCld.add(getErrTree("无任何资源变化"));
		}
	}
	
	
	
	/**
	 * 单个系统模块比较
	 * @param mainManager 主系统模块
	 * @param subManager 子系统模块
	 * @param mainAppUnid 主系统ID
	 * @param subApp 页面应用
	 * @param subAppUnid 子系统ID
	 * @return
	 */
	private CompareTree singleAppCompare(Managers mainManager,Managers subManager,String mainAppUnid, JdbcTemplate jt,App subApp, String subAppUnid){
		Map<String, List<RecCompare>> sameMap = new HashMap<String, List<RecCompare>>();
		boolean displayApp = false;//是否显示此系统下模块
		List<CompareTree> elementMainList = new ArrayList<CompareTree>();//主系统资源列表
		List<CompareTree> elementSubList = new ArrayList<CompareTree>();//子系统新增数据
		// j runs from 1 to 7 and the type index used is j-1. getAll is false, so each type stops
		// at its first difference; only whether a list is non-empty matters here.
		for(int j=1;j <= RECTYPE_NUM;j++){
			sameMap = getRecMapByType(j-1, mainAppUnid,subAppUnid, mainManager.getUnid(), subManager.getUnid() ,false, jt,false);
			// The SUB_KEY list is put into the map even when it is empty, so its size is checked
			// and not just its presence.
			if(sameMap !=null && ((sameMap.get(MAIN_KEY) != null && sameMap.get(MAIN_KEY).size() > 0) || (sameMap.get(SUB_KEY) !=null && sameMap.get(SUB_KEY).size() > 0))){
				displayApp = true;//判断此业务模块下是否有要显示的资源
				if(sameMap.get(MAIN_KEY) != null && sameMap.get(MAIN_KEY).size() > 0){
					CompareTree tree = new CompareTree();
					// ElementType.REC_TYPENAMES[j-1] names the type node, and recType is stored as
					// the index so getRecList can query the same type again.
					tree.setText(ElementType.REC_TYPENAMES[j-1]);
					tree.setRecType(j-1);
					tree.setSubAppUnid(subAppUnid);
					tree.setMainManagerId(mainManager.getUnid());
					tree.setSubManagerId(subManager.getUnid());
					tree.setMainAppUnid(mainAppUnid);
					// getRecList later reads resourceType 1 as the main-side list and 2 as the
					// sub-added list.
					tree.setResourceType(1);//主系统资源
					elementMainList.add(tree);
				}
				if(sameMap.get(SUB_KEY) !=null && sameMap.get(SUB_KEY).size() > 0){
					CompareTree tree = new CompareTree();
					tree.setText(ElementType.REC_TYPENAMES[j-1]);
					tree.setRecType(j-1);
					tree.setSubAppUnid(subAppUnid);
					tree.setMainManagerId(mainManager.getUnid());
					tree.setSubManagerId(subManager.getUnid());
					tree.setMainAppUnid(mainAppUnid);
					tree.setResourceType(2);//子系统新增
					elementSubList.add(tree);
				}
			}
		}
		CompareTree appTree = null;
		if(displayApp){
			appTree = new CompareTree();
			// The update path passes a null subApp, so its callers set the text themselves after
			// this returns.
			if(subApp !=null){
				appTree.setText(subApp.getName());
			}
			List<CompareTree> lc = new ArrayList<CompareTree>();
			if(elementMainList !=null && elementMainList.size() > 0){
				CompareTree tree = new CompareTree();
				tree.setText("主系统资源");
				tree.setChildren(elementMainList);
				lc.add(tree);
			}
			if(elementSubList !=null && elementSubList.size() > 0){
				CompareTree tree = new CompareTree();
				tree.setText("本系统新增资源");
				tree.setChildren(elementSubList);
				lc.add(tree);
			}
	
			appTree.setChildren(lc);
		}
		// Returns null when no type had rows on either side that differ, which callers use to skip
		// the module.
		return appTree;
	}

	/**
	 * 根据Managers获取树节点(主系统新增或本系统新增)
	 * @param manager
	 * @param state manager节点 1表示主系统新增，2表示本系统新增或主系统已删除
	 * @param appUnid 页面子系统ID
	 * @return
	 */
	private CompareTree getManagerTree(Managers manager,int state,String text,String appUnid,String mainManagerUnid,String subManagerUnid){
		CompareTree managerTree = new CompareTree();
		// An empty text falls back to the module name; callers pass "" when no suffix label is
		// needed.
		managerTree.setText(StringUtils.isEmpty(text) ? manager.getName() : text);
		managerTree.setId(manager.getUnid());
		managerTree.setLeaf(true);
		managerTree.setMainManagerId(mainManagerUnid);
		managerTree.setSubManagerId(subManagerUnid);
		managerTree.setSubAppUnid(appUnid);
		managerTree.setType(3);//1表示资源，2表示应用，3表示模块
		// state 1 means added in main; state 2 means added in the sub or deleted in main.
		managerTree.setState(state);
		return managerTree;
	}
	/**
	 * 通过子系统新增的模块获取树
	 * @param subAppList 子系统列表
	 * @param subManagers 子系统新增的模块
	 * @return
	 */
	private List<CompareTree> getTreeBySubManagers(List<App> subAppList,List<Managers> subManagers){
		List<CompareTree> lc = new ArrayList<CompareTree>();
		
		Map<String,List<Managers>> newMap = new HashMap<String, List<Managers>>();//子系统新增的所有模块
		Map<String,List<App>> delMap = new HashMap<String,List<App>>();//主系统相同的删除了的子系统
		Map<String,App> subApp = new HashMap<String,App>();//子系统
		Map<String,Managers> relManagers = new HashMap<String,Managers>();//主系统已删除的模块
		//将子系统转成MAP
		for(int i=0;i<subAppList.size();i++){
			subApp.put(subAppList.get(i).getUnid(), subAppList.get(i));
		}
		// Modules without a relsource unid are grouped by owning app as sub-added. Modules with
		// one are read as copies whose main module was deleted, and are grouped by that main
		// module id.
		for(int i=0;i<subManagers.size();i++){
			Managers m = subManagers.get(i);
			String relUnid = m.getRelsourceUnid();
			String appId = m.getBelongApp();
			if(StringUtils.isEmpty(relUnid)){
				if(newMap.containsKey(appId)){
					newMap.get(appId).add(m);
				}else{
					List<Managers> newLm = new ArrayList<Managers>();
					newLm.add(m);
					newMap.put(appId, newLm);
				}
			}else{
				if(!subApp.containsKey(appId)){
					continue;//不在子系统列表中的系统
				}
				// Only the last module stored for each relUnid is kept, and it is used only for
				// the group label's name.
				relManagers.put(relUnid, m);//主系统已删除的模块
				if(delMap.containsKey(relUnid)){
					delMap.get(relUnid).add(subApp.get(appId));
				}else{
					List<App> delLm = new ArrayList<App>();
					delLm.add(subApp.get(appId));
					delMap.put(relUnid, delLm);
				}
			}
		}
		Iterator<String> iter;
		//主系统已删除的模块
		if(!delMap.isEmpty()){
			iter = delMap.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				CompareTree delTree = new CompareTree();
				delTree.setText(new StringBuffer().append(relManagers.get(key).getName()).append("(主系统已删除模块)").toString());
				delTree.setId(key);
				delTree.setRelModuleId(key);
				List<CompareTree> appTreeList = new ArrayList<CompareTree>();
				List<App> apps = delMap.get(key);
				for (int i = 0; i < apps.size(); i++) {
					CompareTree appTree = new CompareTree();
					appTree.setText(apps.get(i).getName());
					appTree.setId(apps.get(i).getUnid());
					appTree.setLeaf(true);
					appTree.setType(2);
					// Each sub-application that still holds a copy of the deleted main module
					// becomes a state 2 app leaf.
					appTree.setState(2);
					appTree.setSubAppUnid(apps.get(i).getUnid());//子系统ID
					appTreeList.add(appTree);
				}
				delTree.setChildren(appTreeList);
				lc.add(delTree);
			}
		}
		//新增的模块
		if(!newMap.isEmpty()){
			CompareTree addTree = new CompareTree();
			addTree.setText("子系统新增模块");
			List<CompareTree> appL = new ArrayList<CompareTree>();
			iter = newMap.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				CompareTree appTree = new CompareTree();
				// newMap was filled without checking the app list, so apps outside subAppList are
				// skipped here.
				if(!subApp.containsKey(key)){
					continue;//不在子系统列表中的系统
				}
				appTree.setText(subApp.get(key).getName());//子系统名称
				List<CompareTree> mL = new ArrayList<CompareTree>();
				List<Managers> ms = newMap.get(key);
				for (int i = 0; i < ms.size(); i++) {
					mL.add(getManagerTree(ms.get(i),2,"",ms.get(i).getBelongApp(),"",ms.get(i).getUnid()));
				}
				appTree.setChildren(mL);
				appL.add(appTree);
			}
			addTree.setChildren(appL);
			lc.add(addTree);
			return lc;
		}
		return lc;
	}
	/**
	 * 根据主系统相同的模块及子系统相同模块根据ID获取树
	 * @param mainManager 主系统模块 
	 * @param subManagers 子系统模块
	 * @param subAppList 子系统列表
	 * @param jt 
	 * @return 前端树形数据
	 */
	private CompareTree getTreeByManager(Managers mainManager ,List<App> subAppList,List<Managers> subManagers, JdbcTemplate jt){
		String moduleUnid = mainManager.getUnid();
		List<CompareTree> lc = new ArrayList<CompareTree>();
		String[] subAppId = null;//拥有相同业务模块的子系统ID 
		// subAppId is index-aligned with subManagers. indexOf returns the first match, so if one
		// sub-app holds two copies of the module, only the first is compared.
		if(subManagers !=null && subManagers.size() > 0){
			subAppId = new String[subManagers.size()];
			for (int i = 0; i < subAppId.length; i++) {
				subAppId[i] = subManagers.get(i).getBelongApp();
			}
		}
		String mainAppUnid  = mainManager.getBelongApp() ;//主系统ID
		int index;
		for(int i=0;i<subAppList.size();i++){
			App subApp = subAppList.get(i);
			if(subAppId != null && ArrayUtils.contains(subAppId, subApp.getUnid())){
				index = ArrayUtils.indexOf(subAppId, subApp.getUnid());
				Managers subManager = subManagers.get(index);
				// A null result means that sub-app's copy has no differences, so it adds no node.
				CompareTree tree = singleAppCompare(mainManager, subManager, mainManager.getBelongApp(), jt, subApp,subApp.getUnid());
				if(tree !=null){
					lc.add(tree);
				}
			}else{
				//子系统中无此模块
				CompareTree tree = new CompareTree();
				tree.setId(subApp.getUnid());
				tree.setText(subApp.getName());
				tree.setLeaf(true);
				tree.setType(2);
				tree.setMainAppUnid(mainAppUnid);
				tree.setState(1);
				tree.setMainManagerId(moduleUnid);//主模块ID
				tree.setSubAppUnid(subApp.getUnid());//子系统ID
				lc.add(tree);
			}
		}
	
		//判断是否添加了根节点
		if(lc.size() ==0){
			CompareTree tree = getErrTree("无任何变化资源！");
			lc.add(tree);
		}
		CompareTree root = new CompareTree();
		//根节点设置格式
		root.setText(mainManager.getName());
		root.setId(mainManager.getUnid());
		root.setMainAppUnid(mainManager.getBelongApp());
		root.setChildren(lc);
		return root;
	}
	
	
	/**
	 * 生成异常树节点
	 * @return
	 */
	private CompareTree getErrTree(String error){
		// The same message fills both text and errorMsg, and the node is a leaf so it has no
		// children to expand.
		CompareTree tree = new CompareTree();
		tree.setText(error);
		tree.setErrorMsg(error);
		tree.setLeaf(true);
		return tree;
	}
	
	//转义SQL字符串中的单引号
	private static String escapeSql(String value){
		// Doubles every single quote so the value can sit inside the '...' literals built below;
		// for example, a'b becomes a''b.
		return StringUtils.replace(value, "'", "''");
	}
	
	//根据相关ID和类型获取主系统和子系统所有以差异化的资源
	//getAll 是否返回所有差异资源，false时找到差异即返回
	private Map<String, List<RecCompare>> getRecMapByType(int recType,String mainAppUnid,String subAppUnid,String mainManagerUnid,String subManagerUnid,boolean getAll,JdbcTemplate jt,boolean isSubFloat){
		// A negative recType returns null, which callers treat the same as having no resources.
		if(recType < 0){
			return null;
		}
		//主系统查询sql
		String sql = new StringBuilder(" SELECT ").append(ElementType.REC_FIELDS[recType])
		.append(" FROM ").append(ElementType.REC_TABNAME[recType])
		.append(" WHERE ").append(ElementType.REC_APPFIELDS[recType]).append(" ='").append(escapeSql(mainAppUnid)).append("' AND ")
		.append(ElementType.REC_MODULEFIELDS[recType]).append(" ='").append(escapeSql(mainManagerUnid)).append("' AND ")
		.append(ElementType.REC_CONDITION[recType]).toString();
		String[][] mainRec = null;
		try {
			mainRec = jt.queryForArray(sql);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		
		//子系统查询sql
		sql = new StringBuilder(" SELECT ").append(ElementType.REC_FIELDS[recType])
		.append(" FROM ").append(ElementType.REC_TABNAME[recType])
		.append(" WHERE ").append(ElementType.REC_APPFIELDS[recType]).append(" ='").append(escapeSql(subAppUnid)).append("' AND ")
		.append(ElementType.REC_MODULEFIELDS[recType]).append(" ='").append(escapeSql(subManagerUnid)).append("' AND ")
		.append(ElementType.REC_CONDITION[recType]).toString();
		String[][] subRec = null;
		try {
			subRec = jt.queryForArray(sql);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		boolean noMainRec = false;
		boolean noSubRec = false;
		// A failed query on either side returns null. When both sides are empty this also returns
		// null, and callers must null-check before calling get.
		if(mainRec ==null || mainRec.length < 2){
			noMainRec = true;
		}
		if(subRec ==null || subRec.length < 2){
			noSubRec = true;
		}
		//主系统和子系统都无当前类型资源
		if(noMainRec && noSubRec){
			return null;
		}
		Map<String, List<RecCompare>> recMap = new HashMap<String, List<RecCompare>>();
		List<RecCompare> mainRecList = null;
		if(!noMainRec){
			// Each RecCompare stores recType+1, not the index used to choose the table.
			mainRecList = recArrayToRecCompare(mainRec, mainAppUnid,mainManagerUnid, (recType+1));
		}
		List<RecCompare> subRecList = null;
		if(!noSubRec){
			subRecList = recArrayToRecCompare(subRec, subAppUnid,subManagerUnid, (recType+1));
		}
		//将所有的主系统资源ID取出来
		String[] mainUnidArray = null;
		if(!noMainRec){
			mainUnidArray = new String[mainRecList.size()];
			for (int i = 0; i < mainRecList.size(); i++) {
				mainUnidArray[i] =  mainRecList.get(i).getUnid();
			}
		}else{
			//主系统无，此资源全为本系统新增
			for (int i = 0; i < subRecList.size(); i++) {
				subRecList.get(i).setState(2);
			}
			recMap.put(SUB_KEY, subRecList);
			return recMap;
		}
		String[] subUnidArray = null;
		// With no sub rows, every main resource is state 1 under MAIN_KEY alone.
		if(!noSubRec){
			subUnidArray = new String[subRecList.size()];
			for (int i = 0; i < subRecList.size(); i++) {
				subUnidArray[i] =  subRecList.get(i).getRelUnid();
			}
		}else{
			//本系统无，此资源全为主系统新增
			for (int i = 0; i < mainRecList.size(); i++) {
				mainRecList.get(i).setState(1);
			}
			recMap.put(MAIN_KEY, mainRecList);
			return recMap;
		}
		List<RecCompare> sameMainList  = new ArrayList<RecCompare>();//主系统相同资源
		List<RecCompare> sameSubList  =  new ArrayList<RecCompare>();//子系统相同
		List<RecCompare> allMainList  =  new ArrayList<RecCompare>();//主系统新增及差异资源
		List<RecCompare> newSubList  = new ArrayList<RecCompare>();//子系统新增
		boolean isSame = false;
		RecCompare rc;
		// A main resource is matched when some sub resource names it as its relation unid;
		// unmatched main resources are added in main (state 1).
		for (int i = 0; i < mainRecList.size(); i++) {
			rc = mainRecList.get(i);
			if(ArrayUtils.contains(subUnidArray, rc.getUnid())){
				sameMainList.add(rc);
			}else{
				rc.setState(1);//主系统新增
				allMainList.add(rc);
			}
		}
		for (int i = 0; i < subRecList.size(); i++) {
			rc = subRecList.get(i);
			// Sub resources with no relation are new (state 2). Those whose relation points at a
			// missing main resource are also state 2, but they go into the main-side list as
			// deleted in main.
			if(StringUtils.isEmpty(rc.getRelUnid())){
				rc.setState(2);//子系统新增
				newSubList.add(rc);
			}else if(ArrayUtils.contains(mainUnidArray, rc.getRelUnid())){
				sameSubList.add(rc);//主子系统相同
			}else{
				//主系统已删除，统一算为主系统已删除
				rc.setState(2);
				allMainList.add(rc);
			}
		}
		//本系统新增资源
		recMap.put(SUB_KEY, newSubList);
		
		// In the floating-window case only the sub-added list is returned, and changed resources
		// are not checked.
		if (isSubFloat) {
			return recMap;
		}
		// When stopping early, having both lists non-empty is enough for singleAppCompare to show
		// both groups, so the version checks are skipped.
		if(!getAll && allMainList.size() >0 && newSubList.size() > 0){
			recMap.put(MAIN_KEY, allMainList);
			return recMap;
		}
		RecCompare mainRc,subRc;
		int index;
		// Version states: a modified sub copy gives 5 if versions are equal and 3 if not; an
		// unmodified copy gives 4 only when versions differ. Example: main 2 and sub 1 unmodified
		// gives 4; both 2 with sub modified gives 5; both 2 unmodified is dropped as unchanged.
		for (int i = 0; i < sameMainList.size(); i++) {
			mainRc = sameMainList.get(i);
			// index is the first sub resource that points at this main unid; it exists because
			// sameMainList was built from that same match.
			index = ArrayUtils.indexOf(subUnidArray, mainRc.getUnid());
			subRc = subRecList.get(index);
			if(subRc.isModify()){
				if(mainRc.getVersion() == subRc.getVersion()){
					mainRc.setState(5);//都改变过
				}else{
					mainRc.setState(3);
				}
				isSame = true;
				allMainList.add(mainRc);
			}else{
				if(mainRc.getVersion() != subRc.getVersion()){
					mainRc.setState(4);//主系统改变过
					allMainList.add(mainRc);
					isSame = true;
				}
			}
			//不取全部时找到差异即退出
			if(!getAll && isSame){
				break;
			}
		}
		recMap.put(MAIN_KEY, allMainList);
		return recMap;
	}

	
private List<RecCompare> recArrayToRecCompare(String[][] rec,String appUnid,String managerUnid,int recType ){
	List<RecCompare> recList = new ArrayList<RecCompare>();
	// Row 0 is skipped as the header row.
	for(int i=1;i<rec.length;i++){
		RecCompare rc = new RecCompare();
		rc.setAppUnid(appUnid);
		rc.setUnid(rec[i][0]);
		rc.setText(rec[i][1]);
		rc.setRelUnid(rec[i][2]);
		// An empty version counts as 1; a value that is not numeric throws NumberFormatException.
		rc.setVersion(StringUtils.isNotEmpty(rec[i][3]) ? Integer.parseInt(rec[i][3]) : 1);
		// Only the exact string "1" marks the sub copy as modified.
		rc.setModify("1".equals(rec[i][4]) ? true : false);
		rc.setModuleUnid(managerUnid);
		rc.setRecType(recType);
		recList.add(rc);
	}
	return recList;
}
	

}
