/*
 * Holds API name strings for software modules and products, and resolves the Entity registered
 * under the combined software API name when the class loads.
 */
package com.calvodex.sdpod.v3api.utils;

import com.calvodex.sdpod.v3api.entity.Entity;

public class SoftwareModuleConstant {


    // API name
    public static final String SOFTWARE_MODULE = "software_module";
    public  static final String SOFTWARE_MODULES = SOFTWARE_MODULE+"s";

    public static final String CATEGORY_NAME = "software_product";
    public static final String SOFTWARE_CATEGORY_PREFIX = "software";

    /**
     * Joins with an underscore, giving "software_product_software"; the plural below appends "s".
     */
    public static final String SOFTWARE_API_NAME = CATEGORY_NAME + "_" + SOFTWARE_CATEGORY_PREFIX;
    public static final String SOFTWARE_API_PLURAL_NAME = SOFTWARE_API_NAME+"s";


    // Base template name
    public static final String BASE_SOFTWARE_TEMPLATE = "base_software_template";

    // Software Entity Type
    public static final Entity SOFTWARE_ENTITY = Entity.getByName(SOFTWARE_API_NAME);



}
