// Stand-in for the maker's persistence framework: a write of a DataObject or of an UPDATE query.
package com.adventnet.persistence.interceptor;

import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.persistence.DataObject;

import java.util.Set;

public class ModifyPersistenceRequest extends PersistenceRequest {

    private final DataObject dataObject;
    private final UpdateQuery updateQuery;

    public ModifyPersistenceRequest(int operationType, Set<String> tableList, DataObject dataObject, UpdateQuery updateQuery) {
        super(operationType, tableList);
        this.dataObject = dataObject;
        this.updateQuery = updateQuery;
    }

    public DataObject getDataObject() {
        return dataObject;
    }

    public UpdateQuery getUpdateQuery() {
        return updateQuery;
    }
}
