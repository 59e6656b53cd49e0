/*
 * Serves the selector tree editor: from the action, unid, selectType and treeType request
 * parameters it builds a JSON array of tree nodes for either departments or roles. For
 * getDeptTree, UmcDeptManager supplies the root level or the children of a department, made
 * checkable. When selectType is the user selector code, the users of that department (or of the
 * app scope at a non-UMC root) are placed ahead of the departments. For getRoleTree,
 * UmcRoleManager supplies root or child roles, which UIRoleTree turns into unchecked nodes with
 * their nested children stripped.
 */
package com.pelnetro.ucap.umc.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.platform.cache.role.Role;
import com.pelnetro.ucap.platform.cache.role.UIRoleTree;
import com.pelnetro.ucap.platform.cache.user.UserManager;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.umc.bean.UMCSession;
import com.pelnetro.ucap.umc.manager.UmcDeptManager;
import com.pelnetro.ucap.umc.manager.UmcRoleManager;
import com.pelnetro.ucap.util.UcapRequest;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public class UmcTreeSelectAction {

    /**
     * Value of the selectType parameter that asks for users to be listed alongside the department
     * nodes.
     */
    private static final String USER_SELECT_TYPE = "200";

    /**
     *  选择器编辑器
     */
	@SuppressWarnings("unchecked")
	public Object execute(UcapRequest request,UMCSession umcSession) throws ActionException {
        Session session = request.getSession();
        JSONObject json = null;

        //获取操作
        String action = request.getParameter("action");
        String deptUnid = request.getParameter("unid");
        String selectType = request.getParameter("selectType");     //选择器类型
        String treeType = request.getParameter("treeType");

        // Only treeType "umc", in any letter case, counts as a UMC reference; a missing treeType
        // gives false, which at the root makes user selection draw on the application scope.
        Boolean isUmcApp = "umc".equalsIgnoreCase(treeType);        //判断是否UMC引用

        // 获取部门树
        if ("getDeptTree".equalsIgnoreCase(action)) {
            UmcDeptManager dm = new UmcDeptManager();
            String belongToAppId = request.getParameter("belongToAppId");

            //加载根节点
            if (StringUtils.isEmpty(deptUnid)) {
                json = dm.getDeptRootTreeByUserSession(umcSession,request, isUmcApp,belongToAppId,"",false);
            } else {
                boolean isUserAuth = true;//是否要做权限过滤
                //选择树加载当前组织子节点
                json = dm.getCldTreeJsonByDeptUnid(umcSession,isUserAuth,deptUnid, request, isUmcApp,belongToAppId);
            }

            //设置可复选
            JSONArray arr = null;
            // Only the deptItems array of the manager's reply is used; an empty or missing reply
            // leaves arr null, and the department loop below is then skipped.
            if (json != null && !json.isEmpty()) {
                arr = json.getJSONArray("deptItems");
                arr = dm.getCheckJson(arr, true);
            }

            JSONArray newArr =new JSONArray();


            UserManager um = new UserManager();
            //选择用户其下需要展示部门下所有用户
            if (USER_SELECT_TYPE.equals(selectType)) {
                JSONArray uarr = null;
                // At the root of a non-UMC tree there is no department to draw users from, so they
                // come from the scope of belongToAppId; in the other cases they are the users of
                // deptUnid.
                if(USER_SELECT_TYPE.equals(selectType) && !isUmcApp && StringUtils.isEmpty(deptUnid)){
                    uarr = dm.getAppScopesUsers(request, belongToAppId);
                } else {
                    uarr = um.getUserJsonListByByDeptId(deptUnid, request, belongToAppId);
                }

                if(uarr!=null && uarr.size()>0){
                    for(int i=0;i<uarr.size();i++){
                        JSONObject tmpJson = uarr.getJSONObject(i);
                        // Users are terminal, unchecked nodes, and they are added before any
                        // department, so they head the returned array.
                        tmpJson.put("leaf", true);

                        tmpJson.put("checked", false);

                        newArr.add(tmpJson);
                    }
                }
            }

            //遍历部门树
            if (arr!=null && !arr.isEmpty()) {
                for(int i = 0 ;i < arr.size();i++){
                    JSONObject tmpJson =(JSONObject)arr.get(i);

                    // In user selection a department marked as a leaf is made expandable again, so
                    // that opening it sends a request with its unid, which lists its users.
                    if(USER_SELECT_TYPE.equals(selectType) && tmpJson.getBoolean("leaf")){
                        tmpJson.put("leaf", false);
                    }

                    newArr.add(tmpJson);
                }
            }



            if(newArr!=null && !newArr.isEmpty()){
                return newArr;
            }

            // With neither users nor departments, the literal string "null" is returned, not a
            // null reference.
            return "null";
        }

        // 获取角色树
        if ("getRoleTree".equalsIgnoreCase(action)) {
            JSONArray responseJson = null;
            List<Role> roleList = null;
            UmcRoleManager rm = new UmcRoleManager();

            String belongToAppId = request.getParameter("belongToAppId");
            // Without a unid the root roles of the belongToAppId application are loaded through
            // the session; with one, the roles under that unid.
            if (StringUtils.isEmpty(deptUnid)) {
                roleList = rm.getRoleRootListByAppUnid(session,belongToAppId);
            } else {
                roleList = rm.getUmcRoleListByUnid(deptUnid);
            }

            responseJson = UIRoleTree.translateRoleToUiTreeNode(roleList, false);

            JSONArray newArr =new JSONArray();

            // Every node loses its childrens entry and is set unchecked, so each reply holds a
            // single level of roles.
            for(int i = 0 ;i < responseJson.size();i++){
                JSONObject tmpJson =responseJson.getJSONObject(i);
                if(tmpJson.containsKey("childrens")){
                    tmpJson.remove("childrens");
                }
                tmpJson.put("checked", false);

                newArr.add(tmpJson);
            }

            return newArr;
        }

        // Any other or missing action value falls through to a null result.
        return null;

	}

}
