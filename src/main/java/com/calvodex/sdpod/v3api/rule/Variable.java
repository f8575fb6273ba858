package com.calvodex.sdpod.v3api.rule;

/**
 * A variable of a rule: a dot-separated path that a VariableHolder resolves to a value.
 */
public class Variable {

    private final String name;

    public Variable(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
