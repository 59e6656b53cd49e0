/*
 * Default IIms implementation: copies a MessageBean's fields into a NotificationEntry and passes
 * it, with the receivers, to the shared IntegrationBot, reporting success as a boolean.
 */
package com.pelnetro.ucap.im.ims;

import com.pelnetro.ucap.workflow.message.MessageBean;

import integration.IntegrationBot;
import integration.NotificationEntry;

import org.apache.log4j.Logger;

/**
 * 对im消息的具体实现。
 *
 */
public class ImMessage implements IIms {
	/** {@link Logger} */
	private static Logger log = Logger.getLogger(ImMessage.class);

	/**
	 * @see com.pelnetro.ucap.im.ims.IIms#send(com.pelnetro.ucap.workflow.message.MessageBean)
	 */
	@Override
	public boolean send(MessageBean item) {
		boolean result = false;
		IntegrationManager imManager = IntegrationManager.getInstance();
		// getIsSend is false whenever the server flag is off, so nothing is sent unless both flags
		// are on.
		if (!imManager.getIsSend()) {
			return result;
		}
		if (item == null) {
			return result;
		}
		try {
			NotificationEntry noticeEntry = new NotificationEntry();
			noticeEntry.setSender(item.getSender());
			noticeEntry.setTitle(item.getTitle());
			noticeEntry.setLink(item.getUrl());
			noticeEntry.setSummary(item.getContent());
			noticeEntry.setPublished(item.getPublished());
			noticeEntry.setUpdated(item.getUpdated());

			// 发送信息
			int i = IntegrationBot.getInstance().sendNotify(
					item.getReceivers(), noticeEntry);
			// sendNotify signals success with 0; any other code, or any exception, leaves result
			// false.
			if (i == 0) {
				result = true;
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			System.out.println(ex.getMessage());
		}
		return result;
	}

}
