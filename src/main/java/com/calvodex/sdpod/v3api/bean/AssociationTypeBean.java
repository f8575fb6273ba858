package com.calvodex.sdpod.v3api.bean;

/**
 * An association type between records: its name and the name of its inverse.
 */
public class AssociationTypeBean extends EntityBeanObject {

    public enum AssociationTypeField {
        ID("id"), NAME("name"), INVERSE_NAME("inverse_name");

        private final String name;

        AssociationTypeField(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public String getName() {
        return optString(AssociationTypeField.NAME.getName(), null);
    }

    public String getInverseName() {
        return optString(AssociationTypeField.INVERSE_NAME.getName(), null);
    }
}
