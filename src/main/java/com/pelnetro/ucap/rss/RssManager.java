/*
 * Reads an RSS feed from a URL and turns up to a given number of its entries into RssItem objects
 * inside an RssItems wrapper. getRssItems parses the feed with RSSParser into an RSSHandler, then
 * copies the title, link and date of each kept entry. An empty URL string or a parse failure gives
 * null. Bad URL syntax throws MalformedURLException instead.
 */
package com.pelnetro.ucap.rss;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.gnu.stealthp.rsslib.RSSChannel;
import org.gnu.stealthp.rsslib.RSSException;
import org.gnu.stealthp.rsslib.RSSHandler;
import org.gnu.stealthp.rsslib.RSSItem;
import org.gnu.stealthp.rsslib.RSSParser;

public class RssManager
{
  public RssItems getRssItems(String urlStr, int maxNum)
    throws MalformedURLException, RSSException
  {
    if (StringUtils.isEmpty(urlStr)) {
      return null;
    }

    RSSHandler hand = new RSSHandler();
    URL u = new URL(urlStr);
    if (u == null) {
      return null;
    }

    try
    {
      RSSParser.parseXmlFile(u, hand, false);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return null;
    }

    if (hand == null)
    {
      return null;
    }

    RSSChannel rssChannel = hand.getRSSChannel();

    LinkedList lst = rssChannel.getItems();
    // A maxNum of 0, or one above the item count, keeps every item: with 10 items, maxNum 3 keeps
    // the first 3, while 0 or 25 keeps all 10.
    if ((maxNum > lst.size()) || (maxNum == 0))
    {
      maxNum = lst.size();
    }
    RssItems rssItems = new RssItems();

    List list = new ArrayList();
    for (int i = 0; i < maxNum; i++)
    {
      RSSItem item = (RSSItem)lst.get(i);
      RssItem rssItem = new RssItem();
      rssItem.setTitle(item.getTitle());
      
      // Backslashes in the link become forward slashes before it is stored as the item id.
      String id = item.getLink();
      if ((id != null) && (id.indexOf("\\") >= 0)) {
        id = id.replaceAll("\\\\", "/");
      }
      rssItem.setId(id);
      rssItem.setDate(item.getDate());
      list.add(rssItem);
    }
    rssItems.setRssItems(list);

    return rssItems;
  }
}
