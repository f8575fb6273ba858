// Stand-in for the maker's SQL parser (SwisSQL API), written from its callers in
// com.calvodex.servicedesk.reports.sdpswissql: the checked error of a failed conversion.
package com.adventnet.swissqlapi.sql.exception;

public class ConvertException extends Exception {
}
