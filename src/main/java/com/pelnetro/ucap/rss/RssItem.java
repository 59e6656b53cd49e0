package com.pelnetro.ucap.rss;

/**
 * One RSS entry shown in a portal channel.
 */
public class RssItem
{
  /**
   * 条目链接地址（"\\"已替换为"/"）
   */
  private String id;
  /**
   * 标题
   */
  private String title;
  /**
   * 日期
   */
  private String date;

  public String getId() {
    return this.id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getTitle() {
    return this.title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getDate() {
    return this.date;
  }

  public void setDate(String date) {
    this.date = date;
  }
}
