package com.calvodex.sdpod.v3api.handler;

import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.Field;

/**
 * The base of the entity handlers: the entity they serve.
 */
public abstract class AbstractEntityHandler implements APIHandler {

    protected Entity entity;

    public AbstractEntityHandler(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }

    /**
     * Checks the records (childEntityIds) given to a record of parentEntity through its reference field
     * refField: each must be a record of the entity the field refers to; otherwise 4001 naming the field.
     */
    public void validateRelationship(Entity parentEntity, Long parentEntityId, Field refField, Long[] childEntityIds,
                                     NavigationInfo navigationInfo) throws Exception {
        Entity refEntity = refField.getRefEntity();
        for (Long childEntityId : childEntityIds) {
            if (refEntity == null || refEntity.getHandlerInstance().get(childEntityId) == null) {
                throw new SDPAPIException(4001, refField.getName());
            }
        }
    }
}
