/*
 * Converts between a plain name-to-value map and the Parameters bean, which holds the same pairs
 * as a list of Item objects.
 */
package com.pelnetro.ucap.pattern;

import com.pelnetro.ucap.pattern.bean.Item;
import com.pelnetro.ucap.pattern.bean.Parameters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/** 参数
 */
public class ParametersUtils {

	/**参数
	 * @param map
	 * @return
	 */
	public static Parameters getParameters(Map<String,String> map){
		if(map==null){
			return null;
		}
		Parameters parameters=new Parameters();
		Item item=null;
		List<Item> mapItem=new ArrayList<Item>();
		// Items follow the map's iteration order, which for a HashMap is unspecified.
		for(Map.Entry<String, String> entry:map.entrySet()){
			if(entry==null){
				continue;
			}
			item=new Item();
			item.setName(entry.getKey());
			item.setValue(entry.getValue());
			mapItem.add(item);
		}
		parameters.setListItem(mapItem);		
		return parameters;
	}
	
	public static Map<String,String> getMap(Parameters parameters){
		if(parameters==null || parameters.getListItem()==null){
			return null;
		}
		
		Map<String,String> map=new HashMap<String,String>();
		for(Item item:parameters.getListItem()){
			// Items with a null or empty name are skipped, and a later duplicate name overwrites
			// an earlier one, so a round trip through getParameters may lose entries.
			if(StringUtils.isNotEmpty(item.getName())){
				map.put(item.getName(), item.getValue());
			}
		}
		return map;
	}
}
