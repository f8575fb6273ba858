package com.calvodex.sdpod.v3api.utils;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.calvodex.servicedesk.utils.CustomModuleUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <ul>
 * <li>
 * This class is used to get the asset entries of the EntityDefinition table
 * </li>
 * </ul>
 */
public class AssetEntityDefinitionDO extends ProductTypeEntityDefinitionDO
{
	/**
	 * Logger definition
	 */
	private static final Logger LOGGER=Logger.getLogger(AssetEntityDefinitionDO.class.getName());
	
	/**
	 * Singleton object
	 */
	private static AssetEntityDefinitionDO util=null;

	public static AssetEntityDefinitionDO getInstance()
	{
		try
		{
			if(util==null)
			{
				util = new AssetEntityDefinitionDO();
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Instance cannot be created", e);
		}

		return util;
	}

	/**
	 * Limits EntityDefinition rows to CATEGORY_ID equal to the "asset" category id. That id is
	 * looked up each time the criteria are built.
	 */
	public class AssetEntityDefinition<T> extends ProductTypeEntityDefinition<T>
	{
		public Criteria getBaseCriteria()
		{
			return AssetEntityDefinitionDO.this.getCriteria(QueryConstants.EQUAL, CustomModuleUtil.getCategoryId("asset"), "EntityDefinition", "CATEGORY_ID");
		}
	}

	/**
	 * Declared with a raw return type, so callers get unchecked values.
	 */
	public<T> AssetEntityDefinition getParserInstance()
	{
		return new AssetEntityDefinition<T>();
	}
	
	/**
	 * Logs a DataAccessException and returns null instead of throwing it.
	 */
	public DataObject getDataObjectWithAllRecords()
	{
		try
		{
			return getDataObject("asset_module", "ASSET_MODULE_DATA_OBJECT");
		}
		catch(DataAccessException e)
		{
			LOGGER.log(Level.SEVERE, "Exception", e);
			return null;
		}
	}
}
