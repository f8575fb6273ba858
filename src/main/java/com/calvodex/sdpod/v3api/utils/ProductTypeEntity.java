/*
 * Defines how product-type metadata is looked up: by module ID, or by API, display or internal
 * name, returning names, category, asset classification, icon, status flags, hierarchy level and
 * parent/child relations. Its static helpers switch on the same three category names, "asset",
 * "consumable" and "software_product". getEntityName maps a category to an entity name, and
 * getIconURL picks the bean class that builds the icon URL. Any other category falls back to the
 * generic product type entity and ProductTypeBean.
 */
package com.calvodex.sdpod.v3api.utils;

import com.calvodex.sdpod.v3api.bean.AssetModuleBean;
import com.calvodex.sdpod.v3api.bean.ConsumableModuleBean;
import com.calvodex.sdpod.v3api.bean.ProductTypeBean;
import com.calvodex.sdpod.v3api.bean.SoftwareModuleBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public interface ProductTypeEntity 
{
	public Long getID(String apiName);
	
	public Long getIDFromDisplayName(String displayName);
	
	public Long getIDFromInternalName(String internalName);
	
	/**
	 * Implementations build a full ProductTypeBean for one module ID and may throw on data access
	 * failure.
	 */
	public ProductTypeBean getBeanObject(Long moduleID) throws Exception;
	
	public String getApiName(Long moduleID);
	
	public String getApiPluralName(Long moduleID);
	
	public String getDisplayName(Long moduleID);
	
	public String getDisplayName(String apiName);
	
	public String getDisplayPluralName(Long moduleID);
	
	public String getInternalName(Long moduleID);
	
	public Long getCategoryID(Long moduleID);
	
	public String getCategoryName(Long moduleID);
	
	public Long getParentID(Long moduleID);
	
	public Long getAssetCategoryID(Long moduleID);
	
	public String getAssetCategoryName(Long moduleID);
	
	public Long getAssetTypeID(Long moduleID);
	
	public String getAssetTypeName(Long moduleID);
	
	public Long getIconID(Long moduleID);
	
	public String getIconURL(Long moduleID);
	
	public Boolean isActive(Long moduleID);
	
	public Boolean isActive(String apiName);
	
	public Boolean isTrashed(Long moduleID);
	
	public Boolean isChildAllowed(Long moduleID);
	
	public Boolean isDefault(Long moduleID);
	
	public Boolean isDeletable(Long moduleID);
	
	public Integer getHierarchyLevel(Long moduleID);
	
	public String getEntityType(Long moduleID);
	
	public Collection<Long> getParentIDs(Long moduleID) throws Exception;
	
	public Collection<String> getParentApiNames(Long moduleID) throws Exception;
	
	public Collection<Long> getChildIDs(Long moduleID) throws Exception;
	
	public Collection<Long> getAllChildrenIDs(Long moduleID) throws Exception;
	
	
	/**
	 * Category names are compared exactly, and null is handled without error. For example,
	 * "consumable" gives "consumable_module", while "Asset", null or any unknown name gives
	 * ProductTypeConstant.PRODUCT_TYPE.
	 */
	public static String getEntityName(String categoryName)
	{
		if("asset".equals(categoryName))
		{
			return "asset_module";
		}
		else if("consumable".equals(categoryName))
		{
			return "consumable_module";
		}
		else if("software_product".equals(categoryName))
		{
			return "software_module";
		}
		return ProductTypeConstant.PRODUCT_TYPE;
	}
	
	/**
	 * Returns null unless both IDs pass CommonUtil.isValidLong. Otherwise the category picks which
	 * bean builds the URL from the same two IDs; for example, "software_product" goes to
	 * SoftwareModuleBean. Unknown categories use ProductTypeBean.
	 */
	public static String getIconURL(Long moduleID, Long iconID, String categoryName)
	{
		if(CommonUtil.isValidLong(moduleID) && CommonUtil.isValidLong(iconID))
		{
			if("asset".equals(categoryName))
			{
				return AssetModuleBean.getIconURL(moduleID, iconID);
			}
			else if("consumable".equals(categoryName))
			{
				return ConsumableModuleBean.getIconURL(moduleID, iconID);
			}
			else if("software_product".equals(categoryName))
			{
				return SoftwareModuleBean.getIconURL(moduleID, iconID);
			}
			
			return ProductTypeBean.getIconURL(moduleID, iconID);
		}
		return null;
	}
	
	/**
	 * Eleven API names are returned, each starting with its category prefix. A new mutable
	 * ArrayList is built on every call, so a caller can add or remove entries without changing
	 * what later calls receive.
	 */
	public static List<String> systemRequiredModuleApiNames()
	{
		return new ArrayList<>(Arrays.asList(
				"asset_computer",
				"consumable_consumable",
				"asset_desktop",
				"asset_laptop",
				"asset_mobile_device",
				"asset_server",
				"asset_smart_phone",
				"software_product_software",
				"asset_tablet",
				"asset_2in1tablet",
				"asset_workstation"
				));
	}
}
