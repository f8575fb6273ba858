/*
 * Specializes ProductTypeEntityDefinitionDOUtil for asset entity definitions. getDOInstance
 * returns the AssetEntityDefinitionDO singleton, whose parser's base criteria matches
 * EntityDefinition.CATEGORY_ID against the asset category id.
 */
package com.calvodex.sdpod.v3api.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AssetEntityDefinitionDOUtil extends ProductTypeEntityDefinitionDOUtil
{
	/**
	 * Logger definition
	 */
	private static final Logger LOGGER=Logger.getLogger(AssetEntityDefinitionDOUtil.class.getName());
	
	/**
	 * Singleton object
	 */
	private static AssetEntityDefinitionDOUtil util=null;

	/**
	 * Created lazily; a constructor failure is logged and null is returned.
	 */
	public static AssetEntityDefinitionDOUtil getInstance()
	{
		try
		{
			if(util==null)
			{
				util = new AssetEntityDefinitionDOUtil();
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Instance cannot be created", e);
		}

		return util;
	}

	@Override
	public AssetEntityDefinitionDO getDOInstance()
	{
		return AssetEntityDefinitionDO.getInstance();
	}
}
