/*
 * Loads the WordInfo for the current request through a WordInfoManager and returns it serialized
 * by json-lib as a JSONObject, or null when the manager yields none.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.wordinfo.WordInfo;
import com.pelnetro.ucap.wordinfo.WordInfoManager;

import net.sf.json.JSONObject;

/**
 * 加载WORD对象
 */
public class GetWordInfo implements IUcapAction {
    /**
     * 
     * execute
     * @param request UcapRequest
     * @return Object
     * @throws ActionException 异常
     */
	public Object execute(UcapRequest request) throws ActionException {
		WordInfoManager wim = new WordInfoManager(request);
		//获取WordInfo对象
		WordInfo wi = wim.getWordInfo();
		if(wi != null){
			//将WordInfo对象转换为JSONObject
			return JSONObject.fromObject(wi);
		}else{
			// A missing WordInfo is only reported on standard output, so the caller receives null
			// rather than an exception.
			System.out.println("WordInfo对象为空!");
		}
		return null;
	}
}
