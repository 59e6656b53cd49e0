/*
 * Stand-in for the RSS reading library org.gnu.stealthp.rsslib, which no package registry
 * serves. RSSChannel replaces that library's channel; rss/RssManager reads its items.
 */
package org.gnu.stealthp.rsslib;

import java.util.LinkedList;

/**
 * The channel of a feed with its items.
 */
public class RSSChannel {

	private final LinkedList<RSSItem> items = new LinkedList<RSSItem>();

	RSSChannel() {
	}

	/** The items (RSSItem) in feed order; empty when the feed has none. */
	public LinkedList getItems() {
		return items;
	}

	void addItem(RSSItem item) {
		items.add(item);
	}
}
