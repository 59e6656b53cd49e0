/*
 * Holds the flow definitions read from ucap_flowlist.xml and renders them back as XML. The
 * package-private constructor parses the file with a Digester, registering FlowBase and
 * addFlowBase for doc/flow elements. getFlowListByDept finds the file through the "file" parameter
 * entry and keeps the flows belonging to one department. getXml groups flows that share a punid,
 * derives sort paths and display names from each group's main flow, then appends each flow's own
 * XML. getXmlb writes a flat attribute form instead.
 */
package com.pelnetro.ucap.workflow.bean.flowList;

import com.pelnetro.ucap.util.DigesterUtil;
import com.pelnetro.ucap.util.EnvironmentUtil;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.workflow.bean.BeanResource;
import com.pelnetro.ucap.workflow.bean.paraInterface.ParaInterfaceCfgMap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.digester.Digester;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.xml.sax.SAXException;

public class FlowList implements BeanResource {
	

	/**
	 * 文件序列号
	 */
	private static final long serialVersionUID = 2057371405955839131L;
	
	/**
	 * Stays null until addFlowBase or setFlowBases is called, so every reader checks for null
	 * first.
	 */
	private List flowBases;

	public List getFlowBases() {
		return flowBases;
	}

	public void setFlowBases(List flowBases) {
		this.flowBases = flowBases;
	}
	public void addFlowBase(FlowBase flowBase){
		if(this.flowBases==null)
			this.flowBases = new ArrayList();

		this.flowBases.add(flowBase);
	}
	@Override
	public String toString(){
		// Wraps each flow's text in braces, separates them with commas and encloses the whole in
		// brackets. For example, two flows give "[{a},{b}]". A null or empty list gives an empty
		// string.
		String str = "";
		List flowBases = getFlowBases();
		if(flowBases==null){
			return str;
		}
		String flowBase = "";
		FlowBase f=null;
		for(Iterator it=flowBases.iterator();it.hasNext();){
			f = (FlowBase)it.next();
			flowBase += "{"+f.toString()+"},";
		}
		if(flowBase.length()>0){
			str += "["+flowBase.substring(0,flowBase.length()-1)+"]";
		}
		return str;
	}
	public FlowList(){
	}
	FlowList(String filePath){
		File file = new File(filePath);
		Digester digester = new Digester();
		digester.setValidating(false);
		// 禁止解析外部实体
		try {
			digester.setFeature("http://xml.org/sax/features/external-general-entities", false);
			digester.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		digester.push(this);
		String xpathExpression = "doc/flow";
		DigesterUtil.getInstance().setResourceAttribute(digester, xpathExpression,
				"addFlowBase", FlowBase.class);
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
	
	public static List getFlowListByDept(String unid){
		List list = new ArrayList();
    	ParaInterfaceCfgMap cfgMap = new ParaInterfaceCfgMap();
		// The content of the "file" parameter entry names the directory that holds
		// ucap_flowlist.xml.
		String flowXMLPath = cfgMap.getParaInterfaceConfigureById("file").getContent();
		// A trailing separator is dropped so the one appended below is not doubled. An empty value
		// falls back to the WEB-INF path.
		if(flowXMLPath.endsWith(File.separator))
			flowXMLPath = flowXMLPath.substring(0,flowXMLPath.length()-1);
		if(StringUtils.isEmpty(flowXMLPath)){
			flowXMLPath = EnvironmentUtil.getInstance().getWebInfPath();
		}
		flowXMLPath+=File.separator+"ucap_flowlist.xml";
		FlowList flowList = new FlowList(flowXMLPath);
		List flowBases = flowList.getFlowBases();
		if(flowBases==null){
			return list;
		}
		Iterator iter = flowBases.iterator();
		while(iter.hasNext()){
			FlowBase flowBase = (FlowBase)iter.next();
			String belongDept = flowBase.getBelongDept();
			// belongDept is a comma-separated list of department unids, and a flow matches only on
			// a whole element. For example, "a,b" matches unid "b". A null belongDept splits to
			// null and never matches.
			String[] deptArray = StringUtils.split(belongDept, ",");
			if(ArrayUtils.contains(deptArray, unid)){
				list.add(flowBase);
			}
		}
		return list;
	}
	
    /**
     * Returns the first flow whose id equals the argument, or null. Every stored flow needs a
     * non-null id, because equals is called on it.
     */
    public FlowBase getFlowBaseById(String id){
    	if(this.flowBases==null){
    		return null;
    	}
    	for(int i=0; i<this.flowBases.size(); i++){
    		FlowBase base = (FlowBase)this.flowBases.get(i);
    		if(base.getId().equals(id)){
    			return base;
    		}
    	}
    	return null;
    }
    public String getXml(){
    	StringBuffer sb = new StringBuffer();
    	sb.append("<?xml version=\"1.0\" encoding=\"GBK\"?>");
    	sb.append("<doc>");    
    	if(flowBases!=null && !flowBases.isEmpty()){
        	List list = null;
        	FlowBase flowBase = null;
        	for(int i=0;i < flowBases.size(); i++){ 
        		if(flowBases.get(i) ==null)
        			continue;
        		FlowBase f = (FlowBase)flowBases.get(i);
        		if(StringUtils.isNotEmpty(f.getPunid())){
        			//如果已获取的不在传入的Punid流程集内
        			if(flowBase ==null || !flowBase.getPunid().equals(f.getPunid())){
        				list = getFlowBaseListByPunid(f.getPunid());
        				flowBase = null;
        			}
        			
        			// Only groups with more than one member get sort paths and versioned names. A
        			// lone flow keeps its own sort.
        			if(list !=null && list.size() >1){
        				if(flowBase ==null){
        					flowBase = getFlowBaseBySubList(list);
        				}
        				// 找不到主流程时不输出该流程
        				if(flowBase ==null)
        					continue;
        				// The main flow extends its own sort into a backslash path. For example,
        				// sort "Office" with name "Send" becomes "Office\Send", and an empty sort
        				// becomes the name. Because this is rewritten in place, members listed
        				// after the main flow copy the extended path, while members listed before
        				// it copy the original.
        				if(f.getId().equals(flowBase.getId())){
        					if(StringUtils.isEmpty(f.getSort())){
        						f.setSort(flowBase.getName());
        					}else{
        						if(f.getSort().endsWith("\\")){
        							f.setSort(f.getSort()+f.getName());
        						}else{
        							f.setSort(f.getSort()+"\\"+f.getName());
        						}
        					}
        				}else{
        					f.setSort(flowBase.getSort());
        				}
        				String version = f.getFlowNo();
        				// A flow named Send whose flowNo parses to 3 gets the display name
        				// "SendV1.3".
        				f.setShowName(f.getName()+"V1."+StringUtil.parseInt(version));
        			}
        		}
        		// Flows without a punid, and lone flows, fall back to their plain name here.
        		if(StringUtils.isEmpty(f.getShowName()))
    				f.setShowName(f.getName());
        		sb.append("\r\n"+f.getXml());
    		}
    	}
    	sb.append("\r\n</doc>");
    	return sb.toString(); 
    }
    
    /**
     * 根据Punid获取flowBase集
     * @param punid
     * @return punid相同的flowBase集，没有时为null
     */
    private List getFlowBaseListByPunid(String punid){
    	List tmpList = null;
    	if(StringUtils.isEmpty(punid))
    		return tmpList;
    	if(this.flowBases==null || this.flowBases.isEmpty())
    		return tmpList;
    	FlowBase f = null;
    	for(int i=0;i < flowBases.size(); i++){ 
    		f = (FlowBase)flowBases.get(i);
    		// punid is known to be non-empty and sits on the left, so flows with a null punid are
    		// simply skipped.
    		if(punid.equals(f.getPunid())){
    			if(tmpList == null)
    				tmpList = new ArrayList();
    			tmpList.add(f);
    		}
    	}
    	return tmpList;
    }
    /**
     * Picks the group's main flow, which is the first member whose punid equals its own id.
     * Returns null when no member qualifies.
     */
    private FlowBase getFlowBaseBySubList(List list){
    	FlowBase flowBase = null;
    	if(list == null || list.isEmpty())
    		return flowBase;
    	FlowBase f = null;
    	for(int i=0;i < list.size(); i++){ 
    		f = (FlowBase)list.get(i);
    		if(StringUtils.isNotEmpty(f.getPunid())
    				&& f.getPunid().equals(f.getId())){
    			flowBase = f;
    			break;
    		}
    	}
    	return flowBase;
    }
    
	  /**
	   * Writes seven fixed attributes per flow by plain concatenation, so a null value appears as
	   * the text null. A null or empty list gives an empty string rather than an empty doc
	   * element.
	   */
	  public String getXmlb(){
	    	List myList = this.getFlowBases();
	    	if(myList==null||myList.size()==0){
	    		return "";
	    	}
	    	Iterator iter = myList.iterator();
	    	
	    	StringBuffer xml = new StringBuffer();
	        xml.append("<?xml version=\"1.0\" encoding=\"GBK\"?>");
	        xml.append("<doc>");    
	    	while(iter.hasNext()){
	    		FlowBase flowBase = (FlowBase)iter.next();
	    		xml.append("<flow ");
	    		xml.append("belongDept=\""+flowBase.getBelongDept()+"\" ");
	    		xml.append("formid=\""+flowBase.getFormid()+"\" ");
	    		xml.append("isSubFlow=\""+flowBase.getIsSubFlow()+"\" ");
	    		xml.append("sort=\""+flowBase.getSort()+"\" ");
	    		xml.append("useScope=\""+flowBase.getUseScope()+"\" ");
	    		xml.append("name=\""+flowBase.getName()+"\" ");
	    		xml.append("id=\""+flowBase.getId()+"\" ");
	    		xml.append("/>");
	    	}
	    	xml.append("</doc>");
	    	return xml.toString();
	  }
}
