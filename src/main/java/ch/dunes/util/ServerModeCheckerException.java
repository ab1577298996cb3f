/*
 * Checked exception that carries a refusal message, optionally with its cause; IServerModeChecker
 * throws it for a method that is not allowed.
 */
package ch.dunes.util;

/**
 * Thrown when the server license or the server mode refuses an operation.
 */
public class ServerModeCheckerException extends Exception {
    private static final long serialVersionUID = 1L;

    public ServerModeCheckerException(String message) {
        super(message);
    }

    public ServerModeCheckerException(String message, Throwable cause) {
        super(message, cause);
    }
}
