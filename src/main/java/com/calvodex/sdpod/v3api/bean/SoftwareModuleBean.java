/*
 * Specializes the product type bean for software modules, giving icon URLs under the
 * software_modules path and a parent typed as this class.
 */
package com.calvodex.sdpod.v3api.bean;

import com.calvodex.sdpod.v3api.utils.CommonUtil;

import java.util.logging.Logger;

public class SoftwareModuleBean extends ProductTypeBean {

    private static final Logger LOGGER = Logger.getLogger(SoftwareModuleBean.class.getName());


    /**
     * Static, so it hides the base helper rather than overriding it; obtainIconURL calls it for
     * the "software_product" category, and it returns null unless both IDs are valid.
     */
    public static String getIconURL(Long id, Long imageID) {
        if (CommonUtil.isValidLong(id) && CommonUtil.isValidLong(imageID)) {
            return "/api/v3/software_modules/" +id+"/images/" + imageID;
        }
        return null;
    }


    /**
     * Overloads rather than overrides the base fetchParent, since the parameter type differs.
     */
    public SoftwareModuleBean fetchParent(SoftwareModuleBean optParentBean) {
        //parent
        if (has("parent")) {
            return (SoftwareModuleBean) optJSONObject("parent", optParentBean);
        }
        return optParentBean;
    }

    @Override
    public SoftwareModuleBean getParent() {
        return (SoftwareModuleBean) optJSONObject("parent");
    }
}
