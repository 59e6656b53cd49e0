/*
 * Runs a workflow event as an interaction. doInteract copies the call's HashMap into an
 * InterfaceParam together with the document, instance, flow and send parameters. It then asks
 * InteractionWrapper for the interaction named by actionId, executes it and keeps the result for
 * fetchResult. Callers must call doInteract before fetchResult on the same instance.
 */
package com.pelnetro.ucap.flow.interfaceImp;

import com.pelnetro.ucap.interactionimpl.IInteraction;
import com.pelnetro.ucap.interactionimpl.InteractionException;
import com.pelnetro.ucap.interactionimpl.InteractionWrapper;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.workflow.UcapWorkFlow;
import com.pelnetro.ucap.workflow.bean.SendParaBean;
import com.pelnetro.ucap.workflow.interfaces.IUcapAction;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>流程事件触发接口封装类</p>
 */
public class InterfaceAction implements IUcapAction {
    /**
     * 日志
     */
    private static final Log LOG = LogFactory.getLog(InterfaceAction.class);

	/**
	 * Per-instance result: it stays null until an interaction executes, and it keeps the last
	 * value if a later call produces no interaction or fails.
	 */
	Object result = null;

	public static String REQUEST_NAME = "request";

	public void doInteract(String docId, String instanceId, String actionId,
                           UcapWorkFlow flow, Object obj) {
		UcapRequest request = null;
		Session session = null;
		SendParaBean sendParaBean = null;

		InterfaceParam ifParam = new InterfaceParam();

		if (obj != null) {
			HashMap map = (HashMap) obj;
			request = (UcapRequest) map.get(REQUEST_NAME);
			session = request.getSession();

			if (map.containsKey("sendParaBean")) {
				sendParaBean = (SendParaBean) map.get("sendParaBean");
			}

			// Every non-null key is copied as an attribute, so request and sendParaBean also reach
			// the interaction through getAttribute.
			Iterator itr = map.keySet().iterator();
			Object keyObj = null;
			while (itr.hasNext()) {
				keyObj = itr.next();

				if (keyObj == null) {
					continue;
				}

				ifParam.addAttribute(keyObj.toString(), map
						.get(keyObj.toString()));
			}
		}

		ifParam.setDocId(docId);
		ifParam.setInstanceId(instanceId);
		ifParam.setFlow(flow);
		ifParam.setSendParaBean(sendParaBean);
		try {
			IInteraction interaction = InteractionWrapper.produce(actionId,
					session, request, ifParam);

			if (interaction != null) {
				result = interaction.execute();
			}
		} catch (InteractionException e) {
			// The exception is printed and logged but not rethrown, so the caller only sees an
			// unchanged result.
			e.printStackTrace();
            LOG.error(e);
		}
	}

	public Object fetchResult() {
		return result;
	}
}
