/*
 * Tests APIMatrixReportConfig in three ways. The first fills a matrix report configuration from a
 * CustomReportHandlerForm, checks the JSON it produces and the round trip through parseJsonString,
 * then loads a configuration saved in APIReports and MatrixReportConfig by report id. The second
 * builds HttpSession and HttpServletRequest from JDK dynamic proxies backed by plain maps, calls
 * showReportConfigPage, and reads the column maps it puts on the request. The third checks the
 * date filter limit with and without a GlobalConfig row. All three share one TestServer database
 * for the class.
 */
package com.calvodex.servicedesk.reports.apifw.config;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.servicedesk.reports.form.CustomReportHandlerForm;
import com.calvodex.test.TestServer;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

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
        // "-1" marks an unused slot. The unused row group slots 3 to 5 do not show up in the JSON.
        form.setMatrixGroup3("-1");
        form.setMatrixGroup4("-1");
        form.setMatrixGroup5("-1");
        form.setMatrixGroupColumn1("13");
        form.setMatrixColumnGroupBy1("Year");
        form.setMatrixGroupColumn2("-1");
        form.setMatrixGroupColumn3("-1");
        form.setMatrixGroupColumn4("-1");
        form.setMatrixGroupColumn5("-1");
        // With the count column "-1", the JSON names the innermost row group in use ("12", from
        // group 2) and reports the summary as "Count", not the "Sum" set here.
        form.setMatrixCountColumn("-1");
        form.setMatrixSummaryType("Sum");
        APIMatrixReportConfig config = new APIMatrixReportConfig(3L);
        // The request is null, so everything comes from the form.
        config.setReportDetails(null, form);

        // Without a count column the innermost row group is counted; the unused row groups are dropped.
        JSONObject json = config.getAsJSONObject();
        // reportTypeId comes out as 4, which matches the form's module id, not the 3 given to the
        // constructor.
        assertEquals(4L, json.getLong("reportTypeId"));
        assertEquals("12", json.getString("countColumn"));
        assertEquals("Count", json.getString("summaryType"));
        assertFalse(json.has("group3"));
        assertEquals("Year", json.getString("columnGroupBy1"));
        // The second column grouping is reported as "Year,Month" even though matrixGroupColumn2 is
        // "-1".
        assertEquals("Year,Month", json.getString("columnGroupBy2"));
        assertEquals("request", json.getString("entityName"));
        APIMatrixReportConfig parsed = new APIMatrixReportConfig(3L);
        parsed.parseJsonString(json);
        // similar compares JSON content regardless of key order; the failure message shows the
        // reparsed JSON.
        assertTrue(json.similar(parsed.getAsJSONObject()), parsed.getAsJSONObject().toString());

        // Report 50 belongs to module 4, which is why the loaded entity name below is "request".
        RelationalAPI.getInstance().execute("INSERT INTO APIReports (REPORTID, REPORTNAME, TITLE, REPORTTYPEID, MODULEID) VALUES (50, 'open', 'Open requests', 3, 4)");
        RelationalAPI.getInstance().execute("INSERT INTO MatrixReportConfig (REPORTID, LEFTCOLUMN, TOPCOLUMN, COUNTCOLUMN, SUMMARYTYPE) VALUES (50, 21, 22, 21, 'Count')");
        APIMatrixReportConfig saved = new APIMatrixReportConfig(4L);
        // Only the report id is given. fetchAllData fills in the left, top and count columns from
        // the rows inserted above.
        saved.parseJsonString(new JSONObject().put("reportId", 50));
        saved.fetchAllData();
        assertTrue(saved.isSimpleMatrix());
        assertEquals("21", saved.getLeftColumn());
        assertEquals("22", saved.getTopColumn());
        assertEquals("request", saved.getEntityName());
    }

    @Test
    void theSimpleMatrixConfigPageShowsTheColumnsOfTheFormsModule() throws Exception {
        // Column 31 belongs to the "request" entity. Columns 32 and 33 belong to "custom_module",
        // and 33 is the only datetime column.
        RelationalAPI.getInstance().execute("INSERT INTO ReportColumns (COLUMNID, ENTITYNAME, DISPLAYNAME, DATATYPE) VALUES "
                + "(31, 'request', 'Subject', 'char'), (32, 'custom_module', 'Name', 'char'), (33, 'custom_module', 'Created', 'datetime')");
        Map<String, Object> sessionAttributes = new HashMap<>(), attributes = new HashMap<>();
        // The session proxy keeps attributes in sessionAttributes. Every other method, and the
        // result of setAttribute, comes back as the value of the map call or null.
        HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpSession.class},
                (proxy, method, args) -> method.getName().equals("getAttribute") ? sessionAttributes.get(args[0])
                        : method.getName().equals("setAttribute") ? sessionAttributes.put((String) args[0], args[1]) : null);
        // The request proxy hands out the session and an English locale, and records setAttribute
        // calls in attributes. Every other call, for example getParameter, returns null.
        HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpServletRequest.class},
                (proxy, method, args) -> method.getName().equals("getSession") ? session : method.getName().equals("getLocale") ? Locale.ENGLISH
                        : method.getName().equals("setAttribute") ? attributes.put((String) args[0], args[1]) : null);
        CustomReportHandlerForm form = new CustomReportHandlerForm();
        form.setModuleID(4L);
        APIMatrixReportConfig.getInstance().showReportConfigPage(req, form);
        // Module 4 maps to the "request" entity, so only column 31 is offered.
        assertEquals(List.of("31"), List.copyOf(((Map<?, ?>) attributes.get("group_columns")).keySet()));

        // The same session's config page, opened again for another module.
        form.setModuleID(6L);
        APIMatrixReportConfig.getInstance().showReportConfigPage(req, form);
        // The second call reports the columns of module 6 even on the same session. The comparison
        // with an ordered list relies on the map keeping the order 32, 33.
        assertEquals(List.of("32", "33"), List.copyOf(((Map<?, ?>) attributes.get("group_columns")).keySet()));
        assertEquals(List.of("33"), List.copyOf(((Map<?, ?>) attributes.get("date_columns")).keySet()));
    }

    @Test
    void theDateFilterLimitIsTheReportSettingOrThirtyDays() throws Exception {
        // No GlobalConfig row exists yet, so the built-in 30 days apply.
        assertEquals(30L, APIMatrixReportConfig.getInstance().getMaximumAllowedDateFilterDays());
        // This row stays in the shared database for the rest of the class.
        RelationalAPI.getInstance().execute("INSERT INTO GlobalConfig (CATEGORY, PARAMETER, PARAMVALUE) VALUES ('Advanced_Matrix_Date_Filter', 'Maximum_Allowed_Days', '90')");
        assertEquals(90L, APIMatrixReportConfig.getInstance().getMaximumAllowedDateFilterDays());
    }
}
