// Stand-in for the maker's custom-view framework: the rows of a view as a table.
package com.adventnet.model.table;

import com.adventnet.ds.query.Column;

public interface CVTableModel {

    int getRowCount();

    Column[] getColumns();
}
