/*
 * Runs LicenseHelper against one StandinServer and one test install shared by every test. The
 * tests rely on the server answering from the static `data` Properties object, so a test changes a
 * server reply with data.setProperty. Each test writes license.xml through helper or vc, makes a
 * new LicenseHelper and reads the outcome through status. resetData runs before each test: it
 * reloads the defaults, sets both expirations one year ahead and rewrites sso.properties with the
 * accepted secret, so changes made by one test never leak into the next.
 */
package com.vmware.o11n.service.licensecheck.vc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ch.dunes.util.EncryptHelper;
import ch.dunes.util.ServerModeCheckerException;

import com.vmware.o11n.model.license.TestInstall;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Date;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandinServer;

/** vc.LicenseHelper reading license.xml, against the stand-in vCenter, sign-on and License Service. */
public class StandinLicenseHelperTest {
    /**
     * The object itself is handed to the server in start. It is therefore cleared and refilled in
     * place, never replaced.
     */
    private static final Properties data = new Properties();
    /**
     * One year from the day the test runs, so a licence built from it is never expired whatever
     * the run date.
     */
    private static final LocalDate END = LocalDate.now().plusYears(1);
    /**
     * The text that Date.toString gives for local midnight of END in the system zone. The tests
     * expect LicenseHelper to print the expiry in exactly this form.
     */
    private static final String EXPIRATION = Date.from(END.atStartOfDay(ZoneId.systemDefault()).toInstant()).toString();
    private static StandinServer server;
    private static int port;
    private static File install;

    /**
     * The server starts while data is still empty; resetData fills data before the first test
     * runs.
     */
    @BeforeClass
    public static void start() throws Exception {
        server = new StandinServer(data);
        port = server.start(0);
        // Every call to helper overwrites license.xml in this one install.
        install = TestInstall.create(false);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Before
    public void resetData() throws Exception {
        // Clearing first removes keys a test added, such as vc.apiType or
        // vc.license.expirationHours. Load alone would not remove them, and it would not restore
        // keys a test removed, such as asset.vc1.product.
        data.clear();
        try (InputStream in = new FileInputStream("stubs/standin/standin-data.properties")) {
            data.load(in);
        }
        data.setProperty("vc.license.expirationDate", END.toString());
        data.setProperty("asset.vc1.expiration", END.toString());
        // This is the secret the tests treat as accepted;
        // vCenterWithoutUserLogsInWithTheSolutionToken swaps in a wrong one to see the login fail.
        writeSignOnSettings("vco-solution-secret");
    }

    /**
     * The file is rewritten in full each time. The sign-on URL (/sso) and the lookup URL (/lookup)
     * both use the server's port.
     */
    private static void writeSignOnSettings(String secret) throws Exception {
        String base = "http://127.0.0.1:" + port;
        Files.write(new File(install, "app-server/conf/sso.properties").toPath(), ("sso.url=" + base + "/sso\nsso.tenant=vsphere.local\n"
                + "sso.solution.user=vco-solution\nsso.solution.secret=" + secret + "\ncis.lookup.url=" + base + "/lookup\n").getBytes("UTF-8"));
    }

    /**
     * The writer's first two flags are !cis and cis, so exactly one form is chosen. A null
     * password is written as null rather than encrypted, which the solution-token and License
     * Service tests need.
     */
    private static LicenseHelper helper(boolean cis, String url, String user, String password) throws Exception {
        new LicenseXmlWriter(!cis, cis, url, user, password == null ? null : EncryptHelper.encrypt(password))
                .saveToFile(new File(install, "app-server/conf/license.xml"));
        return new LicenseHelper();
    }

    private static LicenseHelper vc(String user, String password) throws Exception {
        return helper(false, "http://127.0.0.1:" + port + "/sdk", user, password);
    }

    /**
     * Returns null when checkLicense passes, otherwise the message of the
     * ServerModeCheckerException; any other exception fails the test.
     */
    private static String status(LicenseHelper helper) {
        try {
            helper.checkLicense();
            return null;
        } catch (ServerModeCheckerException e) {
            return e.getMessage();
        }
    }

    @Test
    public void vCenterWithUserGivesPlayerAndTheAssignedLicense() throws Exception {
        LicenseHelper helper = vc("root", "vmware");
        assertNull(status(helper));
        assertEquals(Collections.singleton("Player"), helper.getLicensedServerTypes());
        // Because `$` has no MULTILINE flag, the pattern only strips the last line, the one ending
        // " mode : Player". The newline before that line stays, which is why the expected text
        // ends with "\n" after the expiry.
        assertEquals("Serial number : STANDIN-VC-LICENSE-0001\nLicense edition : vCenter Server Standard\nExpiration : "
                + EXPIRATION + "\n", helper.getLicenseDescription().replaceAll("[^\n]+ mode : Player$", ""));
    }

    @Test
    public void vCenterWithoutUserLogsInWithTheSolutionToken() throws Exception {
        LicenseHelper helper = vc(null, null);
        assertNull(status(helper));
        assertTrue(helper.getLicenseDescription().contains("STANDIN-VC-LICENSE-0001"));
        // The same helper is checked again after the secret changes. The test therefore expects
        // sso.properties to be read on each check, not when the helper is made.
        writeSignOnSettings("not-the-secret");
        assertTrue(status(helper).contains("incorrect user name or password"));
    }

    @Test
    public void vCenterErrorsGiveAStatus() throws Exception {
        assertTrue(status(vc("root", "wrong")).startsWith("Login failed, "));
        data.setProperty("vc.license.expirationHours", "0");
        assertEquals("License expired", status(vc("root", "vmware")));
        // vc.license.expirationHours is still 0 here, yet the expected message is about the API
        // type. The test thus expects the API-type check to come before the expiry check.
        data.setProperty("vc.apiType", "HostAgent");
        assertEquals("Only Virtual Center allowed as license server", status(vc("root", "vmware")));
        // The space and "[" make the URL unparsable, so the status carries the parse error rather
        // than a connection error.
        assertTrue(status(helper(false, "http://bad host[/sdk", "root", "vmware")).startsWith("Illegal character"));
        int free;
        // Binding to port 0 takes a free port from the system; closing the socket leaves nothing
        // listening there.
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            free = s.getLocalPort();
        }
        long start = System.currentTimeMillis();
        String down = status(helper(false, "http://127.0.0.1:" + free + "/sdk", "root", "vmware"));
        assertTrue(down, down.startsWith("Cannot reach http://127.0.0.1:" + free));
        // A connection to a closed local port must give up within ten seconds rather than wait on
        // a long timeout.
        assertTrue(System.currentTimeMillis() - start < 10000);
    }

    @Test
    public void licenseServiceAssetOfTheVCenter() throws Exception {
        // No URL, user or password is passed; this form is expected to find its service through
        // the lookup URL in sso.properties.
        LicenseHelper helper = helper(true, null, null, null);
        assertNull(status(helper));
        assertEquals(Collections.singleton("Player"), helper.getLicensedServerTypes());
        assertEquals("vCenter Server Standard; Expiration: " + EXPIRATION, helper.getLicenseDescription());
        // The same helper now reports the licence as expired, so the test expects assets to be
        // fetched again on every check.
        data.setProperty("asset.vc1.expiration", "2020-01-01");
        assertEquals("License expired", status(helper));
        // The past expiry set above is still in place, yet the expected message names the missing
        // product.
        data.remove("asset.vc1.product");
        assertEquals("Missing 'VMware VirtualCenter Server' product in licensing service", status(helper));
    }
}
