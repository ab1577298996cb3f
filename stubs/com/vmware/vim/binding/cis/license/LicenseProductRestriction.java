// Stand-in for the License Service binding: a restriction of a license, listing capabilities.
package com.vmware.vim.binding.cis.license;

public class LicenseProductRestriction {
    private final LicenseProductCapability[] capability;

    public LicenseProductRestriction(LicenseProductCapability[] capability) { this.capability = capability; }

    public LicenseProductCapability[] getCapability() { return capability; }
}
