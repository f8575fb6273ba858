/*
 * Collects key names for the product API and a fixed list of product UDF fields, all as static
 * constants.
 */
package com.calvodex.sdpod.v3api.utils;

import java.util.ArrayList;

public class ProductConstant {

	public static final String PRODUCT_API_NAME = "product";
	public static final String PRODUCT_API_PLURAL_NAME = "products";

	public static final String GET_DEPENDENCIES_COUNT = "get_dependencies_count";

	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String PRODUCT_TYPE = "product_type";
	public static final String ALL_PRODUCT_TYPE = "all_product_type";
	public static final String ASSET_CATEGORY = "asset_category";
	public static final String ASSET_TYPE = "asset_type";
	public static final String MANUFACTURER = "manufacturer";
	public static final String PART_NO = "part_no";
	public static final String COST = "cost";
	public static final String DEPRECIATION_DETAIL = "depreciation_detail";
	public static final String SOFTWARE = "software";
	public static final String PRODUCT_PRIMARY_ICON = "product_primary_icon";
	
	/**
	 * Filled once by an instance initializer of an anonymous ArrayList subclass, in the order
	 * name, manufacturer, part_no, cost, all_product_type; final fixes only the reference, and the
	 * list itself stays modifiable.
	 */
	public static final ArrayList<String> PRODUCT_UDF_REQUIRED_FIELDS = new ArrayList<String>() {{
		add(NAME);
		add(MANUFACTURER);
		add(PART_NO);
		add(COST);
		add(ALL_PRODUCT_TYPE);
	}};

}
