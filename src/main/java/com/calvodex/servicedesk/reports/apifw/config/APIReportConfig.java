package com.calvodex.servicedesk.reports.apifw.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.reports.form.CustomReportHandlerForm;
import com.adventnet.servicedesk.utils.ResourcesUtil;
import com.calvodex.servicedesk.reports.apifw.utils.APIReportUtil;

import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The settings of a report of the API reports: the saved report (APIReports) it belongs to, its type,
 * name, title and module with the module's entity. Report types with settings of their own (3 and 4, the
 * matrix reports) extend it.
 */
public class APIReportConfig {

    private static APIReportConfig apiReportConfig = null;

    protected long reportTypeId;
    protected APIReportUtil apiReportUtil = APIReportUtil.getInstance();
    private Long reportId = null;
    private String reportType = null;
    private String reportName = null;
    private String reportTitle = null;
    private Long moduleId = null;
    private String entityName = null;

    public APIReportConfig() {
    }

    public APIReportConfig(long reportTypeId) {
        this.reportTypeId = reportTypeId;
    }

    public static APIReportConfig getInstance() {
        if (apiReportConfig == null) {
            apiReportConfig = new APIReportConfig();
        }
        return apiReportConfig;
    }

    /**
     * The settings of the report type that the report builder works on in this session: the same object
     * on every page of the builder, made on the first (the form is not read here; the pages copy from it).
     */
    public APIReportConfig getAPIReportConfig(HttpServletRequest req, CustomReportHandlerForm crf, int reportTypeId) {
        HttpSession session = req.getSession();
        String key = "APIReportConfig_" + reportTypeId;
        APIReportConfig config = (APIReportConfig) session.getAttribute(key);
        if (config == null) {
            config = reportTypeId == 3 || reportTypeId == 4 ? new APIMatrixReportConfig(reportTypeId) : new APIReportConfig(reportTypeId);
            session.setAttribute(key, config);
        }
        return config;
    }

    public Long getReportId() {
        return reportId;
    }

    public void setReportTypeId(long reportTypeId) {
        this.reportTypeId = reportTypeId;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public String getReportType() {
        return reportType;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public void setReportTitle(String reportTitle) {
        this.reportTitle = reportTitle;
    }

    /** Also forgets the entity, so that getEntityName gives the new module's. */
    public void setModuleId(Long moduleId) {
        this.moduleId = moduleId;
        this.entityName = null;
    }

    public Long getModuleId() {
        return moduleId;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    /** The entity set, else that of the module. */
    public String getEntityName() {
        if (entityName == null && moduleId != null) {
            entityName = apiReportUtil.getReportEntityName(moduleId);
        }
        return entityName;
    }

    /** The columns of the entity that a report groups by: column id to display name. */
    public LinkedHashMap<String, String> getGroupingColumn(String entity) throws Exception {
        return apiReportUtil.getColumnsAsMap(entity, null, null);
    }

    /** The date columns of the entity: column id to display name. */
    public LinkedHashMap<String, String> getDateColumns(String entity) throws Exception {
        return apiReportUtil.getColumnsAsMap(entity, null, new String[] {"date", "datetime"});
    }

    /** Puts the value under the key; a null value puts nothing. */
    public void putInObject(JSONObject json, String key, String value) throws JSONException {
        if (value != null) {
            json.put(key, value);
        }
    }

    public JSONObject getAsJSONObject() throws JSONException {
        JSONObject rc = new JSONObject();
        rc.put("reportTypeId", reportTypeId);
        if (reportId != null) {
            rc.put("reportId", reportId);
        }
        if (moduleId != null) {
            rc.put("moduleId", moduleId);
        }
        putInObject(rc, "reportName", reportName);
        putInObject(rc, "reportTitle", reportTitle);
        putInObject(rc, "entityName", getEntityName());
        return rc;
    }

    public void parseJsonString(JSONObject rc) throws JSONException {
        reportTypeId = rc.optLong("reportTypeId", reportTypeId);
        reportId = rc.has("reportId") ? rc.getLong("reportId") : null;
        moduleId = rc.has("moduleId") ? rc.getLong("moduleId") : null;
        reportName = rc.optString("reportName", null);
        reportTitle = rc.optString("reportTitle", null);
        entityName = rc.optString("entityName", null);
    }

    /** Takes the module and the title (which also names the report) from the report builder's form. */
    public void setReportDetails(HttpServletRequest req, CustomReportHandlerForm crf) throws Exception {
        setModuleId(crf.getModuleID());
        setReportName(crf.getReportTitle());
        setReportTitle(crf.getReportTitle());
    }

    /** The page that edits the report's settings: none for a report type without settings of its own. */
    public String editReport(HttpServletRequest req) throws Exception {
        return null;
    }

    /** Loads the saved report's type, name, title and module (with its entity); nothing when it is not saved. */
    void fetchAllData() throws Exception {
        Row report = ResourcesUtil.getInstance().get("APIReports", new Criteria(Column.getColumn("APIReports", "REPORTID"), reportId, QueryConstants.EQUAL)).getRow("APIReports");
        if (report != null) {
            setReportTypeId(report.getLong("REPORTTYPEID"));
            setReportName(report.getString("REPORTNAME"));
            setReportTitle(report.getString("TITLE"));
            setModuleId(report.getLong("MODULEID"));
            setEntityName(apiReportUtil.getReportEntityName(getModuleId()));
        }
    }
}
