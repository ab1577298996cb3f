/*
 * Runs the vc command and then the cis command of LicensePostInstaller against StandinServer, with
 * the sample sso.properties copied into the install. It checks the logs and what the license XML
 * then records.
 */
package com.vmware.o11n.configuration.postinstaller;

import static com.vmware.o11n.configuration.postinstaller.LicensePostInstallerTest.exits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.dunes.util.EncryptHelper;

import com.vmware.o11n.model.license.LicenseConfigFile;
import com.vmware.o11n.model.license.LicenseXmlLoader;
import com.vmware.o11n.model.license.TestInstall;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

import standin.StandinServer;

public class LicenseServerConfiguratorsTest {

    @Test
    public void vcThenCisConfiguratorWriteLicenseXmlAsAsked() throws Exception {
        File install = TestInstall.create(false);
        Files.copy(new File("sample-install/app-server/conf/sso.properties").toPath(),
                new File(install, "app-server/conf/sso.properties").toPath());
        LicenseConfigFile config = new LicenseConfigFile(install.getPath());
        Properties data = new Properties();
        try (InputStream in = new FileInputStream("stubs/standin/standin-data.properties")) {
            data.load(in);
        }
        StandinServer server = new StandinServer(data);
        // The server picks a free port and is stopped in finally whatever the outcome.
        String base = "http://127.0.0.1:" + server.start(0);
        try {
            // A successful vc run logs the licensed product and stores vCenter mode with the URL
            // and user given.
            String log = exits(0, "vc", base + "/sdk", "root", "vmware");
            assertTrue(log, log.matches("(?s).*licensed for .+ Player.*"));
            LicenseXmlLoader xml = config.getLicenseXmlLoader();
            assertTrue(xml.isVcLicense());
            assertEquals(base + "/sdk", xml.getUrl());
            assertEquals("root", xml.getUsername());
            // The stored password is encrypted, and EncryptHelper.decrypt turns it back into the
            // one passed on the command line.
            assertEquals("vmware", EncryptHelper.decrypt(xml.getPassword()));

            // A wrong password gives a login failure and exit status 1.
            log = exits(1, "vc", base + "/sdk", "root", "wrong");
            assertTrue(log, log.contains("Login failed") && log.contains("error: Failed to validate license information"));

            // cis mode is saved even though the log reports a missing feature, and it replaces the
            // vCenter setting.
            log = exits(0, "cis", base + "/lookup", "administrator@vsphere.local", "Admin!23");
            assertTrue(log, log.contains("CisLicenseConfiguration - MISSING_FEATURE"));
            assertTrue(config.isLicenseFromCis());
            assertFalse(config.isLicenseFromVcServer());
        } finally {
            server.stop();
        }
    }
}
