/*
 * Maps a view's source-type code to a SourceType, loads the form items behind a form-based view,
 * sorts items into dictionary and user-context groups whose values need conversion, and splits a
 * choice item's allowed values. The items returned by getFormItems can be passed to
 * getToConvertFields. The static rc and cache fields are created on first need and then shared by
 * getToConvertFields and getUniversalChoiceType, and the cache they hold is always the "param"
 * cache. getFormItems uses its own locals and leaves these fields untouched.
 */
package com.pelnetro.ucap.frame.util;

import com.pelnetro.ucap.platform.authorized.view.View;
import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.platform.cache.form.Item;
import com.pelnetro.ucap.platform.cache.param.Param;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.viewimpl.SourceType;
import com.pelnetro.ucap.viewimpl.ToConvertFields;
import com.pelnetro.ucap.viewimpl.ViewException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 视图工具类
 */
public class ViewUtils {

	
	private static final Log LOG = LogFactory.getLog(ViewUtils.class);
	/**
	 * Created by the first param lookup in either classifying method and reused by every later
	 * call.
	 */
	static ResourceContext rc = null;
	/**
	 * Holds only the "param" resource cache once set, so form lookups never go through it.
	 */
	static ResourceCache cache = null;
	
	/**
	 * 获取视图的来源类型
	 * @param view 视图
	 * @return
	 * @throws ViewException 
	 */
	public static SourceType getViewSourceType(View view) throws ViewException{
		String sourceType = view.getSourceType();
		if(StringUtils.isEmpty(sourceType)){
			throw new ViewException("视图来源类型不合法！");
		}
		
		SourceType viewSourceType;
		List<String> sourceTypes = Arrays.asList("01","02","03","04");
		// indexOf turns the code into a position, e.g. "03" gives 2 and maps to RSS; any code
		// outside the list gives -1 and falls to the exception.
		switch (sourceTypes.indexOf(sourceType)) {
		case 0:
			viewSourceType = SourceType.DB_TABLE;
			break;
		case 1:
			viewSourceType = SourceType.DB_VIEW;
			break;
		case 2:
			viewSourceType = SourceType.RSS;
			break;
		case 3:
			viewSourceType = SourceType.XML;
			break;
		default:
			throw new ViewException("视图来源类型不合法！");
		}
		return viewSourceType;
	}
	
	/**
	 * 获取来源于表单的视图所关联的表单项
	 * @param view
	 * @return
	 * @throws ViewException 
	 * @throws ManageException 
	 * @throws ResourceException 
	 */
	public static List<Item> getFormItems(View view) throws ViewException, ResourceException, ManageException{
		List<Item> itemList = null;
		String sourceUnid = view.getSourceUnid();
		// Only source type "01" views are treated as form-backed; every other type returns null
		// rather than an empty list.
		if(view.getSourceType()!=null&&view.getSourceType().equals("01")){
			ResourceContext rc = ResourceContext.newInstance();
			ResourceCache cache = rc.getResourceCache("form");
			Form form = (Form)cache.getResource(sourceUnid);
			itemList = form.getItems();
		}
		return itemList;
	}

	/**
	 * 获取需要转换数值的所有视图项
	 * @param items
	 * @return
	 */
	public static ToConvertFields getToConvertFields(List<Item> items) {
		List<Item> dictItems = new ArrayList<Item>();
		List<Item> globalItems = new ArrayList<Item>();
		List<Item> sysParamItems = new ArrayList<Item>();
		Map<String,Item> toConvertItems = new HashMap<String,Item>();
		// Each item lands in at most one group: source type "03" or "10" goes to dictionary items,
		// "20" to global items, otherwise the default type decides. toConvertItems is keyed by
		// English name, so a repeated name keeps the last item.
		for (Item item : items) {
			String itemSourceType = item.getSourceType();
			if(itemSourceType!=null&&(itemSourceType.equals("03") || itemSourceType.equals("10"))){
				//通用选择器
				dictItems.add(item);
				toConvertItems.put(item.getNameEn(), item);
				continue;
			}else if(itemSourceType!=null&&itemSourceType.equals("20")){
				//用户上下文项
				globalItems.add(item);
				toConvertItems.put(item.getNameEn(), item);
				continue;
			}
			String itemDefaultType = item.getDefaultType();
			String itemDefaultValue = item.getDefaultValue();
			// Items lacking either a default type or a default value are left unconverted.
			if(!StringUtils.isNotEmpty(itemDefaultType)||!StringUtils.isNotEmpty(itemDefaultValue))
				continue;
			if(itemDefaultType.equals("02")){
				try {
					if(rc==null) rc = ResourceContext.newInstance();
					if(cache==null)  cache = rc.getResourceCache("param");
					// The default value is used as the param key; only a param with a relation
					// type makes the item a global item.
					Param param = (Param)cache.getResource(item.getDefaultValue());
					if(param!=null&&StringUtils.isNotEmpty(param.getRelationType())){
						globalItems.add(item);
						toConvertItems.put(item.getNameEn(), item);
						continue;
					}
				} catch (Exception e) {
					LOG.error(e);
				}
			}else if(itemDefaultType.equals("03")){
				dictItems.add(item);
				toConvertItems.put(item.getNameEn(), item);
				continue;
			}
		}
		ToConvertFields toConvertFields = new ToConvertFields();
		toConvertFields.setDictItems(dictItems);
		toConvertFields.setGlobalItems(globalItems);
		toConvertFields.setSysParamItems(sysParamItems);
		toConvertFields.setToConvertItems(toConvertItems);
		return toConvertFields;
	}
	
	/**
	 * 获取通用选择器项可以取的值
	 * @param item
	 * @return
	 */
	public static List<String> getUniversalChoiceType(Item item) {		
		
		if(item==null)return null;
		
		String source = item.getSource();
		
		// With no explicit source, the choice values come from the relation type of the param
		// named by the item's default value.
		if(StringUtils.isEmpty(source)){
			try {
				if(rc==null) rc = ResourceContext.newInstance();
				if(cache==null)  cache = rc.getResourceCache("param");
				Param param = (Param)cache.getResource(item.getDefaultValue());
				if(param!=null&&StringUtils.isNotEmpty(param.getRelationType())){
					source = param.getRelationType().trim();
				}
			} catch (Exception e) {
				LOG.error(e);
			}
		}
		
		if(StringUtils.isEmpty(source))return null;
		
		source = source.toLowerCase();
		// Values are lowercased and split on commas, e.g. "Dept,User" gives ["dept", "user"]; the
		// list returned by Arrays.asList is fixed-size.
		return Arrays.asList(source.split(","));
	}

}
