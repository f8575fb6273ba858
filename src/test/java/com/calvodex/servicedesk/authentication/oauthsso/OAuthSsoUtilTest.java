/*
 * Tests OAuthSsoUtil with two providers and three features: an enabled AUTHENTICATION feature for
 * provider 1, a disabled one for provider 2, and a MAIL feature. It checks the feature lists, the
 * SSO switch stored in LoginConfig, and what handleAliasChanges does after ALIAS_URL is set: it
 * turns SSO off, disables the features and moves their redirect URLs to the alias host.
 */
package com.calvodex.servicedesk.authentication.oauthsso;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.DataAccess;
import com.adventnet.servicedesk.utils.GlobalConfigUtil;
import com.calvodex.test.TestServer;

import java.nio.file.Path;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OAuthSsoUtilTest {

    @TempDir
    static Path home;
    static TestServer server;

    @BeforeAll
    static void start() throws Exception {
        server = TestServer.start(home);
        RelationalAPI.getInstance().execute("INSERT INTO OAuthProviders (PROVIDERID, PROVIDERNAME) VALUES (1, 'Acme ID'), (2, 'Other ID')");
        RelationalAPI.getInstance().execute("INSERT INTO OAuthFeatures (FEATUREID, NAME, PROVIDERID, ISENABLED, FEATUREREDIRECTURL) VALUES "
                + "(1, 'AUTHENTICATION', 1, TRUE, 'http://old-host/servlet/OAuthResponseServlet'),"
                + " (2, 'AUTHENTICATION', 2, FALSE, 'http://old-host/servlet/OAuthResponseServlet'), (3, 'MAIL', 1, TRUE, NULL)");
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    private static String ssoEnabled() throws Exception {
        // Reads PARAMVALUE from the LoginConfig row whose CATEGORY is OAUTH_SSO, as text.
        return (String) DataAccess.get("LoginConfig", new com.adventnet.ds.query.Criteria(com.adventnet.ds.query.Column.getColumn("LoginConfig", "CATEGORY"), "OAUTH_SSO", 0)).getFirstValue("LoginConfig", "PARAMVALUE");
    }

    @Test
    void loginFeaturesAreListedAndSsoSwitchedAndAliasChangesResetTheRedirects() throws Exception {
        // Only the two AUTHENTICATION features are listed and the MAIL one is left out; with true,
        // only the enabled one remains.
        JSONArray all = OAuthSsoUtil.getLoginFeatures(false, 10);
        assertEquals(2, all.length());
        JSONArray enabled = OAuthSsoUtil.getLoginFeatures(true, 10);
        assertEquals(1, enabled.length());
        assertEquals("Acme ID", enabled.getJSONObject(0).getJSONObject("provider").getString("provider_name"));
        List<JSONObject> forLogin = OAuthSsoUtil.getLoginFeatures();
        assertEquals("Acme ID", forLogin.get(0).getString("provider_name"));
        // A provider with no stored icon gets the default image path.
        assertEquals("/images/no-image-icon.svg", forLogin.get(0).getString("icon_path"));

        OAuthSsoUtil.setOAuthSsoEnabled(true);
        assertEquals("true", ssoEnabled());
        GlobalConfigUtil.getInstance().addOrUpdateGlobalConfig("ALIAS_URL", "SERVER", "desk.example");
        OAuthSsoUtil.handleAliasChanges();
        assertTrue(OAuthSsoUtil.aliasUpdated);
        assertEquals("false", ssoEnabled());
        assertEquals(0, OAuthSsoUtil.getLoginFeatures(true, 10).length());
        assertEquals("http://desk.example/servlet/OAuthResponseServlet", OAuthSsoUtil.getLoginFeatures(false, 1).getJSONObject(0).getString("feature_redirect_url"));
        // The disabled features are no longer offered at login: the cached list was dropped with the write.
        assertTrue(OAuthSsoUtil.getLoginFeatures().isEmpty());
    }
}
