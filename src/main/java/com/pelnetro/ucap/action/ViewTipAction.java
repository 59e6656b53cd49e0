/*
 * Builds the tip shown for one record in a view list, chosen by the view's message type. For type
 * 02 it reads the fields named in the view's message from the application-database record whose
 * primary key equals the unid parameter, and turns each value into display text. For type 03 it
 * runs the interaction named by the message and returns its list. Both return {"items": [...]}; a
 * null message type, any other type or a caught failure gives null. The view is found with a
 * platform connection that is closed before the app query opens its own.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.frame.util.GlobalUtils;
import com.pelnetro.ucap.interactionimpl.IInteraction;
import com.pelnetro.ucap.interactionimpl.InteractionException;
import com.pelnetro.ucap.interactionimpl.InteractionWrapper;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.authorized.view.View;
import com.pelnetro.ucap.platform.authorized.view.ViewManager;
import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.platform.cache.form.Item;
import com.pelnetro.ucap.platform.cache.form.ItemManager;
import com.pelnetro.ucap.platform.cache.formshow.FormShow;
import com.pelnetro.ucap.platform.cache.param.Param;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UcapRequest;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 视图列表信息提示输出action
 * 
 * 
 */
public class ViewTipAction implements IUcapAction {
    private static final Log LOG = LogFactory.getLog(ViewTipAction.class);
    
    /**
     * @see IUcapAction#execute(UcapRequest)
     */
    public Object execute(UcapRequest request) throws ActionException {
        Session session = request.getSession();
        session.setRequest(request);
        String viewId = request.getParameter("viewId");
        String unid = request.getParameter("unid");
        JdbcTemplate jt = JDBCTool.getPlatformDBTool();
        // This connection serves only the view lookup and is closed in the finally block whether
        // or not the lookup succeeds.
        jt.open();
        View view = null;
        ViewManager vm = new ViewManager(jt);
        try {
            view = vm.doFindByPunidAndSession(viewId, session, request);
        } catch (ManageException e) {
            e.printStackTrace();
            LOG.error(e);
            return null;
        } finally {
            jt.close();
            jt = null;
        }
        if (view.getMessageType() == null) {
            return null;
        }
        if (view.getMessageType().equals("02")) {// 02根据表单显示
            String sourceType = view.getSourceType();
            ResourceContext rc = ResourceContext.newInstance();
            String formId = null;
            JdbcTemplate sjt = null;
            try {
                // The form id comes from the view source: 01 uses the source unid itself, 02 goes
                // through the cached form show to its form, and for any other type formId stays
                // null so the source unid is used below.
                if (sourceType != null && sourceType.equalsIgnoreCase("01")) {// 01是表单，02是表单显示
                    formId = view.getSourceUnid();
                } else if (sourceType != null && sourceType.equalsIgnoreCase("02")) {
                    ResourceCache fscache = rc.getResourceCache("formshow");
                    FormShow fs = (FormShow) fscache.getResource(view.getSourceUnid());
                    formId = fs.getFormUnid();
                }
                ResourceCache fcache = rc.getResourceCache("form");
                Form form = (Form) fcache.getResource(formId != null ? formId : view.getSourceUnid());
                String key = form.getPrimary();
                ItemManager im = new ItemManager();
                List<Item> itemList = im.getItemsByFormId(formId != null ? formId : view.getSourceUnid());
                Item tmpItem;
                String selectSql = "select ";
                // The message holds comma-separated item unids; ids not found in the form are
                // skipped, so selectList keeps exactly the selected columns in query order. For
                // message "i1,i2" with English names NAME and AGE on table T, the SQL becomes
                // select NAME,AGE from T.
                String[] itemIds = view.getMessage().split(",");
                List<Item> selectList = new ArrayList<Item>();
                for (int i = 0; i < itemIds.length; i++) {
                    String itemId = itemIds[i];
                    Item item = getItemByItemId(itemList, itemId);
                    if (item != null) {
                        selectList.add(item);
                        selectSql += item.getNameEn() + ",";
                    }
                }
                // Drops the trailing comma left by the loop.
                selectSql = selectSql.substring(0, selectSql.length() - 1);
                selectSql += " from " + form.getNameEn();
                // The form's primary value is an item unid, resolved here to its column for the
                // where clause.
                Item keyItem = getItemByItemId(itemList, key);
                // 单引号转义，防止拼接的主键值破坏SQL
                selectSql += " where " + keyItem.getNameEn() + "='" + StringUtils.replace(unid, "'", "''") + "'";
                sjt = JDBCTool.getAppDBTool(session);
                sjt.open();
                String[][] rs = sjt.queryForArray(selectSql);
                List<Map<String, String>> result = new ArrayList<Map<String, String>>();
                // Row 0 of the array is read as column names and row 1 as the first record; only
                // that record is shown, and column i pairs with selectList item i because both
                // follow the select order.
                if (rs != null && rs.length > 1) {
                    for (int i = 0; i < rs[1].length; i++) {
                        tmpItem = selectList.get(i);
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("name", rs[0][i]);
                        map.put("title", tmpItem.getNameCn());
                        String text = rs[1][i];
                        // Blank values are kept as they are. Source type 03 maps each
                        // comma-separated code through the dictionary in the item's source and
                        // rejoins the texts with commas. Type 20, and items defaulting to a
                        // parameter that has a relation type, are turned into display names
                        // instead.
                        if (rs[1][i] == null || rs[1][i].trim().equals("")) {
                        } else if (tmpItem.getSourceType() != null && tmpItem.getSourceType().equals("03")) {
                            String[] values = rs[1][i].split(",");
                            text = "";
                            for (int j = 0; j < values.length; j++) {
                                text += GlobalUtils.getDicTextByValue(values[j], tmpItem.getSource(), session) + ",";
                            }
                            text = text.substring(0, text.length() - 1);
                        } else if (tmpItem.getSourceType() != null && tmpItem.getSourceType().equals("20")) {
                            text = GlobalUtils.getDisplayName(tmpItem, request, rs[1][i], ",");
                        } else if (tmpItem.getDefaultType() != null && tmpItem.getDefaultType().equals("02")) {// 默认值为参数
                            ResourceCache cache = rc.getResourceCache("param");
                            Param param = (Param) cache.getResource(tmpItem.getDefaultValue());
                            if (param != null) {
                                if (StringUtils.isNotEmpty(param.getRelationType())) {
                                    text = GlobalUtils.getDisplayName(StringUtil.parseInt(param.getRelationType()),
                                        request, rs[1][i], ",");
                                }
                            }
                        }
                        map.put("value", text);
                        result.add(map);
                    }
                }
                JSONArray arr = JSONArray.fromObject(result);
                JSONObject json = new JSONObject();
                json.put("items", arr);
                return json;
            } catch (ResourceException re) {
                LOG.error(re);
            } catch (ManageException e) {
                LOG.error(e);
                return null;
            } catch (SQLException e) {
                LOG.error(e);
                return null;
            } finally {
                // Once obtained, the app connection is closed in every case, including the returns
                // inside the try and catch blocks.
                if (sjt != null) {
                    sjt.close();
                }
            }
        } else if (view.getMessageType().equals("03")) {// 获取交互
            String interactionId = view.getMessage();
            try {
                IInteraction iinteraction = InteractionWrapper.produce(interactionId, session, request, "");
                Object obj = iinteraction.execute();
                // The interaction's result is cast to a List, and each element becomes one entry
                // of items.
                List list = (List) obj;
                JSONArray arr = JSONArray.fromObject(list);
                JSONObject json = new JSONObject();
                json.put("items", arr);
                return json;
            } catch (InteractionException e) {
                LOG.error(e);
                return null;
            }
        }
        return null;
    }
    
    /**
     * 依据itemId，从列表中获取Form item
     * 
     * @param itemList
     * @param itemId
     * @return
     */
    private Item getItemByItemId(List<Item> itemList, String itemId) {
        // Linear search returning the first item whose unid equals itemId, or null when the list
        // is null, empty or has no match.
        Item item = null;
        if (itemList != null && !itemList.isEmpty()) {
            for (int i = 0; i < itemList.size(); i++) {
                Item tmpItem = itemList.get(i);
                if (tmpItem.getUnid().equals(itemId)) {
                    item = tmpItem;
                    break;
                }
            }
        }
        return item;
    }
}
