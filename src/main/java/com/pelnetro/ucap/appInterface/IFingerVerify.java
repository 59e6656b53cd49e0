package com.pelnetro.ucap.appInterface;

import com.pelnetro.ucap.util.UcapRequest;

import net.sf.json.JSONObject;

/**
 * 指纹验证信息-接口<br>
 */
public interface IFingerVerify {
	
	/**
	 * 采集指纹特征后，解析指纹信息
	 * @param req
	 * @param bankId 金融机构ID
	 * @param orgId 第三方业务系统标识
	 * @param fingerType 指纹类型
	 * @param fingerIndex 手指标识
	 * @return {"status":"success or fail","msg":"失败原因"}
	 */
	public JSONObject fingerVerify(UcapRequest req,String bankId,String orgId,String fingerType,String fingerIndex, String dataDem);	
}
