// Stand-in for the maker's table models: the rows of a custom view with the columns they hold.
package com.adventnet.model.table;

import com.adventnet.ds.query.Column;

public interface CVTableModel {

    int getRowCount();

    Column[] getColumns();
}
