/*
 * Starts the full server over fresh TestInstall folders and checks that the license checker
 * refuses an external database with no entry and an embedded one holding only the demo entry. It
 * also checks that the JPA warden and the JDBC warden read and write the same table, and that
 * closing the context tears down the SDK. start() must run first in every test: it creates the
 * install, starts the context and opens a direct connection. stop() closes whichever of these
 * exist.
 */
package com.vmware.o11n.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ch.dunes.model.license.LicenseElement;
import ch.dunes.util.ServerModeCheckerException;
import ch.dunes.util.jdbc.DatasourceConnectionFromXmlFile;
import ch.dunes.util.jdbc.DatasourceConnectionUtil;

import com.vmware.o11n.model.license.TestInstall;
import com.vmware.o11n.model.license.jdbc.DBLicenseWarden;
import com.vmware.o11n.model.license.jdbc.JdbcLicenseWarden;
import com.vmware.o11n.sdk.EnhancedScriptingSDK;
import com.vmware.o11n.service.licensecheck.ILicenseChecker;

import java.io.File;
import java.util.Collection;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class ServerDatabaseLicensingTest {
    private AnnotationConfigApplicationContext context;
    private DatasourceConnectionFromXmlFile db;

    @After
    public void stop() {
        if (context != null) {
            context.close();
        }
        if (db != null) {
            db.close();
        }
    }

    /**
     * Kept so the embedded test can build the expected licenses folder path.
     */
    private File install;

    private ILicenseChecker start(boolean embedded) throws Exception {
        install = TestInstall.create(embedded);
        context = ServerMain.start();
        // Opened after ServerMain.start, from the same install.path the server reads.
        db = new DatasourceConnectionFromXmlFile(DatasourceConnectionUtil.getDatasourceInformation());
        return context.getBean("licenseChecker", ILicenseChecker.class);
    }

    /**
     * The refusal message must match exactly, with the method name quoted.
     */
    static void assertRefused(ILicenseChecker checker, String method) {
        try {
            checker.checkIfMethodAllowed(method);
            fail(method);
        } catch (ServerModeCheckerException e) {
            assertEquals("Method '" + method + "' is not allowed by the server license", e.getMessage());
        }
    }

    /**
     * Elements render as string/owner and are sorted, so results do not depend on the order rows
     * come back.
     */
    private static String strings(Collection<LicenseElement> elements) {
        return elements.stream().map(e -> e.getLicenseString() + "/" + e.getOwner()).sorted().collect(Collectors.joining(","));
    }

    private static LicenseElement element(String string, String owner, String target) {
        LicenseElement element = new LicenseElement();
        element.setLicenseString(string);
        element.setOwner(owner);
        element.setPluginTarget(target);
        return element;
    }

    @Test
    public void externalDatabaseWithoutEntryIsRefused() throws Exception {
        ILicenseChecker checker = start(false);
        // ServerMain.check returns the refusal as text prefixed with "License refused: " rather
        // than throwing.
        assertTrue(ServerMain.check(checker).matches("License refused: No .+ License available"));
        assertRefused(checker, "find");
        assertEquals("", strings(new JdbcLicenseWarden(db).getAllLicenseElements()));
    }

    @Test
    public void embeddedDatabaseStoresTheDemoEntryAndRefusesIt() throws Exception {
        ILicenseChecker checker = start(true);
        assertEquals("License refused: No license file found in " + new File(install, "licenses"), ServerMain.check(checker));
        // The embedded start stored exactly one entry under the server target.
        assertEquals("XXXXXXXXXXXXXXXXXXXXXXXXXXXXX/VMware",
                strings(new JdbcLicenseWarden(db).getLicenseElementsForTarget(TestInstall.SERVER_TARGET)));
        assertRefused(checker, "find");
    }

    @Test
    public void jpaWardenSharesTheTableOfTheJdbcWarden() throws Exception {
        start(false);
        DBLicenseWarden jpa = context.getBean(DBLicenseWarden.class);
        JdbcLicenseWarden jdbc = new JdbcLicenseWarden(db);
        // Two inserts with license string S1 leave one row with the later owner, so rows are keyed
        // by license string.
        jpa.insertLicenseElement(element("S1", "ACME", "Demo"));
        jpa.insertLicenseElement(element("S1", "Other", "Demo"));
        jdbc.insertLicenseElement(element("S2", "ACME", null));
        assertEquals("S1/Other,S2/ACME", strings(jdbc.getAllLicenseElements()));
        assertEquals("S1/Other,S2/ACME", strings(jpa.getAllLicenseElements()));
        assertEquals("S1/Other", strings(jpa.getLicenseElementsForTarget("Demo")));
        // A null target selects rows without one, NotForTarget(null) selects rows that have one,
        // and NotForTarget("Demo") leaves out rows with no target too.
        assertEquals("S2/ACME", strings(jpa.getLicenseElementsForTarget(null)));
        assertEquals("", strings(jpa.getLicenseElementsNotForTarget("Demo")));
        assertEquals("S1/Other", strings(jpa.getLicenseElementsNotForTarget(null)));
        assertEquals("S2/ACME", strings(jpa.getLicenseElementsForOwner("ACME")));
        // Deletion matches on license string alone, and deleting the absent S3 is silent.
        jpa.deleteLicenseElement(element("S2", null, null));
        jpa.deleteLicenseElement(element("S3", null, null));
        assertEquals("S1/Other", strings(jdbc.getAllLicenseElements()));
    }

    @Test
    public void stoppingClosesTheContext() throws Exception {
        start(false);
        EnhancedScriptingSDK sdk = context.getBean(EnhancedScriptingSDK.class);
        // On an empty external database no module is licensed, so no types are available.
        assertEquals(0, sdk.getAvailableTypes().length);
        context.close();
        // After close, the SDK throws NullPointerException, taken here as the sign that it was
        // torn down.
        try {
            sdk.getAvailableTypes();
            fail();
        } catch (NullPointerException destroyed) {
        }
    }
}
