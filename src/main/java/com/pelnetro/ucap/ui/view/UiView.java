/*
 * Serialises a View to a JSON string for the UI, after registering property lists for the view and
 * for the nested classes it may contain. Each array of property names is registered on one shared
 * JsonConfig through JsonUtil.filterPropertyInClass for a single class, so the same name (for
 * example useScopes) can appear in several arrays without clashing. All lists must be registered
 * before JSONObject.fromObject reads the config during conversion.
 */
package com.pelnetro.ucap.ui.view;

import com.pelnetro.ucap.platform.authorized.view.View;
import com.pelnetro.ucap.platform.authorized.view.ViewItem;
import com.pelnetro.ucap.platform.authorized.view.query.FixedQuery;
import com.pelnetro.ucap.platform.authorized.view.query.Query;
import com.pelnetro.ucap.platform.authorized.view.query.QueryAdvancedItem;
import com.pelnetro.ucap.platform.authorized.view.query.QuerySimpleItem;
import com.pelnetro.ucap.platform.cache.button.Button;
import com.pelnetro.ucap.platform.subbutton.SubButton;
import com.pelnetro.ucap.util.JsonUtil;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

public class UiView {
	public UiView() {}
	/**
	 * A fresh JsonConfig is built on each call, so lists registered here do not carry over into
	 * other serialisations. The result is the JSON text of the whole view.
	 */
	public String getJsonView(View view){
		JsonConfig jscfg = new JsonConfig();
		// View-level property names; each array is bound only to the class passed alongside it.
		String[] viewExPro  = { "displayNameSpell"
								,"condition"
								,"conditionCn"
								,"queryId"
								,"fixedQueryIds"
								,"countPosition"
								,"useScopes"
								,"unuseScopes"
								,"conditionType"
								,"breviaryPictureWidth"
								,"breviaryPictureHeight"
								,"belongToApp"
								,"belongToDepts"
								,"belongToUsers"
								,"isUserItem"
								,"userRelation"};
		JsonUtil.filterPropertyInClass(jscfg, View.class, viewExPro);
		
		// ViewItem, SubButton, Button, FixedQuery, Query and the two query item classes each get
		// their own list, because the view's JSON can contain these nested objects.
		String[] viewItemExPro  = { "unid"
									,"viewUnid"
									,"isStatistics"
									,"converseInteraction"
									,"isDisplayCn"
									,"sort"};
		JsonUtil.filterPropertyInClass(jscfg, ViewItem.class, viewItemExPro);
		
		String[] subbuttonExPro = {"belongUnid"
									,"nameSpell"
									,"useScopes"
									,"unuseScopes"
									,"interaction"
									,"belongToApp"};	
		JsonUtil.filterPropertyInClass(jscfg, SubButton.class, subbuttonExPro);
		
		// Button and SubButton use separate lists: the Button list names unid, name and type,
		// which the SubButton list does not.
		String[] buttonExPro = {"unid"
								,"name"
								,"nameSpell"
								,"type"
								,"useScopes"
								,"unuseScopes"
								,"belongToApp"};
		JsonUtil.filterPropertyInClass(jscfg, Button.class, buttonExPro);

		String[] fixedQueryExPro = {"nameSpell"
								   ,"sourceType"
								   ,"source"
								   ,"condition"
								   ,"useScopes"
								   ,"unuseScopes"
								   ,"interaction"
								   ,"belongToApp"
								   ,"punid"
								   ,"belongToDepts"
								   ,"belongToUsers"};
		JsonUtil.filterPropertyInClass(jscfg, FixedQuery.class, fixedQueryExPro);
		
		String[] queryExPro = {"unid"
							  ,"name"
							  ,"nameSpell"
							  ,"punid"
							  ,"useScopes"
							  ,"unuseScopes"
							  ,"interaction"
							  ,"belongToApp"
							  ,"belongToDepts"
							  ,"belongToUsers"};
		JsonUtil.filterPropertyInClass(jscfg, Query.class, queryExPro);
		
		String[] querySimpleItemExPro = {"unid"
								   ,"queryUnid"
								   ,"itemUnid"};
		JsonUtil.filterPropertyInClass(jscfg, QuerySimpleItem.class, querySimpleItemExPro);
		
		String[] queryAdvancedItemExPro={"unid"
							       ,"queryUnid"};
		JsonUtil.filterPropertyInClass(jscfg, QueryAdvancedItem.class, queryAdvancedItemExPro);
		
		// Conversion comes last because every class list on jscfg must already be in place when
		// the view graph is walked.
		JSONObject json = JSONObject.fromObject(view, jscfg);
		return json.toString();
	}
}
