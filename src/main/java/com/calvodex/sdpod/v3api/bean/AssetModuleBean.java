/*
 * Builds icon URLs for asset modules and exposes the parent module plus three visibility flags
 * stored under fixed keys. The parent is read as a nested object cast to AssetModuleBean.
 * fetchParentID chains fetchParent into the parent's own fetchID, so the id comes from the
 * parent's data. Each setter skips values CommonUtil.isValid rejects, which leaves any existing
 * flag in place instead of clearing it.
 */
package com.calvodex.sdpod.v3api.bean;

import com.calvodex.sdpod.v3api.utils.CommonUtil;

import java.util.logging.Logger;

public class AssetModuleBean extends ProductTypeBean {
    private static final Logger LOGGER = Logger.getLogger(AssetModuleBean.class.getName());

    /**
     * Both ids must pass isValidLong, else null; e.g. id 5 and imageID 9 give
     * "/api/v3/asset_modules/5/images/9".
     */
    public static String getIconURL(Long id, Long imageID) {
        if (CommonUtil.isValidLong(id) && CommonUtil.isValidLong(imageID)) {
            return "/api/v3/asset_modules/" + id + "/images/" + imageID;
        }

        return null;
    }
    
    /**
     * Gated by hasParent rather than the raw "parent" key; when the parent is absent, the caller's
     * default is returned unchanged.
     */
    public AssetModuleBean fetchParent(AssetModuleBean optParentBean) {
		if (this.hasParent()) {
			return (AssetModuleBean) this.optJSONObject("parent", optParentBean);
		}
		
		return optParentBean;
	}

    @Override
	public AssetModuleBean getParent() {
		return (AssetModuleBean) this.optJSONObject("parent");
	}

    /**
     * fetchParent(null) yields null when there is no parent, so optParentID is returned directly;
     * otherwise the parent's fetchID decides and may itself fall back to optParentID.
     */
    @Override
    public Long fetchParentID(Long optParentID) {
        final AssetModuleBean assetModuleBeanObject = this.fetchParent(null);
        if(CommonUtil.isValid(assetModuleBeanObject)) {
            return assetModuleBeanObject.fetchID(optParentID);
        }

        return optParentID;
    }


    public Boolean getParentProductVisibility() {
		return this.optBooleanObject("parent_product_visibility");
	}
    
    public Boolean hasParentProductVisibility() {
		return this.has("parent_product_visibility");
	}
    
    /**
     * An invalid input is ignored rather than stored, so a flag that is already set cannot be
     * cleared through this setter.
     */
    public void setParentProductVisibility(Boolean parentProductVisibility) {
        if (CommonUtil.isValid(parentProductVisibility)) {
            this.put("parent_product_visibility", parentProductVisibility);
        }
    }
    
    
    
    public Boolean getChildProductVisibility() {
		return this.optBooleanObject("child_product_visibility");
	}
    
    public Boolean hasChildProductVisibility() {
		return this.has("child_product_visibility");
	}

    public void setChildProductVisibility(Boolean childProductVisibility) {
        if (CommonUtil.isValid(childProductVisibility)) {
            this.put("child_product_visibility", childProductVisibility);
        }
    }
    
    
    
    public Boolean getSiblingProductVisibility() {
		return this.optBooleanObject("sibling_product_visibility");
	}
    
    public Boolean hasSiblingProductVisibility() {
		return this.has("sibling_product_visibility");
	}

    public void setSiblingProductVisibility(Boolean siblingProductVisibility) {
        if (CommonUtil.isValid(siblingProductVisibility)) {
            this.put("sibling_product_visibility", siblingProductVisibility);
        }
    }
}
