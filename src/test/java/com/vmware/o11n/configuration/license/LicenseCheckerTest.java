/*
 * Checks that LicenseChecker.checkSerial returns null for a well-formed serial in two cases: when
 * the install has no licenses folder, and when that folder holds a .dlf file with plain text
 * content. The warden used is bound to the install's database.
 */
package com.vmware.o11n.configuration.license;

import static org.junit.Assert.assertNull;

import ch.dunes.util.jdbc.DatasourceConnectionFromXmlFile;
import ch.dunes.util.jdbc.DatasourceConnectionUtil;

import com.vmware.o11n.model.license.TestInstall;
import com.vmware.o11n.model.license.jdbc.JdbcLicenseWarden;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class LicenseCheckerTest {

    @Test
    public void refusedSerialGivesNoElement() throws Exception {
        File install = TestInstall.create(false);
        JdbcLicenseWarden warden = new JdbcLicenseWarden(new DatasourceConnectionFromXmlFile(DatasourceConnectionUtil.getDatasourceInformation()));
        LicenseChecker checker = new LicenseChecker();
        // without license files
        assertNull(checker.checkSerial("AAAAA-BBBBB-CCCCC-DDDDD-EEEEE", "owner", warden));
        // Plain text in a .dlf file, so the serial still finds no license element.
        new File(install, "licenses").mkdirs();
        Files.write(new File(install, "licenses/product.dlf").toPath(), "license file".getBytes());
        assertNull(checker.checkSerial("AAAAA-BBBBB-CCCCC-DDDDD-EEEEE", "owner", warden));
    }
}
