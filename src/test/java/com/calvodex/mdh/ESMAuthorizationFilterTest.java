/*
 * Checks over HTTP which signed-in users may reach API and UI pages of the helpdesk chosen by the
 * PORTALID parameter, and how logout from the home page is sent to the configured landing page. A
 * HomePage servlet that counts visits is added at /ui/home so UI requests have a target. Refused
 * API calls are expected to return 403 with code 4002 in the JSON body, and refused UI pages to
 * redirect to REFUSAL_PAGE. The first test adds helpdesk 2 and clears it and the landing page in
 * finally, so the other test sees the single helpdesk again.
 */
package com.calvodex.mdh;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.authentication.BasicAuthenticationFilter;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.servicedesk.utils.GlobalConfigUtil;
import com.calvodex.test.TestServer;

import java.net.http.HttpResponse;
import java.nio.file.Path;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ESMAuthorizationFilterTest {

    @TempDir
    static Path home;
    static TestServer server;
    /**
     * Suffix of the redirect for a refused UI request; the page itself is fetched once to check
     * its message.
     */
    static final String REFUSAL_PAGE = "/jsp/AuthError.jsp?ErrorMsg=sdp.common.noprivilege";

    /** Stands for the home page: counts the requests that reach it. */
    public static class HomePage extends HttpServlet {
        /**
         * A plain static counter; the second test compares it before and after a request to prove
         * the servlet was skipped.
         */
        static int visits;

        @Override
        protected void doGet(HttpServletRequest request, HttpServletResponse response) {
            visits++;
        }
    }

    @BeforeAll
    static void start() throws Exception {
        server = TestServer.start(home);
        ((WebAppContext) server.server.getHandler()).addServlet(new ServletHolder(new HomePage()), "/ui/home");
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    @Test
    void portalUsersNotAuthorisedGetErrorOnApiAndRedirectInUi() throws Exception {
        // One helpdesk: no MDH setup, every signed-in user passes.
        assertEquals(200, server.get("/api/v3/users?PORTALID=1", "technician").statusCode());
        // A second helpdesk is what makes the per-helpdesk checks apply.
        RelationalAPI.getInstance().execute("INSERT INTO HelpdeskDetails (HELPDESKID, NAME) VALUES (2, 'hr')");
        try {
            HttpResponse<String> api = server.get("/api/v3/users?PORTALID=2", "technician");
            assertEquals(403, api.statusCode());
            // statusCode takes the API status code from the JSON body, in addition to the HTTP
            // 403.
            assertEquals(4002, TestServer.statusCode(new JSONObject(api.body())));
            HttpResponse<String> ui = server.get("/ui/home?PORTALID=2", "technician");
            assertEquals(302, ui.statusCode());
            assertTrue(ui.headers().firstValue("Location").get().endsWith(REFUSAL_PAGE));
            String page = server.get(REFUSAL_PAGE, "technician").body();
            assertTrue(page.contains("<p>You are not authorised to access this helpdesk.</p>"), page);
            // The technician of "it" passes there, and so does the organisation admin in "hr".
            assertEquals(200, server.get("/api/v3/users?PORTALID=1", "technician").statusCode());
            assertEquals(200, server.get("/api/v3/users?PORTALID=2", "administrator").statusCode());
            // A requester added on "it" passes there only; his department in "hr" lets him into "hr".
            JSONObject user = server.api("POST", "/api/v3/users?PORTALID=1", "administrator", "{\"user\": {\"name\": \"Rita\"}}").getJSONObject("user");
            RelationalAPI.getInstance().execute("INSERT INTO UserLogin (LOGINNAME, USERID, PASSWORD) VALUES ('rita', " + user.getString("id") + ", '"
                    + BasicAuthenticationFilter.hash("rita") + "')");
            assertEquals(200, server.get("/api/v3/association_types?PORTALID=1", "rita").statusCode());
            assertEquals(200, server.get("/ui/home?PORTALID=1", "rita").statusCode());
            // With a landing page set, a logout request from the home page redirects there instead
            // of serving it.
            GlobalConfigUtil.getInstance().addOrUpdateGlobalConfig("LANDING_PAGE_URL", "MDH", "http://landing.example/");
            assertEquals("http://landing.example/", server.get("/ui/home?logout=true&PORTALID=1", "rita").headers().firstValue("Location").get());
            assertEquals(4002, TestServer.statusCode(server.api("GET", "/api/v3/association_types?PORTALID=2", "rita", null)));
            assertTrue(server.get("/ui/home?PORTALID=2", "rita").headers().firstValue("Location").get().endsWith(REFUSAL_PAGE));
            // A department history row in helpdesk 2 is the only change between the refusal above
            // and the success below.
            RelationalAPI.getInstance().execute("INSERT INTO UserDeptHistory (USERID, HELPDESKID) VALUES (" + user.getString("id") + ", 2)");
            assertEquals(200, server.get("/api/v3/association_types?PORTALID=2", "rita").statusCode());
        } finally {
            // Runs even when an assertion fails, so the setting and helpdesk 2 do not leak into
            // the other test.
            GlobalConfigUtil.getInstance().addOrUpdateGlobalConfig("LANDING_PAGE_URL", "MDH", null);
            RelationalAPI.getInstance().execute("DELETE FROM HelpdeskDetails WHERE HELPDESKID = 2");
        }
    }

    @Test
    void logoutFromTheHomePageGoesToTheLandingPage() throws Exception {
        // With no landing page set, logout=true still reaches the home page with 200.
        assertEquals(200, server.get("/ui/home?logout=true", "administrator").statusCode());
        GlobalConfigUtil.getInstance().addOrUpdateGlobalConfig("LANDING_PAGE_URL", "MDH", "http://landing.example/");
        int visits = HomePage.visits;
        HttpResponse<String> logout = server.get("/ui/home?logout=true", "administrator");
        assertEquals(302, logout.statusCode());
        assertEquals("http://landing.example/", logout.headers().firstValue("Location").get());
        // An unchanged count shows the redirect was sent before the request reached the servlet.
        assertEquals(visits, HomePage.visits);
        assertEquals(200, server.get("/ui/home", "administrator").statusCode());
    }
}
