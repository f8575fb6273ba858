/*
 * Turns list-view column metadata and raw cell values into HTML for each cell, and offers hooks
 * around querying, deleting and updating rows that return their input unchanged here.
 * renderCellValue picks one branch from the column's type and flags: a selection input for
 * primary-key columns, an edit, delete or custom link, date or time formatting, or the encoded
 * value placed into the column's link. The view id, view name, servlet request and link table are
 * per-instance state filled by the protected setters. Edit links read the view id, and dates and
 * times are formatted only once a request is set. getExportSQLString and updateSQLDateColumn
 * rewrite SQL.
 */
package com.calvodex.flexilistview.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataObject;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class FlexiPreprocess
{

    /**
     * Type strings that renderCellValue compares with FlexColumn.type; checkbox and radio count
     * only on primary-key columns.
     */
    public String checkbox    = "checkbox";             // NO I18N
    public String radiobox    = "radio";                // NO I18N
    public String editbox     = "edit";                 // NO I18N
    public String deletebox   = "delete";               // NO I18N

    /**
     * #1 and #2 are filled in with String.replaceAll, so the inserted text follows regex
     * replacement rules, where backslash and dollar are special.
     */
    public String checkboxSyntax = "<input type='checkbox' name='#1' value='#2' sdpJs=\"js-event-listview-0\" />";//NO I18N
    public String radioboxSyntax = "<input type='radio' name='#1' value='#2' sdpJs=\"js-event-listview-1\" />";//NO I18N
    public String editSyntax     = "<a class='editicon' data-id='editflexirow' data-param1='#1' data-param2='#2' href='/'></a>";  //NO I18N
    public String deleteSyntax   = "<a class='deleteicon' isdefault='true' href='/'></a>";//NO I18N
    public String otherSyntax    = "<a class='' isdefault='true' href='/'></a>";//NO I18N

    /**
     * Marker in a column's link that takes the cell value, or the empty string for edit, delete
     * and custom links.
     */
    public String linkDataSyntax = "##DATA##";                //NO I18N
    public String defaultValue   = "-";         //NO I18N
    public String emptyValue   = "";                //NO I18N
    public String zeroValue = "0";                //NO I18N
    public String nameParameter  = "#1";             //NO I18N
    public String valueParameter = "#2";            //NO I18N
    /**
     * Swapped into external links to give an edit or delete link its icon class; only the exact
     * text class='' with single quotes matches.
     */
    public String emptyClass 	 = "class=''";            //NO I18N
    public String editClass 	 = "class='editicon'";            //NO I18N
    public String deleteClass 	 = "class='deleteicon'";            //NO I18N
    public String custom = "custom";                // NO I18N

    /**
     * Per-instance state set through the protected setters below; renderCellValue reads viewId and
     * the formatters read request.
     */
    private String viewName           = null;
    private Long   viewId            = null;
    private HttpServletRequest request = null;
    private Hashtable<Long, String> linkDetails    = null;

    private Logger logger = Logger.getLogger(FlexiPreprocess.class.getName());

    /**
     * Rendering cell value based on metadata,
     * viewName : used to form checkbox, radio
     * value : raw data for the column
     */
    public String renderCellValue(FlexColumn columnObj, String viewName, Long userId, Object value,DataSet ds) throws Exception
    {
        // An exception inside, such as a null value reaching toString in the first branches, is
        // logged, and the method falls through to the final return, which gives an empty cell for
        // null.
        try{

            // Example: view name reqView and value 42 give an input named reqView with value 42;
            // an empty value gives an empty cell instead.
            if(columnObj.ispkcolumn && columnObj.type.equals(checkbox)){

                if(!value.toString().equals(emptyValue)){

                    return checkboxSyntax.replaceAll(nameParameter,viewName).replaceAll(valueParameter,value.toString());
                }else{
                    return emptyValue;
                }

            }else if(columnObj.ispkcolumn && columnObj.type.equals(radiobox)){

                if(!value.toString().equals(emptyValue)){

                    return radioboxSyntax.replaceAll(nameParameter,viewName).replaceAll(valueParameter,value.toString());
                }else{
                    return emptyValue;
                }

            }else if(columnObj.type.equals(editbox)){

                if(!value.toString().equals(emptyValue)){

                    // With a link id the column's own link is used with its data marker blanked;
                    // otherwise the built-in anchor carries viewId and the row value, and a null
                    // viewId ends in the catch, returning the raw value.
                    if(columnObj.linkid != null){      //External link for edit

                        return columnObj.link.replaceAll(linkDataSyntax,emptyValue).replaceAll(emptyClass,editClass);
                    }else{

                        return editSyntax.replaceAll(nameParameter,viewId.toString()).replaceAll(valueParameter,value.toString());
                    }

                }else{
                    return emptyValue;
                }

            }else if(columnObj.type.equals(deletebox)){

                if(!value.toString().equals(emptyValue)){

                    if(columnObj.linkid != null){      //External link for delete

                        return columnObj.link.replaceAll(linkDataSyntax,emptyValue).replaceAll(emptyClass,deleteClass);
                    }else{

                        // Without a link id every delete cell is the same fixed anchor, and the
                        // row value is not placed in it.
                        return deleteSyntax;
                    }

                }else{
                    return emptyValue;
                }

            }else if(columnObj.type.equals(custom)){

                if(!value.toString().equals(emptyValue)){

                    if(columnObj.linkid != null){      //External link for custom column

                        // The blanked link is stored back into columnObj.link, so later rows of
                        // the same column object get a link with no marker left; classname
                        // replaces the whole class='' text, not just its value.
                        columnObj.link = columnObj.link.replaceAll(linkDataSyntax,emptyValue);
                        if(columnObj.classname != null){
                            columnObj.link = columnObj.link.replaceAll(emptyClass,columnObj.classname);
                        }
                        return columnObj.link;
                    }else{
                        return otherSyntax;
                    }

                }else{
                    return emptyValue;
                }

            }
            else if(columnObj.isdatecolumn)
            {
                return formatDateColumn(columnObj, viewName, userId, value);
            }
            else if(columnObj.istimecolumn)
            {
                return formatTimeColumn(columnObj, viewName, userId, value);
            }
            else if(columnObj.linkid != null && value != null && !value.toString().equals(zeroValue) && columnObj.link != null){

                // The value is HTML-encoded, and '$' becomes its character reference, before it
                // replaces ##DATA##. For example, a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;.
                value = encodeForHtml(value.toString()).replaceAll("\\$", "&#36;");
                // String.replace is literal, and every ##DATA## in the link takes the encoded
                // value.
                value = columnObj.link.replace(linkDataSyntax,value.toString());
            }

        }catch(Exception exp){

            logger.log(Level.WARNING,"Render cell error : "+exp.getMessage());
        }

        // A null value (a column with no data) renders as an empty cell.
        return value != null ? value.toString() : emptyValue;

    }

    /**
     * Escapes the five characters one at a time and copies every other character, '$' included, as
     * it is.
     */
    private static String encodeForHtml(String text)
    {
        StringBuilder sb = new StringBuilder(text.length());
        for(int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch(c)
            {
                case '&': sb.append("&amp;"); break;       //NO I18N
                case '<': sb.append("&lt;"); break;        //NO I18N
                case '>': sb.append("&gt;"); break;        //NO I18N
                case '"': sb.append("&quot;"); break;      //NO I18N
                case '\'': sb.append("&#39;"); break;      //NO I18N
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Only a Long, and only after a request is set, is treated as epoch milliseconds and formatted
     * by ServiceDeskUtil for the user id that ServiceDeskUtil returns. Any other value comes back
     * through toString, so null throws here and renderCellValue catches it.
     */
    public String formatDateColumn(FlexColumn columnObj, String viewName, Long userId, Object value) throws Exception
    {
        if(request != null && value instanceof Long)
        {
            if(!value.toString().equals(emptyValue)){

                return ServiceDeskUtil.getDateAsString(ServiceDeskUtil.getInstance().getUserId(), Long.valueOf(value.toString()), "-");
            }else{
                return value.toString();
            }
        }
        return value.toString();
    }

    /**
     * Formats the Long as epoch milliseconds with medium date and time styles in the request's
     * locale and the JVM default time zone.
     */
    public String formatTimeColumn(FlexColumn columnObj, String viewName, Long userId, Object value) throws Exception
    {
        if(request != null && value instanceof Long)
        {
            if(!value.toString().equals(emptyValue)){

                DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, request.getLocale());
                return dateFormat.format(new Date(Long.valueOf(value.toString())));
            }else{
                return value.toString();
            }
        }
        return value.toString();
    }

    /**
     * SQL String for data export
     * query : normal pagination query
     * columns : columns added by user in this view
     */
    public String getExportSQLString(SelectQuery query, ArrayList<FlexColumn> columns) throws Exception
    {
        // Every existing select column is dropped first, so the export selects only the loop's
        // columns; primary-key and custom columns are skipped.
        List<Column> selectedColumns = query.getSelectColumns();
        if(selectedColumns != null && selectedColumns.size() > 0)
        {
            for(Column selectColumn : selectedColumns)
            {
                query.removeSelectColumn(selectColumn);
            }
        }
        for(FlexColumn obj : columns)
        {
            if(!obj.ispkcolumn && !"custom".equals(obj.type))
            {
                query.addSelectColumn(Column.getColumn(obj.tablename, obj.name, obj.display));
            }
        }
        // The caller's query object is itself changed; the SQL text comes from RelationalAPI for
        // that changed query.
        return RelationalAPI.getInstance().getSelectSQL(query);
    }

    /**
     * Modifying SQL query to add criteria / joins / columns etc..
     * query : normal pagination query
     */
    public SelectQuery getModifiedSQL(SelectQuery query) throws Exception
    {
        // Returns the query unchanged; a subclass can override this to add criteria, joins or
        // columns.
        return query;
    }

    public SelectQuery updateFetchDataSQL(Long viewId, String tableName, String columnName, SelectQuery sql) throws Exception
    {
        // Returns sql unchanged unless a subclass overrides it.
        return sql;
    }

    /**
     *
     * cri : Before deletion of a row, add your criteria filter
     */
    public Criteria beforeDeleteRow(Criteria cri, Long viewId, String tableName, String columnName, Object columnValue) throws Exception
    {
        // Returns cri unchanged, so deletion uses the caller's criteria as given.
        return cri;
    }

    /**
     * Does nothing here; runs after a row is deleted when a subclass overrides it.
     */
    public void afterDeleteRow(Criteria cri, Long viewId, String tableName, String columnName, Object columnValue) throws Exception{}

    /**
     *
     * dObj : before updating a column, perform your operations
     */
    public DataObject beforeUpdateColumn(DataObject dObj, Long viewId, String tableName, String columnName,String columnValue, Object pkColumnValue)
    {
        // Returns dObj unchanged unless overridden.
        return dObj;
    }

    /**
     * Does nothing unless overridden.
     */
    public void afterUpdateColumn(DataObject dObj, Long viewId, String tableName, String columnName,String columnValue, Object pkColumnValue){}

    /**
     * The protected setters fill the per-instance state; the public getters hand the same objects
     * back.
     */
    protected void setServletRequest(HttpServletRequest request) throws Exception
    {
        this.request = request;
    }

    public HttpServletRequest getServletRequest() throws Exception
    {
        return this.request;
    }

    protected void setLinkDetails(Hashtable linkDetails) throws Exception
    {
        this.linkDetails = linkDetails;
    }

    public Hashtable getLinkDetails() throws Exception
    {
        return this.linkDetails;
    }

    protected void setViewId(Long viewId) throws Exception
    {
        this.viewId = viewId;
    }

    public Long getViewId() throws Exception
    {
        return this.viewId;
    }

    protected void setViewName(String viewName) throws Exception
    {
        this.viewName = viewName;
    }

    public String getViewName() throws Exception
    {
        return this.viewName;
    }
    
    /**
     * Wraps each reference to the table's column in LONGTODATE with the user's date format, trying
     * the plain, double-quoted and backtick-quoted forms in turn. Example: table WO and column CT
     * turn WO.CT into LONGTODATE(WO.CT,'format').
     */
    public String updateSQLDateColumn(String query, String tableName, String columnName, Long userId) throws Exception{
	    
	    String Dot = ".";
	    String toReturn = null;
	    String plainReference = tableName + Dot + columnName;
	    // The reference is a regex pattern, so its '.' matches any character; commas in the format
	    // become ## inside the SQL literal.
	    toReturn = query.replaceAll(plainReference, "LONGTODATE(" + tableName + Dot + columnName + ",'" + ServiceDeskUtil.getInstance().getDateFormatForUser(userId).replaceAll(",", "##") + "')");
	    String doubleQuotedReference = "\"" + tableName + "\"" + Dot + "\"" + columnName + "\"";
	    // The quoted forms are matched on the text already rewritten, and wrapped plain references
	    // keep no quotes, so they are not wrapped twice.
	    toReturn = toReturn.replaceAll(doubleQuotedReference, 
	                                        "LONGTODATE(" + "\"" + tableName + "\"" + Dot + "\"" + columnName + "\"" + ",'" + ServiceDeskUtil.getInstance().getDateFormatForUser(userId).replaceAll(",", "##") + "')");
	    
	   
	    String backtickReference = "`" + tableName + "`" + Dot + "`" + columnName + "`";
	    toReturn = toReturn.replaceAll(backtickReference, 
	                                        "LONGTODATE(" +"`" + tableName + "`" + Dot + "`" + columnName + "`" + ",'" + ServiceDeskUtil.getInstance().getDateFormatForUser(userId).replaceAll(",", "##") + "')");
	    
	    return toReturn;
	}

}
