/*
 * Tests how layout sections are reached and deleted. A section is found only under
 * /custom_modules/{module}/layouts/{layout}/sections. A section shared from a sub-form into
 * another module's layout is only unlinked when it is deleted from that layout. start creates
 * three layouts and three modules: asset_item, a sub_form module 'part', and location. sections
 * builds the path that DynamicEntityHandlerTest also uses. Each test makes its own sub-form
 * section through subformSection, so no section id is shared between tests.
 */
package com.calvodex.sdpod.v3api.handlerimpl;

import static com.calvodex.test.TestServer.statusCode;
import static org.junit.jupiter.api.Assertions.*;

import com.calvodex.test.TestServer;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SectionHandlerTest {

    @TempDir
    static Path home;
    static TestServer server;
    static String asset;
    static String assetLayout;
    static String otherModule;
    static String otherLayout;
    static String partsLayout;
    static String parts;

    @BeforeAll
    static void start() throws Exception {
        server = TestServer.start(home);
        assetLayout = add("layouts", "layout", "{name: 'Asset layout', is_default: true}");
        partsLayout = add("layouts", "layout", "{name: 'Parts layout', is_default: true}");
        asset = module("asset_item", assetLayout, "");
        parts = module("part", partsLayout, ", entity_type: 'sub_form'");
        // Unlike the first two, the Location layout is not marked default.
        otherLayout = add("layouts", "layout", "{name: 'Location layout'}");
        otherModule = module("location", otherLayout, "");
    }

    /** A section of the parts sub-form, shared into the asset's layout. */
    static String subformSection() throws Exception {
        // The section belongs to the parts module but lists both the asset and parts layouts, so
        // it can be reached through either one.
        return add(sections(parts, partsLayout), "section", "{name: 'Parts', entity: {id: " + parts + "}, is_subform: true, layouts: [{id: "
                + assetLayout + "}, {id: " + partsLayout + "}]}");
    }

    /** The path of the sections of a module's layout, the one place sections are reached. */
    static String sections(String module, String layout) {
        return "custom_modules/" + module + "/layouts/" + layout + "/sections";
    }

    static String add(String plural, String name, String input) throws Exception {
        return server.api("POST", "/api/v3/" + plural, "administrator", "{" + name + ": " + input + "}").getJSONObject(name).getString("id");
    }

    static String module(String name, String layout, String more) throws Exception {
        // more is added after the layouts array, so it must be empty or begin with a comma. For
        // module("part", ..., ", entity_type: 'sub_form'"), the plural names become "parts".
        return add("custom_modules", "custom_module", "{name: '" + name + "', api_plural_name: '" + name + "s', display_name: '" + name
                + "', display_plural_name: '" + name + "s', layouts: [{id: " + layout + "}]" + more + "}");
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    @Test
    void aSubFormSectionIsFoundThroughTheModulesLayoutAndNowhereElse() throws Exception {
        String subformSection = subformSection();
        String path = "/api/v3/" + sections(asset, assetLayout) + "/" + subformSection;
        // Read through asset_item's layout, the shared section reports assetLayout as its layout.
        assertEquals(assetLayout, server.api("GET", path, "administrator", null).getJSONObject("section").getJSONObject("layout").getString("id"));
        // The same id gives 4007 through location's layout, through the flat /sections path, and
        // through a layout path without a module.
        assertEquals(4007, statusCode(server.api("GET", "/api/v3/" + sections(otherModule, otherLayout) + "/" + subformSection, "administrator", null)));
        assertEquals(4007, statusCode(server.api("DELETE", "/api/v3/sections/" + subformSection, "administrator", null)));
        assertEquals(4007, statusCode(server.api("DELETE", "/api/v3/layouts/" + assetLayout + "/sections/" + subformSection, "administrator", null)));
    }

    @Test
    void deletingASharedSectionFromALayoutUnlinksItAndAnOwnSectionIsRemoved() throws Exception {
        String subformSection = subformSection();
        String ownSection = add(sections(asset, assetLayout), "section", "{name: 'Details', entity: {id: " + asset + "}, layouts: [{id: "
                + assetLayout + "}]}");
        String layoutPath = "/api/v3/" + sections(asset, assetLayout) + "/";
        // Deleting the shared section from asset_item's layout succeeds with 2000 but only unlinks
        // it: it is still found under the parts layout, and 4007 is returned only through the
        // asset layout.
        assertEquals(2000, statusCode(server.api("DELETE", layoutPath + subformSection, "administrator", null)));
        assertEquals(partsLayout, server.api("GET", "/api/v3/" + sections(parts, partsLayout) + "/" + subformSection, "administrator", null)
                .getJSONObject("section").getJSONObject("layout").getString("id"));
        assertEquals(4007, statusCode(server.api("GET", layoutPath + subformSection, "administrator", null)));

        // A section owned by asset_item and listed only in its layout is removed outright, and
        // reading it afterwards gives 4007.
        assertEquals(2000, statusCode(server.api("DELETE", layoutPath + ownSection, "administrator", null)));
        assertEquals(4007, statusCode(server.api("GET", layoutPath + ownSection, "administrator", null)));
    }
}
