/*
 * Reads and writes GlobalConfig settings keyed by the pair (PARAMETER, CATEGORY), selecting them
 * through getCriteria. Writes fetch the matching rows, change or add a row in that DataObject, and
 * store it with ResourcesUtil.update, which is inherited unchanged from DataAccessUtil.
 * updateGlobalConfigValue only changes existing rows, while addOrUpdateGlobalConfig also inserts
 * one when nothing matches.
 */
package com.adventnet.servicedesk.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * Settings kept in the GlobalConfig table as (CATEGORY, PARAMETER) -> PARAMVALUE.
 */
public class GlobalConfigUtil {

    private static final GlobalConfigUtil INSTANCE = new GlobalConfigUtil();

    public static GlobalConfigUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The two conditions are joined with AND, so the same parameter name can exist in several
     * categories without clashing.
     */
    private Criteria getCriteria(String parameter, String category) {
        return new Criteria(Column.getColumn("GlobalConfig", "PARAMETER"), parameter, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("GlobalConfig", "CATEGORY"), category, QueryConstants.EQUAL));
    }

    /** The value of the setting, or null when there is none. */
    public String getGlobalConfigValue(String parameter, String category) throws DataAccessException {
        DataObject dataObject = DataAccessUtil.getInstance().get("GlobalConfig", getCriteria(parameter, category));
        // When several rows share the pair, only the first one's value is returned.
        return (String) dataObject.getFirstValue("GlobalConfig", "PARAMVALUE");
    }

    public String getGlobalConfigValue(String parameter, String category, String defaultValue) throws DataAccessException {
        String value = getGlobalConfigValue(parameter, category);
        // An empty string counts as a value and is returned as is; only null falls back to the
        // default.
        return value != null ? value : defaultValue;
    }

    /** Changes the value of an existing setting. */
    public void updateGlobalConfigValue(String parameter, String category, String value) throws DataAccessException {
        DataObject dataObject = DataAccessUtil.getInstance().get("GlobalConfig", getCriteria(parameter, category));
        // Unlike addOrUpdateGlobalConfig, this adds no row when the pair is absent.
        dataObject.set("GlobalConfig", "PARAMVALUE", value);
        ResourcesUtil.getInstance().update(dataObject);
    }

    /** Changes the value of the setting, adding it when there is none. */
    public void addOrUpdateGlobalConfig(String parameter, String category, String value) throws DataAccessException {
        DataObject dataObject = DataAccessUtil.getInstance().get("GlobalConfig", getCriteria(parameter, category));
        // containsTable reports whether the select returned any GlobalConfig row. For example,
        // asking for (SERVER, OutgoingMail) before that setting was ever saved takes the else
        // branch and inserts it.
        if (dataObject.containsTable("GlobalConfig")) {
            dataObject.set("GlobalConfig", "PARAMVALUE", value);
        } else {
            Row row = new Row("GlobalConfig");
            row.set("CATEGORY", category);
            row.set("PARAMETER", parameter);
            row.set("PARAMVALUE", value);
            dataObject.addRow(row);
        }
        ResourcesUtil.getInstance().update(dataObject);
    }
}
