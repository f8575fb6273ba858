// Stand-in for the maker's relational API: connections to the embedded H2 database (a pool), raw SQL,
// and queries run as SQL with their values as parameters.
package com.adventnet.db.api;

import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.SQLGenerator;
import com.adventnet.persistence.cache.CacheManager;

import org.h2.jdbcx.JdbcConnectionPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RelationalAPI {

    private static final RelationalAPI INSTANCE = new RelationalAPI();

    private JdbcConnectionPool pool;
    private String url;

    public static RelationalAPI getInstance() {
        return INSTANCE;
    }

    /** Opens the database at the URL, closing another one that was open. */
    public synchronized void open(String url, String user, String password) {
        close();
        this.pool = JdbcConnectionPool.create(url, user, password);
        this.pool.setMaxConnections(64);
        this.url = url;
        MetaDataUtil.clear();
        CacheManager.reset();
    }

    public synchronized void close() {
        if (pool != null) {
            pool.dispose();
            pool = null;
            url = null;
        }
    }

    public synchronized boolean isInitialized() {
        return pool != null;
    }

    public synchronized String getURL() {
        return url;
    }

    public Connection getConnection() throws SQLException {
        JdbcConnectionPool p;
        synchronized (this) {
            p = pool;
        }
        if (p == null) {
            throw new SQLException("The database is not initialised");
        }
        return p.getConnection();
    }

    /** Runs one SQL statement. After a schema change the metadata is read again; after a write the caches are dropped. */
    public void execute(String sql) throws SQLException {
        try (Connection c = getConnection(); Statement s = c.createStatement()) {
            s.execute(sql);
        }
        String verb = sql.trim().split("\\s+")[0].toUpperCase(Locale.ROOT);
        if (verb.equals("CREATE") || verb.equals("ALTER") || verb.equals("DROP")) {
            MetaDataUtil.clear();
        } else if (!verb.equals("SELECT")) {
            CacheManager.reset();
        }
    }

    public List<String> getTables() {
        return MetaDataUtil.getTableNames();
    }

    public String getSelectSQL(Query query) {
        return SQLGenerator.querySQL(query, null);
    }

    /** Runs the query on the connection; the caller closes the DataSet. */
    public DataSet executeQuery(Query query, Connection connection) throws SQLException {
        List<Object> params = new ArrayList<>();
        String sql = SQLGenerator.querySQL(query, params);
        PreparedStatement ps = connection.prepareStatement(sql);
        setParameters(ps, params);
        return new DataSet(ps, ps.executeQuery());
    }

    public static void setParameters(PreparedStatement ps, List<Object> params) throws SQLException {
        for (int i = 0; i < params.size(); i++) {
            ps.setObject(i + 1, params.get(i));
        }
    }
}
