package com.calvodex.servicedesk.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.persistence.PersistenceInitializer;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CustomModuleCategoryUtilTest {

    @TempDir
    static Path home;

    @BeforeAll
    static void freshDatabase() throws Exception {
        System.setProperty("sdp.home", home.toString());
        PersistenceInitializer.initialize();
    }

    @Test
    void categoryIdIsFoundBySeededNameAndNullForAnUnknownOne() throws Exception {
        assertTrue(PersistenceInitializer.isColdStart());
        assertEquals(Long.valueOf(3), CustomModuleCategoryUtil.getEntityCategoryID("software_product"));
        assertNull(CustomModuleCategoryUtil.getEntityCategoryID("no_such_category"));
    }
}
