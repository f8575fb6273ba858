// Stand-in for the maker's persistence framework: one change of a DataObject (the row and whether it is
// an insert, update or delete).
package com.adventnet.persistence;

public class ActionInfo {

    private final Row row;
    private final int operation;

    public ActionInfo(Row row, int operation) {
        this.row = row;
        this.operation = operation;
    }

    public Row getValue() {
        return row;
    }

    public int getOperation() {
        return operation;
    }
}
