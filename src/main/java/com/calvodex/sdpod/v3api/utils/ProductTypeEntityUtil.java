/*
 * Answers product-type lookups by handing them to the ProductTypeEntity that getEntityUtil
 * returns: ids by API, display or internal name, names, category, asset category and asset type,
 * icon, flags and the parent and child hierarchy. The only state is the shared instance from
 * getInstance; the delegate is not stored, so every call uses whatever getEntityUtil returns at
 * that moment. When that delegate is null, every lookup returns null instead of throwing, so a
 * null result can also mean there is no source. Methods that declare Exception pass the delegate's
 * exceptions through unchanged.
 */
package com.calvodex.sdpod.v3api.utils;

import com.calvodex.sdpod.v3api.bean.ProductTypeBean;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Front for ProductTypeEntity, as AssetTypeEntityUtil is for asset types: each call asks getEntityUtil
 * for the source and forwards the lookup to it. Product types are answered from the database
 * (ProductTypeEntityDOUtil).
 */
public class ProductTypeEntityUtil implements ProductTypeEntity
{
	private static final Logger LOGGER = Logger.getLogger(ProductTypeEntityUtil.class.getName());

	/**
	 * Null until the first getInstance call succeeds; it stays null after a failed construction,
	 * so a later call tries again.
	 */
	private static ProductTypeEntityUtil util = null;

	public static ProductTypeEntityUtil getInstance()
	{
		// The check and the assignment are separate steps, so two first calls at the same moment
		// may each build an instance, and either one may end up stored.
		if (util == null)
		{
			try
			{
				util = new ProductTypeEntityUtil();
			}
			catch (Exception ex)
			{
				// The exception is logged and not rethrown, so this call returns null and callers
				// must allow for that.
				LOGGER.log(Level.SEVERE, "Instance cannot be created", ex);
			}
		}
		return util;
	}

	/**
	 * Nothing is cached here, so each forwarding method below sees the current result of
	 * ProductTypeEntityDOUtil.getInstance; if that is null, the method returns null.
	 */
	public ProductTypeEntity getEntityUtil()
	{
		return ProductTypeEntityDOUtil.getInstance();
	}

	@Override
	public Long getID(String apiName)
	{
		ProductTypeEntity entityUtil = getEntityUtil();
		// This is the pattern every method below follows: with no delegate the result is null,
		// otherwise the delegate's return value is passed back as it is.
		return entityUtil == null ? null : entityUtil.getID(apiName);
	}

	@Override
	public Long getIDFromDisplayName(String displayName)
	{
		ProductTypeEntity entityUtil = getEntityUtil();
		return entityUtil == null ? null : entityUtil.getIDFromDisplayName(displayName);
	}

	@Override
	public Long getIDFromInternalName(String internalName)
	{
		ProductTypeEntity entityUtil = getEntityUtil();
		return entityUtil == null ? null : entityUtil.getIDFromInternalName(internalName);
	}

	@Override
	public ProductTypeBean getBeanObject(Long moduleID) throws Exception
	{
		ProductTypeEntity entityUtil = getEntityUtil();
		return entityUtil == null ? null : entityUtil.getBeanObject(moduleID);
	}

	@Override
	public String getApiName(Long moduleID)
	{
		ProductTypeEntity entityUtil = getEntityUtil();
		return entityUtil == null ? null : entityUtil.getApiName(moduleID);
	}

	@Override
	public String getApiPluralName(Long moduleID)
	{
		ProductTypeEntity entityUtil = getEntityUtil();
		return entityUtil == null ? null : entityUtil.getApiPluralName(moduleID);
	}

	@Override
	public String getDisplayName(Long moduleID)
	{
		ProductTypeEntity entityUtil = getEntityUtil();
		return entityUtil == null ? null : entityUtil.getDisplayName(moduleID);
	}

	/**
	 * This overload takes an API name, while the one above takes a module id; a call with a bare
	 * null literal is ambiguous between them and does not compile, so cast the null to the
	 * intended type.
	 */
	@Override
	public String getDisplayName(String apiName)
	{
		ProductTypeEntity entityUtil = getEntityUtil();
		return entityUtil == null ? null : entityUtil.getDisplayName(apiName);
	}

	@Override
	public String getDisplayPluralName(Long moduleID)
	{
		ProductTypeEntity entityUtil = getEntityUtil();
		return entityUtil == null ? null : entityUtil.getDisplayPluralName(moduleID);
	}

	@Override
	public String getInternalName(Long moduleID)
	{
		ProductTypeEntity entityUtil = getEntityUtil();
		return entityUtil == null ? null : entityUtil.getInternalName(moduleID);
	}

	@Override
	public Long getCategoryID(Long moduleID)
	{
		ProductTypeEntity entityUtil = getEntityUtil();
		return entityUtil == null ? null : entityUtil.getCategoryID(moduleID);
	}

	@Override
	public String getCategoryName(Long moduleID)
	{
		ProductTypeEntity entityUtil = getEntityUtil();
		return entityUtil == null ? null : entityUtil.getCategoryName(moduleID);
	}

	@Override
	public Long getParentID(Long moduleID)
	{
		ProductTypeEntity entityUtil = getEntityUtil();
		return entityUtil == null ? null : entityUtil.getParentID(moduleID);
	}

	@Override
	public Long getAssetCategoryID(Long moduleID)
	{
		ProductTypeEntity entityUtil = getEntityUtil();
		return entityUtil == null ? null : entityUtil.getAssetCategoryID(moduleID);
	}

	@Override
	public String getAssetCategoryName(Long moduleID)
	{
		ProductTypeEntity entityUtil = getEntityUtil();
		return entityUtil == null ? null : entityUtil.getAssetCategoryName(moduleID);
	}

	@Override
	public Long getAssetTypeID(Long moduleID)
	{
		ProductTypeEntity entityUtil = getEntityUtil();
		return entityUtil == null ? null : entityUtil.getAssetTypeID(moduleID);
	}

	@Override
	public String getAssetTypeName(Long moduleID)
	{
		ProductTypeEntity entityUtil = getEntityUtil();
		return entityUtil == null ? null : entityUtil.getAssetTypeName(moduleID);
	}

	@Override
	public Long getIconID(Long moduleID)
	{
		ProductTypeEntity entityUtil = getEntityUtil();
		return entityUtil == null ? null : entityUtil.getIconID(moduleID);
	}

	@Override
	public String getIconURL(Long moduleID)
	{
		ProductTypeEntity entityUtil = getEntityUtil();
		return entityUtil == null ? null : entityUtil.getIconURL(moduleID);
	}

	/**
	 * The result is a Boolean that can be null, so unboxing it straight into a boolean throws
	 * NullPointerException when there is no delegate; test for null first.
	 */
	@Override
	public Boolean isActive(Long moduleID)
	{
		ProductTypeEntity entityUtil = getEntityUtil();
		return entityUtil == null ? null : entityUtil.isActive(moduleID);
	}

	/**
	 * This overload takes an API name rather than an id, so the same rule about a null literal
	 * applies as for getDisplayName.
	 */
	@Override
	public Boolean isActive(String apiName)
	{
		ProductTypeEntity entityUtil = getEntityUtil();
		return entityUtil == null ? null : entityUtil.isActive(apiName);
	}

	@Override
	public Boolean isTrashed(Long moduleID)
	{
		ProductTypeEntity entityUtil = getEntityUtil();
		return entityUtil == null ? null : entityUtil.isTrashed(moduleID);
	}

	@Override
	public Boolean isChildAllowed(Long moduleID)
	{
		ProductTypeEntity entityUtil = getEntityUtil();
		return entityUtil == null ? null : entityUtil.isChildAllowed(moduleID);
	}

	@Override
	public Boolean isDefault(Long moduleID)
	{
		ProductTypeEntity entityUtil = getEntityUtil();
		return entityUtil == null ? null : entityUtil.isDefault(moduleID);
	}

	@Override
	public Boolean isDeletable(Long moduleID)
	{
		ProductTypeEntity entityUtil = getEntityUtil();
		return entityUtil == null ? null : entityUtil.isDeletable(moduleID);
	}

	@Override
	public Integer getHierarchyLevel(Long moduleID)
	{
		ProductTypeEntity entityUtil = getEntityUtil();
		return entityUtil == null ? null : entityUtil.getHierarchyLevel(moduleID);
	}

	@Override
	public String getEntityType(Long moduleID)
	{
		ProductTypeEntity entityUtil = getEntityUtil();
		return entityUtil == null ? null : entityUtil.getEntityType(moduleID);
	}

	/**
	 * With no delegate this returns null, not an empty collection, so code that iterates over the
	 * result must check for null; the same holds for the three collection lookups that follow.
	 */
	@Override
	public Collection<Long> getParentIDs(Long moduleID) throws Exception
	{
		ProductTypeEntity entityUtil = getEntityUtil();
		return entityUtil == null ? null : entityUtil.getParentIDs(moduleID);
	}

	@Override
	public Collection<String> getParentApiNames(Long moduleID) throws Exception
	{
		ProductTypeEntity entityUtil = getEntityUtil();
		return entityUtil == null ? null : entityUtil.getParentApiNames(moduleID);
	}

	@Override
	public Collection<Long> getChildIDs(Long moduleID) throws Exception
	{
		ProductTypeEntity entityUtil = getEntityUtil();
		return entityUtil == null ? null : entityUtil.getChildIDs(moduleID);
	}

	@Override
	public Collection<Long> getAllChildrenIDs(Long moduleID) throws Exception
	{
		ProductTypeEntity entityUtil = getEntityUtil();
		return entityUtil == null ? null : entityUtil.getAllChildrenIDs(moduleID);
	}
}
