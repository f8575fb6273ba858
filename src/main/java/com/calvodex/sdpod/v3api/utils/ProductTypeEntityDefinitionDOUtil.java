/*
 * Binds the inherited EntityDefinitionDOUtil lookups to the shared ProductTypeEntityDefinitionDO,
 * so they read category-filtered product-type definitions.
 */
package com.calvodex.sdpod.v3api.utils;

import java.util.logging.Logger;

public class ProductTypeEntityDefinitionDOUtil extends EntityDefinitionDOUtil
{
	protected static final Logger LOGGER = Logger.getLogger(ProductTypeEntityDefinitionDOUtil.class.getName());
	
	private static ProductTypeEntityDefinitionDOUtil util = null;
	
	/**
	 * The instance is created lazily on the first call and reused afterwards.
	 */
	public static ProductTypeEntityDefinitionDOUtil getInstance()
	{
		if (util == null) 
		{
			util = new ProductTypeEntityDefinitionDOUtil();
		}
		return util;
	}
	
	@Override
	public ProductTypeEntityDefinitionDO getDOInstance()
	{
		return ProductTypeEntityDefinitionDO.getInstance();
	}
}
