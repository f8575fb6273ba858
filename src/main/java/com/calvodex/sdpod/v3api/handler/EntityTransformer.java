package com.calvodex.sdpod.v3api.handler;

import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.ListInfo;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;

import java.util.Map;

/**
 * Shapes the records of an entity for the response.
 */
public abstract class EntityTransformer {

    protected Entity entity;

    public EntityTransformer(Entity entity) {
        this.entity = entity;
    }

    /** Called once per list, with the rows of the listed records by id, before they are transformed. */
    public void initListRendering(APIRequest apiRequest, Map<Long, Object[]> rows) throws Exception {
    }

    public abstract void transformEntityJSON(EntityBeanObject entityJSON, ListInfo listInfo, Map additionalInfo, NavigationInfo navigationInfo) throws Exception;
}
