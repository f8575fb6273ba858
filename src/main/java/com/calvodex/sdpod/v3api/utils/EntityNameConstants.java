/*
 * Holds string keys for module and entity names as public static final constants, in a class that
 * cannot be instantiated or subclassed. The values are mostly lowercase words joined by
 * underscores. Several constants share the same value, so code comparing against these keys cannot
 * tell those pairs apart by value.
 */
package com.calvodex.sdpod.v3api.utils;

/**
 * Declared final and given only a private constructor, so the class serves purely as a namespace
 * for the constants below.
 */
public final class EntityNameConstants {

    /**
     * Private so that no instance can be created; nothing in the class needs one.
     */
    private EntityNameConstants() {
    }

    /**
     * Each field is a compile-time constant, so Java copies its value into every class that uses
     * it; changing a value here takes effect in those callers only after they are recompiled.
     */
    public static final String MODULE = "module";
    public static final String REQUEST = "request";
    public static final String CHANGE = "change";
    public static final String PURCHASE_ORDER = "purchase_order";
    public static final String SOFTWARE = "software";
    public static final String PURCHASE_REQUEST = "purchase_request";
    /**
     * The value has no underscore, unlike REQUEST_TEMPLATE further down; the two are different
     * keys and do not match each other.
     */
    public static final String REQUESTTEMPLATE = "requesttemplate";
    public static final String REQUEST_TASK_TEMPLATE = "request_task_template";
    public static final String PROJECT_TASK_TEMPLATE = "project_task_template";
    public static final String LEVEL = "level";
    public static final String MODE = "mode";
    public static final String CATEGORY = "category";
    /**
     * QUEUE holds the same value as GROUP below, so both names stand for one key, and the two
     * cannot appear together as case labels in one string switch.
     */
    public static final String QUEUE = "group";
    public static final String TIMESHEET = "timesheet";
    public static final String SUBCATEGORY = "subcategory";
    public static final String ITEM = "item";
    public static final String IMPACT = "impact";
    public static final String URGENCY = "urgency";
    public static final String PRIORITY = "priority";
    public static final String STATUS = "status";
    public static final String REQUEST_TYPE = "request_type";
    public static final String SITE = "site";
    public static final String SLA = "sla";
    public static final String USER = "user";
    public static final String ORGUSER = "orguser";
    public static final String DEPARTMENT = "department";
    public static final String TECHNICIAN = "technician";
    public static final String REQUESTER = "requester";
    public static final String RULE = "rule";
    public static final String SERVICE_CATEGORY = "service_category";
    /**
     * Shares its value with QUEUE above, so equals() comparisons and switch statements treat the
     * two names as one key.
     */
    public static final String GROUP = "group";
    public static final String SUPPORT_GROUP = "support_group";
    public static final String CAB = "cab";
    public static final String REQUEST_NOTE = "request_note";
    public static final String CHANGE_NOTE = "change_note";
    public static final String NOTE = "note";
    /**
     * The plural and singular template keys are distinct strings, so a lookup by one does not
     * match the other.
     */
    public static final String REQUEST_TEMPLATES = "request_templates";
    public static final String REQUEST_TEMPLATE = "request_template";
    public static final String REQUEST_TEMPLATE_REQUEST = "request_template_request";
    public static final String REQUEST_TEMPLATE_MAINTENANCE = "request_template_maintenance";
    public static final String PROJECT = "project";
    public static final String TAGS = "tags";
    public static final String ATTACHMENT = "attachment";
    public static final String CUSTOM_FUNCTION = "custom_function";
    public static final String ARCHIVE_REQUEST = "archive_request";
    public static final String TASK = "task";
    public static final String MILESTONE = "milestone";
    /**
     * The name and value differ here: the value carries an asset_sub prefix that the constant name
     * drops, so search by the value when tracing where this key is used.
     */
    public static final String SWITCH_PORT = "asset_sub_switch_port";
    public static final String TASK_DEPENDENCY = "task_dependency";
    public static final String TASK_TEMPLATE = "task_template";
    public static final String MILESTONE_TEMPLATE = "milestone_template";
    public static final String PROJECT_TEMPLATE = "project_template";
    public static final String TASK_TEMPLATE_DEPENDENCY = "task_template_dependency";
    public static final String COMMENT = "comment";
    public static final String PROJECT_STATUS = "project_status";
    public static final String NOTIFICATION_TEMPLATE = "notification_template";
    public static final String REPLY_TEMPLATE = "reply_template";
    public static final String REQUEST_DRAFT = "request_draft";
    public static final String PLACEHOLDER = "placeholder";
    public static final String WORKFLOW = "workflow";
    public static final String STATEMENT = "statement";
    public static final String CONNECTOR = "connector";
    public static final String WORKFLOW_MODULE = "workflow_module";
    public static final String REQUEST_BUSINESS_RULE_GROUP = "request_business_rule_group";
    public static final String REQUEST_BUSINESS_RULE = "request_business_rule";
    public static final String REQUEST_CUSTOM_TRIGGER = "request_custom_trigger";
    public static final String LIFECYCLE = "lifecycle";
    public static final String REQUEST_LIFECYCLE = "request_lifecycle";
    public static final String LIFECYCLE_DRAFT = "lifecycle_draft";
    public static final String TRANSITION = "transition";
    public static final String TRANSITION_DRAFT = "transition_draft";
    public static final String NODE = "node";
    public static final String WFGROUP = "wfgroup";
    public static final String WFRULE = "wfrule";
    public static final String LIFECYCLE_RULE = "lifecycle_rule";
    public static final String REQUEST_LIFECYCLE_RULE = "request_lifecycle_rule";
    public static final String WFEVENT = "wfevent";
    public static final String WFACTION = "wfaction";
    public static final String RULE_ACTION = "rule_action";
    public static final String REQUEST_RULE_ACTION = "request_rule_action";
    /**
     * The value has no underscores even though the constant name does, matching the other wf
     * action keys around it.
     */
    public static final String WF_NOTIFICATION_ACTION = "wfnotificationaction";
    public static final String WFNEGATEACTION = "wfnegateaction";
    public static final String WFEXTERNALACTION = "wfexternalaction";
    public static final String WFFIELDUPDATEACTION = "wffieldupdateaction";
    public static final String WFSLAACTION = "wfslaaction";
    public static final String WORKFLOW_ACTION = "workflow_action";
    /**
     * Holds the same value as CHANGE_REQUEST_INITIATED_BY_CHANGE below. REQUEST_INITIATED_CHANGE
     * and REQUEST_CAUSED_BY_CHANGE are different keys despite their similar wording.
     */
    public static final String CHANGE_INITIATED_REQUEST = "request_initiated_by_change";
    public static final String PROBLEM = "problem";
    public static final String PROBLEM_CHANGE_ASSOCIATION = "problem_change_association";
    public static final String PROBLEM_REQUEST_ASSOCIATION = "problem_request_association";
    public static final String PROBLEM_ARCREQUEST_ASSOCIATION = "problem_arcrequest_association";
    public static final String PROBLEM_TEMPLATE = "problem_template";
    public static final String PROBLEM_CLOSURE_FIELDS = "problem_closure_fields";
    public static final String PROBLEM_NOTE = "problem_note";
    public static final String PROBLEM_NOTIFICATION = "problem_notification";
    public static final String PROJECT_CHANGE_ASSOCIATION = "project_change_association";
    public static final String SOLUTION = "solution";
    public static final String REQUEST_INITIATED_CHANGE = "request_initiated_change";
    public static final String REQUEST_CAUSED_BY_CHANGE = "request_caused_by_change";
    /**
     * Has the same value as CHANGE_INITIATED_REQUEST, so both names resolve to one key.
     */
    public static final String CHANGE_REQUEST_INITIATED_BY_CHANGE = "request_initiated_by_change";
    public static final String CHANGE_PROBLEM_ASSOCIATION = "change_problem_association";
    public static final String CHANGE_PROJECT_ASSOCIATION = "change_project_association";
    public static final String APPROVAL_STATUS = "approval_status";
    public static final String CHANGE_TEMPLATE = "change_template";
    public static final String CHANGE_STAGE = "change_stage";
    public static final String CHANGE_STATUS = "change_status";
    public static final String CHANGE_ROLE = "change_role";
    public static final String CHANGE_TASK = "change_task";
    public static final String RISK = "risk";
    public static final String REASON_FOR_CHANGE = "reason_for_change";
    public static final String CHANGE_TYPE = "change_type";
    public static final String CLOSURE_CODE = "closure_code";
    public static final String CHANGE_CLOSURE_RULE = "change_closure_rule";
    public static final String CHANGE_CLOSURE_CODE = "change_closure_code";
    public static final String UDF_FIELD = "udf_field";
    public static final String OPTION = "option";
    public static final String WFACTIONSUBRULE = "wfactionsubrule";
    public static final String ANNOUNCEMENT = "announcement";
    public static final String PM_TASKS = "pm_tasks";
    /**
     * The value spells out associations in full, unlike the abbreviated constant name.
     */
    public static final String RESOURCE_TEMPLATE_ASSCN = "resource_template_associations";
    public static final String RESOURCES = "resources";
    public static final String MEDIA = "media";
	/**
	 * Each module has its own notification key here, separate from the plain NOTIFICATION value
	 * below, so editing one does not change the others.
	 */
	public static final String REQUEST_NOTIFICATION = "request_notification";
	public static final String CHANGE_NOTIFICATION = "change_notification";
	public static final String NOTIFICATION = "notification";
	public static final String DRAFT = "draft";
	public static final String OAUTH_PROVIDER = "oauth_provider";
	public static final String OAUTH_FEATURE = "oauth_feature";
	public static final String OAUTH_FIELD_MAP_ENTRY = "oauth_field_map_entry";
	public static final String DOWNTIME = "downtime";
	public static final String RELEASE_ATTACHMENT = "release_attachment";
	public static final String CHANGE_ATTACHMENT = "change_attachment";
	/**
	 * Same value as CHANGE_TEMPLATE above, so that key is reachable under a second name.
	 */
	public static final String CHANGETEMPLATE = "change_template";
	public static final String USER_NOTIFICATION_TEMPLATE = "user_notification_template";
	public static final String ORG_ROLE = "org_role";
	public static final String GROUP_ROLE = "group_role";
	public static final String COUNTRY = "country";
	public static final String REGION_ROLE_ASSOCIATION = "region_role_association";
	public static final String LIST_VIEW_FILTER = "list_view_filter";
	public static final String TIMEZONE = "timezone";
	public static final String SITE_ROLE_ASSOCIATION = "site_role_association";
	public static final String SUPPORT_GROUP_ROLE_ASSOCIATION = "support_group_role_association";
	public static final String TIMER = "timer";
	public static final String TIMER_STAGE = "timer_stage";
	public static final String TIMER_PRE_RULE = "timer_pre_rule";
	public static final String TIMER_POST_RULE = "timer_post_rule";
	public static final String REQUEST_TIMER = "request_timer";
	public static final String SCHEDULED_TIMER = "scheduled_timer";
	public static final String RELEASE = "release";
	/**
	 * ATTACHMENTS differs from ATTACHMENT only by the trailing s, and the two are separate keys.
	 */
	public static final String ATTACHMENTS = "attachments";
	public static final String RELEASE_STAGE = "release_stage";
	public static final String RELEASE_STATUS = "release_status";
	public static final String RELEASE_ROLE = "release_role";
	public static final String RELEASE_TEMPLATE = "release_template";
	/**
	 * The value lacks the release prefix that the constant name carries, so it is just
	 * downtime_type.
	 */
	public static final String RELEASE_DOWNTIME_TYPE = "downtime_type";
	public static final String RELEASE_CLOSURE_RULE = "release_closure_rule";
	public static final String RELEASE_APPROVAL_LEVEL = "release_approval_level";
	public static final String RELEASE_APPROVAL = "release_approval";
	public static final String RELEASE_NOTIFICATION = "release_notification";
	public static final String RELEASE_TASK = "release_task";
	public static final String RELEASE_WORKLOG = "release_worklog";
	public static final String RELEASE_NOTE = "release_note";
	/**
	 * The value puts release first, reversing the word order of the constant name;
	 * PROJECT_RELEASE_ASSOCIATION below does the same.
	 */
	public static final String CHANGE_RELEASE_ASSOCIATION = "release_change_association";
	public static final String PROJECT_RELEASE_ASSOCIATION = "release_project_association";
	public static final String APPROVAL = "approval";
	public static final String APPROVAL_LEVEL = "approval_level";
	public static final String CHANGE_APPROVAL_LEVEL = "change_approval_level";
	public static final String MAINTENANCE = "maintenance";
	public static final String REQUEST_MAINTENANCE = "request_maintenance";
	public static final String BOT_COMMAND = "bot_command";
	/**
	 * Approval keys are split per module and per level, each a separate string, so a request
	 * approval and a request approval level are matched independently.
	 */
	public static final String REQUEST_APPROVAL_LEVEL = "request_approval_level";
	public static final String REQUEST_APPROVAL = "request_approval";
	public static final String CHANGE_APPROVAL = "change_approval";
	public static final String PURCHASE_APPROVAL = "purchase_approval";
	public static final String PURCHASE_APPROVAL_LEVEL = "purchase_approval_level";
	public static final String PR_APPROVAL = "pr_approval";
	public static final String PR_APPROVAL_LEVEL = "pr_approval_level";

	public static final String CUSTOM_MODULE = "custom_module";

    /**
     * A separate key from APPROVAL_STATUS above; the two values differ by their sdp_ prefix.
     */
    public static final String SDP_APPROVAL_STATUS = "sdp_approval_status";
    public static final String ENTITY_CATEGORY_CONFIG = "entity_category_config";
    public static final String ZIA_PARSER = "zia_parser";

    // Asset
    public static final String ASSET = "asset";
    /**
     * Only some asset keys carry the asset_ prefix in their values. WORKSTATION, VENDOR and the
     * software keys that follow have no prefix, so their values do not group with the asset ones
     * by text.
     */
    public static final String ASSET_CONSUMABLE = "asset_consumable";
    public static final String ASSET_ASSET = "asset_asset";
    public static final String ASSET_SOFTWARE = "asset_software";
	public static final String WORKSTATION = "workstation";
	public static final String VENDOR = "vendor";
	public static final String SOFTWARE_INSTALLATION = "software_installation";
	public static final String CMDB = "cmdb";
	public static final String SOFTWARE_SUITE = "software_suite";
	public static final String SOFTWARE_TYPE = "software_type";
	public static final String SOFTWARE_CATEGORY = "software_category";
	public static final String SOFTWARE_MANUFACTURER = "software_manufacturer";
	public static final String SOFTWARE_USAGE_TYPE = "software_usage_type";
	public static final String PRODUCT = "product";
	public static final String MOBILE_APPLICATION_INSTALLATION = "mobile_application_installation";
	public static final String SERVICE_PACK_INSTALLATION = "service_pack_installation";
	public static final String SERVICE_PACK = "service_pack";
    /**
     * Like every key here, this value is compared as an exact string when checked with equals, so
     * its digits, letters and underscores must be reproduced exactly as written.
     */
    public static final String O365_ACCOUNT = "o365_account";

}
