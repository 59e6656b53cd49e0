/*
 * Loads permission entries from an XML file into a map keyed by entry id, for lookup by id. The
 * constructor pushes this object onto a Digester and registers FlowActionCfg and addFlowActionCfg
 * for each doc/action element through DigesterUtil. It then parses the file. Read and parse errors
 * are only printed, so the map keeps whatever entries were added before the failure, or stays null
 * if none were added.
 */
package com.pelnetro.ucap.workflow.bean.flowActionCfg;

import com.pelnetro.ucap.util.DigesterUtil;
import com.pelnetro.ucap.workflow.bean.BeanResource;
import com.pelnetro.ucap.workflow.picServlet.PicServletUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.digester.Digester;
import org.xml.sax.SAXException;

/**
 * 环节权限bean
 * 
 *
 */
public class FlowActionCfgMap implements BeanResource {
	

	/**
	 * 文件序列号
	 */
	private static final long serialVersionUID = 1L;
	
	private Map flowActionCfgs;

	/*
	 * 默认的配置文件地址
	 */
	public FlowActionCfgMap() {
		// The path is the directory returned by PicServletUtil.getConfigFile joined with the fixed
		// file name ucap_flow_action_configure.xml.
		this(PicServletUtil.getConfigFile() + File.separator + "ucap_flow_action_configure.xml");
	}
	
	public FlowActionCfgMap(String ucap_flow_action_configure) {
		File file = new File(ucap_flow_action_configure);
		Digester digester = new Digester();
		digester.setValidating(false);
		// 禁止解析外部实体
		try {
			// If the parser rejects these features, the exception is printed and parsing still
			// goes ahead with the parser's default settings.
			digester.setFeature("http://xml.org/sax/features/external-general-entities", false);
			digester.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The map object must sit at the bottom of the Digester stack so that the add method
		// registered below is called on it.
		digester.push(this);
		String xpathExpression = "doc/action";
		DigesterUtil.getInstance().setResource(digester, xpathExpression,
				"setContent", "addFlowActionCfg",
				FlowActionCfg.class);
		try {
			digester.parse(file);
		} catch (IOException e) {
			// 这块需要记入日志
			e.printStackTrace();
		} catch (SAXException e) {
			// 这块需要记入日志
			e.printStackTrace();
		}
	}

	public Map getFlowActionCfgs() {
		return flowActionCfgs;
	}

	public void setFlowActionCfgs(Map flowActionCfgs) {
		this.flowActionCfgs = flowActionCfgs;
	}
	
	public void addFlowActionCfg(FlowActionCfg flowActionCfg){
		// The map is created on the first add. A later entry with the same id replaces the earlier
		// one.
		if(this.flowActionCfgs==null)
			this.flowActionCfgs = new HashMap();

		this.flowActionCfgs.put(flowActionCfg.getId(), flowActionCfg);
	}
	
	public FlowActionCfg getFlowActionCfgById(String id){
		// Returns null both when nothing was loaded and when the id is not present.
		if(flowActionCfgs==null)
			return null;
		return (FlowActionCfg)flowActionCfgs.get(id);
	}

	/**
	 *单元测试方法
	 */
	public static void main(String[] args) {
		FlowActionCfgMap flowActionCfgMap = new FlowActionCfgMap("F:\\workspace\\xmmss\\webapp\\xml\\flow\\ucap_flow_action_configure.xml");
		System.out.println(flowActionCfgMap.getFlowActionCfgById("send"));
	}


}
