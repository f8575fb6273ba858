/*
 * Implements ProductTypeEntity by routing each lookup to one of two shared helpers.
 * ProductTypeEntityDefinitionDOUtil answers API and display names, category, parent, icon, the
 * default flag, entity type and parent/child ID collections. ComponentTypeDOUtil answers internal
 * name, asset category and type, active, trashed, child-allowed and deletable flags, hierarchy
 * level and the full ID list. Every delegating method returns null when its helper accessor gives
 * null. The name-keyed overloads first turn the name into an ID through getID and then reuse the
 * ID-keyed method. getBeanObject differs from the rest: it loads the module's data object and
 * converts it through the product type entity's handler.
 */
package com.calvodex.sdpod.v3api.utils;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.calvodex.sdpod.v3api.bean.ProductTypeBean;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.handlerimpl.DefaultEntityHandler;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProductTypeEntityDOUtil extends CommonDOUtil implements ProductTypeEntity
{
	protected static final Logger LOGGER = Logger.getLogger(ProductTypeEntityDOUtil.class.getName());
	
	private static ProductTypeEntityDOUtil util = null;
	
	/**
	 * The instance is created lazily on the first call and reused afterwards; the class itself
	 * holds no per-instance state.
	 */
	public static ProductTypeEntityDOUtil getInstance()
	{
		if (util == null) 
		{
			util = new ProductTypeEntityDOUtil();
		}
		return util;
	}
	
	/**
	 * Both helper accessors are public, non-final methods that fetch the helper's shared instance
	 * on every call. A subclass can override them to redirect all the delegating methods at once.
	 */
	public ComponentTypeDOUtil getComponentTypeDOUtil() 
	{
		return ComponentTypeDOUtil.getInstance();
	}
	
	public ProductTypeEntityDefinitionDOUtil getEntityDefinitionDOUtil() 
	{
		return ProductTypeEntityDefinitionDOUtil.getInstance();
	}
	
	/**
	 * This lookup is not part of ProductTypeEntity. It comes from ComponentTypeDOUtil, not from
	 * the definition helper used for most name lookups.
	 */
	public Collection<Long> getAllIDs() 
	{
		ComponentTypeDOUtil doUtil = getComponentTypeDOUtil();
		return doUtil == null ? null : doUtil.getAllComponentTypeIDs();
	}

	/**
	 * API and display names resolve through the definition helper, while internal names (see
	 * getIDFromInternalName) resolve through the component type helper. The two lookups therefore
	 * read different sources.
	 */
	@Override
	public Long getID(String apiName) 
	{
		ProductTypeEntityDefinitionDOUtil doUtil = getEntityDefinitionDOUtil();
		return doUtil == null ? null : doUtil.getID(apiName);
	}

	@Override
	public Long getIDFromDisplayName(String displayName) 
	{
		ProductTypeEntityDefinitionDOUtil doUtil = getEntityDefinitionDOUtil();
		return doUtil == null ? null : doUtil.getIDFromDisplayName(displayName);
	}

	@Override
	public Long getIDFromInternalName(String internalName) 
	{
		ComponentTypeDOUtil doUtil = getComponentTypeDOUtil();
		return doUtil == null ? null : doUtil.getIDFromInternalName(internalName);
	}

	/**
	 * The data object for the module comes from ProductTypeEntityDefinitionDO, and the handler of
	 * the product type entity turns it into a bean. The handler must be a DefaultEntityHandler and
	 * its result a ProductTypeBean, or the casts throw ClassCastException. Only
	 * DataAccessException is caught, logged and turned into null; any other exception reaches the
	 * caller.
	 */
	@Override
	public ProductTypeBean getBeanObject(Long moduleID) throws Exception 
	{
		try 
		{
			ProductTypeEntityDefinitionDO entityDefinitionDO = ProductTypeEntityDefinitionDO.getInstance();
			DataObject dataObject = entityDefinitionDO.getDataObject(moduleID);
			DefaultEntityHandler defaultEntityHandler = (DefaultEntityHandler)Entity.getByName(ProductTypeConstant.PRODUCT_TYPE).getHandlerInstance();
			return (ProductTypeBean)defaultEntityHandler.get(moduleID, dataObject);
		}
		catch (DataAccessException e)
		{
			LOGGER.log(Level.SEVERE, "Exception", e);
			return null;
		}
	}

	@Override
	public String getApiName(Long moduleID) 
	{
		ProductTypeEntityDefinitionDOUtil doUtil = getEntityDefinitionDOUtil();
		return doUtil == null ? null : doUtil.getApiName(moduleID);
	}

	@Override
	public String getApiPluralName(Long moduleID) 
	{
		ProductTypeEntityDefinitionDOUtil doUtil = getEntityDefinitionDOUtil();
		return doUtil == null ? null : doUtil.getApiPluralName(moduleID);
	}

	@Override
	public String getDisplayName(Long moduleID) 
	{
		ProductTypeEntityDefinitionDOUtil doUtil = getEntityDefinitionDOUtil();
		return doUtil == null ? null : doUtil.getDisplayName(moduleID);
	}

	/**
	 * An API name that does not resolve gives a null ID. That null is passed straight to
	 * getDisplayName(Long), so the result depends on how the definition helper treats a null ID.
	 */
	@Override
	public String getDisplayName(String apiName) 
	{
		Long moduleID = getID(apiName);
		return getDisplayName(moduleID);
	}

	@Override
	public String getDisplayPluralName(Long moduleID) 
	{
		ProductTypeEntityDefinitionDOUtil doUtil = getEntityDefinitionDOUtil();
		return doUtil == null ? null : doUtil.getDisplayPluralName(moduleID);
	}

	/**
	 * The internal name comes from the component type helper, the same source
	 * getIDFromInternalName uses for the reverse lookup.
	 */
	@Override
	public String getInternalName(Long moduleID) 
	{
		ComponentTypeDOUtil doUtil = getComponentTypeDOUtil();
		return doUtil == null ? null : doUtil.getInternalName(moduleID);
	}

	@Override
	public Long getCategoryID(Long moduleID) 
	{
		ProductTypeEntityDefinitionDOUtil doUtil = getEntityDefinitionDOUtil();
		return doUtil == null ? null : doUtil.getCategoryID(moduleID);
	}

	@Override
	public String getCategoryName(Long moduleID) 
	{
		ProductTypeEntityDefinitionDOUtil doUtil = getEntityDefinitionDOUtil();
		return doUtil == null ? null : doUtil.getCategoryName(moduleID);
	}

	@Override
	public Long getParentID(Long moduleID) 
	{
		ProductTypeEntityDefinitionDOUtil doUtil = getEntityDefinitionDOUtil();
		return doUtil == null ? null : doUtil.getParentID(moduleID);
	}

	/**
	 * The asset category and asset type lookups all read from the component type helper. The plain
	 * category lookups above read from the definition helper.
	 */
	@Override
	public Long getAssetCategoryID(Long moduleID) 
	{
		ComponentTypeDOUtil doUtil = getComponentTypeDOUtil();
		return doUtil == null ? null : doUtil.getAssetCategoryID(moduleID);
	}

	@Override
	public String getAssetCategoryName(Long moduleID) 
	{
		ComponentTypeDOUtil doUtil = getComponentTypeDOUtil();
		return doUtil == null ? null : doUtil.getAssetCategoryName(moduleID);
	}

	@Override
	public Long getAssetTypeID(Long moduleID) 
	{
		ComponentTypeDOUtil doUtil = getComponentTypeDOUtil();
		return doUtil == null ? null : doUtil.getAssetTypeID(moduleID);
	}

	@Override
	public String getAssetTypeName(Long moduleID) 
	{
		ComponentTypeDOUtil doUtil = getComponentTypeDOUtil();
		return doUtil == null ? null : doUtil.getAssetTypeName(moduleID);
	}

	@Override
	public Long getIconID(Long moduleID) 
	{
		ProductTypeEntityDefinitionDOUtil doUtil = getEntityDefinitionDOUtil();
		return doUtil == null ? null : doUtil.getIconID(moduleID);
	}

	/**
	 * This delegates to the definition helper's one-argument lookup, not to the static
	 * ProductTypeEntity.getIconURL that takes an icon ID and a category.
	 */
	@Override
	public String getIconURL(Long moduleID) 
	{
		ProductTypeEntityDefinitionDOUtil doUtil = getEntityDefinitionDOUtil();
		return doUtil == null ? null : doUtil.getIconURL(moduleID);
	}

	/**
	 * Active, trashed, child-allowed and deletable flags come from ComponentTypeDOUtil, while
	 * isDefault comes from the definition helper. Changing one source does not affect the flags
	 * read from the other.
	 */
	@Override
	public Boolean isActive(Long moduleID) 
	{
		ComponentTypeDOUtil doUtil = getComponentTypeDOUtil();
		return doUtil == null ? null : doUtil.isActive(moduleID);
	}

	/**
	 * Like getDisplayName(String), the API name is resolved to an ID first, and an unresolved name
	 * passes a null ID on to isActive(Long).
	 */
	@Override
	public Boolean isActive(String apiName) 
	{
		Long moduleID = getID(apiName);
		return isActive(moduleID);
	}

	@Override
	public Boolean isTrashed(Long moduleID) 
	{
		ComponentTypeDOUtil doUtil = getComponentTypeDOUtil();
		return doUtil == null ? null : doUtil.isTrashed(moduleID);
	}

	@Override
	public Boolean isChildAllowed(Long moduleID) 
	{
		ComponentTypeDOUtil doUtil = getComponentTypeDOUtil();
		return doUtil == null ? null : doUtil.isChildAllowed(moduleID);
	}

	@Override
	public Boolean isDefault(Long moduleID) 
	{
		ProductTypeEntityDefinitionDOUtil doUtil = getEntityDefinitionDOUtil();
		return doUtil == null ? null : doUtil.isDefault(moduleID);
	}

	@Override
	public Boolean isDeletable(Long moduleID) 
	{
		ComponentTypeDOUtil doUtil = getComponentTypeDOUtil();
		return doUtil == null ? null : doUtil.isDeletable(moduleID);
	}

	/**
	 * The level is returned as an Integer and may be null when the helper accessor is null.
	 */
	@Override
	public Integer getHierarchyLevel(Long moduleID) 
	{
		ComponentTypeDOUtil doUtil = getComponentTypeDOUtil();
		return doUtil == null ? null : doUtil.getHierarchyLevel(moduleID);
	}

	@Override
	public String getEntityType(Long moduleID) 
	{
		ProductTypeEntityDefinitionDOUtil doUtil = getEntityDefinitionDOUtil();
		return doUtil == null ? null : doUtil.getEntityType(moduleID);
	}

	/**
	 * The four relation lookups may throw and may return null when the helper accessor is null.
	 * Callers have to check for null before iterating.
	 */
	@Override
	public Collection<Long> getParentIDs(Long moduleID) throws Exception 
	{
		ProductTypeEntityDefinitionDOUtil doUtil = getEntityDefinitionDOUtil();
		return doUtil == null ? null : doUtil.getParentIDs(moduleID);
	}

	@Override
	public Collection<String> getParentApiNames(Long moduleID) throws Exception 
	{
		ProductTypeEntityDefinitionDOUtil doUtil = getEntityDefinitionDOUtil();
		return doUtil == null ? null : doUtil.getParentApiNames(moduleID);
	}

	@Override
	public Collection<Long> getChildIDs(Long moduleID) throws Exception 
	{
		ProductTypeEntityDefinitionDOUtil doUtil = getEntityDefinitionDOUtil();
		return doUtil == null ? null : doUtil.getChildIDs(moduleID);
	}

	@Override
	public Collection<Long> getAllChildrenIDs(Long moduleID) throws Exception 
	{
		ProductTypeEntityDefinitionDOUtil doUtil = getEntityDefinitionDOUtil();
		return doUtil == null ? null : doUtil.getAllChildrenIDs(moduleID);
	}

}
