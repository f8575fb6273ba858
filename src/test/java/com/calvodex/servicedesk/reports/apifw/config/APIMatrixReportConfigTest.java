package com.calvodex.servicedesk.reports.apifw.config;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.servicedesk.reports.form.CustomReportHandlerForm;
import com.calvodex.test.TestServer;

import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class APIMatrixReportConfigTest {

    @TempDir
    static Path home;
    static TestServer server;

    @BeforeAll
    static void start() throws Exception {
        server = TestServer.start(home);
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    @Test
    void aMatrixConfigurationIsFilledFromTheFormRoundTripsThroughJSONAndLoadsItsSavedData() throws Exception {
        CustomReportHandlerForm form = new CustomReportHandlerForm();
        form.setModuleID(4L);
        form.setReportTitle("Requests by group");
        form.setMatrixReportType("advanced");
        form.setMatrixGroup1("11");
        form.setMatrixGroup2("12");
        form.setMatrixGroup3("-1");
        form.setMatrixGroup4("-1");
        form.setMatrixGroup5("-1");
        form.setMatrixGroupColumn1("13");
        form.setMatrixColumnGroupBy1("Year");
        form.setMatrixGroupColumn2("-1");
        form.setMatrixGroupColumn3("-1");
        form.setMatrixGroupColumn4("-1");
        form.setMatrixGroupColumn5("-1");
        form.setMatrixCountColumn("-1");
        form.setMatrixSummaryType("Sum");
        APIMatrixReportConfig config = new APIMatrixReportConfig(3L);
        config.setReportDetails(null, form);

        // Without a count column the innermost row group is counted; the unused row groups are dropped.
        JSONObject json = config.getAsJSONObject();
        assertEquals(4L, json.getLong("reportTypeId"));
        assertEquals("12", json.getString("countColumn"));
        assertEquals("Count", json.getString("summaryType"));
        assertFalse(json.has("group3"));
        assertEquals("Year", json.getString("columnGroupBy1"));
        assertEquals("Year,Month", json.getString("columnGroupBy2"));
        assertEquals("request", json.getString("entityName"));
        APIMatrixReportConfig parsed = new APIMatrixReportConfig(3L);
        parsed.parseJsonString(json);
        assertTrue(json.similar(parsed.getAsJSONObject()), parsed.getAsJSONObject().toString());

        RelationalAPI.getInstance().execute("INSERT INTO APIReports (REPORTID, REPORTNAME, TITLE, REPORTTYPEID, MODULEID) VALUES (50, 'open', 'Open requests', 3, 4)");
        RelationalAPI.getInstance().execute("INSERT INTO MatrixReportConfig (REPORTID, LEFTCOLUMN, TOPCOLUMN, COUNTCOLUMN, SUMMARYTYPE) VALUES (50, 21, 22, 21, 'Count')");
        APIMatrixReportConfig saved = new APIMatrixReportConfig(4L);
        saved.parseJsonString(new JSONObject().put("reportId", 50));
        saved.fetchAllData();
        assertTrue(saved.isSimpleMatrix());
        assertEquals("21", saved.getLeftColumn());
        assertEquals("22", saved.getTopColumn());
        assertEquals("request", saved.getEntityName());
    }

    @Test
    void theDateFilterLimitIsTheReportSettingOrThirtyDays() throws Exception {
        assertEquals(30L, APIMatrixReportConfig.getInstance().getMaximumAllowedDateFilterDays());
        RelationalAPI.getInstance().execute("INSERT INTO GlobalConfig (CATEGORY, PARAMETER, PARAMVALUE) VALUES ('Advanced_Matrix_Date_Filter', 'Maximum_Allowed_Days', '90')");
        assertEquals(90L, APIMatrixReportConfig.getInstance().getMaximumAllowedDateFilterDays());
    }
}
