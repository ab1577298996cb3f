/*
 * JPA entity for one license table row, with conversion both ways to LicenseElement. The id has no
 * place in the model, so an entry converted back loses it.
 */
package com.vmware.o11n.service.domain;

import ch.dunes.model.license.LicenseElement;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A row of the license table.
 */
@Entity
@Table(name = "vmo_licenseitem")
public class VmoLicenseitem {

    @Id
    @Column(name = "id")
    private String id = UUID.randomUUID().toString().replace("-", "");

    @Column(name = "licensetarget")
    private String licenseTarget;

    @Column(name = "licenseowner")
    private String licenseOwner;

    @Column(name = "licensestring")
    private String licenseString;

    @Column(name = "licensedescription")
    private String licenseDescription;

    /**
     * Copies the four fields but keeps this row's id, so refilling an existing row keeps its
     * identity.
     */
    public void fromModel(LicenseElement element) {
        licenseTarget = element.getPluginTarget();
        licenseOwner = element.getOwner();
        licenseString = element.getLicenseString();
        licenseDescription = element.getLicenseDescription();
    }

    public LicenseElement toModel() {
        LicenseElement element = new LicenseElement();
        element.setPluginTarget(licenseTarget);
        element.setOwner(licenseOwner);
        element.setLicenseString(licenseString);
        element.setLicenseDescription(licenseDescription);
        return element;
    }
}
