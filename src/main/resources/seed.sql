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
