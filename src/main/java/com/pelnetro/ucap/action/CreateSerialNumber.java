/*
 * Returns the current serial number for the sequence configuration named by cfgUnid as the text
 * {serialNo:'...'}, or null when the parameter is empty.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.sequence.SequenceNumber;
import com.pelnetro.ucap.util.UcapRequest;

import org.apache.commons.lang.StringUtils;

public class CreateSerialNumber implements IUcapAction {


	public Object execute(UcapRequest request) throws ActionException {
		String cfgUnid=request.getParameter("cfgUnid");
		if(StringUtils.isEmpty(cfgUnid)){
			System.out.println("unid 不存在！");
			return null;
		}
	   SequenceNumber sn=new SequenceNumber();
	   String currentSerialNo=sn.getSerialNoByUnid(cfgUnid);
	   return "{serialNo:'"+ currentSerialNo +"'}";
	}

}
