/*
 * Provides one lazily created, shared AssetModuleAPIRequestUtil, whose behavior comes from
 * ProductTypeAPIRequestUtil.
 */
package com.calvodex.sdpod.v3api.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AssetModuleAPIRequestUtil extends ProductTypeAPIRequestUtil {
  private static final Logger LOGGER =
      Logger.getLogger(AssetModuleAPIRequestUtil.class.getName()); // No I18N
  private static AssetModuleAPIRequestUtil util = null;

  /**
   * Synchronized, so only one instance is created. If construction throws, the error is logged,
   * null is returned, and a later call tries again.
   */
  public static synchronized AssetModuleAPIRequestUtil getInstance() {
    if (util == null) {
      try {
        if (util == null) {
          util = new AssetModuleAPIRequestUtil();
        }
      } catch (Exception e) {
        LOGGER.log(Level.SEVERE, "Instance cannot be created", e); // No I18N
      }
    }
    return util;
  }
}
