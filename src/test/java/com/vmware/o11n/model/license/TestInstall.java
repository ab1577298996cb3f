/*
 * Builds a temp install folder whose database.xml copies the sample install's settings with only
 * the embedded flag changed. It then points install.path at that folder, so later datasource
 * lookups in the same JVM use it. SERVER_TARGET is learned once by running installDemoUser against
 * a warden that records the element instead of storing it.
 */
package com.vmware.o11n.model.license;

import ch.dunes.model.license.LicenseElement;

import com.vmware.o11n.configuration.postinstaller.license.LicenseConfiguration;
import com.vmware.o11n.model.license.jdbc.JdbcLicenseWarden;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * A fresh install folder for a test, with the sample install's database settings (an H2 file
 * database in it).
 */
public class TestInstall {
    /** The target of server license entries, as the demo entry names it. */
    public static final String SERVER_TARGET = serverTarget();

    /**
     * The warden has no datasource and its insert only captures the element, so no database is
     * touched; if installDemoUser inserted nothing, stored[0] would stay null and class
     * initialization would fail.
     */
    private static String serverTarget() {
        final LicenseElement[] stored = new LicenseElement[1];
        LicenseConfiguration.installDemoUser(new JdbcLicenseWarden(null) {
            @Override
            public boolean insertLicenseElement(LicenseElement element) {
                stored[0] = element;
                return true;
            }
        }, "owner");
        return stored[0].getPluginTarget();
    }

    public static File create(boolean embedded) throws IOException {
        File install = Files.createTempDirectory("install").toFile();
        File conf = new File(install, "app-server/conf");
        conf.mkdirs();
        // The path is relative to the working directory, so tests must run from the project root.
        String settings = new String(Files.readAllBytes(new File("sample-install/app-server/conf/database.xml").toPath()), "UTF-8");
        // Only the exact false entry text is replaced; any other spelling in the sample would
        // leave the flag unchanged.
        Files.write(new File(conf, "database.xml").toPath(), settings.replace("<entry key=\"embedded\">false<",
                "<entry key=\"embedded\">" + embedded + "<").getBytes("UTF-8"));
        // Set last, once the folder is ready; it is JVM-wide, so each create replaces the install
        // of earlier tests.
        System.setProperty("install.path", install.getPath());
        return install;
    }
}
