/*
 * Answers questions about SDModuleDetail records. The four is-methods search the module list from
 * CustomModuleUtil.getModuleListByPredicate for an exact match on one name form: singular API
 * name, plural API name, singular display name or plural display name. The getters read a single
 * field from a detail the caller already holds. One shared instance is handed out by getInstance,
 * and it keeps no state of its own, so the methods can be called in any order.
 */
package com.calvodex.sdpod.v3api.utils;

import com.calvodex.common.util.SDModuleDetail;
import com.calvodex.servicedesk.utils.CustomModuleUtil;

import java.util.List;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProductTypeDetailUtil 
{
	private static final Logger LOGGER = Logger.getLogger(ProductTypeDetailUtil.class.getName());
	
	private static ProductTypeDetailUtil util = null;
	
	/**
	 * The instance is created lazily on the first call. If construction throws, the error is
	 * logged and null is returned, and the next call tries again because util is still null.
	 */
	public static ProductTypeDetailUtil getInstance()
	{
		if(util == null)
		{
			try 
			{
				util = new ProductTypeDetailUtil();
			}
			catch(Exception e)
			{
				LOGGER.log(Level.SEVERE, "Instance cannot be created", e);
			}
		}
		return util;
	}
	
	/**
	 * Returns true when at least one module has a singular API name exactly equal to the argument;
	 * the comparison uses String.equals, so case matters. An argument rejected by
	 * CommonUtil.isValidString returns false without querying the module list at all. For example,
	 * passing "asset_laptop" is true only if some module's getApiSingularName() returns exactly
	 * "asset_laptop".
	 */
	public boolean isModuleAPIName(String moduleAPIName) throws Exception
	{
		if(CommonUtil.isValidString(moduleAPIName))
		{
			// equals is called on the argument, which is already known to be valid, so a module
			// whose name is null simply fails to match instead of throwing.
			Predicate<SDModuleDetail> predicate = (m) -> moduleAPIName.equals(m.getApiSingularName());
			List<SDModuleDetail> sdModuleDetailList = CustomModuleUtil.getModuleListByPredicate(predicate);
			
			// A non-empty result list means at least one match. An empty or null list, as judged
			// by isValidCollection, gives false.
			return CommonUtil.isValidCollection(sdModuleDetailList);
		}
		return false;
	}
	
	/**
	 * Works the same way as isModuleAPIName but matches against getApiPluralName.
	 */
	public boolean isModuleAPIPluralName(String moduleAPIPluralName) throws Exception
	{
		if(CommonUtil.isValidString(moduleAPIPluralName))
		{
			Predicate<SDModuleDetail> predicate = (m) -> moduleAPIPluralName.equals(m.getApiPluralName());
			List<SDModuleDetail> sdModuleDetailList = CustomModuleUtil.getModuleListByPredicate(predicate);
			
			return CommonUtil.isValidCollection(sdModuleDetailList);
		}
		return false;
	}
	
	/**
	 * Works the same way as isModuleAPIName but matches against getDisplaySingularName.
	 */
	public boolean isModuleDisplayName(String moduleDisplayName) throws Exception
	{
		if(CommonUtil.isValidString(moduleDisplayName))
		{
			Predicate<SDModuleDetail> predicate = (m) -> moduleDisplayName.equals(m.getDisplaySingularName());
			List<SDModuleDetail> sdModuleDetailList = CustomModuleUtil.getModuleListByPredicate(predicate);
			
			return CommonUtil.isValidCollection(sdModuleDetailList);
		}
		return false;
	}
	
	/**
	 * Works the same way as isModuleAPIName but matches against getDisplayPluralName.
	 */
	public boolean isModuleDisplayPluralName(String moduleDisplayPluralName) throws Exception
	{
		if(CommonUtil.isValidString(moduleDisplayPluralName))
		{
			Predicate<SDModuleDetail> predicate = (m) -> moduleDisplayPluralName.equals(m.getDisplayPluralName());
			List<SDModuleDetail> sdModuleDetailList = CustomModuleUtil.getModuleListByPredicate(predicate);
			
			return CommonUtil.isValidCollection(sdModuleDetailList);
		}
		return false;
	}
	
	/**
	 * Each of these getters returns null for a null detail and otherwise passes the field through
	 * unchanged.
	 */
	public Long getModuleID(SDModuleDetail moduleDetail)
	{
		return moduleDetail == null ? null : moduleDetail.getId();
	}
	
	public String getApiName(SDModuleDetail moduleDetail)
	{
		return moduleDetail == null ? null : moduleDetail.getApiSingularName();
	}
	
	public String getApiPluralName(SDModuleDetail moduleDetail)
	{
		return moduleDetail == null ? null : moduleDetail.getApiPluralName();
	}
	
	public String getDisplayName(SDModuleDetail moduleDetail)
	{
		return moduleDetail == null ? null : moduleDetail.getDisplaySingularName();
	}
	
	public String getDisplayPluralName(SDModuleDetail moduleDetail)
	{
		return moduleDetail == null ? null : moduleDetail.getDisplayPluralName();
	}
	
	public Long getCategoryID(SDModuleDetail moduleDetail)
	{
		return moduleDetail == null ? null : moduleDetail.getCategoryId();
	}
	
	public String getCategoryName(SDModuleDetail moduleDetail)
	{
		return moduleDetail == null ? null : moduleDetail.getCategoryName();
	}
	
	public Long getIconID(SDModuleDetail moduleDetail)
	{
		return moduleDetail == null ? null : moduleDetail.getIcon();
	}
}
