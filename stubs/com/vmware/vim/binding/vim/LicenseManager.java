// Stand-in for the vSphere binding library: client stub of a vCenter's license manager.
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.KeyAnyValue;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.client.Client;

public class LicenseManager {
    private final Client client;
    private final ManagedObjectReference ref;

    public LicenseManager(Client client, ManagedObjectReference ref) {
        this.client = client;
        this.ref = ref;
    }

    public ManagedObjectReference getLicenseAssignmentManager() {
        String value = client.invoke(ref, "licenseAssignmentManager", null).getProperty("value");
        return value == null ? null : new ManagedObjectReference(value);
    }

    public static class LicenseInfo {
        private final String licenseKey;
        private final String name;
        private final KeyAnyValue[] properties;

        public LicenseInfo(String licenseKey, String name, KeyAnyValue[] properties) {
            this.licenseKey = licenseKey;
            this.name = name;
            this.properties = properties;
        }

        public String getLicenseKey() { return licenseKey; }

        public String getName() { return name; }

        public KeyAnyValue[] getProperties() { return properties; }
    }
}
