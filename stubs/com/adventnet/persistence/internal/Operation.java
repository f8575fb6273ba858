// Stand-in for the maker's persistence framework: the DataObject being written on this thread.
package com.adventnet.persistence.internal;

import com.adventnet.persistence.DataObject;

public final class Operation {

    private static final ThreadLocal<DataObject> CURRENT = new ThreadLocal<>();

    private Operation() {
    }

    public static DataObject getDataObject() {
        return CURRENT.get();
    }

    public static void setDataObject(DataObject dataObject) {
        if (dataObject == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(dataObject);
        }
    }
}
