/*
 * Holds the string keys, display labels and numeric status codes shared by integration sync rule
 * handling, all as static final fields. The private constructor keeps the class from being
 * instantiated, so every member is read statically. Most values are lower snake-case keys, while a
 * few are upper-case names or spaced labels.
 */
package com.calvodex.sdpod.v3api.utils;

public class IntegrationSyncRuleConstants {

	private IntegrationSyncRuleConstants() {}
	
	/**
	 * INTEGRATION_SYNC_RULE and INTEGRATION_SYNC_RULES differ only by the trailing s, and the
	 * label below is a separate spaced string.
	 */
	public static final String INTEGRATION_SYNC_RULE = "integration_sync_rule";
	public static final String INTEGRATION_SYNC_RULE_STRING= "Integration Sync Rule";
	public static final String INTEGRATION_UNKNOWN_DEVICE_TYPE = "integration_unknown_device_type";
	public static final String INTEGRATION_SYNC_FAILURE = "integration_sync_failure";
	public static final String INTEGRATION_SYNC_RULES = "integration_sync_rules";
	/**
	 * The value is upper case like the constant name, unlike the snake-case keys around it;
	 * DEVICE_VS_MODULE_FIELDS_MAP, ACTION_ID_COLUMN and ACTION_ID follow the same style.
	 */
	public static final String INTEGRATION_DEVICE_TYPE_DO = "INTEGRATION_DEVICE_TYPE_DO";
	public static final String DEVICE_TYPE = "device_type";
	public static final String DEVICE_INFO = "device_info";
	public static final String DEVICE_ID = "device_id";
	public static final String DISPLAY_NAME = "display_name";
	public static final String META_INFO = "meta_info";
	public static final String API_PLURAL_NAME = "api_plural_name";
	public static final String DISPLAY_PLURAL_NAME = "display_plural_name";
	public static final String ICON = "icon";
	public static final String PARENT = "parent";
	/**
	 * Singular and plural forms come in pairs here and for asset modules, each differing only by a
	 * trailing s.
	 */
	public static final String CI_TYPE = "ci_type";
	public static final String CI_TYPES = "ci_types";
	public static final String ASSET_MODULE = "asset_module";
	public static final String ASSET_MODULES = "asset_modules";
	public static final String ADD_ATTRIBUTE_IF_NOT_EXISTS = "add_attribute_if_not_exists";
	public static final String DEVICE_VS_MODULE_FIELDS_MAP = "DEVICE_VS_MODULE_FIELDS_MAP";
	public static final String FIELD = "field";
	public static final String VALUE = "value";
	public static final String LOGICAL_OPERATOR = "logical_operator";
	public static final String CATEGORY = "category";
	public static final String UDF_FIELDS = "udf_fields";
	public static final String FIELD_TYPE = "field_type";
	public static final String ASSET_TYPE = "asset_type";
	/**
	 * Holds "asset_category", while ASSET_CATEGORY further down holds only "asset", so the two are
	 * not interchangeable.
	 */
	public static final String ASSET_CATEGORY_FIELD = "asset_category";
	public static final String INTEGRATION_FIELD_MAPPING = "integration_field_mapping";
	public static final String INTEGRATION_DEVICE_TYPE = "integration_device_type" ;
	public static final String ID = "id";
	public static final String DESTINATION_MODULE = "destination_module" ;
	public static final String SOURCE_MODULE = "source_module" ;
	public static final String CONDITION = "condition" ;
	public static final String FIELD_MAPPING = "field_mapping" ;
	public static final String IS_ENABLED = "is_enabled" ;
	public static final String DESCRIPTION = "description" ;
	public static final String IDENTIFIER_RULE = "identifier_rule" ;
	public static final String CAN_ADD_REFER_ENTITY = "can_add_refer_entity" ;
	public static final String SOURCE_FIELD = "source_field" ;
	public static final String DESTINATION_FIELD = "destination_field" ;
	public static final String NAME = "name";
	public static final String INVERSE_NAME = "inverse_name";
	public static final String SERVICE = "service";
	/**
	 * The service names below are mixed-case labels, some with spaces, not snake-case keys, so
	 * their exact spelling, including case and spaces, is the value.
	 */
	public static final String OPMANAGER = "OpManager";
	public static final String UEM_PRODUCT = "UEM Products";
	public static final String APPMANAGER = "Applications Manager";
	public static final String SITE27_7 = "Site27_7";
	public static final String INSTANCE_ID = "instance_id";
	public static final String ENTITY_ID = "entity_id";
	public static final String REASON = "reason";
	public static final String UNKNOWN_SERVICE = "Unknown Service";
	public static final String FIELDS = "fields";
	public static final String DISPLAY_TYPE = "display_type";
	public static final String INSTANCE_COLUMN = "instance_column";
	public static final String TYPE_COLUMN = "type_column";
	public static final String ACTION_ID_COLUMN = "ACTION_ID_COLUMN";
	public static final String TO_BE_DELETED = "to_be_deleted";
	public static final String ACTIONS = "actions";
	public static final String REQUEST_CONFIGS = "request_configs";
	public static final String REQUEST_PARAMS = "request_params";
	public static final String URL = "url";
	/**
	 * Header-style names in hyphenated or capitalised form rather than snake case.
	 */
	public static final String PROBNAME = "Prob-Name";
	public static final String REFERER = "Referer";
	public static final String ACTION_ID = "ACTION_ID";
	public static final String SYNC_TO = "sync_to";
	public static final String DELETE_INSTANCE = "delete_instance";
	public static final String ASSET_STATE = "asset_state";
	public static final String ASSET = "asset";
	/**
	 * CMDB and CI_CATEGORY share the value "cmdb", and ASSET and ASSET_CATEGORY share "asset", so
	 * either name in each pair yields the same string.
	 */
	public static final String CMDB = "cmdb";
	public static final String CI_CATEGORY = "cmdb";
	public static final String ASSET_CATEGORY = "asset";
	public static final String INTEGRATION_RELATIONSHIP = "integration_relationship";
	/**
	 * Source and destination keys come in matched pairs for device, instance id and device id.
	 */
	public static final String SOURCE_DEVICE = "source_device";
	public static final String DESTINATION_DEVICE = "destination_device";
	public static final String RELATIONSHIP_TYPE = "relationship_type";
	public static final String SOURCE_INSTANCE_ID = "source_instance_id";
	public static final String DESTINATION_INSTANCE_ID = "destination_instance_id";
	public static final String RELATIONSHIP_TYPE_ID = "relationship_type_id";
	public static final String SOURCE_DEVICE_ID = "source_device_id";
	public static final String DESTINATION_DEVICE_ID = "destination_device_id";
	public static final String ASSOCIATION_CI_RELATIONSHIP = "association_ci_relationship";
	public static final String ASSOC_CI_RELATIONSHIPS = "assoc_ci_relationships";
	public static final String INTEGRATIONS = "integrations";
	public static final String FAILED = "failed";
	public static final String STATUS = "status";
	/**
	 * The value "IntegrationDataSync" does not echo the constant's name, unlike most entries here.
	 */
	public static final String INTEGRATIONSYNCLOGGER = "IntegrationDataSync";
	public static final String ASSOCIATION_TYPE = "association_type";
	public static final String CIID = "ciid";
	public static final String ERROR_MSG = "error_msg";
	public static final String SDP_DEVICE_ID = "sdp_device_id";
	public static final String SDP_BEAN = "sdp_bean";
	public static final String STATUS_CODE = "status_code";
	public static final String ASSET_HISTORY_APM_SOURCE = "apm_integration";
	public static final String ASSET_HISTORY_OPM_SOURCE = "opm_integration";
	/**
	 * Key of a single-line UDF column, so it carries the sline_ prefix that
	 * IntegrationEntityDOHolder maps to type string.
	 */
	public static final String OPM_DNS_NAME = "sline_dns_name";
	public static final String CHILDREN = "children";
	/**
	 * Status codes are boxed Long values, so compare them with equals, not ==, since values this
	 * large are not drawn from the small-value box cache. The 400x codes run from 4001 to 4009.
	 */
	public static final Long RULE_NOT_AVAILBLE = 4001L;
	public static final Long RULE_CRITERIA_NOT_MATCHING = 4002L;
	public static final Long UNKNOWN_ERROR = 4003L;
	public static final Long DELETE_NOT_CONFIGURED = 4004L;
	public static final Long DEVICE_NOT_AVAILABLE = 4005L;
	public static final Long SERVICE_NOT_ENABLED = 4006L;
	public static final Long RELATIONSHIP_NOT_AVAILABLE = 4007L;
	public static final Long RELATIONSHIP_AVAILABLE = 4008L;
	/**
	 * The bulk delete success code is 2001, the only code outside the 400x range; its failure
	 * counterpart is 4009.
	 */
	public static final Long RELATIONSHIP_BULK_DELETE_SUCCESS = 2001L;
	public static final Long RELATIONSHIP_BULK_DELETE_FAILURE = 4009L;
	
}
