// Stand-in for the maker's record API: the rows of a query as Records, read when the query is run.
package com.zoho.mickey.ds;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class Records {

    private final List<Record> records;

    private Records(List<Record> records) {
        this.records = records;
    }

    public static Records query(SelectQuery query) throws SQLException {
        List<Record> records = new ArrayList<>();
        try (Connection c = RelationalAPI.getInstance().getConnection(); DataSet ds = RelationalAPI.getInstance().executeQuery(query, c)) {
            while (ds.next()) {
                Map<String, Object> values = new LinkedHashMap<>();
                for (int i = 1; i <= ds.getColumnCount(); i++) {
                    values.put(ds.getColumnName(i), ds.getValue(i));
                }
                records.add(new Record(values));
            }
        }
        return new Records(records);
    }

    public Stream<Record> stream() {
        return records.stream();
    }
}
