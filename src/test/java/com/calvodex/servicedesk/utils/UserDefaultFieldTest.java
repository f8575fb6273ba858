package com.calvodex.servicedesk.utils;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class UserDefaultFieldTest {

    @Test
    void defaultFieldsResolveByApiNameWithTheirDisplayKeys() {
        assertSame(UserDefaultField.EMAIL, UserDefaultField.getEnum("EMAIL_ID"));
        assertEquals("sdp.api.admin.user.primary.emaid", UserDefaultField.getEnum("email_id").displayKey());
        assertEquals("name", UserDefaultField.DISPLAY_NAME.fieldName());
        assertNull(UserDefaultField.getEnum("nickname"));
        assertTrue(UserDefaultField.isDomainOrLoginName("domain"));
        assertTrue(UserDefaultField.isDomainOrLoginName("login_name"));
        assertFalse(UserDefaultField.isDomainOrLoginName("email_id"));
        assertTrue(UserDefaultField.isEmail("email_id"));
    }
}
