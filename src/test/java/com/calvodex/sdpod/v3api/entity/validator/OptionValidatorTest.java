/*
 * Checks the rules for options of pick fields through the v3 options API. field adds a pick field
 * in category 6 on the CustomModuleInstance table and returns its id, option posts an option under
 * a field, and failedField reads the fields of the first message of a failed response. The two
 * tests use different columns, UDF_CHAR1 and UDF_CHAR2, on one shared server.
 */
package com.calvodex.sdpod.v3api.entity.validator;

import static com.calvodex.test.TestServer.statusCode;
import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.db.api.RelationalAPI;
import com.calvodex.test.TestServer;

import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OptionValidatorTest {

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

    static String field(String name, String column, String more) throws Exception {
        // more is appended raw inside the object, so it must be empty or start with a comma.
        return server.api("POST", "/api/v3/udf_fields", "administrator", "{udf_field: {name: '" + name + "', field_type: 'pick', table_name: "
                + "'CustomModuleInstance', column_name: '" + column + "', category: {id: 6}" + more + "}}").getJSONObject("udf_field").getString("id");
    }

    static JSONObject option(String field, String input) throws Exception {
        return server.api("POST", "/api/v3/udf_fields/" + field + "/options", "administrator", "{option: {" + input + "}}");
    }

    static String failedField(JSONObject failure) {
        return failure.getJSONArray("response_status").getJSONObject(0).getJSONArray("messages").getJSONObject(0).getJSONArray("fields").toString();
    }

    @Test
    void optionsAreAddedAndUpdatedWithinTheFieldsRules() throws Exception {
        String os = field("udf_pick_os", "UDF_CHAR1", "");
        JSONObject linux = option(os, "name: 'Linux'").getJSONObject("option");
        assertEquals(os, linux.getJSONObject("field").getString("id"));
        // A name differing from Linux only by case is refused, naming name and field.
        assertEquals("[\"name\",\"field\"]", failedField(option(os, "name: 'linux'")));
        assertEquals(2000, statusCode(server.api("PUT", "/api/v3/udf_fields/" + os + "/options/" + linux.getString("id"), "administrator",
                "{option: {name: 'GNU Linux'}}")));
        // A field without options_has_image refuses pictures with 17004; additional attributes
        // without a configuration get 17000.
        assertEquals(17004, statusCode(option(os, "name: 'Mac', pictures: [{id: 1}]")));
        assertEquals(17000, statusCode(option(os, "name: 'Mac', additional_attributes: {code: 1}")));
        // A 150-character name is refused on name.
        assertEquals("[\"name\"]", failedField(option(os, "name: '" + "x".repeat(150) + "'")));
        // Adds 99 options os1 to os99 directly; with GNU Linux the field holds 100, and the next
        // option is refused with 17005.
        RelationalAPI.getInstance().execute("INSERT INTO UDFOptions (FIELD_ID, NAME) SELECT " + os + ", 'os' || X FROM SYSTEM_RANGE(1, 99)");
        assertEquals(17005, statusCode(option(os, "name: 'Mac'")));
    }

    @Test
    void theAdditionalAttributesFollowTheFieldsAttributeConfiguration() throws Exception {
        // Options of this field may carry images and must carry a code attribute of type long.
        String color = field("udf_pick_color", "UDF_CHAR2", ", options_has_image: true, options_additional_attribute_config: {code: {type: 'long', mandatory: true}}");
        // The code '7', sent as a string, is accepted for the long type.
        assertEquals(2000, statusCode(option(color, "name: 'Red', pictures: [{id: 1}], additional_attributes: {code: '7'}")));
        // A missing mandatory attribute gets 17001; a value not readable as long gets 17002.
        assertEquals(17001, statusCode(option(color, "name: 'Blue', additional_attributes: {}")));
        assertEquals(17002, statusCode(option(color, "name: 'Blue', additional_attributes: {code: 'navy'}")));
    }
}
