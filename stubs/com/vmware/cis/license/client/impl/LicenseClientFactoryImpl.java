// Stand-in for the License Service client library: makes clients of the License Service stand-in server.
package com.vmware.cis.license.client.impl;

import com.vmware.cis.license.client.LicenseClient;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;
import com.vmware.vim.vmomi.core.exception.VmodlAlreadyLoadedException;

import java.net.URI;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

public class LicenseClientFactoryImpl {
    private static final Set<String> LOADED = ConcurrentHashMap.newKeySet();

    private final String bindingPackage;

    /** The stand-in calls the server on the caller's thread; the version and executor are not used. */
    public LicenseClientFactoryImpl(Class<?> version, String bindingPackage, ExecutorService executor) {
        this.bindingPackage = bindingPackage;
    }

    /** Registers the binding package once per JVM. */
    public void initEvdatix() {
        if (!LOADED.add(bindingPackage)) {
            throw new VmodlAlreadyLoadedException(bindingPackage + " is already loaded");
        }
    }

    public LicenseClient createClient(URI serviceUrl, HttpConfiguration config) {
        if (!LOADED.contains(bindingPackage)) {
            throw new IllegalStateException(bindingPackage + " is not loaded: call initEvdatix() first");
        }
        return new LicenseClient(serviceUrl, config);
    }
}
