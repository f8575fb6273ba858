/*
 * Contract for asset-type lookups by ID and name, implemented by AssetTypeAPIUtil. The static
 * helpers compare a name exactly, case included, with "Asset" or "Component".
 */
package com.calvodex.sdpod.v3api.utils;

import com.calvodex.sdpod.v3api.bean.AssetTypeBean;

public interface AssetTypeEntity {

	public Long getID( String name );
	
	/**
	 * Declares Exception, so AssetTypeAPIUtil.getName catches it and turns it into null.
	 */
	public AssetTypeBean getBeanObject( Long id ) throws Exception;    
	        
	public String getName( Long id );
	
	public Long getIDForAsset();
	
	public Long getIDForComponent();
	
	public Long getIDForConsumable();
	
	public Long[] getIDsForAssetCategory();
	
	public Boolean isAsset( Long id );
	
	public Boolean isComponent( Long id );
	
	/**
	 * A null name gives false, because equals is called on the constant and not on the name.
	 */
	public static boolean isAsset( String name ) {
		return AssetTypeConstant.ASSET.equals( name );
	}
	
	public static boolean isComponent( String name ) {
		return AssetTypeConstant.COMPONENT.equals( name );
	}
	
}
