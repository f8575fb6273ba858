/*
 * Checks ImportServlet, which reads an uploaded CSV and adds or updates module records according
 * to column mappings sent as input_data. importFile uploads the text with the module and
 * URL-encoded mappings and parses the JSON reply; field creates a pick additional field to import
 * options into; query reads the first value of a SQL result. Tests check the report counts, the
 * stored rows and the status codes of refused imports.
 */
package com.calvodex.servicedesk.imports;

import static com.calvodex.test.TestServer.statusCode;
import static org.junit.jupiter.api.Assertions.*;

import com.calvodex.test.TestServer;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImportServletTest {

    @TempDir
    static Path home;
    static TestServer server;

    /**
     * Maps CSV headers to fields of the vendor, its product and its service; the two flags turn on
     * import of products and services.
     */
    static final String VENDORS = "{mappings: {vendor: {name: 'Vendor', description: 'Notes'}, product: {name: 'Product', product_type: 'Type'}, "
            + "vendor_service: {name: 'Service'}}, checkBoxProduct: true, checkBoxService: true}";

    @BeforeAll
    static void start() throws Exception {
        server = TestServer.start(home);
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    /** Imports the CSV text into the module as the user: the response. */
    static JSONObject importFile(String user, String module, String input, String csv) throws Exception {
        // The reply is parsed as JSON whether the import succeeds or is refused, so statusCode can
        // read either.
        return new JSONObject(new String(server.upload("/servlet/ImportServlet?module=" + module + "&input_data=" + URLEncoder.encode(input, StandardCharsets.UTF_8),
                user, "import.csv", csv.getBytes(StandardCharsets.UTF_8)).body(), StandardCharsets.UTF_8));
    }

    /**
     * Creates a pick field on the given CustomModuleInstance column in the given category and
     * returns its id.
     */
    static String field(String name, String column, int category) throws Exception {
        return server.api("POST", "/api/v3/udf_fields", "administrator", "{udf_field: {name: '" + name + "', field_type: 'pick', table_name: "
                + "'CustomModuleInstance', column_name: '" + column + "', category: {id: " + category + "}}}").getJSONObject("udf_field").getString("id");
    }

    static String query(String sql) throws Exception {
        return TestServer.rows(sql).get(0);
    }

    @Test
    void optionsOfAnAdditionalFieldAreAddedOrMatchedAndBadRowsReported() throws Exception {
        String field = field("udf_pick_shelf", "UDF_CHAR1", 6);
        server.api("POST", "/api/v3/udf_fields/" + field + "/options", "administrator", "{option: {name: 'Top'}}");
        String input = "{parentEntity: 'udf_field', parentEntityId: " + field + ", mappings: {option: {name: 'Shelf'}}}";
        // Top already exists and is matched, Bottom is new, and the 150 character name fails; rows
        // count from the first data row, so the failure is row 3.
        JSONObject report = importFile("administrator", "option", input, "Shelf\nTop\nBottom\n" + "s".repeat(150) + "\n").getJSONObject("import");
        assertEquals(1, report.getInt("added"));
        assertEquals(1, report.getInt("updated"));
        assertEquals(1, report.getInt("failed"));
        assertEquals(3, report.getJSONArray("failures").getJSONObject(0).getInt("row"));
        // Only the two valid names are stored, listed in name order.
        assertEquals("Bottom,Top", query("SELECT LISTAGG(NAME, ',') WITHIN GROUP (ORDER BY NAME) FROM UDFOptions WHERE FIELD_ID = " + field));
        // The field's id without its entity: the field cannot be looked up.
        assertEquals(4001, statusCode(importFile("administrator", "option", "{parentEntityId: " + field + ", mappings: {option: {name: 'Shelf'}}}", "Shelf\nTop\n")));
    }

    @Test
    void vendorsAreImportedWithTheirProductsAndServicesOnceEach() throws Exception {
        // The last row names a service but no product.
        String csv = "Vendor,Notes,Product,Type,Service\nAcme,\"Parts, tools\",ThinkPad,Laptop,Repair\nAcme,,Optiplex,Desktop,Support\nInitech,,,,Consulting\n";
        // The first import adds Acme and Initech and counts the second Acme row as an update; the
        // quoted notes stay one field despite the comma.
        JSONObject first = importFile("administrator", "vendor", VENDORS, csv).getJSONObject("import");
        assertEquals(2, first.getInt("added"));
        assertEquals(1, first.getInt("updated"));
        // Importing the same file again updates all three rows.
        assertEquals(3, importFile("administrator", "vendor", VENDORS, csv).getJSONObject("import").getInt("updated"));
        // With the association's own columns mapped as well, the row without a product imports too.
        String associationMapped = "{mappings: {vendor: {name: 'Vendor', description: 'Notes'}, product: {name: 'Product', product_type: 'Type'}, "
                + "vendor_service: {name: 'Service'}, product_vendor_association: {vendor: 'Vendor', product: 'Product'}}, checkBoxProduct: true, checkBoxService: true}";
        assertEquals(3, importFile("administrator", "vendor", associationMapped, csv).getJSONObject("import").getInt("updated"));
        // The comma inside the quotes is kept in the stored description.
        assertEquals("Parts, tools", query("SELECT DESCRIPTION FROM VendorDefinition WHERE NAME = 'Acme'"));
        // Two vendors, two named products, three services each linked to its vendor, and two
        // product-vendor links, none doubled by three imports.
        assertEquals("2 2 3 3 2", query("SELECT (SELECT COUNT(*) FROM VendorDefinition) || ' ' || (SELECT COUNT(*) FROM ComponentDefinition WHERE COMPONENTNAME IS NOT NULL)"
                + " || ' ' || (SELECT COUNT(*) FROM VendorService) || ' ' || (SELECT COUNT(*) FROM VendorServiceAssociation)"
                + " || ' ' || (SELECT COUNT(*) FROM ProductVendorAssociation)"));
        // query keeps only the first row, so one product link is checked in full.
        assertEquals("Acme ThinkPad", query("SELECT V.NAME || ' ' || C.COMPONENTNAME FROM ProductVendorAssociation A JOIN VendorDefinition V ON V.VENDORID = A.VENDORID"
                + " JOIN ComponentDefinition C ON C.COMPONENTID = A.COMPONENTID AND C.COMPONENTTYPEID = 5"));
        assertEquals("Consulting", query("SELECT S.NAME FROM VendorServiceAssociation A JOIN VendorDefinition V ON V.VENDORID = A.VENDORID"
                + " JOIN VendorService S ON S.SERVICEID = A.SERVICEID WHERE V.NAME = 'Initech'"));
    }

    @Test
    void anImportNeedsTheMandatoryColumnsTheLicenceAndTheRole() throws Exception {
        JSONObject unmapped = importFile("administrator", "vendor", "{mappings: {vendor: {description: 'Notes'}}}", "Notes\nx\n");
        // Without a mapping for the vendor name the import is refused with 4012.
        assertEquals(4012, statusCode(unmapped));
        // A technician, and an administrator importing into a category 5 field, both get 4002.
        assertEquals(4002, statusCode(importFile("technician", "vendor", VENDORS, "Vendor\nInitech\n")));
        String cmdbField = field("udf_pick_rack_unit", "UDF_CHAR2", 5);
        assertEquals(4002, statusCode(importFile("administrator", "option", "{parentEntity: 'udf_field', parentEntityId: " + cmdbField
                + ", mappings: {option: {name: 'Unit'}}}", "Unit\n1U\n")));
    }
}
