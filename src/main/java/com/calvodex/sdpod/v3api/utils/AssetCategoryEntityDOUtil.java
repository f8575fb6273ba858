/*
 * Implements AssetCategoryEntity on top of the database lookups. Every method except getBeanObject
 * forwards to the AssetCategoryDOUtil singleton and returns null if that singleton could not be
 * created. getBeanObject instead loads the category's DataObject by id through AssetCategoryDO,
 * then converts it into an AssetCategoryBean with the handler registered for the asset_category
 * entity.
 */
package com.calvodex.sdpod.v3api.utils;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.calvodex.sdpod.v3api.bean.AssetCategoryBean;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.handlerimpl.DefaultEntityHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AssetCategoryEntityDOUtil extends CommonDOUtil implements AssetCategoryEntity
{
	protected static final Logger LOGGER=Logger.getLogger(AssetCategoryEntityDOUtil.class.getName());
	
	private static AssetCategoryEntityDOUtil util=null;

	/**
	 * Unlike the sibling singletons, construction is not wrapped in a try block, so an exception
	 * from the constructor reaches the caller.
	 */
	public static AssetCategoryEntityDOUtil getInstance()
	{
		if(util==null)
		{
			util = new AssetCategoryEntityDOUtil();
		}

		return util;
	}
	
	@Override
	public Long getID(String apiName)
	{
		AssetCategoryDOUtil doUtil = AssetCategoryDOUtil.getInstance();
		return doUtil==null ? null : doUtil.getID(apiName);
	}
	
	@Override
	public AssetCategoryBean getBeanObject(Long id) throws Exception
	{
		try
		{
			AssetCategoryDO assetCategoryDO = AssetCategoryDO.getInstance();
			DataObject dataObject = assetCategoryDO.getDataObject(id);
			// The handler is cast to DefaultEntityHandler, so a different handler type raises
			// ClassCastException, which is not caught here. Only DataAccessException is logged and
			// turned into null.
			DefaultEntityHandler defaultEntityHandler = (DefaultEntityHandler)Entity.getByName("asset_category").getHandlerInstance();
			return (AssetCategoryBean)defaultEntityHandler.get(id, dataObject);
		}
		catch(DataAccessException e)
		{
			LOGGER.log(Level.SEVERE, "Exception", e);
		}
		return null;
	}
	
	@Override
	public String getName(Long id)
	{
		AssetCategoryDOUtil doUtil = AssetCategoryDOUtil.getInstance();
		return doUtil==null ? null : doUtil.getName(id);
	}
	
	@Override
	public Long getIDForIT()
	{
		AssetCategoryDOUtil doUtil = AssetCategoryDOUtil.getInstance();
		return doUtil==null ? null : doUtil.getIDForIT();
	}
	
	@Override
	public Long getIDForNONIT()
	{
		AssetCategoryDOUtil doUtil = AssetCategoryDOUtil.getInstance();
		return doUtil==null ? null : doUtil.getIDForNONIT();
	}
	
	@Override
	public Boolean isIT(Long assetCategoryID)
	{
		AssetCategoryDOUtil doUtil = AssetCategoryDOUtil.getInstance();
		// Returns null, not FALSE, when the util is missing, so callers can see three outcomes.
		return doUtil==null ? null : doUtil.isIT(assetCategoryID);
	}
	
	@Override
	public Boolean isNONIT(Long assetCategoryID)
	{
		AssetCategoryDOUtil doUtil = AssetCategoryDOUtil.getInstance();
		return doUtil==null ? null : doUtil.isNONIT(assetCategoryID);
	}
}
