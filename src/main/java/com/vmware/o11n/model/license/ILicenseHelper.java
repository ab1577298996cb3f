/*
 * Declares a license check that fails with ServerModeCheckerException, and a query for licensed
 * server type names.
 */
package com.vmware.o11n.model.license;

import ch.dunes.util.ServerModeCheckerException;

import java.util.Set;

public interface ILicenseHelper {
    public void checkLicense() throws ServerModeCheckerException;

    public Set<String> getLicensedServerTypes() throws ServerModeCheckerException;

}
