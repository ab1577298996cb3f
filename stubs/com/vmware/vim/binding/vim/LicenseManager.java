// Stand-in for the vSphere binding library: client stub of a vCenter's license manager.
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.KeyAnyValue;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.client.Client;

public class LicenseManager {
    public LicenseManager(Client client, ManagedObjectReference ref) {
    }

    public ManagedObjectReference getLicenseAssignmentManager() {
        return null;
    }

    public static class LicenseInfo {
        public String getLicenseKey() { return null; }

        public String getName() { return null; }

        public KeyAnyValue[] getProperties() { return null; }
    }
}
