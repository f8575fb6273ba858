/*
 * Offers one shared instance whose getRows hands the table name and criteria straight to
 * DataAccess.get, returning the fetched DataObject and passing any DataAccessException on to its
 * caller.
 */
package com.adventnet.servicedesk.utils;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;

public class DBUtilities {

    private static final DBUtilities INSTANCE = new DBUtilities();

    public static DBUtilities getInstance() {
        return INSTANCE;
    }

    /** The rows of the table that meet the criteria. */
    public DataObject getRows(String tableName, Criteria criteria) throws DataAccessException {
        return DataAccess.get(tableName, criteria);
    }
}
