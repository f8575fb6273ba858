/*
 * Builds icon URLs for consumable modules and exposes the parent module as a nested object cast to
 * ConsumableModuleBean. fetchParent checks the raw "parent" key, so a present but null parent
 * still goes to optJSONObject with the caller's default.
 */
package com.calvodex.sdpod.v3api.bean;

import com.calvodex.sdpod.v3api.utils.CommonUtil;

import java.util.logging.Logger;

public class ConsumableModuleBean extends ProductTypeBean {
    private static final Logger LOGGER = Logger.getLogger(ConsumableModuleBean.class.getName());

    /**
     * Both ids must pass isValidLong, else null; e.g. 3 and 7 give
     * "/api/v3/consumable_modules/3/images/7".
     */
    public static String getIconURL(Long id, Long imageID) {
        if (CommonUtil.isValidLong(id) && CommonUtil.isValidLong(imageID)) {
            return "/api/v3/consumable_modules/" + id + "/images/" + imageID;
        }

        return null;
    }
    
    public ConsumableModuleBean fetchParent(ConsumableModuleBean optParentBean) {
		if (this.has("parent")) {
			return (ConsumableModuleBean) this.optJSONObject("parent", optParentBean);
		}
		
		return optParentBean;
	}

    @Override
	public ConsumableModuleBean getParent() {
		return (ConsumableModuleBean) this.optJSONObject("parent");
	}

}
