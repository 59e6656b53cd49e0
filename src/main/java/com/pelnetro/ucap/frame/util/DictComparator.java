/*
 * Orders Dictionary entries by ascending getSort() value through one lazily created shared
 * instance; equal sort values compare as 0, and non-Dictionary arguments fail the cast.
 */
package com.pelnetro.ucap.frame.util;

import com.pelnetro.ucap.platform.authorized.dict.Dictionary;

import java.util.Comparator;

public class DictComparator implements Comparator {

	private static DictComparator ucapComparator = null;

	private DictComparator() {

	}

	public static DictComparator getInstance() {
		if (ucapComparator == null)
			ucapComparator = new DictComparator();

		return ucapComparator;
	}

	public int compare(Object o1, Object o2) {
		Dictionary p1 = (Dictionary) o1;
		Dictionary p2 = (Dictionary) o2;

		if (p1.getSort() > p2.getSort())
			return 1;
		if (p1.getSort() < p2.getSort())
			return -1;
		return 0;
	}
}
