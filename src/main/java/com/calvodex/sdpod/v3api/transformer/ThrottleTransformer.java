/*
 * Turns a throttle record into display form. It fills a placeholder user when none is set and
 * picks the violator name from the integration key if present, else from the user. It then scales
 * duration down by 1000 and builds a localized description from the threshold, duration and
 * violator name.
 */
package com.calvodex.sdpod.v3api.transformer;

import com.calvodex.sdpod.v3api.ListInfo;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.handler.EntityTransformer;
import com.calvodex.sdpod.v3api.handler.NavigationInfo;
import com.calvodex.servicedesk.v3api.utils.SDPAPIUtil;

import java.util.Map;

import org.json.JSONObject;

public class ThrottleTransformer extends EntityTransformer {

    public ThrottleTransformer(Entity entity) {
        super(entity);
    }

    @Override
    public void transformEntityJSON(EntityBeanObject entityJSON, ListInfo listInfo, Map additionalInfo, NavigationInfo navInfo) throws Exception {
        if (entityJSON.get("user") == JSONObject.NULL) {
            entityJSON.put("user", new JSONObject("{name:Non-Login User}"));
        }
        String violatorName;
        // The integration key takes precedence over the user as the named violator.
        if (entityJSON.has("integ_key") && entityJSON.get("integ_key") != null && entityJSON.get("integ_key") != JSONObject.NULL) {
            violatorName = entityJSON.getJSONObject("integ_key").getString("name");
        } else {
            violatorName = entityJSON.getJSONObject("user").getString("name");
        }
        // Integer division truncates, so 2500 becomes 2. This must come before the description,
        // which reads the scaled value.
        entityJSON.put("duration", entityJSON.getLong("duration") / 1000);
        String desc = SDPAPIUtil.getI18NString("sdp.admin.enable.throttle.exceeds.push.notification.description", new Object[]{entityJSON.get("threshold"), entityJSON.getLong("duration"), violatorName});
        entityJSON.put("description", desc);
    }
}
