/*
 * Carries one level of a sub-entity URL: the parent entity, its id, the child's reference field
 * and the level above, so nested URLs form a chain through grandParentInfo. The parent record is
 * fetched lazily through the parent entity's own handler and kept for later calls.
 */
package com.calvodex.sdpod.v3api.handler;

import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.Field;

/**
 * The parent of a sub-entity URL: /api/v3/<parents>/<parent id>/<children>; refField is the child's
 * field that points at the parent.
 */
public class NavigationInfo {

    private final Entity parentEntity;
    private final Long parentId;
    private final Field refField;
    private final NavigationInfo grandParentInfo;
    private EntityBeanObject parentBean;

    public NavigationInfo(Entity parentEntity, Long parentId, Field refField, NavigationInfo grandParentInfo) {
        this.parentEntity = parentEntity;
        this.parentId = parentId;
        this.refField = refField;
        this.grandParentInfo = grandParentInfo;
    }

    public Entity getParentEntity() {
        return parentEntity;
    }

    public Long getParentId() {
        return parentId;
    }

    public Field getRefField() {
        return refField;
    }

    public NavigationInfo getGrandParentInfo() {
        return grandParentInfo;
    }

    /** The parent record, read once. */
    public EntityBeanObject getParentBean() {
        // Reads only when both the parent entity and its id are known. A null result is not kept,
        // so a missing parent is read again on the next call, and a read failure surfaces as an
        // unchecked IllegalStateException.
        if (parentBean == null && parentEntity != null && parentId != null) {
            try {
                parentBean = parentEntity.getHandlerInstance().get(parentId);
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read " + parentEntity.getName() + " " + parentId, e);
            }
        }
        return parentBean;
    }
}
