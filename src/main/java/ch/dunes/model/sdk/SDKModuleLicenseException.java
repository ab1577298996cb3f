/*
 * Checked exception for a module license problem, given only a message.
 */
package ch.dunes.model.sdk;

public class SDKModuleLicenseException extends Exception {
    public SDKModuleLicenseException(String message) { super(message); }
}
