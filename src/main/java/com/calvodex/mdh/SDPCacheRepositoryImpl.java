package com.calvodex.mdh;

import com.adventnet.persistence.cache.CacheRepositoryImpl;

import java.util.List;

/**
 * The service desk's cache repository (named by CacheRepository in conf/persistence-configurations.properties).
 * Its common cache holds the entries shared by all helpdesks; like every entry, they are dropped when a
 * table they name is written.
 */
public class SDPCacheRepositoryImpl extends CacheRepositoryImpl {

    public Object getFromCommonCache(Object key, List<String> tableNames, boolean isCloned) {
        return getFromCache(key, tableNames, isCloned);
    }

    public void addToCommonCache(Object key, Object value, List<String> tableNames) {
        addToCache(key, value, tableNames);
    }
}
