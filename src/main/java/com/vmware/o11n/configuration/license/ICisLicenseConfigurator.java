/*
 * Contract for licensing with sign-on administrator credentials and a lookup URL.
 */
package com.vmware.o11n.configuration.license;

/**
 * Takes the server license from the License Service found through the lookup URL.
 */
public interface ICisLicenseConfigurator {
    void configure(String cmurl, String ssoAdminUser, String ssoAdminPassword);
}
