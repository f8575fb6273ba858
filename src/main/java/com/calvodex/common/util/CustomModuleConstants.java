package com.calvodex.common.util;

/**
 * Constants of custom modules.
 */
public class CustomModuleConstants {

    /** The kind of a module (EntityDefinition.ENTITY_TYPE, lower case); a module without one is DEFAULT. */
    public enum CustomEntityType {
        DEFAULT, CONFIGURATION, SUB_FORM, SUB_ENTITY
    }
}
