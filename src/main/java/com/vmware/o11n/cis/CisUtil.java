/*
 * Signs a user on through the sign-on service that lookup finds, and keeps the resulting client
 * for later calls until shutdown drops it.
 */
package com.vmware.o11n.cis;

import com.vmware.cis.sso.client.SsoClient;
import com.vmware.o11n.security.sso.SSOSettings;

import java.net.URI;

/**
 * Signs on a user through the sign-on service found in the lookup service at the given URL.
 */
public class CisUtil {
    private final URI cmUri;
    private SsoClient ssoClient;

    public CisUtil(URI cmUri) {
        this.cmUri = cmUri;
    }

    public void login(String user, String password) {
        SsoClient client = new SsoClient(CisService.lookup(cmUri, "sso"), new SSOSettings().getDefaultTenant(),
                VlsiHelper.getHttpConfiguration());
        client.acquireToken(user, password);
        // The client is stored only after acquireToken returns, so a failed login leaves any
        // earlier client in place.
        ssoClient = client;
    }

    public URI getLicensingServiceUri() {
        return CisService.lookup(cmUri, "license");
    }

    public SsoClient getSsoClient() {
        return ssoClient;
    }

    public void shutdown() {
        ssoClient = null;
    }
}
