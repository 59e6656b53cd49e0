/*
 * Looks up a form by identifier in the platform resource cache named "form", then returns its
 * items keyed by name, its English name, or its primary item's English name. Each method builds a
 * fresh ResourceContext and returns null if any step throws, including dereferencing a null form.
 */
package com.pelnetro.ucap.webservice.util;

import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.platform.cache.form.Item;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormItemInfo {
	
	public static Map<String, Item> getItems(String formUnid) {
		ResourceContext rc = ResourceContext.newInstance();
		try {
			ResourceCache cache = rc.getResourceCache("form");
			Form form = (Form)cache.getResource(formUnid);
			List<Item> items = form.getItems();
			Map<String, Item> map = new HashMap<String, Item>();
			// Keys are lower-cased, so callers must lower-case the name they look up; two items
			// whose names differ only in case share one key, and the later item wins.
			for(Item item:items) {
				map.put(item.getNameEn().toLowerCase(), item);
			}
			return map;
		} catch (Exception e) {
			return null;
		}
	}
	
	public static String getFormNameEn(String formUnid) {
		ResourceContext rc = ResourceContext.newInstance();
		try {
			ResourceCache cache = rc.getResourceCache("form");
			Form form = (Form)cache.getResource(formUnid);
			return form.getNameEn();
		} catch (Exception e) {
			return null;
		}
	}
	
	public static String getFormKeyItemName(String formUnid) {
		ResourceContext rc = ResourceContext.newInstance();
		try {
			ResourceCache cache = rc.getResourceCache("form");
			Form form = (Form)cache.getResource(formUnid);
			return form.getPrimaryItem().getNameEn();
		} catch (Exception e) {
			return null;
		}
	}
	
	
}
