/*
 * Specializes ComponentTypeDOUtil for asset component types by returning the AssetComponentTypeDO
 * singleton from getDOInstance. Its own singleton is created lazily, and a construction failure is
 * logged and null returned.
 */
package com.calvodex.sdpod.v3api.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AssetComponentTypeDOUtil extends ComponentTypeDOUtil
{
	/**
	 * Logger definition
	 */
	private static final Logger LOGGER=Logger.getLogger(AssetComponentTypeDOUtil.class.getName());
	
	/**
	 * Singleton object
	 */
	private static AssetComponentTypeDOUtil util=null;

	public static AssetComponentTypeDOUtil getInstance()
	{
		try
		{
			if(util==null)
			{
				util = new AssetComponentTypeDOUtil();
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Instance cannot be created", e);
		}

		return util;
	}
	
	/**
	 * The covariant return type lets callers use the asset DO without a cast.
	 */
	@Override
	public AssetComponentTypeDO getDOInstance()
	{
		return AssetComponentTypeDO.getInstance();
	}
}
