package com.pelnetro.ucap.flow.flowx;

import com.pelnetro.ucap.util.UcapRequest;

import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;

/**
 * <p>流程发送接口</p>
 */
public interface IFlowSend {

	/**
	 * <p>流程发送</p>
	 * @param request UcapRequest
	 * @param response HttpServletResponse
	 * @param form Document
	 * @return Document
	 */
	Document flowSend(UcapRequest request,
                      HttpServletResponse response, Document form);
}
