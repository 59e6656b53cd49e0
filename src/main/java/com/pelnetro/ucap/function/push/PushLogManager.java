/*
 * Builds an XML push log with dom4j and writes it to disk. getMainRecordLog adds a rec element
 * holding a mainRec under the document root. getSubRecordLog adds subRec children to the element
 * it is given, such as that returned rec. Both fill their elements through getRecordLog, and
 * writeLogToFile saves the whole document.
 */
package com.pelnetro.ucap.function.push;

import com.pelnetro.ucap.element.PushLog;
import com.pelnetro.ucap.util.DateTime;
import com.pelnetro.ucap.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class PushLogManager {
	
	
	/**
	 * Returns the new rec element so sub-record logs can be attached to it.
	 */
	public Element getMainRecordLog(String[][] oldRes,String[][] newRes,PushLog pl,Document logDoc){
		
		 Element rootElement = logDoc.getRootElement();
		 Element rec = rootElement.addElement("rec");
		 rec.addAttribute("name",pl.getName());
		 rec.addAttribute("tabName",pl.getTabName());
		 
		 Element mainRec = rec.addElement("mainRec");
		 getRecordLog(oldRes,newRes,pl,mainRec);
		 
		 return rec;
	}
	
	public void getSubRecordLog(String[][] oldRes,String[][] newRes,PushLog pl,Element et){
		
		if(et == null)
			return;
		
		Element subRec = et.addElement("subRec");
		subRec.addAttribute("name",pl.getName());
		subRec.addAttribute("tabName",pl.getTabName());
		
		getRecordLog(oldRes,newRes,pl,subRec);
	}
	
	/**
	 * oldRes and newRes are two-row arrays: row 0 holds field names and row 1 holds values. Type 1
	 * names the children oldMainRec/newMainRec, and type 2 names them oldSubRec/newSubRec. Op type
	 * 2 (modify) also writes the old field/value pair, while 1 (add) and 3 (delete) write only the
	 * new one.
	 */
	private void getRecordLog(String[][] oldRes,String[][] newRes,PushLog pl, Element rec){
		String opTypeValue = "";//operate type
		String oldElementName = "";
		String newElementName = "";
		//记录类型,主表：1,从表：2
		if("1".equals(pl.getType())){
			oldElementName = "oldMainRec";
			newElementName = "newMainRec";
		}else if("2".equals(pl.getType())){
			oldElementName = "oldSubRec";
			newElementName = "newSubRec";
		}
		if("2".equals(pl.getOpType())){
			opTypeValue = "修改";
		}else if("1".equals(pl.getOpType())){
			opTypeValue = "新增";
		}else if("3".equals(pl.getOpType())){
			opTypeValue = "删除";
		}
		   rec.addAttribute("type",opTypeValue);
		   if("2".equals(pl.getOpType())){
			   Element oldRec = rec.addElement(oldElementName);
			   Element field = oldRec.addElement("field");
			   field.setText(StringUtil.toString(oldRes[0],false));
			   
			   Element value = oldRec.addElement("value");
			   value.setText(StringUtil.toString(oldRes[1],false));
		   }
		   
		   Element newRec = rec.addElement(newElementName);
		   Element field = newRec.addElement("field");
		   field.setText(StringUtil.toString(newRes[0],false));
		   
		   Element value = newRec.addElement("value");
		   value.setText(StringUtil.toString(newRes[1],false));
		   
	}
	
	public static void writeLogToFile(Document logDoc, String folderPath){
		try {
			java.io.File logFolder = new File(folderPath.toString());
			if(!logFolder.exists())
				logFolder.mkdirs();
			
			new DateTime();
			 // 指定XML编码  
			  OutputFormat format = OutputFormat.createPrettyPrint();  
			  // The format's encoding sets both the XML declaration and the bytes written.
			  format.setEncoding("GB2312");  
			 
			  // Colons in the timestamp become dashes to give a legal file name; each call writes
			  // one file named after the current date-time.
			  String fileName = folderPath + java.io.File.separator+DateTime.getNowDateTime().replaceAll(":","-")+".xml";
			  File logFile = new File(fileName);
			  if(!logFile.exists())
					logFile.createNewFile();
			  
			  // 创建XMLWriter对象,指定了写出文件及编码格式  
			  XMLWriter output = new XMLWriter(new FileOutputStream(fileName),format);
			  try {
				  //写入
				  output.write(logDoc);   
			  } finally {
				  output.close(); 
			  }
		} catch (IOException e) {
			e.printStackTrace();
		}
		  
	}
}
