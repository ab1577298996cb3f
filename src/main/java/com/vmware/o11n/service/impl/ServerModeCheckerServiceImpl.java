/*
 * Keeps the set of method names that the current license permits and rejects calls to any other
 * method. loadAllowedMethods reads the properties resource and runs the subclass integrity check.
 * It then merges the comma-separated lists stored under each licensed server type.
 * checkIfMethodAllowed reads that set. Until loadAllowedMethods has run, the set is empty and
 * every check throws.
 */
package com.vmware.o11n.service.impl;

import ch.dunes.model.IServerModeChecker;
import ch.dunes.util.ServerModeCheckerException;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Allows the methods that the server modes of the current license name in /server-modes.properties
 * ("*" allows all). When the license check fails, no method is allowed.
 */
public abstract class ServerModeCheckerServiceImpl implements IServerModeChecker {
    private static final Logger log = LoggerFactory.getLogger(ServerModeCheckerServiceImpl.class);
    private static final String MODES_RESOURCE = "/server-modes.properties";

    /**
     * A finished set replaces this one rather than being changed in place, so a concurrent reader
     * sees either the old complete set or the new one.
     */
    private volatile Set<String> allowedMethods = new HashSet<>();

    public abstract void checkServerIntegrity() throws ServerModeCheckerException;

    public abstract Set<String> getLicensedServerTypes() throws ServerModeCheckerException;

    protected void loadAllowedMethods() {
        Set<String> methods = new HashSet<>();
        try (InputStream in = ServerModeCheckerServiceImpl.class.getResourceAsStream(MODES_RESOURCE)) {
            Properties modes = new Properties();
            modes.load(in);
            checkServerIntegrity();
            for (String mode : getLicensedServerTypes()) {
                // A type with no entry gives an empty string, which splits into one blank item
                // that the trim test drops; for example "a, b," yields a and b.
                for (String method : modes.getProperty(String.valueOf(mode), "").split(",")) {
                    if (!method.trim().isEmpty()) {
                        methods.add(method.trim());
                    }
                }
            }
        } catch (Exception e) {
            log.warn("License check failed, no method is allowed: " + e.getMessage());
            methods.clear();
        }
        allowedMethods = methods;
    }

    @Override
    public void checkIfMethodAllowed(String methodName) throws ServerModeCheckerException {
        Set<String> methods = allowedMethods;
        if (!methods.contains("*") && !methods.contains(methodName)) {
            throw new ServerModeCheckerException("Method '" + methodName + "' is not allowed by the server license");
        }
    }
}
