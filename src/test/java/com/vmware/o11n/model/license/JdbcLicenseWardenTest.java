/*
 * Exercises JdbcLicenseWarden on the install's database. It inserts rows and reads them back
 * through a fresh connection using the target and owner filters. It then replaces a row by its
 * license string and deletes another.
 */
package com.vmware.o11n.model.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.dunes.model.license.LicenseElement;
import ch.dunes.util.jdbc.DatasourceConnectionFromXmlFile;
import ch.dunes.util.jdbc.DatasourceConnectionUtil;

import com.vmware.o11n.model.license.jdbc.JdbcLicenseWarden;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Test;

public class JdbcLicenseWardenTest {

    /**
     * Builds an unsaved element from the four fields that these tests set.
     */
    static LicenseElement element(String serial, String owner, String target, String description) {
        LicenseElement e = new LicenseElement();
        e.setLicenseString(serial);
        e.setOwner(owner);
        e.setPluginTarget(target);
        e.setLicenseDescription(description);
        return e;
    }

    /**
     * Sorted so that the assertions do not depend on the order in which rows come back.
     */
    private static List<String> serials(Collection<LicenseElement> elements) {
        List<String> result = new ArrayList<String>();
        for (LicenseElement e : elements) {
            result.add(e.getLicenseString());
        }
        java.util.Collections.sort(result);
        return result;
    }

    @Test
    public void storesListsReplacesAndDeletes() throws Exception {
        TestInstall.create(false);
        DatasourceConnectionFromXmlFile ds = new DatasourceConnectionFromXmlFile(DatasourceConnectionUtil.getDatasourceInformation());
        JdbcLicenseWarden warden = new JdbcLicenseWarden(ds);
        assertTrue(warden.getAllLicenseElements().isEmpty());

        assertTrue(warden.insertLicenseElement(element("S1", "acme", TestInstall.SERVER_TARGET, "server")));
        assertTrue(warden.insertLicenseElement(element("P1", "acme", "vc", "plugin")));
        assertTrue(warden.insertLicenseElement(element("N1", "other", null, "none")));
        ds.close();

        // a new connection sees what the first one stored
        warden = new JdbcLicenseWarden(new DatasourceConnectionFromXmlFile(DatasourceConnectionUtil.getDatasourceInformation()));
        assertEquals(List.of("N1", "P1", "S1"), serials(warden.getAllLicenseElements()));
        assertEquals(List.of("S1"), serials(warden.getLicenseElementsForTarget(TestInstall.SERVER_TARGET)));
        // A null target matches only the row stored without a target, N1.
        assertEquals(List.of("N1"), serials(warden.getLicenseElementsForTarget(null)));
        assertEquals(List.of("P1"), serials(warden.getLicenseElementsNotForTarget(TestInstall.SERVER_TARGET)));
        // The not-for-target filter never returns a row without a target: with null it gives P1
        // and S1, and with the server target it gives only P1.
        assertEquals(List.of("P1", "S1"), serials(warden.getLicenseElementsNotForTarget(null)));
        assertEquals(List.of("P1", "S1"), serials(warden.getLicenseElementsForOwner("acme")));

        // the same license string replaces the stored row
        assertTrue(warden.insertLicenseElement(element("P1", "new owner", "vc", "again")));
        LicenseElement stored = warden.getLicenseElementsForTarget("vc").iterator().next();
        assertEquals(1, warden.getLicenseElementsForTarget("vc").size());
        assertEquals("new owner", stored.getOwner());
        assertEquals("again", stored.getLicenseDescription());

        // Deletion goes by license string alone, so the other fields may be null.
        warden.deleteLicenseElement(element("S1", null, null, null));
        assertEquals(List.of("N1", "P1"), serials(warden.getAllLicenseElements()));
    }
}
