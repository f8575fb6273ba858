package com.calvodex.zrmeinteg.client.servlet;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.taskengine.Scheduler;
import com.adventnet.zoho.client.report.AnalyticsService;
import com.calvodex.test.TestServer;
import com.calvodex.zrmeinteg.config.ZRConfigurator;
import com.calvodex.zrmeinteg.sync.SyncOperations;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.List;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZRAJaxServletTest {

    static final String EMAIL = "admin@example.com";
    static final String WORKSPACE = "Service Desk Analytics";
    static final String UPLOAD_SCHEDULE = "FROM TaskEngine_Schedule s JOIN TaskEngine_Task t ON s.TASK_ID = t.TASK_ID WHERE t.TASK_NAME = 'ZRUploadTask'";

    @TempDir
    static Path home;
    static TestServer server;
    static AnalyticsService service;
    static String token;

    @BeforeAll
    static void start() throws Exception {
        server = TestServer.start(home);
        service = AnalyticsService.start(0, false);
        token = service.issueAuthToken(EMAIL);
        setConfig("URL", service.getURL());
        setConfig("EmailID", EMAIL);
        setConfig("ATKey", token);
        setConfig("DBName", WORKSPACE);
    }

    @AfterAll
    static void stop() throws Exception {
        service.close();
        server.close();
    }

    static void setConfig(String parameter, String value) throws Exception {
        ZRConfigurator.getInstance().updateZReportsConfigurationDetails("Account", parameter, value);
    }

    static String post(String params) throws Exception {
        return server.call("POST", "/servlet/ZRAJaxServlet?" + params, "administrator", null).body();
    }

    static String enc(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    static String awaitUpload() throws InterruptedException {
        for (int i = 0; i < 200 && "Running".equals(SyncOperations.getInstance().getUploadStatus()); i++) {
            Thread.sleep(50);
        }
        return SyncOperations.getInstance().getUploadStatus();
    }

    @Test
    void administratorRunsTheAnalyticsIntegration() throws Exception {
        String lastAudit = TestServer.rows("SELECT COALESCE(MAX(AUDITID), 0) FROM ZRAuditLog").get(0);
        List<String> errors = TestServer.rows("SELECT MESSAGE FROM ZRSystemError");
        String exists = "action=isDBExists&isZROP=true&zropURL=" + enc(service.getURL()) + "&emailID=" + enc(EMAIL) + "&zrDBName=" + enc(WORKSPACE);
        assertEquals("false", post(exists));

        // Upload now; a second upload while the first runs (the service held) is refused.
        synchronized (service) {
            assertEquals("RunningThe upload of the data to Advanced Analytics has started.", post("action=zrUploadNow"));
            assertEquals("An upload is already running; try again when it has finished.", post("action=zrUploadNow"));
        }
        assertEquals("Completed", awaitUpload());
        assertEquals("administrator", service.getRows(EMAIL, WORKSPACE, "SDUser").getJSONObject(1).getString("firstname"));
        assertEquals(1, service.getRows(EMAIL, WORKSPACE, "HelpdeskDetails").length());
        assertEquals(errors, TestServer.rows("SELECT MESSAGE FROM ZRSystemError"));
        assertEquals("true", post(exists));

        // A repeat schedule goes to the task engine, which runs the upload; "None" disables it.
        assertEquals("The settings are saved.", post("action=zrSaveScheduleInfo&everyDayType=Repeat&everyDayHour=6"));
        assertEquals(List.of("21600/3"), TestServer.rows("SELECT PERIOD_SECONDS || '/' || ADMIN_STATUS " + UPLOAD_SCHEDULE));
        RelationalAPI.getInstance().execute("INSERT INTO SDUser (FIRSTNAME) VALUES ('analyst')");
        RelationalAPI.getInstance().execute("UPDATE TaskEngine_Schedule SET NEXT_EXECUTION = 0 WHERE SCHEDULE_ID IN (SELECT s.SCHEDULE_ID " + UPLOAD_SCHEDULE + ")");
        Scheduler.getInstance().runDueTasks();
        assertEquals("analyst", service.getRows(EMAIL, WORKSPACE, "SDUser").getJSONObject(3).getString("firstname"));
        assertEquals("The scheduled upload is disabled.", post("action=zrSaveScheduleInfo&everyDayType=Repeat&everyDayHour=None"));
        assertEquals(List.of("4"), TestServer.rows("SELECT ADMIN_STATUS " + UPLOAD_SCHEDULE));

        assertEquals("The settings are saved.", post("action=zrSaveRetentionPolicy&month=6"));
        assertEquals("6", ZRConfigurator.getInstance().getConfigValue("RetentionMonths"));

        // On premise: the server's accounts URL over HTTPS, once its certificate is in the JVM's trust; its token deleted.
        try (AnalyticsService onPremise = AnalyticsService.start(0, true)) {
            String zropURL = "action=getZROPUrl&zropURL=" + enc(onPremise.getURL());
            assertEquals(500, server.call("POST", "/servlet/ZRAJaxServlet?" + zropURL, "administrator", null).statusCode());
            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            trusted.load(null, null);
            trusted.setCertificateEntry("on-premise", onPremise.getCertificate());
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(trusted);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, trust.getTrustManagers(), null);
            SSLSocketFactory jvmDefault = HttpsURLConnection.getDefaultSSLSocketFactory();
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            try {
                assertEquals(onPremise.getURL(), post(zropURL));
            } finally {
                HttpsURLConnection.setDefaultSSLSocketFactory(jvmDefault);
            }
        }
        post("action=deleteZROPAtKey&zropURL=" + enc(service.getURL()));
        assertNull(ZRConfigurator.getInstance().getConfigValue("ATKey"));
        setConfig("ATKey", token);

        assertEquals("{\"adv_analytics_menu\":\"true\"}", post("module=advAnalyticPlus&action=enableMenu"));
        assertEquals("{\"adv_analytics_menu\":\"false\"}", post("module=advAnalyticPlus&action=disableMenu"));
        for (String banner : new String[]{"disableOauthAABanner", "disableRequestUDFAABanner", "disableAssetUDFAABanner"}) {
            post("action=" + banner);
        }
        assertEquals(List.of("false", "false", "false"), TestServer.rows("SELECT PARAMVALUE FROM ZReportsConfiguration WHERE CATEGORY = 'Banner'"));
        assertEquals(List.of("Instant Sync", "Instant Sync", "periodic sync scheduled", "periodic sync scheduled", "Retention policy Scheduled",
                "Analytics Menu Enabled", "Analytics Menu Disabled", "Request Common UDF Schema changes at Advanced Analytics",
                "Asset Common UDF Schema changes at Advanced Analytics"), TestServer.rows("SELECT OPERATION FROM ZRAuditLog WHERE AUDITID > " + lastAudit + " ORDER BY AUDITID"));
    }

    @Test
    void failedActionsAnswerWhyAndRecordASystemError() throws Exception {
        int errors = TestServer.rows("SELECT MESSAGE FROM ZRSystemError").size();
        ZRConfigurator.getInstance().updateZReportsConfigurationDetails("Upload", "InstantSyncDate", LocalDate.now().toString());
        ZRConfigurator.getInstance().updateZReportsConfigurationDetails("Upload", "InstantSyncCount", "5");
        assertEquals("RunningThe limit of uploads for today is reached; try again tomorrow.", post("action=zrUploadNow"));
        assertNotEquals("Running", SyncOperations.getInstance().getUploadStatus());
        ZRConfigurator.getInstance().updateZReportsConfigurationDetails("Upload", "InstantSyncCount", "0");

        setConfig("ATKey", "refused");
        assertEquals("Advanced Analytics refused the credentials: check the email address and the auth token.", post("action=zrUploadNow"));
        assertEquals("The settings could not be saved.", post("action=isDBExists&isZROP=true&zropURL=" + enc(service.getURL()) + "&emailID=" + enc(EMAIL) + "&zrDBName=x"));
        setConfig("ATKey", token);
        setConfig("DBName", null);
        assertTrue(post("action=zrUploadNow").startsWith("Advanced Analytics is not configured in Service Desk:"));
        setConfig("DBName", WORKSPACE);
        assertEquals("The settings could not be saved.", post("action=zrSaveRetentionPolicy&month=half"));
        String stored = ZRConfigurator.getInstance().getConfigValue("ScheduleTime");
        assertEquals("The settings could not be saved.", post("action=zrSaveScheduleInfo&everyDayType=At&everyDayTime=xx"));
        assertEquals(stored, ZRConfigurator.getInstance().getConfigValue("ScheduleTime"));
        assertEquals(errors + 5, TestServer.rows("SELECT MESSAGE FROM ZRSystemError").size());
    }
}
