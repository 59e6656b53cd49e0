/*
 * Prepares a flow's message beans and hands them to the external workflow interface's sendMsg.
 * Each bean with content gets the document subject as its title, the comma-joined next-step
 * participants as its receiver, and a URL with flow placeholders filled in. Beans with empty
 * content are left out.
 */
package com.pelnetro.ucap.workflow.message;

import com.pelnetro.ucap.workflow.bean.FlowStateBean;
import com.pelnetro.ucap.workflow.bean.SendBean;
import com.pelnetro.ucap.workflow.bean.SendParaBean;
import com.pelnetro.ucap.workflow.interfaces.IUcapWorkflow;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 统一消息发送
 */
public class MessageSend {
	
	/**
	 * 消息发送，内部调用外部接口实现,其参数对象由内部传递
	 * @param flowStateBean 流程参数,可以取出实例编号、模板编号、操作对话框编号、任务编号等
	 * @param sendParaBean 消息发送对象，其对象包括本次下一环节参与者对象，与流程中的各类消息对象[发送短信、发送电子邮件等]
	 * @param interfaceWF 外部接口
	 * @param interfaceArgs 接口使用参数 
	 * @return 消息发送结果对象
	 */
	public MessageSendResult sendMessageList(FlowStateBean flowStateBean, SendParaBean sendParaBean,
			IUcapWorkflow interfaceWF, Object interfaceArgs){
		
		MessageSendResult mr = new MessageSendResult();
		
		// A null send object fails with a message, while an empty message list returns a fresh
		// result without calling the interface.
		if(sendParaBean == null){
			mr.setFlag(false);
			mr.setMsg("发送对象为空,发送失败！");
			return mr;
		}
		
		List list = sendParaBean.getMessageBeanList();
		
		if(list == null || list.size() <= 0)
			return mr;
		
		List tempList = null;
		String receiver = getReceivers(sendParaBean);
		
		for(int i=0; i<list.size(); i++){
			
			MessageBean mb = (MessageBean) list.get(i);
			
			if(StringUtils.isEmpty(mb.getContent()))
				continue;
			
			// The beans are changed in place, so the caller's list also sees the new title,
			// receiver and URL.
			mb.setTitle(flowStateBean.getDocSubjectValue());
			mb.setReceiver(receiver);
			mb.setUrl(getUrl(mb.getUrl(), flowStateBean));
			
			if(tempList == null){
				tempList = new ArrayList();
			}
			tempList.add(mb);
		}
		
		// sendMsg is called only when at least one bean has content; otherwise the default result
		// is returned.
		if(tempList != null && tempList.size() > 0){
			mr = interfaceWF.sendMsg(tempList, interfaceArgs);
		}
		
		return mr;
	}
	
	/**
	 * 获取下一环节参与者id列表
	 * @param sendParaBean
	 * @return
	 */
	private String getReceivers(SendParaBean sendParaBean){
		String userIds = "";
		
		if(sendParaBean == null)
			return userIds;
		
		List sendBeanList = sendParaBean.getSendBeanList();
		
		if(sendBeanList == null || sendBeanList.isEmpty())
			return userIds;
		
		for(int i=0; i<sendBeanList.size(); i++){
			SendBean sb = (SendBean) sendBeanList.get(i);
			// Transactor ids from each SendBean are joined with commas: "u1" and "u2,u3" give
			// "u1,u2,u3".
			if(StringUtils.isEmpty(userIds)){
				userIds = sb.getNodeTransactorids();
			}else{
				userIds += "," + sb.getNodeTransactorids();
			}
		}
		
		return userIds;
	}
	
	/**
	 * 发送的url修饰
	 * @param url 流程实例填写的url
	 * @param flowStateBean 
	 * @return
	 */
	private String getUrl(String url, FlowStateBean flowStateBean){
		if(StringUtils.isEmpty(url))
			return url;
		
		// Each {formId}, {instanceUnid} and {docUnid} is replaced; for example,
		// "view?doc={docUnid}" with docUnid D1 becomes "view?doc=D1".
		url = url.replaceAll("\\{formId\\}", flowStateBean.getFormUnid())
				 .replaceAll("\\{instanceUnid\\}", flowStateBean.getInstanceUnid())
				 .replaceAll("\\{docUnid\\}", flowStateBean.getDocUnid());
		
		return url;
	}
}
