package com.vmware.o11n.cis;

import com.vmware.cis.sso.client.SsoClient;

import java.net.URI;

public class CisUtil {
    public CisUtil(URI cmUri) {
    }

    public void login(String user, String password) {
    }

    public URI getLicensingServiceUri() {
        return null;
    }

    public SsoClient getSsoClient() {
        return null;
    }

    public void shutdown() {
    }
}
