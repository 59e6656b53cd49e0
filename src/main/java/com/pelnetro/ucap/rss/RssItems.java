package com.pelnetro.ucap.rss;

import java.util.List;

/**
 * The RSS entries read by RssManager from one feed.
 */
public class RssItems
{
  /**
   * RSS条目
   */
  private List<RssItem> rssItems;

  public List<RssItem> getRssItems() {
    return this.rssItems;
  }

  public void setRssItems(List<RssItem> rssItems) {
    this.rssItems = rssItems;
  }
}
