/*
 * Exercises the association type API over HTTP: adding a type, listing allowed values, refusing a
 * duplicate name and a missing body, and denying every request while the system property
 * remote.server is "true". That property is JVM-wide, so the test that sets it clears it in a
 * finally block, and stop clears it again before closing the server.
 */
package com.calvodex.sdpod.v3api.handlerimpl;

import static com.calvodex.test.TestServer.statusCode;
import static org.junit.jupiter.api.Assertions.*;

import com.calvodex.test.TestServer;

import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AssociationTypeHandlerTest {

    @TempDir
    static Path home;
    static TestServer server;

    @BeforeAll
    static void start() throws Exception {
        server = TestServer.start(home);
    }

    @AfterAll
    static void stop() throws Exception {
        // Cleared here too, so that a failing test cannot leave remote.server set for later test
        // classes in the same JVM.
        System.clearProperty("remote.server");
        server.close();
    }

    @Test
    void allowedValuesCarryIdNameAndInverseNameOnly() throws Exception {
        JSONObject added = server.api("POST", "/api/v3/association_types", "administrator",
                "{\"association_type\":{\"name\":\"Depends on\",\"inverse_name\":\"Required by\",\"description\":\"runtime dependency\"}}");
        assertEquals(2000, statusCode(added));
        // Only the first allowed value is taken, so the check relies on the type just added being
        // listed first.
        JSONObject value = server.api("GET", "/api/v3/association_types/_allowed_values", "technician", null)
                .getJSONArray("allowed_values").getJSONObject(0);
        assertEquals(added.getJSONObject("association_type").getString("id"), value.getString("id"));
        assertEquals("Depends on", value.getString("name"));
        assertEquals("Required by", value.getString("inverse_name"));
        // Exactly three keys come back: id, name and inverse_name; the description given on
        // creation is left out.
        assertEquals(3, value.length());
        // The name differs from "Depends on" only in letter case, yet it is refused with 4008, so
        // the name clash is found regardless of case.
        assertEquals(4008, statusCode(server.api("POST", "/api/v3/association_types", "administrator", "{\"association_type\":{\"name\":\"depends on\"}}")));
        // A null body is refused with 4012.
        assertEquals(4012, statusCode(server.api("POST", "/api/v3/association_types", "administrator", null)));
    }

    @Test
    void onARemoteServerEveryRequestIsDenied() throws Exception {
        // The property is set just before the try, so the finally block clears it even when an
        // assertion fails.
        System.setProperty("remote.server", "true");
        try {
            assertEquals(4002, statusCode(server.api("GET", "/api/v3/association_types", "administrator", null)));
            assertEquals(4002, statusCode(server.api("POST", "/api/v3/association_types", "administrator", "{\"association_type\":{\"name\":\"Runs on\"}}")));
        } finally {
            System.clearProperty("remote.server");
        }
    }
}
