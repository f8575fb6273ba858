/*
 * Checks the typed accessors of CIType and LoginConfigBean against rows inserted directly into a
 * test server's database, plus one API round trip for CI types. CIType beans are loaded by id
 * through the entity's DefaultEntityHandler, and the test reads parent, category and flag values
 * from them, then builds one from its setters and reads it back. LoginConfigBean finds its row id
 * from the category and parameter it holds, and gives a history module name for an id.
 */
package com.calvodex.sdpod.v3api.bean;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.db.api.RelationalAPI;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.handlerimpl.DefaultEntityHandler;
import com.calvodex.test.TestServer;

import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TypedBeansTest {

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
    void ciTypeAccessorsReadAStoredType() throws Exception {
        // Row 1 is the parent; row 2 leaves CAN_ASSOCIATE and DESCRIPTION unset, which the asserts
        // below read as false and null.
        RelationalAPI.getInstance().execute("INSERT INTO CIType (CITYPEID, NAME, DISPLAY_NAME, ICON, IS_DEFAULT, CAN_ASSOCIATE, CATEGORY_ID) VALUES (1, 'ci_server', 'Server', 'server.png', TRUE, TRUE, 5)");
        RelationalAPI.getInstance().execute("INSERT INTO CIType (CITYPEID, NAME, API_PLURAL_NAME, DISPLAY_NAME, PARENT_ID, CATEGORY_ID) VALUES (2, 'ci_windows_server', 'ci_windows_servers', 'Windows Server', 1, 5)");
        CIType windows = (CIType) ((DefaultEntityHandler) Entity.getByName(CIType.ENTITY_NAME).getHandlerInstance()).get(2L);
        assertEquals(2L, windows.getId());
        assertEquals("ci_windows_servers", windows.getAPIPluralName());
        // getParent gives the parent as a CIType, here row 1 by PARENT_ID.
        assertEquals("ci_server", windows.getParent().getName());
        assertEquals(1L, windows.getParentId());
        assertEquals(5L, windows.getCategoryId());
        assertFalse(windows.canAssociate());
        assertNull(windows.getDescription());
        CIType server = windows.getParent();
        assertEquals(1L, server.getId());
        CIType stored = (CIType) ((DefaultEntityHandler) Entity.getByName(CIType.ENTITY_NAME).getHandlerInstance()).get(1L);
        assertEquals("server.png", stored.getICON());
        assertTrue(stored.isDefault());
        // Built by its setters, a type reads back as one loaded.
        CIType built = CIType.getNewBeanObject().setParent(new JSONObject().put("id", "1").put("name", "ci_server")).setCategory(new JSONObject().put("id", "5"));
        assertEquals("ci_server", built.getParent().getName());
        assertEquals(1L, built.getParentId());
        assertEquals(5L, built.getCategoryId());
    }

    @Test
    void anIdSentAsANumberIsHeldAsAString() throws Exception {
        // Generated ids restart at 10, clear of rows 1 and 2 inserted by the other test.
        RelationalAPI.getInstance().execute("ALTER TABLE CIType ALTER COLUMN CITYPEID RESTART WITH 10");
        JSONObject added = server.api("POST", "/api/v3/ci_types", "administrator", "{\"ci_type\": {\"id\": 4, \"name\": \"ci_router\"}}");
        assertEquals(2000, TestServer.statusCode(added), added.toString());
        // In org.json getString throws on a non-string value, so this also checks that the id
        // comes back as a string although the request sent the number 4.
        String id = added.getJSONObject("ci_type").getString("id");
        // The id is sent unquoted, as a number, in the update body as well.
        JSONObject updated = server.api("PUT", "/api/v3/ci_types/" + id, "administrator", "{\"ci_type\": {\"id\": " + id + ", \"name\": \"ci_switch\"}}");
        assertEquals(2000, TestServer.statusCode(updated), updated.toString());
        assertEquals("ci_switch", updated.getJSONObject("ci_type").getString("name"));
    }

    @Test
    void loginConfigBeanFindsItsRowAndHistoryName() throws Exception {
        LoginConfigBean bean = new LoginConfigBean();
        bean.put("category", "OAUTH_SSO").put("parameter", "ENABLED");
        // Expects the stored row with category OAUTH_SSO and parameter ENABLED to have id 2.
        assertEquals(2L, bean.getId());
        assertEquals("oauth_sso_enabled", LoginConfigBean.getHistoryModuleName(2L));
        assertEquals("collapse_login_form", LoginConfigBean.getHistoryModuleName(1L));
        RelationalAPI.getInstance().execute("INSERT INTO LoginConfig (LOGINCONFIGID, CATEGORY, PARAMETER, PARAMVALUE) VALUES (3, 'LOGIN', 'MAX_ATTEMPTS', '5')");
        // For a row added here, the expected name is the category and parameter lower-cased and
        // joined by an underscore: LOGIN and MAX_ATTEMPTS give login_max_attempts.
        assertEquals("login_max_attempts", LoginConfigBean.getHistoryModuleName(3L));
        bean.put("parameter", "UNKNOWN");
        // No row matches the changed parameter, so the id is null.
        assertNull(bean.getId());
    }
}
