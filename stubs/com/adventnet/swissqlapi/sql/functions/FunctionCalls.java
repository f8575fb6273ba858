// Stand-in for the maker's SQL parser (SwisSQL API), written from its callers in
// com.calvodex.servicedesk.reports.sdpswissql: a function call whose arguments are SelectColumns.
package com.adventnet.swissqlapi.sql.functions;

import java.util.Vector;
import java.util.stream.Collectors;

public class FunctionCalls {

    private final String functionName;
    private final String argumentQualifier;
    private final Vector functionArguments;

    public FunctionCalls(String functionName, String argumentQualifier, Vector functionArguments) {
        this.functionName = functionName;
        this.argumentQualifier = argumentQualifier;
        this.functionArguments = functionArguments;
    }

    public Vector getFunctionArguments() {
        return functionArguments;
    }

    @Override
    public String toString() {
        return functionName + "(" + argumentQualifier + ((Vector<?>) functionArguments).stream().map(String::valueOf).collect(Collectors.joining(", ")) + ")";
    }
}
