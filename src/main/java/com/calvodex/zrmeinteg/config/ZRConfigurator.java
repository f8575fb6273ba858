package com.calvodex.zrmeinteg.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.client.report.ReportClient;
import com.calvodex.zrmeinteg.sync.SyncOperations;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The settings of the analytics integration, kept in the ZReportsConfiguration table as (CATEGORY,
 * PARAMETER) -> PARAMVALUE: the account (EmailID, ATKey, DBName, URL of the analytics server), the upload
 * schedule, the retention policy, the banners, the upload limit and tables, and the data centres of the
 * cloud service (category ClientGrid: server URL -> accounts URL).
 */
public class ZRConfigurator implements ConfigurationInterface {

    private static final String TABLE = "ZReportsConfiguration";
    private static final ZRConfigurator INSTANCE = new ZRConfigurator();

    public static ZRConfigurator getInstance() {
        return INSTANCE;
    }

    private static Criteria criteria(String column, String value) {
        return new Criteria(Column.getColumn(TABLE, column), value, QueryConstants.EQUAL);
    }

    /** The value of the parameter, or null when there is none. */
    public String getConfigValue(String parameter) throws DataAccessException {
        return (String) DataAccess.get(TABLE, criteria("PARAMETER", parameter)).getFirstValue(TABLE, "PARAMVALUE");
    }

    /** Changes the value of the setting, adding it when there is none. */
    public void updateZReportsConfigurationDetails(String category, String parameter, String value) throws DataAccessException {
        DataObject dataObject = DataAccess.get(TABLE, criteria("CATEGORY", category).and(criteria("PARAMETER", parameter)));
        if (dataObject.containsTable(TABLE)) {
            dataObject.set(TABLE, "PARAMVALUE", value);
        } else {
            Row row = new Row(TABLE);
            row.set("CATEGORY", category);
            row.set("PARAMETER", parameter);
            row.set("PARAMVALUE", value);
            dataObject.addRow(row);
        }
        DataAccess.update(dataObject);
    }

    /** Forgets the auth token kept for the analytics server at the URL. */
    public void deleteAuthToken(String url) throws DataAccessException {
        if (url != null && url.equals(getConfigValue("URL"))) {
            DataAccess.delete(criteria("PARAMETER", "ATKey"));
        }
    }

    /** Keeps the upload schedule; a time that the task engine's schedule cannot take is refused before anything is kept. */
    public void saveSchedule(String type, String time) throws DataAccessException {
        if (time != null) {
            SyncOperations.getInstance().getPeriodAndNextExecution(type, time);
        }
        updateZReportsConfigurationDetails("Schedule", "ScheduleType", type);
        updateZReportsConfigurationDetails("Schedule", "ScheduleTime", time);
    }

    /** Keeps the number of months of data that the analytics workspace retains. */
    public void scheduleTheRetentionPolicy(String month) throws DataAccessException {
        updateZReportsConfigurationDetails("Retention", "RetentionMonths", String.valueOf(Integer.parseInt(month.trim())));
    }

    public JSONArray getClientGrids() throws DataAccessException {
        DataObject dataObject = DataAccess.get(TABLE, criteria("CATEGORY", "ClientGrid"));
        dataObject.sortRows(TABLE, new SortColumn[]{new SortColumn(Column.getColumn(TABLE, "CONFIGID"), true)});
        JSONArray grids = new JSONArray();
        for (Iterator<Row> rows = dataObject.getRows(TABLE); rows.hasNext(); ) {
            Row row = rows.next();
            grids.put(new JSONObject().put("serverUrl", row.getString("PARAMETER")).put("accountsUrl", row.getString("PARAMVALUE")));
        }
        return grids;
    }

    /** Asks the analytics server whether the account holds a workspace of that name. */
    public boolean isZRDatabaseExists(String emailID, String atKey, String isZROP, String url, String accountsUrl, String dbName) throws Exception {
        return new ReportClient(url, atKey).isWorkspaceExist(emailID, dbName);
    }
}
