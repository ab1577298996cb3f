/*
 * Checked exception whose message names the SDK type that was not found.
 */
package ch.dunes.model.sdk;

public class SDKNoSuchTypeException extends Exception {
    public SDKNoSuchTypeException(String type) { super("No such SDK type: " + type); }
}
