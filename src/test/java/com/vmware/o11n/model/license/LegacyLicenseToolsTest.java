/*
 * Exercises the older license tools end to end. It runs GenericLicenseManager's main in a child
 * JVM and reads back the XML file it writes, round-trips license elements through the XML writer
 * and reader, makes Neo refuse stored entries, and writes the host configuration document.
 * writeLicenseString and readLicenseString must be called in that order. The first encodes an
 * element's owner and properties into its license string, and the second restores the properties
 * from that string. The Neo test relies on TestInstall.create having pointed the datasource
 * settings at a fresh install. expectFailure ties every refusal to a ServerModeCheckerException
 * whose message holds the expected text.
 */
package com.vmware.o11n.model.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import ch.dunes.model.license.LicenseElement;
import ch.dunes.util.EncryptHelper;
import ch.dunes.util.ServerModeCheckerException;
import ch.dunes.util.jdbc.DatasourceConnectionFromXmlFile;
import ch.dunes.util.jdbc.DatasourceConnectionUtil;

import com.vmware.o11n.model.license.jdbc.JdbcLicenseWarden;
import com.vmware.o11n.service.licensecheck.vc.VCConfigurationWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class LegacyLicenseToolsTest {

    @Test
    public void mainWritesLicenseFileAndReadsItBack() throws Exception {
        File dir = Files.createTempDirectory("glm").toFile();
        // The child JVM gets this test's classpath and runs the manager's main with the temp
        // folder as working directory, so relative paths it writes land inside that folder; error
        // output is merged into standard output so the assertion messages show everything it
        // printed.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("java.class.path"), GenericLicenseManager.class.getName())
                .directory(dir).redirectErrorStream(true).start();
        // All output is read before waitFor, so the child never blocks on a full pipe, and the
        // text doubles as the failure message of both assertions.
        String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
        assertEquals(out, 0, p.waitFor());
        assertTrue(out, out.contains("max-cpu==100") && out.contains("Found 2 license(s)"));

        XmlLicenseFileReader reader = new XmlLicenseFileReader();
        // The written file's path is resolved under the child's working directory.
        reader.parseWithPath(new File(dir, "C:/temp/zlicense.xml").getPath());
        Iterator<LicenseElement> read = reader.getLicenseElements().iterator();
        LicenseElement e = read.next();
        assertEquals("ExampleTest", e.getOwner());
        assertEquals("VMware", e.getPluginTarget());
        // max-vm is only checked after readLicenseString has decoded the properties from the
        // stored license string.
        GenericLicenseManager.readLicenseString(e);
        assertEquals("55", e.getProperties().getProperty("max-vm"));
        // The file holds a second element, matching the "Found 2 license(s)" output.
        assertEquals("VSO Server", read.next().getPluginTarget());
    }

    @Test
    public void pluginLicenseStringRoundTripsThroughTheXmlFile() throws Exception {
        LicenseElement plugin = new LicenseElement();
        // The owner contains ampersand, angle brackets and quotes, so the round trip shows the
        // writer escapes them and the reader restores them.
        plugin.setOwner("A & <B> \"C\"");
        plugin.setPluginTarget("vc");
        Properties props = new Properties();
        props.setProperty("max-vm", "5");
        plugin.setProperties(props);
        // Encodes owner and properties into plugin's license string before saving; bare keeps a
        // literal string and is never encoded.
        GenericLicenseManager.writeLicenseString(plugin);
        // bare has no target or description, so the reader must give back null for both rather
        // than empty strings.
        LicenseElement bare = new LicenseElement();
        bare.setOwner("only owner");
        bare.setLicenseString("S1");

        File file = new File(Files.createTempDirectory("xml").toFile(), "l.xml");
        // Elements are written and read in list order, which the iterator below relies on.
        new XmlLicenseFileWriter(Arrays.asList(plugin, bare)).saveToFile(file);
        XmlLicenseFileReader reader = new XmlLicenseFileReader();
        reader.parseWithPath(file.getPath());
        Iterator<LicenseElement> it = reader.getLicenseElements().iterator();
        LicenseElement read = it.next();
        assertEquals(plugin.getOwner(), read.getOwner());
        assertEquals("vc", read.getPluginTarget());
        assertEquals(plugin.getLicenseString(), read.getLicenseString());
        assertEquals(plugin.getLicenseDescription(), read.getLicenseDescription());
        // The properties cross the file only inside the license string, so they equal the original
        // only after decoding.
        GenericLicenseManager.readLicenseString(read);
        assertEquals(props, read.getProperties());
        LicenseElement second = it.next();
        assertEquals("S1", second.getLicenseString());
        assertNull(second.getPluginTarget());
        assertNull(second.getLicenseDescription());

        // Encoding an element that already has a license string is refused, and so is encoding one
        // without an owner; decoding one without a license string is refused too, each with a
        // ServerModeCheckerException.
        expectFailure(() -> GenericLicenseManager.writeLicenseString(plugin), "already set");
        expectFailure(() -> GenericLicenseManager.writeLicenseString(new LicenseElement()), "Owner");
        expectFailure(() -> GenericLicenseManager.readLicenseString(new LicenseElement()), "not set");
    }

    @Test
    public void neoRefusesEntriesWithoutCurrentVersionAndPeriod() throws Exception {
        // Points install.path at a fresh external-database install, so the warden below opens an
        // empty license table.
        TestInstall.create(false);
        // The one-slot array lets the anonymous subclass report which target Neo queries, so later
        // entries are stored where Neo looks.
        final String[] target = new String[1];
        JdbcLicenseWarden warden = new JdbcLicenseWarden(new DatasourceConnectionFromXmlFile(DatasourceConnectionUtil.getDatasourceInformation())) {
            @Override
            public Collection<LicenseElement> getLicenseElementsForTarget(String asked) {
                target[0] = asked; // the target Neo reads its entries from
                return super.getLicenseElementsForTarget(asked);
            }
        };
        Neo neo = new Neo(warden);
        // With no entries Neo refuses the check, while getLicensedServerTypes returns an empty set
        // instead of throwing.
        expectFailure(neo::checkLicense, "server license found");
        assertTrue(neo.getLicensedServerTypes().isEmpty());

        // A license string Neo cannot decode makes both calls fail with "Bad license data"; it is
        // deleted again so the later entries are judged alone.
        LicenseElement garbage = JdbcLicenseWardenTest.element("bm90IGEgbGljZW5zZQ==", "x", target[0], null);
        warden.insertLicenseElement(garbage);
        expectFailure(neo::checkLicense, "Bad license data");
        expectFailure(neo::getLicensedServerTypes, "Bad license data");
        warden.deleteLicenseElement(garbage);

        // Each entry breaks one rule: the version 4 entry has no type, and the others have type
        // Server but a period that is over, not yet begun, or unparseable, so none gives Neo a
        // valid activation period.
        store(warden, target[0], "4", "2000-01-01", "validityDuration", "1200"); // wrong version, current period, no type
        store(warden, target[0], "3", "2000-01-01", "validityDuration", "12"); // expired
        store(warden, target[0], "3", "2000-01-01", "validityEndDate", "2001-01-01"); // expired
        store(warden, target[0], "3", "2999-01-01", "validityEndDate", "3000-01-01"); // not yet started
        store(warden, target[0], "3", "01/01/2000", "validityDuration", "1200"); // bad date
        store(warden, target[0], "3", "2000-01-01 and more", "validityDuration", "1200"); // not only a date
        store(warden, target[0], "3", "2000-01-01", "validityDuration", "many"); // bad duration
        // The refusal comes only from no entry passing; the same entries leave the server types
        // empty.
        expectFailure(neo::checkLicense, "no valid activation period");
        assertTrue(neo.getLicensedServerTypes().isEmpty());
    }

    /**
     * Builds an encoded entry with the given version, start and end property and asserts that the
     * insert succeeded; endKey decides whether end is read as a duration (validityDuration) or an
     * end date (validityEndDate).
     */
    private static void store(JdbcLicenseWarden warden, String target, String version, String start, String endKey, String end) throws Exception {
        LicenseElement e = JdbcLicenseWardenTest.element(null, "o", target, null);
        Properties p = new Properties();
        p.setProperty("version", version);
        p.setProperty("validityStartDate", start);
        p.setProperty(endKey, end);
        if (version.equals("3")) // only where the period is refused
            p.setProperty("type", "Server");
        e.setProperties(p);
        GenericLicenseManager.writeLicenseString(e);
        assertTrue(warden.insertLicenseElement(e));
    }

    @Test
    public void vcConfigurationWriterWritesHostDocument() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The password contains an ampersand; both password elements must hold EncryptHelper's
        // encryption of it, compared as raw text.
        new VCConfigurationWriter().saveConfiguration(out, "https://127.0.0.1:8443/sdk", "admin", "s&cret");
        String xml = out.toString("UTF-8");
        String encrypted = EncryptHelper.encrypt("s&cret");
        assertTrue(xml, xml.contains("<virtual-infrastructure-hosts") && xml.contains("xsi:type=\"VirtualCenterHost\"")
                && xml.contains("<url>https://127.0.0.1:8443/sdk</url>")
                && xml.contains("<administrator-username>admin</administrator-username>")
                && xml.contains("<administrator-password>" + encrypted + "</administrator-password>")
                && xml.contains("<password>" + encrypted + "</password>"));

        File tmp = Files.createTempDirectory("vc").toFile();
        // Redirecting java.io.tmpdir makes main write conf/plugins/VC.xml under this test's
        // folder; the property stays changed for later tests in the same JVM.
        System.setProperty("java.io.tmpdir", tmp.getPath());
        VCConfigurationWriter.main(new String[0]);
        String written = new String(Files.readAllBytes(new File(tmp, "conf/plugins/VC.xml").toPath()), "UTF-8");
        // main saves the encryption of the literal text <password> as the administrator password.
        assertTrue(written, written.contains("<administrator-password>" + EncryptHelper.encrypt("<password>")));
    }

    /**
     * Requires the job to throw ServerModeCheckerException and checks that its message contains
     * the given text, reporting the actual message on mismatch.
     */
    private static void expectFailure(ThrowingRunnable job, String message) {
        String m = assertThrows(ServerModeCheckerException.class, job).getMessage();
        assertTrue(m, m.contains(message));
    }
}
