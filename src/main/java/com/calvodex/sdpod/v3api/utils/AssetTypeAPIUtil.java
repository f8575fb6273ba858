/*
 * Implements AssetTypeEntity by passing every lookup to the cached AssetTypeAPI instance, so any
 * call can start the paged API fetch on a cache miss. getName goes through getBeanObject, and
 * isAsset and isComponent compare that name with the fixed type names. isAPIAllowed reads the
 * shared AssetTypeAPI.cacheStatus counter and does not change it.
 */
package com.calvodex.sdpod.v3api.utils;

import com.calvodex.sdpod.v3api.bean.AssetTypeBean;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AssetTypeAPIUtil implements AssetTypeEntity {
	
	protected static final Logger LOGGER = Logger.getLogger(AssetTypeAPIUtil.class.getName());
	
	private static AssetTypeAPIUtil util = null;
	
	/**
	 * Built on the first call and reused after that.
	 */
	public static AssetTypeAPIUtil getInstance() {
		if( util == null ) {
			util = new AssetTypeAPIUtil();
		}
		return util;
	}
	
	/**
	 * Allowed when the counter is 0. Otherwise it is allowed only while the counter is below
	 * API_RETRY_COUNT, and only if the current request is not an internal request for the
	 * asset_type entity.
	 */
	public static Boolean isAPIAllowed() {
		return AssetTypeAPI.cacheStatus == 0 || ((AssetTypeAPI.cacheStatus < AssetAPIConstant.API_RETRY_COUNT) && !((CommonUtil.isValidBoolean(CommonAPIRequestUtil.isInternal())) && (AssetTypeConstant.ASSET_TYPE.equals(CommonAPIRequestUtil.getEntityName()))));
	}

	@Override
	public Long getID( String name ) {
		final AssetTypeAPI assetTypeAPI = AssetTypeAPI.getInstance();
		return assetTypeAPI.getID( name );
	}
	
	@Override
	public AssetTypeBean getBeanObject( Long id ) throws Exception {
		final AssetTypeAPI assetTypeAPI = AssetTypeAPI.getInstance();
		return assetTypeAPI.getBeanObject(id);
	}
	
	@Override
	public String getName( Long id ) {
		
		try {
		
			// Any exception from the lookup is caught below and gives null, just like an invalid
			// bean.
			final AssetTypeBean beanObject = getBeanObject(id);
		
			if( ! CommonUtil.isValidEntityBeanObject(beanObject) ) {
				return null;
			}
		
			return beanObject.fetchName(null);
		}
		catch(Exception exception) {
			LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
			return null;
		}
	}
	
	@Override
	public Long getIDForAsset() {
		return getID(AssetTypeConstant.ASSET);
	}
	
	@Override
	public Long getIDForComponent() {
		return getID(AssetTypeConstant.COMPONENT);
	}
	
	@Override
	public Long getIDForConsumable() {
		return getID(AssetTypeConstant.CONSUMABLE);
	}
	
	@Override
	public Long[] getIDsForAssetCategory() { 
		final Long assetAssetTypeID = getIDForAsset();
		final Long componentAssetTypeID = getIDForComponent();
		return new Long[] {assetAssetTypeID, componentAssetTypeID};
	}
	
	@Override
	public Boolean isAsset( Long id ) {
		// An unknown ID gives a null name, and the static check returns false for null.
		final String name = getName( id ); 
		return AssetTypeEntity.isAsset(name);
	}
	
	@Override	
	public Boolean isComponent( Long id ) {
		final String name = getName( id ); 
		return AssetTypeEntity.isComponent(name);
	}
}
