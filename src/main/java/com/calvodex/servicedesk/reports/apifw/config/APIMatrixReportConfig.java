/*
 * Holds a matrix report's settings in two forms chosen by reportTypeId: id 3 is the simple matrix,
 * with one left and one top column, and any other id is the advanced matrix, with up to five row
 * groups and five column groups that each pair a column with a date grouping. setReportDetails
 * fills the fields from a CustomReportHandlerForm, getAsJSONObject and parseJsonString move them
 * to and from JSON, and fetchAllData passes the instance to APIMatrixReportData. The show and edit
 * methods place column lists, date formats and the date filter limit on the request for the
 * configuration page.
 */
package com.calvodex.servicedesk.reports.apifw.config;

import com.adventnet.servicedesk.reports.form.CustomReportHandlerForm;
import com.calvodex.servicedesk.reports.apifw.data.APIMatrixReportData;
import com.calvodex.servicedesk.reports.data.ReportDataUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class APIMatrixReportConfig extends APIReportConfig {

    /**
     * Shared instance created lazily by getInstance from the private constructor, so its
     * matrixType stays null.
     */
    private static APIMatrixReportConfig apiMatrixReportConfig = null;
    private static final String MATRIX_REPORTS_STR = "Matrix Reports";
    private final Logger logger = Logger.getLogger(com.calvodex.servicedesk.reports.apifw.config.APIMatrixReportConfig.class.getName());

    private APIMatrixReportConfig() {
        super();
    }

    /**
     * matrixType is set only here; a later setReportTypeId call in setReportDetails leaves it
     * unchanged, while isSimpleMatrix and every branch in this class read reportTypeId directly.
     */
    APIMatrixReportConfig(long reportTypeId) {
        super(reportTypeId);
        setReportType(MATRIX_REPORTS_STR);
        // report type 3 is the simple matrix, anything else is advanced
        if(reportTypeId == 3L) {
            matrixType = "simple";
        } else {
            matrixType = "advanced";
        }
    }

    public static APIMatrixReportConfig getInstance() {
        if (apiMatrixReportConfig == null) {
            apiMatrixReportConfig = new APIMatrixReportConfig();
        }
        return apiMatrixReportConfig;
    }

    /**
     * Advanced matrix column groups: each columnGroupN holds a column, and its columnGroupByN
     * holds a date grouping key of the kind listed by getColumnDateFormats.
     */
    public String columnGroup1 = null;

    public void setColumnGroup1(String columnGroup1) {
        this.columnGroup1 = columnGroup1;
    }

    public String getColumnGroup1() {
        return columnGroup1;
    }

    public String columnGroupBy1 = null;

    public void setColumnGroupBy1(String columnGroupBy1) {
        this.columnGroupBy1 = columnGroupBy1;
    }

    /**
     * Both null and "-1" map to "Year,Month". "-1" is the key that getColumnDateFormats labels
     * common.none, so choosing none still reads back as "Year,Month"; the other four
     * getColumnGroupBy methods behave the same way.
     */
    public String getColumnGroupBy1() {
        return columnGroupBy1 == null || "-1".equals(columnGroupBy1) ? "Year,Month" : columnGroupBy1;
    }

    public String columnGroup2 = null;

    public void setColumnGroup2(String columnGroup2) {
        this.columnGroup2 = columnGroup2;
    }

    public String getColumnGroup2() {
        return columnGroup2;
    }

    public String columnGroupBy2 = null;

    public void setColumnGroupBy2(String columnGroupBy2) {
        this.columnGroupBy2 = columnGroupBy2;
    }

    public String getColumnGroupBy2() {
        return columnGroupBy2 == null || "-1".equals(columnGroupBy2) ? "Year,Month" : columnGroupBy2;
    }

    public String columnGroup3 = null;

    public void setColumnGroup3(String columnGroup3) {
        this.columnGroup3 = columnGroup3;
    }

    public String getColumnGroup3() {
        return columnGroup3;
    }

    public String columnGroupBy3 = null;

    public void setColumnGroupBy3(String columnGroupBy3) {
        this.columnGroupBy3 = columnGroupBy3;
    }

    public String getColumnGroupBy3() {
        return columnGroupBy3 == null || "-1".equals(columnGroupBy3) ? "Year,Month" : columnGroupBy3;
    }

    public String columnGroup4 = null;

    public void setColumnGroup4(String columnGroup4) {
        this.columnGroup4 = columnGroup4;
    }

    public String getColumnGroup4() {
        return columnGroup4;
    }

    public String columnGroupBy4 = null;

    public void setColumnGroupBy4(String columnGroupBy4) {
        this.columnGroupBy4 = columnGroupBy4;
    }

    public String getColumnGroupBy4() {
        return columnGroupBy4 == null || "-1".equals(columnGroupBy4) ? "Year,Month" : columnGroupBy4;
    }

    public String columnGroup5 = null;

    public void setColumnGroup5(String columnGroup5) {
        this.columnGroup5 = columnGroup5;
    }

    public String getColumnGroup5() {
        return columnGroup5;
    }

    public String columnGroupBy5 = null;

    public void setColumnGroupBy5(String columnGroupBy5) {
        this.columnGroupBy5 = columnGroupBy5;
    }

    public String getColumnGroupBy5() {
        return columnGroupBy5 == null || "-1".equals(columnGroupBy5) ? "Year,Month" : columnGroupBy5;
    }

    /**
     * Row group column ids for the advanced matrix. setReportDetails sets groups 2 to 5 to null
     * when they are not valid column ids, but keeps group 1 as the form gave it.
     */
    private String groupBy1 = null;

    public void setGroupBy1(String groupBy1) {
        this.groupBy1 = groupBy1;
    }

    public String getGroupBy1() {
        return groupBy1;
    }

    private String groupBy2 = null;

    public void setGroupBy2(String groupBy2) {
        this.groupBy2 = groupBy2;
    }

    public String getGroupBy2() {
        return groupBy2;
    }

    private String groupBy3 = null;

    public void setGroupBy3(String groupBy3) {
        this.groupBy3 = groupBy3;
    }

    public String getGroupBy3() {
        return groupBy3;
    }

    private String groupBy4 = null;

    public void setGroupBy4(String groupBy4) {
        this.groupBy4 = groupBy4;
    }

    public String getGroupBy4() {
        return groupBy4;
    }

    private String groupBy5 = null;

    public void setGroupBy5(String groupBy5) {
        this.groupBy5 = groupBy5;
    }

    public String getGroupBy5() {
        return groupBy5;
    }

    /**
     * Column the summary is computed on. setReportDetails falls back to a row group, or to the
     * left column, when the form gives no valid one.
     */
    private String countColumn = null;

    public void setCountColumn(String countColumn) {
        this.countColumn = countColumn;
    }

    public String getCountColumn() {
        return countColumn;
    }

    /**
     * The top and left columns are read and written only when reportTypeId is 3.
     */
    private String topColumn = null;

    public void setTopColumn(String topColumn) {
        this.topColumn = topColumn;
    }

    public String getTopColumn() {
        return topColumn;
    }

    private String leftColumn = null;

    public void setLeftColumn(String leftColumn) {
        this.leftColumn = leftColumn;
    }

    public String getLeftColumn() {
        return leftColumn;
    }
    
    private String matrixType = null;

    public String getMatrixType() {
        return matrixType;
    }

    /**
     * Reads reportTypeId, not matrixType, so the result follows setReportTypeId even when
     * matrixType does not.
     */
    public boolean isSimpleMatrix() {
        return reportTypeId == 3L;
    }

    private String summaryType = null;

    public void setSummaryType(String summaryType) {
        this.summaryType = summaryType;
    }

    /**
     * A null summary type reads as "Count", and that is also the value getAsJSONObject writes.
     */
    public String getSummaryType() {
        return summaryType == null ? "Count" : summaryType;
    }

    @Override
    public JSONObject getAsJSONObject() throws JSONException {
        // Starts from the base class JSON and adds the simple or the advanced keys. Because the
        // getters supply defaults, columnGroupByN carries "Year,Month" and summaryType carries
        // "Count" even when those fields were never set.
        JSONObject rc = super.getAsJSONObject();
        putInObject(rc, "reportType", getReportType());
        if (reportTypeId == 3L) {
            putInObject(rc, "leftColumn", getLeftColumn());
            putInObject(rc, "topColumn", getTopColumn());
        } else {
            putInObject(rc, "group1", getGroupBy1());
            putInObject(rc, "group2", getGroupBy2());
            putInObject(rc, "group3", getGroupBy3());
            putInObject(rc, "group4", getGroupBy4());
            putInObject(rc, "group5", getGroupBy5());

            putInObject(rc, "columnGroup1", getColumnGroup1());
            putInObject(rc, "columnGroupBy1", getColumnGroupBy1());
            putInObject(rc, "columnGroup2", getColumnGroup2());
            putInObject(rc, "columnGroupBy2", getColumnGroupBy2());
            putInObject(rc, "columnGroup3", getColumnGroup3());
            putInObject(rc, "columnGroupBy3", getColumnGroupBy3());
            putInObject(rc, "columnGroup4", getColumnGroup4());
            putInObject(rc, "columnGroupBy4", getColumnGroupBy4());
            putInObject(rc, "columnGroup5", getColumnGroup5());
            putInObject(rc, "columnGroupBy5", getColumnGroupBy5());
        }

        putInObject(rc, "countColumn", getCountColumn());
        putInObject(rc, "summaryType", getSummaryType());
        return rc;
    }

    @Override
    public void parseJsonString(JSONObject rc) throws JSONException {
        super.parseJsonString(rc);
        // reportType, row groups 2 to 5 and countColumn keep null when absent, as getAsJSONObject
        // leaves them out when null. The other keys use org.json optString without a default, which
        // gives "" for a missing key. For example, a missing columnGroupBy2 becomes "", and since ""
        // is not "-1", getColumnGroupBy2 returns "" rather than "Year,Month".
        setReportType(rc.optString("reportType", null));
        // The branch read here depends on reportTypeId as it stands after super.parseJsonString,
        // so the keys read match what getAsJSONObject wrote for the same id.
        if (reportTypeId == 3L) {
            setLeftColumn(rc.optString("leftColumn"));
            setTopColumn(rc.optString("topColumn"));
        } else {
            setGroupBy1(rc.optString("group1"));
            setGroupBy2(rc.optString("group2", null));
            setGroupBy3(rc.optString("group3", null));
            setGroupBy4(rc.optString("group4", null));
            setGroupBy5(rc.optString("group5", null));

            setColumnGroup1(rc.optString("columnGroup1"));
            setColumnGroupBy1(rc.optString("columnGroupBy1"));
            setColumnGroup2(rc.optString("columnGroup2"));
            setColumnGroupBy2(rc.optString("columnGroupBy2"));
            setColumnGroup3(rc.optString("columnGroup3"));
            setColumnGroupBy3(rc.optString("columnGroupBy3"));
            setColumnGroup4(rc.optString("columnGroup4"));
            setColumnGroupBy4(rc.optString("columnGroupBy4"));
            setColumnGroup5(rc.optString("columnGroup5"));
            setColumnGroupBy5(rc.optString("columnGroupBy5"));
        }

        setCountColumn(rc.optString("countColumn", null));
        // A missing summaryType stays null here and reads back as "Count" through getSummaryType.
        setSummaryType(rc.optString("summaryType", null));
    }

    @Override
    void fetchAllData() throws Exception {
        // Runs the base fetch first, then passes this instance to APIMatrixReportData under
        // getReportId: the simple form update for id 3, the advanced one for any other id.
        super.fetchAllData();
        APIMatrixReportData mData = APIMatrixReportData.getInstance();
        if (reportTypeId == 3L) {
            mData.updateReportForm(getReportId(), this);
        } else {
            mData.updateAdvancedReportForm(getReportId(), this);
        }
    }

    @Override
    public void setReportDetails(HttpServletRequest req, CustomReportHandlerForm crf) throws Exception {
        // Only the form value "advanced" selects id 4; any other value, including null, takes the
        // simple branch and id 3. Each form getter passed to toString here must return non-null,
        // or a NullPointerException stops the method after only some fields are set.
        super.setReportDetails(req, crf);
        setReportType(crf.getMatrixReportType());
        if ("advanced".equals(getReportType())) {
            // Setting id 4 here is what makes getAsJSONObject, parseJsonString and fetchAllData
            // take their advanced branches later.
            setReportTypeId(4L);
            setColumnGroup1(crf.getMatrixGroupColumn1().toString());
            setColumnGroupBy1(crf.getMatrixColumnGroupBy1());
            setColumnGroup2(crf.getMatrixGroupColumn2().toString());
            setColumnGroupBy2(crf.getMatrixColumnGroupBy2());
            setColumnGroup3(crf.getMatrixGroupColumn3().toString());
            setColumnGroupBy3(crf.getMatrixColumnGroupBy3());
            setColumnGroup4(crf.getMatrixGroupColumn4().toString());
            setColumnGroupBy4(crf.getMatrixColumnGroupBy4());
            setColumnGroup5(crf.getMatrixGroupColumn5().toString());
            setColumnGroupBy5(crf.getMatrixColumnGroupBy5());

            setGroupBy1(crf.getMatrixGroup1().toString());
            setGroupBy2(crf.getMatrixGroup2().toString());
            setGroupBy3(crf.getMatrixGroup3().toString());
            setGroupBy4(crf.getMatrixGroup4().toString());
            setGroupBy5(crf.getMatrixGroup5().toString());
            // without a valid count column, count on the innermost valid row group
            if (!apiReportUtil.isValidColumnId(crf.getMatrixCountColumn())) {
                // Example: with groups 1 and 2 valid and groups 3 to 5 not, the count column
                // becomes group 2. If no group is valid, countColumn keeps whatever value it held
                // before.
                if (apiReportUtil.isValidColumnId(getGroupBy5())) {
                    setCountColumn(getGroupBy5());
                } else if (apiReportUtil.isValidColumnId(getGroupBy4())) {
                    setCountColumn(getGroupBy4());
                } else if (apiReportUtil.isValidColumnId(getGroupBy3())) {
                    setCountColumn(getGroupBy3());
                } else if (apiReportUtil.isValidColumnId(getGroupBy2())) {
                    setCountColumn(getGroupBy2());
                } else if (apiReportUtil.isValidColumnId(getGroupBy1())) {
                    setCountColumn(getGroupBy1());
                }
                // The form's summary type is overwritten first so that setSummaryType below reads
                // "Count" back; reversing the two steps would keep the form's earlier choice.
                crf.setMatrixSummaryType("Count");
            } else {
                setCountColumn(crf.getMatrixCountColumn().toString());
            }
            setSummaryType(crf.getMatrixSummaryType());
            // Invalid groups are cleared only after the count column is chosen, and group 1 is
            // never cleared.
            if (!apiReportUtil.isValidColumnId(getGroupBy5())) {
                setGroupBy5(null);
            }
            if (!apiReportUtil.isValidColumnId(getGroupBy4())) {
                setGroupBy4(null);
            }
            if (!apiReportUtil.isValidColumnId(getGroupBy3())) {
                setGroupBy3(null);
            }
            if (!apiReportUtil.isValidColumnId(getGroupBy2())) {
                setGroupBy2(null);
            }
        } else {
            // Setting id 3 here sends getAsJSONObject, parseJsonString and fetchAllData down their
            // simple branches.
            setReportTypeId(3L);
            setLeftColumn(crf.getSimpleLeftColumn().toString());
            setTopColumn(crf.getSimpleTopColumn().toString());
            // In the simple matrix, an invalid count column falls back to the left column, and the
            // form's summary type is taken as it is, without forcing "Count".
            if (apiReportUtil.isValidColumnId(crf.getSimpleMatrixCountColumn())) {
                setCountColumn(crf.getSimpleMatrixCountColumn().toString());
            } else {
                setCountColumn(getLeftColumn());
            }
            setSummaryType(crf.getSimpleMatrixSummaryType());
        }
    }

    public void showReportConfigPage(HttpServletRequest req, CustomReportHandlerForm crf) throws Exception {
        // Looks up the type 3 config for this request through the shared instance. When the form
        // carries a module ID, the form's title and type are copied onto that config; otherwise
        // the config's own module is used for the summary columns.
        APIReportConfig rc = APIReportConfig.getInstance().getAPIReportConfig(req, crf, 3);
        Long moduleId;
        if (crf.getModuleID() != null) {
            moduleId = crf.getModuleID();
            rc.setModuleId(moduleId);
            rc.setReportName(crf.getReportTitle());
            rc.setReportTitle(crf.getReportTitle());
            rc.setReportType(crf.getReportType());
            req.setAttribute("reportName", crf.getReportTitle());
        } else {
            moduleId = rc.getModuleId();
        }
        String entityName = rc.getEntityName();
        rc.setEntityName(entityName);
        req.setAttribute("group_columns", getGroupingColumn(entityName));
        req.setAttribute("summary_columns", apiReportUtil.getSummaryColumnsAsMap(null, moduleId, req.getLocale(), true));
        req.setAttribute("date_columns", getDateColumns(entityName));
    }

    public HashMap getColumnDateFormats() throws Exception {
        // Keys are the values stored in columnGroupByN, and values are message keys. The
        // LinkedHashMap keeps insertion order, so "-1" comes first, and a new map is built on each
        // call.
        HashMap formats = new LinkedHashMap();
        formats.put("-1", "common.none");
        formats.put("Year", "sdp.reports.customReport.year");
        formats.put("Month", "sdp.reports.customReport.month");
        formats.put("Day", "sdp.reports.customReport.day");
        formats.put("Week", "sdp.reports.customReport.week");
        formats.put("Time", "sdp.reports.customReport.time");
        formats.put("Year,Month", "sdp.reports.customReport.yearmonth");
        formats.put("Year,Month,Week", "reports.dateformat.yearmonthweek");
        formats.put("Year,Month,Day", "sdp.reports.customReport.yearmonthday");
        return formats;
    }
    
    public Long getMaximumAllowedDateFilterDays() throws Exception{
        // Defaults to 30 days, and a configured value replaces the default. A failed lookup, or a
        // value Long.parseLong rejects such as "30d", is logged at INFO and leaves 30; zero or
        // negative values are returned as parsed.
        Long maxDays = 30L;
        try{
            String value = ReportDataUtil.getInstance().getReportConfigParamValue("Advanced_Matrix_Date_Filter", "Maximum_Allowed_Days");
            if(value != null) {
                maxDays = Long.parseLong(value);
            }
        } catch(Exception e) {
            logger.log(Level.INFO, "API Matrix Report :: Exception occurred while getting Maximum allowed days for date filter criteria",e);
        }
        return maxDays;
    }

    public void showAdvReportConfigPage(HttpServletRequest req) throws Exception {
        APIReportConfig rc = APIReportConfig.getInstance().getAPIReportConfig(req, null, 4);
        // Unlike showReportConfigPage, the module comes only from the module_id parameter; a
        // missing or non-numeric value makes Long.parseLong throw out of the method before any
        // attribute is set.
        Long moduleId = Long.parseLong(req.getParameter("module_id"));
        String entityName = apiReportUtil.getReportEntityName(moduleId);
        rc.setModuleId(moduleId);
        rc.setEntityName(entityName);
        req.setAttribute("group_columns", getGroupingColumn(entityName));
        req.setAttribute("summary_columns", apiReportUtil.getSummaryColumnsAsMap(null, moduleId, req.getLocale(), true));
        req.setAttribute("date_columns", getDateColumns(entityName));
        req.setAttribute("column_date_formats", getColumnDateFormats());
        req.setAttribute("max_date_filter_days", getMaximumAllowedDateFilterDays());
    }

    @Override
    public String editReport(HttpServletRequest req) throws Exception {
        // Uses this instance's own entity and module rather than a looked-up config, sets the same
        // five attributes as showAdvReportConfigPage, and returns the show_matrix_page view for
        // both matrix kinds.
        req.setAttribute("date_columns", getDateColumns(getEntityName()));
        req.setAttribute("summary_columns", apiReportUtil.getSummaryColumnsAsMap(null, getModuleId(), req.getLocale(), true));
        req.setAttribute("group_columns", getGroupingColumn(getEntityName()));
        req.setAttribute("column_date_formats", getColumnDateFormats());
        req.setAttribute("max_date_filter_days", getMaximumAllowedDateFilterDays());
        return "show_matrix_page";
    }
}
