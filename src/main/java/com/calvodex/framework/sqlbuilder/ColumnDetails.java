/*
 * Holds the settings of one column as public mutable fields with defaults, for code that builds
 * queries to fill in and read; the two-argument constructor sets only name and alias.
 */
package com.calvodex.framework.sqlbuilder;

public class ColumnDetails
{
    public String name = null;
    public String jsonname = null;
    public String alias = null;
    public String inputField = null;
    public boolean isHtmlField = false;
    public boolean isI18NKey = false;
    public String dvhpattern= null;
    public String type = null;
    public String displayname = null;
    public String regex = null;
    public Boolean hasSubset = false;
    public Boolean dbvalidation = false;
    public Boolean isenddate= false;
    public String hide = null;
    public String replace=null;
    public String replaceWith = null;
    public boolean isStatic =false;
    public String tempName =null;
    public boolean metaInfo=true;
    public boolean defaultVal=false;
    public boolean lookup=true;
    public boolean ignoreError=false;

    public String formulaColumn = null;

    @Override
    public String toString()
    {
        // Example: name id and alias i give "id : i"; an unset field prints as null.
        return name+" : "+alias;
    }

    public ColumnDetails()
    {

    }
    public ColumnDetails(String name,String alias)
    {
        this.name = name;
        this.alias = alias;
    }
}
