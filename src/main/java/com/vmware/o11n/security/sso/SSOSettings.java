package com.vmware.o11n.security.sso;

public class SSOSettings {
    public String getDefaultTenant() {
        return null;
    }
}
