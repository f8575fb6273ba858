// Stand-in for the maker's cache manager: hands out the one cache repository, of the class that the
// persistence configuration names under CacheRepository (the in-memory one by default).
package com.adventnet.persistence.cache;

import com.adventnet.persistence.PersistenceInitializer;

import java.util.Collection;

public final class CacheManager {

    private static CacheRepository repository;

    private CacheManager() {
    }

    public static synchronized CacheRepository getCacheRepository() {
        if (repository == null) {
            try {
                String className = PersistenceInitializer.getConfigurationValue("CacheRepository");
                repository = className == null ? new CacheRepositoryImpl()
                        : (CacheRepository) Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("Cannot create the cache repository", e);
            }
        }
        return repository;
    }

    /** Called after a write: drops the entries that name one of the written tables. */
    public static synchronized void tablesChanged(Collection<String> tableNames) {
        if (repository != null && !tableNames.isEmpty()) {
            repository.tablesChanged(tableNames);
        }
    }

    /** Drops every entry (another database was opened, or raw SQL changed data). */
    public static synchronized void reset() {
        if (repository != null) {
            repository.clearCachedData();
        }
    }
}
