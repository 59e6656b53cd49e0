/*
 * Builds XML-style text that describes forms, their fields, field display settings and field
 * events from the "form" resource cache. It also reads and writes the HTML files behind forms: an
 * editable copy and a read-only copy whose file name carries an "R_" prefix. Finally, it edits
 * form HTML in small steps. Each edit parses the HTML with htmlparser, finds a node by a
 * comma-separated path of "tag@_@n" steps under the body, changes the node tree and writes the
 * body back out. Most results pass through the jericho source formatter before they are returned.
 * Almost every failure is printed to standard output and swallowed, so callers receive partial
 * text, an empty string, "error" or null instead of an exception.
 */
package com.pelnetro.ucap.formdesigner.services;

import com.pelnetro.ucap.formdesigner.services.codeoperation.CodeToComponent;
import com.pelnetro.ucap.platform.authorized.app.App;
import com.pelnetro.ucap.platform.authorized.dict.Dictionary;
import com.pelnetro.ucap.platform.authorized.dict.DictionaryManager;
import com.pelnetro.ucap.platform.authorized.view.View;
import com.pelnetro.ucap.platform.cache.form.Foreign;
import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.platform.cache.form.Item;
import com.pelnetro.ucap.platform.cache.form.ItemEvent;
import com.pelnetro.ucap.platform.cache.formshow.FormShow;
import com.pelnetro.ucap.platform.cache.formshow.FormShowManager;
import com.pelnetro.ucap.platform.cache.param.Param;
import com.pelnetro.ucap.platform.itemshow.ItemShow;
import com.pelnetro.ucap.platform.itemshow.ItemShowManager;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.web.form.FormHtmlUtil;

import java.beans.PropertyDescriptor;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import net.htmlparser.jericho.Source;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
import org.htmlparser.Attribute;
import org.htmlparser.Node;
import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.PrototypicalNodeFactory;
import org.htmlparser.Tag;
import org.htmlparser.filters.NodeClassFilter;
import org.htmlparser.filters.OrFilter;
import org.htmlparser.filters.TagNameFilter;
import org.htmlparser.nodes.TextNode;
import org.htmlparser.tags.BodyTag;
import org.htmlparser.util.NodeList;

/**
 * 用于获取表单相关信息供后台程序处理
 */
public class FormInfo
{
	

	/**
	 * Wraps one <table> element for the form and one for each of its foreign relations inside
	 * "<tables>". A form id that is not in the cache adds nothing and gives "<tables></tables>".
	 * If an exception is thrown, the closing "</tables>" is never appended.
	 */
	public String getFormInfo(String formId)
	{
		StringBuffer result = new StringBuffer();
		result.append("<tables>");
		ResourceContext rc = ResourceContext.newInstance();
		try
		{
			ResourceCache cache = rc.getResourceCache("form");
			Form form = (Form) cache.getResource(formId);
			if (form != null)
			{
				result.append(getFormPropertys(form));
				List<Foreign> foreigns = form.getForeigns();
				if (foreigns != null)
				{
					for (int i = 0; i < foreigns.size(); i++)
					{
						Foreign foreign = foreigns.get(i);
						// The relation table id of each foreign is used as a key into the same
						// form cache. An id with no entry returns null, and getFormPropertys turns
						// that null into "".
						Form foreignForm = (Form) cache.getResource(foreign.getRelationTable());
						result.append(getFormPropertys(foreignForm));
					}
				}
			}
			result.append("</tables>");
		}
		catch (ResourceException e)
		{
			System.out.println("获取表单及关联表单相关信息时出错，可能原因为："+e.getMessage());
		}
		catch (Exception e)
		{
			System.out.println("获取表单及关联表单相关信息时出错，可能原因为："+e.getMessage());
		}
		return result.toString();
	}

	/**
	 * Renders one form as a <table> element holding its unid and both names, with one self-closing
	 * <field> per item in list order. A null form gives "".
	 */
	private String getFormPropertys(Form form)
	{
		if (form == null)
			return "";
		StringBuffer result = new StringBuffer();
		result.append("<table unid=\"" + escapeXml(form.getUnid()) + "\" nameCn=\"" + escapeXml(form.getNameCn()) + "\" nameEn=\"" + escapeXml(form.getNameEn()) + "\">");
		List<Item> items = form.getItems();
		if (items != null)
		{
			for (int j = 0; j < items.size(); j++)
			{
				Item item = items.get(j);
				result.append("<field unid=\"" + escapeXml(item.getUnid()) + "\" nameCn=\"" + escapeXml(item.getNameCn()) + "\" nameEn=\"" + escapeXml(item.getNameEn()) + "\"/>");
			}
		}
		result.append("</table>");
		return result.toString();
	}

	private String escapeXml(Object value)
	{
		// "&" is replaced first so that the entities added by the later replacements are not
		// escaped a second time; for example, a"b<c becomes a&quot;b&lt;c. String.valueOf turns
		// null into the text "null". Single quotes are left alone, so the result only fits inside
		// double-quoted attributes.
		return String.valueOf(value).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Returns one <item> element. Its attributes are the matched field's bean properties plus
	 * sourceCn and defaultValueCn, and its children are an optional <itemShow> and one <itemEvent>
	 * per event. Field unids are compared without regard to case, and only the first match is
	 * used. When no field matches, the result is "<item ></item>".
	 */
	public String getItemInfo(String formId, String itemId)
	{
		StringBuffer result = new StringBuffer();
		result.append("<item ");
		ResourceContext rc = ResourceContext.newInstance();
		// A single dictionary manager serves every dictionary lookup made for the matched field.
		DictionaryManager dm = new DictionaryManager();

		try
		{
			// 获取字段的属性信息（包括来源值、默认值等）
			ResourceCache cache = rc.getResourceCache("form");
			Form form = (Form) cache.getResource(formId);
			List<Item> items = form.getItems();
			// Child elements are buffered apart from the attributes because the opening tag must
			// be closed with ">" before any child can follow it.
			StringBuffer itemShowProperty = new StringBuffer();
			StringBuffer eventsInfo = new StringBuffer();
			for (int i = 0; i < items.size(); i++)
			{
				Item item = items.get(i);
				if (item.getUnid() != null && item.getUnid().equalsIgnoreCase(itemId))
				{
					// 打印这个字段的所有（基本）属性
					result.append(getObjectPropertys(item));
					// 获取来源值的中文名称，和默认值的中文名称
					result.append(getSourceCnDefaultValueCn(item, dm));
					ItemShowManager ism = new ItemShowManager();
					// The display settings are looked up by the itemId that was passed in, not by
					// the unid stored on the matched field.
					ItemShow itemShow = ism.getItemShowByItemUnid(itemId);
					if (itemShow != null)
					{
						itemShowProperty.append("<itemShow " + getObjectPropertys(itemShow) + "></itemShow>");
					}

					List itemEvents = item.getItemEvents();
					if (itemEvents != null)
					{
						for (int k = 0; k < itemEvents.size(); k++)
						{
							ItemEvent itemEvent = (ItemEvent) itemEvents.get(k);
							
							eventsInfo.append("<itemEvent " + getObjectPropertys(itemEvent) + "></itemEvent>");
						}
					}					
					break;
				}
			}
			// Closes the opening <item tag. This is reached whether or not a field matched.
			result.append(">");
			result.append(itemShowProperty.toString());
			result.append(eventsInfo.toString());
			result.append("</item>");
		}
		catch (ResourceException e)
		{
			System.out.println("获取字段配置信息时出错，可能原因为："+e.getMessage());
		}
		catch (Exception e)
		{
			System.out.println("获取字段配置信息时出错，可能原因为："+e.getMessage());
		}
		return result.toString();
	}

	/**
	 * Produces two attributes, sourceCn and defaultValueCn. Each holds display names resolved from
	 * a comma-separated id list and joined with commas. Ids that do not resolve are skipped, so
	 * "a,b,c" with b missing gives "NameA,NameC". If an exception is thrown, only what was
	 * appended before it is returned.
	 */
	private String getSourceCnDefaultValueCn(Item item, DictionaryManager dm)
	{
		ResourceContext rc = ResourceContext.newInstance();
		StringBuffer result = new StringBuffer();
		String tmpValue = "";
		try
		{
			//获取来源值的中文名称
			if (Item.VIEW_SOURCE_TYPE.equals(item.getSourceType()))
			{
				ResourceCache cache = rc.getResourceCache("view");
				String[] values = item.getSource().split(",");
				for (int j = 0; j < values.length; j++)
				{
					// Each id maps to a list of views in the "view" cache. The chosen view is the
					// one whose punid equals its own unid; if several qualify, the last one wins.
					List<View> viewList = (List<View>) cache.getResource(values[j]);
					if (viewList == null || viewList.size() < 1)
						continue;
					View v = null;
					for (int i = 0; i < viewList.size(); i++)
					{
						if (viewList.get(i).getPunid().equals(viewList.get(i).getUnid()))
							v = viewList.get(i);
					}
					if (v != null)
					{
						// The first resolved name is written without a separator, and each later
						// name is prefixed with ",". The same pattern appears in the three lookups
						// below.
						if (tmpValue.equals(""))
						{
							tmpValue = v.getName();
						}
						else
							tmpValue += "," + v.getName();
					}
				}
			}
			if (Item.DICT_SOURCE_TYPE.equals(item.getSourceType()))
			{
				Dictionary dic = null;
				if (!StringUtils.isEmpty(item.getSource()))
				{
					String[] values = item.getSource().split(",");
					for (int j = 0; j < values.length; j++)
					{
						dic = dm.doFindByUnid(values[j]);
						if (dic != null)
						{
							if (tmpValue.equals(""))
							{
								tmpValue = dic.getName();
							}
							else
								tmpValue += "," + dic.getName();
						}
					}
				}
				else
					tmpValue = "";
			}
			// Only double quotes are escaped here. The other characters that escapeXml handles are
			// written unchanged.
			result.append("sourceCn=\"" + tmpValue.replaceAll("\"", "&quot;") + "\" ");
			// Cleared so that the default-value names do not continue the source-value names.
			tmpValue = "";
			//获取默认值的中文名称
			if (Item.PARAM_DEFAULT_TYPE.equals(item.getDefaultType()))
			{
				ResourceCache cache = rc.getResourceCache("param");
				String[] values = item.getDefaultValue().split(",");
				for (int j = 0; j < values.length; j++)
				{
					Param para = (Param) cache.getResource(values[j]);
					if (para != null)
					{
						if (tmpValue.equals(""))
						{
							tmpValue = para.getName();
						}
						else
							tmpValue += "," + para.getName();
					}
				}
			}
			// Default type "03" is resolved through the dictionary manager, in the same way as a
			// dictionary source.
			if ("03".equals(item.getDefaultType()))
			{
				Dictionary dic = null;
				String[] values = item.getDefaultValue().split(",");
				for (int j = 0; j < values.length; j++)
				{
					dic = dm.doFindByUnid(values[j]);
					if (dic != null)
					{
						if (tmpValue.equals(""))
						{
							tmpValue = dic.getName();
						}
						else
							tmpValue += "," + dic.getName();
					}
				}
			}
			result.append("defaultValueCn=\"" + tmpValue.replaceAll("\"", "&quot;") + "\" ");
		}
		catch (Exception e)
		{
			System.out.println("获取字段来源值和默认值的中文名称出错，可能原因："+e.getMessage());
		}
		return result.toString();
	}

	/**
	 * Turns a bean into a run of name="value" pairs, each followed by a space, so the result can
	 * be placed inside an opening tag. The "class" property and properties without a getter are
	 * skipped. A null object gives "".
	 */
	private String getObjectPropertys(Object obj)
	{
		if (obj == null)
			return "";
		StringBuffer result = new StringBuffer();
		try
		{
			// Descriptors are read from a fresh instance, so the class needs a public no-argument
			// constructor; otherwise the result is "". Only boolean, int and String-typed getters
			// produce a value, and other properties appear as name="". Double quotes become &quot;
			// so each value fits inside an attribute.
			PropertyDescriptor[] ps = PropertyUtils.getPropertyDescriptors(obj.getClass().newInstance());
			for (int i = 0; i < ps.length; i++)
			{
				String name = ps[i].getName();
				if (name != null && !name.equals("") && !name.equals("class"))
				{
					Method getter = ps[i].getReadMethod();
					if (getter != null)
					{
						// Class.toString yields "boolean" or "int" for primitives and "class
						// java.lang.String" for String, which is why "int" is tested with equals
						// and String with indexOf. Any return type whose name contains "String"
						// also passes that test.
						String returnType = getter.getReturnType().toString();
						String value = "";
						if (returnType.equals("boolean"))
						{
							value = (getter.invoke(obj, null) == null) ? "false" : getter.invoke(obj, null).toString();
						}
						else if (returnType.indexOf("String") >= 0||returnType.equals("int"))
						{
							value = (getter.invoke(obj, null) == null) ? "" : getter.invoke(obj, null).toString();
						}
						value = value.replaceAll("\"", "&quot;");
						result.append(name + "=\"" + value + "\" ");
					}
				}
			}
		}
		catch (IllegalArgumentException e)
		{
			System.out.println("将对象属性转换成xml节点的属性时出错，可能原因为："+e.getMessage());
			// The buffer is reset so that the caller receives "" instead of a partial attribute
			// list. The same reset is done in the next three catch blocks.
			result = new StringBuffer();
		}
		catch (IllegalAccessException e)
		{
			System.out.println("将对象属性转换成xml节点的属性时出错，可能原因为："+e.getMessage());
			result = new StringBuffer();
		}
		catch (InvocationTargetException e)
		{
			System.out.println("将对象属性转换成xml节点的属性时出错，可能原因为："+e.getMessage());
			result = new StringBuffer();
		}
		catch (InstantiationException e)
		{
			System.out.println("将对象属性转换成xml节点的属性时出错，可能原因为："+e.getMessage());
			result = new StringBuffer();
		}
		catch (Exception e)
		{
			// Unlike the catch blocks above, this one keeps the pairs that were already appended.
			System.out.println("获取字段配置信息时出错，可能原因为："+e.getMessage());
		}
		return result.toString();
	}

	/**
	 * Writes every bean property of the form as an attribute of a single <form> element. A form
	 * that is not in the cache gives "<form ></form>".
	 */
	public String getFormInfoFully(String formId)
	{
		StringBuffer result = new StringBuffer();
		ResourceContext rc = ResourceContext.newInstance();
		try
		{
			ResourceCache cache = rc.getResourceCache("form");
			Form form = (Form) cache.getResource(formId);
			result.append("<form ");
			if (form != null)
			{
				result.append(getObjectPropertys(form));
			}
			result.append("></form>");
		}
		catch (Exception e)
		{
			System.out.println("获取表单及关联表单相关信息时出错，可能原因为："+e.getMessage());
		}
		return result.toString();
	}

	/**
	 * Writes the editable HTML to formId.html and the read-only HTML to R_formId.html in the same
	 * folder. The folder defaults to the application path plus "html" and a separator. It is
	 * replaced by the root path from FormHtmlUtil whenever that path is not empty, and
	 * getSystemPath adds "system" for platform tables whose English name starts with "ucap_".
	 */
	public void saveFormFile(String formId, String content,String rContent,String appUnid)
	{
		try
		{
			String path =com.pelnetro.ucap.util.EnvironmentUtil.getInstance().getAppPath() + "html" + java.io.File.separator;   
			String filePath = FormHtmlUtil.getFormHtmlRootPath(null,appUnid,null,getSystemPath(formId, appUnid));
			if(StringUtils.isNotEmpty(filePath)){
				path = filePath;
			}
			// Either content may be the no-save marker, which skips only that one file.
			saveFile(path, formId + ".html", content);	
			saveFile(path, "R_" + formId + ".html", rContent);

		}
		catch (Exception e)
		{
			System.out.println("错误：输出表单实体文件出错，可能原因："+e.getMessage());
		}
	}

	/**
	 * Works in a fixed order: the no-save marker check, the folder check, formatting, then
	 * creating the folders and writing the file as UTF-8. The path and file name are joined by
	 * plain concatenation, so path must end with a separator.
	 */
	private void saveFile(String path, String fileName, String content)
	{
		try
		{
			// 内容为不保存标记时,则不保存文件内容
			if ("_N_O__S_A_V_E_".equals(content))
				return;

			// This check rejects names such as "../x.html" or "a/b.html", whose resolved parent
			// folder is not path itself.
			if (!isInFolder(path, fileName))
			{
				System.out.println("保存文件时出错，可能原因：文件名无效 " + fileName);
				return;
			}

			// The file holds the formatted HTML, not the exact text the caller passed in. If
			// formatting fails, the file is written empty.
			content = htmlFormat(content);

			File file = new File(path);
			// 如果路径不存在,则建立该路径
			if (!file.exists())
				file.mkdirs();
			Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path + fileName),"UTF-8"));
			try
			{
				out.write(content);
			}
			finally
			{
				// Closing in finally flushes the buffered writer even when write throws. If the
				// stream cannot be opened, the outer catch handles it.
				out.close();
			}
		}
		catch (Exception e)
		{
			System.out.println("保存文件时出错，可能原因："+e.getMessage());
		}
	}

	//判断文件是否位于指定目录下
	private boolean isInFolder(String path, String fileName) throws IOException
	{
		// Adding "_" and taking the parent yields the canonical form of path itself, with or
		// without a trailing separator. For example, with path "/a/html/", the base is "/a/html",
		// while "../x.html" resolves to "/a/x.html", whose parent "/a" differs, so the method
		// returns false.
		File base = new File(path + "_").getCanonicalFile().getParentFile();
		File target = new File(path + fileName).getCanonicalFile().getParentFile();
		return base != null && base.equals(target);
	}


	/**
	 * When the display form has an htmlUrl, the URL is split on backslashes. Every segment except
	 * the last, each followed by "\", becomes the folder, and the last segment becomes the file
	 * name. For example, "d:\web\f.html" is saved as d:\web\f.html and d:\web\R_f.html. Without an
	 * htmlUrl, the files are named after showFormId and placed using the display form's
	 * application and base form.
	 */
	public void saveFormShowFile(String showFormId, String content, String rContent)
	{
		try
		{
			FormShowManager fsm = new FormShowManager();
			FormShow fs = fsm.doFindByUnid(showFormId);
			if (!StringUtils.isEmpty(fs.getHtmlUrl()))
			{
				String tmpPath = "";
				// The regex "\\\\" matches a single backslash. A URL with no backslash therefore
				// gives an empty folder and the whole URL as the file name.
				String[] tmpStrs = fs.getHtmlUrl().split("\\\\");
				for (int i = 0; i < tmpStrs.length - 1; i++)
				{
					tmpPath += tmpStrs[i] + "\\";
				}
				saveFile(tmpPath, tmpStrs[tmpStrs.length - 1], content);
				saveFile(tmpPath, "R_" + tmpStrs[tmpStrs.length - 1], rContent);
				return;
			}
			String path =com.pelnetro.ucap.util.EnvironmentUtil.getInstance().getAppPath() + "html" + java.io.File.separator;
			String filePath = FormHtmlUtil.getFormHtmlRootPath(null,fs.getBelongToApp(),null,getSystemPath(fs.getFormUnid(), fs.getBelongToApp()));
			if(StringUtils.isNotEmpty(filePath)){
				path = filePath;
			}
			
			saveFile(path, showFormId + ".html", content);
			saveFile(path, "R_" + showFormId + ".html", rContent);
		}
		catch (Exception e)
		{
			System.out.println("保存显示表单时出错："+e.getMessage());
		}
	}

	/**
	 * Returns three entries in this order: the HTML converted by CodeToComponent.sourceConvert,
	 * the formatted HTML, and the getFormInfo XML for the form. isReadonly selects the R_ file.
	 * getFormShowFile builds its list in the same order.
	 */
	public ArrayList<String> getFormFile(String appUnid, String formId, boolean isReadonly)
	{
		ArrayList<String> lst = new ArrayList<String>();
		String fileName = "";
		if (isReadonly)
		{
			fileName = "R_";
		}
		fileName += formId + ".html";
		String formContent = FormHtmlUtil.getFormHtmlContent(appUnid, null, fileName,getSystemPath(formId, appUnid));
		CodeToComponent codeToComponent = new CodeToComponent();
		String formXmlContent = codeToComponent.sourceConvert(formContent);
		lst.add(formXmlContent);
		lst.add(htmlFormat(formContent));
		lst.add(getFormInfo(formId));
		return lst;
	}

	/**
	 * Returns null when no display form exists or when the file under its htmlUrl is missing.
	 * Otherwise it returns the same three-entry list as getFormFile. Without an htmlUrl, the file
	 * comes from FormHtmlUtil under showFormId.
	 */
	public ArrayList<String> getFormShowFile(String showFormId, boolean isReadonly)
	{
		ArrayList<String> lst = new ArrayList<String>();
		try
		{
			FormShowManager fsm = new FormShowManager();
			FormShow fs = fsm.doFindByUnid(showFormId);
			if (fs == null)
				return null;
			if (StringUtils.isEmpty(fs.getHtmlUrl()))
			{
				String fileName = "";
				if (isReadonly)
				{
					fileName = "R_";
				}
				fileName+=showFormId + ".html";
				String formContent = FormHtmlUtil.getFormHtmlContent(fs.getBelongToApp(),null,fileName,getSystemPath(fs.getFormUnid(), fs.getBelongToApp()));
				CodeToComponent codeToComponent = new CodeToComponent();
				String formXmlContent = codeToComponent.sourceConvert(formContent);
				lst.add(formXmlContent);
				lst.add(htmlFormat(formContent));
				lst.add(getFormInfo(fs.getFormUnid()));		
				return lst;
			}
			
			String tmpPath = "";
			String[] tmpStrs = fs.getHtmlUrl().split("\\\\");
			for (int i = 0; i < tmpStrs.length - 1; i++)
			{
				tmpPath += tmpStrs[i] + "\\";
			}
			if (isReadonly)
			{
				// The prefix is added after the folder segments so that it lands on the file name:
				// "d:\web\f.html" becomes "d:\web\R_f.html".
				tmpPath += "R_";
			}
			tmpPath += tmpStrs[tmpStrs.length - 1];
			File file = new File(tmpPath);
			if (!file.exists())
				return null;
			try
			{
				FileInputStream fis = new FileInputStream(file);
				StringBuffer content = new StringBuffer();
				try
				{
					DataInputStream in = new DataInputStream(fis);
					BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
					String line = null;
					while ((line = reader.readLine()) != null)
					{
						// Lines are rejoined with "\n" whatever the file's original line endings
						// were, and a newline always follows the last line.
						content.append(line + "\n");
					}
					reader.close();
					in.close();
				}
				finally
				{
					fis.close();
				}
				CodeToComponent codeToComponent = new CodeToComponent();
				String formXmlContent = codeToComponent.sourceConvert(content.toString());
				lst.add(formXmlContent);
				lst.add(htmlFormat(content.toString()));
				lst.add(getFormInfo(fs.getFormUnid()));
				return lst;
			}
			catch (Exception e)
			{
				// A read failure returns the empty list, whereas a missing file returns null.
				e.printStackTrace();
				return lst;
			}
		}
		catch (Exception e)
		{
			System.out.println("读取显示表单Html时出错："+e.getMessage());
			return lst;
		}
	}

	/**
	 * Reads the R_ file of a display form, converts it with CodeToComponent and formats the
	 * result. It returns "" when the display form does not exist or any step throws.
	 */
	public String getReadonlyFormShowFile(String showFormId)
	{
		String htmlStr = "";

		try
		{
			FormShowManager fsm = new FormShowManager();
			FormShow fs = fsm.doFindByUnid(showFormId);
			if (fs == null)
				return "";
			String fileName = "R_" + showFormId + ".html";
			String formContent = FormHtmlUtil.getFormHtmlContent(fs.getBelongToApp(), null,fileName,getSystemPath(fs.getFormUnid(), fs.getBelongToApp()));
			CodeToComponent codeToComponent = new CodeToComponent();
			htmlStr = htmlFormat(codeToComponent.sourceConvert(formContent));
		}
		catch (Exception e)
		{
			System.out.println("获取表单只读页面Html(只读)时出错："+e.getMessage());
		}
		return htmlStr;
	}

	/**
	 * Reads R_formId.html for the application, converts it with CodeToComponent and formats it.
	 * Nothing here catches exceptions, so any failure reaches the caller.
	 */
	public String getReadonlyFormFile(String appUnid, String formId)
	{
		String fileName = "R_" + formId + ".html";
		String formContent =  FormHtmlUtil.getFormHtmlContent(appUnid, null,fileName,getSystemPath(formId, appUnid));
		CodeToComponent codeToComponent = new CodeToComponent();
		String formXmlContent = codeToComponent.sourceConvert(formContent);
		return htmlFormat(formXmlContent);
	}	
	/**
	 * 判断是否是系统表的路径
	 * @param formId
	 * @param appUnid
	 * @return
	 */
	private String getSystemPath(String formId,String appUnid){
		// Stays "" unless the application is the platform application and the form's English name
		// starts with "ucap_" in any letter case. A failed lookup or a missing English name is
		// caught and also yields "".
		String systemPath = "";
		try {
			Form frm = (Form)ResourceContext.newInstance().getResourceCache("form").getResource(formId);
		if(App.PLATFORM_APP_UNID.equals(appUnid)&&(frm!=null)&&(frm.getNameEn().toLowerCase().startsWith("ucap_"))){
				systemPath = "system";
		}
		} catch (Exception e) {
			System.out.println("错误：getSystemPath，可能原因："+e.getMessage());
		}
		return systemPath;
	}

	/**
	 * Returns two entries: a <form> element with one <item> per field, each carrying all bean
	 * properties plus the form's two names, followed by the getFormInfo XML. A form without an
	 * item list returns an empty list.
	 */
	public ArrayList<String> getFormItemsInfo(String formId)
	{
		ArrayList<String> lst = new ArrayList<String>();
		StringBuffer result = new StringBuffer();
		ResourceContext rc = ResourceContext.newInstance();
		try
		{
			// 获取表单的所有字段信息
			ResourceCache cache = rc.getResourceCache("form");
			Form form = (Form) cache.getResource(formId);
			result.append("<form nameCn=\"" + escapeXml(form.getNameCn()) + "\">");
			List<Item> items = form.getItems();
			// Returning here skips both entries, so the caller gets a list of size zero rather
			// than two.
			if (items == null)
				return lst;
			for (int i = 0; i < items.size(); i++)
			{
				Item item = items.get(i);
				result.append("<item ");
				result.append(getObjectPropertys(item));
				result.append(" formNameCn=\"" + escapeXml(form.getNameCn()) + "\" formNameEn=\"" + escapeXml(form.getNameEn()) + "\"");
				result.append("></item>");
			}
			result.append("</form>");
		}
		catch (ResourceException e)
		{
			System.out.println("获取表单所有字段的基本属性信息时出错，可能原因为："+e.getMessage());
		}
		catch (Exception e)
		{
			System.out.println("获取表单所有字段的基本属性信息时出错，可能原因为："+e.getMessage());
		}
		lst.add(result.toString());
		lst.add(getFormInfo(formId));
		return lst;

	}


	/**
	 * Finds the node at position under the first body of html and appends the first tag parsed
	 * from addTag as its last child. It returns only the body's HTML, not the whole document, and
	 * returns "" on any exception.
	 */
	public String addCode(String position, String html,String addTag)
	{		
		String newHtml = "";
		try
		{		
						
			Parser htmlParser = Parser.createParser(html, "");
			Parser tagParser = Parser.createParser(addTag, "");
			
			NodeFilter bodyFilter = new NodeClassFilter(BodyTag.class);
			NodeFilter tagFilter= new NodeClassFilter(Tag.class);
								
			NodeList bodyList = htmlParser.extractAllNodesThatMatch(bodyFilter);
			NodeList tagList = tagParser.extractAllNodesThatMatch(tagFilter);
			
			if((bodyList!=null||bodyList.size()>0)&&(tagList!=null||tagList.size()>0))
			{
				Node targetNode = findTargetNode(position, bodyList);
				
				//添加元素
				if(targetNode.getChildren()==null)
					targetNode.setChildren(new NodeList());
				// The children list is changed in place, so the body's toHtml below already shows
				// the added node.
				NodeList tmpList = targetNode.getChildren();
				if(tagList.size()>0)
					tmpList.add(tagList.elementAt(0));
										
				newHtml = bodyList.elementAt(0).toHtml();
			}	
			
		}catch(Exception e){System.out.println(e.getMessage());}
		
		return newHtml;
	}
	
	//删除（增量更新）
	public String deleteCode(String position,String html)
	{				
		String newHtml = "";
		try
		{		
						
			Parser htmlParser = Parser.createParser(html, "");								
			NodeFilter bodyFilter = new NodeClassFilter(BodyTag.class);								
			NodeList bodyList = htmlParser.extractAllNodesThatMatch(bodyFilter);
			
			if(bodyList!=null||bodyList.size()>0)
			{
				Node targetNode = findTargetNode(position, bodyList);	
				Node parentNode = targetNode.getParent();	
				parentNode.getChildren().remove(targetNode);
										
				newHtml = bodyList.elementAt(0).toHtml();
			}	
			
		}catch(Exception e){System.out.println(e.getMessage());}
		
		return newHtml;
		
	}
	
	
	/**
	 * Returns null for a missing or empty body list. Otherwise it splits position into steps such
	 * as "table@_@0,tr@_@2,td@_@1". An empty position splits to [""], so the walk stops at once
	 * and returns the body itself.
	 */
	private Node findTargetNode(String position, NodeList bodyList)
	{
		Node targetNode = null;
		
		if(bodyList==null||bodyList.size()<1)
			return targetNode;
			
		String[] indexes = position.split(",");			
		targetNode = findTargetNode(indexes,bodyList);
		return targetNode;
		
	}
	
	private Node findTargetNode(String[] indexes,NodeList bodyList)
	{
		Node targetNode = null;
		
		int i=0;
		for (int j = 0; j < bodyList.size(); j++) {
			i = 0;
			
			targetNode = bodyList.elementAt(j);	
			
			while(i<indexes.length&&!indexes[i].equals(""))
			{
				// Worked example: "tr@_@2" splits into ["tr","2"] and picks the third tr among the
				// children, while "3" splits into ["3"] and returns child 3 directly.
				String[] keyValues = indexes[i].split("@_@");	
				if(keyValues.length<=1)
				{
					NodeList targetList = targetNode.getChildren();
					return targetList.elementAt(Integer.parseInt(keyValues[0]));
				}
				
				NodeList targetList = targetNode.getChildren();
				NodeList tmpTargetList = targetNode.getChildren();
				//找不到要操作的目标节点
				if (targetList==null)
				{
					targetNode = null;
					break;
				}
				Object filter = new TagNameFilter(keyValues[0]);									
				if("td".equals(keyValues[0].toLowerCase()))
				{
					filter = new OrFilter((NodeFilter)filter,new TagNameFilter("th"));
				}
				if ("font".equals(keyValues[0].toLowerCase())) 
				{
					filter = new OrFilter((NodeFilter)filter,new NodeClassFilter(TextNode.class));
				}
				
				targetList = targetList.extractAllNodesThatMatch((NodeFilter)filter);
				if (targetList != null&&targetList.size()>=1)
				{
					targetNode = targetList.elementAt(Integer.parseInt(keyValues[1]));
				}
				else
				{
					//当前层级匹配不到时，用剩余路径在当前子节点中继续查找
					String[] newIndexes = new String[indexes.length-i];
					for (int k = i; k < indexes.length; k++) {
						newIndexes[k-i] = indexes[k];
					}				
					return findTargetNode(newIndexes,tmpTargetList);
				}
				
				// Returns as soon as the last step has matched, so only the first body is used for
				// a full path.
				if(i==indexes.length-1)						
					return targetNode;
					
				i++;				
					
			}
					
			
		}		
		
		// Reached when a step finds no children or hits an empty step. The result is then null or
		// the node where the walk stopped.
		return targetNode;
	}	
	
	//增量更新
	public String chageCode(String html,ArrayList<String> actionList)
	{
		String newHtml = "";
		boolean isDelHeadLabel = false;
		
		try {
					
			// The same node factory is used for the document and for every action fragment, so
			// font and center tags are parsed the same way in both.
			PrototypicalNodeFactory factory = new PrototypicalNodeFactory();
			factory.registerTag(new FontTag());
			factory.registerTag(new CenterTag());			
			
			Parser htmlParser = null;	
			
			// Newlines and runs of four spaces are removed before parsing, so the indentation that
			// htmlFormat adds does not become text nodes, which the path walk would count as font
			// steps.
			html = html.replaceAll("\n", "");
			html = html.replaceAll("    ", "");			
		
			//若传入的是控件的html(<td type="FC" index="0@_@0"><td>)，则抽取body
			if (html.indexOf("<body")>-1) 
			{
				htmlParser = Parser.createParser(html, "");				
			}
			else {
				htmlParser = Parser.createParser("<body>" + html +"</body>", "");
				isDelHeadLabel = true;
			}		
			
			htmlParser.setNodeFactory(factory);
			// body能抽取出来的话说明整个表述树是正确的
			NodeFilter bodyFilter = new NodeClassFilter(BodyTag.class);
							
			NodeList bodyList = htmlParser.extractAllNodesThatMatch(bodyFilter);
			
			if(bodyList!=null&&actionList!=null&&bodyList.size()>0)
			{				
									
				for (int i = 0; i < actionList.size(); i++) {
					String actionStr = actionList.get(i);
					String[] actionDetail = actionStr.split("~@@@~");
	
					int action = Integer.parseInt(actionDetail[0]);
					String position = actionDetail[1];
					
					String tagHtml = "";
					
					// An action with only two parts is skipped completely, so even a delete must
					// carry a third part.
					if (actionDetail.length > 2) 
					{
						tagHtml = actionDetail[2];
						Parser tagParser = Parser.createParser(tagHtml, "");
						tagParser.setNodeFactory(factory);
						NodeFilter tagFilter = new NodeClassFilter(Node.class);
						NodeList tagList = tagParser.extractAllNodesThatMatch(tagFilter);
						
						Node targetNode = findTargetNode(position, bodyList);
						
						if (targetNode == null)
						{
							return "error";
						}
						switch (action)
						{
							//控件插入
							case 1 :						
								// 添加元素
								if (targetNode.getChildren() == null)
									targetNode.setChildren(new NodeList());
								
								String insertPosi = "";
								// The optional fourth part is an insert position in the format
								// that insertElementAt reads. Without it, the new node is appended
								// as the last child.
								if(actionDetail.length>3)
									insertPosi =actionDetail[3];
									
								if (tagList.size() > 0)
								{
									tagList.elementAt(0).setParent(targetNode);
									if("".equals(insertPosi))
									{
										targetNode.getChildren().add(tagList.elementAt(0));
									}
									else
										insertElementAt(targetNode,tagList.elementAt(0),insertPosi);
								}
								
								
								break;	
								
							//控件删除
							case 2 :
								// Delete: the target is removed from its parent's children. The
								// tag text in the action is parsed but not used.
								targetNode.getParent().getChildren().remove(targetNode);
								
								break;	
							//控件改变	
							case 3 :							
													
								Node newNode = tagList.elementAt(0);
								//增量更新标签的子节点Text等节点
								if (targetNode instanceof TextNode||"font".equalsIgnoreCase(((Tag)targetNode).getTagName()))
								{
									Node pNode = targetNode.getParent();
									String fontPosition = pNode.getChildren().indexOf(targetNode)+"";
									
									insertElementAt(pNode, newNode, fontPosition);
									pNode.getChildren().remove(targetNode);
								}
								else
								{
											
									Tag newTag = (Tag)newNode;
									Tag oldTag = (Tag)targetNode;									
									
									//增量保存新添加的属性
									 Vector<Attribute> newAttrList = newTag.getAttributesEx();
									 Attribute attr = null;
									 // Starts at 1 because entry 0 of htmlparser's attribute list
									 // holds the tag name rather than a real attribute.
									 for (int j = 1; j < newAttrList.size(); j++) 
									 {										 
										 attr = newAttrList.get(j);
										 // htmlparser stores the whitespace between attributes as
										 // nameless entries, and those entries are skipped here.
										 if(attr.getName()==null||attr.getName().equals(""))
											 continue;
										 
										 if(attr.getName().toLowerCase().equals("style"))
										 {
											 // Style values are merged declaration by declaration.
											 // For example, old "color:red;width:10px" gains a
											 // trailing ";", width is found at index 10, and the
											 // text after "width:" is cut back to its first ";".
											 // This gives "color:red;width:20px;", and a new
											 // height:5px is then appended.
											 String[] newStyles = attr.getValue().split(";");
											 String oldStyleString = oldTag.getAttribute("style");
											 // When the old tag has no style, merging starts from
											 // the new style itself, so each new declaration
											 // replaces its own copy.
											 if(oldStyleString==null)
												 oldStyleString = attr.getValue();
											 if(oldStyleString.lastIndexOf(";")!=oldStyleString.length()-1)
												 oldStyleString+=";";
											 for (int k = 0; k < newStyles.length; k++) 
											 {
												 if(newStyles[k].indexOf(":")>=0)
												 {
													 String styleAttrName = newStyles[k].split(":")[0];
													 //原样式中没有该属性时直接追加
													 int styleAttrIndex = indexOfStyleAttr(oldStyleString, styleAttrName);
													 if(styleAttrIndex<0)
													 {
														 oldStyleString += newStyles[k]+";";
														 continue;
													 }
													 String oldStyleStringStart = oldStyleString.substring(0, styleAttrIndex);
													 String oldStyleStringEnd = oldStyleString.substring(styleAttrIndex + styleAttrName.length() + 1);
													 oldStyleString = (oldStyleStringStart + newStyles[k] + oldStyleStringEnd.substring(oldStyleStringEnd.indexOf(";"), oldStyleStringEnd.length()));
												 }
												 else if(oldStyleString.indexOf(newStyles[k]+";")<0){
												     oldStyleString += newStyles[k]+";";
									             }
											 }
											 oldTag.setAttribute("style", oldStyleString);
										 }
										 else
											 oldTag.setAttribute(attr.getName(), attr.getValue());
									}
									
									// For font and textarea, the content lives in child nodes, so
									// the children of the new tag replace the old children.
									if ("font".equals(oldTag.getTagName().toLowerCase()) || "textarea".equals(oldTag.getTagName().toLowerCase()))
										oldTag.setChildren(newTag.getChildren());
								}
								break;
								
							//控件移动
							case 4:
								// The value "empty" stands for an empty path, which resolves to
								// the body itself. The target is detached from its old parent
								// first, then inserted at the index given in the fifth part or
								// appended at the end.
								String newParentPosition= "";
								
								if(actionDetail[3].equals("empty"))								
									newParentPosition = "";
								else
									newParentPosition = actionDetail[3];							
								
								Node newParentNode = findTargetNode(newParentPosition, bodyList);								
								if(newParentPosition!=null)
								{									
									targetNode.getParent().getChildren().remove(targetNode);
									targetNode.setParent(newParentNode);
									if(newParentNode.getChildren()==null)
										newParentNode.setChildren(new NodeList());
									
									if(actionDetail.length>4)									
										insertElementAt(newParentNode, targetNode, actionDetail[4]);									
									else									
										newParentNode.getChildren().add(targetNode);		

								}
							    break;
							//增量删除标签的某个属性   
							case 5:
								  // For action 5, tagHtml holds the name of the attribute to
								  // remove. Text nodes have no attributes, so they are left as
								  // they are.
								  if(targetNode instanceof TextNode)
									  break;
								  
								  Tag oldTag2 = (Tag) targetNode;
								  Vector<Attribute> oldAttrList = oldTag2.getAttributesEx();								  
								  if (isAttributeExisted(oldAttrList,tagHtml))								  
									  oldTag2.removeAttribute(tagHtml);								  
								break;	
						
							default :
								break;
						}
					}
				}
			}
			
			newHtml = bodyList.elementAt(0).toHtml();
				
		} catch (Exception e) {
			System.out.println("改变代码时出错，原因："+e.getMessage());
			return "error";
		}
		
		newHtml = newHtml.equals("")?"<body></body>":newHtml;
		//去除头尾body标记，html操作完成
		if(isDelHeadLabel)			
			newHtml = newHtml.substring(6, newHtml.length()-7);		
		
		//html格式化
		return htmlFormat(newHtml);	
	}
	
	//插件解析(获取某个控件对应标签的平台属性)
	public String getControlHtmlAttrs(String html,String position)
	{
		String htmlStr=""; 
		
		try {
					
			PrototypicalNodeFactory factory = new PrototypicalNodeFactory();
			factory.registerTag(new FontTag());
			factory.registerTag(new CenterTag());			
			
			Parser htmlParser = null;			
		
			htmlParser = Parser.createParser(html, "");			
			htmlParser.setNodeFactory(factory);
			
			// body能抽取出来的话说明整个表述树是正确的
			NodeFilter bodyFilter = new NodeClassFilter(BodyTag.class);							
			NodeList bodyList = htmlParser.extractAllNodesThatMatch(bodyFilter);	
			
			Node targetNode = findTargetNode(position, bodyList);			
			if(targetNode!=null)
				htmlStr = getHmltAttrs(targetNode.toHtml());
						 } catch (Exception e) 
	    {
           System.out.println("获取构件的对应标签的平台属性时出错，可能原因："+e.getMessage());
	    }
				
		return htmlStr;
	}

	
	//判断标签是否存在某个属性
	private boolean isAttributeExisted(Vector<Attribute> attrList,String attrName)
	{		
		//跳过无名属性及自闭合标记
		for(Attribute attr:attrList)
		{
			if(attr.getName()==null||attr.getName().equals("")||attr.getName().equals("/"))
				continue;			 

			 if(attrName.equals(attr.getName()))
				return true;				
		}
		
		return false;
		
	}
	
	/**
	 * Rebuilds the parent's children list, except for "end", which appends to the existing list.
	 * An empty indexStr does nothing at all, not even setting the parent.
	 */
	private void insertElementAt(Node fElem,Node newElem,String indexStr)
	{
		if(indexStr==null||"".equals(indexStr))
			return;
		newElem.setParent(fElem);
		
		String[] indexes = indexStr.split("@_@");
		String tagName = "";
		int index = 0;
		
		NodeList childList = fElem.getChildren();
		NodeList newChildList = new NodeList();
		// "tag@_@n" inserts before the n-th child with that tag, with text nodes counting as font.
		// "end@_@…" appends. A bare "n" inserts before child n. The new node is added only when
		// that n-th child exists, or at the end when n equals their count.
		if(indexes.length>1)
		{
			//形如"标签名@_@序号"：按同名标签计数的位置插入
			int tmpIndex = 0;
			
			tagName = indexes[0];
			index = Integer.parseInt(indexes[1]);
						
			Node tmpNode = null;
			if("end".equals(indexes[0]))
			{
				fElem.getChildren().add(newElem);
				return;
			}
				
			// Worked example: with children [td, text, td], "td@_@1" gives [td, text, new, td],
			// and "font@_@0" gives [td, new, text, td]. A child that is neither a text node nor a
			// Tag makes the cast throw, and that child is left out of the rebuilt list.
			for (int i = 0; i < childList.size(); i++) {
				try{
					tmpNode = childList.elementAt(i);
					//将字符串按照font标签处理
					if(tmpNode instanceof TextNode)
					{
						if(tagName.equalsIgnoreCase("font"))
						{
							if(tmpIndex==index)
								newChildList.add(newElem);
							tmpIndex++;
						}
					}
					else
					{
						if(tagName.equalsIgnoreCase(((Tag) tmpNode).getTagName()))
						{
							if(tmpIndex==index)
								newChildList.add(newElem);
							tmpIndex++;
						}
					}					
					newChildList.add(tmpNode);
				}
				catch(Exception e)
				{
					System.out.print("在某个位置插入节点时出错，可能原因："+e.getMessage());
					e.printStackTrace();
				}
			}
			// When n equals the number of matching children, the new node goes at the end. For
			// example, "td@_@2" with two td children appends it.
			if(tmpIndex==index)
				newChildList.add(newElem);
						
		}
		else
		{
			index = Integer.parseInt(indexes[0]);
			Node tmpNode = null;
				for (int i = 0; i < childList.size(); i++) {
					tmpNode = childList.elementAt(i);
					if(i==index)
						newChildList.add(newElem);
					newChildList.add(tmpNode);
										
				}
		}
		
		// A bare index equal to the child count appends the node, so "3" with three children puts
		// the new node last.
		if(indexes.length<=1&&index==childList.size())
			newChildList.add(newElem);
		fElem.setChildren(newChildList);
		return;
	}
	
	//查找样式属性名的起始位置（位于开头或分号之后）
	private int indexOfStyleAttr(String style, String name)
	{
		int from = 0;
		while ((from = style.indexOf(name + ":", from)) >= 0)
		{
			String before = style.substring(0, from).trim();
			if (before.length() == 0 || before.endsWith(";"))
				return from;
			from++;
		}
		return -1;
	}

	//格式化html字符串
	private String htmlFormat(String html)
	{
		String result = "";		
		
		try {
			Source source = new Source(html);
			result = source.getSourceFormatter()
					.setIndentString("    ")//用4个空格进行缩进 
					.setTidyTags(false) //不把单个的标签转换为标签对   
					.setCollapseWhiteSpace(false)// 不删除空格和换行符
					.setIndentAllElements(false) //不对所有元素缩进
					.toString();
		} catch (Exception e) {
			System.out.println("格式化html代码时出错，可能原因为："+e.getMessage());
		}  

		return result;
	}
	
	//获取改变的代码和构件代码
	public String codeToComponent(String oldHtml,String newHtml)
	{						
		StringBuffer result = new StringBuffer();

		CodeToComponent codeToComponent = new CodeToComponent();
		List<String> list = codeToComponent.convert(oldHtml, newHtml);
		if (list!= null)
		{			
			for(int i=0;i<list.size();i++)
			{
				result.append(list.get(i));
				result.append("$$$");
			}
		}
		
		return result.toString();
	}
	
	/**
	 * A thin wrapper that hands the HTML to a new CodeToComponent and returns its sourceConvert
	 * result unchanged.
	 */
	public String sourceConvert(String html)
	{
		CodeToComponent codeToComponent = new CodeToComponent();
		return codeToComponent.sourceConvert(html);
	}
	//获取字段的平台属性
	public String getHmltAttrs(String html){
		CodeToComponent codeToComponent = new CodeToComponent();
		return codeToComponent.getHtmlAttrs(html);
	}
	
}
