/*
 * Answers asset category lookups (ID by name, bean and name by ID, IT or Non-IT) by delegating
 * each call to the AssetCategoryAPI that getInstance returns, which builds a new one when none is
 * cached.
 */
package com.calvodex.sdpod.v3api.utils;

import com.calvodex.sdpod.v3api.bean.AssetCategoryBean;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AssetCategoryAPIUtil implements AssetCategoryEntity{

	protected static final Logger LOGGER = Logger.getLogger(AssetCategoryAPIUtil.class.getName());
	private static AssetCategoryAPIUtil util = null;


	public static AssetCategoryAPIUtil getInstance() {
		if (util == null) {
			util = new AssetCategoryAPIUtil();
		}

		return util;
	}	
	
	/**
	 * Allowed while cacheStatus is 0. At 1 or 2 it is allowed unless CommonUtil.isValidBoolean
	 * accepts CommonAPIRequestUtil.isInternal() and the entity name is asset_category; at 3 or
	 * more it is refused. For example, cacheStatus 2 on a non-internal request gives true, and 3
	 * gives false.
	 */
	public static Boolean isAPIAllowed(){
		return AssetCategoryAPI.cacheStatus == 0  || (AssetCategoryAPI.cacheStatus < AssetAPIConstant.API_RETRY_COUNT && !(CommonUtil.isValidBoolean(CommonAPIRequestUtil.isInternal()) && AssetCategoryConstant.ASSET_CATEGORY.equals(CommonAPIRequestUtil.getEntityName())));
	}

	@Override
	public Long getID(String name) {
		AssetCategoryAPI assetCategoryAPI = AssetCategoryAPI.getInstance();
		return assetCategoryAPI.getID(name);
	}

	@Override
	public AssetCategoryBean getBeanObject(Long id) throws Exception {
		AssetCategoryAPI assetCategoryAPI = AssetCategoryAPI.getInstance();
		return assetCategoryAPI.getBeanObject(id);
	}

	@Override
	public String getName(Long id) {
		// Returns null when the ID has no valid bean or the lookup throws; exceptions are logged,
		// not rethrown.
		try {
			AssetCategoryBean beanObject = getBeanObject(id);
			if(!CommonUtil.isValidEntityBeanObject(beanObject)) {
				return null;
			}
			return beanObject.fetchName(null);
		}catch (Exception exception) {
			LOGGER.log(Level.SEVERE, exception.getMessage(), exception);

		}
		return null;
	}

	@Override
	public Long getIDForIT(){
		return getID(AssetCategoryConstant.IT);
	}

	@Override
	public Long getIDForNONIT(){
		return getID(AssetCategoryConstant.NON_IT);
	}

	@Override
	public Boolean isIT(Long id) {
		String name = getName(id);
		return AssetCategoryEntity.isIT(name);
	}

	@Override
	public Boolean isNONIT(Long id) {
		String name = getName(id);
		return AssetCategoryEntity.isNONIT(name);
	}
}
