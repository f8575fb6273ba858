// Stand-in for the maker's table models: one row of a custom view, its values in column order.
package com.adventnet.model.table.internal;

import java.util.List;

public class CVTableModelRow {

    private final List<Object> rowContents;

    public CVTableModelRow(List<Object> rowContents) {
        this.rowContents = rowContents;
    }

    public List getRowContents() {
        return rowContents;
    }
}
