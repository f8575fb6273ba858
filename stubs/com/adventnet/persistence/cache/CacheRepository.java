// Stand-in for the maker's cache: values kept under a key with the tables they were read from.
package com.adventnet.persistence.cache;

import java.util.Collection;
import java.util.List;

public interface CacheRepository {

    Object getFromCache(Object key, List<String> tableNames, boolean isCloned);

    void addToCache(Object key, Object value, List<String> tableNames);

    void removeCachedData(Object key);

    /** Drops every entry that names one of the tables. */
    void tablesChanged(Collection<String> tableNames);

    void clearCachedData();
}
