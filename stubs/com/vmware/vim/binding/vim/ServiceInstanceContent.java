// Stand-in for the vSphere binding library: the root content of a vCenter service instance.
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public class ServiceInstanceContent {
    public ManagedObjectReference licenseManager;
    private final AboutInfo about;

    public ServiceInstanceContent(AboutInfo about, ManagedObjectReference licenseManager) {
        this.about = about;
        this.licenseManager = licenseManager;
    }

    public AboutInfo getAbout() { return about; }
}
