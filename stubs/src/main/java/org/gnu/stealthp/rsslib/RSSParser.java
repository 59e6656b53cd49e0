/*
 * Stand-in for the RSS reading library org.gnu.stealthp.rsslib, which no package registry
 * serves. RSSParser replaces that library's entry point: it reads an RSS document with the
 * JDK's SAX parser into an RSSHandler (used by rss/RssManager).
 */
package org.gnu.stealthp.rsslib;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Parses RSS feeds.
 */
public class RSSParser {

	private RSSParser() {
	}

	/**
	 * Reads the RSS document at url (http:, file:, ...) into handler; afterwards
	 * handler.getRSSChannel() holds its items.
	 * 
	 * @param validate whether the SAX parser validates against the document's DTD
	 * @throws RSSException when the document cannot be read or is not well-formed XML
	 */
	public static void parseXmlFile(URL url, RSSHandler handler, boolean validate) throws RSSException {
		InputStream in = null;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setValidating(validate);
			SAXParser parser = factory.newSAXParser();
			in = url.openStream();
			parser.parse(in, handler, url.toExternalForm());
		} catch (Exception e) {
			throw new RSSException("cannot read RSS from " + url + ": " + e.getMessage(), e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
