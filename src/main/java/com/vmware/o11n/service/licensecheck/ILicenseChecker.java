package com.vmware.o11n.service.licensecheck;

import ch.dunes.model.IServerModeChecker;
import ch.dunes.util.ServerModeCheckerException;

import java.util.Set;

/**
 * Checks the server license and the server modes it allows.
 */
public interface ILicenseChecker extends IServerModeChecker {

	/**
	 * Throws ServerModeCheckerException when the current license does not pass the check.
	 */
	void checkServerIntegrity() throws ServerModeCheckerException;

	/**
	 * Names of the server types that the current license allows.
	 */
	Set<String> getLicensedServerTypes() throws ServerModeCheckerException;

    void checkIfMethodAllowed(String methodName) throws ServerModeCheckerException;

    /**
     * reloads the license and applies changes
     */
    void reloadLicense() throws ServerModeCheckerException;
}
