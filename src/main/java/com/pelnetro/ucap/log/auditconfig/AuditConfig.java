/*
 * Decides whether an operation id is audited: auditing is on by default, and a configured list of
 * operations can only switch it off or back on.
 */
package com.pelnetro.ucap.log.auditconfig;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * <p>Title: AuditConfig</p>
 * <p>Description: 配置是否审计相应级别时，相应操作进行对应审计的配置<p>
 */
public class AuditConfig
{


	private List<Operation> operationList;

	public List<Operation> getOperationList() {
		return operationList;
	}

	public void setOperationList(List<Operation> operationList) {
		this.operationList = operationList;
	}

	/*
	 *@Description判断对应操作的是否需要审计，默认需要审计，如果配置了不需要审计，返回false<br/>
  	 *@param id id 操作id
	 *@return boolean
	 */
	public boolean isAudit(String id){
		boolean result = true;

		if(StringUtils.isEmpty(id))
			return result;

		if(operationList==null || operationList.isEmpty())
			return result;

		// Ids match case-insensitively and the loop keeps going after a hit, so the last matching
		// entry wins; entries "A"=false then "a"=true give true for "A".
		for(Operation operation :operationList){
			if(id.equalsIgnoreCase(operation.getId())){
				result =  operation.isAudit();
			}
		}
		return result;

	}

	

}
