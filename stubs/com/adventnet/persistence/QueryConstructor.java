// Stand-in for the maker's persistence framework: builds simple queries and finds foreign keys.
package com.adventnet.persistence;

import com.adventnet.db.persistence.metadata.ForeignKeyDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.util.List;

public final class QueryConstructor {

    private QueryConstructor() {
    }

    /** All columns of the table's rows that meet the criteria. */
    public static SelectQuery get(String tableName, Criteria criteria) {
        SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
        query.addSelectColumn(Column.getColumn(tableName, "*"));
        query.setCriteria(criteria);
        return query;
    }

    /** The one foreign key from the slave table to the master table; null when there is none. */
    public static ForeignKeyDefinition getSuitableFK(String masterTableName, String slaveTableName) throws DataAccessException {
        if (MetaDataUtil.getTableDefinitionByName(slaveTableName) == null) {
            throw new DataAccessException("Unknown table " + slaveTableName);
        }
        List<ForeignKeyDefinition> fks = new java.util.ArrayList<>(MetaDataUtil.getForeignKeys(masterTableName, slaveTableName));
        fks.removeIf(fk -> !fk.getSlaveTableName().equalsIgnoreCase(slaveTableName));
        if (fks.size() > 1) {
            throw new DataAccessException("More than one foreign key from " + slaveTableName + " to " + masterTableName);
        }
        return fks.isEmpty() ? null : fks.get(0);
    }
}
