package com.calvodex.sdpod.v3api.rule;

/**
 * What a rule reads its variables from and writes its actions to.
 */
public interface VariableHolder {

    /** The value of the variable. */
    BaseType getValue(Variable variable);

    /** Sets the attribute to the value; an existing value is replaced only when isOverrideValue is set. */
    void updateField(String attributeName, Object valueToSet, boolean isOverrideValue, String historyDesc);
}
