package com.vmware.o11n.security.sso;

import java.security.Key;

public class SSOKeystoreCache {
    private static final SSOKeystoreCache INSTANCE = new SSOKeystoreCache();

    public static SSOKeystoreCache getInstance() {
        return INSTANCE;
    }

    public Key getSSOKey() {
        return null;
    }
}
