/*
 * Checked exception for finder failures, with or without an underlying cause.
 */
package ch.dunes.model.sdk;

public class SDKFinderException extends Exception {
    public SDKFinderException(String message) { super(message); }
    public SDKFinderException(String message, Throwable cause) { super(message, cause); }
}
