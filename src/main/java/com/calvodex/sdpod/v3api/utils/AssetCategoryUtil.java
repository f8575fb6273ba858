/*
 * Holds only a lazily created singleton: the first getInstance call constructs it, and later calls
 * return the same object. A constructor failure is logged and null is returned.
 */
package com.calvodex.sdpod.v3api.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AssetCategoryUtil
{
	/**
	 * Logger definition
	 */
	private static final Logger LOGGER=Logger.getLogger(AssetCategoryUtil.class.getName());
	
	/**
	 * Singleton object
	 */
	private static AssetCategoryUtil util=null;

	public static AssetCategoryUtil getInstance()
	{
		try
		{
			if(util==null)
			{
				util = new AssetCategoryUtil();
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Instance cannot be created", e);
		}

		return util;
	}


}
