/*
 * Loads extended field definitions from ucap_extend_field.xml, in the directory given by
 * PicServletUtil.getConfigFile, into a map keyed by field name. The constructor pushes this onto a
 * Digester and lets DigesterUtil register rules for doc/field, with ExtendField as the class and
 * addExtendFieldMap as the method that receives each entry.
 */
package com.pelnetro.ucap.workflow.bean.extendFieldList;

import com.pelnetro.ucap.util.DigesterUtil;
import com.pelnetro.ucap.workflow.bean.BeanResource;
import com.pelnetro.ucap.workflow.picServlet.PicServletUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.digester.Digester;
import org.xml.sax.SAXException;

public class ExtendFieldList implements BeanResource{

	private static final long serialVersionUID = 2057371405955839131L;

	public Map getExtendFieldMap()
	{
		return extendFieldMap;
	}

	public void setExtendFieldMap(Map extendFieldMap)
	{
		this.extendFieldMap = extendFieldMap;
	}

	public void addExtendFieldMap(ExtendField extendField)
	{
		if(extendFieldMap==null)
		{
			extendFieldMap = new HashMap();
		}
		// Fields sharing a name overwrite each other, so the last one in the file wins.
		extendFieldMap.put(extendField.getFieldName(), extendField);
	}
	
	public ExtendFieldList()
	{
		String workflow_xml_url = PicServletUtil.getConfigFile()+File.separator+"ucap_extend_field.xml";
		
		File config = new File(workflow_xml_url);
	    Digester digester = new Digester();
	    digester.setValidating(false);
	    digester.push(this);
	    String patternStr ="doc/field";
	      
	    DigesterUtil instance = DigesterUtil.getInstance();  
        instance.setResourceAttribute(digester,patternStr,"addExtendFieldMap",ExtendField.class);
          
	      
	      
	    // A missing or malformed file is only printed, which leaves extendFieldMap null for
	    // callers of getExtendFieldMap.
	    try
	    {
	      digester.parse(config);
	    }
	    catch (IOException e)
	    {
	    	e.printStackTrace();
	    }
	    catch (SAXException e)
	    {
	      e.printStackTrace();
	    }
	}
	
	private Map extendFieldMap;

	
	
}
