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
    private boolean deleteCascade;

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

    /** True when deleting a master row deletes the slave rows that refer to it (ON DELETE CASCADE). */
    public boolean isDeleteCascade() {
        return deleteCascade;
    }

    public void setDeleteCascade(boolean deleteCascade) {
        this.deleteCascade = deleteCascade;
    }
}
