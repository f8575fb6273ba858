package com.calvodex.sdpod.v3api.utils;

import com.calvodex.common.util.SDModuleDetail;
import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.bean.ModuleRelationship;
import com.calvodex.sdpod.v3api.bean.ModuleRelationship.ModuleRelationshipField;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.sdpod.v3api.entity.RelationshipEntity;
import com.calvodex.sdpod.v3api.handler.NavigationInfo;
import com.calvodex.servicedesk.additionalfields.AdditionalFieldUtil;
import com.calvodex.servicedesk.utils.CustomModuleUtil;

import java.util.List;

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

    /** The relationship whose record associations the field's entity holds, or null. */
    public ModuleRelationship getModuleRelationshipBeanFromRefField(Field refField) throws Exception {
        Entity entity = refField == null ? null : refField.getEntity();
        if (!(entity instanceof RelationshipEntity)) {
            return null;
        }
        return (ModuleRelationship) Entity.getByName("module_relationship").getHandlerInstance().get(((RelationshipEntity) entity).getRelationshipId());
    }

    /** Whether the field is the source side of the relationship's record associations. */
    public Boolean isSource(ModuleRelationship relationship, Field refField) {
        return "source".equals(refField.getName());
    }

    /** Whether the relationship is one an administrator made between custom modules. */
    public boolean isCustomAssociation(ModuleRelationship relationship) {
        SDModuleDetail source = CustomModuleUtil.getModuleDetails(relationship.getSourceModuleID());
        SDModuleDetail destination = CustomModuleUtil.getModuleDetails(relationship.getDestinationModuleID());
        return source != null && destination != null && source.isCustomModule() && destination.isCustomModule();
    }

    /** Whether the destination module is the source module or one of its parents or children. */
    public boolean isSelfAssociation(ModuleRelationship relationship) {
        return getParentAndChildModules(relationship.getSourceModuleID()).contains(relationship.getDestinationModuleID());
    }

    /** Exchanges the values of each source field with those of its destination field. */
    public void swapSourceAndDestinationFields(EntityBeanObject relationship) {
        ModuleRelationshipField[][] pairs = {
                {ModuleRelationshipField.SOURCE_MODULE, ModuleRelationshipField.DESTINATION_MODULE},
                {ModuleRelationshipField.SOURCE_API_NAME, ModuleRelationshipField.DESTINATION_API_NAME},
                {ModuleRelationshipField.SOURCE_API_PLURAL_NAME, ModuleRelationshipField.DESTINATION_API_PLURAL_NAME},
                {ModuleRelationshipField.SOURCE_FILTER, ModuleRelationshipField.DESTINATION_FILTER},
                {ModuleRelationshipField.SOURCE_CRITERIA, ModuleRelationshipField.DESTINATION_CRITERIA}};
        for (ModuleRelationshipField[] pair : pairs) {
            Object source = relationship.remove(pair[0].getName());
            Object destination = relationship.remove(pair[1].getName());
            relationship.putOpt(pair[0].getName(), destination);
            relationship.putOpt(pair[1].getName(), source);
        }
    }

    /** Whether fields may be shared through the relationship: the field_shareable setting of its modules' category. */
    public Boolean isFieldSharable(ModuleRelationship relationship) {
        SDModuleDetail source = CustomModuleUtil.getModuleDetails(relationship.getSourceModuleID());
        return source != null && Boolean.TRUE.equals(AdditionalFieldUtil.getConfig(source.getCategoryName(), "field_shareable"));
    }

    /** The parents of the module, the module and its children. */
    public List<Long> getParentAndChildModules(Long moduleId) {
        List<Long> modules = CustomModuleUtil.getParentModules(moduleId);
        modules.add(moduleId);
        modules.addAll(CustomModuleUtil.getChildModules(moduleId));
        return modules;
    }
}
