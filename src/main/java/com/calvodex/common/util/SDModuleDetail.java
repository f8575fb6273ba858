/*
 * Holds one module's metadata, built from either a database row or a JSON object, and answers
 * questions about it. Plain getters return the stored fields. Status, category and custom-module
 * checks resolve ids to names through CustomModuleUtil, and configuration checks go through
 * ModuleConfigurationUtil. Three results are computed on demand and reused: the module JSON and
 * the permission are kept on the instance, and the sub-entity list is kept in a shared LRU cache
 * keyed by module id. The entity type string sets the module kind, which decides whether the
 * module can be referred to and whether a permission is returned.
 */
package com.calvodex.common.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.util.CacheUtil;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.calvodex.servicedesk.utils.CustomModuleUtil;
import com.calvodex.servicedesk.utils.CustomPermission;
import com.calvodex.servicedesk.utils.ModuleConfigurationUtil;
import com.calvodex.servicedesk.utils.SubEntity;
import com.calvodex.servicedesk.v3api.utils.CustomPermissionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class SDModuleDetail {

    private Long id = null;
    private String name = null;
    private String displaySingularName = null;
    private String displayPluralName = null;
    private String apiSingularName = null;
    private String apiPluralName = null;
    /**
     * getCategoryName reads this, and through it isCustomModule, which gates both
     * getModulePermission and getSubEntities.
     */
    protected Long categoryId = null;
    private Long parentId = null;
    private Long createdBy = null;
    private Long icon = null;
    private String entityType = null;
    private Long status = null;
    private boolean canBeReferred = false;
    private boolean canAssociate = false;
    /**
     * Module JSON built on the first getModuleDetailAsJSON call and never cleared, so it keeps the
     * field values from that call.
     */
    private JSONObject detailJSON = null;
    private String primaryField = null;
    private boolean isDefault = false;
    private String description = null;
    /**
     * Permission fetched on demand by getModulePermission and kept once it is non-null.
     */
    private CustomPermission customPermission;

    private SDModuleDetail() {

    }

    /**
     * Copies columns one to one, and API_NAME feeds both name and apiSingularName. The three
     * Boolean columns are unboxed, so a null in CAN_BE_REFERRED, IS_DEFAULT or CAN_ASSOCIATE
     * throws NullPointerException.
     */
    public SDModuleDetail(Row entityRow) {
        this.id = (Long) entityRow.get("ENTITY_ID");
        this.name = (String) entityRow.get("API_NAME");
        this.displaySingularName = (String) entityRow.get("DISPLAY_NAME");
        this.displayPluralName = (String) entityRow.get("DISPLAY_PLURAL_NAME");
        this.apiSingularName = (String) entityRow.get("API_NAME");
        this.apiPluralName = (String) entityRow.get("API_PLURAL_NAME");
        this.categoryId = (Long) entityRow.get("CATEGORY_ID");
        this.parentId = (Long) entityRow.get("PARENT_ID");
        this.createdBy = (Long) entityRow.get("CREATED_BY");
        this.icon = (Long) entityRow.get("ICON");
        this.entityType = (String) entityRow.get("ENTITY_TYPE");
        this.status = (Long) entityRow.get("STATUS_ID");
        this.canBeReferred = (Boolean) entityRow.get("CAN_BE_REFERRED");
        this.isDefault = (Boolean) entityRow.get("IS_DEFAULT");
        this.primaryField = (String) entityRow.get("PRIMARY_FIELD");
        this.description = (String) entityRow.get("DESCRIPTION");
        this.canAssociate = (Boolean) entityRow.get("CAN_ASSOCIATE");
    }

    /**
     * The opt* getters never throw on missing keys. A missing id or status becomes 0, not null,
     * and missing text fields other than the entity type are not left null. A missing or null
     * entity type stays null, so getCustomEntityType gives DEFAULT. Category, parent, creator and
     * icon stay null only when their object is absent. An object without "id" gives 0.
     */
    public SDModuleDetail(JSONObject sdModuleObject) {
        this.id = sdModuleObject.optLong("id");
        // Unlike the Row constructor, name and apiSingularName come from different keys here
        // ("name" and "api_name"), so the two can differ.
        this.name = sdModuleObject.optString("name");
        this.displaySingularName = sdModuleObject.optString("display_name");
        this.displayPluralName = sdModuleObject.optString("display_plural_name");
        this.apiSingularName = sdModuleObject.optString("api_name");
        this.apiPluralName = sdModuleObject.optString("api_plural_name");
        JSONObject categoryObject = sdModuleObject.optJSONObject("category");
        if (categoryObject != null) {
            this.categoryId = categoryObject.optLong("id");
        }
        JSONObject parentObject = sdModuleObject.optJSONObject("parent");
        if (parentObject != null) {
            this.parentId = parentObject.optLong("id");
        }
        JSONObject createdByObject = sdModuleObject.optJSONObject("created_by");
        if (createdByObject != null) {
            this.createdBy = createdByObject.optLong("id");
        }
        JSONObject iconObject = sdModuleObject.optJSONObject("icon");
        if (iconObject != null) {
            this.icon = iconObject.optLong("id");
        }

        this.entityType = sdModuleObject.optString("entity_type", null);
        this.status = sdModuleObject.optLong("status");
        this.canBeReferred = sdModuleObject.optBoolean("can_be_referred");
        this.primaryField = sdModuleObject.optString("primary_field");
        this.isDefault = sdModuleObject.optBoolean("is_default");
        this.description = sdModuleObject.optString("description");
        this.canAssociate = sdModuleObject.optBoolean("can_associate");
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDisplaySingularName() {
        return displaySingularName;
    }

    public String getDisplayPluralName() {
        return displayPluralName;
    }

    public String getName() {
        return name;
    }

    public String getApiSingularName() {
        return apiSingularName;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public Long getParentId() {
        return parentId;
    }

    public Long getCreatedBy() {
        return createdBy;
    }

    public String getCategoryName() {
        return CustomModuleUtil.getCategoryName(this.categoryId);
    }

    public boolean isCustomModule() {
        return "custom_module".equals(this.getCategoryName());
    }

    public Long getIcon() {
        return icon;
    }

    /**
     * Both ids are required: id 5 and icon 12 give /api/v3/custom_modules/5/images/12, and
     * otherwise the result is null.
     */
    public String getIconURL() {
        if (this.getId() != null && this.getIcon() != null) {
            return "/api/v3/custom_modules/" + this.getId() + "/images/" + this.getIcon();
        }
        return null;
    }

    public String getApiPluralName() {
        return apiPluralName;
    }

    /**
     * The status id is resolved to a name twice, and any status name other than published or draft
     * counts as inactive.
     */
    public boolean isActive() {
        return "published".equals(CustomModuleUtil.getStatusName(this.getStatusId()))
                || "draft".equals(CustomModuleUtil.getStatusName(this.getStatusId()));
    }

    /**
     * Configuration modules can always be referred to, whatever the stored flag says.
     */
    public boolean canBeReferred() {
        return this.canBeReferred || (this.getCustomEntityType() == CustomModuleConstants.CustomEntityType.CONFIGURATION);
    }

    public boolean canAssociate() {
        return this.canAssociate;
    }

    public boolean isDefault() {
        return this.isDefault;
    }

    public String getEntityType() {
        return this.entityType;
    }

    /**
     * Maps the entity type to the enum by upper-casing it, so "sub_form" becomes SUB_FORM. A value
     * with no matching constant makes valueOf throw IllegalArgumentException.
     */
    public CustomModuleConstants.CustomEntityType getCustomEntityType() {
        String entityType = this.getEntityType();
        CustomModuleConstants.CustomEntityType toRet = CustomModuleConstants.CustomEntityType.DEFAULT;
        if (entityType != null) {
            toRet = CustomModuleConstants.CustomEntityType.valueOf(entityType.toUpperCase());
        }
        return toRet;
    }

    public Long getStatusId() {
        return this.status;
    }

    public String getModuleConfiguration(String configName) {
        return ModuleConfigurationUtil.getModuleConfiguration(this.getId(), configName);
    }

    public boolean isReportSupported() {
        return ModuleConfigurationUtil.isReportSupported(this.getId());
    }

    public boolean isDraft() {
        return "draft".equals(CustomModuleUtil.getStatusName(this.getStatusId()));
    }

    public String getPrimaryField() {
        return primaryField;
    }

    /**
     * Builds the JSON from the fields once, then returns a new copy made via toMap on each call,
     * so callers can change the result without touching the cached one. created_by, status, entity
     * type and the two capability flags are left out. org.json drops a key whose put value is
     * null, so a null icon leaves no icon key and a null parent id gives an empty parent object.
     */
    public JSONObject getModuleDetailAsJSON() {
        if (this.detailJSON == null) {
            JSONObject moduleObj = new JSONObject();
            moduleObj.put("id", this.id);
            moduleObj.put("name", this.apiSingularName);
            moduleObj.put("api_plural_name", this.apiPluralName);
            moduleObj.put("display_name", this.displaySingularName);
            moduleObj.put("display_plural_name", this.displayPluralName);
            moduleObj.put("category", new JSONObject().put("id", this.categoryId));
            moduleObj.put("parent", new JSONObject().put("id", this.parentId));
            moduleObj.put("icon", this.icon);
            moduleObj.put("primary_field", this.primaryField);
            moduleObj.put("is_default", this.isDefault);
            moduleObj.put("description", this.description);
            this.detailJSON = moduleObj;
        }

        return new JSONObject(this.detailJSON.toMap());
    }

    /**
     * Only custom modules that are neither sub-forms nor sub-entities get a permission, and all
     * others get null. A null from CustomPermissionUtil is not kept, so it is fetched again on the
     * next call.
     */
    public CustomPermission getModulePermission() {
        if (this.isCustomModule() && this.getCustomEntityType() != CustomModuleConstants.CustomEntityType.SUB_FORM && this.getCustomEntityType() != CustomModuleConstants.CustomEntityType.SUB_ENTITY) {
            if (this.customPermission == null) {
                this.customPermission = CustomPermissionUtil.getCustomPermission(this.getId());
            }
            return this.customPermission;
        }
        return null;
    }

    private static final String CM_SUB_ENTITIES = "CM_SUB_ENTITIES";

    /**
     * Returns null for non-custom modules. Otherwise it reads the cached list for this module id.
     * On a miss it queries the SubEntityMapping rows whose parent is this module, reshapes each
     * row into the JSON that SubEntity.parse expects, and keeps the non-null results.
     */
    public List<SubEntity> getSubEntities() {
        if (!this.isCustomModule()) {
            return null;
        }
        List<SubEntity> subEntities = null;
        try {
            subEntities = (List) CacheUtil.getFromLRUCache(CM_SUB_ENTITIES, id);
            if (subEntities == null) {
                subEntities = new ArrayList<>();
                Criteria criteria = new Criteria(new Column("SubEntityMapping", "PARENT_ENTITY_ID"), id, QueryConstants.EQUAL);
                DataObject dObj = DataAccessUtil.getInstance().get("SubEntityMapping", criteria);
                // An empty query result comes back as an empty list but is not cached, so the next
                // call queries again.
                if (!dObj.isEmpty()) {
                    Iterator<Row> itr = dObj.getRows("SubEntityMapping");
                    while (itr.hasNext()) {
                        Row row = itr.next();
                        JSONObject subObj = new JSONObject();
                        subObj.put("id", row.getLong("MAPPING_ID"));
                        subObj.put("name", row.getString("NAME"));
                        subObj.put("display_name", row.getString("DISPLAY_NAME"));
                        subObj.put("singular_name", row.getString("SINGULAR_NAME"));
                        subObj.put("sub_entity", new JSONObject().put("id", row.getLong("SUB_ENTITY_ID")));
                        subObj.put("parent_entity", new JSONObject().put("id", row.getLong("PARENT_ENTITY_ID")));
                        subObj.put("collection", row.getBoolean("IS_COLLECTION"));
                        subObj.put("is_subform", row.getBoolean("IS_SUBFORM"));
                        // The stored text is parsed as JSON here. Malformed text throws, the catch
                        // below absorbs it, and the list built so far is returned without being
                        // cached.
                        subObj.put("tuple_properties", row.getString("TUPLE_PROPERTIES") != null ? new JSONObject(row.getString("TUPLE_PROPERTIES")) : JSONObject.NULL);
                        subObj.put("relational_mapping", row.getString("RELATIONAL_MAPPING") != null ? row.getString("RELATIONAL_MAPPING") : JSONObject.NULL);
                        subObj.put("portal", new JSONObject().put("id", row.getLong("HELPDESKID")));
                        SubEntity subEntity = SubEntity.parse(subObj);
                        if (subEntity != null) {
                            subEntities.add(subEntity);
                        }
                    }
                    // The list is cached under the module id, together with the SubEntityMapping
                    // table name, only after every row has been processed.
                    CacheUtil.addToLRUCache(CM_SUB_ENTITIES, id, subEntities, Arrays.asList("SubEntityMapping"));
                }
            }
        } catch (Exception ex) {
            // Any failure is only printed. The method then returns whatever list had been
            // assigned: empty or partial, or null if the cache lookup itself threw.
            ex.printStackTrace();
        }
        return subEntities;
    }

}
