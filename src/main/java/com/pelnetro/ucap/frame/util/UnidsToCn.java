/*
 * Translates a comma-separated string of department keys into names through the global department
 * resource, and returns a two-item list of the matched keys and their names, each joined with
 * commas.
 */
package com.pelnetro.ucap.frame.util;

import com.pelnetro.ucap.session.GlobalResource;
import com.pelnetro.ucap.util.UcapRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * <p>
 * 根据unid串查询对应的中文
 * </p>
 */
public class UnidsToCn {
	/**
	 * 根据部门unid字符串查询部门名字并使用","分割
	 * 
	 * @param request
	 * @param deptUnids
	 * @return
	 */
	public static List<String> getDeptNamesByDeptUnids(UcapRequest request, String deptUnids) {
		GlobalResource dept = GlobalUtils.getDept(request);
		String[] ids = deptUnids.split(",");
		StringBuffer sbName = new StringBuffer();
		StringBuffer sbId = new StringBuffer();
		for (int i = 0; i < ids.length; i++) {
			String deptName = dept.getDisplayName(ids[i]);
			// Keys with an empty name are dropped from both strings, so "d1,x,d2" with x unknown
			// gives ["d1,d2", "n1,n2"]; if no key matches, the method returns null.
			if (StringUtils.isNotEmpty(deptName)) {
				sbName.append(deptName).append(",");
				sbId.append(ids[i]).append(",");
			}
		}
		if (sbName.length() == 0) {
			return null;
		}
		// Removes the single trailing comma left by the loop.
		sbName.deleteCharAt(sbName.length() - ",".length());
		sbId.deleteCharAt(sbId.length() - ",".length());
		List<String> value = new ArrayList<String>();
		value.add(sbId.toString());
		value.add(sbName.toString());
		return value;
	}
}
