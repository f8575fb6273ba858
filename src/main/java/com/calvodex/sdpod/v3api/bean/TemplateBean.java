package com.calvodex.sdpod.v3api.bean;

/**
 * A template of a module's records (an entity named <module>_template): its name, whether it is the
 * default one, and the layout whose fields the records of the template show and take.
 */
public class TemplateBean extends EntityBeanObject {

    /** The name of the entity whose records the template serves. */
    public String getModuleName() {
        String name = getEntity().getName();
        return name.endsWith("_template") ? name.substring(0, name.length() - "_template".length()) : name;
    }
}
