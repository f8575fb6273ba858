/*
 * Holds the string keys, values and codes the scan API code uses, grouped as camel-case request
 * keys, capitalised inventory names, upper-case flags and ER_ status codes, plus one list of
 * reference field names. Several ideas appear under more than one spelling, so picking the exact
 * constant matters: Java string equality and JSON key lookups are case-sensitive.
 */
package com.calvodex.sdpod.v3api.utils;

import java.util.ArrayList;

public class ScanAPIConstants {
	
	//Scan
	public static final String WORKSTATION = "workstation";
	/**
	 * This group uses lower camel case, unlike the capitalised and upper-case names further down.
	 */
	public static final String SERVICETAG = "serviceTag";
	public static final String ISDELTASCAN = "isDeltaScan";
	public static final String DCJOBID = "dcJobId";
	public static final String MICROSOFT = "microsoft";
	public static final String WINDOWS = "windows";
	public static final String ISSDPSCAN="isSDPScan";
	public static final String SCANMODE="scanMode";
	public static final String SCANTYPE= "scanType";
	public static final String AUDITTOKEN= "auditToken";
	public static final String SITEID= "siteId";
	public static final String ISREDISCOVERY= "isRediscovery";
	public static final String OTHERAPPID= "otherAppId";
	
	public static final String OPERATINGSYSTEM = "OperatingSystem";
	/**
	 * Upper-case change markers; SoftwareAPIConstants uses lower-case "insert" and "delete", so
	 * the two sets are not interchangeable.
	 */
	public static final String ADDED = "ADDED";
	public static final String UPDATED = "UPDATED";
	public static final String DELETED = "DELETED";
	public static final String NAME = "Name";
	public static final String VERSION = "Version";
	/**
	 * VERSION here is "Version", while SoftwareAPIConstants.VERSION is "version"; the same short
	 * name gives different keys depending on which class is imported.
	 */
	public static final String PRODUCTKEY = "ProductKey";
	public static final String PRODUCTID = "ProductID";
	
	public static final String LINUX = "Linux";
	public static final String MAC = "Mac";
	public static final String DARWIN = "Darwin";
	/**
	 * The value keeps its hyphen, which a Java name cannot hold, so the constant drops it.
	 */
	public static final String HPUX = "HP-UX";
	public static final String SUNOS = "SunOS";
	public static final String OSIDENTIFIED = "OSIdentified";
	public static final String VMHOST = "VMHost";
	/**
	 * Differs from VMHOST only in the case of its first letter.
	 */
	public static final String VMHOST_CC = "vmHost";
	public static final String VMHOSTTYPE = "VMHostType";
	public static final String HYPERV = "HyperV";
	public static final String VIRTUALMACHINES = "VirtualMachines";
	public static final String WINDOWSKEY = "WindowsKey";

	/**
	 * The double braces make an anonymous ArrayList subclass filled in its initializer. final
	 * fixes only the reference, so the list itself stays changeable by any code that reaches it.
	 */
	public static final ArrayList<String> NAME_REFER_FIELDS = new ArrayList<String>(){{
		add("software_type");
		add("software_category");
		add("software_manufacturer");
		add("software_usage_type");
	}}; 
	
	public static final String SCAN = "SCAN";
	public static final String VM = "VM";
	public static final String SCANAGENTINFO = "ScanAgentInfo";
	public static final String AGENT = "Agent";
	/**
	 * These values contain spaces and must be matched with the space included.
	 */
	public static final String DCAGENT = "DC Agent";
	public static final String UEMAGENT = "UEM Agent";
	public static final String SCCMCONNECTOR = "SCCMConnector";
	/**
	 * Title-case twins of AUDITTOKEN and SITEID above; AUDIT_TOKEN further down is a third,
	 * upper-case spelling.
	 */
	public static final String AUDITTOKEN_TC = "AuditToken";
	public static final String SITEID_TC = "SiteId";

	public static final String SOLARWINDS_CONNECTOR = "Solarwinds Connector";
	public static final String FQDN = "FQDN";
	public static final String VMWARE = "vmware";
	public static final String INVENTORY = "Inventory";
	public static final String IS_SCAN_DATA = "is_scan_data";
	public static final String COMPUTER = "Computer";
	public static final String ALL_PRODUCT_TYPE = "all_product_type";
	public static final String PRODUCT_TYPE = "product_type";
	public static final String ISHYPERVVMSALLOWED = "ISHYPERVVMSALLOWED";
	public static final String OSNAME = "OSNAME";
	/**
	 * Same word as SERVICETAG but in upper case.
	 */
	public static final String SERVICETAG_CAPS = "SERVICETAG";
	/**
	 * The extra spaces and tabs around = are layout only; each value equals its constant name.
	 */
	public static final String CHASSISTYPEID    =	 "CHASSISTYPEID";
	public static final String ISVM        =	 "ISVM";
	public static final String ISVMHOST        =	 "ISVMHOST";
	public static final String ISHYPERV    =	 "ISHYPERV";
	public static final String ISESXI      =	 "ISESXI";
	public static final String UNKNOWN_WORKSTATION = "Unknown Workstation";
	public static final String OTHERS = "Others";
	public static final String VM_PLATFORM = "vm_platform";
	public static final String INSTALLED_VMS = "installed_vms";
	public static final String OPERATION_STATUS = "operation_status";
	
	/**
	 * Snake-case keys, like the lists and field names elsewhere in these classes.
	 */
	public static final String OPERATION_IDENTIFIER = "operation_identifier";
	public static final String OPERATION_DATA_SOURCE_INFO = "operation_data_source_info";
	public static final String OPERATION_STATUS_CODE = "operation_status_code";
	public static final String OPERATION_TRIGGERED_BY = "operation_triggered_by";
	public static final String HISTORY_DESCRIPTION = "history_description"; 
	
	public static final String HOTFIX = "HotFix";
	public static final String HOTFIXID = "HotFixID";
	
	public static final String VMNAME = "VMName";
	public static final String VMIPADDRESS = "VMIPAddress";

	public static final String VENDOR = "Vendor";
	public static final String ADOBE = "Adobe";
	public static final String DESCRIPTION = "Description";
	public static final String LOCATION = "Location";
	public static final String INSTALLDATE = "InstallDate";
	public static final String MODIFY_TYPE = "modify_type";
	/**
	 * The only value here that starts with an underscore.
	 */
	public static final String HISTORY = "_history";
	/**
	 * ER_ values equal their constant names exactly.
	 */
	public static final String ER_WS_EXCLUDED = "ER_WS_EXCLUDED";
	
	public static final String ER_STATE_SCAN_DISABLED = "ER_STATE_SCAN_DISABLED";
	public static final String ER_AGENT_SCAN_CHECK_LATER = "ER_AGENT_SCAN_CHECK_LATER";
	public static final String ER_NO_CREDENTIALS = "ER_NO_CREDENTIALS";
	public static final String ER_NO_RESPONSE_FOR_PING = "ER_NO_RESPONSE_FOR_PING";
	public static final String ER_PRODUCTTYPE_HIDDEN = "ER_PRODUCTTYPE_HIDDEN";
	public static final String IS_MOBILE_DEVICE = "ISMOBILEDEVICE";
	
	public static final String IPDISCOVERY = "IPDISCOVERY";
	public static final String GROUPDISCOVERY = "GROUPDISCOVERY";
	/**
	 * Not the same as SCANTYPE: this value is "SCAN_TYPE", that one is "scanType".
	 */
	public static final String SCAN_TYPE = "SCAN_TYPE";
	public static final String XML_DOC ="XML_DOC";
	public static final String NETWORK ="NETWORK";
	public static final String WORKSTATIONNAME ="WORKSTATIONNAME";
	public static final String NETWORKID ="NETWORKID";
	public static final String AUDIT_TOKEN ="AUDIT_TOKEN";
	public static final String LISTVIEW ="LISTVIEW";
	public static final String TRIGGER_SCAN ="TRIGGER_SCAN";

	public static final String IS_NON_SDP_SCAN = "IS_NON_SDP_SCAN";
	public static final String ISAGENTSCAN="ISAGENTSCAN";
	public static final String SITE="SITE";
	public static final String IN_PROGRESS="IN_PROGRESS";
	public static final String ER_PASSWORD_ENCRYPT_FAILED ="ER_PASSWORD_ENCRYPT_FAILED";
	public static final String ER_INVALID_ARGUMENT ="ER_INVALID_ARGUMENT";
	public static final String ER_LICENSE_WSCOUNT_VIOLATION ="ER_LICENSE_WSCOUNT_VIOLATION";
	public static final String ER_NWE_ALREADY_DISCOVERED ="ER_NWE_ALREADY_DISCOVERED";
	public static final String ER_WS_ALREADY_DISCOVERED ="ER_WS_ALREADY_DISCOVERED";
	public static final String IS_FIRST_SCAN ="IS_FIRST_SCAN";
	public static final String SKIP_SYNC_RULE_EXECUTION = "SKIP_SYNC_RULE_EXECUTION";
	public static final String SKIP_GET = "SKIP_GET";
}
