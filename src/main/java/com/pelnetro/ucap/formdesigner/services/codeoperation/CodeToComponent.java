/*
 * Compares two HTML snippets and reports each difference as a string TYPE@@@path@@@html, where
 * TYPE is DELETE or INSERT. Both inputs are pretty-printed with Jericho and then diffed line by
 * line. Each changed line is located in an htmlparser tree of the formatted text by comparing
 * whitespace-free HTML and counting identical earlier lines. getPosition turns the node it finds
 * into a path, and sourceConvert rebuilds inserted markup.
 */
package com.pelnetro.ucap.formdesigner.services.codeoperation;

import difflib.Delta;
import difflib.DiffUtils;
import difflib.Patch;

import java.util.ArrayList;
import java.util.List;

import net.htmlparser.jericho.Attributes;
import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.Source;

import org.htmlparser.Node;
import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.Tag;
import org.htmlparser.filters.NodeClassFilter;
import org.htmlparser.filters.TagNameFilter;
import org.htmlparser.nodes.TextNode;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;

/**
 * @Title:比较新旧html代码，将差异转换为组件位置信息
*/
public class CodeToComponent {
	
	/**
	 * Adds one entry per removed line of each CHANGE or DELETE delta, and at most one entry per
	 * CHANGE or INSERT delta. A ParserException stops the loop, and the entries collected so far
	 * are returned.
	 */
	public List<String> convert(String oldHtml,String newHtml) {
		//避免在没有输入数据的情况下调用
		if(oldHtml == null){
			oldHtml = "";
		}
		//避免在没有输入数据的情况下调用
		if(newHtml == null){
			newHtml = "";
		}
		
		List<String> result = new ArrayList<String>();

		try {
			//对html进行格式化
			oldHtml = htmlFormat(oldHtml);
			newHtml = htmlFormat(newHtml);
			
			//将html文本装换为行
			List<String> original = stringToLines(oldHtml);
			List<String> revised = stringToLines(newHtml);
			
			//一下代码计算原始代码和修改后代码的差异
			Patch patch = DiffUtils.diff(original, revised);
			List<Delta> deltas = patch.getDeltas();
			for (Delta delta : deltas) {
				if(delta == null || delta.getType() == null){
					continue;
				}
				String actionType = delta.getType().toString();
				int originalStartPosition = delta.getOriginal().getPosition();
				int revisedStartPosition = delta.getRevised().getPosition(); 
				List<String> originalLines = delta.getOriginal().getLines();
				List<String> revisedLines = delta.getRevised().getLines();
				
				//判断是DELETE情况是否进行处理
				if(actionType.equals("CHANGE") || actionType.equals("DELETE")){
					for(int i = 0;i<originalLines.size();i++){
						String deleteRow = originalLines.get(i);
						//将删除的行转换成方便匹配计算的节点
						Node node = stringToNode(deleteRow);
						
						//计算相同节点第几次出现
						int index = getIndex(original,deleteRow,originalStartPosition);
						
						//在旧的节点里面获取跟目标节点相同的位置
						Parser parser = new Parser();
						parser.setInputHTML(oldHtml);
						List<Node> matchingNodes = getMatchingNodes(parser,node);
						// If fewer matching nodes exist than the index needs, the line is skipped
						// and no entry is added.
						if(index >= matchingNodes.size()){
							continue;
						}
						Node deleteedNode = matchingNodes.get(index);
						
						//计算删除节点属性
						String position = "DELETE@@@"+getPosition(deleteedNode)+"@@@"+deleteRow;
						result.add(position);
					}
				}
				
				//判断是INSERT情况是否进行处理
				if(actionType.equals("CHANGE") || actionType.equals("INSERT")){
					//获取新输入的所有节点下的文本内容
					if(revisedLines.size() > 0){
						String insertRow = revisedLines.get(0);
						Node node = stringToNode(insertRow);
						//计算相同节点第几次出现
						int index = getIndex(revised,insertRow,revisedStartPosition);
						//在新的节点里面获取跟目标节点相同的位置
						Parser parser = new Parser();
						parser.setInputHTML(newHtml);
						List<Node> matchingNodes = getMatchingNodes(parser,node);
						Node insertedNode = node;
						// With no match, the single-line fragment node is kept, so the path comes
						// from that fragment's own parse rather than from the new document.
						if(matchingNodes != null && matchingNodes.size() > index){
							insertedNode = matchingNodes.get(index);
						}
						//获取所有新增的数据
						String insertRows = "";
						for(int i =0 ;i<revisedLines.size();i++){
							insertRows += revisedLines.get(i);
						}
						
						//对新增的Html片段进行转换
						String position = "INSERT@@@"+getPosition(insertedNode)+"@@@"+sourceConvert(insertRows);
						result.add(position);
					}
				}
			}

		} catch (ParserException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	//格式化html代码
	private String htmlFormat(String html){
		String result = "";
		
		try{
			Source source=new Source(html);

			// Tidy mode rewrites tags in a normalized form, and indenting all elements puts each
			// element on its own line; the line diff and the per-line node lookup both depend on
			// this. Any exception is printed and the method returns an empty string.
			result = source.getSourceFormatter().
			setIndentString("    ").//定义缩进格式
			setTidyTags(true). //重建标签
			setCollapseWhiteSpace(false).//不合并空格
			setIndentAllElements(true).//缩进所有行
			toString();
		}catch(Exception e){
			System.out.println("格式化html代码时出错，可能原因为："+e.getMessage());
		}
		
		return result;
		
	}
	
	//将html代码转换成行
	private List<String> stringToLines(String str){
		List<String> result = new ArrayList<String>();
		// Lines keep their indentation; split drops trailing empty lines.
		String[] lines = str.split("\n");
		for(int i =0;i<lines.length;i++){
			result.add(lines[i]);
		}
		return result;
	}
	
	//计算相同行相同节点第几次出现
	private int getIndex(List<String> lines,String line,int linePosition){
		int index = 0;
		for(int i=0;i<lines.size();i++){
			if(i == linePosition){
				break;
			}
			if(lines.get(i).equals(line)){
				index++;
			}
		}
		return index;
	}
	
	/**
	 * 
	 * @方法说明：将节点字符串转换为节点对象
	 * @param noteString 节点字符串
	 * @return 节点对象
	 */
	private Node stringToNode(String noteString){
		// Returns the first Tag in the line or, if the line has no tag, a TextNode holding the
		// whole line. On a ParserException it returns null, which nodeHtml renders as an empty
		// string.
		Parser tagParser = Parser.createParser( noteString, "" );
		NodeFilter tagFilter = new NodeClassFilter( Tag.class );
		
		Node resultNote = null;
		try {
			NodeList tagList = tagParser.extractAllNodesThatMatch( tagFilter );
			resultNote = tagList.elementAt(0);
			
			if(tagList != null && tagList.size() == 0){
				resultNote = new TextNode(noteString);
			}
		} catch (ParserException e) {
			e.printStackTrace();
		}
		return resultNote;
	}
	
	//查找指定父节点下tagNode的存在位置
	private void findNode(Node node,Node pNode,List<Node> result){
		
		// Depth-first search in document order. Once a node matches, its descendants are not
		// searched, so nested identical markup yields only the outer node.
		String html1 = nodeHtml(node);
		String html2 = nodeHtml(pNode);
		if(html1.equals(html2)){
			result.add(pNode);
			return;
		}else{
			NodeList list = pNode.getChildren();
			if(list != null){
				for(int i=0;i<list.size();i++){
					findNode(node,list.elementAt(i),result);
				}
			}else{
				return;
			}
		}
		
	}
	
	//获取节点的html
	private String nodeHtml(Node node){
		if(node == null){
			return "";
		}else{
			String result = node.toHtml();
			
			//去掉空字符
			result = result.replaceAll("\n", "");
			result = result.replaceAll(" ", "");
			result = result.trim();
			return result;
		}
	}
	
	//计算节点位置
	private String getPosition(Node node){
		// Builds the path from the node upward. Each Tag adds NAME-n, where n is the 1-based count
		// of same-named tag siblings up to and including it; for example, a second TD gives
		// TD-2|TR-1|… up to the last node that has a parent. A non-Tag node fails the cast and
		// adds formdesigner-0|.
		String result = "";
		if(node.getParent() != null){
			Node parentNode = node.getParent();
			NodeList nodeList = parentNode.getChildren();
			if(nodeList != null){
				try{
					Tag nodeTag = (Tag)node;
					int tagIndex = 0;
					for(int i =0;i<nodeList.size();i++){
						Node tmpNode = nodeList.elementAt(i);
						//只处理非TextNode和EndTag节点
						if(!isUnnecessaryNode(tmpNode)){
							Tag tmpTag = (Tag)tmpNode;
							
							//计算同名节点所在位置
							if(tmpTag.getTagName().equals(nodeTag.getTagName())){
								tagIndex ++;
							}
							
							//判断下一个节点是否为本节点，如果不是则继续循环
							if(tmpNode == node){
								result +=(tmpTag.getTagName()+"-"+tagIndex+"|");
								break;
							}
						}
					}
				}catch(Exception e){
					result +="formdesigner-0|";
				}
			}
			result += getPosition(node.getParent());
		}
		return result;
	}
	
	//判断是否为无效节点
	private boolean isUnnecessaryNode(Node node){
		boolean result = false;
		if(node != null){
			try{
				Tag tmpTag = (Tag)node;
			}catch(Exception e){
				result = true;
			}
		}
		return result;
	}
	
	//获取与当前节点相同的节点
	private List<Node> getMatchingNodes(Parser parser,Node targetNode){
		List<Node> matchingNodes = new ArrayList<Node>();
		try {
			// Only body elements are searched, so a snippet without a body tag yields no matches;
			// any exception is printed and the matches found so far are returned.
			NodeFilter filter = new TagNameFilter("body");
			NodeList nodes = parser.extractAllNodesThatMatch(filter);
			for(int i =0;i<nodes.size();i++){
				Node parentNode = nodes.elementAt(i);
				findNode(targetNode,parentNode,matchingNodes);
			}
		} catch (Exception e) {
			System.out.println("获取目标节点相同内容节点时出错，可能原因为："+e.getMessage());
		}
		return matchingNodes;
	}

	/**
	 * 
	 * @方法说明：Html源码转换,将源码进行转换成标签码
	 * @param html 新增的源码行
	 * @return 转换后的信息
	 */
	public String sourceConvert(String html){
		// Walks Jericho's flat element list, emitting each element not yet output as a descendant,
		// with the text between elements wrapped in font tags. content is consumed from the front
		// as each element is found.
		String result = "";
		String content = html;
		Source source=new Source(html);
		List<Element> elist = source.getAllElements();
		List<Element> allElements = new ArrayList<Element>();
		
		//处理新输入的源码样式为文本样式情况
		if(elist != null && elist.size() == 0){
			result += getElementContent(content,null)[0];
		}
		
		for(int i =0 ;i<elist.size();i++){
			//获取新增的元素信息(因可能存在父子内容，完整的标签信息已经涵盖子标签信息，所以只获取父标签并将子标签信息去除)
			Element element = elist.get(i);
			// getElementInfo records every element it emits, including descendants, so children
			// that appear later in the flat list are skipped here.
			if(!isExistElement(allElements,element)){
				//新增额外内容
				String[] tmpContent = getElementContent(content,element);
				result += tmpContent[0];
				content = tmpContent[1];
				
				//获取标签属性信息
				result += getElementInfo(element,allElements);
				if(i == elist.size() - 1){
					result += tmpContent[2];
				}
			}
		}
		
		return result;
	}
	
	/**
	 * 
	 * @方法说明：(递归)获取html标签以及标签属性信息
	 * @param element 标签对象
	 * @param allElements 已经处理过的标签
	 * @return 标签信息
	 */
	private String getElementInfo(Element element,List<Element> allElements){
		
		// Rebuilds the start tag with only the first occurrence of each attribute name, always
		// double-quoted, then recurses over child elements and adds a closing tag. For example,
		// <input name=a name=b> becomes <input name="a"></input>. An element with null attributes
		// emits nothing but is still recorded.
		String result = "";
		try {
			String elementAttribute = "";
			
			//获取标签属性
			Attributes attrs = element.getAttributes(); 
			if(attrs != null){
				result += "<"+element.getName();
				List<String> hadAttrs = new ArrayList<String>();
				for(int j = 0; j < attrs.size(); j++){//循环获取标签属性及属性值
					// getKey lowercases names, so NAME and name count as duplicates.
					if(hadAttrs.indexOf(attrs.get(j).getKey()) < 0){
						elementAttribute += " "+attrs.get(j).getKey()+"=\""+attrs.get(j).getValue()+"\""; 
					}
					hadAttrs.add(attrs.get(j).getKey());
				} 
				result += elementAttribute+">";
				
				//获取标签内容
				String content = element.getContent().toString();
				
				//获取子标签内容
				List<Element> childElements = element.getChildElements();
				
				//处理新输入的源码子标签为文本样式情况
				if(childElements != null && childElements.size() == 0){
					result += getElementContent(content,null)[0];
				}
				
				for(int i =0 ;i<childElements.size();i++){
					
					Element childElement = childElements.get(i);
					
					String tmpContent[] = getElementContent(content,childElement);
					
					//添加额外内容(深度嵌套情况下，父标签，走该递归代码会被踢到，但是额外内容没有获取)
					result += tmpContent[0];
					
					content = tmpContent[1];
					
					//根据子标签情况获取子标签信息
					if(!isExistElement(allElements,childElement)){
						result += getElementInfo(childElement,allElements);
					}
					
					//处理父标签无文本情况(最后涵盖子标签的父标签，走完毕递归代码，却没有获取到父标签除子标签外的文本信息)
					if(i == childElements.size() - 1){
						result += tmpContent[2];
					}
				}
				result += "</"+element.getName()+">"; 
			}
			allElements.add(element);
		} catch (Exception e) {
			System.out.println("获取节点信息时出错，可能原因为："+e.getMessage());
		}
		return result;
	}
	
	//判断元素是否已经存在
	private boolean isExistElement(List<Element> allElements,Element element){
		for(int i=0;i<allElements.size();i++){
			if(allElements.get(i).compareTo(element) == 0){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 
	 * @方法说明：获取两个标签之间的内容
	 * @param parentContent 父标签内容
	 * @param childElement 子标签内容
	 * @return 标签内容(前部分内容、子标签、后半部分内容)
	 */
	private String[] getElementContent(String parentContent,Element childElement){
		// Splits parentContent at the first occurrence of the child's text: slot 0 holds the text
		// before it, slot 1 the text after, and slot 2 a wrapped copy of the text after. Non-blank
		// text loses every '<' and is wrapped in a 12-size font tag, except when the remaining
		// text is exactly </img>. For example, 'Name: <input> *' gives a wrapped 'Name:', ' *',
		// and a wrapped ' *'.
		String[] result = new String[3];
		if(childElement == null){
			result[0] = parentContent;
			result[1] = parentContent;
			result[2] = "";
		}else{
			result[0] = parentContent.substring(0,parentContent.indexOf(childElement.toString()));
			result[1] = parentContent.substring(parentContent.indexOf(childElement.toString())+childElement.toString().length(),parentContent.length());
			result[2] = "";
		}
		
		//处理文本样式增加前端替换标识，用户前部分
		if(!result[0].trim().equals("") && !result[1].trim().toLowerCase().equals("</img>")){
			result[0] = "<font style=\"font-size:12\">"+result[0].trim().replaceAll("<", "")+"</font>";
		}
		
		//处理文本样式增加前端替换标识，用户后部分
		if(!result[1].trim().equals("") && !result[1].trim().toLowerCase().equals("</img>")){
			result[2] = "<font style=\"font-size:12\">"+result[1].replaceAll("<", "")+"</font>";
		}
		return result;
	}
	
	/**
	 * 
	 * @方法说明：获取相关UCAP属性
	 * @param html 标签
	 * @return Ucap属性信息
	 */
	public String getHtmlAttrs(String html){
		// Emits one child element for each listed attribute of the first element, in source order,
		// keeping the first of any duplicates; an input with no elements gives an empty attrs
		// block. Names are matched exactly and case-sensitively as quoted, comma-terminated
		// entries, so 'tip' matches but 'tips' does not.
		String ucapAttrs = "\"nameCn\",\"isSingle\",\"sourceType\",\"source\",\"columnMap\",\"defaultType\",\"defaultValue\",\"readOnly\",\"dictionaryType\","+
						   "\"chinese\",\"tip\",\"displayStyle\",\"validateType\",\"validateScope\",\"validateMessage\",\"validateEmpty\",\"etype\",\"evalue\",";
		StringBuffer result = new StringBuffer();
		Source source = new Source(html);
		List<Element> elist = source.getAllElements();
		Element element = null;
		if(elist != null && elist.size() > 0){
			element = elist.get(0);
		}else{
			return "<attrs></attrs>";
		}
		
		//获取标签属性
		Attributes attrs = element.getAttributes(); 
		List<String> hadAttrs = new ArrayList<String>();
		result.append("<attrs>");
		for(int j = 0; j < attrs.size(); j++){//循环获取标签属性及属性值
			String attrName = attrs.get(j).getNameSegment().toString();
			String attrValue = attrs.get(j).getValue();
			if(hadAttrs.indexOf(attrName) < 0){
				if(ucapAttrs.indexOf("\""+attrName+"\",") >= 0){
					result.append("<"+attrName+">"+attrValue+"</"+attrName+">");
				}
			}
			hadAttrs.add(attrName);
		} 
		result.append("</attrs>");
		
		return result.toString();
	}
}
