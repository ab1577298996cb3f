// Stand-in for the License Service client library: makes clients of the License Service stand-in server.
package com.vmware.cis.license.client.impl;

import com.vmware.cis.license.client.LicenseClient;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;

import java.net.URI;
import java.util.concurrent.ExecutorService;

public class LicenseClientFactoryImpl {
    public LicenseClientFactoryImpl(Class<?> version, String bindingPackage, ExecutorService executor) {
    }

    public void initEvdatix() {
    }

    public LicenseClient createClient(URI serviceUrl, HttpConfiguration config) {
        return null;
    }
}
