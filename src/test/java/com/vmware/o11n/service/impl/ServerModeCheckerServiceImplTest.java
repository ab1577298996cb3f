/*
 * Tests which method names ServerModeCheckerServiceImpl allows for given license modes, through a
 * subclass whose integrity check and licensed types are set per case. load() stores the answers
 * and then calls loadAllowedMethods, so the allowed set is rebuilt on every call. allowed() turns
 * a refusal into false after checking its exact message.
 */
package com.vmware.o11n.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.dunes.util.ServerModeCheckerException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class ServerModeCheckerServiceImplTest {

    /**
     * A Checker that was never loaded allows nothing; each load replaces the earlier answers
     * before rebuilding.
     */
    static class Checker extends ServerModeCheckerServiceImpl {
        String integrityRefusal;
        String typesRefusal;
        String[] modes;

        Checker load(String integrityRefusal, String typesRefusal, String... modes) {
            this.integrityRefusal = integrityRefusal;
            this.typesRefusal = typesRefusal;
            this.modes = modes;
            loadAllowedMethods();
            return this;
        }

        public void checkServerIntegrity() throws ServerModeCheckerException {
            if (integrityRefusal != null) {
                throw new ServerModeCheckerException(integrityRefusal);
            }
        }

        public Set<String> getLicensedServerTypes() throws ServerModeCheckerException {
            if (typesRefusal != null) {
                throw new ServerModeCheckerException(typesRefusal);
            }
            // Modes become a set, so a repeated mode counts once.
            return new HashSet<>(Arrays.asList(modes));
        }

        boolean allowed(String method) {
            try {
                checkIfMethodAllowed(method);
                return true;
            } catch (ServerModeCheckerException e) {
                assertEquals("Method '" + method + "' is not allowed by the server license", e.getMessage());
                return false;
            }
        }
    }

    @Test
    public void modesOfTheLicenseDecide() {
        Checker checker = new Checker().load(null, null, "Server");
        assertTrue(checker.allowed("executePluginCommand"));
        // Player allows finder methods but neither plug-in commands nor the name "*"; an unknown
        // mode allows nothing, and Player with Server allows what Server does.
        checker.load(null, null, "Player");
        assertTrue(checker.allowed("find"));
        assertTrue(checker.allowed("getRelationsForType"));
        assertFalse(checker.allowed("executePluginCommand"));
        assertFalse(checker.allowed("*"));
        assertFalse(checker.load(null, null, "Unknown").allowed("find"));
        assertTrue(checker.load(null, null, "Player", "Server").allowed("executePluginCommand"));
    }

    @Test
    public void failedLicenseCheckAllowsNothing() {
        Checker checker = new Checker();
        assertFalse(checker.allowed("find"));
        // An integrity refusal, a types refusal after an earlier successful load, and a null
        // method name all end in refusal; the types refusal discards the set the previous load
        // built.
        assertFalse(checker.load("refused", null, "Server").allowed("find"));
        checker.load(null, null, "Server");
        assertFalse(checker.load(null, "Invalid License Serial Number!").allowed("find"));
        assertFalse(checker.allowed(null));
    }
}
