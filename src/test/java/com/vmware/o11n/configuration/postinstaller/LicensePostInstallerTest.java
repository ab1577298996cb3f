/*
 * Runs LicensePostInstaller.run with the properties and serial commands and checks three things:
 * the exit status, the captured error output and the server-target license rows. runWith writes an
 * install.properties file with the key and the customer information, then runs the properties
 * command on it. licenseFolder adds a .dlf file so that serial checks have a file to read.
 */
package com.vmware.o11n.configuration.postinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.dunes.model.license.LicenseElement;
import ch.dunes.util.jdbc.DatasourceConnectionFromXmlFile;
import ch.dunes.util.jdbc.DatasourceConnectionUtil;

import com.vmware.o11n.model.license.TestInstall;
import com.vmware.o11n.model.license.jdbc.JdbcLicenseWarden;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Collection;

import org.junit.Test;

public class LicensePostInstallerTest {
    /**
     * Mixed case, with a space in place of the first dash; the output shows it as upper-case
     * groups joined by dashes.
     */
    private static final String SERIAL = "abcde 12345-FGHIJ-67890-klmno";

    @Test
    public void propertiesInstallDemoLicenseOrRefuseTheKey() throws Exception {
        File install = licenseFolder(TestInstall.create(false));
        // A key of "-" stores the demo license row, whose description carries the customer name
        // that follows the # in Customer_information.
        runWith(install, "-", 0);
        Collection<LicenseElement> stored = serverLicenses();
        LicenseElement demo = stored.iterator().next();
        assertEquals("VMware", demo.getOwner());
        assertTrue(demo.getLicenseDescription(), demo.getLicenseDescription().contains("License owner : Acme Corp \n"));

        // The format error shows the key with its separators removed, so 12-34 is reported as
        // 1234.
        assertTrue(runWith(install, "12-34", 1).contains("Invalid serial number format 1234"));
        String refused = runWith(install, SERIAL, 1);
        assertTrue(refused, refused.contains("ABCDE-12345-FGHIJ-67890-KLMNO")
                && refused.contains("Serial number without a license entity"));
        // Refused keys add no server rows.
        assertEquals(stored.size(), serverLicenses().size());
        // The properties command without a file path exits with status 1.
        exits(1, "properties");
    }

    @Test
    public void serialConfiguratorRefusesTheSerial() throws Exception {
        licenseFolder(TestInstall.create(false));
        assertTrue(exits(1, "serial", SERIAL, "Acme").contains("error: Serial number without a license entity"));
        assertTrue(exits(1, "serial", "ABCDE-12345", "Acme").contains("error: Invalid serial number format ABCDE12345"));
        assertTrue(serverLicenses().isEmpty());
    }

    private static File licenseFolder(File install) throws Exception {
        File licenses = new File(install, "licenses");
        licenses.mkdirs();
        Files.write(new File(licenses, "server.dlf").toPath(), "license file".getBytes("UTF-8"));
        return install;
    }

    private static String runWith(File install, String key, int status) throws Exception {
        File props = new File(install, "install.properties");
        Files.write(props.toPath(), ("VC_License_key=" + key + "\nCustomer_information=Acme#Acme Corp\n").getBytes("UTF-8"));
        return exits(status, "properties", props.getPath());
    }

    private static Collection<LicenseElement> serverLicenses() throws Exception {
        DatasourceConnectionFromXmlFile ds = new DatasourceConnectionFromXmlFile(DatasourceConnectionUtil.getDatasourceInformation());
        try {
            return new JdbcLicenseWarden(ds).getLicenseElementsForTarget(TestInstall.SERVER_TARGET);
        } finally {
            ds.close();
        }
    }

    /** Runs the start, checks its exit status and gives what it printed on the error stream. */
    static String exits(int status, String... args) throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true, "UTF-8"));
        try {
            assertEquals(status, LicensePostInstaller.run(args));
        } finally {
            System.setErr(err);
        }
        err.print(captured.toString("UTF-8"));
        return captured.toString("UTF-8");
    }
}
