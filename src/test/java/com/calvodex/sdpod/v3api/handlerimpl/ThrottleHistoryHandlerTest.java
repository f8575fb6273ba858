/*
 * Tests the rate-limit history endpoints and how a refused request is recorded. Setup adds key 7
 * and four history rows straight into the database. Rows 1 to 3 are in helpdesk 1: one by user 3
 * with key 7, one by user 3 with no key, and one with no user. Row 4 is in helpdesk 2. The tests
 * read these rows back through server.api, check who may see them, and check how they are
 * described. Each test that adds rows removes them in a finally block, so the seeded four stay the
 * same for the other tests.
 */
package com.calvodex.sdpod.v3api.handlerimpl;

import static com.calvodex.test.TestServer.statusCode;
import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.db.api.RelationalAPI;
import com.calvodex.test.TestServer;

import java.nio.file.Path;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ThrottleHistoryHandlerTest {

    @TempDir
    static Path home;
    static TestServer server;

    @BeforeAll
    static void start() throws Exception {
        server = TestServer.start(home);
        TestServer.addUser(10, "hdadmin", "SDAdmin");
        RelationalAPI api = RelationalAPI.getInstance();
        api.execute("INSERT INTO IntegrationKeyDefinition (ID, NAME) VALUES (7, 'Monitoring key')");
        // DURATION is stored in milliseconds: 60000 is reported as 60 seconds and 1500 as 1, so
        // the fraction is dropped.
        api.execute("INSERT INTO RateLimitHistory (ID, URL, USERID, INTEG_KEY_ID, HELPDESKID, THRESHOLD, DURATION) VALUES "
                + "(1, '/api/v3/association_types', 3, 7, 1, 5, 60000), (2, '/api/v3/users', 3, NULL, 1, 20, 1500), "
                + "(3, '/api/v3/users', NULL, NULL, 1, 20, 120000), (4, '/api/v3/users', 3, 7, 2, 5, 60000)");
        // Restarting the sequence at 5 lets the second test fetch its newly recorded violation by
        // the fixed id 5.
        api.execute("ALTER TABLE RateLimitHistory ALTER COLUMN ID RESTART WITH 5");
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    @Test
    void violationsNameTheViolatorWithDurationAndDescription() throws Exception {
        JSONObject byKey = server.api("GET", "/api/v3/rate_limit_histories/1", "administrator", null).getJSONObject("rate_limit_history");
        assertEquals(60, byKey.getLong("duration"));
        // Row 1 has both user 3 and key 7, and its description names the key rather than the user.
        assertEquals("The rate limit of 5 requests was exceeded within 60 seconds by Monitoring key.", byKey.getString("description"));
        JSONObject byUser = server.api("GET", "/api/v3/rate_limit_histories/2", "administrator", null).getJSONObject("rate_limit_history");
        assertEquals(1, byUser.getLong("duration"));
        // Row 2 has no key, so its description names user 3, who is shown as technician.
        assertTrue(byUser.getString("description").endsWith("by technician."));
        JSONObject anonymous = server.api("GET", "/api/v3/rate_limit_histories/3", "administrator", null).getJSONObject("rate_limit_history");
        // Row 3 has no USERID, and its user is reported by the placeholder name "Non-Login User".
        assertEquals("Non-Login User", anonymous.getJSONObject("user").getString("name"));
        JSONArray list = server.api("GET", "/api/v3/rate_limit_histories", "administrator", null).getJSONArray("rate_limit_histories");
        // While only helpdesk 1 exists, the list holds all four seeded rows, including row 4 of
        // helpdesk 2.
        assertEquals(4, list.length());
    }

    @Test
    void aRequestRefusedOverAStoredLimitIsRecordedWithItsViolator() throws Exception {
        // Pattern 13 covers /api/v3/users/2 here, and a threshold of 2 for all users lets two
        // requests through before refusing.
        String config = server.api("POST", "/api/v3/throttle_configs", "administrator",
                "{\"throttle_config\":{\"url_pattern_id\":13,\"threshold\":2,\"all_users\":true}}").getJSONObject("throttle_config").getString("id");
        try {
            for (int i = 0; i < 4; i++) {
                // For i = 0 and 1 the request succeeds; for i = 2 and 3 it is refused with HTTP
                // 429.
                assertEquals(i < 2 ? 200 : 429, server.get("/api/v3/users/2", "technician").statusCode());
            }
            // The first refused request became row 5, the id the sequence restart made next.
            JSONObject violation = server.api("GET", "/api/v3/rate_limit_histories/5", "administrator", null).getJSONObject("rate_limit_history");
            assertEquals("/api/v3/users/2", violation.getString("url"));
            assertEquals("The rate limit of 2 requests was exceeded within 60 seconds by technician.", violation.getString("description"));
            // One violation: the request refused while the user is locked out is no new one.
            assertEquals(5, server.api("GET", "/api/v3/rate_limit_histories", "administrator", null).getJSONArray("rate_limit_histories").length());
        } finally {
            server.api("DELETE", "/api/v3/throttle_configs/" + config, "administrator", null);
            // Only rows above the seeded four are removed, so the other tests still see rows 1 to
            // 4.
            RelationalAPI.getInstance().execute("DELETE FROM RateLimitHistory WHERE ID > 4");
        }
    }

    @Test
    void onlyAdminsSeeViolationsAndHelpdeskAdminsOnlyThoseOfKeys() throws Exception {
        // A technician gets 4002 both for the list and for a single row.
        assertEquals(4002, statusCode(server.api("GET", "/api/v3/rate_limit_histories", "technician", null)));
        assertEquals(4002, statusCode(server.api("GET", "/api/v3/rate_limit_histories/1", "technician", null)));
        // hdadmin may read row 1, which has a key, but row 2 has no key and answers 4007, the same
        // code as the missing id 99 on the next line.
        assertEquals(2000, statusCode(server.api("GET", "/api/v3/rate_limit_histories/1", "hdadmin", null)));
        assertEquals(4007, statusCode(server.api("GET", "/api/v3/rate_limit_histories/2", "hdadmin", null)));
        assertEquals(4007, statusCode(server.api("GET", "/api/v3/rate_limit_histories/99", "administrator", null)));
    }

    @Test
    void inAMultiHelpdeskSetupListsHoldTheCurrentHelpdesksViolations() throws Exception {
        RelationalAPI.getInstance().execute("INSERT INTO HelpdeskDetails (HELPDESKID, NAME) VALUES (2, 'hr')");
        try {
            // An SDAdmin of "it" only may not list the violations of "hr".
            assertEquals(4002, statusCode(server.api("GET", "/api/v3/rate_limit_histories?PORTALID=2", "administrator", null)));
            // Once user 2 has a role in helpdesk 2, the request with PORTALID=2 that was refused
            // above succeeds.
            RelationalAPI.getInstance().execute("INSERT INTO UserRole (USERID, ROLEID, HELPDESKID) VALUES (2, 1, 2)");
            // Now that two helpdesks exist, the default list holds only the three rows of helpdesk
            // 1, and PORTALID=2 picks out row 4 alone.
            assertEquals(3, server.api("GET", "/api/v3/rate_limit_histories", "administrator", null).getJSONArray("rate_limit_histories").length());
            JSONArray hr = server.api("GET", "/api/v3/rate_limit_histories?PORTALID=2", "administrator", null).getJSONArray("rate_limit_histories");
            assertEquals(1, hr.length());
            assertEquals("4", hr.getJSONObject(0).getString("id"));
        } finally {
            // The role is removed before the helpdesk it belongs to.
            RelationalAPI.getInstance().execute("DELETE FROM UserRole WHERE HELPDESKID = 2");
            RelationalAPI.getInstance().execute("DELETE FROM HelpdeskDetails WHERE HELPDESKID = 2");
        }
    }
}
