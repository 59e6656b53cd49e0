/*
 * Stand-in for the IM server's integration SDK (package "integration"), which no package
 * registry serves. IntegrationBot replaces the SDK's connection to the IM server, used by
 * im/ims (ImInstanceServlet, ImMessage, SynUserAction, ConfigImButtonAction,
 * SynUserAddAndChange). It connects to nothing: the users, toolbar buttons and notifications
 * it is given are kept in memory, where getUsers(), getCfgItems() and getNotifications() read
 * them back. Every int result is 0 on success, -1 on a missing argument.
 */
package integration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The single link to the IM server.
 */
public class IntegrationBot {

	/** A notification handed to sendNotify, with its receivers. */
	public static class Notification {

		private final String[] receivers;

		private final NotificationEntry entry;

		Notification(String[] receivers, NotificationEntry entry) {
			this.receivers = receivers;
			this.entry = entry;
		}

		public String[] getReceivers() {
			return receivers;
		}

		public NotificationEntry getEntry() {
			return entry;
		}
	}

	private static final IntegrationBot INSTANCE = new IntegrationBot();

	/** Accounts on the "server", one per user name. */
	private static final List<UserInfo> USERS = Collections.synchronizedList(new ArrayList<UserInfo>());

	/** The toolbar buttons last saved. */
	private static final List<IntegrationConfigItem> CFG_ITEMS = Collections
			.synchronizedList(new ArrayList<IntegrationConfigItem>());

	/** Notifications sent, oldest first. */
	private static final List<Notification> NOTIFICATIONS = Collections
			.synchronizedList(new ArrayList<Notification>());

	private IntegrationBot() {
	}

	/** The bot; never null here, since there is no connection that could fail. */
	public static IntegrationBot getInstance() {
		return INSTANCE;
	}

	/**
	 * Adds the users, replacing an account of the same user name. With replaceAll the accounts
	 * not in users are dropped first (a full synchronisation). Null entries and users without a
	 * user name are skipped.
	 */
	public int sycnUserInfos(List<UserInfo> users, boolean replaceAll) {
		if (users == null) {
			return -1;
		}
		synchronized (USERS) {
			if (replaceAll) {
				USERS.clear();
			}
			for (UserInfo user : users) {
				if (user != null && user.getUsername() != null) {
					remove(user.getUsername());
					USERS.add(user);
				}
			}
		}
		return 0;
	}

	/** Removes the accounts with the user names of users. */
	public int sycnDeleteUserInfos(List<UserInfo> users) {
		if (users == null) {
			return -1;
		}
		synchronized (USERS) {
			for (UserInfo user : users) {
				if (user != null && user.getUsername() != null) {
					remove(user.getUsername());
				}
			}
		}
		return 0;
	}

	/** Replaces (or adds) the accounts with the user names of users. */
	public int sycnUpdateUserInfos(List<UserInfo> users) {
		return sycnUserInfos(users, false);
	}

	/** Saves the entry's buttons in place of the previous ones. */
	public int setIntegrationCfgItems(IntegrationCfgEntry entry) {
		if (entry == null) {
			return -1;
		}
		synchronized (CFG_ITEMS) {
			CFG_ITEMS.clear();
			for (Iterator<IntegrationConfigItem> it = entry.getItemsIterator(); it.hasNext();) {
				CFG_ITEMS.add(it.next());
			}
		}
		return 0;
	}

	/** Adds the saved buttons to entry. */
	public int getIntegrationCfgItems(IntegrationCfgEntry entry) {
		if (entry == null) {
			return -1;
		}
		synchronized (CFG_ITEMS) {
			for (IntegrationConfigItem item : CFG_ITEMS) {
				entry.addItem(item);
			}
		}
		return 0;
	}

	/** Sends entry to the users named in receivers. */
	public int sendNotify(String[] receivers, NotificationEntry entry) {
		if (receivers == null || receivers.length == 0 || entry == null) {
			return -1;
		}
		NOTIFICATIONS.add(new Notification(receivers.clone(), entry));
		return 0;
	}

	/** The accounts held, live. */
	public static List<UserInfo> getUsers() {
		return USERS;
	}

	/** The toolbar buttons saved, live. */
	public static List<IntegrationConfigItem> getCfgItems() {
		return CFG_ITEMS;
	}

	/** The notifications sent, live. */
	public static List<Notification> getNotifications() {
		return NOTIFICATIONS;
	}

	private static void remove(String username) {
		for (Iterator<UserInfo> it = USERS.iterator(); it.hasNext();) {
			if (username.equals(it.next().getUsername())) {
				it.remove();
			}
		}
	}
}
