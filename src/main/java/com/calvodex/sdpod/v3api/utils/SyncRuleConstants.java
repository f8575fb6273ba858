/*
 * Holds the JSON keys, field type labels and other string literals used by sync rule code, as
 * public static constants in a class that cannot be instantiated. Most values are lowercase
 * snake_case keys, but some are mixed case or uppercase, and each is compared or emitted exactly
 * as written, so changing a value changes what is read or sent.
 */
package com.calvodex.sdpod.v3api.utils;

/*
 * The class is used to store the API constant that we use for the SyncRules
 * Example: FIELD_RELATIONSHIP, INDEX, CONDITION, ID...
 */
public class SyncRuleConstants {

    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String FIELDS = "fields";
    public static final String HREF = "href";


    public static final String DESTINATION_MODULE = "destination_module";//no i18n
    public static final String SOURCE_MODULE = "source_module";//no i18n
    public static final String TO = "to";//no i18n
    /**
     * Ends with an underscore, so a suffix can be appended directly after it.
     */
    public static final String CI_FIELD_RELATIONSHIP_PREFIX = "ci_field_relationship_"; //no i18n
    public static final String CI_FIELD_MAPPING_PREFIX = "ci_field_mapping_"; //no i18n
    public static final String DELETE_LINKED_INSTANCE = "delete_linked_instance"; //no i18n
    public static final String CONDITION = "condition"; //no i18n

    public static final String FIELD_MAPPING = "field_mapping";
    public static final String FIELD_RELATIONSHIP = "field_relationship";
    public static final String IS_ENABLED = "is_enabled";
    public static final String SUB_MODULE = "sub_module";
    public static final String DESCRIPTION = "description";
    public static final String ALLOW_TO_CREATE_NEW_REFER_ENTITY = "allow_to_create_new_refer_entity";
    public static final String SYNC_RULE = "sync_rule";
    public static final String SYNC_RULES = "sync_rules";
    public static final String LIST_INFO = "list_info";
    public static final String FILTER_BY = "filter_by";
    public static final String DISPLAY_NAME = "display_name";
    public static final String PARENT = "parent";
    public static final String DISPLAY_PLURAL_NAME = "display_plural_name";
    public static final String API_PLURAL_NAME = "api_plural_name";
    public static final String ASSOCIATED_SUB_MODULES = "associated_sub_modules";
    public static final String RUN_THROUGH_FILTER = "run_through_filter";
    public static final String REORDER = "reorder";
    public static final String INPUT_DATA = "input_data";
    public static final String INDEX = "index";
    public static final String SOURCE_FIELD = "source_field";
    public static final String DESTINATION_FIELD = "destination_field";
    /**
     * These field type labels are mixed case, and "Pick List" contains a space, unlike the
     * snake_case keys around them, so comparisons against them must match that exact spelling and
     * case.
     */
    public static final String CHECKBOX = "CheckBox";
    public static final String RADIO = "Radio";
    public static final String PICK_LIST = "Pick List";
    public static final String MULTISELECT = "MultiSelect";
    public static final String API_NAME = "api_name";

    public static final String LINKED_INSTANCE = "linked_instance";
    public static final String LINKED_ENTITY = "linked_entity";
    public static final String OLDBEAN = "oldbean";
    public static final String CURRENTBEAN = "currentbean";
    public static final String HELPDESK = "helpdesk";
    public static final String USERID = "userid";
    public static final String SYNC_QUEUE = "Sync_Queue";
    public static final String JOB_ID = "job_id";
    public static final String RULE_ID = "rule_id";
    /**
     * The value keeps the spelling "initated", so any payload built or read with it must use that
     * exact key.
     */
    public static final String INITATED_USER = "initated_user";
    public static final String START_INDEX = "start_index";
    public static final String ASSET = "asset";
	 public static final String ASSET_ASSET = "asset_asset";
    public static final String CMDB = "cmdb";
    public static final String OPERATION = "operation";
    public static final String HAS_MORE_ROWS = "has_more_rows";
    public static final String TITLE = "title";
    public static final String SOFTWARE = "software";
    public static final String WORKSTATION = "workstation";
    public static final String ASC = "asc";
    public static final String DISPLAY_VALUE = "display_value";
    public static final String YES = "yes";
    public static final String RESTRICT = "restrict"; 
    public static final String NO = "no";
    public static final String RELATIONSHIP = "relationship"; 
    public static final String IS_INVERSE = "is_inverse"; 
    public static final String RELATIONSHIP_TYPE = "relationship_type";
    /**
     * These four values are uppercase, unlike the other keys in this class, and match only where
     * the exact uppercase text is used.
     */
    public static final String SOURCE_INSTANCE_ID = "SOURCE_INSTANCE_ID";
    public static final String DESTINATION_INSTANCE_ID = "DESTINATION_INSTANCE_ID"; 
    public static final String ASSOCIATION_TYPEID = "ASSOCIATION_TYPEID"; 
    public static final String INSTANCE_ID = "INSTANCE_ID"; 
    /**
     * Lowercase "destination", distinct from the uppercase DESTINATION_INSTANCE_ID value above.
     */
    public static final String DESTINATION_SMALL = "destination"; 
    public static final String ASSOCIATION_TYPE = "association_type"; 
    public static final String MODULE = "module"; 
    public static final String MODULE_RELATIONSHIP = "module_relationship"; 
    public static final String METAINFO = "metainfo"; 
    /**
     * Begins with an underscore, so it differs from a plain "links" key.
     */
    public static final String LINKS = "_links";
    /**
     * A regular expression for a literal period, meant for split or replaceAll; used as plain text
     * it is a backslash followed by a dot. For example, "a.b".split(DOT) gives ["a", "b"].
     */
    public static final String DOT = "\\.";
    /**
     * The four-character text "null", not the null reference, for comparing against values that
     * were written out as that string.
     */
    public static final String NULL = "null";
    public static final String CI_SYNC_RULE = "ci_sync_rule";
    public static final String ASSET_SYNC_RULE = "asset_sync_rule";
    public static final String GET_PREVIOUS_CONF = "get_previous_conf";
	public static final String SERVICE = "service";
	/**
	 * Unlike the keys, this value is the capitalized word "SyncRule".
	 */
	public static final String SYNCRULELOGGER = "SyncRule";
	public static final String VALUE = "value";
	/**
	 * Camel case, unlike the snake_case keys, so it matches only that exact spelling.
	 */
	public static final String ISFIELDAVAILABLE = "isFieldAvailable";





    /*
     * Private constructor as we dont want to create instance for this.
     */
    private SyncRuleConstants(){

    }

}
