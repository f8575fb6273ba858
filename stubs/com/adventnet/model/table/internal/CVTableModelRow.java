// Stand-in for the maker's custom-view framework: one row of a view's table model.
package com.adventnet.model.table.internal;

import java.util.List;

public class CVTableModelRow {

    private final List<Object> rowContents;

    public CVTableModelRow(List<Object> rowContents) {
        this.rowContents = rowContents;
    }

    /** The values in the order of the view's columns. */
    public List<Object> getRowContents() {
        return rowContents;
    }
}
