/*
 * Single shared instance that builds a fresh raw key on every call from a settings value encoded
 * as UTF-8. Because the settings are reread each time, an edited value applies without a restart.
 */
package com.vmware.o11n.security.sso;

import java.nio.charset.StandardCharsets;
import java.security.Key;

import javax.crypto.spec.SecretKeySpec;

/**
 * The sign-on solution user's key (sso.solution.secret in the sign-on settings).
 */
public class SSOKeystoreCache {
    private static final SSOKeystoreCache INSTANCE = new SSOKeystoreCache();

    public static SSOKeystoreCache getInstance() {
        return INSTANCE;
    }

    public Key getSSOKey() {
        return new SecretKeySpec(SSOSettings.get("sso.solution.secret").getBytes(StandardCharsets.UTF_8), "RAW");
    }
}
