// Stand-in for the vSphere binding library: client stub of a vCenter's license assignment manager.
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.client.Client;

public class LicenseAssignmentManager {
    public LicenseAssignmentManager(Client client, ManagedObjectReference ref) {
    }

    public FeatureLicenseAvailability[] isFeatureAvailable(EntityFeaturePair[] pairs) {
        return null;
    }

    public LicenseAssignment[] queryAssignedLicenses(String entityId) {
        return null;
    }

    public static class EntityFeaturePair {
        public void setEntityId(String entityId) { }

        public void setFeature(String feature) { }
    }

    public static class FeatureLicenseAvailability {
        public boolean isLicensed() { return false; }
    }

    public static class LicenseAssignment {
        public LicenseManager.LicenseInfo getAssignedLicense() { return null; }
    }
}
