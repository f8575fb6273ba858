// Stand-in for the maker's SQL parser (SwisSQL API), written from its callers in
// com.calvodex.servicedesk.reports.sdpswissql: the checked error for SQL that does not parse.
package com.adventnet.swissqlapi.sql.parser;

public class ParseException extends Exception {

    public ParseException(String message) {
        super(message);
    }
}
