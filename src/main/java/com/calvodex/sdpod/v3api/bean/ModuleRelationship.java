package com.calvodex.sdpod.v3api.bean;

import com.calvodex.sdpod.v3api.utils.CommonUtil;

import org.json.JSONObject;

/**
 * A relationship between two modules: the source and destination modules, the api names by which the
 * records of each side are reached from the other side, the association type, the filters of each side
 * and the fields shared through it. "is_inverse" on input marks a definition given from the destination's
 * side; "created_in" on output is the module the relationship is seen from.
 */
public class ModuleRelationship extends EntityBeanObject {

    public enum ModuleRelationshipField {
        SOURCE_MODULE("source_module"), DESTINATION_MODULE("destination_module"),
        SOURCE_API_NAME("source_api_name"), SOURCE_API_PLURAL_NAME("source_api_plural_name"),
        DESTINATION_API_NAME("destination_api_name"), DESTINATION_API_PLURAL_NAME("destination_api_plural_name"),
        SOURCE_FILTER("source_filter"), DESTINATION_FILTER("destination_filter"),
        SOURCE_CRITERIA("source_criteria"), DESTINATION_CRITERIA("destination_criteria"),
        ASSOCIATION_TYPE("association_type"), FIELDS("fields");

        private final String name;

        ModuleRelationshipField(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public JSONObject getSourceModule() {
        return optJSONObject(ModuleRelationshipField.SOURCE_MODULE.getName());
    }

    public JSONObject getDestinationModule() {
        return optJSONObject(ModuleRelationshipField.DESTINATION_MODULE.getName());
    }

    public Long getSourceModuleID() {
        return getIDForRefEntity(getEntityBeanObject(ModuleRelationshipField.SOURCE_MODULE.getName()));
    }

    public Long getDestinationModuleID() {
        return getIDForRefEntity(getEntityBeanObject(ModuleRelationshipField.DESTINATION_MODULE.getName()));
    }

    public String getSourceApiName() {
        return optString(ModuleRelationshipField.SOURCE_API_NAME.getName(), null);
    }

    public String getSourceApiPluralName() {
        return optString(ModuleRelationshipField.SOURCE_API_PLURAL_NAME.getName(), null);
    }

    public String getDestinationApiName() {
        return optString(ModuleRelationshipField.DESTINATION_API_NAME.getName(), null);
    }

    public String getDestinationApiPluralName() {
        return optString(ModuleRelationshipField.DESTINATION_API_PLURAL_NAME.getName(), null);
    }

    /** The filter as its JSON text (an array of {name: field}), or null. */
    public String getSourceFilter() {
        return CommonUtil.getString(opt(ModuleRelationshipField.SOURCE_FILTER.getName()));
    }

    public String getDestinationFilter() {
        return CommonUtil.getString(opt(ModuleRelationshipField.DESTINATION_FILTER.getName()));
    }

    public AssociationTypeBean getAssociationType() {
        return (AssociationTypeBean) getEntityBeanObject(ModuleRelationshipField.ASSOCIATION_TYPE.getName());
    }

    public Long getAssociationTypeID() {
        return getIDForRefEntity(getEntityBeanObject(ModuleRelationshipField.ASSOCIATION_TYPE.getName()));
    }

    public boolean getIsInverse() {
        return optBoolean("is_inverse");
    }

    public void setCreatedIn(JSONObject createdIn) {
        put("created_in", createdIn == null ? JSONObject.NULL : createdIn);
    }
}
