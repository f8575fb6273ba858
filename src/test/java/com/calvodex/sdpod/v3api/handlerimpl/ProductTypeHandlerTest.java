/*
 * One test covers product type dependency counts, activation, the asset module list and the bean
 * classes returned for each kind of product type. Components and resources are written straight
 * into the database and then counted through the API. Later steps call ProductTypeApiUtil and the
 * entity handlers in-process, against the same data the server uses.
 */
package com.calvodex.sdpod.v3api.handlerimpl;

import static com.calvodex.test.TestServer.statusCode;
import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.db.api.RelationalAPI;
import com.calvodex.sdpod.v3api.bean.AssetModuleBean;
import com.calvodex.sdpod.v3api.bean.ConsumableModuleBean;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.bean.ProductTypeBean;
import com.calvodex.sdpod.v3api.bean.SoftwareModuleBean;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.utils.ProductTypeApiUtil;
import com.calvodex.test.TestServer;

import java.nio.file.Path;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProductTypeHandlerTest {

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

    @Test
    void dependencyCountsActivationListAndTypedBeans() throws Exception {
        // Components 21 and 22 belong to type 5 and component 23 to type 4.
        RelationalAPI.getInstance().execute("INSERT INTO ComponentDefinition (COMPONENTID, COMPONENTTYPEID) VALUES (21, 5), (22, 5), (23, 4)");
        // Component 21 gets two resources and 22 and 23 one each, four in all.
        RelationalAPI.getInstance().execute("INSERT INTO Resources (COMPONENTID, ENTITY_ID) VALUES (21, 5), (21, 5), (22, 5), (23, 4)");
        JSONObject counts = server.api("GET", "/api/v3/all_product_types/3/_get_dependencies_count", "technician", null)
                .getJSONObject("get_dependencies_count");
        // Counted under type 3, all three components and all four resources; type 5's parent is 3,
        // as fetchParentID shows below.
        assertEquals(3, counts.getInt("product_count"));
        assertEquals(4, counts.getInt("resource_count"));
        JSONObject laptops = counts.getJSONObject("product_types").getJSONObject("5");
        // Type 5 has resources 21, 21 and 22, so its resource_count is 3, and product 21 accounts
        // for 2 of them.
        assertEquals(3, laptops.getInt("resource_count"));
        assertEquals(2, laptops.getJSONObject("products").getInt("21"));
        // Type 3 has no components of its own, so its own entry shows product_count 0.
        assertEquals(0, counts.getJSONObject("product_types").getJSONObject("3").getInt("product_count"));

        // Type 11 is made inactive directly in the table, so the activate call has something to
        // change.
        RelationalAPI.getInstance().execute("UPDATE ComponentType SET INACTIVE = TRUE WHERE COMPONENTTYPEID = 11");
        // A technician may not activate; server.call exposes the raw HTTP 403.
        assertEquals(403, server.call("PUT", "/api/v3/all_product_types/11/_activate", "technician", null).statusCode());
        JSONObject activated = server.api("PUT", "/api/v3/all_product_types/11/_activate", "administrator", null);
        assertFalse(activated.getJSONObject("all_product_type").getBoolean("inactive"));
        // No type 99 exists here, so activating it gives 4007.
        assertEquals(4007, statusCode(server.api("PUT", "/api/v3/all_product_types/99/_activate", "administrator", null)));

        assertEquals(10, server.api("GET", "/api/v3/asset_modules", "technician", null).getJSONArray("asset_modules").length());
        JSONArray all = ProductTypeApiUtil.getProductTypeBeanArray(ProductTypeApiUtil.getInstance().getAllProductTypes());
        // The util returns 12 product types, while the asset_modules API listed only 10.
        assertEquals(12, all.length());
        assertEquals("asset_laptop", ProductTypeApiUtil.getProductTypeBeanObject(5L, all).fetchName(null));

        // The handler is looked up by entity name and cast so that get can be called in-process.
        DefaultEntityHandler assets = (DefaultEntityHandler) Entity.getByName("asset_module").getHandlerInstance();
        AssetModuleBean laptop = (AssetModuleBean) assets.get(5L);
        assertEquals(3L, laptop.fetchParentID(null));
        assertEquals("Asset", laptop.fetchAssetTypeName(null));
        EntityBeanObject icon = new EntityBeanObject();
        laptop.setIcon((EntityBeanObject) icon.put("id", "9"));
        // With an icon id of 9 set, the URL is built from the module path and id 5; the default
        // image passed in goes unused.
        assertEquals("/api/v3/asset_modules/5/images/9", laptop.optIconURL("/images/default.png"));
        ProductTypeBean consumable = (ProductTypeBean) ((DefaultEntityHandler) Entity.getByName("consumable_module").getHandlerInstance()).get(11L);
        assertTrue(consumable instanceof ConsumableModuleBean);
        assertEquals("consumable", consumable.fetchCategoryName(null));
        assertEquals("Non-IT", consumable.fetchAssetCategoryName(null));
        assertTrue(((DefaultEntityHandler) Entity.getByName("software_module").getHandlerInstance()).get(12L) instanceof SoftwareModuleBean);
        // Type 11 comes back as a consumable bean from its own handler, but the asset_module
        // handler returns null for it.
        assertNull(assets.get(11L));
    }
}
