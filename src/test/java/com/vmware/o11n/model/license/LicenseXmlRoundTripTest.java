/*
 * Writes a license XML with LicenseXmlWriter to the path LicenseConfigFile gives and reads it back
 * through the config's loader. It checks that the VC flags, URL, user and password survive XML
 * escaping. It then feeds the same loader a second document to show that parsing resets every
 * field, so values from an earlier document do not linger.
 */
package com.vmware.o11n.model.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vmware.o11n.service.licensecheck.vc.LicenseXmlWriter;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.Test;

public class LicenseXmlRoundTripTest {

    @Test
    public void writtenLicenseXmlIsReadBack() throws Exception {
        String install = TestInstall.create(false).getPath();
        LicenseConfigFile config = new LicenseConfigFile(install);
        // Before the file exists the config reports no VC license instead of throwing.
        assertFalse("no file yet", config.isLicenseFromVcServer());

        new LicenseXmlWriter(true, false, "https://vc.example:443/sdk?a=1&b=2", "admin", "p<w>d")
                .saveToFile(new File(config.getLicenseFilePath()));
        assertTrue(config.isLicenseFromVcServer());
        assertFalse(config.isLicenseFromCis());
        LicenseXmlLoader loader = config.getLicenseXmlLoader();
        assertEquals("https://vc.example:443/sdk?a=1&b=2", loader.getUrl());
        assertEquals("admin", loader.getUsername());
        assertEquals("p<w>d", loader.getPassword());

        // a second document on the same loader keeps nothing of the first
        loader.parseFromInputStream(new ByteArrayInputStream(new LicenseXmlWriter(false, true, null, null, null)
                .getXmlString().getBytes("UTF-8")), "UTF-8");
        // Fields missing from the second document read as empty strings, not null.
        assertEquals("", loader.getUrl());
        assertEquals("", loader.getUsername());
        assertFalse(loader.isVcLicense());
        assertTrue(loader.isCisLicense());
    }
}
