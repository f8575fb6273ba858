/*
 * Covers integration keys: creating, reading, renaming, decrypting, signing in with a key,
 * reassigning, notification settings, deleting, history and role rules. Two audit helpers are also
 * called directly in the same JVM. start adds user 10, hdadmin, with role SDAdmin, and stores the
 * OutgoingMail SERVER setting that the GlobalConfig audit test starts from. The life-cycle test
 * must run its steps in order. hdadmin's rename is refused before the handover and administrator's
 * delete after it. The plain key decrypted early is reused to show that signing in fails once the
 * key is deleted.
 */
package com.calvodex.sdpod.v3api.handlerimpl;

import static com.calvodex.test.TestServer.statusCode;
import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.servicedesk.utils.GlobalConfigUtil;
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.sdpod.v3api.FieldDiff;
import com.calvodex.servicedesk.v3api.utils.AdminAuditHistoryUtil;
import com.calvodex.test.TestServer;
import com.zoho.framework.utils.crypto.CryptoUtil;

import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IntegrationKeyEntityHandlerTest {

    @TempDir
    static Path home;
    static TestServer server;

    @BeforeAll
    static void start() throws Exception {
        server = TestServer.start(home);
        TestServer.addUser(10, "hdadmin", "SDAdmin");
        // The GlobalConfig audit test reads the OutgoingMail category with this SERVER row already
        // present and only PORT still missing.
        GlobalConfigUtil.getInstance().addOrUpdateGlobalConfig("SERVER", "OutgoingMail", "smtp.localhost");
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    static JSONObject addKey(String name) throws Exception {
        // Every key created here gets role id 1; a key with an empty role list is refused, as the
        // last test shows.
        return server.api("POST", "/api/v3/integration_keys", "administrator",
                "{\"integration_key\":{\"name\":\"" + name + "\",\"roles\":[{\"id\":1}]}}").getJSONObject("integration_key");
    }

    static int count(String sql) throws Exception {
        // Parses the first cell of the first row as an int, so it also returns a single value such
        // as a ROLEID, not only a count.
        return Integer.parseInt(TestServer.rows(sql).get(0));
    }

    @Test
    void anAdministratorManagesAnIntegrationKeyThroughItsLife() throws Exception {
        JSONObject key = addKey("CI server");
        String id = key.getString("id");
        // owned_by is id 2, the creating administrator; later, notify_technicians id 2 resolves to
        // the name administrator.
        assertEquals("2", key.getJSONObject("owned_by").getString("id"));
        assertEquals("active", key.getString("status"));
        assertEquals("CI server", server.api("GET", "/api/v3/integration_keys/" + id, "administrator", null).getJSONObject("integration_key").getString("name"));
        assertTrue(server.api("GET", "/api/v3/integration_keys", "administrator", null).getJSONArray("integration_keys").toString().contains("\"id\":\"" + id + "\""));
        String update = "{\"integration_key\":{\"name\":\"CI\"}}";
        // hdadmin is not yet the owner here, and the rename is refused with 4002.
        assertEquals(4002, statusCode(server.api("PUT", "/api/v3/integration_keys/" + id, "hdadmin", update)));
        assertEquals("CI", server.api("PUT", "/api/v3/integration_keys/" + id, "administrator", update).getJSONObject("integration_key").getString("name"));

        // server.call returns the raw HTTP response, so the technician's refusal is checked as
        // status 403.
        assertEquals(403, server.call("GET", "/api/v3/integration_keys/" + id + "/_decrypt", "technician", null).statusCode());
        String plain = server.api("GET", "/api/v3/integration_keys/" + id + "/_decrypt", "administrator", null).getJSONObject("decrypt").getString("key");
        // The plain key must be 36 characters of upper-case hex digits and hyphens; passing plain
        // as the message prints it when the match fails.
        assertTrue(plain.matches("[0-9A-F-]{36}"), plain);
        // withKey signs in with the key alone, and a live key gets HTTP 200.
        assertEquals(200, server.withKey("/api/v3/integration_keys/" + id, plain).statusCode());

        assertEquals(2000, statusCode(server.api("PUT", "/api/v3/integration_keys/_reassign", "administrator",
                "{\"ids\":[" + id + "],\"owned_by\":{\"id\":10},\"comments\":\"handover\"}")));
        // The handover to user 10 writes one notification, titled with the key's current name
        // "CI", not its first name.
        assertEquals(1, count("SELECT COUNT(*) FROM Notification WHERE USERID = 10 AND TITLE = 'Integration key \"CI\" is now yours'"));
        assertEquals(2000, statusCode(server.api("PUT", "/api/v3/integration_keys/_update_notification_settings", "hdadmin",
                "{\"is_enabled\":true,\"no_of_days\":5,\"is_notify_to_owner\":false,\"notify_technicians\":[{\"id\":2}]}")));
        JSONObject settings = server.api("GET", "/api/v3/integration_keys/_get_notification_settings", "hdadmin", null).getJSONObject("get_notification_settings");
        assertEquals(5, settings.getInt("no_of_days"));
        // The saved technician id 2 is returned with its name, administrator.
        assertEquals("administrator", settings.getJSONArray("notify_technicians").getJSONObject(0).getString("name"));

        // After the handover administrator is no longer the owner, so the delete is refused with
        // 4002, while hdadmin's delete succeeds.
        assertEquals(4002, statusCode(server.api("DELETE", "/api/v3/integration_keys/" + id, "administrator", null)));
        assertEquals(2000, statusCode(server.api("DELETE", "/api/v3/integration_keys/" + id, "hdadmin", null)));
        // Deleting only changes the status; the key can still be read and reports deleted.
        assertEquals("deleted", server.api("GET", "/api/v3/integration_keys/" + id, "hdadmin", null).getJSONObject("integration_key").getString("status"));
        HttpResponse<String> refused = server.withKey("/api/v3/integration_keys/" + id, plain);
        // The same plain key that got 200 before deletion now gets HTTP 401, with status 4001 in
        // the body.
        assertEquals(401, refused.statusCode());
        assertEquals(4001, statusCode(new JSONObject(refused.body())));

        JSONArray history = server.api("GET", "/api/v3/integration_keys/" + id + "/_history", "hdadmin", null).getJSONArray("history");
        // The two entries come in order: first the reassignment, with its comment and the new
        // owner hdadmin, then the deletion.
        assertEquals(2, history.length());
        JSONObject reassigned = history.getJSONObject(0);
        assertEquals("handover", reassigned.getString("comment"));
        assertEquals("hdadmin", reassigned.getJSONArray("fields").getJSONObject(0).getString("current_value"));
        assertEquals("deleted", history.getJSONObject(1).getJSONArray("fields").getJSONObject(0).getString("current_value"));
    }

    @Test
    void historyMadeThroughAKeyByTheSystemShowsTheKeyMasked() throws Exception {
        String id = addKey("Monitoring").getString("id");
        String plain = server.api("GET", "/api/v3/integration_keys/" + id + "/_decrypt", "administrator", null).getJSONObject("decrypt").getString("key");
        String stored = server.api("GET", "/api/v3/integration_keys/" + id, "administrator", null).getJSONObject("integration_key").getString("key");
        // Common data written on a thread that runs as no user (the system) with the key bound.
        MDHThreadLocal.setIntegrationKey(stored);
        MDHThreadLocal.setAdditionalInfo("isCommonNotification", "true");
        try {
            // Map.of gives an immutable map, so it is copied into a HashMap to hand the audit code
            // a map it can change.
            AdminAuditHistoryUtil.getInstance().populateAdminAuditHistory(List.of(new FieldDiff("name", "Monitoring", "Monitor")), null,
                    new java.util.HashMap<>(Map.of("module", "integration_key", "entityId", Long.valueOf(id), "operation", "edit")));
        } finally {
            MDHThreadLocal.clear();
        }
        // Data that is not common (isCommonData false) stays on the current helpdesk, without the key.
        MDHThreadLocal.setIntegrationKey(stored);
        try {
            AdminAuditHistoryUtil.getInstance().populateAdminAuditHistory(List.of(new FieldDiff("name", "Monitor", "Monitoring")), null,
                    AdminAuditHistoryUtil.getParamMapForAdminAudit("edit", "integration_key", Long.valueOf(id), null, null, false));
        } finally {
            MDHThreadLocal.clear();
        }
        JSONArray history = server.api("GET", "/api/v3/integration_keys/" + id + "/_history", "administrator", null).getJSONArray("history");
        JSONObject entry = history.getJSONObject(0);
        assertEquals("System", entry.getJSONObject("by").getString("name"));
        // Masking keeps characters 0 to 3 and from index 32 on. For a 36-character key, that is
        // the first four and the last four characters with "****" between them.
        assertEquals(plain.substring(0, 4) + "****" + plain.substring(32), entry.getString("key"));
        assertEquals("System", history.getJSONObject(1).getJSONObject("by").getString("name"));
        // The second entry was written without the common flag and carries no key field, though a
        // key was bound to the thread.
        assertFalse(history.getJSONObject(1).has("key"));
    }

    @Test
    void aGlobalConfigSettingAddedSinceTheOldDataIsAuditedFromNoValue() throws Exception {
        Criteria mail = new Criteria(Column.getColumn("GlobalConfig", "CATEGORY"), "OutgoingMail", 0);
        // The snapshot is taken before PORT exists, so it holds only the SERVER row from start.
        DataObject before = DataAccess.get("GlobalConfig", mail);
        GlobalConfigUtil.getInstance().addOrUpdateGlobalConfig("PORT", "OutgoingMail", "25");
        // The JSON maps the audit names server and port to their category and name pairs, the two
        // settings compared between the snapshots.
        List<FieldDiff> diffs = AdminAuditHistoryUtil.getFieldDiffForNonEntities(before, DataAccess.get("GlobalConfig", mail), AdminAuditHistoryUtil.getJsonForGlobalConfig(
                new JSONObject().put("server", new JSONArray().put("OutgoingMail").put("SERVER")).put("port", new JSONArray().put("OutgoingMail").put("PORT"))));
        // Each diff is formatted as "name: old -> new". SERVER is unchanged, so the list has one
        // entry: port, going from no value to 25.
        assertEquals("[port: null -> 25]", diffs.stream().map(d -> d.getFieldOrColName() + ": " + d.getOldValue() + " -> " + d.getNewValue()).toList().toString());
    }

    @Test
    void aDeletedKeyCannotBeDecryptedUpdatedOrDeletedAgain() throws Exception {
        String id = addKey("Old").getString("id");
        server.api("DELETE", "/api/v3/integration_keys/" + id, "administrator", null);
        // Once deleted, decrypt, update and a repeated delete are all refused with 11002.
        assertEquals(11002, statusCode(server.api("GET", "/api/v3/integration_keys/" + id + "/_decrypt", "administrator", null)));
        assertEquals(11002, statusCode(server.api("PUT", "/api/v3/integration_keys/" + id, "administrator", "{\"integration_key\":{\"name\":\"New\"}}")));
        assertEquals(11002, statusCode(server.api("DELETE", "/api/v3/integration_keys/" + id, "administrator", null)));
    }

    @Test
    void unknownAndExpiredKeysDoNotSignIn() throws Exception {
        assertEquals(401, server.withKey("/api/v3/integration_keys", "NO-SUCH-KEY").statusCode());
        // The key row is inserted directly, encrypted with CryptoUtil and owned by user 2.
        // VALIDITY is in milliseconds and set one second in the past, so the key has already
        // expired.
        RelationalAPI.getInstance().execute("INSERT INTO IntegrationKeyDefinition (NAME, INTEGRATIONKEY, TECHNICIANID, VALIDITY) VALUES ('Expired', '"
                + CryptoUtil.encrypt("EXPIRED-KEY") + "', 2, " + (System.currentTimeMillis() - 1000) + ")");
        assertEquals(401, server.withKey("/api/v3/integration_keys", "EXPIRED-KEY").statusCode());
    }

    @Test
    void aKeyNeedsRolesWithAtMostOneAdminRoleAndOneThatIsNotRestricted() throws Exception {
        // count here returns the role's ROLEID, not a number of rows.
        long sdReport = count("SELECT ROLEID FROM Role WHERE ROLENAME = 'SDReport'");
        long zia = count("SELECT ROLEID FROM Role WHERE ROLENAME = 'ZiaVerifier'");
        // Four role lists are tried: an empty list, role 4 given twice, SDReport alone, and role 4
        // with ZiaVerifier.
        for (String roles : new String[]{"[]", "[{\"id\":4},{\"id\":4}]", "[{\"id\":" + sdReport + "}]", "[{\"id\":4},{\"id\":" + zia + "}]"}) {
            JSONObject response = server.api("POST", "/api/v3/integration_keys", "administrator", "{\"integration_key\":{\"name\":\"K\",\"roles\":" + roles + "}}");
            // Only the empty list gets 4012 and the other three get 4001; the roles string is the
            // assertion message, so a failure names the list.
            assertEquals(roles.equals("[]") ? 4012 : 4001, statusCode(response), roles);
        }
    }
}
