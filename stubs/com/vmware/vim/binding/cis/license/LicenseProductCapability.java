// Stand-in for the License Service binding: a capability of a license, listing features.
package com.vmware.vim.binding.cis.license;

public class LicenseProductCapability {
    private final Feature[] features;

    public LicenseProductCapability(Feature[] features) { this.features = features; }

    public Feature[] getFeatures() { return features; }
}
