/*
 * Action that reads and writes the IM button configuration held by IntegrationBot. A saveItem
 * request turns a JSON array of button descriptions into one IntegrationCfgEntry and stores it in
 * a single call. A getItem request fetches the entry and returns its items as a JSON array. Every
 * result is a Boolean except a successful getItem.
 */
package com.pelnetro.ucap.im.ims.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.util.UcapRequest;

import integration.IntegrationBot;
import integration.IntegrationCfgEntry;
import integration.IntegrationConfigItem;

import java.util.Iterator;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * IM按钮配置类。
 * 此类实现{@link IUcapAction}接口。
 * </p>
 * <p>
 * 实现IM按钮的获取和保存。
 * </p>
 *
 */
public class ConfigImButtonAction implements IUcapAction {
	/**
	 * 此方法是一个具体处理类。
	 * <p>
	 * 此方法主要是对IM按钮的获取和保存。
	 * </p>
	 * 
	 * @param request {@link UcapRequest}
	 *        请求对象
	 * @return 执行成功，返回{@code true}；否则，返回{@code false}。
	 * @throws ActionException
	 *         执行{@code execute}方法时的异常。
	 */
	public Object execute(UcapRequest request) throws ActionException {
		String type = request.getParameter("type");
		// Any other type, or an unknown act, falls through to the final false.
		if ("configImButton".equalsIgnoreCase(type)) {
			String act = request.getParameter("act");
			if ("saveItem".equalsIgnoreCase(act)) {
				String jsonData = request.getParameter("jsonData");
				// Each element's fields are cast to String, so each must be a JSON string; itemImg
				// and itemOpenMethod must also hold integers such as "3", because Integer.valueOf
				// throws on anything else, including a missing value, which String.valueOf turns
				// into "null".
				JSONArray jsonArray = JSONArray.fromObject(jsonData);
				IntegrationCfgEntry entry = new IntegrationCfgEntry();
				for (int i = 0; i < jsonArray.size(); i++) {
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);
					String itemName = (String) jsonObject.get("itemName");
					String itemUri = (String) jsonObject.get("itemUri");
					String itemTip = (String) jsonObject.get("itemTip");
					String itemImg = (String) jsonObject.get("itemImg");
					int imgIndex = Integer.valueOf(String.valueOf(itemImg));
					String itemOpenMethod = (String) jsonObject
							.get("itemOpenMethod");
					int open = Integer.valueOf(String.valueOf(itemOpenMethod));

					IntegrationConfigItem cfgItem = new IntegrationConfigItem();
					cfgItem.setName(itemName);
					cfgItem.setUrl(itemUri);
					cfgItem.setTip(itemTip);
					cfgItem.setImageIndex(imgIndex);
					cfgItem.setOpen(open);
					entry.addItem(cfgItem);
				}
				// A return of 0 from setIntegrationCfgItems means success.
				if (IntegrationBot.getInstance().setIntegrationCfgItems(entry) == 0) {
					return true;
				} else {
					return false;
				}
			} else if ("getItem".equalsIgnoreCase(act)) {
				IntegrationCfgEntry entry = new IntegrationCfgEntry();
				// A nonzero code skips the loop and ends in the final false.
				if (IntegrationBot.getInstance().getIntegrationCfgItems(entry) == 0) {
					Iterator<IntegrationConfigItem> iterItem = entry.getItemsIterator();
					JSONArray jsonArray = new JSONArray();
					while (iterItem.hasNext()) {
						IntegrationConfigItem inteCfgItem = iterItem.next();
						JSONObject jsonObject = new JSONObject();
						// The output keys differ from the saveItem input keys (imBtnName rather
						// than itemName, and so on), and String.valueOf turns a null name, url or
						// tip into the text "null".
						jsonObject.put("imBtnName", String.valueOf(inteCfgItem.getName()));
						jsonObject.put("imBtnUri", String.valueOf(inteCfgItem.getUrl()));
						jsonObject.put("imBtnTip", String.valueOf(inteCfgItem.getTip()));
						jsonObject.put("imBtnImg", String.valueOf(inteCfgItem.getImageIndex()));
						jsonObject.put("imBtnOpen", String.valueOf(inteCfgItem.getOpen()));
						jsonArray.add(jsonObject);
					}
					return jsonArray;
				}
			}
		}
		return false;
	}

}
