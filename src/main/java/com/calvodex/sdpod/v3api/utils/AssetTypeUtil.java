/*
 * Provides only a lazily created shared instance with no other behaviour; a failed construction is
 * logged and leaves getInstance returning null until a later call succeeds.
 */
package com.calvodex.sdpod.v3api.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AssetTypeUtil {
	private static final Logger LOGGER = Logger.getLogger(AssetTypeUtil.class.getName());
	
	private static AssetTypeUtil util = null;
	
	public static AssetTypeUtil getInstance() {
		if(util == null) {
			try {
				if(util == null) {
					util = new AssetTypeUtil();
				}
			} 
			catch(Exception ex) {
				LOGGER.log(Level.SEVERE, "Instance cannot be created", ex);
			}
		}
		return util;
	}
}
