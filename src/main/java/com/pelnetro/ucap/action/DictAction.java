/*
 * Dispatches data-dictionary requests to UiDictTree according to the act parameter. getDictTree
 * loads top-level or child nodes, getDictItem fetches one entry, save picks one of three save
 * routines by flag, delete returns a numeric result as text, and move relocates a node. The
 * request is attached to the session first, so the tree methods can reach it through the session.
 * Unknown acts and failed tree loads return null.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.platform.authorized.dict.UiDictTree;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.UcapRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * 功能: 数据字典UI Action.
 */
@SuppressWarnings("unchecked")
public class DictAction implements IUcapAction {
    private static final Log LOG = LogFactory.getLog(DictAction.class);

    @Override
	public Object execute(UcapRequest request) throws ActionException {
		Session session = request.getSession();
		session.setRequest(request);
		String act = request.getParameter("act");
		String unid = request.getParameter("unid");
		String leaf = request.getParameter("leaf");
		String curAppUnid = request.getParameter("curAppUnid");
		UiDictTree uiTree = new UiDictTree();
		if ("getDictTree".equalsIgnoreCase(act)) {
			JSONArray jsonArray=null;
			String flag=request.getParameter("flag");
			// A missing or empty flag becomes an empty string, so the tree methods receive ""
			// rather than null.
			if(StringUtils.isEmpty(flag)){
				flag="";
			}
			// Without a unid the top level is loaded. With a unid, that node's tree is loaded with
			// requestLevel fixed at 1 and the leaf parameter passed through.
			if(StringUtils.isEmpty(unid)){
				try {
					jsonArray=uiTree.getTopTreeJSONArray(flag,session,curAppUnid);
				} catch (ManageException e) {
					e.printStackTrace();
                    LOG.error(e);
				}
			}else{
				try {
					int requestLevel=1;
					jsonArray=uiTree.getTreeJSONArray(flag,unid, session,requestLevel , leaf);
				} catch (ManageException e) {
					e.printStackTrace();
                    LOG.error(e);
				}
			}
			// A ManageException leaves jsonArray null, and execution falls through to the final
			// return null.
			if(jsonArray!=null){
				return jsonArray;
			}
		} else if ("getDictItem".equalsIgnoreCase(act)) {
			return uiTree.getDictonJson(unid);
		} else if ("save".equalsIgnoreCase(act)) {
			String flag = request.getParameter("flag");
			JSONObject json=null;
			if("newSave".equalsIgnoreCase(flag)){
				json=uiTree.saveNewDictionary(request, session);
			}else if("newSaveByRoot".equalsIgnoreCase(flag)){
				json=uiTree.saveNewDictionaryByRoot(request, session);
			}else if("oldSave".equalsIgnoreCase(flag)){
				json=uiTree.saveDictionary(request, session);
			}
			// An unrecognised flag also leaves json null, so it too is reported as nochange.
			if (json==null) {
				return "nochange";
			}
			return json;
		} else if ("delete".equalsIgnoreCase(act)) {
			String flag = request.getParameter("flag");
			int result=uiTree.doDeleteByDictionaryUnid(unid, flag, session,request);
			return result+"";
		} else if ("move".equalsIgnoreCase(act)) {
			return uiTree.move(request, session);
		}
		return null;
	}

}
