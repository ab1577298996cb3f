/*
 * Resolves service endpoints through the lookup service. The lookup URL comes from the sign-on
 * settings. lookup sends a find call carrying the service type and turns the url property of the
 * reply into a URI, and CisUtil reuses it for its own endpoints.
 */
package com.vmware.o11n.cis;

import com.vmware.o11n.security.sso.SSOSettings;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.client.Client;

import java.net.URI;
import java.util.Properties;

/**
 * Finds services through the lookup service (component manager) named in the sign-on settings.
 */
public class CisService {
    private static final ManagedObjectReference LOOKUP = new ManagedObjectReference("LookupService");

    public URI getCmUri() {
        return new SSOSettings().getLookupUri();
    }

    public URI getLicensingServiceUrl(String cmUri) {
        return lookup(URI.create(cmUri), "license");
    }

    /** The endpoint URL of the service of the given type ("license", "sso") registered in the lookup service. */
    static URI lookup(URI cmUri, String type) {
        Properties args = new Properties();
        args.setProperty("type", type);
        String url = new Client(cmUri, VlsiHelper.getHttpConfiguration()).invoke(LOOKUP, "find", args).getProperty("url");
        // A reply without url means no service of that type is registered, so the error names both
        // the type and the lookup URL.
        if (url == null) {
            throw new IllegalStateException("No " + type + " service registered in " + cmUri);
        }
        return URI.create(url);
    }
}
