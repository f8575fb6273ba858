package com.calvodex.sdpod.v3api.handlerimpl;

import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.servicedesk.util.CacheUtil;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.utils.DataAccessUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A handler whose records are read once into the cache (under the entity's cache key, dropped when one
 * of its tables is written) and served from there.
 */
public class CachedEntityHandler extends DefaultEntityHandler {

    public CachedEntityHandler(Entity entity) {
        super(entity);
    }

    /** Every record of the entity, from the cache. */
    public DataObject getFromCache() throws Exception {
        DataObject dataObject = (DataObject) CacheUtil.getFromCache(entity.getCacheKey());
        if (dataObject == null) {
            SelectQuery query = getBaseSelectQuery();
            applyEntityScope(query);
            dataObject = DataAccessUtil.getInstance().get(query);
            List<String> tables = new ArrayList<>();
            for (Table table : query.getTableList()) {
                tables.add(table.getTableName());
            }
            CacheUtil.addToCache(entity.getCacheKey(), dataObject, tables);
        }
        return dataObject;
    }

    @Override
    public EntityBeanObject get(Long id) throws Exception {
        return get(id, getFromCache());
    }
}
