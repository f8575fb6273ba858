/*
 * String keys for the consumable module: its singular and plural module names, the category name
 * and prefix, a consumable's API and display names, a base template name, a license key and a
 * cache name. Nothing here has behaviour; the values are only read.
 */
package com.calvodex.sdpod.v3api.utils;

public class ConsumableModuleConstant {
    public static final String CONSUMABLE_MODULE = "consumable_module";
    public static final String CONSUMABLE_MODULES = "consumable_modules";

    public static final String CATEGORY_NAME = "consumable";

    public static final String CONSUMABLE_CATEGORY_PREFIX = "custom_consumable";
    public static final String CONSUMABLE_API_NAME = "consumable_consumable";
    public static final String CONSUMABLE_API_PLURAL_NAME = "consumable_consumables";
    public static final String CONSUMABLE_DISPLAY_NAME = "Consumable";

    public static final String BASE_CONSUMABLE_TEMPLATE = "base_consumable_template";
    public static final String LICENSE_KEY = "asset";
    public static final String CONSUMABLE_MODULE_CACHE = "consumable_module_cache";

}
