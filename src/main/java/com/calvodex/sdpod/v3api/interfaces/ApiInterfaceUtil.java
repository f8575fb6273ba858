/*
 * Holds one shared anonymous ApiInterface, created when the class loads, that getApiInterfaceImpl
 * returns to every caller.
 */
package com.calvodex.sdpod.v3api.interfaces;

import com.adventnet.servicedesk.util.CacheUtil;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.servicedesk.v3api.utils.SDPAPIUtil;
import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Gives the implementation of the API's services.
 */
public class ApiInterfaceUtil {

    private static final ApiInterface IMPL = new ApiInterface() {
        @Override
        public String extractTextFromHTML(String html) {
            // Script and style blocks go first with their contents. Line-ending tags then become
            // newlines and all remaining tags are dropped, and entities are decoded last. So
            // "<p>a&amp;b</p><script>x</script>" gives "a&b\n " and then "a&b" after trim.
            String text = html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", " ")
                    .replaceAll("(?i)<br\\s*/?>|</p>|</div>|</li>", "\n")
                    .replaceAll("<[^>]*>", "");
            return StringEscapeUtils.unescapeHtml4(text).trim();
        }

        @Override
        public void handleCache(Entity entity, EntityBeanObject entityJSON, Long entityId, EntityOperation operation) {
            // Drops the entity's whole cache entry whatever the record or operation.
            CacheUtil.removeFromCache(entity.getCacheKey());
        }

        @Override
        public String getMessageForErrorCode(int code) {
            // Code 4007, for example, looks up "sdp.api.error.4007".
            return SDPAPIUtil.getI18NString("sdp.api.error." + code);
        }

        @Override
        public Entity getOptionEntityByUDFFieldId(long udfFieldId) {
            // The options of every additional field are records of one entity.
            return Entity.getByName("option");
        }
    };

    public static ApiInterface getApiInterfaceImpl() {
        return IMPL;
    }
}
