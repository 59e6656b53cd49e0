/*
 * Contract for option sources: given a select type, a value string and the request, return list
 * entries or tree data.
 */
package com.pelnetro.ucap.select;

import com.pelnetro.ucap.util.UcapRequest;

import java.util.List;
import java.util.Map;

public abstract interface IDataSelect
{
	public abstract List<Map> getListData(String selectType,
			String val, UcapRequest request);

	public abstract Object getTreeData(String selectType, String val,
			UcapRequest request);
}
