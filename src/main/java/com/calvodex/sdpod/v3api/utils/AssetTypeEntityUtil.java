/*
 * Routes each asset-type query to one of two backends: AssetTypeAPIUtil when
 * AssetTypeAPIUtil.isAPIAllowed() is true, otherwise the data-object based AssetTypeEntityDOUtil.
 * Every interface method calls getEntityUtil afresh and forwards its arguments, returning null if
 * the chosen backend is null. The choice therefore follows the flag's current value on every call
 * instead of being fixed when the instance is built.
 */
package com.calvodex.sdpod.v3api.utils;

import com.calvodex.sdpod.v3api.bean.AssetTypeBean;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AssetTypeEntityUtil implements AssetTypeEntity{
	private static final Logger LOGGER = Logger.getLogger(AssetTypeEntityUtil.class.getName());
	
	private static AssetTypeEntityUtil util = null;
	
	/**
	 * Lazily creates the shared instance; if construction throws, the error is logged and null is
	 * returned, and the next call tries again because util is still null.
	 */
	public static AssetTypeEntityUtil getInstance() {
		if(util == null) {
			try {
				if(util == null) {
					util = new AssetTypeEntityUtil();
				}
			} 
			catch(Exception ex) {
				LOGGER.log(Level.SEVERE, "Instance cannot be created", ex);
			}
		}
		return util;
	}
	
	/**
	 * Evaluated on every call, so if isAPIAllowed changes between two calls they can reach
	 * different backends.
	 */
	public AssetTypeEntity getEntityUtil() {
		AssetTypeEntity entityUtil = null;
		if(AssetTypeAPIUtil.isAPIAllowed()) {
			entityUtil = AssetTypeAPIUtil.getInstance();
		}
		else {
			entityUtil = AssetTypeEntityDOUtil.getInstance();
		}
		return entityUtil;
	}
	
	@Override
	public Long getID(String name) {
		AssetTypeEntity entityUtil = getEntityUtil();
		return entityUtil == null ? null : entityUtil.getID(name);
	}
	
	@Override
	public AssetTypeBean getBeanObject(Long id) throws Exception {
		AssetTypeEntity entityUtil = getEntityUtil();
		// Exceptions thrown by the backend's getBeanObject pass straight through; the data-object
		// backend itself catches data-access errors and returns null.
		return entityUtil == null ? null : entityUtil.getBeanObject(id);
	}
	
	@Override
	public String getName(Long id) {
		AssetTypeEntity entityUtil = getEntityUtil();
		return entityUtil == null ? null : entityUtil.getName(id);
	}
	
	@Override
	public Long getIDForAsset() {
		AssetTypeEntity entityUtil = getEntityUtil();
		return entityUtil == null ? null : entityUtil.getIDForAsset();
	}
	
	@Override
	public Long getIDForComponent() {
		AssetTypeEntity entityUtil = getEntityUtil();
		return entityUtil == null ? null : entityUtil.getIDForComponent();
	}
	
	@Override
	public Long getIDForConsumable() {
		AssetTypeEntity entityUtil = getEntityUtil();
		return entityUtil == null ? null : entityUtil.getIDForConsumable();
	}
	
	@Override
	public Long[] getIDsForAssetCategory() {
		AssetTypeEntity entityUtil = getEntityUtil();
		return entityUtil == null ? null : entityUtil.getIDsForAssetCategory();
	}
	
	@Override
	public Boolean isAsset(Long id) {
		AssetTypeEntity entityUtil = getEntityUtil();
		return entityUtil == null ? null : entityUtil.isAsset(id);
	}
	
	@Override
	public Boolean isComponent(Long id) {
		AssetTypeEntity entityUtil = getEntityUtil();
		return entityUtil == null ? null : entityUtil.isComponent(id);
	}
}
