/*
 * Contract for licensing the server from a serial number and owner.
 */
package com.vmware.o11n.configuration.license;

/**
 * Stores the server license of a serial number; throws RuntimeException with the reason on failure.
 */
public interface ISerialLicenseConfigurator {
    void configure(String serial, String owner);
}
