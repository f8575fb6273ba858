// Stand-in for the maker's custom-view framework: the table model of a view over the rows read.
package com.adventnet.model.table;

import com.adventnet.ds.query.Column;
import com.adventnet.model.table.internal.CVTableModelRow;

import java.util.List;

public class CVTableModelImpl implements CVTableModel {

    private final Column[] columns;
    private final List<List<Object>> rows;

    public CVTableModelImpl(Column[] columns, List<List<Object>> rows) {
        this.columns = columns;
        this.rows = rows;
    }

    public int getRowCount() {
        return rows.size();
    }

    public Column[] getColumns() {
        return columns;
    }

    /** The row at the index (from 0), or null past the end. */
    public CVTableModelRow getCVTableModelRow(int index) {
        return index < rows.size() ? new CVTableModelRow(rows.get(index)) : null;
    }
}
