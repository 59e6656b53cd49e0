/*
 * Renders the workflow diagram of a document as an image: each GET or POST wraps the servlet
 * request and its session into a UcapRequest, builds a UcapWorkFlow from it, settles which flow
 * instance to draw, and hands all of it to ImageDrawing, which writes the image to the response.
 */
package com.pelnetro.ucap.flow.servlet;

import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.util.UcapRequestWebManager;
import com.pelnetro.ucap.workflow.UcapWorkFlow;
import com.pelnetro.ucap.workflow.bean.InstanceBean;
import com.pelnetro.ucap.workflow.drawing.ImageDrawing;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public class CreateImageServlet extends HttpServlet {


	private static final long serialVersionUID = 1L;
	/**
	 * Canvas size handed to drawImage on every request; public so other code can use the same
	 * dimensions.
	 */
	public static final int CANVAS_WIDTH = 700;
	public static final int CANVAS_HEIGHT = 500;
	/**
	 * 创建图像面板
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// UcapWorkFlow receives its context through this map, under the key "request".
		HashMap<String,Object> map = new HashMap<String,Object>();
		//获取参数传递模块信息
		UcapRequest ucapRequest = UcapRequestWebManager.requestToUcap(request);  
		// 把session放到UcapRequest中
		ucapRequest.setSession(request.getSession().getAttribute("session"));
		map.put("request", ucapRequest);
		UcapWorkFlow ucapWorkFlow = new UcapWorkFlow(map);

		String docUnid = request.getParameter("docUnid");
		String instanceId = request.getParameter("instanceUnid");
		//如果流程实例为空则获取该信息表当前流转的流程
		if(StringUtils.isEmpty(instanceId)){
			// With no instanceUnid sent, the first instance listed for the document is used; a
			// null or empty list leaves instanceId empty, and it is passed on as it is.
			List list = ucapWorkFlow.getInstanceList(docUnid,instanceId);
			if(list != null && list.size() >0){
				InstanceBean ib = (InstanceBean) list.get(0);
				instanceId = ib.getInstanceUnid();
			}
		}
		// Built with the platform separator, e.g. js/ucap/flow/images/ on Unix; the trailing
		// separator lets image file names be appended directly.
		String imagePath = "js"+File.separator+"ucap"+File.separator+"flow"+File.separator+"images"+File.separator;

		ImageDrawing drawing = new ImageDrawing();
		// 绘图，response返回客户端的是一个图像输出流
		drawing.drawImage(request, response, docUnid, instanceId, ucapWorkFlow, CANVAS_WIDTH, CANVAS_HEIGHT,imagePath);
	
	}

	/**
	 * 传入post方式与get方式相同
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}

}
