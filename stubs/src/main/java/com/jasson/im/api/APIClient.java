/*
 * Stand-in for an SMS gateway's Java client (com.jasson.im.api), which no package registry
 * serves. APIClient replaces the client's account connection used by im/sms/MobileSms. It
 * connects to nothing: the messages it is asked to send are recorded in memory, where
 * getSentMessages() reads them back, and no message ever arrives.
 */
package com.jasson.im.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One gateway account. Result codes: 0 ok, -6 bad parameter, -9 not initialised.
 */
public class APIClient {

	/** A message handed to sendSM. */
	public static class SentMessage {

		private final String[] mobiles;

		private final String content;

		private final long smId;

		SentMessage(String[] mobiles, String content, long smId) {
			this.mobiles = mobiles;
			this.content = content;
			this.smId = smId;
		}

		public String[] getMobiles() {
			return mobiles;
		}

		public String getContent() {
			return content;
		}

		public long getSmId() {
			return smId;
		}
	}

	/** Messages sent by every client, oldest first. */
	private static final List<SentMessage> SENT = Collections.synchronizedList(new ArrayList<SentMessage>());

	private boolean initialised;

	public APIClient() {
	}

	/**
	 * Logs in to the gateway database; here it only checks that the account is named.
	 * 
	 * @return 0, or -6 when user or apiCode is empty
	 */
	public int init(String dbIp, String user, String pwd, String apiCode, String dbName) {
		if (user == null || user.length() == 0 || apiCode == null || apiCode.length() == 0) {
			return -6;
		}
		initialised = true;
		return 0;
	}

	/** Sends content to one phone. */
	public int sendSM(String mobile, String content, long smId) {
		return sendSM(new String[] { mobile }, content, smId);
	}

	/**
	 * Sends content to the phones.
	 * 
	 * @return 0; -9 before init or after release; -6 when there is no phone number or no content
	 */
	public int sendSM(String[] mobiles, String content, long smId) {
		if (!initialised) {
			return -9;
		}
		if (mobiles == null || mobiles.length == 0 || content == null) {
			return -6;
		}
		for (String mobile : mobiles) {
			if (mobile == null || mobile.trim().length() == 0) {
				return -6;
			}
		}
		SENT.add(new SentMessage(mobiles.clone(), content, smId));
		return 0;
	}

	/** Messages received since the last call: none, as nothing is connected. */
	public MOItem[] receiveSM() {
		return new MOItem[0];
	}

	/** Ends the session; init must be called again before sending. */
	public void release() {
		initialised = false;
	}

	/** The messages sent, live. */
	public static List<SentMessage> getSentMessages() {
		return SENT;
	}
}
