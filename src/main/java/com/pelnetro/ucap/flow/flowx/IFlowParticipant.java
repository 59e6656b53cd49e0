package com.pelnetro.ucap.flow.flowx;

import com.pelnetro.ucap.util.UcapRequest;

import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;

/**
 * <p>流程参与者接口</p>
 */
public interface IFlowParticipant {
	
	/**
	 * <p>流程参与者</p>
	 * @param request UcapRequest
	 * @param response HttpServletResponse
	 * @param form Document
	 * @return Document
	 */
	Document defaultTransactor(UcapRequest request,
                               HttpServletResponse response, Document form);
}
