/*
 * Tests custom modules built at run time: records kept per module, a parent module listing its
 * child's records, merged metadata, mandatory and unique layout fields, association fields,
 * per-module permissions and unknown modules. start builds a fixture that every test shares. It
 * creates a single-line custom field and a 'server' module with a default layout, whose General
 * section makes title mandatory and primary and the serial unique. It then creates a 'web_server'
 * sub-entity module whose parent is server, with its own layout and Web section. Section paths
 * come from SectionHandlerTest.sections. Records pile up on one server with no cleanup, so each
 * test uses a serial value that differs from the others, since the serial must be unique.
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

class DynamicEntityHandlerTest {

    @TempDir
    static Path home;
    static TestServer server;
    /**
     * Id of the 'server' module. Tests use it as the expected parent id in metadata and as the
     * ref_module of the association field.
     */
    static String serverModule;

    @BeforeAll
    static void start() throws Exception {
        server = TestServer.start(home);
        // The field is stored in column UDF_CHAR1 of CustomModuleInstance, and records refer to it
        // under udf_fields by its name udf_sline_serial.
        String serial = add("udf_fields", "udf_field", "{name: 'udf_sline_serial', display_name: 'Serial', field_type: 'sline', "
                + "table_name: 'CustomModuleInstance', column_name: 'UDF_CHAR1', category: {id: 6}}");
        String layout = add("layouts", "layout", "{name: 'Server layout', is_default: true}");
        // The module takes the serial field and the layout by id, so both must be created before
        // this call.
        serverModule = add("custom_modules", "custom_module", "{name: 'server', api_plural_name: 'servers', display_name: 'Host', "
                + "display_plural_name: 'Hosts', fields: [{id: " + serial + "}], layouts: [{id: " + layout + "}]}");
        // General is placed at row 2. The metadata test still expects it first and at row 1 when
        // the layout is read through web_servers.
        add(SectionHandlerTest.sections(serverModule, layout), "section", "{name: 'General', entity: {id: " + serverModule
                + "}, position: {row: 2}, layouts: [{id: " + layout + "}], "
                + "fields: [{name: 'title', mandatory: true, primary: true}, {name: 'udf_sline_serial', unique: true}]}");
        String webLayout = add("layouts", "layout", "{name: 'Web server layout', is_default: true}");
        String webModule = add("custom_modules", "custom_module", "{name: 'web_server', api_plural_name: 'web_servers', display_name: 'Web server', "
                + "display_plural_name: 'Web servers', parent: {id: " + serverModule + "}, entity_type: 'sub_entity', layouts: [{id: " + webLayout + "}]}");
        // The Web section is at row 1 and adds only description to the web_server layout.
        add(SectionHandlerTest.sections(webModule, webLayout), "section", "{name: 'Web', entity: {name: 'web_server', id: 2}, "
                + "position: {row: 1}, layouts: [{id: " + webLayout + "}], fields: [{name: 'description'}]}");
    }

    /** Adds the record as the administrator; its id. */
    static String add(String plural, String name, String input) throws Exception {
        // Wraps input under name and returns the new record's id. If the add is refused, the
        // response has no name object and getJSONObject throws JSONException, so the caller fails
        // on this line and not at an assertion.
        return server.api("POST", "/api/v3/" + plural, "administrator", "{" + name + ": " + input + "}").getJSONObject(name).getString("id");
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    @Test
    void recordsAreKeptPerModuleAndListedWithThoseOfChildModulesWithTheMergedMetadata() throws Exception {
        String db = add("servers", "server", "{title: 'db1', udf_fields: {udf_sline_serial: 'SN-1'}}");
        String www = add("web_servers", "web_server", "{title: 'www', udf_fields: {udf_sline_serial: 'SN-2'}}");
        JSONObject record = server.api("GET", "/api/v3/servers/" + db, "administrator", null).getJSONObject("server");
        assertEquals("SN-1", record.getJSONObject("udf_fields").getString("udf_sline_serial"));
        // row_count 100 asks for up to 100 rows, which leaves room for the server records that
        // other tests add.
        String servers = server.api("GET", "/api/v3/servers", "administrator", "{list_info: {row_count: 100}}").getJSONArray("servers").toString();
        // Both titles are matched as substrings of the serialized array, so order does not matter;
        // www shows that a parent module's list also holds its child's records.
        assertTrue(servers.contains("\"title\":\"db1\"") && servers.contains("\"title\":\"www\""));
        JSONArray web = server.api("GET", "/api/v3/web_servers", "administrator", null).getJSONArray("web_servers");
        // Only www is listed under web_servers, so a child module's list holds none of its
        // parent's records.
        assertEquals(1, web.length());
        assertEquals(www, web.getJSONObject(0).getString("id"));
        // db is a record of the parent module, so it cannot be reached through the child's path
        // and gives 4007.
        assertEquals(4007, statusCode(server.api("GET", "/api/v3/web_servers/" + db, "administrator", null)));
        JSONArray allowed = server.api("GET", "/api/v3/web_servers/_allowed_values_for_fields", "administrator",
                "{fields: ['udf_fields'], context: 'all_fields'}").getJSONObject("allowed_values_for_fields").getJSONArray("udf_fields");
        // The category shares no fields, so only the fields of the module and its parents are offered.
        assertEquals(1, allowed.length());
        assertEquals("udf_sline_serial", allowed.getJSONObject(0).getString("name"));

        JSONObject metadata = server.api("GET", "/api/v3/web_servers/_metadata", "administrator", null).getJSONObject("metadata");
        assertEquals("Web server", metadata.getJSONObject("module_details").getString("display_name"));
        // module_details has no layouts key; the layout comes separately under layout.
        assertFalse(metadata.getJSONObject("module_details").has("layouts"));
        // metainfo.parents holds the id of the parent module created in start.
        assertEquals(serverModule, metadata.getJSONObject("metainfo").getJSONObject("parents").getString("id"));
        assertTrue(metadata.getJSONObject("metainfo").getJSONObject("fields").has("udf_sline_serial"));
        JSONArray sections = metadata.getJSONObject("layout").getJSONArray("sections");
        // The General section, created at row 2, is expected first and at row 1, with a second
        // section at row 2.
        assertEquals("General", sections.getJSONObject(0).getString("name"));
        assertEquals(1, sections.getJSONObject(0).getJSONObject("position").getInt("row"));
        assertEquals(2, sections.getJSONObject(1).getJSONObject("position").getInt("row"));
    }

    @Test
    void theLayoutsMandatoryAndUniqueFieldsAreEnforced() throws Exception {
        // The serial alone is not enough: title is mandatory in the General section, so the add is
        // refused with 4012 and title is the field named.
        JSONObject noTitle = server.api("POST", "/api/v3/servers", "administrator", "{server: {udf_fields: {udf_sline_serial: 'SN-7'}}}");
        assertEquals(4012, statusCode(noTitle));
        assertEquals("title", noTitle.getJSONArray("response_status").getJSONObject(0).getJSONArray("messages").getJSONObject(0).getJSONArray("fields").getString(0));
        add("servers", "server", "{title: 'app1', udf_fields: {udf_sline_serial: 'SN-8'}}");
        // SN-8 is already taken by app1 and the serial is unique, so the second add is refused
        // with 4008.
        assertEquals(4008, statusCode(server.api("POST", "/api/v3/servers", "administrator", "{server: {title: 'app2', udf_fields: {udf_sline_serial: 'SN-8'}}}")));
    }

    @Test
    void anAssociationFieldTakesOnlyRecordsOfTheModuleItRefersTo() throws Exception {
        // The association field is stored in UDF_LONG1 and refers to the server module through
        // ref_module.
        String hostField = add("udf_fields", "udf_field", "{name: 'assoc_host', field_type: 'assoc', table_name: 'CustomModuleInstance', "
                + "column_name: 'UDF_LONG1', category: {id: 6}, ref_module: {id: " + serverModule + "}}");
        add("custom_modules", "custom_module", "{name: 'application', api_plural_name: 'applications', display_name: 'Application', "
                + "display_plural_name: 'Applications', fields: [{id: " + hostField + "}]}");
        String host = add("servers", "server", "{title: 'host', udf_fields: {udf_sline_serial: 'SN-9'}}");
        String app = add("applications", "application", "{title: 'crm', udf_fields: {assoc_host: {id: " + host + "}}}");
        // app is a record of the applications module, not of servers, so using it as assoc_host is
        // refused with 4001 and the message below.
        JSONObject otherModule = server.api("POST", "/api/v3/applications", "administrator", "{application: {title: 'erp', udf_fields: {assoc_host: {id: " + app + "}}}}");
        assertEquals(4001, statusCode(otherModule));
        assertEquals("The record is not a record of the associated module.",
                otherModule.getJSONArray("response_status").getJSONObject(0).getJSONArray("messages").getJSONObject(0).getString("message"));
    }

    @Test
    void theModulesPermissionLimitsWhoMayWorkOnItsRecords() throws Exception {
        String module = add("custom_modules", "custom_module", "{name: 'vault', api_plural_name: 'vaults', display_name: 'Vault', display_plural_name: 'Vaults'}");
        assertEquals(2000, statusCode(server.api("POST", "/api/v3/vaults", "technician", "{vault: {title: 'v1'}}")));
        // The permission row is written straight into ModuleConfiguration after a technician has
        // already added a record. Its ADD list names only SDAdmin.
        RelationalAPI.getInstance().execute("INSERT INTO ModuleConfiguration (ENTITY_ID, NAME, CONFIG_VALUE) VALUES (" + module + ", 'permission', '{\"ADD\": [\"SDAdmin\"]}')");
        // server.call exposes the raw HTTP status, so the refused add shows up as 403 and not as
        // an API status in the body.
        assertEquals(403, server.call("POST", "/api/v3/vaults", "technician", "{vault: {title: 'v2'}}").statusCode());
        // Listing still succeeds for the technician, since the configured limit covers only ADD.
        assertEquals(2000, statusCode(server.api("GET", "/api/v3/vaults", "technician", null)));
    }

    @Test
    void anUnknownModuleHasNoRecords() throws Exception {
        assertEquals(4007, statusCode(server.api("GET", "/api/v3/printers", "administrator", null)));
        // No module created here has id 999, so creating one with that parent is refused with
        // 4001.
        assertEquals(4001, statusCode(server.api("POST", "/api/v3/custom_modules", "administrator", "{custom_module: {name: 'printer', "
                + "api_plural_name: 'printers', display_name: 'Printer', display_plural_name: 'Printers', parent: {id: 999}}}")));
        // The refused creation leaves no printers module behind; the path still gives 4007.
        assertEquals(4007, statusCode(server.api("GET", "/api/v3/printers", "administrator", null)));
    }
}
