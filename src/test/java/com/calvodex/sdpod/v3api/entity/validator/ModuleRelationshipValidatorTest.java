/*
 * Checks through the v3 API how relationships between custom modules are created, read from either
 * side, used to associate records and refused. One association type, Hosts with the inverse name
 * Hosted on, is added before all tests and shared; each test creates its own custom modules under
 * distinct names, since all tests share one server. The helpers build lenient JSON text, with
 * unquoted keys and single quotes, by concatenation. Refusals are checked by status code, or by
 * the fields or text of the first message of the first response status.
 */
package com.calvodex.sdpod.v3api.entity.validator;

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

class ModuleRelationshipValidatorTest {

    @TempDir
    static Path home;
    static TestServer server;
    /**
     * Id of the shared Hosts association type.
     */
    static String hosts;

    @BeforeAll
    static void start() throws Exception {
        server = TestServer.start(home);
        hosts = add("association_types", "association_type", "{name: 'Hosts', inverse_name: 'Hosted on'}");
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    static String add(String plural, String name, String input) throws Exception {
        // Posts as administrator and returns the new record's id, read under the singular name
        // from the response.
        return server.api("POST", "/api/v3/" + plural, "administrator", "{" + name + ": " + input + "}").getJSONObject(name).getString("id");
    }

    static String module(String name) throws Exception {
        // Builds a custom module whose plural names add "s", with can_associate true so it may
        // take part in relationships.
        return add("custom_modules", "custom_module", "{name: '" + name + "', api_plural_name: '" + name + "s', display_name: '" + name
                + "', display_plural_name: '" + name + "s', can_associate: true}");
    }

    /** Adds a relationship named <prefix>_src(s) / <prefix>_dst(s). */
    static JSONObject relate(String source, String destination, String prefix, String type, String more) throws Exception {
        // more is appended raw inside the object, so it must be empty or start with a comma.
        return server.api("POST", "/api/v3/module_relationships", "administrator", "{module_relationship: {source_module: {id: " + source
                + "}, destination_module: {id: " + destination + "}, association_type: {id: " + type + "}, source_api_name: '" + prefix
                + "_src', source_api_plural_name: '" + prefix + "_srcs', destination_api_name: '" + prefix + "_dst', destination_api_plural_name: '"
                + prefix + "_dsts'" + more + "}}");
    }

    static JSONObject message(JSONObject failure) {
        // Takes the first message of the first response status of a failed call.
        return failure.getJSONArray("response_status").getJSONObject(0).getJSONArray("messages").getJSONObject(0);
    }

    @Test
    void anInverseDefinitionIsStoredSwappedAndSeenFromEachModulesSideWithItsFilterNames() throws Exception {
        String srv = module("node"), app = module("service");
        // Posted from app to srv with is_inverse; the response shows it stored swapped, with srv
        // as source and source_api_name h_dst.
        JSONObject added = relate(app, srv, "h", hosts, ", is_inverse: true, destination_filter: [{name: 'owner'}]").getJSONObject("module_relationship");
        assertEquals(srv, added.getJSONObject("source_module").getString("id"));
        assertEquals("h_dst", added.getString("source_api_name"));
        String path = "/module_relationships/" + added.getString("id");
        // Seen from srv, the owner filter given as destination_filter appears as source_filter
        // with display name Owner.
        JSONObject fromServer = server.api("GET", "/api/v3/custom_modules/" + srv + path, "administrator", null).getJSONObject("module_relationship");
        assertEquals(srv, fromServer.getJSONObject("created_in").getString("id"));
        assertEquals("Owner", fromServer.getJSONArray("source_filter").getJSONObject(0).getString("display_name"));
        assertTrue(fromServer.getBoolean("is_custom"));
        assertFalse(fromServer.getBoolean("is_self_association"));
        // Seen from app, the same single relationship turns back round: app is source and the
        // filter is on the destination side.
        JSONArray fromApp = server.api("GET", "/api/v3/custom_modules/" + app + "/module_relationships", "administrator", null).getJSONArray("module_relationships");
        assertEquals(1, fromApp.length());
        assertEquals(app, fromApp.getJSONObject(0).getJSONObject("source_module").getString("id"));
        assertEquals(app, fromApp.getJSONObject(0).getJSONObject("created_in").getString("id"));
        assertEquals("Owner", fromApp.getJSONObject(0).getJSONArray("destination_filter").getJSONObject(0).getString("display_name"));
        // A module in no relationship lists none.
        assertEquals(0, server.api("GET", "/api/v3/custom_modules/" + module("scanner") + "/module_relationships", "administrator", null)
                .getJSONArray("module_relationships").length());
    }

    @Test
    void recordsOfRelatedModulesAreAssociatedAndListedFromEitherRecordsSide() throws Exception {
        String db = module("database"), cluster = module("cluster");
        // Relates database to cluster, giving the api names r_src, r_srcs, r_dst and r_dsts.
        relate(db, cluster, "r", hosts, "");
        String orders = add("databases", "database", "{title: 'orders'}"), east = add("clusters", "cluster", "{title: 'east'}");
        // Associates orders with east through the destination plural name under the source record.
        assertEquals(2000, statusCode(server.api("POST", "/api/v3/databases/" + orders + "/r_dsts", "administrator", "{r_dst: {destination: {id: " + east + "}}}")));
        JSONObject fromDb = server.api("GET", "/api/v3/databases/" + orders + "/r_dsts", "administrator", null).getJSONArray("r_dsts").getJSONObject(0);
        assertEquals(east, fromDb.getJSONObject("destination").getString("id"));
        assertEquals(cluster, fromDb.getJSONObject("destination").getJSONObject("entity").getString("id"));
        assertEquals("Hosts", fromDb.getJSONObject("association_type").getString("name"));
        // A listing from the database side holds the far record only, under destination.
        assertFalse(fromDb.has("source"));
        // From the cluster side the source plural name is used, the database record still appears
        // as destination and the type reads by its inverse name.
        JSONObject fromCluster = server.api("GET", "/api/v3/clusters/" + east + "/r_srcs", "administrator", null).getJSONArray("r_srcs").getJSONObject(0);
        assertEquals(orders, fromCluster.getJSONObject("destination").getString("id"));
        assertEquals("database", fromCluster.getJSONObject("destination").getJSONObject("entity").getString("name"));
        assertEquals("Hosted on", fromCluster.getJSONObject("association_type").getString("name"));
        // A record of another module is no destination of the relationship.
        assertEquals(4001, statusCode(server.api("POST", "/api/v3/databases/" + orders + "/r_dsts", "administrator", "{r_dst: {destination: {id: " + orders + "}}}")));
    }

    @Test
    void namesCountsModulesFiltersAndFieldSharingAreChecked() throws Exception {
        String disk = module("disk"), volume = module("volume");
        String uses = add("association_types", "association_type", "{name: 'Uses'}"), backs = add("association_types", "association_type", "{name: 'Backs'}");
        // Equal source_api_name and source_api_plural_name are refused, naming only the plural
        // field.
        JSONObject samePlural = server.api("POST", "/api/v3/module_relationships", "administrator", "{module_relationship: {source_module: {id: " + disk
                + "}, destination_module: {id: " + volume + "}, association_type: {id: " + hosts + "}, source_api_name: 'x', source_api_plural_name: 'x', "
                + "destination_api_name: 'y', destination_api_plural_name: 'ys'}}");
        assertEquals("[\"source_api_plural_name\"]", message(samePlural).getJSONArray("fields").toString());
        String first = relate(disk, volume, "d1", hosts, "").getJSONObject("module_relationship").getString("id");
        // Reusing prefix d1 between the same modules is refused on source_api_name even with
        // another type.
        assertEquals("[\"source_api_name\"]", message(relate(disk, volume, "d1", uses, "")).getJSONArray("fields").toString());
        // The same modules and type again, under new names, is refused naming all three.
        assertEquals("[\"source_module\",\"destination_module\",\"association_type\"]", message(relate(disk, volume, "d2", hosts, "")).getJSONArray("fields").toString());
        // The reverse direction, with another type and prefix, is accepted.
        assertEquals(2000, statusCode(relate(volume, disk, "d2", uses, "")));
        // Two relationships already exceed a lowered limit of one.
        RelationalAPI.getInstance().execute("UPDATE GlobalConfig SET PARAMVALUE = '1' WHERE PARAMETER = 'MAX_ENTITY_ASSOCIATION'");
        // 4018 is the code for exceeding MAX_ENTITY_ASSOCIATION.
        assertEquals(4018, statusCode(relate(disk, volume, "d3", backs, "")));
        // Raises the limit to 5 so that the following calls fail for their own reasons, not for
        // the count.
        RelationalAPI.getInstance().execute("UPDATE GlobalConfig SET PARAMVALUE = '5' WHERE PARAMETER = 'MAX_ENTITY_ASSOCIATION'");

        // A filter named title is refused on source_filter.
        assertEquals("[\"source_filter\"]", message(relate(disk, volume, "d4", backs, ", source_filter: [{name: 'title'}]")).getJSONArray("fields").toString());
        // Added without can_associate, so as a source it is refused on source_module.
        String plain = add("custom_modules", "custom_module", "{name: 'tape', api_plural_name: 'tapes', display_name: 'tape', display_plural_name: 'tapes'}");
        assertEquals("[\"source_module\"]", message(relate(plain, volume, "d5", hosts, "")).getJSONArray("fields").toString());
        // Lets entity 1 associate, so that the refusal below comes from its category differing
        // from a custom module's.
        RelationalAPI.getInstance().execute("UPDATE EntityDefinition SET CAN_ASSOCIATE = TRUE WHERE ENTITY_ID = 1");
        assertEquals("Modules of different categories cannot be related.", message(relate(disk, "1", "d6", hosts, "")).getString("message"));

        // Adds a field in category 6 on the CustomModuleInstance table, column UDF_CHAR2.
        String field = add("udf_fields", "udf_field", "{name: 'udf_sline_size', table_name: 'CustomModuleInstance', column_name: 'UDF_CHAR2', category: {id: 6}}");
        // Giving that field to an existing relationship is refused on fields.
        JSONObject shared = server.api("PUT", "/api/v3/module_relationships/" + first, "administrator", "{module_relationship: {fields: [{id: " + field + "}]}}");
        assertEquals("[\"fields\"]", message(shared).getJSONArray("fields").toString());
    }
}
