/*
 * Checks that PersonalizationUtil serves a user's stored settings from UserPersonalize: entries of
 * the current portal, entries shared by all portals, single values read from a cache, and rows of
 * users never loaded. User and helpdesk come from MDHThreadLocal, so each call depends on what the
 * thread set before it, and both tests share the rows inserted once in start.
 */
package com.calvodex.servicedesk.common.util;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.test.TestServer;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PersonalizationUtilTest {

    @TempDir
    static Path home;
    static TestServer server;

    @BeforeAll
    static void start() throws Exception {
        server = TestServer.start(home);
        // User 2 owns one request_list row per helpdesk and two rows with a NULL helpdesk; user 3
        // owns a plain theme row that lookups for user 2 must not return.
        RelationalAPI.getInstance().execute("INSERT INTO UserPersonalize (CREATEDBY, HELPDESKID, PERSONALIZEKEY, PERSONALIZEDDATA) VALUES "
                + "(2, 1, 'request_list', '{\"view\":\"open\"}'), (2, 2, 'request_list', '{\"view\":\"mine\"}'), "
                + "(2, NULL, 'theme_2', '{\"color\":\"blue\"}'), (2, NULL, 'recent', '[1,2]'), (3, NULL, 'theme', '{\"color\":\"red\"}')");
        MDHThreadLocal.setUserId(2L);
    }

    @AfterAll
    static void stop() throws Exception {
        MDHThreadLocal.clear();
        server.close();
    }

    @Test
    void aUsersPersonalisationIsReadForThePortalAndForAllPortalsAndRefreshed() throws Exception {
        PersonalizationUtil util = PersonalizationUtil.getInstance();
        MDHThreadLocal.setHelpdeskId(1L);
        // With true only the helpdesk 1 row comes back, leaving out the helpdesk 2 row and the
        // NULL-helpdesk rows; with false the NULL-helpdesk rows are read, such as the array under
        // recent.
        assertEquals("{\"request_list\":{\"view\":\"open\"}}", util.readAllUserPersonalization("2", true).toString());
        assertEquals("[1,2]", util.readAllUserPersonalization("2", false).getJSONArray("recent").toString());
        assertEquals("open", util.getPersonalization("request_list").getString("view"));
        // For user 2 the key theme resolves to the value stored under theme_2, not to user 3's
        // theme row; a key missing inside that object gives null.
        assertEquals("blue", util.getPersonalizedValue("theme", "color"));
        assertEquals("blue", util.getUserPersonalization("theme", "color"));
        assertNull(util.getUserPersonalization("theme", "size"));

        // Changes the row in the database directly, past PersonalizationUtil.
        UpdateQueryImpl change = new UpdateQueryImpl("UserPersonalize");
        change.setUpdateColumn("PERSONALIZEDDATA", "{\"color\":\"green\"}");
        change.setCriteria(new Criteria(Column.getColumn("UserPersonalize", "PERSONALIZEKEY"), "theme_2", 0));
        DataAccess.update(change);
        // Still blue: the lookup reads the cached copy.
        assertEquals("blue", util.getPersonalizedValue("theme", "color"));
        // Reloading the all-portal entries is what refreshes the cached theme to green.
        util.readAllUserPersonalization("2", false);
        assertEquals("green", util.getPersonalizedValue("theme", "color"));
    }

    @Test
    void portalEntriesStayWithTheirPortalAndUncachedUsersAreReadFromTheDatabase() throws Exception {
        PersonalizationUtil util = PersonalizationUtil.getInstance();
        MDHThreadLocal.setHelpdeskId(1L);
        // Loads both portals in turn; each keeps its own view instead of the later load replacing
        // the first.
        util.readAllUserPersonalization("2", true);
        MDHThreadLocal.setHelpdeskId(2L);
        util.readAllUserPersonalization("2", true);
        assertEquals("mine", util.getPersonalization("request_list").getString("view"));
        MDHThreadLocal.setHelpdeskId(1L);
        assertEquals("open", util.getPersonalization("request_list").getString("view"));

        // User 3 was never loaded, so these reads go to the database; an absent key gives null.
        assertEquals("red", util.getPersonalization("theme", 3L).getString("color"));
        assertNull(util.getPersonalization("layout", 3L));
    }
}
