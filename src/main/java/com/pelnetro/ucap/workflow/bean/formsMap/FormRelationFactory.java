/*
 * Reads form relation XML files from a flow folder's formrelation subfolder into beans. One
 * produce method loads form_relation.xml into a FormsMaps list of target and source form pairs.
 * The other loads the field mapping file named by the target form id followed by the source form
 * id into an ItemsMap. Both return null on blank input or a missing file. On parse errors they
 * print the error and still return the partly filled object.
 */
package com.pelnetro.ucap.workflow.bean.formsMap;

import com.pelnetro.ucap.util.DigesterUtil;

import java.io.File;
import java.io.IOException;

import org.apache.commons.digester.Digester;
import org.xml.sax.SAXException;

/**
 * 
 * 表单关系对象工厂
 *
 */
public class FormRelationFactory {
	/**
	 * 默认form_relation.xml路径
	 * @param flowPath flow文件夹路径
	 */
	public FormsMaps produce(String flowPath) {
		if (flowPath == null || flowPath.trim().equals("")) {
			return null;
		}
		FormsMaps fms = new FormsMaps();
		// Example: flowPath /a/flow gives /a/flow/formrelation/form_relation.xml where the
		// separator is /.
		File file = new File(flowPath + File.separator + "formrelation" + File.separator + "form_relation.xml");
		if (!file.exists()) return null;
		Digester digester = new Digester();
		digester.setValidating(false);
		digester.push(fms);
		String xpath = "doc/relation";
		DigesterUtil.getInstance().setResourceAttribute(digester, xpath, "addFormsMap", FormsMap.class);
		
		try {
			digester.parse(file);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return fms;
	}
	
	/**
	 * 读取formrelation文件夹下的 目标表单ID+源表单ID.xml
	 * @param flowPath flow文件夹路径
	 * @param targetFormId 目标表单ID
	 * @param sourceFormId 源表单ID
	 */
	public ItemsMap produce(String flowPath, String targetFormId, String sourceFormId) {
		if (flowPath == null || flowPath.trim().equals("")) {
			return null;
		}
		
		if (targetFormId == null || targetFormId.trim().equals("")) {
			return null;
		}
		
		if (sourceFormId == null || sourceFormId.trim().equals("")) {
			return null;
		}
		
		ItemsMap ism = new ItemsMap();
		// The two ids are joined with nothing between them, so target AB and source CD read
		// formrelation/ABCD.xml.
		File file = new File(flowPath + File.separator + "formrelation" + File.separator + targetFormId + sourceFormId + ".xml");
		if (!file.exists()) return null;
		Digester digester = new Digester();
		digester.setValidating(false);
		digester.push(ism);
		String xpath = "doc";
		// Copies the doc element's attributes onto the ItemsMap on the stack by matching attribute
		// names to setters, for example targetFormId to setTargetFormId.
		digester.addSetProperties(xpath);
		String sxpath = xpath +"/field";
		// Each doc/field element becomes an ItemMap that is passed to addItemMap.
		DigesterUtil.getInstance().setResourceAttribute(digester, sxpath, "addItemMap", ItemMap.class);
		try {
			digester.parse(file);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		
		return ism;
	}
	
	public static void main(String[] args) {
		FormRelationFactory frf = new FormRelationFactory();
		FormsMaps fms = frf.produce("F:\\workspace\\xmmss\\webapp\\xml\\flow");
		System.out.println(fms.getXml());
		ItemsMap ism = frf.produce("F:\\workspace\\xmmss\\webapp\\xml\\flow", "714DD3400D6E535B31059D6363000341", "B564937B2DA8427525C4F9172DCBD3CB");
		System.out.println(ism.getXml());
	}

}
