/*
 * Checks that OldSchemaReplacer rewrites saved report SQL into the current schema. A
 * UserSiteMapping join made straight on a table's SITEID becomes a join through
 * SiteConfigSettings. Columns read through the vendor's organization aliases (sdo, aci, pa) are
 * moved to the vd alias. Every case goes through replace(), which also parses the result with
 * JSqlParser, so each expected query must be valid SQL. isReplaced reports whether anything
 * changed, and newQuery holds the resulting text.
 */
package com.calvodex.servicedesk.reports.sdpswissql;

import static org.junit.jupiter.api.Assertions.*;

import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import org.junit.jupiter.api.Test;

class OldSchemaReplacerTest {

    /**
     * The expected current form of a site join for alias wo. It joins SiteConfigSettings on the
     * site and config id, then joins UserSiteMapping on REFER_TO_SITE_ID, where two nulls also
     * match.
     */
    private static final String SITE_JOINS = " LEFT JOIN SiteConfigSettings ON wo.SITEID = SiteConfigSettings.SITEID AND SiteConfigSettings.CONFIGID = '7'"
            + " LEFT JOIN UserSiteMapping usm ON usm.SITEID = SiteConfigSettings.REFER_TO_SITE_ID OR (usm.SITEID IS NULL AND SiteConfigSettings.REFER_TO_SITE_ID IS NULL)";
    /**
     * The vendor join chain from VendorDefinition vd through organization, contact and postal
     * address tables. The rewrite keeps this text as it is and changes only the column references.
     */
    private static final String VENDOR_JOINS = " FROM VendorDefinition vd LEFT JOIN SDOrganization sdo ON vd.VENDORID = sdo.ORG_ID"
            + " LEFT JOIN SDOrgContactInfo soci ON sdo.ORG_ID = soci.ORG_ID LEFT JOIN AaaContactInfo aci ON soci.CONTACTINFO_ID = aci.CONTACTINFO_ID"
            + " LEFT JOIN SDOrgPostalAddr sopa ON sdo.ORG_ID = sopa.ORG_ID LEFT JOIN AaaPostalAddress pa ON sopa.POSTALADDR_ID = pa.POSTALADDR_ID";

    private static OldSchemaReplacer replace(String query) throws Exception {
        // replace() returns the same replacer, so this one chain gives access to both newQuery and
        // isReplaced.
        OldSchemaReplacer replacer = new OldSchemaReplacer(query).replace();
        // parse throws on SQL it cannot read, which fails the calling test.
        CCJSqlParserUtil.parse(replacer.newQuery);
        return replacer;
    }

    @Test
    void savedReportQueriesComeBackInTheCurrentSchema() throws Exception {
        OldSchemaReplacer site = replace("SELECT wo.WORKORDERID, usm.USERID FROM WorkOrder wo LEFT JOIN UserSiteMapping usm ON wo.SITEID = usm.SITEID");
        assertTrue(site.isReplaced);
        // The direct wo.SITEID = usm.SITEID join is replaced by SITE_JOINS, and wo stays the
        // source of the site.
        assertEquals("SELECT wo.WORKORDERID, usm.USERID FROM WorkOrder wo" + SITE_JOINS, site.newQuery);

        OldSchemaReplacer vendor = replace("SELECT \"sdo\".\"Name\", aci.EMAILID, pa.City" + VENDOR_JOINS + " ORDER BY pa.City");
        assertTrue(vendor.isReplaced);
        // The quoted "sdo"."Name" becomes "vd"."Name" with its quotes kept. aci.EMAILID and
        // pa.City move to vd, and so does the ORDER BY reference.
        assertEquals("SELECT \"vd\".\"Name\", vd.EMAILID, vd.City" + VENDOR_JOINS + " ORDER BY vd.City", vendor.newQuery);

        String current = "SELECT vd.Name, vd.City" + VENDOR_JOINS;
        OldSchemaReplacer unchanged = replace(current);
        assertFalse(unchanged.isReplaced);
        assertEquals(current, unchanged.newQuery);
    }

    @Test
    void aSiteMappingAlreadyJoinedThroughSiteConfigIsLeftAlone() throws Exception {
        String current = "SELECT usm.USERID FROM WorkOrder wo" + SITE_JOINS;
        OldSchemaReplacer replacer = replace(current);
        assertFalse(replacer.isReplaced);
        assertEquals(current, replacer.newQuery);

        // Here SiteConfigSettings carries the quoted alias "scs". The join is still recognised as
        // current and left unchanged.
        String quoted = "SELECT usm.USERID FROM WorkOrder wo" + SITE_JOINS.replace("SiteConfigSettings ON", "SiteConfigSettings \"scs\" ON").replace("SiteConfigSettings.", "\"scs\".");
        assertFalse(replace(quoted).isReplaced, quoted);
    }

    @Test
    void everySiteMappingJoinIsRewrittenAndQuotedAliasesResolve() throws Exception {
        OldSchemaReplacer replacer = replace("SELECT \"wo\".ID FROM WorkOrder \"wo\" LEFT JOIN UserSiteMapping usm ON \"wo\".SITEID = usm.SITEID AND usm.SITEID = \"wo\".SITEID"
                + " LEFT JOIN UserSiteMapping \"tech\" ON \"tech\".SITEID = \"wo\".SITEID");
        // The first site join is rewritten in place. The condition repeated in reverse order
        // (usm.SITEID = "wo".SITEID) does not produce a second join.
        assertTrue(replacer.newQuery.contains(" LEFT JOIN UserSiteMapping usm ON usm.SITEID = SiteConfigSettings.REFER_TO_SITE_ID"), replacer.newQuery);
        // The second UserSiteMapping join gets its own SiteConfigSettings join, named
        // SiteConfigSettings1 so it does not clash with the first. The quoted "wo" alias is kept
        // as written.
        assertTrue(replacer.newQuery.contains(" LEFT JOIN SiteConfigSettings SiteConfigSettings1 ON \"wo\".SITEID = SiteConfigSettings1.SITEID"
                + " AND SiteConfigSettings1.CONFIGID = '7' LEFT JOIN UserSiteMapping \"tech\" ON \"tech\".SITEID = SiteConfigSettings1.REFER_TO_SITE_ID"), replacer.newQuery);
    }

    @Test
    void subQueriesInTheFromClauseAreRewrittenAndJoinedTo() throws Exception {
        OldSchemaReplacer vendor = replace("SELECT x.Name FROM (SELECT sdo.Name" + VENDOR_JOINS + ") x");
        assertEquals("SELECT x.Name FROM (SELECT vd.Name" + VENDOR_JOINS + ") x", vendor.newQuery);

        OldSchemaReplacer site = replace("SELECT t.ID FROM (SELECT ID, SITEID FROM WorkOrder) t LEFT JOIN UserSiteMapping usm ON usm.SITEID = t.SITEID");
        // The subquery alias t takes the place of wo in the generated joins.
        assertEquals("SELECT t.ID FROM (SELECT ID, SITEID FROM WorkOrder) t" + SITE_JOINS.replace("wo.", "t."), site.newQuery);
    }

    @Test
    void vendorAliasesOfAnEarlierQueryDoNotCarryOver() throws Exception {
        // This first call only sees vendor aliases; its result is not used.
        replace("SELECT sdo.Name" + VENDOR_JOINS);
        OldSchemaReplacer replacer = replace("SELECT sdo.Name FROM SDOrganization sdo");
        // A plain SDOrganization query is not rewritten, so the sdo alias seen in the previous
        // query did not carry over into this replacer.
        assertFalse(replacer.isReplaced);
        assertEquals("SELECT sdo.Name FROM SDOrganization sdo", replacer.newQuery);
    }
}
