/*
 * Carries a source document's condition values over to a target form's field ids, using the field
 * mapping file for the form pair. getTargetMap asks the flow's interface for the source document's
 * condition items, keyed by field id. It then loads the ItemsMap and, for each mapping, stores the
 * source item under the target field id.
 */
package com.pelnetro.ucap.workflow.bean.formsMap;

import com.pelnetro.ucap.workflow.UcapWorkFlow;
import com.pelnetro.ucap.workflow.rule.ConditionItem;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RelationUtil {
	private RelationUtil() {}
	
	private static RelationUtil instance = null;

	/**
	 * Creates the instance on the first call. The synchronized block with a second null check
	 * keeps two threads from both creating it.
	 */
	public static RelationUtil getInstance() {
		if (instance == null) {
			synchronized (RelationUtil.class) {
				if (instance == null) {
					instance = new RelationUtil();
				}
			}
		}
		return instance;
	}
	
	/**根据目标表单，从当前工作流中获取辅助参数，
	 * 过滤规则参数
	 */
	public Map getTargetMap(String docId, String sourceFormId, String targetFormId, UcapWorkFlow flow) {
		Map targetMap = new HashMap();
		
		Map sourceMap = flow.getInterfaceWF().getConditionItem(docId, sourceFormId, flow.getInterfaceArgs());
		
		FormRelationFactory formRelationFactory = new FormRelationFactory();
		String flowPath = flow.getFlowXMLPath();
		// Drops one trailing separator because produce adds its own, so /flow/ becomes /flow.
		if (flowPath.endsWith(File.separator)) {
			flowPath = flowPath.substring(0, flowPath.length() -1);
		}
		ItemsMap itemsMap = formRelationFactory.produce(flowPath, targetFormId, sourceFormId);
		// Null means blank ids or a missing mapping file. A file with no field entries gives an
		// empty map instead.
		if (itemsMap == null) return null;
		List list = itemsMap.getItemMaps();
		if (list == null) return targetMap;
		Iterator iter = list.iterator();
		while(iter.hasNext()) {
			ItemMap itemMap = (ItemMap) iter.next();
			ConditionItem conditionItem = (ConditionItem)sourceMap.get(itemMap.getSourceFieldId());
			// The same ConditionItem object from sourceMap gets its id changed to the target field
			// id before it is stored. sourceMap therefore sees the new id too.
			conditionItem.setId(itemMap.getTargetFieldId());
			targetMap.put(itemMap.getTargetFieldId(), conditionItem);
		}
		return targetMap;
	}
	
	public static void main(String[] args) {
		
	}

}
