/*
 * Starts a StandinServer from the shared properties file and writes license.xml into a fresh test
 * install, pointing at the server's /sdk endpoint. It then starts the server context and checks
 * that the licence checker reports Player, allows find and refuses executePluginCommand. After
 * license.xml is deleted, the checker still allows find until reloadLicense is called. From then
 * on the check is refused and find is refused too.
 */
package com.vmware.o11n.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.dunes.util.EncryptHelper;

import com.vmware.o11n.model.license.TestInstall;
import com.vmware.o11n.service.licensecheck.ILicenseChecker;
import com.vmware.o11n.service.licensecheck.vc.LicenseXmlWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import standin.StandinServer;

/** The server with license.xml naming vCenter (the stand-in server), then without it. */
public class ServerVcLicensingTest {

    @Test
    public void vCenterGivesPlayerUntilLicenseXmlIsRemoved() throws Exception {
        Properties data = new Properties();
        // The path is relative, so it resolves against the working directory; the test only finds
        // the file when run from the project root.
        try (InputStream in = new FileInputStream("stubs/standin/standin-data.properties")) {
            data.load(in);
        }
        StandinServer server = new StandinServer(data);
        // Every URL below is built on the port that start returns, not on the 0 passed in.
        int port = server.start(0);
        File licenseXml = new File(TestInstall.create(false), "app-server/conf/license.xml");
        // The flags true, false select the same form that helper(false, ...) writes in
        // StandinLicenseHelperTest. The password goes through EncryptHelper.encrypt before it is
        // stored.
        new LicenseXmlWriter(true, false, "http://127.0.0.1:" + port + "/sdk", "root", EncryptHelper.encrypt("vmware")).saveToFile(licenseXml);
        // The context is closed by try-with-resources before the finally block stops the server
        // that it may still be calling.
        try (AnnotationConfigApplicationContext context = ServerMain.start()) {
            ILicenseChecker checker = context.getBean("licenseChecker", ILicenseChecker.class);
            assertEquals("License check passed, licensed server types: [Player]", ServerMain.check(checker));
            checker.checkIfMethodAllowed("find");
            ServerDatabaseLicensingTest.assertRefused(checker, "executePluginCommand");

            // Deleting the file alone does not change the verdict: find is still allowed on the
            // next line. Only reloadLicense makes the checker drop the Player licence.
            assertTrue(licenseXml.delete());
            checker.checkIfMethodAllowed("find");
            checker.reloadLicense();
            // A regular expression is used because the product name between "No" and "License
            // available" is not fixed here.
            assertTrue(ServerMain.check(checker).matches("License refused: No .+ License available"));
            ServerDatabaseLicensingTest.assertRefused(checker, "find");
        } finally {
            server.stop();
        }
    }
}
