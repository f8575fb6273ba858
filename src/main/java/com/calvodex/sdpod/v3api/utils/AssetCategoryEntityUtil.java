/*
 * Front for asset category lookups that picks a backend on each call: AssetCategoryAPIUtil when
 * AssetCategoryAPIUtil.isAPIAllowed() is true, and otherwise the database-backed
 * AssetCategoryEntityDOUtil. Every interface method gets the backend through getEntityUtil and
 * forwards its argument, returning null when no backend instance is available.
 */
package com.calvodex.sdpod.v3api.utils;

import com.calvodex.sdpod.v3api.bean.AssetCategoryBean;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AssetCategoryEntityUtil implements AssetCategoryEntity
{
	/**
	 * Logger definition
	 */
	private static final Logger LOGGER=Logger.getLogger(AssetCategoryEntityUtil.class.getName());
	
	/**
	 * Singleton object
	 */
	private static AssetCategoryEntityUtil util=null;

	public static AssetCategoryEntityUtil getInstance()
	{
		try
		{
			if(util==null)
			{
				util = new AssetCategoryEntityUtil();
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Instance cannot be created", e);
		}

		return util;
	}
	
	/**
	 * Evaluated on every call rather than cached, so a change in isAPIAllowed takes effect on the
	 * next lookup.
	 */
	public AssetCategoryEntity getEntityUtil()
	{
		AssetCategoryEntity entityUtil = null;
		if(AssetCategoryAPIUtil.isAPIAllowed())
		{
			entityUtil = AssetCategoryAPIUtil.getInstance();
		}
		else
		{
			entityUtil = AssetCategoryEntityDOUtil.getInstance();
		}
		
		return entityUtil;
	}
	
	@Override
	public Long getID(String name)
	{
		AssetCategoryEntity entityUtil = getEntityUtil();
		return entityUtil == null ? null : entityUtil.getID(name);
	}
	
	/**
	 * Exceptions from the chosen backend propagate unchanged.
	 */
	@Override
	public AssetCategoryBean getBeanObject(Long id) throws Exception
	{
		AssetCategoryEntity entityUtil = getEntityUtil();
		return entityUtil==null ? null : entityUtil.getBeanObject(id);
	}
	
	@Override
	public String getName(Long id)
	{
		AssetCategoryEntity entityUtil = getEntityUtil();
		return entityUtil==null ? null : entityUtil.getName(id);
	}
	
	@Override
	public Long getIDForIT()
	{
		AssetCategoryEntity entityUtil = getEntityUtil();
		return entityUtil==null ? null : entityUtil.getIDForIT();
	}
	
	@Override
	public Long getIDForNONIT()
	{
		AssetCategoryEntity entityUtil = getEntityUtil();
		return entityUtil==null ? null : entityUtil.getIDForNONIT();
	}
	
	/**
	 * Like the other methods, returns null rather than FALSE when no backend is available.
	 */
	@Override
	public Boolean isIT(Long id)
	{
		AssetCategoryEntity entityUtil = getEntityUtil();
		return entityUtil==null ? null : entityUtil.isIT(id);
	}
	
	@Override
	public Boolean isNONIT(Long id)
	{
		AssetCategoryEntity entityUtil = getEntityUtil();
		return entityUtil==null ? null : entityUtil.isNONIT(id);
	}
}
