/*
 * Assembles a WordInfo that describes who opens a document and at which workflow node. The request
 * constructor reads a JSON body and adds the current flow node's id and name. It then adds the
 * session user's id, name, department display name and application, and maps the JSON onto a
 * WordInfo bean. setUserInfo(request) instead writes the user fields straight into the held
 * WordInfo, creating one when it is null.
 */
package com.pelnetro.ucap.wordinfo;

import com.pelnetro.ucap.frame.util.GlobalUtils;
import com.pelnetro.ucap.platform.cache.user.User;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.workflow.UcapWorkFlow;
import com.pelnetro.ucap.workflow.bean.flow.FlowNode;

import java.util.HashMap;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

@SuppressWarnings("unchecked")
public class WordInfoManager {

	/**
	 * This field is package-visible and stays null until it is set. setWordInfo(JSONObject) only
	 * fills it while it is still null, so a WordInfo set earlier is kept.
	 */
	WordInfo wordInfo;

	/**
	 * @return the wordInfo
	 */
	public WordInfo getWordInfo() {
		return wordInfo;
	}

	/**
	 * @param wordInfo
	 *            the wordInfo to set
	 */
	public void setWordInfo(WordInfo wordInfo) {
		this.wordInfo = wordInfo;
	}

	public WordInfoManager() {
	}

	/**
	 * 从request中读取json，补充流程节点和用户信息后生成WordInfo。
	 * @param request
	 */
	public WordInfoManager(UcapRequest request) {
		JSONObject json = JsonUtil.readJsonFromRequest(request);
		if (json != null) {
			// The workflow and user keys must be put into the JSON before setWordInfo, because the
			// bean is built once from the JSON. If the body yields no JSON, wordInfo stays null.
			json = setWorkFlowInfo(request, json);
			setUserInfo(request, json);
			// 设置基本属性 json
			setWordInfo(json);
		}
	}
	
	/**
	 * 根据request中的流程实例取当前节点，<br>
	 * 把节点ID和名称填充到json中。
	 * @param request
	 * @param json
	 * @return
	 */
	private JSONObject setWorkFlowInfo(UcapRequest request, JSONObject json) {
		String belongToNode = "";
		String belongToNodeName = "";
		String docId = request.getParameter("docId");
		String instanceUnid = request.getParameter("instanceUnid");
		// Without a flow instance, both node keys are set to empty strings rather than being left
		// absent.
		if(StringUtils.isNotEmpty(instanceUnid)){
			HashMap<String, UcapRequest> map = new HashMap<String, UcapRequest>();
			map.put("request", request);
			UcapWorkFlow ucWorkFlow = new UcapWorkFlow(map);
			FlowNode node = ucWorkFlow.getCurNodeApi(docId, instanceUnid);
			belongToNode = node.getId();
			belongToNodeName = node.getName();
		}
		json.put("belongToNode", belongToNode);
		json.put("belongToNodeName", belongToNodeName);
		return json;
	}
	
	
	/**
	 * 设置用户信息，<br>
	 * 从request取session;<br>
	 * 从session取user;<br>
	 * 从GlobalUtils获得用户所属的Department;<br>
	 * 从Session.getApp().getUnid()获得该用户所要操作的APP。<br>
	 * @param request
	 */
	public void setUserInfo(UcapRequest request) {
		Session session = request.getSession();
		User user = session.getUser();
		String userUnid = user.getUnid();
		String userName = user.getDisplayName();
		String userDept = user.getEffectiveDept();
		// The effective department value is replaced by the display name that the department
		// lookup returns for it.
		userDept = GlobalUtils.getDept(request).getDisplayName(userDept);
		if (wordInfo == null) {
			wordInfo = new WordInfo();
		}
		wordInfo.setUserUnid(userUnid);
		wordInfo.setUserName(userName);
		wordInfo.setUserDept(userDept);
		wordInfo.setAppUnid(session.getApp().getUnid());

	}

	/**
	 * 从request取session;<br>
	 * 从session取user;<br>
	 * 从GlobalUtils获得用户所属的Department;<br>
	 * 从Session.getApp().getUnid()获得该用户所要操作的APP。<br>
	 * 依次以json的Key注册到json。
	 * <br>
	 * @param json
	 * @param request
	 */
	public void setUserInfo(UcapRequest request, JSONObject json) {
		Session session = request.getSession();
		User user = session.getUser();
		String userUnid = user.getUnid();
		String userName = user.getDisplayName();
		String userDept = user.getEffectiveDept();
		String appUnid = session.getApp().getUnid();
		userDept = GlobalUtils.getDept(request).getDisplayName(userDept);
		json.put("userUnid", userUnid);
		json.put("userName", userName);
		json.put("userDept", userDept);
		json.put("appUnid", appUnid);
		// creator is always set to the current user's id, replacing any creator value sent in the
		// request JSON.
		json.put("creator", userUnid);
	}

	/**
	 * 把json换成一个WordInfo。
	 * @param json
	 */
	public void setWordInfo(JSONObject json) {

		if (wordInfo == null) {
			// JSON keys that match WordInfo property names, such as userName or belongToNode, are
			// copied onto a new bean.
			wordInfo = (WordInfo) JSONObject.toBean(json, WordInfo.class);
		}
	}
}
