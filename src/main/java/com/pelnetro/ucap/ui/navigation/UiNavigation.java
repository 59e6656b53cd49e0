/*
 * Pairs one navigation definition with the shortcuts shown on it, as a bean for JSON output; the
 * setters keep the given objects themselves, so later changes by the caller show through.
 */
package com.pelnetro.ucap.ui.navigation;

import com.pelnetro.ucap.platform.authorized.navigation.Navigation;

import java.util.List;

/**
 * <p>Title: UI导航</p>
 * <p>Description: 应用的导航及其快捷方式，以json输出到界面</p>
 */
public class UiNavigation {

	/**
	 * 导航定义
	 */
	private Navigation navigation;
	/**
	 * 导航上的快捷方式
	 */
	private List<UiShortcut> uiShortcuts;

	public Navigation getNavigation() {
		return this.navigation;
	}

	public void setNavigation(Navigation navigation) {
		this.navigation = navigation;
	}

	public List<UiShortcut> getUiShortcuts() {
		return this.uiShortcuts;
	}

	public void setUiShortcuts(List<UiShortcut> uiShortcuts) {
		this.uiShortcuts = uiShortcuts;
	}
}
