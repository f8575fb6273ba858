/*
 * Shared strings for the asset-type classes: API entity and result-array keys, fixed type names
 * that looked-up names are matched against exactly, and JSON field names, with NAME used as the
 * list sort field.
 */
package com.calvodex.sdpod.v3api.utils;

public class AssetTypeConstant {
	
	public static final String ASSET_TYPE = "asset_type";
	public static final String ASSET_TYPES = "asset_types";
	public static final String ASSET = "Asset";
	public static final String COMPONENT = "Component";
	public static final String SOFTWARE = "Software"; 
	
	public static final String CONSUMABLE = "Consumable"; 

	
	public static final String ID = "id";
	public static final String NAME = "name";
}
