/*
 * Stand-in for the RSS reading library org.gnu.stealthp.rsslib, which no package registry
 * serves. RSSHandler replaces that library's SAX handler: RSSParser feeds it the feed's
 * events and rss/RssManager then takes the channel it built.
 */
package org.gnu.stealthp.rsslib;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds an RSSChannel from the SAX events of an RSS document. Every &lt;item&gt; is collected,
 * whether inside &lt;channel&gt; (RSS 0.9x/2.0) or beside it (RSS 1.0).
 */
public class RSSHandler extends DefaultHandler {

	private RSSChannel channel = new RSSChannel();

	/** The item being read, or null outside &lt;item&gt;. */
	private RSSItem item;

	/** Text of the current element. */
	private StringBuilder text = new StringBuilder();

	/** dc:date of the current item, used when it has no pubDate. */
	private String dcDate;

	public RSSHandler() {
	}

	/** The channel read so far; complete once parsing has ended. */
	public RSSChannel getRSSChannel() {
		return channel;
	}

	@Override
	public void startDocument() {
		channel = new RSSChannel();
		item = null;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
		if ("item".equals(name(localName, qName))) {
			item = new RSSItem();
			dcDate = null;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = name(localName, qName);
		if (item != null) {
			String value = text.toString().trim();
			if ("item".equals(name)) {
				if (item.getDate() == null) {
					item.setDate(dcDate);
				}
				channel.addItem(item);
				item = null;
			} else if ("title".equals(name)) {
				item.setTitle(value);
			} else if ("link".equals(name)) {
				item.setLink(value);
			} else if ("pubDate".equals(name)) {
				item.setDate(value);
			} else if ("dc:date".equals(qName) || "date".equals(name)) {
				dcDate = value;
			}
		}
		text.setLength(0);
	}

	/** Local name when the parser is namespace aware, else the qualified name. */
	private static String name(String localName, String qName) {
		return localName != null && localName.length() > 0 ? localName : qName;
	}
}
