/*
 * Provides one shared instance of the consumable-module variant of ProductTypeDetailUtil and adds
 * nothing else.
 */
package com.calvodex.sdpod.v3api.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ConsumableModuleDetailUtil  extends ProductTypeDetailUtil {
    private static final Logger LOGGER = Logger.getLogger(ConsumableModuleDetailUtil.class.getName());
    private static ConsumableModuleDetailUtil util=null;

    /**
     * Creates the instance whenever the field is null, with no lock and no second check. A failed
     * constructor is logged and yields null until a later call succeeds.
     */
    public static ConsumableModuleDetailUtil getInstance(){
        if(util == null) {
            try {
                util= new ConsumableModuleDetailUtil();
            }
            catch(Exception e) {
                LOGGER.log(Level.SEVERE, "Instance cannot be created", e);
            }

        }
        return util;
    }
}
