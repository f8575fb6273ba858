package com.calvodex.sdpod.v3api.bean;

import com.calvodex.sdpod.v3api.utils.CommonUtil;
import com.calvodex.sdpod.v3api.utils.EntityBeanUtil;
import com.calvodex.sdpod.v3api.utils.ProductTypeEntityUtil;
import com.calvodex.servicedesk.utils.CustomModuleUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * {@link EntityBeanObject} for ProductType Bean (ProductType,AssetType,AssetCategory)
 */
public class ProductTypeBean extends EntityBeanObject {

    /**
     * Reports failures while building temporary icon, asset category or asset type objects; those
     * failures are logged and never rethrown.
     */
    private static final Logger LOGGER = Logger.getLogger(ProductTypeBean.class.getName());

    /**
     * Builds the generic product-type image path, or returns null unless both IDs pass
     * CommonUtil.isValidLong. For id 5 and imageID 9 the result is
     * "/api/v3/all_product_types/5/images/9". Being static, it is hidden rather than overridden by
     * subclasses, so obtainIconURL names the class explicitly.
     */
    public static String getIconURL(Long id, Long imageID) {
        if (CommonUtil.isValidLong(id) && CommonUtil.isValidLong(imageID)) {
            return "/api/v3/all_product_types/" +id+"/images/" + imageID;
        }
        return null;
    }

    /**
     * Gets/Fetches the ID
     *
     * @param alt Alternate Value
     * @return ID of the Product Type
     */
    public Long fetchID(Long alt) {
        Long id = null;
        // A present "id" key is final. Its value or alt is returned, and the name lookup is
        // skipped even when that value is unusable.
        if (has("id")) {
            return optLongObject("id", alt);
        } else {
            String name = optName(null);
            // Reached only when "id" is absent; the name passed here is null when the bean has no
            // "name" key either.
            id = ProductTypeEntityUtil.getInstance().getID(name);
            if (CommonUtil.isValidLong(id)) {
                return id;
            }
        }
        return alt;
    }

    /**
     * Optional Value for the ID field in productType
     *
     * @param alt Alternate value
     * @return Value for ID field
     */
    public Long optID(Long alt) {
        if (has("id")) {
            return optLongObject("id", alt);
        }
        return alt;
    }

    /**
     * Gets/Fetches the Name of the Product Type
     *
     * @param alt Alternate Value
     * @return Name of the Product Type
     */
    public String fetchName(String alt) {
        String name = null;
        // Same rule as fetchID: a present "name" key wins and no lookup happens.
        if (has("name")) {
            return optString("name", alt);
        } else {
            Long id = optID(null);
            // The fallback is the API name stored for this ID. Only an explicit "id" key is used,
            // never an ID resolved from a name.
            name = ProductTypeEntityUtil.getInstance().getApiName(id);
            if (CommonUtil.isValidString(name)) {
                return name;
            }
        }
        return alt;
    }

    /**
     * Optional value for Name in productType
     *
     * @param alt Alternate Value
     * @return Value of the Name
     */
    public String optName(String alt) {
        if (has("name")) {
            return optString("name", alt);
        }
        return alt;
    }

    /**
     * Gets/Fetches the Category in the Product
     *
     * @param optCategoryBeanObject Alternate value in the form of {@link EntityBeanObject}
     * @return {@link EntityBeanObject} of the Category
     */
    public EntityBeanObject fetchCategory(EntityBeanObject optCategoryBeanObject) {
        if (hasCategory()) {
            // The stored "category" value must be an EntityBeanObject, or this cast throws
            // ClassCastException.
            return (EntityBeanObject) optJSONObject("category", optCategoryBeanObject);
        }
        return optCategoryBeanObject;
    }

    /**
     * Gets the Category in the Product
     *
     * @return {@link JSONObject} of the Category
     */
    public JSONObject getCategory() {
        return optJSONObject("category");
    }

    /**
     * Check if it has Category or not
     *
     * @return Boolean
     */
    public Boolean hasCategory() {
        return has("category");
    }

    /**
     * Gets/Fetches the Category Name
     *
     * @param alt Alternate Value
     * @return String for the Category Name
     */
    public String fetchCategoryName(String alt) {
        // Prefers a stored category name and turns the ID into a name through CustomModuleUtil
        // only when the name key is absent. fetchCategoryID uses the opposite order, so each
        // method prefers the field it returns.
        EntityBeanObject categoryBeanObject = fetchCategory(null);
        if (CommonUtil.isValid(categoryBeanObject)) {
            if (categoryBeanObject.has("name")) {
                return categoryBeanObject.optString("name", alt);
            } else if (categoryBeanObject.has("id")) {
                Long assetCategoryID = categoryBeanObject.optLongObject("id");
                return CustomModuleUtil.getCategoryName(assetCategoryID);
            }
        }
        return alt;
    }

    /**
     * Gets/Fetches the Category ID
     *
     * @param alt Alternate Value
     * @return Category ID
     */
    public Long fetchCategoryID(Long alt) {
        EntityBeanObject categoryBeanObject = fetchCategory(null);
        if (CommonUtil.isValid(categoryBeanObject)) {
            if (categoryBeanObject.has("id")) {
                return categoryBeanObject.optLongObject("id", alt);
            } else if (categoryBeanObject.has("name")) {
                String assetCategoryName = categoryBeanObject.optString("name");
                return CustomModuleUtil.getCategoryId(assetCategoryName);
            }
        }
        return alt;
    }

    /**
     * Gets the Category Name
     *
     * @return Category Name
     */
    public String getCategoryName() {
        // Reads the stored category only, with no lookup, unlike fetchCategoryName.
        JSONObject assetCategory = getCategory();
        if (assetCategory != null) {
            return assetCategory.optString("name");
        }
        return null;
    }

    /**
     * Gets the Category ID
     *
     * @return Category ID
     */
    public Long getCategoryID() {
        JSONObject assetCategory = getCategory();
        if (assetCategory != null) {
            return assetCategory.optLongObject("id");
        }
        return null;
    }

    public String getName() {
        return optString("name");
    }

    /**
     * Check if it has name or not
     *
     * @return Boolean
     */
    public Boolean hasName() {
        return has("name");
    }

    /**
     * Sets the Name
     *
     * @param name Name of the Product Type
     */
    public void setName(String name) {
        // Setters in this class write only values that pass their CommonUtil check. Passing null
        // or an invalid value leaves any existing field untouched rather than clearing it.
        if (CommonUtil.isValidString(name)) {
            put("name", name);
        }
    }

    /**
     * Gets/Fetches the API Name
     *
     * @param alt Alternate Value
     * @return API Name
     */
    public String fetchAPIName(String alt) {
        String apiName = null;
        // The lookup shares getApiName with fetchName, so a bean with neither "name" nor
        // "api_name" returns the same looked-up string from both.
        if (hasAPIName()) {
            return optString("api_name", alt);
        } else {
            Long id = optID(null);
            apiName = ProductTypeEntityUtil.getInstance().getApiName(id);
            if (CommonUtil.isValidString(apiName)) {
                return apiName;
            }
        }
        return alt;
    }

    /**
     * Gets the API Name
     *
     * @return API Name
     */
    public String getAPIName() {
        return optString("api_name");
    }

    /**
     * Check if it has API Name or not
     *
     * @return Boolean
     */
    public Boolean hasAPIName() {
        return has("api_name");
    }

    /**
     * Sets the API Name
     *
     * @param apiName API Name
     */
    public void setAPIName(String apiName) {
        if (CommonUtil.isValidString(apiName)) {
            put("api_name", apiName);
        }
    }

    /**
     * Gets/Fetches the API Plural Name
     *
     * @param alt Alternate Value
     * @return Value of API Plural Name
     */
    public String fetchAPIPluralName(String alt) {
        String apiPluralName = null;
        if (hasAPIPluralName()) {
            return optString("api_plural_name", alt);
        } else {
            Long id = optID(null);
            apiPluralName = ProductTypeEntityUtil.getInstance().getApiPluralName(id);
            if (CommonUtil.isValidString(apiPluralName)) {
                return apiPluralName;
            }
        }
        return alt;
    }

    /**
     * Gets the API Plural Name
     *
     * @return API Plural Name
     */
    public String getAPIPluralName() {
        return optString("api_plural_name");
    }

    /**
     * Check if it has API Plural Name or not
     *
     * @return Boolean
     */
    public Boolean hasAPIPluralName() {
        return has("api_plural_name");
    }

    /**
     * Sets the API Plural Name
     *
     * @param apiPluralName API Plural Name
     */
    public void setAPIPluralName(String apiPluralName) {
        if (CommonUtil.isValidString(apiPluralName)) {
            put("api_plural_name", apiPluralName);
        }
    }

    /**
     * Gets/Fetches the Display Name
     *
     * @param alt Alternate Value
     * @return Display Name
     */
    public String fetchDisplayName(String alt) {
        String displayName = null;
        if (hasDisplayName()) {
            return optString("display_name", alt);
        } else {
            Long id = optID(null);
            displayName = ProductTypeEntityUtil.getInstance().getDisplayName(id);
            if (CommonUtil.isValidString(displayName)) {
                return displayName;
            }
        }
        return alt;
    }

    /**
     * Gets the Display Name
     *
     * @return Display Name
     */
    public String getDisplayName() {
        return optString("display_name");
    }

    /**
     * Check if it has the Display Name or not
     *
     * @return Boolean
     */
    public Boolean hasDisplayName() {
        return has("display_name");
    }

    /**
     * Sets the Display Name
     *
     * @param displayName Display Name
     */
    public void setDisplayName(String displayName) {
        if (CommonUtil.isValidString(displayName)) {
            put("display_name", displayName);
        }
    }

    /**
     * Gets/Fetches the Display Plural Name
     *
     * @param alt Alternate Value
     * @return Plural Display Name
     */
    public String fetchDisplayPluralName(String alt) {
        String displayPluralName = null;
        if (hasDisplayPluralName()) {
            return optString("display_plural_name", alt);
        } else {
            Long id = optID(null);
            displayPluralName = ProductTypeEntityUtil.getInstance().getDisplayPluralName(id);
            if (CommonUtil.isValidString(displayPluralName)) {
                return displayPluralName;
            }
        }
        return alt;
    }

    /**
     * @return Plural Display Name
     */
    public String getDisplayPluralName() {
        return optString("display_plural_name");
    }

    /**
     * Check if it has Display Plural Name or not
     *
     * @return Boolean
     */
    public Boolean hasDisplayPluralName() {
        return has("display_plural_name");
    }

    /**
     * Sets the Display Plural Name
     *
     * @param displayPluralName Plural Display Name
     */
    public void setDisplayPluralName(String displayPluralName) {
        if (CommonUtil.isValidString(displayPluralName)) {
            put("display_plural_name", displayPluralName);
        }
    }

    /**
     * Gets the Internal Product Type Name
     *
     * @return Product Type Name
     */
    public String getInternalProductTypeName() {
        return optString("internal_name");
    }

    /**
     * Gets the Internal Product Type Name
     *
     * @param alt Alternate Value
     * @return Value of Internal Product Type Name
     */
    public String fetchInternalName(String alt) {
        if (has("internal_name")) {
            return optString("internal_name", alt);
        }
        return alt;
    }

    /**
     * Sets the Internal Name field as name if name exists
     */
    public void setInternalName() {
        //from name
        if (hasName()) {
            // Copies the current name over any existing internal_name; without a name key nothing
            // changes.
            put("internal_name", getName());
        }
    }

    /**
     * Sets the Internal Name
     *
     * @param internalName Internal Name of the Product Type
     */
    public void setInternalName(String internalName) {
        if (CommonUtil.isValidString(internalName)) {
            put("internal_name", internalName);
        }
    }

    /**
     * Gets/Fetches the Hierarchy Level
     *
     * @param alt Alternate Value
     * @return Level of Hierarchy
     */
    public Integer fetchHierarchyLevel(Integer alt) {
        //hierarchy level
        if (hasHierarchyLevel()) {
            return optIntegerObject("hierarchy_level", alt);
        }
        return alt;
    }

    /**
     * @return Hierarchy Level
     */
    public Integer getHierarchyLevel() {
        return optIntegerObject("hierarchy_level");
    }

    /**
     * Check if it has hierarchy level or not
     *
     * @return Boolean
     */
    public Boolean hasHierarchyLevel() {
        return has("hierarchy_level");
    }

    /**
     * Sets Hierarchy Level
     *
     * @param hierarchyLevel Level of Hierarchy
     */
    public void setHierarchyLevel(Integer hierarchyLevel) {
        if (CommonUtil.isValidInteger(hierarchyLevel)) {
            put("hierarchy_level", hierarchyLevel);
        }
    }

    /**
     * Gets a String value of Entity Type
     *
     * @param alt Alternate Value
     * @return Value of Entity Type
     */
    public String fetchEntityType(String alt) {
        //entity type
        if (hasEntityType()) {
            return optString("entity_type", alt);
        }
        return alt;
    }

    /**
     * Gets the Entity Type String value
     *
     * @return Entity Type
     */
    public String getEntityType() {
        return optString("entity_type");
    }

    /**
     * Check if it has Entity Type or not
     *
     * @return Boolean
     */
    public Boolean hasEntityType() {
        //entity type
        return has("entity_type");
    }

    /**
     * Sets the Entity Type
     *
     * @param entityType Type of the Entity
     */
    public void setEntityType(String entityType) {
        if (CommonUtil.isValidString(entityType)) {
            put("entity_type", entityType);
        }
    }

    /**
     * Gets/Fetches the Value of "is Child Allowed"
     *
     * @param alt Alternate value
     * @return True/False
     */
    public Boolean fetchIsChildAllowed(Boolean alt) {
        //is child allowed
        if (hasIsChildAllowed()) {
            return optBooleanObject("is_child_allowed", alt);
        }
        return alt;
    }

    /**
     * Gets the value of "is Child Allowed"
     *
     * @return True/False
     */
    public Boolean getIsChildAllowed() {
        return optBooleanObject("is_child_allowed");
    }

    /**
     * Check if it has "is Child Allowed" or not
     *
     * @return Boolean
     */
    public Boolean hasIsChildAllowed() {
        //is child allowed
        return has("is_child_allowed");
    }

    /**
     * Sets the value of "is Child Allowed"
     *
     * @param isChildAllowed True/False
     */
    public void setIsChildAllowed(Boolean isChildAllowed) {
        if (CommonUtil.isValid(isChildAllowed)) {
            put("is_child_allowed", isChildAllowed);
        }
    }

    /**
     * @return Product Type Description
     */
    public String getProductTypeDescription() {
        return optString("description");
    }

    /**
     * Gets String value of Description
     *
     * @param alt Alternate Value
     * @return Description
     */
    public String fetchDescription(String alt) {
        if (has("description")) {
            return optString("description", alt);
        }
        return alt;
    }

    /**
     * Sets the Description
     *
     * @param description Description of the Product
     */
    public void setDescription(String description) {
        // Unlike the other setters there is no validity check, so the value is passed to put as
        // given.
        put("description", description);
    }

    /**
     * Gets/Fetches the Parent of the Product Type
     *
     * @param optParentBean Optional Value in {@link ProductTypeBean}
     * @return {@link ProductTypeBean} of the Parent
     */
    public ProductTypeBean fetchParent(ProductTypeBean optParentBean) {
        //parent
        if (hasParent()) {
            // The stored "parent" value must be a ProductTypeBean, or this cast throws
            // ClassCastException.
            return (ProductTypeBean) optJSONObject("parent", optParentBean);
        }
        return optParentBean;
    }

    /**
     * Gets the Parent of the Product Type
     *
     * @return {@link ProductTypeBean} of the Parent
     */
    public ProductTypeBean getParent() {
        return (ProductTypeBean) optJSONObject("parent");
    }

    /**
     * @return Boolean that checks if the Product Type has a Parent
     */
    public Boolean hasParent() {
        return has("parent");
    }

    /**
     * Sets the Parent Bean Object in the Product Type
     *
     * @param parentBeanObject Parent Bean Object
     */
    public void setParent(ProductTypeBean parentBeanObject) {
        if (CommonUtil.isValidEntityBeanObject(parentBeanObject)) {
            put("parent", parentBeanObject);
        }
    }

    /**
     * Gets/Fetches the Parent ID
     *
     * @param alt Alternate Value
     * @return Value of Parent ID
     */
    public Long fetchParentID(Long alt) {
        ProductTypeBean parentBean = fetchParent(null);
        if (CommonUtil.isValid(parentBean)) {
            // Delegates to the parent's fetchID, so a parent holding only a name is resolved to an
            // ID through the lookup.
            return parentBean.fetchID(alt);
        }
        return alt;
    }

    /**
     * Gets/Fetches Parent Name
     *
     * @param alt Alternate Value
     * @return Parent Name
     */
    public String fetchParentName(String alt) {
        ProductTypeBean parentBean = fetchParent(null);
        if (CommonUtil.isValid(parentBean)) {
            return parentBean.fetchName(alt);
        }
        return alt;
    }

    /**
     * Gets the Parent Name
     *
     * @return Parent Name
     */
    public String getParentName() {
        ProductTypeBean parent = getParent();
        if (CommonUtil.isValid(parent)) {
            // Reads the parent's name field directly, with no lookup.
            return parent.getName();
        }
        return null;
    }

    /**
     * Gets the Parent ID of the Product Type
     *
     * @return Parent ID
     */
    public Long getParentID() {
        ProductTypeBean parent = getParent();
        if (CommonUtil.isValid(parent)) {
            return parent.getId();
        }
        return null;
    }

    /**
     * Gets the Asset Category of the Parent  of the Product Type
     *
     * @param alt Alternate Value
     * @return {@link AssetCategoryBean} of the Parent
     */
    public AssetCategoryBean fetchParentAssetCategory(AssetCategoryBean alt) {
        ProductTypeBean parent = fetchParent(null);
        if (CommonUtil.isValid(parent)) {
            return parent.fetchAssetCategory(alt);
        }
        return alt;
    }

    /**
     * Gets the Parent's Asset Category
     *
     * @return Parent's Asset Category
     */
    public JSONObject getParentAssetCategory() {
        ProductTypeBean parent = getParent();
        if (CommonUtil.isValid(parent)) {
            return parent.getAssetCategory();
        }
        return null;
    }

    /**
     * Gets/Fetches the Parent's Asset Category Name
     *
     * @param alt Alternate Value
     * @return String of Parent's Asset Category Name
     */
    public String fetchParentAssetCategoryName(String alt) {
        ProductTypeBean parent = fetchParent(null);
        if (CommonUtil.isValid(parent)) {
            return parent.fetchAssetCategoryName(alt);
        }
        return alt;
    }

    /**
     * Gets the Parent's Asset Category Name
     *
     * @return Parent's Asset Category Name
     */
    public String getParentAssetCategoryName() {
        ProductTypeBean parent = getParent();
        if (CommonUtil.isValid(parent)) {
            // Despite the get prefix this calls the parent's fetch variant, which can fall back to
            // a lookup by the parent's ID. The same holds for the other getParentAsset methods
            // below.
            return parent.fetchAssetCategoryName(null);
        }
        return null;
    }

    /**
     * Gets/Fetches the Parent's Asset Category ID
     *
     * @param alt Alternate Value
     * @return Parent's Asset Category ID
     */
    public Long fetchParentAssetCategoryID(Long alt) {
        ProductTypeBean parent = fetchParent(null);
        if (CommonUtil.isValid(parent)) {
            return parent.fetchAssetCategoryID(alt);
        }
        return alt;
    }

    /**
     * Gets the Parent's Asset Category ID
     *
     * @return Parent's Asset Category ID
     */
    public Long getParentAssetCategoryID() {
        ProductTypeBean parent = getParent();
        if (CommonUtil.isValid(parent)) {
            return parent.fetchAssetCategoryID(null);
        }
        return null;
    }

    /**
     * Gets/Fetches the Parent's Asset Type
     *
     * @param alt Alternate Value
     * @return {@link AssetTypeBean} of the Parent
     */
    public AssetTypeBean fetchParentAssetType(AssetTypeBean alt) {
        ProductTypeBean parent = fetchParent(null);
        if (CommonUtil.isValid(parent)) {
            return parent.fetchAssetType(alt);
        }
        return alt;
    }

    /**
     * Gets the Parent's Asset Type
     *
     * @return Asset Type of the Parent
     */
    public JSONObject getParentAssetType() {
        ProductTypeBean parent = getParent();
        if (CommonUtil.isValid(parent)) {
            return parent.getAssetType();
        }
        return null;
    }

    /**
     * Gets/Fetches the Parent's Asset Type Name
     *
     * @param alt Alternate Value
     * @return String of Parent's Asset Type Name
     */
    public String fetchParentAssetTypeName(String alt) {
        ProductTypeBean parent = fetchParent(null);
        if (CommonUtil.isValid(parent)) {
            return parent.fetchAssetTypeName(alt);
        }
        return alt;
    }

    /**
     * Gets the Parent's Asset Type Name
     *
     * @return Parent's Asset Type Name
     */
    public String getParentAssetTypeName() {
        ProductTypeBean parent = getParent();
        if (CommonUtil.isValid(parent)) {
            return parent.fetchAssetTypeName(null);
        }
        return null;
    }

    /**
     * Gets/Fetches the Asset Type ID of the Parent
     *
     * @param alt Alternate Value
     * @return Asset Type ID of the Parent
     */
    public Long fetchParentAssetTypeID(Long alt) {
        ProductTypeBean parent = fetchParent(null);
        if (CommonUtil.isValid(parent)) {
            return parent.fetchAssetTypeID(alt);
        }
        return alt;
    }

    /**
     * Gets the Asset Type ID of the Parent
     *
     * @return Asset Type ID of the Parent
     */
    public Long getParentAssetTypeID() {
        ProductTypeBean parent = getParent();
        if (CommonUtil.isValid(parent)) {
            return parent.fetchAssetTypeID(null);
        }
        return null;
    }

    /**
     * Gets the value of "is Default"
     *
     * @param alt Alternate Value
     * @return True/False
     */
    public Boolean fetchIsDefault(Boolean alt) {
        if (has("is_default")) {
            return optBooleanObject("is_default", alt);
        }
        return alt;
    }

    /**
     * Gets the value of is_deletable
     *
     * @param alt Alternate Value
     * @return True/False
     */
    public Boolean fetchIsDeletable(Boolean alt) {
        if (has("is_deletable")) {
            return optBooleanObject("is_deletable", alt);
        }
        return alt;
    }

    /**
     * Gets value for Inactive Field
     *
     * @param alt Alternate Value
     * @return True/False
     */
    public Boolean fetchInactive(Boolean alt) {
        if (has("inactive")) {
            return optBooleanObject("inactive", alt);
        }
        return alt;
    }

    //ICON

    public EntityBeanObject fetchIcon(EntityBeanObject optIconBean) {
        if (hasIcon()) {
            // The stored "icon" value must be an EntityBeanObject for this cast.
            return (EntityBeanObject) optJSONObject("icon", optIconBean);
        }
        return optIconBean;
    }

    public EntityBeanObject getIcon() {
        return (EntityBeanObject) optJSONObject("icon");
    }

    public Boolean hasIcon() {
        return has("icon");
    }

    public void setIcon(EntityBeanObject iconBeanObject) {
        if (CommonUtil.isValidEntityBeanObject(iconBeanObject)) {
            put("icon", iconBeanObject);
        }
    }

    public Long fetchIconID(Long alt) {
        EntityBeanObject iconBean = fetchIcon(null);
        // A missing icon reaches the helper as null. Only an ID that passes isValidLong is
        // returned; otherwise the result is alt.
        return fetchIconID(iconBean, alt);
    }

    public Long getIconID() {
        EntityBeanObject iconBean = getIcon();
        return getIconID(iconBean);
    }

    public Boolean hasIconID() {
        EntityBeanObject iconBean = fetchIcon(null);
        return hasIconID(iconBean);
    }

    public void setIconID(Long iconID) {
        // Does nothing when the bean has no icon object yet, since it never creates one. setIcon
        // must come first.
        EntityBeanObject iconBean = fetchIcon(null);
        setIconID(iconID, iconBean);
    }

    public String fetchIconURL(String alt) {
        EntityBeanObject iconBean = fetchIcon(null);
        return fetchIconURL(iconBean, alt);
    }

    public String getIconURL() {
        EntityBeanObject iconBean = getIcon();
        return getIconURL(iconBean);
    }

    public Boolean hasIconURL() {
        EntityBeanObject iconBean = fetchIcon(null);
        return hasIconURL(iconBean);
    }

    /**
     * Builds the Icon URL from the product type ID and the icon ID,
     * using the URL format of the module given by the category name
     *
     * @return Icon URL
     */
    public String obtainIconURL() {
        // Only the exact lowercase names "asset", "consumable" and "software_product" select a
        // module path. Any other value, including null, falls back to the generic product-type
        // path. The bean's own "id" is used as is, with no name lookup. For ID 5, icon ID 9 and
        // category "software_product" the result is "/api/v3/software_modules/5/images/9". The
        // generic and software paths return null when either ID is invalid.
        String categoryName = fetchCategoryName(null);
        if ("asset".equals(categoryName)) {
            return AssetModuleBean.getIconURL(getId(), fetchIconID(null));
        } else if ("consumable".equals(categoryName)) {
            return ConsumableModuleBean.getIconURL(getId(), fetchIconID(null));
        } else if ("software_product".equals(categoryName)) {
            return SoftwareModuleBean.getIconURL(getId(), fetchIconID(null));
        } else {
            return getIconURL(getId(), fetchIconID(null));
        }
    }

    /**
     * Optional value for IconURL
     *
     * @param alt Alternate Value
     * @return Value for IconURL
     */
    public String optIconURL(String alt) {
        // Order is stored content-url, then the built URL, then alt: alt is the answer only when
        // neither is a valid string.
        String iconURL = fetchIconURL(null);
        if (!CommonUtil.isValidString(iconURL)) {
            iconURL = obtainIconURL();
            if (!CommonUtil.isValidString(iconURL)) {
                return alt;
            }
        }
        return iconURL;
    }

    /**
     * Sets the Icon URL in the icon bean
     *
     * @param iconURL Value for Icon URL
     */
    public void setIconURL(String iconURL) {
        // Like setIconID, this does nothing without an existing icon object.
        EntityBeanObject iconBean = fetchIcon(null);
        setIconURL(iconURL, iconBean);
    }

    // Icon Helper Utils

    /**
     * Gets/Fetches IconID from the passed icon bean
     *
     * @param iconBean {@link EntityBeanObject}  Icon Bean Object
     * @param alt      Alternate value
     * @return Value of Icon ID
     */
    public Long fetchIconID(EntityBeanObject iconBean, Long alt) {
        Long iconID = getIDForRefEntity(iconBean);
        if (CommonUtil.isValidLong(iconID)) {
            return iconID;
        }
        return alt;
    }

    /**
     * Gets the Icon ID from the passed icon bean
     *
     * @param iconBean {@link EntityBeanObject}  Icon Bean Object
     * @return Value of Icon ID
     */
    public Long getIconID(EntityBeanObject iconBean) {
        if (CommonUtil.isValid(iconBean)) {
            return iconBean.getId();
        }
        return null;
    }

    /**
     * Check if it has Icon ID from the passed icon bean
     *
     * @param iconBean {@link EntityBeanObject}  Icon Bean Object
     * @return Boolean
     */
    public Boolean hasIconID(EntityBeanObject iconBean) {
        // Uses getIDForRefEntity like fetchIconID, whereas getIconID reads getId directly.
        return CommonUtil.isValidLong(getIDForRefEntity(iconBean));
    }

    /**
     * Sets the Icon ID in the passed icon Bean
     *
     * @param iconID   Icon ID
     * @param iconBean {@link EntityBeanObject}  Icon Bean Object
     */
    public void setIconID(Long iconID, EntityBeanObject iconBean) {
        // Requires an existing icon bean. An invalid ID or a missing bean leaves everything
        // unchanged.
        if (CommonUtil.isValidLong(iconID) && CommonUtil.isValid(iconBean)) {
            iconBean.put("id", iconID);
        }
    }

    /**
     * Gets/Fetches the Icon URL
     *
     * @param iconBean {@link EntityBeanObject}  Icon Bean Object
     * @param alt      Alternate Value
     * @return Value of Icon URL
     */
    public String fetchIconURL(EntityBeanObject iconBean, String alt) {
        // The key is the hyphenated "content-url", unlike the snake_case keys elsewhere. Every
        // icon helper must use this exact spelling.
        if (iconBean != null && iconBean.has("content-url")) {
            return iconBean.optString("content-url", alt);
        }
        return alt;
    }

    /**
     * Gets the Icon URl
     *
     * @param iconBean {@link EntityBeanObject}  Icon Bean Object
     * @return Icon URL
     */
    public String getIconURL(EntityBeanObject iconBean) {
        if (iconBean != null) {
            return iconBean.optString("content-url");
        }
        return null;
    }

    /**
     * Check if it has Icon URL or not
     *
     * @param iconBean {@link EntityBeanObject}  Icon Bean Object
     * @return Boolean
     */
    public Boolean hasIconURL(EntityBeanObject iconBean) {
        if (iconBean != null) {
            return iconBean.has("content-url");
        }
        return false;
    }

    /**
     * Sets the Icon URL
     *
     * @param iconURL  Value for Icon URL
     * @param iconBean {@link EntityBeanObject}  Icon Bean Object
     */
    public void setIconURL(String iconURL, EntityBeanObject iconBean) {
        // The icon bean must pass isValidEntityBeanObject, a different check from the isValid used
        // by setIconID.
        if (CommonUtil.isValidString(iconURL) && CommonUtil.isValidEntityBeanObject(iconBean)) {
            iconBean.put("content-url", iconURL);
        }
    }

    //Icon Helper Utils End

    public void populateIconBeanObject() {
        // Fills only a missing icon ID and URL, looked up by this bean's ID. Both setters are
        // no-ops without an icon object, so this has an effect only after one is set.
        if (!hasIconID()) {
            setIconID(ProductTypeEntityUtil.getInstance().getIconID(getId()));
        }
        if (!hasIconURL()) {
            setIconURL(ProductTypeEntityUtil.getInstance().getIconURL(getId()));
        }
    }

    /**
     * Fills the missing fields with the values from {@link ProductTypeEntityUtil}
     */
    public void populateBeanObject() {
        // Fills only absent fields, keyed by the bean's own "id". Present values are never
        // overwritten, and lookup results that fail the setters' checks leave the field absent.
        if (!hasName()) {
            // "name" is filled from the API name lookup.
            setName(ProductTypeEntityUtil.getInstance().getApiName(getId()));
        }
        if (!hasAPIPluralName()) {
            setAPIPluralName(ProductTypeEntityUtil.getInstance().getApiPluralName(getId()));
        }
        if (!hasDisplayName()) {
            setDisplayName(ProductTypeEntityUtil.getInstance().getDisplayName(getId()));
        }
        if (!hasDisplayPluralName()) {
            setDisplayPluralName(ProductTypeEntityUtil.getInstance().getDisplayPluralName(getId()));
        }
        if (!hasIcon()) {
            // A temporary "media" object is built only for a valid looked-up icon ID. If building
            // it throws, the error is logged and the bean stays without an icon.
            Long iconID = ProductTypeEntityUtil.getInstance().getIconID(getId());
            if (CommonUtil.isValidLong(iconID)) {
                try {
                    EntityBeanObject iconBeanObject = EntityBeanUtil.getTempObject("media", iconID);
                    setIcon(iconBeanObject);
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Icon cannot be populated to ProductTypeBeanObject", e);
                }
            }
        }
        // Must run after the icon object is set above, since setIconID and setIconURL do nothing
        // when there is no icon to write into.
        populateIconBeanObject();
    }

    /**
     * Gets/Fetches the assetCategory
     *
     * @param optAssetCategoryBean Alternate Value in {@link AssetCategoryBean} format
     * @return {@link AssetCategoryBean} of the product
     */
    public AssetCategoryBean fetchAssetCategory(AssetCategoryBean optAssetCategoryBean) {
        if (has("asset_category")) {
            // The stored "asset_category" value must be an AssetCategoryBean for this cast.
            return (AssetCategoryBean) optJSONObject("asset_category", optAssetCategoryBean);
        }
        return optAssetCategoryBean;
    }

    /**
     * Gets the Asset Category Bean Object from the Product Type
     *
     * @return {@link AssetCategoryBean} of the Product
     */
    public AssetCategoryBean getAssetCategory() {
        return (AssetCategoryBean) optJSONObject("asset_category");
    }

    /**
     * Gets/Fetches the Asset Category ID
     *
     * @param alt Alternate value
     * @return ID of the Asset Category
     */
    public Long fetchAssetCategoryID(Long alt) {
        AssetCategoryBean assetCategoryBeanObject = fetchAssetCategory(null);
        // A present asset_category object is final: its ID or alt is returned even when it holds
        // no ID. The lookup by this bean's explicit "id" runs only when the object is absent. The
        // name and asset-type fetchers below follow the same rule.
        if (CommonUtil.isValid(assetCategoryBeanObject)) {
            return assetCategoryBeanObject.fetchID(alt);
        } else {
            Long id = optID(null);
            Long assetCategoryID = ProductTypeEntityUtil.getInstance().getAssetCategoryID(id);
            if (CommonUtil.isValidLong(assetCategoryID)) {
                return assetCategoryID;
            }
        }
        return alt;
    }

    /**
     * Gets the Asset Category ID
     *
     * @return ID of the Asset Category
     */
    public Long getAssetCategoryID() {
        AssetCategoryBean assetCategoryBeanObject = getAssetCategory();
        if (CommonUtil.isValid(assetCategoryBeanObject)) {
            return assetCategoryBeanObject.getId();
        }
        return null;
    }

    public String fetchAssetCategoryName(String alt) {
        AssetCategoryBean assetCategoryBeanObject = fetchAssetCategory(null);
        if (CommonUtil.isValid(assetCategoryBeanObject)) {
            return assetCategoryBeanObject.fetchName(alt);
        } else {
            Long id = optID(null);
            String assetCategoryName = ProductTypeEntityUtil.getInstance().getAssetCategoryName(id);
            if (CommonUtil.isValidString(assetCategoryName)) {
                return assetCategoryName;
            }
        }
        return alt;
    }

    public String getAssetCategoryName() {
        AssetCategoryBean assetCategoryBeanObject = getAssetCategory();
        if (CommonUtil.isValid(assetCategoryBeanObject)) {
            return assetCategoryBeanObject.getName();
        }
        return null;
    }

    /**
     * Sets the Asset Category Bean Object
     *
     * @param assetCategoryID ID of the Asset Category
     */
    public void setAssetCategory(Long assetCategoryID) {
        if (CommonUtil.isValidLong(assetCategoryID)) {
            try {
                // An invalid ID is ignored. If the temporary object cannot be built, the error is
                // logged and any existing asset_category stays as it was.
                EntityBeanObject assetCategoryBeanObject = EntityBeanUtil.getTempObject("asset_category", assetCategoryID);
                put("asset_category", assetCategoryBeanObject);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Asset Category cannot be set", e);
            }
        }
    }


    /**
     * Gets/Fetches the associated Asset Type for the Product Type
     *
     * @param optAssetTypeBean Alternate Value
     * @return {@link AssetTypeBean}
     */
    public AssetTypeBean fetchAssetType(AssetTypeBean optAssetTypeBean) {
        if (has("asset_type")) {
            // The stored "asset_type" value must be an AssetTypeBean for this cast.
            return (AssetTypeBean) optJSONObject("asset_type", optAssetTypeBean);
        }
        return optAssetTypeBean;
    }

    /**
     * Gets the Associated Asset Type for the Product Type
     *
     * @return {@link AssetTypeBean}
     */
    public AssetTypeBean getAssetType() {
        return (AssetTypeBean) optJSONObject("asset_type");
    }

    /**
     * Gets/Fetches the Asset Type ID
     *
     * @param alt Alternate Value
     * @return ID of the Asset Type
     */
    public Long fetchAssetTypeID(Long alt) {
        AssetTypeBean assetTypeBeanObject = fetchAssetType(null);
        if (CommonUtil.isValid(assetTypeBeanObject)) {
            return assetTypeBeanObject.fetchID(alt);
        } else {
            Long id = optID(null);
            Long assetTypeID = ProductTypeEntityUtil.getInstance().getAssetTypeID(id);
            if (CommonUtil.isValidLong(assetTypeID)) {
                return assetTypeID;
            }
        }
        return alt;
    }

    /**
     * Gets the Asset Type ID
     *
     * @return ID of the Asset Type
     */
    public Long getAssetTypeID() {
        AssetTypeBean assetTypeBeanObject = getAssetType();
        if (CommonUtil.isValid(assetTypeBeanObject)) {
            return assetTypeBeanObject.getId();
        }
        return null;
    }

    /**
     * Gets/Fetches the Asset Type Name
     *
     * @param alt Alternate Value
     * @return Name of the Asset Type
     */
    public String fetchAssetTypeName(String alt) {
        AssetTypeBean assetTypeBeanObject = fetchAssetType(null);
        if (CommonUtil.isValid(assetTypeBeanObject)) {
            return assetTypeBeanObject.fetchName(alt);
        } else {
            Long id = optID(null);
            String assetTypeName = ProductTypeEntityUtil.getInstance().getAssetTypeName(id);
            if (CommonUtil.isValidString(assetTypeName)) {
                return assetTypeName;
            }
        }
        return alt;
    }

    /**
     * Gets the Asset Type Name
     *
     * @return Name of the Asset Type
     */
    public String getAssetTypeName() {
        AssetTypeBean assetTypeBeanObject = getAssetType();
        if (CommonUtil.isValid(assetTypeBeanObject)) {
            return assetTypeBeanObject.getName();
        }
        return null;
    }

    /**
     * Sets the Asset Type
     *
     * @param assetTypeID ID of the Asset Type
     */
    public void setAssetType(Long assetTypeID) {
        if (CommonUtil.isValidLong(assetTypeID)) {
            try {
                // Same handling as setAssetCategory: a failure is logged, not thrown, and the
                // field is left unchanged.
                EntityBeanObject assetTypeBeanObject = EntityBeanUtil.getTempObject("asset_type", assetTypeID);
                put("asset_type", assetTypeBeanObject);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Asset Type cannot be set", e);
            }
        }
    }
}
