package com.calvodex.sdpod.v3api.utils;

public class AssetAPIConstant {
	
	/**
	 * Failed category list requests allowed before AssetCategoryAPIUtil.isAPIAllowed stops further
	 * ones.
	 */
	public static final int API_RETRY_COUNT = 3;
	
}
