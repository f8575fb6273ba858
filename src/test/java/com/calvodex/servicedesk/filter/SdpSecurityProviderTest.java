/*
 * Checks the request filter end to end through a started TestServer: role rules on URLs, rate
 * limits for users and integration keys, validation of custom module input, attachment rules and
 * EXIF removal, and cross-origin headers. UploadEcho sits at the attachment URL so a test sees
 * exactly the bytes that passed the filter. Settings changed with GlobalConfigUtil act on the next
 * request, and since tests share one server, settings left on carry into later tests.
 */
package com.calvodex.servicedesk.filter;

import static com.calvodex.test.TestServer.statusCode;
import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.servicedesk.utils.GlobalConfigUtil;
import com.calvodex.test.TestServer;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.json.JSONArray;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SdpSecurityProviderTest {

    @TempDir
    static Path home;
    static TestServer server;

    /** Stands where the attachment upload would be handled: answers with the bytes of the uploaded file as it arrives. */
    public static class UploadEcho extends HttpServlet {
        @Override
        protected void doPost(HttpServletRequest request, HttpServletResponse response) throws java.io.IOException {
            // doPost is narrowed to IOException, so the ServletException that getPart may throw is
            // wrapped.
            try {
                // Writes back the part named file unchanged; anything missing from the echo was
                // removed before the servlet ran.
                response.getOutputStream().write(request.getPart("file").getInputStream().readAllBytes());
            } catch (javax.servlet.ServletException e) {
                throw new java.io.IOException(e);
            }
        }
    }

    @BeforeAll
    static void start() throws Exception {
        server = TestServer.start(home);
        ((WebAppContext) server.server.getHandler()).addServlet(new ServletHolder(new UploadEcho()), "/api/v3/attachments");
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    @Test
    void urlRulesAdmitOnlyUsersHoldingTheirRolesFixedOrDefinedByTheEntity() throws Exception {
        // A technician gets 403 on both URLs; the administrator only has to pass the filter, so on
        // the servlet URL any status but 403 is accepted.
        assertEquals(403, server.call("POST", "/servlet/ZRAJaxServlet?module=advAnalyticPlus&action=getMenuStatus", "technician", null).statusCode());
        assertNotEquals(403, server.call("POST", "/servlet/ZRAJaxServlet?module=advAnalyticPlus&action=getMenuStatus", "administrator", null).statusCode());
        assertEquals(403, server.call("GET", "/api/v3/integration_keys", "technician", null).statusCode());
        assertEquals(200, server.call("GET", "/api/v3/integration_keys", "administrator", null).statusCode());
    }

    @Test
    void configuredRateLimitsApplyPerUserOrIntegrationKeyUnlessDisabled() throws Exception {
        // Throttle 1 covers URL pattern 61 for all users with a threshold of two requests.
        RelationalAPI.getInstance().execute("INSERT INTO ThrottleURLConfig (ID, URL_PATTERN_ID, APPLIES_TO_ALL_USERS, THRESHOLD) VALUES (1, 61, TRUE, 2)");
        for (int i = 0; i < 2; i++) {
            assertEquals(200, server.get("/api/v3/association_types", "technician").statusCode());
        }
        // The technician's third call exceeds the threshold, yet the administrator still gets 200,
        // so calls are counted per user.
        assertEquals(429, server.get("/api/v3/association_types", "technician").statusCode());
        assertEquals(200, server.get("/api/v3/association_types", "administrator").statusCode());
        // With throttles disabled the technician passes again; they are enabled again so the key
        // throttle below is counted.
        GlobalConfigUtil.getInstance().updateGlobalConfigValue("DISABLE_THROTTLES", "SECURITY_SETTINGS", "true");
        assertEquals(200, server.get("/api/v3/association_types", "technician").statusCode());
        GlobalConfigUtil.getInstance().updateGlobalConfigValue("DISABLE_THROTTLES", "SECURITY_SETTINGS", "false");

        String id = server.api("POST", "/api/v3/integration_keys", "administrator", "{\"integration_key\":{\"name\":\"Monitor\",\"roles\":[{\"id\":1}]}}")
                .getJSONObject("integration_key").getString("id");
        // The key value of the new integration key is read through the decrypt call.
        String key = server.api("GET", "/api/v3/integration_keys/" + id + "/_decrypt", "administrator", null).getJSONObject("decrypt").getString("key");
        // Throttle 2 does not apply to all users; linked to the key through IntegKeysThrottles it
        // allows one call in helpdesk 1, so the second is refused.
        RelationalAPI.getInstance().execute("INSERT INTO ThrottleURLConfig (ID, URL_PATTERN_ID, APPLIES_TO_ALL_USERS, HELPDESKID, THRESHOLD) VALUES (2, 61, FALSE, 1, 1)");
        RelationalAPI.getInstance().execute("INSERT INTO IntegKeysThrottles (INTEG_KEY_ID, URL_CONFIG_ID) VALUES (" + id + ", 2)");
        assertEquals(200, server.withKey("/api/v3/association_types", key).statusCode());
        assertEquals(429, server.withKey("/api/v3/association_types", key).statusCode());
        // The newest rate limit history entry names the key that broke the limit.
        JSONArray violations = server.api("GET", "/api/v3/rate_limit_histories", "administrator", null).getJSONArray("rate_limit_histories");
        assertEquals("Monitor", violations.getJSONObject(violations.length() - 1).getJSONObject("integ_key").getString("name"));
    }

    @Test
    void inputDataOfADynamicModuleMustFitItsTemplate() throws Exception {
        // The custom module is created with a layout, so one is made first and passed by id.
        String layout = server.api("POST", "/api/v3/layouts", "administrator", "{layout: {name: 'Rack layout', is_default: true}}").getJSONObject("layout").getString("id");
        server.api("POST", "/api/v3/custom_modules", "administrator", "{custom_module: {name: 'rack', api_plural_name: 'racks', display_name: 'Rack', "
                + "display_plural_name: 'Racks', layouts: [{id: " + layout + "}]}}");
        // A 300 character title and a field the template lacks both get 400; a valid record comes
        // back with status code 2000 in its body.
        assertEquals(400, server.call("POST", "/api/v3/racks", "administrator", "{rack: {title: '" + "r".repeat(300) + "'}}").statusCode());
        assertEquals(400, server.call("POST", "/api/v3/racks", "administrator", "{rack: {title: 'R1', colour: 'red'}}").statusCode());
        assertEquals(2000, statusCode(server.api("POST", "/api/v3/racks", "administrator", "{rack: {title: 'R1'}}")));
        // The import servlet checks mappings against the same template and reports the unknown
        // colour key.
        assertTrue(server.call("POST", "/servlet/ImportServlet?module=rack", "administrator", "{mappings: {rack: {colour: 'Colour'}}}").body()
                .contains("UNKNOWN_KEY"));
    }

    private static HttpResponse<byte[]> upload(String fileName, byte[] content) throws Exception {
        return server.upload("/api/v3/attachments", "administrator", fileName, content);
    }

    @Test
    void uploadsFollowTheAttachmentRuleAndLoseExifWhenSetAndListedOriginsAreTrusted() throws Exception {
        byte[] exif = "Exif\0\0camera".getBytes(StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A minimal JPEG: start marker, an APP1 segment whose two length bytes count themselves,
        // so 12 bytes of Exif data give 14, then a scan segment with two header and two data
        // bytes, then the end marker.
        jpeg.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1, 0, (byte) (exif.length + 2)});
        jpeg.write(exif);
        jpeg.write(new byte[]{(byte) 0xFF, (byte) 0xDA, 0, 4, 1, 2, 9, 9, (byte) 0xFF, (byte) 0xD9});
        // An executable name gets 400 and never reaches the echo; without the setting the Exif
        // bytes pass untouched.
        assertEquals(400, upload("tool.exe", "MZ".getBytes(StandardCharsets.UTF_8)).statusCode());
        assertTrue(new String(upload("photo.jpg", jpeg.toByteArray()).body(), StandardCharsets.ISO_8859_1).contains("Exif"));
        GlobalConfigUtil.getInstance().updateGlobalConfigValue("REMOVE_EXIF_METADATA", "SECURITY_SETTINGS", "true");
        HttpResponse<byte[]> cleaned = upload("photo.jpg", jpeg.toByteArray());
        assertEquals(200, cleaned.statusCode());
        assertFalse(new String(cleaned.body(), StandardCharsets.ISO_8859_1).contains("Exif"));

        // Trusted origins are one comma separated value; only a listed origin is echoed in
        // Access-Control-Allow-Origin.
        GlobalConfigUtil.getInstance().addOrUpdateGlobalConfig("CORS_TRUSTED_ORIGINS", "SECURITY_SETTINGS", "http://other.example, http://third.example");
        assertEquals("http://other.example", crossOrigin("http://other.example").headers().firstValue("Access-Control-Allow-Origin").orElse(null));
        assertNull(crossOrigin("http://unlisted.example").headers().firstValue("Access-Control-Allow-Origin").orElse(null));
        // The preflight asks for PUT without credentials: a listed origin gets 204 with PUT
        // allowed, an unlisted one 403.
        HttpResponse<String> answer = preflight("http://other.example");
        assertEquals(204, answer.statusCode());
        assertEquals("PUT", answer.headers().firstValue("Access-Control-Allow-Methods").orElse(null));
        assertEquals(403, preflight("http://unlisted.example").statusCode());
    }

    private static HttpResponse<String> crossOrigin(String origin) throws Exception {
        // Sends administrator Basic credentials so the call itself is authorised and only the
        // Origin header varies.
        HttpRequest request = HttpRequest.newBuilder(URI.create(server.url("/api/v3/association_types"))).header("Origin", origin)
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("administrator:administrator".getBytes(StandardCharsets.UTF_8))).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    }

    private static HttpResponse<String> preflight(String origin) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(server.url("/api/v3/association_types"))).header("Origin", origin)
                .header("Access-Control-Request-Method", "PUT").method("OPTIONS", HttpRequest.BodyPublishers.noBody()).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    }
}
