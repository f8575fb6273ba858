// Stand-in for the maker's metadata: table definitions read from the database's JDBC metadata, kept
// until the schema changes.
package com.adventnet.db.persistence.metadata.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.ForeignKeyDefinition;
import com.adventnet.db.persistence.metadata.PrimaryKeyDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class MetaDataUtil {

    private static final String SCHEMA = "PUBLIC";
    private static Map<String, String> tableNames;
    private static final Map<String, TableDefinition> DEFINITIONS = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    private MetaDataUtil() {
    }

    /** Forgets what was read, after the schema changed or another database was opened. */
    public static synchronized void clear() {
        tableNames = null;
        DEFINITIONS.clear();
    }

    /** The names of the tables, as they were created. */
    public static synchronized List<String> getTableNames() {
        loadTableNames();
        return new ArrayList<>(tableNames.values());
    }

    private static void loadTableNames() {
        if (tableNames != null) {
            return;
        }
        Map<String, String> names = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        try (Connection c = RelationalAPI.getInstance().getConnection();
             ResultSet rs = c.getMetaData().getTables(null, SCHEMA, null, new String[]{"TABLE", "BASE TABLE"})) {
            while (rs.next()) {
                names.put(rs.getString("TABLE_NAME"), rs.getString("TABLE_NAME"));
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot read the tables of the database", e);
        }
        tableNames = names;
    }

    /** The table's definition, or null when there is no such table. */
    public static synchronized TableDefinition getTableDefinitionByName(String tableName) {
        if (tableName == null || !RelationalAPI.getInstance().isInitialized()) {
            return null;
        }
        TableDefinition td = DEFINITIONS.get(tableName);
        if (td != null) {
            return td;
        }
        loadTableNames();
        String name = tableNames.get(tableName);
        if (name == null) {
            return null;
        }
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            td = read(c.getMetaData(), name);
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot read the definition of " + tableName, e);
        }
        DEFINITIONS.put(name, td);
        return td;
    }

    private static TableDefinition read(DatabaseMetaData md, String table) throws SQLException {
        List<ColumnDefinition> columns = new ArrayList<>();
        try (ResultSet rs = md.getColumns(null, SCHEMA, table, null)) {
            while (rs.next()) {
                String type = typeName(rs.getInt("DATA_TYPE"));
                if ("CHAR".equals(type) && "SCHAR".equalsIgnoreCase(rs.getString("REMARKS"))) {
                    type = "SCHAR";
                }
                columns.add(new ColumnDefinition(table, rs.getString("COLUMN_NAME"), type, rs.getInt("ORDINAL_POSITION"),
                        type.endsWith("CHAR") ? rs.getInt("COLUMN_SIZE") : -1, rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls,
                        "YES".equalsIgnoreCase(rs.getString("IS_AUTOINCREMENT"))));
            }
        }
        columns.sort((a, b) -> a.index() - b.index());
        Map<Integer, String> pk = new TreeMap<>();
        try (ResultSet rs = md.getPrimaryKeys(null, SCHEMA, table)) {
            while (rs.next()) {
                pk.put(rs.getInt("KEY_SEQ"), rs.getString("COLUMN_NAME"));
            }
        }
        Map<String, ForeignKeyDefinition> fks = new LinkedHashMap<>();
        try (ResultSet rs = md.getImportedKeys(null, SCHEMA, table)) {
            while (rs.next()) {
                String name = rs.getString("FK_NAME");
                ForeignKeyDefinition fk = fks.computeIfAbsent(name, n -> {
                    try {
                        return new ForeignKeyDefinition(n, table, rs.getString("PKTABLE_NAME"));
                    } catch (SQLException e) {
                        throw new IllegalStateException(e);
                    }
                });
                fk.getFkColumns().add(rs.getString("FKCOLUMN_NAME"));
                fk.getFkRefColumns().add(rs.getString("PKCOLUMN_NAME"));
                fk.setDeleteCascade(rs.getShort("DELETE_RULE") == DatabaseMetaData.importedKeyCascade);
            }
        }
        return new TableDefinition(table, columns, new PrimaryKeyDefinition(new ArrayList<>(pk.values())), new ArrayList<>(fks.values()));
    }

    private static String typeName(int sqlType) {
        switch (sqlType) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.CLOB:
            case Types.NCLOB:
                return "CHAR";
            case Types.BIGINT:
                return "BIGINT";
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.TINYINT:
                return "INTEGER";
            case Types.BOOLEAN:
            case Types.BIT:
                return "BOOLEAN";
            case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return "TIMESTAMP";
            case Types.DATE:
                return "DATE";
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.REAL:
                return "DOUBLE";
            case Types.DECIMAL:
            case Types.NUMERIC:
                return "DECIMAL";
            default:
                return "BLOB";
        }
    }

    /**
     * The foreign keys between the two tables: those from the slave table to the master table, then those
     * the other way (callers tell the direction from the columns or the key's table names).
     */
    public static List<ForeignKeyDefinition> getForeignKeys(String masterTableName, String slaveTableName) {
        List<ForeignKeyDefinition> result = new ArrayList<>();
        String[][] directions = {{slaveTableName, masterTableName}, {masterTableName, slaveTableName}};
        for (String[] direction : directions) {
            TableDefinition slave = getTableDefinitionByName(direction[0]);
            if (slave != null) {
                for (ForeignKeyDefinition fk : slave.getForeignKeyList()) {
                    if (fk.getMasterTableName().equalsIgnoreCase(direction[1]) && !result.contains(fk)) {
                        result.add(fk);
                    }
                }
            }
        }
        return result;
    }

    /** The foreign keys of every table to the master table that delete with its rows (ON DELETE CASCADE). */
    public static List<ForeignKeyDefinition> getCascadingForeignKeys(String masterTableName) {
        List<ForeignKeyDefinition> result = new ArrayList<>();
        for (String table : getTableNames()) {
            for (ForeignKeyDefinition fk : getTableDefinitionByName(table).getForeignKeyList()) {
                if (fk.isDeleteCascade() && fk.getMasterTableName().equalsIgnoreCase(masterTableName)) {
                    result.add(fk);
                }
            }
        }
        return result;
    }

    /** The column's name as the table defines it, or null when the table has no such column. */
    public static String getDefinedColumnName(String tableName, String columnName) {
        TableDefinition td = getTableDefinitionByName(tableName);
        ColumnDefinition cd = td == null ? null : td.getColumnDefinitionByName(columnName);
        return cd == null ? null : cd.getColumnName();
    }
}
