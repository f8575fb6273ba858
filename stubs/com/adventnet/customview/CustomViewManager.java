// Stand-in for the maker's custom-view framework: runs the query of a view request through the
// persistence stand-in and gives its rows as a table model (the select columns in order; COUNT
// columns as Integer, other values as read).
package com.adventnet.customview;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.model.table.CVTableModelImpl;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class CustomViewManager {

    public ViewData getData(CustomViewRequest request) throws Exception {
        SelectQuery query = request.getSelectQuery();
        Column[] columns = query.getSelectColumns().toArray(new Column[0]);
        List<List<Object>> rows = new ArrayList<>();
        try (Connection c = RelationalAPI.getInstance().getConnection(); DataSet ds = RelationalAPI.getInstance().executeQuery(query, c)) {
            while (ds.next()) {
                List<Object> row = new ArrayList<>();
                for (int i = 0; i < columns.length; i++) {
                    Object value = ds.getValue(i + 1);
                    boolean isCount = columns[i].getColumn() != null && columns[i].toString().startsWith("COUNT(");
                    row.add(isCount && value != null ? Integer.valueOf(((Number) value).intValue()) : value);
                }
                rows.add(row);
            }
        }
        return new ViewData(new CVTableModelImpl(columns, rows));
    }
}
