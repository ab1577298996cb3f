/*
 * A single check that reports a refused method by throwing ServerModeCheckerException rather than
 * by returning a value.
 */
package ch.dunes.model;

import ch.dunes.util.ServerModeCheckerException;

/**
 * Tells whether the current server mode allows a method.
 */
public interface IServerModeChecker {

    void checkIfMethodAllowed(String methodName) throws ServerModeCheckerException;
}
