-- The rows the code looks up by fixed name.

INSERT INTO EntityCategories (CATEGORY_ID, NAME) VALUES (1, 'asset');
INSERT INTO EntityCategories (CATEGORY_ID, NAME) VALUES (2, 'consumable');
INSERT INTO EntityCategories (CATEGORY_ID, NAME) VALUES (3, 'software_product');

INSERT INTO HelpdeskDetails (HELPDESKID, NAME, ISDEFAULT) VALUES (1, 'it', TRUE);

INSERT INTO SDUser (USERID, FIRSTNAME) VALUES (1, 'System');
INSERT INTO SDUser (USERID, FIRSTNAME, EMAILID) VALUES (2, 'administrator', 'administrator@localhost');
INSERT INTO SDUser (USERID, FIRSTNAME, EMAILID) VALUES (3, 'technician', 'technician@localhost');
-- Passwords are the SHA-256 hex of the password: administrator / administrator, technician / technician.
INSERT INTO UserLogin (LOGINNAME, USERID, PASSWORD) VALUES ('administrator', 2, '4194d1706ed1f408d5e02d672777019f4d5385c766a8c6ca8acba3167d36a7b9');
INSERT INTO UserLogin (LOGINNAME, USERID, PASSWORD) VALUES ('technician', 3, '29ba9d9cef5a66461116a24938bb9307e005c35aa1bb909f16aa5e85bd767480');

INSERT INTO Role (ROLEID, ROLENAME) VALUES (1, 'SDAdmin');
INSERT INTO Role (ROLEID, ROLENAME) VALUES (2, 'SDOrgAdmin');
INSERT INTO Role (ROLEID, ROLENAME) VALUES (3, 'SDSiteAdmin');
INSERT INTO Role (ROLEID, ROLENAME) VALUES (4, 'ViewQueueReq');
INSERT INTO Role (ROLEID, ROLENAME) VALUES (5, 'ViewScopedReq');
INSERT INTO Role (ROLEID, ROLENAME) VALUES (6, 'Restrict site access');

-- The administrator is an organisation admin and the SDAdmin of the "it" helpdesk; the technician holds no role.
INSERT INTO UserRole (USERID, ROLEID, HELPDESKID) VALUES (2, 2, NULL);
INSERT INTO UserRole (USERID, ROLEID, HELPDESKID) VALUES (2, 1, 1);
INSERT INTO PortalTechnicians (HELPDESKID, TECHNICIANID) VALUES (1, 2);
INSERT INTO PortalTechnicians (HELPDESKID, TECHNICIANID) VALUES (1, 3);

-- Analytics integration: banners shown, uploads allowed a day, the tables uploaded, the menu off, the
-- upload task with its schedule (disabled until the administrator saves one).
INSERT INTO ZReportsConfiguration (CATEGORY, PARAMETER, PARAMVALUE) VALUES ('Banner', 'showOauthAABanner', 'true');
INSERT INTO ZReportsConfiguration (CATEGORY, PARAMETER, PARAMVALUE) VALUES ('Banner', 'showRequestAABanner', 'true');
INSERT INTO ZReportsConfiguration (CATEGORY, PARAMETER, PARAMVALUE) VALUES ('Banner', 'showAssetAABanner', 'true');
INSERT INTO ZReportsConfiguration (CATEGORY, PARAMETER, PARAMVALUE) VALUES ('Upload', 'InstantSyncLimit', '5');
INSERT INTO ZReportsConfiguration (CATEGORY, PARAMETER, PARAMVALUE) VALUES ('UploadTable', 'SDUser', 'true');
INSERT INTO ZReportsConfiguration (CATEGORY, PARAMETER, PARAMVALUE) VALUES ('UploadTable', 'HelpdeskDetails', 'true');
INSERT INTO GlobalConfig (CATEGORY, PARAMETER, PARAMVALUE) VALUES ('ADVANCEDANALYTICPLUS', 'ADVANCED_ANALYTICS_MENU_TECH', 'false');
INSERT INTO TaskEngine_Task (TASK_NAME, CLASS_NAME) VALUES ('ZRUploadTask', 'com.calvodex.zrmeinteg.sync.ZRUploadTask');
INSERT INTO TaskEngine_Schedule (TASK_ID, PERIOD_SECONDS, NEXT_EXECUTION, ADMIN_STATUS)
    SELECT TASK_ID, 86400, 0, 4 FROM TaskEngine_Task WHERE TASK_NAME = 'ZRUploadTask';

-- Background jobs and attachments: the daily task that brings attachment files in line with each helpdesk's
-- password-protection setting; due at the first start, it disables its own schedule when all files are done.
INSERT INTO TaskEngine_Task (TASK_NAME, CLASS_NAME) VALUES ('PasswordProtectedAttachmentTask', 'com.calvodex.servicedesk.task.PasswordProtectedAttachmentTask');
INSERT INTO TaskEngine_Schedule (TASK_ID, PERIOD_SECONDS, NEXT_EXECUTION, ADMIN_STATUS)
    SELECT TASK_ID, 86400, 0, 3 FROM TaskEngine_Task WHERE TASK_NAME = 'PasswordProtectedAttachmentTask';
-- Full-text search (LuceneIndexUtil): the operations queued records carry, the request category of the
-- request additional fields, the search modules with their indexed and watched columns, the settings, the
-- view roles the search checks, and the indexing pass on the task engine (every 5 minutes).
INSERT INTO AuditOperation (OPERATION, OPERATIONSTRING) VALUES (1, 'insert'), (2, 'update'), (3, 'delete');
INSERT INTO EntityCategories (CATEGORY_ID, NAME, BASE_TABLE) VALUES (4, 'request', 'WorkOrder');
INSERT INTO SearchModule (MODULEID, NAME, BASETABLE, INDEXBYFIELD) VALUES
    (1, 'Request', 'WorkOrder', TRUE), (2, 'Conversation', 'RequestNotification', TRUE),
    (3, 'User', 'SDUser', TRUE), (4, 'asset_asset', 'Resources', TRUE);
INSERT INTO IndexTable (INDEXTABLEID, MODULEID, NAME, ALIAS, PARENTTABLEID) VALUES
    (1, 1, 'WorkOrder', 'WorkOrder', NULL), (2, 1, 'WorkOrder_Fields', 'WorkOrder_Fields', 1),
    (3, 2, 'RequestNotification', 'RequestNotification', NULL),
    (4, 3, 'SDUser', 'SDUser', NULL), (5, 3, 'UserLogin', 'UserLogin', 4), (6, 3, 'UserDeptHistory', 'UserDeptHistory', 4),
    (7, 4, 'Resources', 'Resources', NULL);
INSERT INTO IndexColumn (INDEXTABLEID, NAME, DISPLAYNAME) VALUES
    (1, 'TITLE', 'subject'), (1, 'DESCRIPTION', 'description'), (2, 'UDF_CHAR1', 'udf_char1'),
    (3, 'DESCRIPTION', 'conversation'),
    (4, 'FIRSTNAME', 'name'), (4, 'EMAILID', 'email'), (5, 'LOGINNAME', 'login'),
    (7, 'RESOURCENAME', 'name'), (7, 'HELPDESKID', 'helpdeskid');
INSERT INTO ValidColumnConfiguration (VALIDCOLUMNID, INDEXTABLEID, NAME) VALUES
    (1, 1, 'TITLE'), (2, 1, 'DESCRIPTION'), (3, 2, 'UDF_CHAR1'), (4, 3, 'DESCRIPTION'), (5, 4, 'FIRSTNAME'),
    (6, 4, 'EMAILID'), (7, 5, 'LOGINNAME'), (8, 6, 'HELPDESKID'), (9, 7, 'RESOURCENAME');
INSERT INTO LuceneSettings (CATEGORY, VALUE) VALUES
    ('EnableSearch', 'true'), ('Ismigrationcompleted', 'true'), ('IsDescendingOrder', 'true'), ('Resultrowsize', '1000'),
    ('IsExactSearch', 'false'), ('DeleteQuerySize', '500'), ('IndexquerySize', '500'),
    ('IsConversationIndex', 'true'), ('IsArcConversationIndex', 'false'),
    ('Request', 'true'), ('Conversation', 'true'), ('User', 'true'), ('asset_asset', 'true');
INSERT INTO Role (ROLEID, ROLENAME) VALUES (7, 'ViewRequests'), (8, 'ViewTechnician'), (9, 'ViewRequester'),
    (10, 'ViewInventoryWS'), (11, 'ViewSolutions'), (12, 'ViewAnnouncements'), (13, 'ViewProjects');
INSERT INTO TaskEngine_Task (TASK_ID, TASK_NAME, CLASS_NAME) VALUES (11, 'LuceneIndexing', 'com.calvodex.servicedesk.task.LuceneIndexTask');
INSERT INTO TaskEngine_Schedule (SCHEDULE_ID, TASK_ID, PERIOD_SECONDS, NEXT_EXECUTION, ADMIN_STATUS) VALUES (11, 11, 300, 0, 3);
UPDATE SDUser SET HELPDESKID = 1 WHERE USERID IN (2, 3);
-- Utilities: the default HTTP timeouts (milliseconds), the one connectivity status row.
INSERT INTO HTTPTimeoutConfig (ID, MODULE, CONNECTIONTIMEOUT, SOCKETTIMEOUT) VALUES (1, 'default', 20000, 20000);
INSERT INTO Connectivity_Status (ID, STATUS) VALUES (1, NULL);
-- Asset data: the asset categories, types, states and VM server types the code names; the
-- system modules (the product types systemRequiredModuleApiNames names, under the top-level "asset"
-- module) with their hierarchy; the CMDB module category of CI types; the schedule limit; the sign-in
-- settings LoginConfigBean names.
INSERT INTO ResourceCategory (RESOURCECATEGORYID, CATEGORY) VALUES (1, 'IT');
INSERT INTO ResourceCategory (RESOURCECATEGORYID, CATEGORY) VALUES (2, 'Non-IT');

INSERT INTO ResourceType (RESOURCETYPEID, TYPE) VALUES (1, 'Asset');
INSERT INTO ResourceType (RESOURCETYPEID, TYPE) VALUES (2, 'Component');
INSERT INTO ResourceType (RESOURCETYPEID, TYPE) VALUES (3, 'Consumable');

INSERT INTO ResourceState (RESOURCESTATEID, STATEDESC, ISSCANENABLED, MAINTAINOWNERSHIP, ISOWNERSHIPMANDATORY) VALUES (1, 'In Store', TRUE, FALSE, FALSE);
INSERT INTO ResourceState (RESOURCESTATEID, STATEDESC, ISSCANENABLED, MAINTAINOWNERSHIP, ISOWNERSHIPMANDATORY) VALUES (2, 'In Use', TRUE, TRUE, TRUE);
INSERT INTO ResourceState (RESOURCESTATEID, STATEDESC, ISSCANENABLED, MAINTAINOWNERSHIP, ISOWNERSHIPMANDATORY) VALUES (3, 'In Repair', FALSE, TRUE, FALSE);
INSERT INTO ResourceState (RESOURCESTATEID, STATEDESC, ISSCANENABLED, MAINTAINOWNERSHIP, ISOWNERSHIPMANDATORY) VALUES (4, 'Expired', FALSE, FALSE, FALSE);
INSERT INTO ResourceState (RESOURCESTATEID, STATEDESC, ISSCANENABLED, MAINTAINOWNERSHIP, ISOWNERSHIPMANDATORY) VALUES (5, 'Disposed', FALSE, FALSE, FALSE);

INSERT INTO VMServerTypes (TYPEID, SERVERTYPE) VALUES (1, 'HyperV');
INSERT INTO VMServerTypes (TYPEID, SERVERTYPE) VALUES (2, 'VMware');
INSERT INTO VMServerTypes (TYPEID, SERVERTYPE) VALUES (3, 'Others');

INSERT INTO EntityCategories (CATEGORY_ID, NAME) VALUES (5, 'cmdb');

INSERT INTO EntityDefinition (ENTITY_ID, API_NAME, API_PLURAL_NAME, DISPLAY_NAME, DISPLAY_PLURAL_NAME, CATEGORY_ID, PARENT_ID, IS_DEFAULT) VALUES (1, 'asset', 'assets', 'Asset', 'Assets', 1, NULL, TRUE);
INSERT INTO EntityDefinition (ENTITY_ID, API_NAME, API_PLURAL_NAME, DISPLAY_NAME, DISPLAY_PLURAL_NAME, CATEGORY_ID, PARENT_ID, IS_DEFAULT) VALUES (2, 'asset_computer', 'asset_computers', 'Computer', 'Computers', 1, 1, TRUE);
INSERT INTO EntityDefinition (ENTITY_ID, API_NAME, API_PLURAL_NAME, DISPLAY_NAME, DISPLAY_PLURAL_NAME, CATEGORY_ID, PARENT_ID, IS_DEFAULT) VALUES (3, 'asset_workstation', 'asset_workstations', 'Workstation', 'Workstations', 1, 2, TRUE);
INSERT INTO EntityDefinition (ENTITY_ID, API_NAME, API_PLURAL_NAME, DISPLAY_NAME, DISPLAY_PLURAL_NAME, CATEGORY_ID, PARENT_ID, IS_DEFAULT) VALUES (4, 'asset_desktop', 'asset_desktops', 'Desktop', 'Desktops', 1, 3, TRUE);
INSERT INTO EntityDefinition (ENTITY_ID, API_NAME, API_PLURAL_NAME, DISPLAY_NAME, DISPLAY_PLURAL_NAME, CATEGORY_ID, PARENT_ID, IS_DEFAULT) VALUES (5, 'asset_laptop', 'asset_laptops', 'Laptop', 'Laptops', 1, 3, TRUE);
INSERT INTO EntityDefinition (ENTITY_ID, API_NAME, API_PLURAL_NAME, DISPLAY_NAME, DISPLAY_PLURAL_NAME, CATEGORY_ID, PARENT_ID, IS_DEFAULT) VALUES (6, 'asset_server', 'asset_servers', 'Server', 'Servers', 1, 2, TRUE);
INSERT INTO EntityDefinition (ENTITY_ID, API_NAME, API_PLURAL_NAME, DISPLAY_NAME, DISPLAY_PLURAL_NAME, CATEGORY_ID, PARENT_ID, IS_DEFAULT) VALUES (7, 'asset_mobile_device', 'asset_mobile_devices', 'Mobile Device', 'Mobile Devices', 1, 1, TRUE);
INSERT INTO EntityDefinition (ENTITY_ID, API_NAME, API_PLURAL_NAME, DISPLAY_NAME, DISPLAY_PLURAL_NAME, CATEGORY_ID, PARENT_ID, IS_DEFAULT) VALUES (8, 'asset_smart_phone', 'asset_smart_phones', 'Smart Phone', 'Smart Phones', 1, 7, TRUE);
INSERT INTO EntityDefinition (ENTITY_ID, API_NAME, API_PLURAL_NAME, DISPLAY_NAME, DISPLAY_PLURAL_NAME, CATEGORY_ID, PARENT_ID, IS_DEFAULT) VALUES (9, 'asset_tablet', 'asset_tablets', 'Tablet', 'Tablets', 1, 7, TRUE);
INSERT INTO EntityDefinition (ENTITY_ID, API_NAME, API_PLURAL_NAME, DISPLAY_NAME, DISPLAY_PLURAL_NAME, CATEGORY_ID, PARENT_ID, IS_DEFAULT) VALUES (10, 'asset_2in1tablet', 'asset_2in1tablets', '2 in 1 Tablet', '2 in 1 Tablets', 1, 9, TRUE);
INSERT INTO EntityDefinition (ENTITY_ID, API_NAME, API_PLURAL_NAME, DISPLAY_NAME, DISPLAY_PLURAL_NAME, CATEGORY_ID, PARENT_ID, IS_DEFAULT) VALUES (11, 'consumable_consumable', 'consumable_consumables', 'Consumable', 'Consumables', 2, NULL, TRUE);
INSERT INTO EntityDefinition (ENTITY_ID, API_NAME, API_PLURAL_NAME, DISPLAY_NAME, DISPLAY_PLURAL_NAME, CATEGORY_ID, PARENT_ID, IS_DEFAULT) VALUES (12, 'software_product_software', 'software_product_softwares', 'Software', 'Software', 3, NULL, TRUE);

INSERT INTO ComponentType (COMPONENTTYPEID, COMPONENTTYPENAME, INTERNALNAME, RESOURCECATEGORYID, RESOURCETYPEID, ISDELETABLE, HIERARCHY_LEVEL) VALUES (1, 'Asset', 'Assets', 1, 1, FALSE, 1);
INSERT INTO ComponentType (COMPONENTTYPEID, COMPONENTTYPENAME, INTERNALNAME, RESOURCECATEGORYID, RESOURCETYPEID, ISDELETABLE, HIERARCHY_LEVEL) VALUES (2, 'Computer', 'Computer', 1, 1, FALSE, 2);
INSERT INTO ComponentType (COMPONENTTYPEID, COMPONENTTYPENAME, INTERNALNAME, RESOURCECATEGORYID, RESOURCETYPEID, ISDELETABLE, HIERARCHY_LEVEL) VALUES (3, 'Workstation', 'Workstation', 1, 1, FALSE, 3);
INSERT INTO ComponentType (COMPONENTTYPEID, COMPONENTTYPENAME, INTERNALNAME, RESOURCECATEGORYID, RESOURCETYPEID, ISDELETABLE, HIERARCHY_LEVEL) VALUES (4, 'Desktop', 'Desktop', 1, 1, FALSE, 4);
INSERT INTO ComponentType (COMPONENTTYPEID, COMPONENTTYPENAME, INTERNALNAME, RESOURCECATEGORYID, RESOURCETYPEID, ISDELETABLE, HIERARCHY_LEVEL) VALUES (5, 'Laptop', 'Laptop', 1, 1, FALSE, 4);
INSERT INTO ComponentType (COMPONENTTYPEID, COMPONENTTYPENAME, INTERNALNAME, RESOURCECATEGORYID, RESOURCETYPEID, ISDELETABLE, HIERARCHY_LEVEL) VALUES (6, 'Server', 'Server', 1, 1, FALSE, 3);
INSERT INTO ComponentType (COMPONENTTYPEID, COMPONENTTYPENAME, INTERNALNAME, RESOURCECATEGORYID, RESOURCETYPEID, ISDELETABLE, HIERARCHY_LEVEL) VALUES (7, 'Mobile Device', 'Mobile Device', 1, 1, FALSE, 2);
INSERT INTO ComponentType (COMPONENTTYPEID, COMPONENTTYPENAME, INTERNALNAME, RESOURCECATEGORYID, RESOURCETYPEID, ISDELETABLE, HIERARCHY_LEVEL) VALUES (8, 'Smart Phone', 'Smart Phone', 1, 1, FALSE, 3);
INSERT INTO ComponentType (COMPONENTTYPEID, COMPONENTTYPENAME, INTERNALNAME, RESOURCECATEGORYID, RESOURCETYPEID, ISDELETABLE, HIERARCHY_LEVEL) VALUES (9, 'Tablet', 'Tablet', 1, 1, FALSE, 3);
INSERT INTO ComponentType (COMPONENTTYPEID, COMPONENTTYPENAME, INTERNALNAME, RESOURCECATEGORYID, RESOURCETYPEID, ISDELETABLE, HIERARCHY_LEVEL) VALUES (10, '2 in 1 Tablet', '2in1Tablet', 1, 1, FALSE, 4);
INSERT INTO ComponentType (COMPONENTTYPEID, COMPONENTTYPENAME, INTERNALNAME, RESOURCECATEGORYID, RESOURCETYPEID, ISDELETABLE, HIERARCHY_LEVEL) VALUES (11, 'Consumable', 'Consumable', 2, 3, FALSE, 1);
INSERT INTO ComponentType (COMPONENTTYPEID, COMPONENTTYPENAME, INTERNALNAME, RESOURCECATEGORYID, RESOURCETYPEID, ISDELETABLE, HIERARCHY_LEVEL) VALUES (12, 'Software', 'Software', 1, NULL, FALSE, 1);

INSERT INTO ProductTypeHierarchy (PARENT_ID, CHILD_ID, HIERARCHY) VALUES (1, 2, 1), (1, 3, 2), (1, 4, 3), (1, 5, 3), (1, 6, 2), (1, 7, 1), (1, 8, 2), (1, 9, 2), (1, 10, 3);
INSERT INTO ProductTypeHierarchy (PARENT_ID, CHILD_ID, HIERARCHY) VALUES (2, 3, 1), (2, 4, 2), (2, 5, 2), (2, 6, 1), (3, 4, 1), (3, 5, 1);
INSERT INTO ProductTypeHierarchy (PARENT_ID, CHILD_ID, HIERARCHY) VALUES (7, 8, 1), (7, 9, 1), (7, 10, 2), (9, 10, 1);

INSERT INTO GlobalConfig (CATEGORY, PARAMETER, PARAMVALUE) VALUES ('CustomSchedules', 'MAX_ALLOWED_SCHEDULES', '25');

INSERT INTO LoginConfig (LOGINCONFIGID, CATEGORY, PARAMETER, PARAMVALUE) VALUES (1, 'LOGIN', 'COLLAPSE_LOGIN_FORM', 'false');
INSERT INTO LoginConfig (LOGINCONFIGID, CATEGORY, PARAMETER, PARAMVALUE) VALUES (2, 'OAUTH_SSO', 'ENABLED', 'false');
-- Integration keys: the roles a key may not hold alone or at all, the expiry-notification settings (off until
-- an outgoing mail server is configured), and the daily task that sends the expiry notifications.
INSERT INTO Role (ROLEID, ROLENAME) SELECT MAX(ROLEID) + 1, 'ZiaVerifier' FROM Role;
INSERT INTO Role (ROLEID, ROLENAME) SELECT MAX(ROLEID) + 1, 'AERemoteControl' FROM Role;
INSERT INTO Role (ROLEID, ROLENAME) SELECT MAX(ROLEID) + 1, 'SDReport' FROM Role;
INSERT INTO GlobalConfig (CATEGORY, PARAMETER, PARAMVALUE) VALUES ('INTEGRATION_KEY', 'IS_EXPIRED_NOTIFICATION_ENABLED', 'false');
INSERT INTO GlobalConfig (CATEGORY, PARAMETER, PARAMVALUE) VALUES ('INTEGRATION_KEY', 'BEFORE_NOTIFY_DAYS', '3');
INSERT INTO GlobalConfig (CATEGORY, PARAMETER, PARAMVALUE) VALUES ('INTEGRATION_KEY', 'IS_SEND_EXPIRY_NOTIFICATION_TO_OWNER', 'true');
INSERT INTO TaskEngine_Task (TASK_NAME, CLASS_NAME) VALUES ('IntegrationKeyExpiredNotificationTask', 'com.calvodex.servicedesk.task.IntegrationKeyExpiredNotificationTask');
INSERT INTO TaskEngine_Schedule (TASK_ID, PERIOD_SECONDS, NEXT_EXECUTION, ADMIN_STATUS)
    SELECT TASK_ID, 86400, 0, 3 FROM TaskEngine_Task WHERE TASK_NAME = 'IntegrationKeyExpiredNotificationTask';
-- Custom modules: the category of the modules added by administrators (its records' base table)
-- and the module statuses the code looks up by name.
INSERT INTO EntityCategories (CATEGORY_ID, NAME, BASE_TABLE) VALUES (6, 'custom_module', 'CustomModuleInstance');
INSERT INTO EntityStatus (STATUS_ID, NAME) VALUES (1, 'published');
INSERT INTO EntityStatus (STATUS_ID, NAME) VALUES (2, 'draft');

-- Security settings the security provider reads, and the attachments it lets through.
INSERT INTO GlobalConfig (CATEGORY, PARAMETER, PARAMVALUE) VALUES ('SECURITY_SETTINGS', 'REMOVE_EXIF_METADATA', 'false');
INSERT INTO GlobalConfig (CATEGORY, PARAMETER, PARAMVALUE) VALUES ('SECURITY_SETTINGS', 'DISABLE_THROTTLES', 'false');
INSERT INTO GlobalConfig (CATEGORY, PARAMETER, PARAMVALUE) VALUES ('AttachmentConfig', 'ALLOWED_EXTENSIONS', 'txt,csv,pdf,png,jpg,jpeg,gif,doc,docx,xls,xlsx,zip');
INSERT INTO GlobalConfig (CATEGORY, PARAMETER, PARAMVALUE) VALUES ('AttachmentConfig', 'MAX_SIZE_MB', '10');

-- The URLs that rate limits are set on (URLPatterns, as the security provider looks them up, an id as (\d+)),
-- each with the URL that finds its security rule (ThrottleExceededURLS): of each entity of the v3 API, the list
-- and add (/api/v3/<plural>) and the get, update and delete of a record (/api/v3/<plural>/(\d+)). The id of a
-- pattern is ten times the entity's number below plus 1 (list), 2 (add), 3 (get), 4 (update) or 5 (delete).
INSERT INTO URLPatterns (ID, PATTERN, HTTP_METHOD) SELECT N * 10 + K, '/api/v3/' || P || S, M
    FROM (VALUES (1, 'users'), (2, 'integration_keys'), (3, 'roles'), (4, 'throttle_configs'),
        (5, 'rate_limit_histories'), (6, 'association_types'), (7, 'oauth_providers'), (8, 'oauth_features'),
        (9, 'entity_categories'), (10, 'asset_categories'), (11, 'asset_types'), (12, 'asset_states'),
        (13, 'virtual_server_types'), (14, 'all_product_types'), (15, 'asset_modules'),
        (16, 'consumable_modules'), (17, 'software_modules'), (18, 'custom_schedules'), (19, 'schedulers'),
        (20, 'ci_types'), (21, 'files'), (22, 'modules'), (23, 'custom_modules'), (24, 'udf_fields'),
        (25, 'udf_field_statuses'), (26, 'layouts'), (27, 'module_relationships'), (28, 'requests'),
        (29, 'request_templates'), (30, 'options'), (31, 'comments'), (32, 'approval_clarifications'),
        (33, 'vendors'), (34, 'products'), (35, 'vendor_services'), (36, 'product_vendor_associations'),
        (37, 'vendor_service_associations')) E (N, P),
    (VALUES (1, '', 'GET'), (2, '', 'POST'), (3, '/(\d+)', 'GET'), (4, '/(\d+)', 'PUT'), (5, '/(\d+)', 'DELETE')) O (K, S, M);
INSERT INTO ThrottleExceededURLS (URL_PATTERN_ID, HTTP_METHOD, URL) SELECT ID, HTTP_METHOD, PATTERN FROM URLPatterns;

-- Module relationships and request templates: the most relationships two modules may have between
-- them, and the default request template, whose layout places every field of a request.
INSERT INTO GlobalConfig (CATEGORY, PARAMETER, PARAMVALUE) VALUES ('ASSOCIATION', 'MAX_ENTITY_ASSOCIATION', '5');
INSERT INTO RequestTemplate (TEMPLATEID, NAME, IS_DEFAULT, LAYOUT) VALUES (1, 'Default Request', TRUE,
    '{"sections": [{"name": "Request details", "fields": [{"name": "subject", "mandatory": true}, {"name": "description"}, {"name": "requester"}]}]}');

-- Imports: the statuses of an additional field.
INSERT INTO UDFFieldStatus (STATUS_ID, NAME, INTERNAL_NAME) VALUES (1, 'Active', 'active');
INSERT INTO UDFFieldStatus (STATUS_ID, NAME, INTERNAL_NAME) VALUES (2, 'Retired', 'retired');
