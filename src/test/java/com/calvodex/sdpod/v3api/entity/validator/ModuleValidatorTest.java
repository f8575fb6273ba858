/*
 * Checks through the v3 API how custom modules are added and renamed by an administrator, and
 * refused for a technician, for duplicate names or for shared additional fields. post sends
 * lenient JSON text as administrator, module builds the body with plural and display plural names
 * formed by adding "s", and fieldsAt reads the fields of the first message of a failed response.
 * The tests share one server, so they use distinct module names and the UDF columns UDF_CHAR1 and
 * UDF_CHAR2.
 */
package com.calvodex.sdpod.v3api.entity.validator;

import static com.calvodex.test.TestServer.statusCode;
import static org.junit.jupiter.api.Assertions.*;

import com.calvodex.test.TestServer;

import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModuleValidatorTest {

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

    static JSONObject post(String plural, String name, String input) throws Exception {
        return server.api("POST", "/api/v3/" + plural, "administrator", "{" + name + ": " + input + "}");
    }

    static String module(String name, String display, String more) {
        // more is appended raw inside the object, so it must be empty or start with a comma.
        return "{name: '" + name + "', api_plural_name: '" + name + "s', display_name: '" + display + "', display_plural_name: '" + display + "s'" + more + "}";
    }

    static String fieldsAt(JSONObject failure) {
        return failure.getJSONArray("response_status").getJSONObject(0).getJSONArray("messages").getJSONObject(0).getJSONArray("fields").toString();
    }

    @Test
    void anAdministratorAddsAndUpdatesACustomModuleWhoseRecordsAreReachableAtOnce() throws Exception {
        String field = post("udf_fields", "udf_field", "{name: 'udf_sline_tag', table_name: 'CustomModuleInstance', column_name: 'UDF_CHAR1'}")
                .getJSONObject("udf_field").getString("id");
        // call returns the raw HTTP response; a technician is refused with 403.
        assertEquals(403, server.call("POST", "/api/v3/custom_modules", "technician", "{custom_module: " + module("tracker", "Tracker", "") + "}").statusCode());
        JSONObject added = post("custom_modules", "custom_module", module("tracker", "Tracker", ", fields: [{id: " + field + "}]")).getJSONObject("custom_module");
        // The module validator's prefix hook gives no prefix, so the api names stay as given.
        assertEquals("tracker", added.getString("name"));
        assertEquals("custom_module", added.getJSONObject("category").getString("name"));
        // Records of the new module are reachable under its plural name right after it is added.
        assertEquals(2000, statusCode(server.api("GET", "/api/v3/trackers", "administrator", null)));

        String id = added.getString("id");
        JSONObject updated = server.api("PUT", "/api/v3/custom_modules/" + id, "administrator",
                "{custom_module: {api_plural_name: 'tracked_items', display_name: 'Tracked item', fields: [{id: " + field + "}]}}");
        assertEquals("Tracked item", updated.getJSONObject("custom_module").getString("display_name"));
        // The body key stays tracker, the unchanged name, while the path uses the new plural.
        assertEquals(2000, statusCode(server.api("POST", "/api/v3/tracked_items", "administrator", "{tracker: {title: 'first'}}")));
        // The old plural is refused afterwards with 4007.
        assertEquals(4007, statusCode(server.api("GET", "/api/v3/trackers", "administrator", null)));
    }

    @Test
    void apiAndDisplayNamesMustBeUnique() throws Exception {
        assertEquals(2000, statusCode(post("custom_modules", "custom_module", module("contract", "Contract", ""))));
        // Same name with another display name: 4008, naming name.
        JSONObject sameName = post("custom_modules", "custom_module", module("contract", "Agreement", ""));
        assertEquals(4008, statusCode(sameName));
        assertEquals("[\"name\"]", fieldsAt(sameName));
        // Same display name with another name: 4008, naming display_name.
        JSONObject sameDisplayName = post("custom_modules", "custom_module", module("agreement", "Contract", ""));
        assertEquals(4008, statusCode(sameDisplayName));
        assertEquals("[\"display_name\"]", fieldsAt(sameDisplayName));
    }

    @Test
    void anAdditionalFieldOfAnotherModuleIsRefusedWhenTheCategoryDoesNotShareFields() throws Exception {
        String udf = post("udf_fields", "udf_field", "{name: 'udf_sline_vendor', table_name: 'CustomModuleInstance', column_name: 'UDF_CHAR2'}")
                .getJSONObject("udf_field").getString("id");
        // is_udf false makes this field map a built-in column, NAME.
        String builtIn = post("udf_fields", "udf_field", "{name: 'owner', table_name: 'CustomModuleInstance', column_name: 'NAME', is_udf: false}")
                .getJSONObject("udf_field").getString("id");
        assertEquals(2000, statusCode(post("custom_modules", "custom_module", module("license", "License", ", fields: [{id: " + udf + "}, {id: " + builtIn + "}]"))));
        // The additional field already used by license is refused for warranty on fields; the next
        // line shows the built-in field alone is accepted.
        JSONObject shared = post("custom_modules", "custom_module", module("warranty", "Warranty", ", fields: [{id: " + udf + "}, {id: " + builtIn + "}]"));
        assertEquals(4001, statusCode(shared));
        assertEquals("[\"fields\"]", fieldsAt(shared));
        assertEquals(2000, statusCode(post("custom_modules", "custom_module", module("warranty", "Warranty", ", fields: [{id: " + builtIn + "}]"))));
    }
}
