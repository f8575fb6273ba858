/*
 * Contract for category id and name lookups, plus static checks that match names exactly and
 * case-sensitively against IT and Non-IT; a null name matches neither.
 */
package com.calvodex.sdpod.v3api.utils;

import com.calvodex.sdpod.v3api.bean.AssetCategoryBean;

public interface AssetCategoryEntity
{
	static boolean isIT(String name)
	{
		return "IT".equals(name);
	}
	
	static boolean isNONIT(String name)
	{
		return "Non-IT".equals(name);
	}
	
	Long getID(String apiName);
	
	AssetCategoryBean getBeanObject(Long id) throws Exception;
	
	String getName(Long id);
	
	Long getIDForIT();
	
	Long getIDForNONIT();
	
	Boolean isIT(Long assetCategoryID);
	
	Boolean isNONIT(Long assetCategoryID);
}
