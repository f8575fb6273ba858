package com.calvodex.sdpod.v3api.utils;

import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.sdpod.v3api.handler.NavigationInfo;

/**
 * Associations between the records of modules.
 */
public class AssociationUtil {

    private static final AssociationUtil INSTANCE = new AssociationUtil();

    public static AssociationUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Checks the records given to an association field (assoc_...) of a module's record: each must be a
     * record of the module the field refers to or of one of its child modules; otherwise 4001 naming the field.
     */
    public void validateAssociationField(Entity parentEntity, Long parentEntityId, Field refField, Long[] childEntityIds,
                                         NavigationInfo navigationInfo) throws Exception {
        Entity moduleEntity = refField.getRefEntity();
        for (Long childEntityId : childEntityIds) {
            if (moduleEntity == null || !moduleEntity.isDynamicEntity() || moduleEntity.getHandlerInstance().get(childEntityId) == null) {
                throw new SDPAPIException("association.record.of.other.module", 4001, refField.getName());
            }
        }
    }
}
