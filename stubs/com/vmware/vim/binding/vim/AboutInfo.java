// Stand-in for the vSphere binding library: what a vCenter says about itself.
package com.vmware.vim.binding.vim;

public class AboutInfo {
    private final String apiType;
    private final String instanceUuid;

    public AboutInfo(String apiType, String instanceUuid) { this.apiType = apiType; this.instanceUuid = instanceUuid; }

    public String getApiType() { return apiType; }

    public String getInstanceUuid() { return instanceUuid; }
}
