/*
 * Contract for one install step that reads properties and reports success.
 */
package com.vmware.o11n.configuration.postinstaller;

/**
 * A post-install step fed with the install properties; false when it failed (the reason is logged).
 */
public interface I_Configurator {
    boolean configure(I_Properties prop);
}
