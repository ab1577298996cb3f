// Stand-in for the vSphere client library: plain HTTP client of the stand-in server (standin.StandinServer).
package com.vmware.vim.vmomi.client;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;

import java.net.URI;
import java.util.Properties;

public class Client {
    public Client(URI base, HttpConfiguration config) {
    }

    public Properties invoke(ManagedObjectReference ref, String method, Properties args) {
        return null;
    }

    public <T> T createStub(Class<T> type, ManagedObjectReference ref) {
        return null;
    }
}
