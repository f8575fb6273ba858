// Stand-in for the maker's persistence framework: reads DataObjects with SelectQueries and writes their
// changes (INSERT, UPDATE, DELETE) over JDBC in one transaction, values always as parameters. Writes drop
// the cache entries that name a written table; the persistence interceptors are called before and after
// each write.
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ForeignKeyDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SQLGenerator;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.persistence.cache.CacheManager;
import com.adventnet.persistence.interceptor.ModifyPersistenceRequest;
import com.adventnet.persistence.interceptor.PersistenceInterceptor;
import com.adventnet.persistence.interceptor.PersistenceRequest;
import com.adventnet.persistence.internal.Operation;
import com.adventnet.persistence.internal.UniqueValueHolder;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class DataAccess {

    private static List<PersistenceInterceptor> interceptors;

    private DataAccess() {
    }

    /** The interceptors named (comma-separated classes) by PersistenceInterceptors in the persistence configuration. */
    private static synchronized List<PersistenceInterceptor> interceptors() {
        if (interceptors == null) {
            List<PersistenceInterceptor> list = new ArrayList<>();
            try {
                String names = PersistenceInitializer.getConfigurationValue("PersistenceInterceptors");
                for (String name : names == null ? new String[0] : names.split(",")) {
                    if (!name.trim().isEmpty()) {
                        list.add((PersistenceInterceptor) Class.forName(name.trim()).getDeclaredConstructor().newInstance());
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Cannot create the persistence interceptors", e);
            }
            interceptors = list;
        }
        return interceptors;
    }

    private static void intercept(List<ModifyPersistenceRequest> requests, boolean before) throws DataAccessException {
        for (ModifyPersistenceRequest request : requests) {
            for (PersistenceInterceptor interceptor : interceptors()) {
                if (before) {
                    interceptor.beforeWrite(request);
                } else {
                    interceptor.afterWrite(request);
                }
            }
        }
    }

    /** One request per kind of change the DataObject holds: added, updated and deleted rows, with their tables. */
    private static List<ModifyPersistenceRequest> requestsOf(WritableDataObject dobj) throws DataAccessException {
        Set<String> added = new LinkedHashSet<>();
        Set<String> updated = new LinkedHashSet<>();
        Set<String> deleted = new LinkedHashSet<>();
        for (List<Row> rows : dobj.tables.values()) {
            for (Row row : rows) {
                if (!row.stored) {
                    added.add(row.getOriginalTableName());
                } else if (row.dirty) {
                    updated.add(row.getOriginalTableName());
                }
            }
        }
        for (Row row : dobj.deletedRows) {
            if (row.stored) {
                deleted.add(row.getOriginalTableName());
            }
        }
        List<ModifyPersistenceRequest> requests = new ArrayList<>();
        if (!added.isEmpty()) {
            requests.add(new ModifyPersistenceRequest(PersistenceRequest.ADD, added, dobj, null));
        }
        if (!updated.isEmpty()) {
            requests.add(new ModifyPersistenceRequest(PersistenceRequest.UPDATE, updated, dobj, null));
        }
        if (!deleted.isEmpty()) {
            WritableDataObject deletedRows = new WritableDataObject();
            dobj.deletedRows.stream().filter(row -> row.stored).forEach(deletedRows.deletedRows::add);
            requests.add(new ModifyPersistenceRequest(PersistenceRequest.DELETE, deleted, withCascade(deletedRows), null));
        }
        return requests;
    }

    /** The deleted rows together with the rows that the database deletes along with them (ON DELETE CASCADE). */
    private static DataObject withCascade(WritableDataObject deleted) throws DataAccessException {
        Map<String, List<ForeignKeyDefinition>> cascades = new HashMap<>();
        for (int i = 0; i < deleted.deletedRows.size(); i++) {
            Row row = deleted.deletedRows.get(i);
            for (ForeignKeyDefinition fk : cascades.computeIfAbsent(row.getOriginalTableName(), MetaDataUtil::getCascadingForeignKeys)) {
                Criteria criteria = null;
                for (int c = 0; c < fk.getFkColumns().size(); c++) {
                    Criteria column = new Criteria(Column.getColumn(fk.getSlaveTableName(), fk.getFkColumns().get(c)), row.get(fk.getFkRefColumns().get(c)), QueryConstants.EQUAL);
                    criteria = criteria == null ? column : criteria.and(column);
                }
                WritableDataObject children = (WritableDataObject) get(fk.getSlaveTableName(), criteria);
                children.deleteRows(fk.getSlaveTableName(), null);
                deleted.deletedRows.addAll(children.deletedRows);
            }
        }
        return deleted;
    }

    public static DataObject constructDataObject() {
        return new WritableDataObject();
    }

    /** All columns of the table's rows that meet the criteria. */
    public static DataObject get(String tableName, Criteria criteria) throws DataAccessException {
        return get(QueryConstructor.get(tableName, criteria));
    }

    /** The rows of every table of the query, one Row per primary key, in the query's order. */
    public static DataObject get(SelectQuery query) throws DataAccessException {
        Map<String, String> aliases = new LinkedHashMap<>();
        for (Table table : query.getTableList()) {
            if (!(table instanceof DerivedTable)) {
                aliases.put(table.getTableAlias(), table.getTableName());
            }
        }
        Map<String, Set<String>> columns = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        List<Column> selected = query.getSelectColumns();
        for (Column c : selected) {
            if (c.getColumn() != null || c instanceof DerivedColumn || findAlias(aliases, c.getTableAlias()) == null) {
                continue;
            }
            String alias = findAlias(aliases, c.getTableAlias());
            TableDefinition td = MetaDataUtil.getTableDefinitionByName(aliases.get(alias));
            Set<String> set = columns.computeIfAbsent(alias, a -> new LinkedHashSet<>());
            if ("*".equals(c.getColumnName())) {
                set.addAll(td.getColumnNames());
            } else if (td.getColumnDefinitionByName(c.getColumnName()) != null) {
                set.add(td.getColumnDefinitionByName(c.getColumnName()).getColumnName());
            }
        }
        if (selected.isEmpty()) {
            for (Map.Entry<String, String> e : aliases.entrySet()) {
                columns.put(e.getKey(), new LinkedHashSet<>(MetaDataUtil.getTableDefinitionByName(e.getValue()).getColumnNames()));
            }
        }
        List<Column> sqlColumns = new ArrayList<>();
        List<String> order = new ArrayList<>();
        for (String alias : aliases.keySet()) {
            Set<String> set = columns.get(alias);
            if (set == null) {
                continue;
            }
            set.addAll(MetaDataUtil.getTableDefinitionByName(aliases.get(alias)).getPrimaryKey().getColumnList());
            order.add(alias);
            for (String col : set) {
                sqlColumns.add(Column.getColumn(alias, col));
            }
        }
        WritableDataObject dataObject = new WritableDataObject();
        for (Join join : query.getJoins()) {
            addRowJoins(dataObject, join.getJoinCriteria());
        }
        if (sqlColumns.isEmpty()) {
            return dataObject;
        }
        List<Object> params = new ArrayList<>();
        String sql = SQLGenerator.selectSQL(query, params, sqlColumns);
        Map<String, Row> seen = new HashMap<>();
        try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
            RelationalAPI.setParameters(ps, params);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    int index = 1;
                    for (String alias : order) {
                        String table = aliases.get(alias);
                        TableDefinition td = MetaDataUtil.getTableDefinitionByName(table);
                        Row row = new Row(alias, table);
                        boolean allNull = true;
                        for (String col : columns.get(alias)) {
                            Object value = rs.getObject(index++);
                            if (value instanceof Clob) {
                                value = rs.getString(index - 1);
                            }
                            row.values.put(col, value);
                            allNull &= value == null;
                        }
                        List<Object> key = new ArrayList<>();
                        key.add(alias.toUpperCase());
                        for (String pk : td.getPrimaryKey().getColumnList()) {
                            key.add(row.values.get(pk));
                        }
                        if (allNull || (key.size() > 1 && key.subList(1, key.size()).stream().allMatch(v -> v == null))) {
                            continue;
                        }
                        if (key.size() > 1 && seen.containsKey(key.toString())) {
                            continue;
                        }
                        seen.put(key.toString(), row);
                        row.stored = true;
                        row.dirty = false;
                        row.originalValues = new LinkedHashMap<>(row.values);
                        dataObject.addLoadedRow(row);
                    }
                }
            }
        } catch (SQLException e) {
            throw new DataAccessException("Query failed: " + sql + ": " + e.getMessage(), e);
        }
        return dataObject;
    }

    private static String findAlias(Map<String, String> aliases, String alias) {
        for (String a : aliases.keySet()) {
            if (a.equalsIgnoreCase(alias)) {
                return a;
            }
        }
        return null;
    }

    /** Keeps the column-equals-column pairs of a join so that rows of the two tables can be related in memory. */
    private static void addRowJoins(WritableDataObject dataObject, Criteria criteria) {
        if (criteria == null) {
            return;
        }
        if (criteria.getColumn() == null) {
            addRowJoins(dataObject, criteria.getLeftCriteria());
            addRowJoins(dataObject, criteria.getRightCriteria());
        } else if (criteria.getValue() instanceof Column && !(criteria.getValue() instanceof DerivedColumn)) {
            Column left = criteria.getColumn();
            Column right = (Column) criteria.getValue();
            dataObject.joins.add(new WritableDataObject.RowJoin(left.getTableAlias(), right.getTableAlias(),
                    new String[]{left.getColumnName()}, new String[]{right.getColumnName()}));
        }
    }

    public static DataObject add(DataObject dataObject) throws DataAccessException {
        return update(dataObject);
    }

    /** Writes every change of the DataObject: deleted rows, new rows (generating their keys), changed rows. */
    public static DataObject update(DataObject dataObject) throws DataAccessException {
        WritableDataObject dobj = (WritableDataObject) dataObject;
        Set<String> written = new LinkedHashSet<>();
        Connection c = null;
        List<ModifyPersistenceRequest> requests = requestsOf(dobj);
        Operation.setDataObject(dobj);
        try {
            intercept(requests, true);
            c = RelationalAPI.getInstance().getConnection();
            c.setAutoCommit(false);
            for (Row row : dobj.deletedRows) {
                if (row.stored) {
                    delete(c, row);
                    row.stored = false;
                    written.add(row.getOriginalTableName());
                }
            }
            List<Row> pending = new ArrayList<>();
            for (List<Row> rows : dobj.tables.values()) {
                for (Row row : rows) {
                    if (!row.stored) {
                        pending.add(row);
                    }
                }
            }
            pending.sort(Comparator.comparingLong(r -> r.order));
            while (!pending.isEmpty()) {
                Row next = null;
                for (Row row : pending) {
                    if (isReady(row)) {
                        next = row;
                        break;
                    }
                }
                if (next == null) {
                    throw new DataAccessException("Rows refer to keys that none of them generates: " + pending);
                }
                pending.remove(next);
                insert(c, next, dobj);
                written.add(next.getOriginalTableName());
            }
            for (List<Row> rows : dobj.tables.values()) {
                for (Row row : rows) {
                    if (row.stored && row.dirty) {
                        updateRow(c, row);
                        written.add(row.getOriginalTableName());
                    }
                }
            }
            c.commit();
        } catch (SQLException e) {
            rollback(c);
            throw new DataAccessException("Write failed: " + e.getMessage(), e);
        } catch (DataAccessException | RuntimeException e) {
            rollback(c);
            throw e;
        } finally {
            Operation.setDataObject(null);
            close(c);
        }
        CacheManager.tablesChanged(written);
        intercept(requests, false);
        return dataObject;
    }

    private static boolean isReady(Row row) {
        List<String> pks = row.getPKColumns();
        for (Map.Entry<String, Object> e : row.values.entrySet()) {
            Object v = e.getValue();
            if (v instanceof UniqueValueHolder && !((UniqueValueHolder) v).isGenerated()
                    && !(pks.contains(e.getKey()) && row.getDefinition().getColumnDefinitionByName(e.getKey()).isAutoIncrement())) {
                return false;
            }
        }
        return true;
    }

    private static void insert(Connection c, Row row, WritableDataObject dobj) throws SQLException {
        List<String> cols = new ArrayList<>();
        List<Object> params = new ArrayList<>();
        UniqueValueHolder generated = null;
        String generatedColumn = null;
        for (Map.Entry<String, Object> e : row.values.entrySet()) {
            Object v = e.getValue();
            if (v instanceof UniqueValueHolder && !((UniqueValueHolder) v).isGenerated()) {
                generated = (UniqueValueHolder) v;
                generatedColumn = e.getKey();
                continue;
            }
            cols.add(e.getKey());
            params.add(UniqueValueHolder.resolve(v));
        }
        String sql = "INSERT INTO " + row.getOriginalTableName() + " (" + String.join(", ", cols) + ") VALUES ("
                + String.join(", ", java.util.Collections.nCopies(cols.size(), "?")) + ")";
        if (cols.isEmpty()) {
            sql = "INSERT INTO " + row.getOriginalTableName() + " DEFAULT VALUES";
        }
        try (PreparedStatement ps = generated == null ? c.prepareStatement(sql) : c.prepareStatement(sql, new String[]{generatedColumn})) {
            RelationalAPI.setParameters(ps, params);
            ps.executeUpdate();
            if (generated != null) {
                try (ResultSet keys = ps.getGeneratedKeys()) {
                    keys.next();
                    generated.setValue(keys.getLong(1));
                }
                for (List<Row> rows : dobj.tables.values()) {
                    for (Row other : rows) {
                        for (Map.Entry<String, Object> e : other.values.entrySet()) {
                            if (e.getValue() == generated) {
                                e.setValue(generated.getValue());
                            }
                        }
                    }
                }
            }
        }
        row.stored = true;
        row.dirty = false;
        row.originalValues = new LinkedHashMap<>(row.values);
    }

    private static void updateRow(Connection c, Row row) throws SQLException {
        List<Object> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder("UPDATE ").append(row.getOriginalTableName()).append(" SET ");
        int n = 0;
        for (String col : row.changedColumns) {
            sql.append(n++ > 0 ? ", " : "").append(col).append(" = ?");
            params.add(UniqueValueHolder.resolve(row.values.get(col)));
        }
        if (n > 0) {
            sql.append(whereKey(row, params));
            try (PreparedStatement ps = c.prepareStatement(sql.toString())) {
                RelationalAPI.setParameters(ps, params);
                ps.executeUpdate();
            }
        }
        row.dirty = false;
    }

    private static void delete(Connection c, Row row) throws SQLException {
        List<Object> params = new ArrayList<>();
        String sql = "DELETE FROM " + row.getOriginalTableName() + whereKey(row, params);
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            RelationalAPI.setParameters(ps, params);
            ps.executeUpdate();
        }
    }

    private static String whereKey(Row row, List<Object> params) {
        List<String> keys = row.getPKColumns();
        if (keys.isEmpty()) {
            keys = new ArrayList<>(row.originalValues.keySet());
        }
        StringBuilder sb = new StringBuilder(" WHERE ");
        for (int i = 0; i < keys.size(); i++) {
            Object v = row.originalValues.containsKey(keys.get(i)) ? row.originalValues.get(keys.get(i)) : row.values.get(keys.get(i));
            sb.append(i > 0 ? " AND " : "").append(keys.get(i));
            if (v == null) {
                sb.append(" IS NULL");
            } else {
                sb.append(" = ?");
                params.add(UniqueValueHolder.resolve(v));
            }
        }
        return sb.toString();
    }

    /** Deletes the rows of the criteria's table that meet it (the interceptors get them, with those deleted along, as deleted rows); returns how many. */
    public static int delete(Criteria criteria) throws DataAccessException {
        String table = tableOf(criteria);
        List<Object> params = new ArrayList<>();
        String sql = "DELETE FROM " + table + " WHERE " + SQLGenerator.criteriaSQL(criteria, params);
        WritableDataObject rows = (WritableDataObject) get(table, criteria);
        rows.deleteRows(table, null);
        return executeUpdate(sql, params, new ModifyPersistenceRequest(PersistenceRequest.DELETE, Collections.singleton(table), withCascade(rows), null));
    }

    /** Runs the UPDATE query; returns how many rows changed. */
    public static int update(UpdateQuery query) throws DataAccessException {
        List<Object> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder("UPDATE ").append(query.getTableName()).append(" SET ");
        int n = 0;
        for (Map.Entry<Column, Object> e : query.getUpdateColumns().entrySet()) {
            sql.append(n++ > 0 ? ", " : "").append(e.getKey().getColumnName()).append(" = ");
            if (e.getValue() instanceof Column) {
                sql.append(SQLGenerator.columnSQL((Column) e.getValue(), params));
            } else {
                sql.append(SQLGenerator.valueSQL(e.getValue(), params));
            }
        }
        if (query.getCriteria() != null) {
            sql.append(" WHERE ").append(SQLGenerator.criteriaSQL(query.getCriteria(), params));
        }
        return executeUpdate(sql.toString(), params, new ModifyPersistenceRequest(PersistenceRequest.UPDATE,
                Collections.singleton(query.getTableName()), null, query));
    }

    private static int executeUpdate(String sql, List<Object> params, ModifyPersistenceRequest request) throws DataAccessException {
        List<ModifyPersistenceRequest> requests = Collections.singletonList(request);
        intercept(requests, true);
        try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
            RelationalAPI.setParameters(ps, params);
            int count = ps.executeUpdate();
            CacheManager.tablesChanged(request.getTableList());
            intercept(requests, false);
            return count;
        } catch (SQLException e) {
            throw new DataAccessException("Write failed: " + sql + ": " + e.getMessage(), e);
        }
    }

    /** The table of the first column the criteria names. */
    static String tableOf(Criteria criteria) throws DataAccessException {
        Criteria c = criteria;
        while (c != null && c.getColumn() == null) {
            c = c.getLeftCriteria();
        }
        if (c == null) {
            throw new DataAccessException("The criteria names no column");
        }
        TableDefinition td = MetaDataUtil.getTableDefinitionByName(c.getColumn().getTableAlias());
        return td == null ? c.getColumn().getTableAlias() : td.getTableName();
    }

    private static void rollback(Connection c) {
        try {
            if (c != null) {
                c.rollback();
            }
        } catch (SQLException ignored) {
            // the connection is closed next
        }
    }

    private static void close(Connection c) {
        try {
            if (c != null) {
                c.setAutoCommit(true);
                c.close();
            }
        } catch (SQLException ignored) {
            // nothing more to do
        }
    }
}
