/*
 * Callbacks for a parsed INSERT, UPDATE or DELETE, each given the observable, the ZQL statement,
 * its SQL text and the table's cache entry, and returning an Object.
 */
package com.pelnetro.ucap.resourcecache.observer;

import com.pelnetro.ucap.resourcecache.ResourceCacheBean;

import java.util.Observable;

import org.gibello.zql.ZDelete;
import org.gibello.zql.ZInsert;
import org.gibello.zql.ZUpdate;

public interface IObserverManager {

    public Object doInsert(Observable observable, ZInsert ins,
            String sql, ResourceCacheBean rb);

    public Object doUpdate(Observable observable, ZUpdate upd,
            String sql, ResourceCacheBean rb);

    public Object doDelete(Observable observable, ZDelete del,
            String sql, ResourceCacheBean rb);
}
