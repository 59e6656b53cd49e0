/*
 * Wraps a list of Favorite items; the list is stored and returned as given, with no copy.
 */
package com.pelnetro.ucap.favorite;

import java.util.List;

/**
 * 收藏夹：某用户在某应用中的所有收藏项
 */
public class Favorites {
	/**
	 * 收藏夹项列表
	 */
	private List<Favorite> favorites;

	public List<Favorite> getFavorites() {
		return this.favorites;
	}

	public void setFavorites(List<Favorite> favorites) {
		this.favorites = favorites;
	}
}
