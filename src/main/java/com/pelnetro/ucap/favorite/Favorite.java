/*
 * Plain data holder for one saved favorite: its id, title, url, time, owning user and owning app.
 * Each field is a string with a getter and setter, and no checks are made.
 */
package com.pelnetro.ucap.favorite;

/**
 * 收藏夹项，对应表ucap_favorite的一行（字段前缀favorite_）
 */
public class Favorite {
	/**
	 * 收藏项标识
	 */
	private String unid;
	/**
	 * 标题
	 */
	private String title;
	/**
	 * 收藏地址
	 */
	private String url;
	/**
	 * 收藏时间
	 */
	private String time;
	/**
	 * 所属用户
	 */
	private String userUnid;
	/**
	 * 所属应用
	 */
	private String belongToApp;

	public String getUnid() {
		return this.unid;
	}

	public void setUnid(String unid) {
		this.unid = unid;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return this.url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * The time is kept as a string exactly as set; this class applies no format to it.
	 */
	public String getTime() {
		return this.time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUserUnid() {
		return this.userUnid;
	}

	public void setUserUnid(String userUnid) {
		this.userUnid = userUnid;
	}

	public String getBelongToApp() {
		return this.belongToApp;
	}

	public void setBelongToApp(String belongToApp) {
		this.belongToApp = belongToApp;
	}
}
