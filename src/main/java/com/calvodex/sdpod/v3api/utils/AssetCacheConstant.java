/*
 * Holds cache key strings for asset lookup data objects, each value spelled the same as its
 * constant's name. These are compile-time constants, so Java inlines them into callers, and
 * callers must be recompiled if a value changes.
 */
package com.calvodex.sdpod.v3api.utils;

public class AssetCacheConstant {

	public static final String ASSET_COST_FACTOR_DATA_OBJECT 			= "ASSET_COST_FACTOR_DATA_OBJECT";
	public static final String ASSET_CATEGORY_DATA_OBJECT 					= "ASSET_CATEGORY_DATA_OBJECT";
	public static final String ASSET_TYPE_DATA_OBJECT 							= "ASSET_TYPE_DATA_OBJECT";
	public static final String COMPONENT_DATA_OBJECT 								= "COMPONENT_DATA_OBJECT";
	public static final String ASSET_MODULE_DATA_OBJECT 						= "ASSET_MODULE_DATA_OBJECT";
	/**
	 * An alias, not a distinct key: it has ASSET_MODULE_DATA_OBJECT's value, so both names refer
	 * to one string.
	 */
	public static final String MODULE_DATA_OBJECT 									= ASSET_MODULE_DATA_OBJECT;
	public static final String COMPONENT_TYPE_DATA_OBJECT 					= "COMPONENT_TYPE_DATA_OBJECT";
	public static final String DEPRECIATION_TYPE_DATA_OBJECT 				= "DEPRECIATION_TYPE_DATA_OBJECT";
	public static final String DATA_SOURCE_INFO_DATA_OBJECT 				= "DATA_SOURCE_INFO_DATA_OBJECT";
	public static final String MIDDLEWARE_DATA_OBJECT 							= "MIDDLEWARE_DATA_OBJECT";
	public static final String MIDDLEWARE_PROTOCOL_DATA_OBJECT 			= "MIDDLEWARE_PROTOCOL_DATA_OBJECT";
	public static final String OPERATION_CODE_DATA_OBJECT 					= "OPERATION_CODE_DATA_OBJECT";
	public static final String OPERATION_SOURCE_DATA_OBJECT 				= "OPERATION_SOURCE_DATA_OBJECT";
	public static final String OPERATION_STATUS_DATA_OBJECT 				= "OPERATION_STATUS_DATA_OBJECT";
	public static final String OPERATION_TRIGGER_DATA_OBJECT 				= "OPERATION_TRIGGER_DATA_OBJECT";
	public static final String RESOURCE_STATE_DATA_OBJECT 					= "RESOURCE_STATE_DATA_OBJECT";
	public static final String VM_SERVER_TYPE_DATA_OBJECT						= "VM_SERVER_TYPE_DATA_OBJECT";

}
