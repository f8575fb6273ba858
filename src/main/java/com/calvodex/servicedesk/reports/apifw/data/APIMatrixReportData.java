/*
 * Both loaders read the one MatrixReportConfig row of a report id and copy its columns into an
 * APIMatrixReportConfig through its setters. The simple and advanced forms read different columns
 * of that same row. When no row is found, the config keeps whatever it already held.
 */
package com.calvodex.servicedesk.reports.apifw.data;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.ResourcesUtil;
import com.calvodex.servicedesk.reports.apifw.config.APIMatrixReportConfig;

/**
 * The saved settings of the matrix reports (MatrixReportConfig), loaded into their configuration.
 */
public class APIMatrixReportData {

    private static final APIMatrixReportData INSTANCE = new APIMatrixReportData();

    public static APIMatrixReportData getInstance() {
        return INSTANCE;
    }

    /**
     * The row matched by REPORTID is read fresh on each call. Both loaders treat a null here as no
     * saved settings.
     */
    private Row getMatrixSettings(Long reportId) throws DataAccessException {
        return ResourcesUtil.getInstance().get("MatrixReportConfig", new Criteria(Column.getColumn("MatrixReportConfig", "REPORTID"), reportId, QueryConstants.EQUAL)).getRow("MatrixReportConfig");
    }

    /** Loads the simple matrix's left and top columns, count column and summary type; nothing when none are saved. */
    public void updateReportForm(Long reportId, APIMatrixReportConfig config) throws DataAccessException {
        Row settings = getMatrixSettings(reportId);
        if (settings != null) {
            // Each setter gets the stored string, so the saved values replace what the config held
            // before.
            config.setLeftColumn(settings.getString("LEFTCOLUMN"));
            config.setTopColumn(settings.getString("TOPCOLUMN"));
            config.setCountColumn(settings.getString("COUNTCOLUMN"));
            config.setSummaryType(settings.getString("SUMMARYTYPE"));
        }
    }

    /** Loads the advanced matrix's row groups, column groups with their date grouping, count column and summary type. */
    public void updateAdvancedReportForm(Long reportId, APIMatrixReportConfig config) throws DataAccessException {
        Row settings = getMatrixSettings(reportId);
        if (settings != null) {
            // The five row groups are copied in order, from GROUP1 through GROUP5 into groupBy1
            // through groupBy5.
            config.setGroupBy1(settings.getString("GROUP1"));
            config.setGroupBy2(settings.getString("GROUP2"));
            config.setGroupBy3(settings.getString("GROUP3"));
            config.setGroupBy4(settings.getString("GROUP4"));
            config.setGroupBy5(settings.getString("GROUP5"));
            // Each column group n is set together with COLUMNGROUPBYn, so every group stays paired
            // with its own date grouping.
            config.setColumnGroup1(settings.getString("COLUMNGROUP1"));
            config.setColumnGroupBy1(settings.getString("COLUMNGROUPBY1"));
            config.setColumnGroup2(settings.getString("COLUMNGROUP2"));
            config.setColumnGroupBy2(settings.getString("COLUMNGROUPBY2"));
            config.setColumnGroup3(settings.getString("COLUMNGROUP3"));
            config.setColumnGroupBy3(settings.getString("COLUMNGROUPBY3"));
            config.setColumnGroup4(settings.getString("COLUMNGROUP4"));
            config.setColumnGroupBy4(settings.getString("COLUMNGROUPBY4"));
            config.setColumnGroup5(settings.getString("COLUMNGROUP5"));
            config.setColumnGroupBy5(settings.getString("COLUMNGROUPBY5"));
            // Both loaders read the count column and summary type from the same columns, so they
            // agree whichever form is loaded.
            config.setCountColumn(settings.getString("COUNTCOLUMN"));
            config.setSummaryType(settings.getString("SUMMARYTYPE"));
        }
    }
}
