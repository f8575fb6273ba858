/*
 * Tests the throttle configuration REST endpoints on a TestServer started once for the class in a
 * temporary home directory. Requests go out as administrator, as technician and as an added
 * hdadmin user. Each test sends them through server.api and checks either the returned JSON or the
 * code that statusCode reads from it, and one test also checks the newest SystemLog message
 * through lastLog. All tests share one server and database, so each deletes the configs and rows
 * it creates before it ends; otherwise the list counts asserted in the other tests would be off.
 */
package com.calvodex.sdpod.v3api.handlerimpl;

import static com.calvodex.test.TestServer.statusCode;
import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.calvodex.test.TestServer;

import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ThrottleConfigHandlerTest {

    /**
     * On a static field JUnit creates one directory for the whole class and deletes it after the
     * last test.
     */
    @TempDir
    static Path home;
    static TestServer server;

    @BeforeAll
    static void start() throws Exception {
        server = TestServer.start(home);
        // hdadmin is added before any test runs because the second test sends requests as that
        // user.
        TestServer.addUser(10, "hdadmin", "SDAdmin");
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    /**
     * Walks every SystemLog row and keeps only the last one the iterator yields, or returns null
     * when the table is empty; the assertions treat that row as the newest entry.
     */
    private static String lastLog() throws Exception {
        Row row = null;
        for (java.util.Iterator<Row> it = DataAccess.get("SystemLog", null).getRows("SystemLog"); it.hasNext(); ) {
            row = it.next();
        }
        return row == null ? null : row.getString("MESSAGE");
    }

    @Test
    void anAdministratorAddsGetsListsUpdatesAndDeletesARateLimitOnASeededURL() throws Exception {
        // Pattern 61 comes from the seeded data; all_users true makes the stored limit apply to
        // every user, and the response then carries a JSON null helpdesk_id.
        JSONObject added = server.api("POST", "/api/v3/throttle_configs", "administrator",
                "{\"throttle_config\":{\"url_pattern_id\":61,\"threshold\":10,\"all_users\":true}}").getJSONObject("throttle_config");
        assertEquals("/api/v3/association_types", added.getString("url_pattern"));
        assertEquals(JSONObject.NULL, added.get("helpdesk_id"));
        // The message records the change from the previous limit of 300 for this URL to the new
        // 10.
        assertEquals("The rate limit for the GET URL '/api/v3/association_types' with Operation value 'null' is modified from 300 to 10"
                + " by administrator for all users.", lastLog());
        String id = added.getString("id");
        assertEquals(10, server.api("GET", "/api/v3/throttle_configs/" + id, "administrator", null).getJSONObject("throttle_config").getInt("threshold"));
        // A count of 1 holds only because the other tests have removed their own configs.
        assertEquals(1, server.api("GET", "/api/v3/throttle_configs", "administrator", null).getJSONArray("throttle_configs").length());
        // The body carries only threshold, and the rest of the config stays as it was.
        assertEquals(20, server.api("PUT", "/api/v3/throttle_configs/" + id, "administrator", "{\"throttle_config\":{\"threshold\":20}}")
                .getJSONObject("throttle_config").getInt("threshold"));
        // The second log entry compares against the stored 10, not the seeded 300.
        assertTrue(lastLog().contains("is modified from 10 to 20 by administrator for all users."));
        assertEquals(2000, statusCode(server.api("DELETE", "/api/v3/throttle_configs/" + id, "administrator", null)));
        assertEquals(0, server.api("GET", "/api/v3/throttle_configs", "administrator", null).getJSONArray("throttle_configs").length());
    }

    @Test
    void onlyAdminsConfigureAndAllUsersLimitsBelongToTheOrganisationAdmin() throws Exception {
        // A technician gets the same code 4002 whether listing or adding.
        assertEquals(4002, statusCode(server.api("GET", "/api/v3/throttle_configs", "technician", null)));
        assertEquals(4002, statusCode(server.api("POST", "/api/v3/throttle_configs", "technician", "{\"throttle_config\":{\"url_pattern_id\":61,\"threshold\":5}}")));
        // hdadmin is refused only for an all_users limit; the same body without that flag is
        // accepted on the next line and stored for helpdesk 1.
        assertEquals(4002, statusCode(server.api("POST", "/api/v3/throttle_configs", "hdadmin", "{\"throttle_config\":{\"url_pattern_id\":61,\"threshold\":5,\"all_users\":true}}")));
        JSONObject own = server.api("POST", "/api/v3/throttle_configs", "hdadmin", "{\"throttle_config\":{\"url_pattern_id\":61,\"threshold\":5}}");
        assertEquals(1, own.getJSONObject("throttle_config").getLong("helpdesk_id"));
        // A body without threshold gets 4012, and an unknown id such as 999 gets 4007.
        assertEquals(4012, statusCode(server.api("POST", "/api/v3/throttle_configs", "hdadmin", "{\"throttle_config\":{\"url_pattern_id\":61}}")));
        assertEquals(4007, statusCode(server.api("GET", "/api/v3/throttle_configs/999", "administrator", null)));
        // Deleted here so the list count in the first test stays at 1.
        server.api("DELETE", "/api/v3/throttle_configs/" + own.getJSONObject("throttle_config").getString("id"), "hdadmin", null);
    }

    @Test
    void inAMultiHelpdeskSetupListsHoldTheCurrentHelpdesksLimits() throws Exception {
        // With a second helpdesk present, one row is added for each helpdesk on pattern 61. The
        // administrator's list is expected to hold only helpdesk 1's row, whose threshold is 7.
        RelationalAPI.getInstance().execute("INSERT INTO HelpdeskDetails (HELPDESKID, NAME) VALUES (2, 'hr')");
        RelationalAPI.getInstance().execute("INSERT INTO ThrottleURLConfig (ID, URL_PATTERN_ID, HELPDESKID, THRESHOLD) VALUES (50, 61, 1, 7), (51, 61, 2, 8)");
        try {
            JSONObject list = server.api("GET", "/api/v3/throttle_configs", "administrator", null);
            // Passing the whole response as the message shows every returned row when the count is
            // wrong.
            assertEquals(1, list.getJSONArray("throttle_configs").length(), list.toString());
            assertEquals(7, list.getJSONArray("throttle_configs").getJSONObject(0).getInt("threshold"));
        } finally {
            // The configs are removed before the helpdesk row they point to.
            RelationalAPI.getInstance().execute("DELETE FROM ThrottleURLConfig WHERE ID IN (50, 51)");
            RelationalAPI.getInstance().execute("DELETE FROM HelpdeskDetails WHERE HELPDESKID = 2");
        }
    }
}
