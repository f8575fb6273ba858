/*
 * Holds the keys, fixed values and field-name lists the software API code uses. Most are lower
 * snake-case keys; a few are display values with spaces and punctuation that must match exactly.
 * Several names match ScanAPIConstants but with different case, for example DESCRIPTION, LOCATION
 * and VERSION.
 */
package com.calvodex.sdpod.v3api.utils;

import java.util.ArrayList;

public class SoftwareAPIConstants {
	
	public static final String TYPE = "type";
	public static final String CATEGORY = "category";
	public static final String MANUFACTURER = "manufacturer";

	public static final String PRODUCT_VERSION= "product_version";
	public static final String DESCRIPTION = "description";
	public static final String COST= "cost";
	public static final String IMAGES = "images";
	public static final String SOFTWARES = "softwares";

	public static final String SUITE_COMPONENTS = "suite_components";
	public static final String RULE_VALUE = "rule_value";
	public static final String ATTACHMENT = "attachment";

	public static final String INSTALLATIONS = "installations";
	public static final String SOFTWARE_IMAGE= "software_image";
	/**
	 * Capitalised value, unlike the lower-case keys around it.
	 */
	public static final String SOFTWARETYPE_MANAGED = "Managed";
	public static final String ADDED_BY = "added_by";
	public static final String INSTALLED_ON = "installed_on";
	public static final String VERSION = "version";
	public static final String FILE_SIZE = "file_size";
	public static final String LOCATION = "location";

	public static final String SOFTWARE = "Software";
	public static final String SOFTWARE_LICENSE = "Software License";
	public static final String SOFTWARE_INSTALLATION_ADD = "software_installation_add";
	public static final String SOFTWARE_INSTALLATION_DELETE = "software_installation_delete";
	public static final String INSERT = "insert";
	public static final String DELETE = "delete";
	
	/**
	 * Full display names with spaces, commas and periods; a match must be character for character.
	 */
	public static final String SOFTWARECATEGORY_OS = "Operating System";
	public static final String SOFTWAREMANUFACTURER_MICROSOFT = "Microsoft Corporation";
	/**
	 * Same value as ScanAPIConstants.OTHERS.
	 */
	public static final String SOFTWAREMANUFACTURER_OTHERS = "Others";
	public static final String SERVICE_PACKS = "service_packs";
	public static final String SOFTWAREMANUFACTURER_ADOBE = "Adobe Systems, Inc.";
	public static final String PRODUCT_ID = "product_id";
	public static final String PRODUCT_KEY = "product_key";
	public static final String INSTALLED_BY = "installed_by";

	/**
	 * The lists use string literals rather than the constants above, so changing a constant's
	 * value does not change these entries. Each is a changeable anonymous ArrayList behind a final
	 * reference.
	 */
	public static final ArrayList<String> SOFTWARE_INSTALLATION_SYNC_RULE_FIELDS = new ArrayList<String>() {{
		add("software");
		add("workstation");
		add("added_by");
		add("installed_on");
		add("version");
		add("file_size");
		add("location");
	}};
	public static final ArrayList<String> SOFTWARE_INSTALLATION_UDF_REFER_FIELDS = new ArrayList<String>() {{
		add("type");
		add("manufacturer");
		add("category");
	}};

	public static final ArrayList<String> HISTORY_NEEDED_SUBENTITIES = new ArrayList<String>() {{
		add("software_installation");
		add("service_pack_installation");
		add("mobile_application_installation");
	}};

	/**
	 * Entries match the values of PRODUCT_ID, PRODUCT_KEY, LOCATION and FILE_SIZE.
	 */
	public static final ArrayList<String> SOFTWARE_INSTALLATION_NOT_NULLABLE_FIELDS = new ArrayList<String>() {{
		add("product_id");
		add("product_key");
		add("location");
		add("file_size");
	}};

	/**
	 * Entries match the values of INSTALLED_BY and INSTALLED_ON.
	 */
	public static final ArrayList<String> SERVICE_PACK_INSTALLATION_NOT_NULLABLE_FIELDS = new ArrayList<String>() {{
		add("installed_by");
		add("installed_on");
	}};

}
