// Stand-in for the maker's metadata: a foreign key from a slave table's columns to a master table's.
package com.adventnet.db.persistence.metadata;

import java.util.ArrayList;
import java.util.List;

public class ForeignKeyDefinition {

    private final String name;
    private final String slaveTableName;
    private final String masterTableName;
    private final List<String> fkColumns = new ArrayList<>();
    private final List<String> fkRefColumns = new ArrayList<>();

    public ForeignKeyDefinition(String name, String slaveTableName, String masterTableName) {
        this.name = name;
        this.slaveTableName = slaveTableName;
        this.masterTableName = masterTableName;
    }

    public String getName() {
        return name;
    }

    public String getSlaveTableName() {
        return slaveTableName;
    }

    public String getMasterTableName() {
        return masterTableName;
    }

    /** The columns of the slave table. */
    public List<String> getFkColumns() {
        return fkColumns;
    }

    /** The columns of the master table they refer to. */
    public List<String> getFkRefColumns() {
        return fkRefColumns;
    }
}
