package com.calvodex.servicedesk.utils;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;

/**
 * The persistence beans the code reads and deletes through. All helpdesks share one database, so each
 * bean reaches the rows of every helpdesk; none of them notifies the data-change listeners.
 */
public class SDPersistenceBeanUtil {

    public static final SDPersistence READONLY_PERSISTENCE = new SDPersistence();
    public static final SDPersistence ALL_PORTAL_READONLY_PERSISTENCE = new SDPersistence();
    public static final SDPersistence ALL_PORTAL_PERSISTENCE_WITHOUT_NOTIFICATION = new SDPersistence();

    public static class SDPersistence {

        public DataObject get(SelectQuery query) throws DataAccessException {
            return DataAccess.get(query);
        }

        public DataObject get(String tableName, Criteria criteria) throws DataAccessException {
            return DataAccess.get(tableName, criteria);
        }

        public int delete(Criteria criteria) throws DataAccessException {
            return DataAccess.delete(criteria);
        }
    }
}
