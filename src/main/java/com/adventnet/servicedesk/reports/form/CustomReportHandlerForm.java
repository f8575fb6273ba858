/*
 * Holds, as plain mutable state, each value the custom report builder's form submits, with one
 * getter and one setter per field. Each setter stores its argument as given and each getter
 * returns it unchanged, so nothing here parses, checks or defaults a value, and "-1", an empty
 * string and null all reach the caller as distinct values. The simple and advanced matrix fields
 * are independent of each other, and nothing here clears the set that matrixReportType does not
 * select.
 */
package com.adventnet.servicedesk.reports.form;

/**
 * The form of the custom report builder: the report's module, title and type and, for a matrix report,
 * its kind ("simple" or "advanced") with the simple matrix's left and top columns or the advanced one's
 * row groups (matrixGroup1-5), column groups (matrixGroupColumn1-5) with their date grouping
 * (matrixColumnGroupBy1-5), count column and summary type. Column values are report column ids ("-1": none).
 */
public class CustomReportHandlerForm {

    /**
     * Starts null, like every field here, so a getter called before its setter returns null rather
     * than "simple", "advanced" or "-1".
     */
    private String matrixReportType = null;
    /**
     * The five row groups are separate fields rather than an array, so code that walks them must
     * call each numbered getter in turn; a gap, such as group 2 set while group 1 is null, is not
     * prevented here.
     */
    private String matrixGroup1 = null;
    private String matrixGroup2 = null;
    private String matrixGroup3 = null;
    private String matrixGroup4 = null;
    private String matrixGroup5 = null;
    /**
     * Column group N pairs with matrixColumnGroupBy N, but the two are written by separate setter
     * calls, so nothing keeps a pair consistent when only one side is set.
     */
    private String matrixGroupColumn1 = null;
    private String matrixGroupColumn2 = null;
    private String matrixGroupColumn3 = null;
    private String matrixGroupColumn4 = null;
    private String matrixGroupColumn5 = null;
    /**
     * The date grouping is kept as the raw submitted string; no value is checked against a known
     * set of groupings.
     */
    private String matrixColumnGroupBy1 = null;
    private String matrixColumnGroupBy2 = null;
    private String matrixColumnGroupBy3 = null;
    private String matrixColumnGroupBy4 = null;
    private String matrixColumnGroupBy5 = null;
    /**
     * The advanced matrix's count column and summary type; the simple matrix keeps its own pair in
     * simpleMatrixCountColumn and simpleMatrixSummaryType, so writing one pair leaves the other
     * untouched.
     */
    private String matrixCountColumn = null;
    private String matrixSummaryType = null;
    /**
     * The simple matrix's left and top columns hold report column ids as strings; they are never
     * converted to numbers here.
     */
    private String simpleLeftColumn = null;
    private String simpleTopColumn = null;
    private String simpleMatrixCountColumn = null;
    private String simpleMatrixSummaryType = null;
    /**
     * The only non-string field: a Long that stays null until it is set, so unboxing it to a long
     * without a null check throws NullPointerException.
     */
    private Long moduleID = null;
    private String reportTitle = null;
    private String reportType = null;

    public String getMatrixReportType() {
        return matrixReportType;
    }

    public void setMatrixReportType(String matrixReportType) {
        this.matrixReportType = matrixReportType;
    }

    public String getMatrixGroup1() {
        return matrixGroup1;
    }

    public void setMatrixGroup1(String matrixGroup1) {
        this.matrixGroup1 = matrixGroup1;
    }

    public String getMatrixGroup2() {
        return matrixGroup2;
    }

    public void setMatrixGroup2(String matrixGroup2) {
        this.matrixGroup2 = matrixGroup2;
    }

    public String getMatrixGroup3() {
        return matrixGroup3;
    }

    public void setMatrixGroup3(String matrixGroup3) {
        this.matrixGroup3 = matrixGroup3;
    }

    public String getMatrixGroup4() {
        return matrixGroup4;
    }

    public void setMatrixGroup4(String matrixGroup4) {
        this.matrixGroup4 = matrixGroup4;
    }

    public String getMatrixGroup5() {
        return matrixGroup5;
    }

    public void setMatrixGroup5(String matrixGroup5) {
        this.matrixGroup5 = matrixGroup5;
    }

    public String getMatrixGroupColumn1() {
        return matrixGroupColumn1;
    }

    public void setMatrixGroupColumn1(String matrixGroupColumn1) {
        this.matrixGroupColumn1 = matrixGroupColumn1;
    }

    public String getMatrixGroupColumn2() {
        return matrixGroupColumn2;
    }

    public void setMatrixGroupColumn2(String matrixGroupColumn2) {
        this.matrixGroupColumn2 = matrixGroupColumn2;
    }

    public String getMatrixGroupColumn3() {
        return matrixGroupColumn3;
    }

    public void setMatrixGroupColumn3(String matrixGroupColumn3) {
        this.matrixGroupColumn3 = matrixGroupColumn3;
    }

    public String getMatrixGroupColumn4() {
        return matrixGroupColumn4;
    }

    public void setMatrixGroupColumn4(String matrixGroupColumn4) {
        this.matrixGroupColumn4 = matrixGroupColumn4;
    }

    public String getMatrixGroupColumn5() {
        return matrixGroupColumn5;
    }

    public void setMatrixGroupColumn5(String matrixGroupColumn5) {
        this.matrixGroupColumn5 = matrixGroupColumn5;
    }

    public String getMatrixColumnGroupBy1() {
        return matrixColumnGroupBy1;
    }

    public void setMatrixColumnGroupBy1(String matrixColumnGroupBy1) {
        this.matrixColumnGroupBy1 = matrixColumnGroupBy1;
    }

    public String getMatrixColumnGroupBy2() {
        return matrixColumnGroupBy2;
    }

    public void setMatrixColumnGroupBy2(String matrixColumnGroupBy2) {
        this.matrixColumnGroupBy2 = matrixColumnGroupBy2;
    }

    public String getMatrixColumnGroupBy3() {
        return matrixColumnGroupBy3;
    }

    public void setMatrixColumnGroupBy3(String matrixColumnGroupBy3) {
        this.matrixColumnGroupBy3 = matrixColumnGroupBy3;
    }

    public String getMatrixColumnGroupBy4() {
        return matrixColumnGroupBy4;
    }

    public void setMatrixColumnGroupBy4(String matrixColumnGroupBy4) {
        this.matrixColumnGroupBy4 = matrixColumnGroupBy4;
    }

    public String getMatrixColumnGroupBy5() {
        return matrixColumnGroupBy5;
    }

    public void setMatrixColumnGroupBy5(String matrixColumnGroupBy5) {
        this.matrixColumnGroupBy5 = matrixColumnGroupBy5;
    }

    public String getMatrixCountColumn() {
        return matrixCountColumn;
    }

    public void setMatrixCountColumn(String matrixCountColumn) {
        this.matrixCountColumn = matrixCountColumn;
    }

    public String getMatrixSummaryType() {
        return matrixSummaryType;
    }

    public void setMatrixSummaryType(String matrixSummaryType) {
        this.matrixSummaryType = matrixSummaryType;
    }

    public String getSimpleLeftColumn() {
        return simpleLeftColumn;
    }

    public void setSimpleLeftColumn(String simpleLeftColumn) {
        this.simpleLeftColumn = simpleLeftColumn;
    }

    public String getSimpleTopColumn() {
        return simpleTopColumn;
    }

    public void setSimpleTopColumn(String simpleTopColumn) {
        this.simpleTopColumn = simpleTopColumn;
    }

    public String getSimpleMatrixCountColumn() {
        return simpleMatrixCountColumn;
    }

    public void setSimpleMatrixCountColumn(String simpleMatrixCountColumn) {
        this.simpleMatrixCountColumn = simpleMatrixCountColumn;
    }

    public String getSimpleMatrixSummaryType() {
        return simpleMatrixSummaryType;
    }

    public void setSimpleMatrixSummaryType(String simpleMatrixSummaryType) {
        this.simpleMatrixSummaryType = simpleMatrixSummaryType;
    }

    public Long getModuleID() {
        return moduleID;
    }

    /**
     * Accepts null, which puts the module back to unset.
     */
    public void setModuleID(Long moduleID) {
        this.moduleID = moduleID;
    }

    public String getReportTitle() {
        return reportTitle;
    }

    /**
     * Like every setter here, it neither trims nor validates, so a blank title reaches the caller
     * as it was submitted.
     */
    public void setReportTitle(String reportTitle) {
        this.reportTitle = reportTitle;
    }

    public String getReportType() {
        return reportType;
    }

    /**
     * The report type is a free string with no link to matrixReportType; each is set on its own.
     */
    public void setReportType(String reportType) {
        this.reportType = reportType;
    }
}
