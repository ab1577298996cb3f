/*
 * Declares the operations for listing license elements (all of them, by plugin target or by
 * owner), adding and deleting them, reading server license information and checking license
 * management rights. Every method may fail with RemoteException or DunesServerException.
 */
package com.vmware.o11n.model.license;

import ch.dunes.model.license.LicenseElement;
import ch.dunes.util.DunesServerException;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Properties;

public interface ILicenseFactory {

    public Collection<LicenseElement> getAllLicenseElements() throws RemoteException, DunesServerException;

    public Collection<LicenseElement> getLicenseElementsForTarget(String pluginTarget) throws RemoteException,
    DunesServerException;

    public Collection<LicenseElement> getLicenseElementsForOwner(String owner) throws RemoteException,
    DunesServerException;

    public void insertLicenseElement(LicenseElement element) throws RemoteException, DunesServerException;

    public void deleteLicenseElement(LicenseElement element) throws RemoteException, DunesServerException;

    /**
     * Returns plain Properties, so the keys present depend on each implementation.
     */
    public Properties getServerLicenseInformation() throws RemoteException, DunesServerException;

    public boolean hasLicenseManagementRights() throws RemoteException, DunesServerException;

}
