/*
 * Provides one shared, lazily created instance of the consumable-module variant of
 * ProductTypeAPIRequestUtil. It adds no behaviour of its own.
 */
package com.calvodex.sdpod.v3api.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ConsumableModuleAPIRequestUtil extends ProductTypeAPIRequestUtil {

    private static final Logger LOGGER=Logger.getLogger(ConsumableModuleAPIRequestUtil.class.getName());
    private static ConsumableModuleAPIRequestUtil util=null;
    /**
     * The synchronized modifier means only one instance is created. A failed constructor is logged
     * and returns null, and later calls retry.
     */
    public static synchronized ConsumableModuleAPIRequestUtil getInstance() {
        if (util == null) {
            try {
                if (util == null) {

                    util = new ConsumableModuleAPIRequestUtil();
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Instance cannot be created", e);
            }

        }
        return util;
    }
}
