/*
 * Checks how LicenseHelper refuses licenses on external and embedded databases, with every test
 * starting from TestInstall.create so the warden opens a fresh H2 database. refusal() turns each
 * refusal into its message and fails the test if the helper accepts. On an embedded database the
 * helper stores a demo server entry, refuses it once a license file exists, and then tries the
 * first line of the fallback license file. On an external database the fallback file is not used.
 */
package com.vmware.o11n.model.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ch.dunes.model.license.LicenseElement;
import ch.dunes.util.ServerModeCheckerException;
import ch.dunes.util.VSOPathConstants;
import ch.dunes.util.jdbc.DatasourceConnectionFromXmlFile;
import ch.dunes.util.jdbc.DatasourceConnectionUtil;

import com.vmware.o11n.model.license.jdbc.JdbcLicenseWarden;

import java.io.File;
import java.nio.file.Files;
import java.util.Collection;

import org.junit.Test;

public class LicenseHelperTest {
    private static final String SERVER = TestInstall.SERVER_TARGET;

    /**
     * A new warden reads the database named by the current install.path, so it must be created
     * after TestInstall.create.
     */
    private static JdbcLicenseWarden warden() throws Exception {
        return new JdbcLicenseWarden(new DatasourceConnectionFromXmlFile(DatasourceConnectionUtil.getDatasourceInformation()));
    }

    /**
     * types picks getLicensedServerTypes over checkLicense; reaching fail means the license was
     * accepted.
     */
    private static String refusal(ILicenseHelper helper, boolean types) {
        try {
            if (types) {
                helper.getLicensedServerTypes();
            } else {
                helper.checkLicense();
            }
        } catch (ServerModeCheckerException e) {
            return e.getMessage();
        }
        fail("the license was accepted");
        // Never reached after fail; needed only because the compiler requires a return.
        return null;
    }

    @Test
    public void externalDatabaseWithoutEntryHasNoLicense() throws Exception {
        File install = TestInstall.create(false);
        LicenseHelper helper = new LicenseHelper(warden(), install.getPath());
        assertTrue(refusal(helper, false).matches("No .+ License available"));
        assertTrue(refusal(helper, true).matches("No .+ License available"));
        // The external case leaves the license table empty.
        assertTrue(warden().getAllLicenseElements().isEmpty());
    }

    @Test
    public void embeddedDatabaseStoresTheDemoEntryThenRefusesItAndTheFallbackSerial() throws Exception {
        File install = TestInstall.create(true);
        JdbcLicenseWarden warden = warden();
        LicenseHelper helper = new LicenseHelper(warden, install.getPath());

        // no license file: the file list error reaches the caller
        assertTrue(refusal(helper, false).startsWith("No license file found"));
        // The refused check still stored the demo entry, once, under the server target.
        Collection<LicenseElement> stored = warden.getLicenseElementsForTarget(SERVER);
        assertEquals(1, stored.size());
        assertEquals("XXXXXXXXXXXXXXXXXXXXXXXXXXXXX", stored.iterator().next().getLicenseString());

        // Any file in the licenses folder is enough for the helper to move on to decoding the
        // stored serial; both check paths give the same message.
        new File(install, "licenses").mkdirs();
        Files.write(new File(install, "licenses/product.dlf").toPath(), "license file".getBytes());
        assertTrue(refusal(helper, false).startsWith("Cannot decode serial number XXXXXXXXXXXXXXXXXXXXXXXXXXXXX"));
        assertTrue(refusal(helper, true).startsWith("Cannot decode serial number XXXXXXXXXXXXXXXXXXXXXXXXXXXXX"));

        // the first line of the fallback file is checked next, and refused too
        Files.write(new File(VSOPathConstants.getEmbeddedDatabaseFallbackLicensePath()).toPath(),
                "aaaaa-bbbbb-ccccc-ddddd-eeeee\nsecond line\n".getBytes());
        // Only the first line of the fallback file is used, reported upper-cased, and no new entry
        // is stored.
        String message = refusal(helper, false);
        assertTrue(message, message.startsWith("Serial number AAAAA-BBBBB-CCCCC-DDDDD-EEEEE is not licensed"));
        assertEquals(1, warden.getAllLicenseElements().size());
    }

    @Test
    public void externalDatabaseRefusesTheStoredSerialWithoutFallback() throws Exception {
        File install = TestInstall.create(false);
        new File(install, "licenses").mkdirs();
        Files.write(new File(install, "licenses/product.dlf").toPath(), "license file".getBytes());
        // The fallback file exists, yet the message names the stored serial, so with an external
        // database the fallback is not consulted.
        Files.write(new File(VSOPathConstants.getEmbeddedDatabaseFallbackLicensePath()).toPath(), "FFFFF-GGGGG-HHHHH-IIIII-JJJJJ".getBytes());
        JdbcLicenseWarden warden = warden();
        LicenseElement element = new LicenseElement();
        element.setLicenseString("11111-22222-33333-44444-55555");
        element.setPluginTarget(SERVER);
        warden.insertLicenseElement(element);
        String message = refusal(new LicenseHelper(warden, install.getPath()), false);
        assertTrue(message, message.startsWith("Serial number 11111-22222-33333-44444-55555 is not licensed"));
    }
}
