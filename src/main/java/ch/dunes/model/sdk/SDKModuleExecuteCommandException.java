/*
 * Checked exception for a failed module command; it always carries a cause.
 */
package ch.dunes.model.sdk;

public class SDKModuleExecuteCommandException extends Exception {
    public SDKModuleExecuteCommandException(String message, Throwable cause) { super(message, cause); }
}
