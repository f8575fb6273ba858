/*
 * Answers questions about component-type records through one shared, lazily created instance. Most
 * accessors get the ComponentTypeDO helper, load a DataObject for one type (by ID, by name, by
 * internal name, or by filter collections) and pass it back to that helper to read one field. A
 * DataAccessException is logged and becomes a null return, so null means either "failed" or
 * whatever the helper returns for a miss. The IT, non-IT, asset and component checks first resolve
 * the category or asset-type ID here and then ask AssetCategoryEntityUtil or AssetTypeEntityUtil.
 * The activate methods load a product type with its parents and clear INACTIVE on those rows in
 * memory.
 */
package com.calvodex.sdpod.v3api.utils;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ComponentTypeDOUtil extends CommonDOUtil {
    private static final Logger LOGGER = Logger.getLogger(ComponentTypeDOUtil.class.getName());
    /**
     * Shared instance; it stays null until getInstance first succeeds.
     */
    private static ComponentTypeDOUtil util=null;

    /**
     * Creates the instance on first call and reuses it after that. The method takes no lock, and
     * the inner null check repeats the outer one. If the constructor throws, the error is logged,
     * null is returned and the next call tries again.
     */
    public static ComponentTypeDOUtil getInstance(){
        if(util == null) {
            try {
                if(util == null) {
                    util= new ComponentTypeDOUtil();
                }
            }
            catch(Exception e) {
                LOGGER.log(Level.SEVERE, "Instance cannot be created", e);
            }

        }
        return util;
    }

    /**
     * Every lookup below goes through this method, so a subclass that overrides it changes the
     * data source for all of them.
     */
    public ComponentTypeDO getDOInstance(){
        return ComponentTypeDO.getInstance();
    }



    public ProductTypeEntityDefinitionDOUtil getEntityDefinitionDOUtilInstance(){
        return ProductTypeEntityDefinitionDOUtil.getInstance();
    }
    /**
     * Loads every component-type record and collects their IDs. On a DataAccessException it
     * returns null, not an empty collection.
     */
    public Collection<Long> getAllComponentTypeIDs(){
        try{
            ComponentTypeDO componentTypeDO=this.getDOInstance();
            DataObject dataObject=componentTypeDO.getDataObjectWithAllRecords();
            return componentTypeDO.getComponentTypeIDs(dataObject);
        } catch (DataAccessException e) {
            LOGGER.log(Level.SEVERE, "Exception", e);
        }
        return null;
    }
    /**
     * Fetches the record that matches the given name and reads its ID from that same DataObject.
     */
    public Long getComponentTypeID(String componentTypeName){
        try{
            ComponentTypeDO componentTypeDO=this.getDOInstance();
            DataObject dataObject=componentTypeDO.getDataObject(componentTypeName);
            return componentTypeDO.getComponentTypeID(dataObject);
        } catch (DataAccessException e) {
            LOGGER.log(Level.SEVERE, "Exception", e);
        }
        return null;
    }

    /**
     * Alias for getComponentTypeID with the same null-on-error result.
     */
    public Long getID(String componentTypeName){
        return this.getComponentTypeID(componentTypeName);
    }

    /**
     * Same as getComponentTypeID, but the record is matched on its internal name instead.
     */
    public Long getComponentTypeIDFromInternalName(String internalName){
        try{
            ComponentTypeDO componentTypeDO=this.getDOInstance();
            DataObject dataObject=componentTypeDO.getDataObjectWithInternalName(internalName);
            return componentTypeDO.getComponentTypeID(dataObject);
        } catch (DataAccessException e) {
            LOGGER.log(Level.SEVERE, "Exception", e);
        }
        return null;
    }

    public Long getIDFromInternalName(String internalName){
        return this.getComponentTypeIDFromInternalName(internalName);
    }

    public String getComponentTypeName(Long componentTypeID){
        try{
            ComponentTypeDO componentTypeDO=this.getDOInstance();
            DataObject dataObject=componentTypeDO.getDataObject(componentTypeID);
            return componentTypeDO.getComponentTypeName(dataObject);
        } catch (DataAccessException e) {
            LOGGER.log(Level.SEVERE, "Exception", e);
        }
        return null;
    }
    public String getName(Long componentTypeID){
        return this.getComponentTypeName(componentTypeID);
    }
    /**
     * Two steps: the internal name is resolved to an ID through this table, then the display name
     * comes from ProductTypeEntityDefinitionDOUtil for that ID. That class is fetched directly,
     * not through getEntityDefinitionDOUtilInstance, so overriding that method does not affect
     * this path.
     */
    public String getDisplayNameFromInternalName(String internalName){
        try{
            ComponentTypeDO componentTypeDO=this.getDOInstance();
            DataObject dataObject=componentTypeDO.getDataObjectWithInternalName(internalName);
            Long id=componentTypeDO.getComponentTypeID(dataObject);
            ProductTypeEntityDefinitionDOUtil doUtil=ProductTypeEntityDefinitionDOUtil.getInstance();
            return doUtil.getDisplayName(id);
        } catch (DataAccessException e) {
            LOGGER.log(Level.SEVERE, "Exception", e);
        }
        return null;
    }
    public String getInternalName(Long componentTypeID){
        try{
            ComponentTypeDO componentTypeDO=this.getDOInstance();
            DataObject dataObject=componentTypeDO.getDataObject(componentTypeID);
            return componentTypeDO.getInternalName(dataObject);
        } catch (DataAccessException e) {
            LOGGER.log(Level.SEVERE, "Exception", e);
        }
        return null;
    }

    /**
     * Category ID is the input for getAssetCategoryName, isIT and isNONIT. A null here flows into
     * AssetCategoryEntityUtil unchecked.
     */
    public Long getAssetCategoryID(Long componentTypeID){
        try{
            ComponentTypeDO componentTypeDO=this.getDOInstance();
            DataObject dataObject=componentTypeDO.getDataObject(componentTypeID);
            return componentTypeDO.getAssetCategoryID(dataObject);
        } catch (DataAccessException e) {
            LOGGER.log(Level.SEVERE, "Exception", e);
        }
        return null;
    }
    /**
     * If the lookup failed, null is passed to getName, and the result depends on how that method
     * treats null.
     */
    public String getAssetCategoryName(Long componentTypeID){
        Long assetCategoryID=this.getAssetCategoryID(componentTypeID);
        return AssetCategoryEntityUtil.getInstance().getName(assetCategoryID);
    }

    /**
     * Asset-type ID is the input for getAssetTypeName, isAsset and isComponent.
     */
    public Long getAssetTypeID(Long componentTypeID){
        try{
            ComponentTypeDO componentTypeDO=this.getDOInstance();
            DataObject dataObject=componentTypeDO.getDataObject(componentTypeID);
            return componentTypeDO.getAssetTypeID(dataObject);
        } catch (DataAccessException e) {
            LOGGER.log(Level.SEVERE, "Exception", e);
        }
        return null;
    }
    public String getAssetTypeName(Long componentTypeID){
        Long assetTypeID=this.getAssetTypeID(componentTypeID);
        return AssetTypeEntityUtil.getInstance().getName(assetTypeID);
    }
    /**
     * Returns a Boolean wrapper so that null signals a failed lookup. Callers that unbox it
     * directly get a NullPointerException in that case.
     */
    public Boolean isActive(Long componentTypeID) {
        try{
            ComponentTypeDO componentTypeDO=this.getDOInstance();
            DataObject dataObject=componentTypeDO.getDataObject(componentTypeID);
            return componentTypeDO.isActive(dataObject);
        } catch (DataAccessException e) {
            LOGGER.log(Level.SEVERE, "Exception", e);
        }
        return null;
    }
    public Boolean isTrashed(Long componentTypeID) {
        try{
            ComponentTypeDO componentTypeDO=this.getDOInstance();
            DataObject dataObject=componentTypeDO.getDataObject(componentTypeID);
            return componentTypeDO.isTrashed(dataObject);
        } catch (DataAccessException e) {
            LOGGER.log(Level.SEVERE, "Exception", e);
        }
        return null;
    }

    public Boolean isChildAllowed(Long componentTypeID) {
        try{
            ComponentTypeDO componentTypeDO=this.getDOInstance();
            DataObject dataObject=componentTypeDO.getDataObject(componentTypeID);
            return componentTypeDO.isChildAllowed(dataObject);
        } catch (DataAccessException e) {
            LOGGER.log(Level.SEVERE, "Exception", e);
        }
        return null;
    }

    public Boolean isDeletable(Long componentTypeID) {
        try{
            ComponentTypeDO componentTypeDO=this.getDOInstance();
            DataObject dataObject=componentTypeDO.getDataObject(componentTypeID);
            return componentTypeDO.isDeletable(dataObject);
        } catch (DataAccessException e) {
            LOGGER.log(Level.SEVERE, "Exception", e);
        }
        return null;
    }

    /**
     * Each of these flag accessors calls getDataObject again, so reading several fields of one
     * type repeats the lookup once per field.
     */
    public Boolean getParentProductVisibility(Long componentTypeID) {
        try{
            ComponentTypeDO componentTypeDO=this.getDOInstance();
            DataObject dataObject=componentTypeDO.getDataObject(componentTypeID);
            return componentTypeDO.getParentProductVisibility(dataObject);
        } catch (DataAccessException e) {
            LOGGER.log(Level.SEVERE, "Exception", e);
        }
        return null;
    }
    public Boolean getChildProductVisibility(Long componentTypeID) {
        try{
            ComponentTypeDO componentTypeDO=this.getDOInstance();
            DataObject dataObject=componentTypeDO.getDataObject(componentTypeID);
            return componentTypeDO.getChildProductVisibility(dataObject);
        } catch (DataAccessException e) {
            LOGGER.log(Level.SEVERE, "Exception", e);
        }
        return null;
    }
    public Boolean getSiblingProductVisibility(Long componentTypeID) {
        try{
            ComponentTypeDO componentTypeDO=this.getDOInstance();
            DataObject dataObject=componentTypeDO.getDataObject(componentTypeID);
            return componentTypeDO.getSiblingProductVisibility(dataObject);
        } catch (DataAccessException e) {
            LOGGER.log(Level.SEVERE, "Exception", e);
        }
        return null;
    }
    /**
     * Integer, not int, for the same reason as the Boolean accessors: null marks a failed lookup.
     */
    public Integer getHierarchyLevel(Long componentTypeID) {
        try{
            ComponentTypeDO componentTypeDO=this.getDOInstance();
            DataObject dataObject=componentTypeDO.getDataObject(componentTypeID);
            return componentTypeDO.getHierarchyLevel(dataObject);
        } catch (DataAccessException e) {
            LOGGER.log(Level.SEVERE, "Exception", e);
        }
        return null;
    }
    public Boolean isIT(Long componentTypeID){
        Long assetCategoryID=this.getAssetCategoryID(componentTypeID);
        return AssetCategoryEntityUtil.getInstance().isIT(assetCategoryID);
    }
    public Boolean isNONIT(Long componentTypeID){
        Long assetCategoryID=this.getAssetCategoryID(componentTypeID);
        return AssetCategoryEntityUtil.getInstance().isNONIT(assetCategoryID);
    }
    public Boolean isAsset(Long componentTypeID){
        Long assetTypeID=this.getAssetTypeID(componentTypeID);
        return AssetTypeEntityUtil.getInstance().isAsset(assetTypeID);
    }
    public Boolean isComponent(Long componentTypeID){
        Long assetTypeID=this.getAssetTypeID(componentTypeID);
        return AssetTypeEntityUtil.getInstance().isComponent(assetTypeID);
    }
    /**
     * Returns true only when both checks are true. For example, isIT true and isAsset false gives
     * false. If CommonUtil.isValid rejects either flag, for instance a null from a failed lookup,
     * the result is null rather than false.
     */
    public Boolean isITAsset(Long assetCategoryID,Long assetTypeID){
        Boolean isIT= AssetCategoryEntityUtil.getInstance().isIT(assetCategoryID);
        Boolean isAsset= AssetTypeEntityUtil.getInstance().isAsset(assetTypeID);
        if(CommonUtil.isValid(isIT) && CommonUtil.isValid(isAsset)){
            return isIT && isAsset;
        }
        return null;
    }
    /**
     * Reads both IDs from one fetched DataObject, so this is one lookup where calling
     * getAssetCategoryID and getAssetTypeID would make two.
     */
    public Boolean isITAsset(Long componentTypeID) {
        try {
            ComponentTypeDO componentTypeDO = this.getDOInstance();
            DataObject dataObject = componentTypeDO.getDataObject(componentTypeID);
            Long assetCategoryID=componentTypeDO.getAssetCategoryID(dataObject);
            Long assetTypeID=componentTypeDO.getAssetTypeID(dataObject);
            return this.isITAsset(assetCategoryID,assetTypeID);
        } catch (DataAccessException e) {
            LOGGER.log(Level.SEVERE, "Exception", e);
        }
        return null;
    }

    /**
     * Although the method declares throws Exception, it catches every Exception itself, logs it
     * and returns null. Callers therefore never see the exception.
     */
    public Collection<Long> getComponentTypeIDs(Collection assetCategoryIDs, Collection assetTypeIDs) throws Exception{

        try{
            ComponentTypeDO componentTypeDO=this.getDOInstance();
            DataObject dataObject=componentTypeDO.getDataObject(assetCategoryIDs,assetTypeIDs);
            return componentTypeDO.getComponentTypeIDs(dataObject);

        }catch(Exception e){
            LOGGER.log(Level.SEVERE, "Exception", e);
        }
        return null;

    }

    /**
     * Passes null for the category and the array from getIDsForAssetCategory for the asset types.
     * How a null category affects the criteria is decided by ComponentTypeDO.getCriteria.
     */
    public Criteria getCriteriaForAssetCategory(){
        try{
            Long[] assetTypeIDs= AssetTypeEntityUtil.getInstance().getIDsForAssetCategory();
            ComponentTypeDO componentTypeDO=this.getDOInstance();
            return componentTypeDO.getCriteria(null,assetTypeIDs);
        }catch(Exception e){
            LOGGER.log(Level.SEVERE, "Exception", e);
        }
        return null;

    }

    /**
     * Combines the single IT category ID with the single asset-type ID. A failure in either lookup
     * is logged and yields a null Criteria.
     */
    public Criteria getCriteriaForITAsset(){
        try{
            Long assetTypeID= AssetTypeEntityUtil.getInstance().getIDForAsset();
            Long itCategoryID=AssetCategoryEntityUtil.getInstance().getIDForIT();
            ComponentTypeDO componentTypeDO=this.getDOInstance();
            return componentTypeDO.getCriteria(itCategoryID,assetTypeID);
        }catch(Exception e){
            LOGGER.log(Level.SEVERE, "Exception", e);
        }
        return null;

    }

    /**
     * Does nothing when productTypeObject is null or lacks the named table. Rows whose INACTIVE is
     * true are set to false and recorded in a clone of the object. The clone is then merged back
     * into productTypeObject.
     */
    public void activate(String productTypeTableName,String moduleTableName,DataObject productTypeObject) throws Exception{
        if (productTypeObject != null && productTypeObject.containsTable(productTypeTableName)) {
            DataObject tempObject = (DataObject) productTypeObject.clone();
            Iterator productTypeIterator = productTypeObject.getRows(productTypeTableName);
            while (productTypeIterator.hasNext()) {
                Row productTypeRow = (Row) productTypeIterator.next();
                // The returned ID is not stored, and the row is processed the same way whatever it
                // is.
                productTypeRow.getLong("COMPONENTTYPEID");


                // INACTIVE must be non-null on each row, because the following if unboxes it.
                Boolean inactive=productTypeRow.getBoolean("INACTIVE");
                // Mark inactive rows as active in the working copy
                if(inactive){
                    productTypeRow.set("INACTIVE",false);
                    tempObject.updateRow(productTypeRow);
                }

            }

            // No database write happens here; the changed DataObject is left for the caller to
            // persist.
            productTypeObject.merge(tempObject);
        }
    }

    /**
     * Builds the list of IDs to load: the given type first, then the IDs from getParentIDs. For
     * example, ID 5 with parents [2, 1] gives [5, 2, 1]. All of them are loaded with one criteria,
     * and INACTIVE is cleared in memory. Unlike the accessors, exceptions here propagate to the
     * caller.
     */
    public DataObject activate(Long productTypeID) throws Exception{
        Collection<Long> productTypeIDs =new ArrayList<>();
        productTypeIDs.add(productTypeID);
        Collection<Long> parentIDs= ProductTypeEntityUtil.getInstance().getParentIDs(productTypeID);
        // A null parent list leaves only the type itself to activate.
        if (parentIDs != null) {
            productTypeIDs.addAll(parentIDs);
        }

        ComponentTypeDO componentTypeDO=this.getDOInstance();
        Criteria productTypeCriteria=componentTypeDO.getCriteria(productTypeIDs);
        DataObject productTypeObject=componentTypeDO.getDataObject(productTypeCriteria);


        // Activate the product type together with its parents
        this.activate("ComponentType","EntityDefinition",productTypeObject);

        return productTypeObject;
    }

}
