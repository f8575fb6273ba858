package com.calvodex.flexilistview.util;

/**
 * One column of a flexi list view: the table column it shows (tablename, name) with its heading (display);
 * whether it is the primary key, a date or a time; its action type (checkbox, radio, edit, delete, custom)
 * and, for a linked column, the link template (##DATA## takes the value) with its id and CSS class.
 */
public class FlexColumn
{
    public boolean ispkcolumn = false;
    public boolean isdatecolumn = false;
    public boolean istimecolumn = false;
    public String type = "";
    public String tablename = null;
    public String name = null;
    public String display = null;
    public Long linkid = null;
    public String link = null;
    public String classname = null;
}
