/*
 * Converts bytes to Base64 characters with the JDK encoder, and back with the MIME decoder, which
 * skips line breaks and other characters outside the alphabet.
 */
package ch.dunes.login;

/**
 * Base64 of bytes to characters and back.
 */
public class Base64 {

    public static char[] encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data).toCharArray();
    }

    public static byte[] decode(char[] data) {
        return java.util.Base64.getMimeDecoder().decode(new String(data));
    }
}
