/*
 * Contract for licensing the server from a vCenter URL and credentials.
 */
package com.vmware.o11n.configuration.license;

/**
 * Takes the server license from a vCenter; throws RuntimeException with the reason on failure.
 */
public interface IVcLicenseConfigurator {
    void configure(String vcUrl, String vcUser, String vcPassword);
}
