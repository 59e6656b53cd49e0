/*
 * Stand-in for the IM server's integration SDK (package "integration"), which no package
 * registry serves. UserInfo replaces the SDK's user account; im/ims/action/SynUserAction and
 * im/ims/appimpl/SynUserAddAndChange build it for IntegrationBot. It connects to nothing.
 */
package integration;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An IM account: login name, password, display name, groups (departments) and card.
 */
public class UserInfo {

	private String username;

	private String password;

	private String name;

	/** Group id to group display name, in the order added. */
	private final Map<String, String> groups = new LinkedHashMap<String, String>();

	private VCard card;

	public UserInfo() {
	}

	public UserInfo(String username, String password) {
		this.username = username;
		this.password = password;
	}

	/** Puts the user in group groupId shown as groupName; adding the same id again renames it. */
	public void addGroup(String groupId, String groupName) {
		groups.put(groupId, groupName);
	}

	/** Group id to display name, in the order added. */
	public Map<String, String> getGroups() {
		return groups;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public VCard getCard() {
		return card;
	}

	public void setCard(VCard card) {
		this.card = card;
	}
}
