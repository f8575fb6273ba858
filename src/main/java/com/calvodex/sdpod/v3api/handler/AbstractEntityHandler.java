package com.calvodex.sdpod.v3api.handler;

import com.calvodex.sdpod.v3api.entity.Entity;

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
}
