/*
 * Contract for the license store: read all entries, those matching or not matching a target, or
 * those matching an owner, and store or delete entries, where storing replaces by license string.
 */
package com.vmware.o11n.model.license.jdbc;

import ch.dunes.model.license.LicenseElement;

import java.util.Collection;

/**
 * Keeps the license entries of the license database.
 */
public interface DBLicenseWarden {

    Collection<LicenseElement> getAllLicenseElements();

    Collection<LicenseElement> getLicenseElementsForTarget(String target);

    Collection<LicenseElement> getLicenseElementsNotForTarget(String target);

    Collection<LicenseElement> getLicenseElementsForOwner(String owner);

    /**
     * Stores the entry, replacing one with the same license string; false when it was not stored.
     */
    boolean insertLicenseElement(LicenseElement element);

    void deleteLicenseElement(LicenseElement element);
}
