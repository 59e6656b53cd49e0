package com.pelnetro.ucap.resourcecache;

/**
 * Holds the attributes of one resource element in the cache configuration. Digester copies each
 * XML attribute to the setter of the same name, so renaming a property changes which attribute it
 * reads.
 */
public class ResourceCacheBean {
    private String type;

    private String caption;

    /**
     * Comma-separated table names. ObserverManager splits this, dictValues and dictKeys on commas
     * and pairs entry i of each, so dictValues and dictKeys need at least as many entries as this
     * list.
     */
    private String tables;

    /**
     * Looked up ignoring case by ResourceCacheConfig.getResourceCacheBean.
     */
    private String mainTable;

    /**
     * Stays false when the attribute is absent.
     */
    private boolean dbObserved = false;

    private String fkName;

    private String pkName;

    private String cacheKey;

    /**
     * Parsed with Integer.parseInt before use, so it must hold a number.
     */
    private String cacheDict;

    private String dictKeys;

    /**
     * Each non-empty comma-separated entry is also parsed as an int.
     */
    private String dictValues;

    private String observerManager;

    /**
     * @return caption
     */
    public String getCaption()
    {
        return caption;
    }

    /**
     * @param caption 要设置的 caption
     */
    public void setCaption(String caption)
    {
        this.caption = caption;
    }

    /**
     * @return type
     */
    public String getType()
    {
        return type;
    }

    /**
     * @param type 要设置的 type
     */
    public void setType(String type)
    {
        this.type = type;
    }

    /**
     * @return tables
     */
    public String getTables()
    {
        return tables;
    }

    /**
     * @param tables 要设置的 tables
     */
    public void setTables(String tables)
    {
        this.tables = tables;
    }

    /**
     * @return mainTable
     */
    public String getMainTable()
    {
        return mainTable;
    }

    /**
     * @param mainTable 要设置的 mainTable
     */
    public void setMainTable(String mainTable)
    {
        this.mainTable = mainTable;
    }

    /**
     * @return dbObserved
     */
    public boolean isDbObserved()
    {
        return dbObserved;
    }

    /**
     * @param dbObserved 要设置的 dbObserved
     */
    public void setDbObserved(boolean dbObserved)
    {
        this.dbObserved = dbObserved;
    }

    /**
     * @return fkName
     */
    public String getFkName()
    {
        return fkName;
    }

    /**
     * @param fkName 要设置的 fkName
     */
    public void setFkName(String fkName)
    {
        this.fkName = fkName;
    }

    /**
     * @return dictValues
     */
    public String getDictValues()
    {
        return dictValues;
    }

    /**
     * @param dictValues 要设置的 dictValues
     */
    public void setDictValues(String dictValues)
    {
        this.dictValues = dictValues;
    }

    /**
     * @return pkName
     */
    public String getPkName()
    {
        return pkName;
    }

    /**
     * @param pkName 要设置的 pkName
     */
    public void setPkName(String pkName)
    {
        this.pkName = pkName;
    }

    /**
     * @return observerManager
     */
    public String getObserverManager()
    {
        return observerManager;
    }

    /**
     * @param observerManager 要设置的 observerManager
     */
    public void setObserverManager(String observerManager)
    {
        this.observerManager = observerManager;
    }

    /**
     * @return cacheKey
     */
    public String getCacheKey()
    {
        return cacheKey;
    }

    /**
     * @param cacheKey 要设置的 cacheKey
     */
    public void setCacheKey(String cacheKey)
    {
        this.cacheKey = cacheKey;
    }

    /**
     * @return cacheDict
     */
    public String getCacheDict()
    {
        return cacheDict;
    }

    /**
     * @param cacheDict 要设置的 cacheDict
     */
    public void setCacheDict(String cacheDict)
    {
        this.cacheDict = cacheDict;
    }

    /**
     * @return dictKeys
     */
    public String getDictKeys()
    {
        return dictKeys;
    }

    /**
     * @param dictKeys 要设置的 dictKeys
     */
    public void setDictKeys(String dictKeys)
    {
        this.dictKeys = dictKeys;
    }
}
