// Stand-in for the maker's table models: a custom view's rows held in memory.
package com.adventnet.model.table;

import com.adventnet.ds.query.Column;
import com.adventnet.model.table.internal.CVTableModelRow;

import java.util.List;

public class CVTableModelImpl implements CVTableModel {

    private final Column[] columns;
    private final List<CVTableModelRow> rows;

    public CVTableModelImpl(Column[] columns, List<CVTableModelRow> rows) {
        this.columns = columns;
        this.rows = rows;
    }

    public int getRowCount() {
        return rows.size();
    }

    public Column[] getColumns() {
        return columns;
    }

    public CVTableModelRow getCVTableModelRow(int index) {
        return rows.get(index);
    }
}
