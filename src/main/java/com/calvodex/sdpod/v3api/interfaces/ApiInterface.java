package com.calvodex.sdpod.v3api.interfaces;

import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;

/**
 * Services of the API that its helpers reach through ApiInterfaceUtil.
 */
public interface ApiInterface {

    /** The text of an HTML fragment, without its tags. */
    String extractTextFromHTML(String html) throws Exception;

    /** After a write of a cacheable entity's record: its cached records are read again on next use. */
    void handleCache(Entity entity, EntityBeanObject entityJSON, Long entityId, EntityOperation operation);

    /** The text of an API error code. */
    String getMessageForErrorCode(int code);

    /** The entity whose records are the options of the additional field. */
    Entity getOptionEntityByUDFFieldId(long udfFieldId);
}
