// Stand-in for the licensing library: what an accepted serial would carry; the stand-in accepts none, so none is made.
package com.vmware.o11n.licensing;

import java.util.Calendar;
import java.util.HashMap;

public class LicenseAttributes {
    private final HashMap<String, String> extendedAttributes = new HashMap<String, String>();
    private String productName;
    private String licenseType;
    private String licenseEdition;
    private int support;
    private Calendar expirationDate;

    public HashMap<String, String> getExtendedAttributes() {
        return extendedAttributes;
    }

    public String getProductName() {
        return productName;
    }

    public String getLicenseType() {
        return licenseType;
    }

    public String getLicenseEdition() {
        return licenseEdition;
    }

    public int getSupport() {
        return support;
    }

    /** Null for a permanent license. */
    public Calendar getExpirationDate() throws DLFException {
        return expirationDate;
    }
}
