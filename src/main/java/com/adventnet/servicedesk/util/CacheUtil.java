package com.adventnet.servicedesk.util;

import com.adventnet.persistence.cache.CacheManager;
import com.adventnet.persistence.cache.CacheRepository;
import com.calvodex.mdh.MDHThreadLocal;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The service desk's cache over the persistence cache repository: entries belong to the current helpdesk
 * (but for the common LRU cache) and are dropped when a table they name is written. The LRU caches keep
 * the most recently used entries of each cache name.
 */
public class CacheUtil {

    private static final int LRU_SIZE = 500;
    private static final Map<String, LinkedHashMap<String, Boolean>> LRU_KEYS = new LinkedHashMap<>();

    private static CacheRepository repository() {
        return CacheManager.getCacheRepository();
    }

    public static void removeFromCache(String key) {
        repository().removeCachedData(portalKey(key));
    }

    /** The key of an entry of the current helpdesk. */
    private static String portalKey(String key) {
        return MDHThreadLocal.getHelpdesk() + ":" + key;
    }

    public static Object getFromCache(String key) {
        return repository().getFromCache(portalKey(key), null, false);
    }

    public static Object getFromCache(String key, List tableNames, boolean isCloned) {
        return repository().getFromCache(portalKey(key), tableNames, isCloned);
    }

    public static void addToCache(String key, Object value, List tableNames) {
        repository().addToCache(portalKey(key), value, tableNames);
    }

    private static String lruKey(String scope, String cacheName, Object key) {
        return scope + ":" + cacheName + ":" + key;
    }

    private static void addToLRU(String scope, String cacheName, Object key, Object value, List tableNames) {
        String fullKey = lruKey(scope, cacheName, key);
        synchronized (LRU_KEYS) {
            LinkedHashMap<String, Boolean> keys = LRU_KEYS.computeIfAbsent(scope + ":" + cacheName, n -> new LinkedHashMap<>(16, 0.75f, true));
            keys.put(fullKey, Boolean.TRUE);
            if (keys.size() > LRU_SIZE) {
                String eldest = keys.keySet().iterator().next();
                keys.remove(eldest);
                repository().removeCachedData(eldest);
            }
        }
        repository().addToCache(fullKey, value, tableNames);
    }

    private static Object getFromLRU(String scope, String cacheName, Object key) {
        String fullKey = lruKey(scope, cacheName, key);
        synchronized (LRU_KEYS) {
            LinkedHashMap<String, Boolean> keys = LRU_KEYS.get(scope + ":" + cacheName);
            if (keys != null) {
                keys.get(fullKey);
            }
        }
        return repository().getFromCache(fullKey, null, false);
    }

    /** LRU entries of the current helpdesk. */
    public static void addToLRUCache(String cacheName, Object key, Object value, List tableNames) {
        addToLRU("LRU" + MDHThreadLocal.getHelpdesk(), cacheName, key, value, tableNames);
    }

    public static Object getFromLRUCache(String cacheName, Object key) {
        return getFromLRU("LRU" + MDHThreadLocal.getHelpdesk(), cacheName, key);
    }

    /** LRU entries shared by all helpdesks. */
    public static void addToLRUCommonCache(String cacheName, Object key, Object value, List tableNames) {
        addToLRU("COMMON", cacheName, key, value, tableNames);
    }

    public static Object getFromLRUCommonCache(String cacheName, Object key) {
        return getFromLRU("COMMON", cacheName, key);
    }
}
