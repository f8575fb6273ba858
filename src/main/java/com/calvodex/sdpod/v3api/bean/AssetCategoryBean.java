/*
 * Holds an asset category as key/value data and resolves its id and name, falling back to a lookup
 * through AssetCategoryEntityUtil when only the other key is stored. fetchID and fetchName try the
 * stored key first and otherwise look it up from the other key. optID and optName read only stored
 * values, so they never trigger a lookup.
 */
package com.calvodex.sdpod.v3api.bean;

import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.utils.AssetCategoryEntityUtil;
import com.calvodex.sdpod.v3api.utils.CommonUtil;

import java.util.logging.Logger;

public class AssetCategoryBean extends EntityBeanObject {
    private static final Logger LOGGER = Logger.getLogger(AssetCategoryBean.class.getName());

    public static AssetCategoryBean getEntityBeanObject() throws Exception {
    	Entity assetCategory = Entity.getByName("asset_category");

		return (AssetCategoryBean) assetCategory.getNewBeanObject();
    }
    
    /**
     * A present "id" key wins even if its value is unusable, because optLongObject then yields
     * alt. Without it, the stored name (possibly null) is looked up, and a result is kept only if
     * CommonUtil.isValidLong accepts it.
     */
    public Long fetchID(Long alt) {
		Long id = null;

		if (this.has("id")) {			
			return optLongObject("id", alt);
		}
		else {
			final String name = this.optName(null);
			id = AssetCategoryEntityUtil.getInstance().getID(name);
			
			if (CommonUtil.isValidLong(id)) {
				return id;
			}
		}
		
		return alt;
    }
    
    public Long optID(Long alt) {
    	if (this.has("id")) {			
			return optLongObject("id", alt);
		}
		
		return alt;
    }
    
    /**
     * Mirrors fetchID: a present "name" key wins; otherwise the stored id (possibly null) is
     * looked up, and the result is kept only if CommonUtil.isValidString accepts it, else alt.
     */
    public String fetchName(String alt) {
		String name = null;

		if (this.has("name")) {			
			return optString("name", alt);
		}
		else {
			final Long id = this.optID(null);
			name = AssetCategoryEntityUtil.getInstance().getName(id);
			
			if (CommonUtil.isValidString(name)) {
				return name;
			}
		}
		
		return alt;
    }
    
    public String getName() {
		return this.optString("name");
    }
    
    public String optName(String alt) {
		if (this.has("name")) {			
			return optString("name", alt);
		}
		
		return alt;
    }
    
}
