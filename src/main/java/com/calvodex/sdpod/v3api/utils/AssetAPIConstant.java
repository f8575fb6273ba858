package com.calvodex.sdpod.v3api.utils;

public class AssetAPIConstant {
	
	/**
	 * Failed category or type list requests allowed before AssetCategoryAPIUtil.isAPIAllowed or
	 * AssetTypeAPIUtil.isAPIAllowed stops further ones.
	 */
	public static final int API_RETRY_COUNT = 3;
	
}
