/*
 * Holds the data of one portal block: view records with their view information, rss items or
 * shortcut links, plus the ids that tie it to the displayed block. Getters and setters pass values
 * through, and the list setters keep the caller's list itself rather than a copy.
 */
package com.pelnetro.ucap.ui.portal;

import com.pelnetro.ucap.rss.RssItem;
import com.pelnetro.ucap.ui.navigation.UiShortcut;

import java.util.List;
import java.util.Map;

/**
 * @说明 	一个门户板块的数据：视图数据、rss条目或快捷链接
 */
public class UiChannelRecord {

	/**
	 * 标识，固定为"id"
	 */
	private String id;
	/**
	 * 板块显示标识
	 */
	private String portletDisId;
	/**
	 * 视图数据
	 */
	private List<Map<String, String>> recordList;
	/**
	 * 视图相关信息
	 */
	private ViewInfo viewInfo;
	/**
	 * rss条目
	 */
	private List<RssItem> rssItems;
	/**
	 * 快捷链接
	 */
	private List<UiShortcut> shortCutList;

	public String getId() {
		return this.id;
	}

	/**
	 * The setter accepts any value; nothing in this class fixes id to a constant.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getPortletDisId() {
		return this.portletDisId;
	}

	public void setPortletDisId(String portletDisId) {
		this.portletDisId = portletDisId;
	}

	public List<Map<String, String>> getRecordList() {
		return this.recordList;
	}

	/**
	 * Each record is a Map<String, String>, so any non-string view value must be converted before
	 * the list is set.
	 */
	public void setRecordList(List<Map<String, String>> recordList) {
		this.recordList = recordList;
	}

	public ViewInfo getViewInfo() {
		return this.viewInfo;
	}

	public void setViewInfo(ViewInfo viewInfo) {
		this.viewInfo = viewInfo;
	}

	public List<RssItem> getRssItems() {
		return this.rssItems;
	}

	public void setRssItems(List<RssItem> rssItems) {
		this.rssItems = rssItems;
	}

	public List<UiShortcut> getShortCutList() {
		return this.shortCutList;
	}

	public void setShortCutList(List<UiShortcut> shortCutList) {
		this.shortCutList = shortCutList;
	}
}
