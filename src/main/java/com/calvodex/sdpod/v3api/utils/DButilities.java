package com.calvodex.sdpod.v3api.utils;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;

import java.sql.Connection;

public class DButilities {

    private static final DButilities INSTANCE = new DButilities();

    public static DButilities getInstance() {
        return INSTANCE;
    }

    /** Runs a count query and returns the value of its column at the index (from 1) of the first row; 0 without rows. */
    public long executeAndGetCountFromDB(SelectQuery query, int columnIndex) throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); DataSet ds = RelationalAPI.getInstance().executeQuery(query, c)) {
            if (ds.next()) {
                Object value = ds.getValue(columnIndex);
                return value == null ? 0L : ((Number) value).longValue();
            }
        }
        return 0L;
    }
}
