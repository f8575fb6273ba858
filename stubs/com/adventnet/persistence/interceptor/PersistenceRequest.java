// Stand-in for the maker's persistence framework: a write about to be made (or just made), handed to the
// persistence interceptors: its operation type and the tables it touches.
package com.adventnet.persistence.interceptor;

import java.util.LinkedHashSet;
import java.util.Set;

public class PersistenceRequest {

    public static final int ADD = 600;
    public static final int UPDATE = 601;
    public static final int DELETE = 602;

    private final int operationType;
    private final Set<String> tableList;

    public PersistenceRequest(int operationType, Set<String> tableList) {
        this.operationType = operationType;
        this.tableList = tableList;
    }

    public int getOperationType() {
        return operationType;
    }

    /** The tables of the write; a copy the caller may change. */
    public Set<String> getTableList() {
        return new LinkedHashSet<>(tableList);
    }
}
