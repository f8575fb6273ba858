/*
 * Checks through the v3 request API that a request template decides which request fields are
 * accepted, filled in and returned, and which roles may set them. One server serves the whole
 * class from a JUnit temporary directory. start creates the 'Printer' template once and keeps its
 * id in quick, and add splices that id into every new request, so both tests depend on start
 * having run. Failures are inspected with failedField.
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

class TemplatingEntityValidatorTest {

    @TempDir
    static Path home;
    static TestServer server;
    /**
     * Id of the 'Printer' template. start sets it once and add reads it, so it stays null until
     * start has run.
     */
    static String quick;

    @BeforeAll
    static void start() throws Exception {
        server = TestServer.start(home);
        // Its layout sets the subject and lets only SDAdmins give the description; the requester is left out.
        quick = server.api("POST", "/api/v3/request_templates", "administrator", "{request_template: {name: 'Printer', layout: {sections: [{fields: ["
                + "{name: 'subject', mandatory: true, value: 'Printer issue'}, {name: 'description', mandatory: true, roles: ['SDAdmin']}]}]}}}")
                .getJSONObject("request_template").getString("id");
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    static JSONObject add(String user, String input) throws Exception {
        // The body is the template reference followed directly by input, so input must be empty or
        // begin with a comma: ", description: 'Paper jam'" gives {request: {template: {id:
        // <quick>}, description: 'Paper jam'}}.
        return server.api("POST", "/api/v3/requests", user, "{request: {template: {id: " + quick + "}" + input + "}}");
    }

    static String failedField(JSONObject failure) {
        // Only the first entry is read at each level, so when a response names several failed
        // fields, only the first one is checked.
        return failure.getJSONArray("response_status").getJSONObject(0).getJSONArray("messages").getJSONObject(0).getJSONArray("fields").getString(0);
    }

    @Test
    void theTemplateGovernsWhichFieldsAreTakenAndShown() throws Exception {
        // With no template given, the request gets the template named "Default Request" and keeps
        // its requester, unlike the Printer requests below.
        JSONObject plain = server.api("POST", "/api/v3/requests", "technician", "{request: {subject: 'Mail down', requester: {id: 3}}}").getJSONObject("request");
        assertEquals("Default Request", plain.getJSONObject("template").getString("name"));
        assertEquals("3", plain.getJSONObject("requester").getString("id"));

        String id = add("administrator", ", description: 'Paper jam'").getJSONObject("request").getString("id");
        JSONObject asAdmin = server.api("GET", "/api/v3/requests/" + id, "administrator", null).getJSONObject("request");
        assertEquals("Printer issue", asAdmin.getString("subject"));
        assertEquals("Paper jam", asAdmin.getString("description"));
        // The requester is absent because the Printer layout lists no requester field.
        assertFalse(asAdmin.has("requester"));
        JSONObject asTechnician = server.api("GET", "/api/v3/requests/" + id, "technician", null).getJSONObject("request");
        // The technician does not get the description back, because that field is limited to
        // SDAdmin.
        assertFalse(asTechnician.has("description"));
        assertEquals("Printer issue", asTechnician.getString("subject"));
    }

    @Test
    void inputTheTemplateDoesNotAllowIsRefusedPerField() throws Exception {
        // Each case breaks one rule: a field outside the layout gives 4011, a missing mandatory
        // field gives 4012, and a field the role may not set gives 4021.
        JSONObject outsideLayout = add("administrator", ", description: 'd', requester: {id: 2}");
        assertEquals(4011, statusCode(outsideLayout));
        assertEquals("requester", failedField(outsideLayout));
        JSONObject noDescription = add("administrator", "");
        assertEquals(4012, statusCode(noDescription));
        assertEquals("description", failedField(noDescription));
        JSONObject notAllowed = add("technician", ", description: 'd'");
        assertEquals(4021, statusCode(notAllowed));
        assertEquals("description", failedField(notAllowed));
    }
}
