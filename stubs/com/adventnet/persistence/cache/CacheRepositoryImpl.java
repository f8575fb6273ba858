// Stand-in for the maker's cache: an in-memory map whose entries are dropped when a table they name is
// written.
package com.adventnet.persistence.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheRepositoryImpl implements CacheRepository {

    private final Map<Object, Object> values = new ConcurrentHashMap<>();
    private final Map<Object, List<String>> tables = new ConcurrentHashMap<>();

    public Object getFromCache(Object key, List<String> tableNames, boolean isCloned) {
        return key == null ? null : values.get(key);
    }

    public void addToCache(Object key, Object value, List<String> tableNames) {
        if (key == null || value == null) {
            return;
        }
        values.put(key, value);
        tables.put(key, tableNames == null ? new ArrayList<>() : new ArrayList<>(tableNames));
    }

    public void removeCachedData(Object key) {
        values.remove(key);
        tables.remove(key);
    }

    public void tablesChanged(Collection<String> tableNames) {
        for (Iterator<Map.Entry<Object, List<String>>> it = tables.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Object, List<String>> entry = it.next();
            for (String table : entry.getValue()) {
                if (tableNames.stream().anyMatch(table::equalsIgnoreCase)) {
                    values.remove(entry.getKey());
                    it.remove();
                    break;
                }
            }
        }
    }

    public void clearCachedData() {
        values.clear();
        tables.clear();
    }
}
