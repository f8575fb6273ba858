/*
 * Checks that SDModuleDetail reads the same details from a module's EntityDefinition row as from
 * the module JSON of the v3 API. It also checks that a module without an entity type, or a detail
 * JSON without an entity_type key, gets the DEFAULT type and cannot be referred. Finally it checks
 * how SortByName and SortByCountReverse order maps and entries, including nulls and missing keys.
 */
package com.calvodex.common.util;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.calvodex.sdpod.v3api.utils.DataAccessUtil;
import com.calvodex.test.TestServer;

import java.nio.file.Path;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SDModuleDetailTest {

    @TempDir
    static Path home;

    @Test
    void aModuleRowAndItsJsonGiveTheSameDetails() throws Exception {
        // The server runs in the shared temporary home and is closed when the try block ends.
        try (TestServer server = TestServer.start(home)) {
            // The parent is created first so that the child module can name its id as parent.
            String parent = server.api("POST", "/api/v3/custom_modules", "administrator", "{custom_module: {name: 'site', api_plural_name: 'sites', "
                    + "display_name: 'Site', display_plural_name: 'Sites'}}").getJSONObject("custom_module").getString("id");
            String id = server.api("POST", "/api/v3/custom_modules", "administrator", "{custom_module: {name: 'room', api_plural_name: 'rooms', "
                    + "display_name: 'Room', display_plural_name: 'Rooms', parent: {id: " + parent + "}, entity_type: 'configuration', status: 2, "
                    + "primary_field: 'title', description: 'Rooms of a site', can_associate: true}}").getJSONObject("custom_module").getString("id");
            // Reads the new module's row straight from the database, beside the API's reply.
            SDModuleDetail fromRow = new SDModuleDetail(DataAccessUtil.getInstance().get("EntityDefinition",
                    new Criteria(Column.getColumn("EntityDefinition", "ENTITY_ID"), Long.valueOf(id), 0)).getFirstRow("EntityDefinition"));
            SDModuleDetail fromJson = new SDModuleDetail(server.api("GET", "/api/v3/modules/" + id, "administrator", null).getJSONObject("module"));
            for (SDModuleDetail module : Arrays.asList(fromRow, fromJson)) {
                List<Object> details = Arrays.asList(module.getId(), module.getName(), module.getApiSingularName(), module.getApiPluralName(),
                        module.getDisplaySingularName(), module.getDisplayPluralName(), module.getCategoryId(), module.getParentId(), module.getStatusId(),
                        module.getPrimaryField(), module.getCustomEntityType(), module.canBeReferred(), module.canAssociate(), module.isDefault(),
                        module.isCustomModule(), module.isDraft(), module.isActive());
                // Both sources must give these values in this order: the singular API name equals
                // the name, status 2 is the one sent on creation, and 'configuration' maps to
                // CONFIGURATION. The module must be custom, draft and active, but not default.
                assertEquals(Arrays.asList(Long.valueOf(id), "room", "room", "rooms", "Room", "Rooms", 6L, Long.valueOf(parent), 2L, "title",
                        CustomModuleConstants.CustomEntityType.CONFIGURATION, true, true, false, true, true, true), details);
            }
            // A module without an entity type, and a module's own detail JSON, which has no entity_type key.
            for (JSONObject json : Arrays.asList(server.api("GET", "/api/v3/modules/" + parent, "administrator", null).getJSONObject("module"), fromRow.getModuleDetailAsJSON())) {
                // Covers both a module created without an entity type and the detail JSON built
                // from the row.
                SDModuleDetail module = new SDModuleDetail(json);
                assertEquals(CustomModuleConstants.CustomEntityType.DEFAULT, module.getCustomEntityType());
                assertFalse(module.canBeReferred());
            }
        }
    }

    @Test
    void theComparatorsOrderByNameAndByCountHighestFirst() {
        Map<String, String> beta = new HashMap<>(Map.of("text", "beta"));
        Map<String, String> alpha = new HashMap<>(Map.of("text", "Alpha"));
        Map<String, String> untitled = new HashMap<>(Map.of("id", "1"));
        // The input mixes a null map, a map without a text key and two texts in reverse order.
        List<Map> names = new ArrayList<>(Arrays.asList(beta, null, alpha, untitled));
        names.sort(new SortByName());
        // The null map sorts first, then the map with no text, then the texts with Alpha before
        // beta.
        assertEquals(Arrays.asList(null, untitled, alpha, beta), names);

        Hashtable<String, Object> three = new Hashtable<>(Map.of("InstallationCount", 3L));
        // One count is a Long and the other a String, yet 10 must still sort ahead of 3.
        Hashtable<String, Object> ten = new Hashtable<>(Map.of("InstallationCount", "10"));
        List<Map.Entry<String, Hashtable>> counts = new ArrayList<>(Arrays.asList(new SimpleEntry<>("none", null),
                new SimpleEntry<>("three", three), null, new SimpleEntry<>("ten", ten)));
        // Highest count first; the entry with a null table follows the counted ones, and the null
        // entry itself comes last.
        counts.sort(new SortByCountReverse());
        assertEquals("ten", counts.get(0).getKey());
        assertEquals("three", counts.get(1).getKey());
        assertEquals("none", counts.get(2).getKey());
        assertNull(counts.get(3));
    }
}
