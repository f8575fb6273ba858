package com.calvodex.servicedesk.imports;

import com.calvodex.sdpod.v3api.entity.Entity;

import java.io.IOException;
import java.io.Reader;
import java.util.Map;
import java.util.Vector;

/**
 * Helpers of the imports: the module's import agent, the licences its import needs, and the rows and
 * cells of a CSV import file.
 */
public class ImportUtil {

    private static final ImportUtil INSTANCE = new ImportUtil();

    /** The licences that the import of a module, or of the additional fields of a category, needs. */
    private static final Map<String, String[]> LICENSES = Map.of("asset", new String[]{"Assets"}, "cmdb", new String[]{"CMDBModule"});

    public static ImportUtil getInstance() {
        return INSTANCE;
    }

    /** The licences to check for the module; null when it needs none. */
    public static String[] getLicensesToCheck(String module) {
        return LICENSES.get(module);
    }

    /** The module's import agent: the class that its entity names as import_agent, else the default agent. */
    public DefaultImportAgent getImportAgent(String module) throws Exception {
        String agentClass = Entity.getByName(module).getDefinition().optString("import_agent", DefaultImportAgent.class.getName());
        return (DefaultImportAgent) Class.forName(agentClass).getConstructor(String.class).newInstance(module);
    }

    /** The row's cell in the column of the header; null when there is no such column or the cell is blank. */
    public String getCellValueFromRow(Vector headers, String column, Vector rowData) {
        int index = column == null ? -1 : headers.indexOf(column);
        String value = index < 0 || index >= rowData.size() ? "" : rowData.get(index).toString().trim();
        return value.isEmpty() ? null : value;
    }

    /** The rows of CSV text; a quoted cell may hold commas, line breaks and doubled quotes. */
    public Vector<Vector<String>> readCSV(Reader reader) throws IOException {
        Vector<Vector<String>> rows = new Vector<>();
        Vector<String> row = new Vector<>();
        StringBuilder cell = new StringBuilder();
        boolean quoted = false;
        int c = reader.read();
        while (c != -1) {
            int next = reader.read();
            if (quoted && c == '"' && next == '"') {
                cell.append('"');
                next = reader.read();
            } else if (c == '"') {
                quoted = !quoted;
            } else if (!quoted && c == ',') {
                row.add(cell.toString());
                cell.setLength(0);
            } else if (!quoted && (c == '\n' || c == '\r')) {
                if (c == '\r' && next == '\n') {
                    next = reader.read();
                }
                row.add(cell.toString());
                cell.setLength(0);
                rows.add(row);
                row = new Vector<>();
            } else {
                cell.append((char) c);
            }
            c = next;
        }
        if (cell.length() > 0 || !row.isEmpty()) {
            row.add(cell.toString());
            rows.add(row);
        }
        return rows;
    }
}
