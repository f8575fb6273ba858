/*
 * Runs queries on a connection taken from RelationalAPI and passes the rows to a caller's
 * transformer. The connection and the DataSet both close when the call returns, so transform must
 * finish reading before it returns.
 */
package com.calvodex.servicedesk.utils;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Runs a query and hands its DataSet to a transformer. SQL that returns no rows (an INSERT ... SELECT,
 * say) is run and the transformer is not called.
 */
public class SDQueryExecutor {

    public interface SDDataSetTransformer<T> {
        T transform(DataSet ds) throws Exception;
    }

    public static <T> T execQuery(SelectQuery query, SDDataSetTransformer<T> transformer) throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); DataSet ds = RelationalAPI.getInstance().executeQuery(query, c)) {
            return transformer.transform(ds);
        }
    }

    public static <T> T execQuery(String sql, SDDataSetTransformer<T> transformer) throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
            // False means the statement gave an update count, not rows: the persistence cache is
            // reset, as the statement may have changed rows it holds, and the caller gets null.
            if (!ps.execute()) {
                com.adventnet.persistence.cache.CacheManager.reset();
                return null;
            }
            try (DataSet ds = new DataSet(ps, ps.getResultSet())) {
                return transformer.transform(ds);
            }
        } catch (SQLException e) {
            // Any SQLException raised inside, including one thrown by the transformer, is rethrown
            // with the SQL text put before its message.
            throw new SQLException("Query failed: " + sql + ": " + e.getMessage(), e);
        }
    }
}
