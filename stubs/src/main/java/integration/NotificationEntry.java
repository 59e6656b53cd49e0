/*
 * Stand-in for the IM server's integration SDK (package "integration"), which no package
 * registry serves. NotificationEntry replaces the SDK's notification message;
 * im/ims/ImMessage fills it from a workflow MessageBean. It connects to nothing.
 */
package integration;

import java.util.Date;

/**
 * A notification pushed to IM users.
 */
public class NotificationEntry {

	private String sender;

	private String title;

	private String link;

	private String summary;

	private Date published;

	private Date updated;

	public NotificationEntry() {
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public Date getPublished() {
		return published;
	}

	public void setPublished(Date published) {
		this.published = published;
	}

	public Date getUpdated() {
		return updated;
	}

	public void setUpdated(Date updated) {
		this.updated = updated;
	}
}
