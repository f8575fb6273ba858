package com.adventnet.servicedesk.server.utils;

import com.adventnet.persistence.PersistenceInitializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.crypto.KeyGenerator;

/**
 * The server's folders and its keystore. The keystore is a PKCS12 file named by the setting
 * keystore.file in conf/server.properties (a system property of the same name wins), opened with the
 * password keystore.password; the first start creates it.
 */
public class SDDataManager {

    private static final Logger LOGGER = Logger.getLogger(SDDataManager.class.getName());
    private static final SDDataManager INSTANCE = new SDDataManager();

    public static SDDataManager getInstance() {
        return INSTANCE;
    }

    /** The server's root folder, ending with a separator. */
    public String getRootDir() {
        return PersistenceInitializer.getHome() + File.separator;
    }

    public String getConfDir() {
        return getRootDir() + "conf" + File.separator;
    }

    /** The product's build number (setting build.number). */
    public String getBuildNumber() {
        return getSetting("build.number");
    }

    /** A setting of conf/server.properties (a system property of the same name wins); null when unset. */
    public static String getSetting(String key) {
        String value = System.getProperty(key);
        if (value == null) {
            Properties props = new Properties();
            try (InputStream in = SDDataManager.class.getClassLoader().getResourceAsStream("conf/server.properties")) {
                props.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read conf/server.properties", e);
            }
            value = props.getProperty(key);
        }
        return value == null ? null : value.replace("${sdp.home}", PersistenceInitializer.getHome());
    }

    private static File getKeyStoreFile() {
        return new File(getSetting("keystore.file"));
    }

    /** Creates the keystore with one secret key when there is none yet. */
    public void createKeyStoreIfAbsent() throws Exception {
        File file = getKeyStoreFile();
        if (file.exists()) {
            return;
        }
        char[] password = getSetting("keystore.password").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, password);
        keyStore.setEntry("server", new KeyStore.SecretKeyEntry(KeyGenerator.getInstance("AES").generateKey()),
                new KeyStore.PasswordProtection(password));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            keyStore.store(out, password);
        }
    }

    /** True when the keystore opens with its password and its integrity check passes. */
    public static boolean getKeyStoreValidationStatus() {
        try (InputStream in = new FileInputStream(getKeyStoreFile())) {
            KeyStore.getInstance("PKCS12").load(in, getSetting("keystore.password").toCharArray());
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Keystore validation failed: {0}", e.getMessage());
            return false;
        }
    }
}
