/*
 * Stand-in for the RSS reading library org.gnu.stealthp.rsslib, which no package registry
 * serves. RSSException replaces that library's checked exception; rss/RssManager declares it
 * and ui/portal/UiChannelRecordManager catches it.
 */
package org.gnu.stealthp.rsslib;

/**
 * A feed could not be read or parsed.
 */
public class RSSException extends Exception {

	private static final long serialVersionUID = 1L;

	public RSSException(String message, Throwable cause) {
		super(message, cause);
	}
}
