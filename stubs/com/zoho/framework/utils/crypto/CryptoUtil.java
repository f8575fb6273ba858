// Stand-in for the maker's crypto utility: reversible encryption of stored secrets (AES-GCM with a fresh IV
// each time, Base64 text). The key is the SHA-256 of the setting crypto.key (system property, else
// conf/server.properties).
package com.zoho.framework.utils.crypto;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Properties;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtil {

    private static final int IV_LENGTH = 12;
    private static final SecureRandom RANDOM = new SecureRandom();

    private CryptoUtil() {
    }

    public static String encrypt(String plainText) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
            byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(ByteBuffer.allocate(IV_LENGTH + encrypted.length).put(iv).put(encrypted).array());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Encryption failed", e);
        }
    }

    /** The plain text of an encrypted value; IllegalArgumentException when the value was not encrypted with this key. */
    public static String decrypt(String cipherText) {
        try {
            byte[] bytes = Base64.getDecoder().decode(cipherText);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, bytes, 0, IV_LENGTH));
            return new String(cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new IllegalArgumentException("Not an encrypted value", e);
        }
    }

    private static SecretKeySpec key() throws GeneralSecurityException {
        String setting = System.getProperty("crypto.key");
        if (setting == null) {
            Properties props = new Properties();
            try (InputStream in = CryptoUtil.class.getClassLoader().getResourceAsStream("conf/server.properties")) {
                if (in != null) {
                    props.load(in);
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read conf/server.properties", e);
            }
            setting = props.getProperty("crypto.key");
        }
        if (setting == null) {
            throw new IllegalStateException("The setting crypto.key is missing");
        }
        return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(setting.getBytes(StandardCharsets.UTF_8)), "AES");
    }
}
