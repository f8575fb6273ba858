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

-- Custom modules (issue 7): the category of the modules added by administrators (its records' base table)
-- and the module statuses the code looks up by name.
INSERT INTO EntityCategories (CATEGORY_ID, NAME, BASE_TABLE) VALUES (4, 'custom_module', 'CustomModuleInstance');
INSERT INTO EntityStatus (STATUS_ID, NAME) VALUES (1, 'published');
INSERT INTO EntityStatus (STATUS_ID, NAME) VALUES (2, 'draft');
