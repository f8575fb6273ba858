/*
 * Answers lookups between asset category names and ids by fetching ResourceCategory data through
 * the AssetCategoryDO singleton on every call, with no caching. Each lookup catches
 * DataAccessException, logs it at SEVERE and returns null. The IT and Non-IT helpers resolve their
 * ids by those exact category names, and isIT and isNONIT compare a given id against them.
 */
package com.calvodex.sdpod.v3api.utils;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AssetCategoryDOUtil extends CommonDOUtil
{
	/**
	 * Logger definition
	 */
	private static final Logger LOGGER=Logger.getLogger(AssetCategoryDOUtil.class.getName());
	
	/**
	 * Singleton object
	 */
	private static AssetCategoryDOUtil util=null;

	/**
	 * Created on the first call. A failed construction is logged and leaves null, which
	 * AssetCategoryEntityDOUtil checks for before delegating.
	 */
	public static AssetCategoryDOUtil getInstance()
	{
		try
		{
			if(util==null)
			{
				util = new AssetCategoryDOUtil();
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Instance cannot be created", e);
		}

		return util;
	}
	
	/**
	 * Looks up by exact CATEGORY name. The generic getAssetCategoryID infers Long from this
	 * method's return type.
	 */
	public Long getAssetCategoryID(String assetCategoryName)
	{
		try
		{
			AssetCategoryDO assetCategoryDO = AssetCategoryDO.getInstance();
			DataObject dataObject = assetCategoryDO.getDataObject(assetCategoryName);
			return assetCategoryDO.getAssetCategoryID(dataObject);
		}
		catch(DataAccessException e)
		{
			LOGGER.log(Level.SEVERE, "Exception", e);
		}
		return null;
	}
	
	/**
	 * Alias under the method name used by AssetCategoryEntity; AssetCategoryEntityDOUtil calls it.
	 */
	public Long getID(String assetCategoryName)
	{
		return getAssetCategoryID(assetCategoryName);
	}
	
	public Collection<Long> getAllAssetCategoryIDs()
	{
		try
		{
			AssetCategoryDO assetCategoryDO = AssetCategoryDO.getInstance();
			DataObject dataObject = assetCategoryDO.getDataObjectWithAllRecords();
			return assetCategoryDO.getAssetCategoryIDs(dataObject);
		}
		catch(DataAccessException e)
		{
			LOGGER.log(Level.SEVERE, "Exception", e);
		}
		return null;
	}
	
	public String getAssetCategoryName(Long assetCategoryID)
	{
		try
		{
			AssetCategoryDO assetCategoryDO = AssetCategoryDO.getInstance();
			DataObject dataObject = assetCategoryDO.getDataObject(assetCategoryID);
			return assetCategoryDO.getAssetCategoryName(dataObject);
		}
		catch(DataAccessException e)
		{
			LOGGER.log(Level.SEVERE, "Exception", e);
		}
		return null;
	}
	
	public String getName(Long assetCategoryID)
	{
		return getAssetCategoryName(assetCategoryID);
	}
	
	public Long getAssetCategoryIDForIT()
	{
		return getAssetCategoryID("IT");
	}
	
	public Long getIDForIT()
	{
		return getAssetCategoryIDForIT();
	}
	
	public Long getAssetCategoryIDForNONIT()
	{
		return getAssetCategoryID("Non-IT");
	}
	
	public Long getIDForNONIT()
	{
		return getAssetCategoryIDForNONIT();
	}
	
	/**
	 * An id that fails CommonUtil.isValidLong returns FALSE without a query. Otherwise the IT id
	 * is fetched again on each call and compared with CommonUtil.isEqualEntity, so each check
	 * costs one name lookup.
	 */
	public Boolean isIT(Long assetCategoryID)
	{
		if(CommonUtil.isValidLong(assetCategoryID))
		{
			return CommonUtil.isEqualEntity(getAssetCategoryIDForIT(), assetCategoryID);
		}
		return Boolean.FALSE;
	}
	
	public Boolean isNONIT(Long assetCategoryID)
	{
		if(CommonUtil.isValidLong(assetCategoryID))
		{
			return CommonUtil.isEqualEntity(getAssetCategoryIDForNONIT(), assetCategoryID);
		}
		return Boolean.FALSE;
	}
}
