/*
 * Holds the entity name and JSON keys used in asset category list requests, plus the two category
 * names that AssetCategoryAPIUtil looks up.
 */
package com.calvodex.sdpod.v3api.utils;

public class AssetCategoryConstant {

	public static final String ASSET_CATEGORY = "asset_category";
	public static final String ASSET_CATEGORIES = "asset_categories";
	public static final String IT = "IT";
	public static final String NON_IT = "Non-IT";
	public static final String ID = "id";
	public static final String NAME = "name";
}
