/*
 * Stand-in for the RSS reading library org.gnu.stealthp.rsslib, which no package registry
 * serves. RSSItem replaces that library's feed item; rss/RssManager reads its title, link and
 * date.
 */
package org.gnu.stealthp.rsslib;

/**
 * One &lt;item&gt; of a feed.
 */
public class RSSItem {

	private String title;

	private String link;

	private String date;

	RSSItem() {
	}

	/** Text of &lt;title&gt;, or null. */
	public String getTitle() {
		return title;
	}

	void setTitle(String title) {
		this.title = title;
	}

	/** Text of &lt;link&gt;, or null. */
	public String getLink() {
		return link;
	}

	void setLink(String link) {
		this.link = link;
	}

	/** Text of &lt;pubDate&gt; (RSS 2.0), else of &lt;dc:date&gt;, as written; or null. */
	public String getDate() {
		return date;
	}

	void setDate(String date) {
		this.date = date;
	}
}
