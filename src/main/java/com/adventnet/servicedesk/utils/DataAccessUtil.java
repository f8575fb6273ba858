/*
 * Forwards each persistence call unchanged to the matching static DataAccess method and gives
 * callers one shared instance through getInstance. ResourcesUtil extends this class without
 * overriding these methods, so a call through either instance reaches the same DataAccess
 * operation.
 */
package com.adventnet.servicedesk.utils;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;

/**
 * Reads and writes through the persistence layer without notifying the data-change listeners.
 */
public class DataAccessUtil {

    /**
     * Created when the class loads, so getInstance needs no locking and never returns null.
     */
    private static final DataAccessUtil INSTANCE = new DataAccessUtil();

    public static DataAccessUtil getInstance() {
        return INSTANCE;
    }

    public DataObject constructDataObject() {
        return DataAccess.constructDataObject();
    }

    public DataObject get(SelectQuery query) throws DataAccessException {
        return DataAccess.get(query);
    }

    public DataObject get(String tableName, Criteria criteria) throws DataAccessException {
        return DataAccess.get(tableName, criteria);
    }

    public DataObject add(DataObject dataObject) throws DataAccessException {
        return DataAccess.add(dataObject);
    }

    public DataObject update(DataObject dataObject) throws DataAccessException {
        return DataAccess.update(dataObject);
    }

    /**
     * Unlike the DataObject overload, this returns a count reported by DataAccess rather than a
     * DataObject.
     */
    public int update(UpdateQuery updateQuery) throws DataAccessException {
        return DataAccess.update(updateQuery);
    }

    public int delete(Criteria criteria) throws DataAccessException {
        return DataAccess.delete(criteria);
    }
}
