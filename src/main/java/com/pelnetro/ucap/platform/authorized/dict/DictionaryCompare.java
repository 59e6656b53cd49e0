/*
 * Orders Dictionary objects by ascending sort value and returns -1 whenever either argument is
 * null. Arguments that are not Dictionary throw ClassCastException.
 */
package com.pelnetro.ucap.platform.authorized.dict;

import java.util.Comparator;

public class DictionaryCompare implements Comparator{
	public int compare(Object src, Object target){
		int compare = -1;
		if(src == null || target == null) return compare;
		Dictionary dict1 = (Dictionary)src;
		Dictionary dict2 = (Dictionary)target;
		if(dict1.getSort() > dict2.getSort()){
			compare = 1;
		}else if(dict1.getSort() == dict2.getSort()){
			compare = 0;
		}
		return compare;
	}
}
