/*
 * Chooses where a Flow definition comes from: when ucap_flowlist.xml exists in the config
 * directory, the per-flow XML file is read; otherwise the XML text is fetched through dbUtil and
 * parsed from memory.
 */
package com.pelnetro.ucap.workflow.bean.flow;

import com.pelnetro.ucap.workflow.interfaces.IUcapWorkflowDBUtil;
import com.pelnetro.ucap.workflow.picServlet.PicServletUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;

public class FlowFactory{
  public Flow produce(IUcapWorkflowDBUtil dbUtil,String flowUnid){
    Flow flow = null;
    String flowPath = PicServletUtil.getConfigFile();
    String flowListPath = PicServletUtil.getFileFullPath(flowPath,"ucap_flowlist.xml");
    File flowList = new File(flowListPath);

    // Only whether the list file exists decides the source; its contents are not read here.
    if(flowList.exists()){
      flow = new Flow(flowUnid);
    }
    else{
      String flowXml = PicServletUtil.getFlowConfig(dbUtil,flowUnid); 
      // The XML string is turned into bytes in GBK, the charset its declaration names.
      InputStream inputStream = new ByteArrayInputStream(flowXml.getBytes(Charset.forName("GBK")));
      flow = new Flow(inputStream);
    }

    return flow;
  }

}
