// Stand-in for the maker's custom-view framework: runs the query of a view request through the persistence
// stand-in (RelationalAPI) and hands back its rows as a table model whose columns are the query's select
// columns. A COUNT comes as an Integer, the other values as the database gives them.
package com.adventnet.customview;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DataSet;
import com.adventnet.model.table.CVTableModelImpl;
import com.adventnet.model.table.internal.CVTableModelRow;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CustomViewManager {

    public ViewData getData(CustomViewRequest request) throws SQLException {
        Column[] columns = request.getSelectQuery().getSelectColumns().toArray(new Column[0]);
        List<CVTableModelRow> rows = new ArrayList<>();
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             DataSet ds = RelationalAPI.getInstance().executeQuery(request.getSelectQuery(), connection)) {
            while (ds.next()) {
                List<Object> values = new ArrayList<>();
                for (int i = 1; i <= ds.getColumnCount(); i++) {
                    Object value = ds.getValue(i);
                    // SQL counts are BIGINT; Column.toString() writes a count as COUNT(...).
                    if (value instanceof Long && i <= columns.length && columns[i - 1].toString().startsWith("COUNT(")) {
                        value = ((Long) value).intValue();
                    }
                    values.add(value);
                }
                rows.add(new CVTableModelRow(values));
            }
        }
        return new ViewData(new CVTableModelImpl(columns, rows));
    }
}
