package com.pelnetro.ucap.im.ims;

import com.pelnetro.ucap.workflow.message.MessageBean;

/**
 * im消息接口。</br>
 * ImsFactory.produce()方法已经通过配置文件保证了不同的消息实现，</br>
 * 这样保证了消息要有不同的实现，方可以直接调用send方法即可。
 *
 */
public interface IIms {
	/**
	 * 发送消息。
	 * @param item
	 * 			消息实体
	 * @return
	 * 		发送成功，返回true；发送失败，返回false
	 */
	public boolean send(MessageBean item);
}
