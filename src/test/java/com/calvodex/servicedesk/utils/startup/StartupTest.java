package com.calvodex.servicedesk.utils.startup;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.Row;
import com.calvodex.test.TestServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartupTest {

    @TempDir
    Path home;

    @AfterEach
    void defaults() {
        System.clearProperty("keystore.password");
    }

    @Test
    void coldStartCreatesSchemaSeedKeyAndLogoAndWarmStartKeepsThem() throws Exception {
        try (TestServer server = TestServer.start(home)) {
            assertTrue(PersistenceInitializer.isColdStart());
            assertEquals(200, server.get("/", "administrator").statusCode());
            assertEquals(401, server.get("/", null).statusCode());
            assertEquals(401, server.get("/", "nobody").statusCode());
            DataObject secure = DataAccess.get("ESMSecureAttachmentConfig", null);
            Row config = secure.getRow("ESMSecureAttachmentConfig");
            assertEquals(Long.valueOf(1), config.getLong("HELPDESKID"));
            assertTrue(config.getBoolean("ISPASSWORDPROTECTED"));
            Row key = DataAccess.get("AttachmentAuthConfig", null).getRow("AttachmentAuthConfig");
            assertEquals(key.getLong("ID"), config.getLong("AUTHENTICATIONID"));
            assertEquals(20, key.getString("AUTHENTICATIONKEY").length());
            assertEquals("default", DataAccess.get("InstanceLogoConfig", null).getRow("InstanceLogoConfig").getString("LOGO"));
        }
        try (TestServer server = TestServer.start(home)) {
            assertFalse(PersistenceInitializer.isColdStart());
            assertTrue(server.server.isStarted());
            assertEquals(1, DataAccess.get("AttachmentAuthConfig", null).size("AttachmentAuthConfig"));
            assertEquals(1, DataAccess.get("InstanceLogoConfig", null).size("InstanceLogoConfig"));
        }
    }

    private void assertStopsWithKeystoreMessage(Path home) throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            TestServer server = TestServer.start(home);
            for (int i = 0; i < 100 && !server.server.isStopped(); i++) {
                Thread.sleep(50);
            }
            assertTrue(server.server.isStopped());
        } finally {
            System.setOut(console);
        }
        assertTrue(printed.toString().contains("Keystore was tampered with, or password was incorrect"));
    }

    @Test
    void aWrongKeystorePasswordStopsTheServer() throws Exception {
        TestServer.start(home).close();
        System.setProperty("keystore.password", "not-the-password");
        assertStopsWithKeystoreMessage(home);
    }

    @Test
    void aTamperedKeystoreStopsTheServer() throws Exception {
        TestServer.start(home).close();
        Path keystore = home.resolve("conf/server.keystore");
        try (RandomAccessFile file = new RandomAccessFile(keystore.toFile(), "rw")) {
            file.seek(Files.size(keystore) - 10);
            file.write(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10});
        }
        assertStopsWithKeystoreMessage(home);
    }
}
