/*
 * Turns a string into Base64 text of its AES-encrypted UTF-8 bytes and back again, using one
 * built-in key for every value. Both directions go through run(), which wraps any cipher failure
 * in an IllegalArgumentException.
 */
package ch.dunes.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the passwords kept in configuration files. Null stays null.
 */
public class EncryptHelper {
    private static final byte[] KEY = "o11n-config-key!".getBytes(StandardCharsets.UTF_8);

    public static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        return Base64.getEncoder().encodeToString(run(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decrypt(String text) {
        if (text == null) {
            return null;
        }
        // Text that is not Base64 fails in the decoder before run() is reached; Base64 that was
        // not made by encrypt() with this key fails inside run().
        return new String(run(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private static byte[] run(int mode, byte[] data) {
        try {
            // PKCS5 padding fills the data up to a 16-byte block, so a 5-byte password becomes 16
            // encrypted bytes and 24 Base64 characters.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(KEY, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalArgumentException("Unable to " + (mode == Cipher.ENCRYPT_MODE ? "encrypt" : "decrypt") + " value", e);
        }
    }
}
