/*
 * Turns the output of an interaction named by a form item's source into dictionary entries and
 * builds lookups from them. getDictionaryByInteraction runs the interaction, gives each returned
 * entry a new unid, links it to a parent entry keyed by the interaction string, and appends that
 * parent. The other two methods call it on every use, either to find one name by value or to build
 * a value-to-name map.
 */
package com.pelnetro.ucap.platform.authorized.dict;

import com.pelnetro.ucap.interactionimpl.IInteraction;
import com.pelnetro.ucap.interactionimpl.InteractionException;
import com.pelnetro.ucap.interactionimpl.InteractionWrapper;
import com.pelnetro.ucap.platform.cache.form.Item;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.UNIDGenerate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ExtendDictionaryManager {


	/**
	 * 获取交互数据
	 * @param item
	 * @param session
	 * @return
	 */
	public List<Dictionary> getDictionaryByInteraction(Item item,Session session){
		List<Dictionary> dictionarys = new ArrayList<Dictionary>();

		// When the item's source is null or empty, no interaction runs and the empty list is
		// returned.
		String interaction = item.getSource();
		if(StringUtils.isNotEmpty(interaction)){
			//尝试获取交互实现等
			try{
				IInteraction action = InteractionWrapper.produce(interaction, session, session.getRequest(), item);

				// Can be null if the interaction returns null; that null is then returned from
				// the end of this method, which is why callers check for null.
				dictionarys = (List<Dictionary>)action.execute(); 

				if(dictionarys != null && dictionarys .size() > 0){
					UNIDGenerate ug = new UNIDGenerate();
					Dictionary parentDict = new Dictionary();
					parentDict.setUnid(interaction);
					parentDict.setPunid(parentDict.getUnid());


					// Every entry gets a fresh unid from one generator and reuses it as its punid.
					// Its funid and allFunid are set to the interaction string, so all entries sit
					// under the parent appended after the loop.
					for(int i = 0;i<dictionarys.size();i++){
						Dictionary dict = dictionarys.get(i);
						dict.setUnid(ug.getUnid());
						dict.setPunid(dict.getUnid());
						dict.setFunid(parentDict.getUnid());
						dict.setAllFunid(parentDict.getUnid());
					}
					parentDict.setName("扩展字典");
					parentDict.setValue("");
					dictionarys.add(parentDict);
					return dictionarys;
				}

			}catch (InteractionException e){
				e.printStackTrace();
			}
		}
		return dictionarys;
	}


	/**
	 * 通过dict 的 Value 值获取 Text值。
	 * @param dictVale
	 * @param item
	 * @param session
	 * @return
	 */
	public String getExtenDictTextByValue(String dictVale,Item item,Session session){

		String text = "";

		List<Dictionary> dictList = getDictionaryByInteraction( item,session);
		if(dictList != null && dictList.size() > 0){

			for(int i = 0;i < dictList.size();i++){
				Dictionary dic = dictList.get(i);
				// Matching ignores case and stops at the first hit. With no hit, the result stays
				// the empty string.
				if(dic.getValue().equalsIgnoreCase(dictVale)){
					text = dic.getName();
					break;
				}
			}
		}

		return text;

	}
	
	/**
	 * 转换扩展字典下拉数据
	 * @param item
	 * @param session
	 * @return
	 */
	public Map<String,String> conversionExtenDictCol(Item item,Session session){
		Map<String,String> map = new HashMap<String, String>();
		List<Dictionary> dictList = getDictionaryByInteraction( item,session);
		if(dictList != null && dictList.size() > 0){
			for(int i = 0;i < dictList.size();i++){
				Dictionary dict = dictList.get(i);
				// Entries with equal values overwrite each other, so the last one's name is kept.
				map.put(dict.getValue(), dict.getName());
			}
			
			return map;
		}else{
			return map;
		}
	}

}
