/*
 * Groups view fields awaiting value conversion by source: dictionary, global library and system
 * parameters. It also keeps a map of all items to convert, keyed by field name. The list getters
 * return the stored lists as they are. The matching field getters build English field names
 * through getFieldNames.
 */
package com.pelnetro.ucap.viewimpl;

import com.pelnetro.ucap.platform.cache.form.Item;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * <pre>
 * 功能说明：待转换的字段。
 * </pre>
 */
public class ToConvertFields {

    // 待字典库转换的字段，此处的字段对应表单字段名称
    private List<Item> dictItems;

    // 待全局库转换的字段，此处的字段,对应表单字段名称
    private List<Item> globalItems;

    // 待系统参数库转换的字段，此处的字段，对应表单字段名称
    private List<Item> sysParamItems;

    // 待转换的字段，此处表单字段名称是键 ，item 是值
    private Map<String, Item> toConvertItems;

    public List<Item> getDictItems() {
        return dictItems;
    }

    /**
     * The dictionary items must have been set first, because getFieldNames loops over the list
     * without a null check.
     */
    public List<String> getDictFields() {
        return getFieldNames(dictItems);
    }

    public void setDictItems(List<Item> dictItems) {
        this.dictItems = dictItems;
    }

    public List<Item> getGlobalItems() {
        return globalItems;
    }

    public List<String> getGlobalFields() {
        return getFieldNames(globalItems);
    }


    public void setGlobalItems(List<Item> globalItems) {
        this.globalItems = globalItems;
    }

    public List<Item> getSysParamItems() {
        return sysParamItems;
    }

    public List<String> getSysParamFields() {
        return this.getFieldNames(sysParamItems);
    }

    public void setSysParamItems(List<Item> sysParamItems) {
        this.sysParamItems = sysParamItems;
    }

    /**
     * Builds a new list on each call, keeping order and duplicates and skipping empty names.
     * Example: names "title", "" and "status" give ["title", "status"].
     */
    private List<String> getFieldNames(List<Item> items) {
        List<String> fieldNames = new ArrayList<String>();
        for (Item item : items) {
            String fieldName = item.getNameEn();
            if (StringUtils.isNotEmpty(fieldName)) {
                fieldNames.add(fieldName);
            }
        }
        return fieldNames;
    }

    public Map<String, Item> getToConvertItems() {
        return toConvertItems;
    }

    public void setToConvertItems(Map<String, Item> toConvertItems) {
        this.toConvertItems = toConvertItems;
    }
}
