/*
 * Checks the asset lookup helpers against the seeded test database, covering categories, types,
 * states, product types, modules, type hierarchy, VM server types, a resource-association filter
 * and sync-rule variables. Several tests loop the same assertions over a database-backed source
 * and an API-cache source, so both are shown to return the same answers. The cache test shows that
 * an AssetCategoryAPI instance is replaced after its table is written and that a failed load is
 * not kept. All tests share one server.
 */
package com.calvodex.sdpod.v3api.utils;

import static com.calvodex.test.TestServer.statusCode;
import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.cache.CacheManager;
import com.calvodex.sdpod.v3api.bean.AssetCategoryBean;
import com.calvodex.sdpod.v3api.bean.AssetModuleBean;
import com.calvodex.sdpod.v3api.bean.AssetTypeBean;
import com.calvodex.sdpod.v3api.rule.BaseType;
import com.calvodex.sdpod.v3api.rule.Variable;
import com.calvodex.test.TestServer;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AssetLookupTest {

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
    void assetCategoriesAnswerTheSameFromTheDatabaseAndTheApiCache() throws Exception {
        // By default the entity util hands out the API-cache variant.
        assertTrue(AssetCategoryEntityUtil.getInstance().getEntityUtil() instanceof AssetCategoryAPIUtil);
        // Each assertion in the loop body runs once for the database source and once for the
        // cache.
        for (AssetCategoryEntity source : List.of(AssetCategoryEntityDOUtil.getInstance(), AssetCategoryAPIUtil.getInstance())) {
            assertEquals(1L, source.getID("IT"));
            assertEquals(2L, source.getIDForNONIT());
            assertEquals("Non-IT", source.getName(2L));
            assertTrue(source.isIT(1L) && source.isNONIT(2L) && !source.isIT(2L));
            // An unknown name gives null rather than an exception.
            assertNull(source.getID("Furniture"));
            AssetCategoryBean bean = source.getBeanObject(1L);
            assertEquals("IT", bean.fetchName(null));
        }
    }

    @Test
    void assetTypesAnswerTheSameFromTheDatabaseAndTheApiCache() throws Exception {
        for (AssetTypeEntity source : List.of(AssetTypeEntityDOUtil.getInstance(), AssetTypeAPIUtil.getInstance())) {
            assertEquals(3L, source.getIDForConsumable());
            // assertArrayEquals also checks order, so category types must come back as 1 then 2.
            assertArrayEquals(new Long[]{1L, 2L}, source.getIDsForAssetCategory());
            assertEquals("Component", source.getName(2L));
            // Type 3, the consumable, counts as neither asset (checked here) nor asset category
            // type (checked above).
            assertTrue(source.isAsset(1L) && source.isComponent(2L) && !source.isAsset(3L));
            assertNull(source.getID("Software"));
            AssetTypeBean bean = source.getBeanObject(3L);
            assertEquals("Consumable", bean.fetchName(null));
        }
    }

    @Test
    void anApiCacheEntryIsDroppedWhenItsTableIsWrittenAndAFailedLoadIsNotKept() throws Exception {
        AssetCategoryAPI cached = AssetCategoryAPI.getInstance();
        // Until its table changes, getInstance keeps returning the same object.
        assertSame(cached, AssetCategoryAPI.getInstance());
        // The POST writes ResourceCategory, so the next getInstance builds a new instance. The old
        // one keeps its snapshot without Office, and the new one agrees with the database util.
        assertEquals(2000, statusCode(server.api("POST", "/api/v3/asset_categories", "administrator", "{\"asset_category\":{\"name\":\"Office\"}}")));
        AssetCategoryAPI fresh = AssetCategoryAPI.getInstance();
        assertNotSame(cached, fresh);
        assertNull(cached.getID("Office"));
        assertEquals(AssetCategoryDOUtil.getInstance().getID("Office"), fresh.getID("Office"));

        // A load that fails is not kept, so the next call loads again.
        CacheManager.tablesChanged(List.of("ResourceCategory"));
        // With the table renamed, the reload that tablesChanged forced above fails and getID gives
        // null. Once the table is restored, the next call loads again and finds IT as 1.
        RelationalAPI.getInstance().execute("ALTER TABLE ResourceCategory RENAME TO ResourceCategoryAway");
        try {
            assertNull(AssetCategoryAPI.getInstance().getID("IT"));
        } finally {
            RelationalAPI.getInstance().execute("ALTER TABLE ResourceCategoryAway RENAME TO ResourceCategory");
        }
        assertEquals(1L, AssetCategoryAPI.getInstance().getID("IT"));
    }

    @Test
    void assetStates() {
        AssetStateDOUtil states = AssetStateDOUtil.getInstance();
        assertEquals(2L, states.getResourceStateID("In Use"));
        assertEquals("In Repair", states.getResourceStateName(3L));
        // State 3 allows an owner but does not require one.
        assertTrue(states.getIsOwnershipAllowed(3L));
        assertFalse(states.getIsOwnershipMandatory(3L));
        // Order is asserted for these two lists: 5 before 4, and 3 added last for dissociation.
        assertEquals(List.of(5L, 4L), states.getResourceStateIDsForDisposedAndExpired());
        assertEquals(List.of(5L, 4L, 3L), states.getDissociateAssetStates());
        // Scan-enabled states are compared as a set because their order is not fixed.
        assertEquals(Set.of(1L, 2L), Set.copyOf(states.getScanEnabledStates()));
        assertNull(states.getResourceStateID("Lost"));
    }

    @Test
    void productTypeLookupsAndActivationWithTheParentTypes() throws Exception {
        ComponentTypeDOUtil types = ComponentTypeDOUtil.getInstance();
        ProductTypeEntity productTypes = ProductTypeEntityUtil.getInstance();
        assertEquals(5L, types.getID("Laptop"));
        // Product types are found by internal name (2in1Tablet is 10) and by display name (Laptop
        // is 5).
        assertEquals(10L, productTypes.getIDFromInternalName("2in1Tablet"));
        assertEquals(5L, productTypes.getIDFromDisplayName("Laptop"));
        assertEquals("asset", productTypes.getCategoryName(5L));
        assertEquals("IT", productTypes.getAssetCategoryName(5L));
        // Laptop sits at hierarchy level 4, and type 11 is a non-IT type rather than an IT asset.
        assertEquals(4, productTypes.getHierarchyLevel(5L));
        assertTrue(types.isITAsset(5L));
        assertFalse(types.isITAsset(11L));
        assertTrue(types.isNONIT(11L));
        assertEquals("Laptop", productTypes.getBeanObject(5L).fetchDisplayName(null));

        // Laptop (5), its parents 3 and 2, and type 6 are switched off directly in the table.
        RelationalAPI.getInstance().execute("UPDATE ComponentType SET INACTIVE = TRUE WHERE COMPONENTTYPEID IN (2, 3, 5, 6)");
        assertFalse(productTypes.isActive("asset_laptop"));
        // The value activate returns is written with DataAccessUtil.update before the checks.
        // Laptop and its parents 3 and 2 come back active, while 6, outside that chain, stays
        // inactive.
        DataAccessUtil.getInstance().update(types.activate(5L));
        for (long id : new long[]{5, 3, 2}) {
            assertTrue(types.isActive(id));
        }
        assertFalse(types.isActive(6L));
    }

    @Test
    void modulesAndTheirHierarchyFromTheApiCacheAndTheDatabase() throws Exception {
        AssetModuleAPI api = AssetModuleAPI.getInstance();
        AssetModuleEntity db = AssetModuleEntityDOUtil.getInstance();
        // Parents are listed nearest first, so 10 gives 9, then 7, then root 1, and
        // getParentApiNames follows the same order.
        assertEquals(List.of(9L, 7L, 1L), api.getParentIDs(10L));
        assertEquals(List.of(9L, 7L, 1L), db.getParentIDs(10L));
        assertEquals(List.of("asset_tablet", "asset_mobile_device", "asset"), api.getParentApiNames(10L));
        // All children of 2 at every depth are 3, 4, 5 and 6; the database util returns a
        // collection, so it is compared as a set.
        assertEquals(Set.of(3L, 4L, 5L, 6L), api.getAllChildrenIDs(2L));
        assertEquals(Set.of(3L, 4L, 5L, 6L), Set.copyOf(db.getAllChildrenIDs(2L)));
        assertEquals(api.getID("asset_laptop"), db.getID("asset_laptop"));
        // getChildIDs gives only the direct children of 7.
        assertEquals(List.of(8L, 9L), EntityDefinitionDOUtil.getInstance().getChildIDs(7L));
        assertEquals("consumable", EntityDefinitionDOUtil.getInstance().getCategoryName(11L));
        assertFalse(api.hasApiName("consumable_consumable"));
        // An API name that does not exist gives false from the cache and null from the database.
        assertNull(db.getID("consumable_consumable"));
        AssetModuleBean laptop = db.getBeanObject(5L);
        assertEquals(3L, laptop.getParent().getId());
        assertEquals(laptop.fetchName(null), api.getBeanObject(5L).fetchName(null));

        // Passing a parent to the constructor registers the new node as that parent's child.
        AssetNode<String> computer = new AssetNode<>("computer");
        AssetNode<String> workstation = new AssetNode<>("workstation", computer);
        new AssetNode<>("laptop", workstation);
        // getAllChildren returns the data of every descendant, child before grandchild.
        assertEquals(List.of("workstation", "laptop"), computer.getAllChildren());
        // For the laptop node, its parents are listed root first, and laptop itself is left out.
        assertEquals(List.of("computer", "workstation"), workstation.getAllChildNodes().iterator().next().getAllParentDatas(true));
    }

    @Test
    void hierarchyBetweenAParentAndAChildProductType() {
        // The result is the number of levels from parent to child: 3 from 1 to 4, and 1 from 9 to
        // its direct child 10. The reverse order gives null.
        assertEquals(3, ProductTypeHierarchyDOUtil.getInstance().getHierarchy(1L, 4L));
        assertEquals(1, ProductTypeHierarchyDOUtil.getInstance().getHierarchy(9L, 10L));
        assertNull(ProductTypeHierarchyDOUtil.getInstance().getHierarchy(4L, 1L));
    }

    @Test
    void vmServerTypes() {
        assertEquals(2L, VMServerTypeDOUtil.getInstance().getVMServerTypeID("VMware"));
        assertEquals("Others", VMServerTypeDOUtil.getInstance().getVMServerTypeName(3L));
        // An unknown server type name gives null.
        assertNull(VMServerTypeDOUtil.getInstance().getVMServerTypeID("Xen"));
    }

    @Test
    void resourcesThatAreNoOnesChild() throws Exception {
        RelationalAPI.getInstance().execute("INSERT INTO Resources (RESOURCEID, ENTITY_ID) VALUES (101, 5), (102, 5), (103, 4)");
        // Resource 102 is stored as the child of 101 in ResourceAssociation.
        RelationalAPI.getInstance().execute("INSERT INTO ResourceAssociation (ASSTTORESOURCEID, RESOURCEID) VALUES (101, 102)");
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resources"));
        query.addSelectColumn(Column.getColumn("Resources", "*"));
        query.addJoin(AssetAssociationDO.getInstance().getResourceAssociationChildJoin());
        query.setCriteria(AssetAssociationUtil.getInstance().getCriteria());
        List<Long> ids = new ArrayList<>();
        DataAccessUtil.getInstance().get(query).getRows("Resources").forEachRemaining(row -> ids.add(row.getLong("RESOURCEID")));
        // The child join plus the criteria keep only resources that no association row names as
        // child, so 102 drops out and 101 and 103 remain in id order.
        assertEquals(List.of(101L, 103L), ids);
    }

    @Test
    void productTypeValuesLeaveOtherModulesOut() throws Exception {
        // Entity 50 is a module in category 5; the product-type helper leaves it out while the
        // general helper includes it.
        RelationalAPI.getInstance().execute("INSERT INTO EntityDefinition (ENTITY_ID, API_NAME, CATEGORY_ID) VALUES (50, 'ci_server', 5)");
        DataObject modules = DataAccessUtil.getInstance().get("EntityDefinition", null);
        assertFalse(ProductTypeEntityDefinitionDO.getInstance().getEntityIDs(modules).contains(50L));
        assertTrue(EntityDefinitionDO.getInstance().getEntityIDs(modules).contains(50L));
    }

    @Test
    void syncRuleVariablesAreResolvedFromTheRecordAndAFieldIsUpdated() {
        JSONObject old = new JSONObject("{\"sline_owner\":\"Ann\"}");
        JSONObject current = new JSONObject("{\"sline_owner\":\"Bob\",\"ram\":{\"num_size\":16},\"date_bought\":1700000000000}");
        IntegrationEntityDOHolder holder = new IntegrationEntityDOHolder("workstation", old, current);
        // A path starting with old reads the old record. A bare name or a path starting with new
        // reads the current one, and dotted parts walk into nested objects, as with ram.num_size.
        assertEquals("Ann", holder.getValue(new Variable("old.workstation.sline_owner")).getValue());
        assertEquals("Bob", holder.getValue(new Variable("sline_owner")).getValue());
        assertEquals(16, holder.getValue(new Variable("new.workstation.ram.num_size")).getValue());
        BaseType bought = holder.getValue(new Variable("new.date_bought"));
        // The epoch-millisecond date_bought comes back flagged as a date-time.
        assertTrue(bought.isDateTime);
        // With false, an existing field keeps its value but a missing one is added, so sline_owner
        // stays Bob while sline_site becomes Pune. With true, the value is overwritten.
        holder.updateField("sline_owner", "Cy", false, null);
        holder.updateField("sline_site", "Pune", false, null);
        assertEquals("Bob", current.getString("sline_owner"));
        holder.updateField("sline_owner", "Cy", true, null);
        assertEquals("Cy", current.getString("sline_owner"));
        assertEquals("Pune", current.getString("sline_site"));
    }
}
