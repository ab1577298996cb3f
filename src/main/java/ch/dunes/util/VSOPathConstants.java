/*
 * Works out the installation folders from the install path on every call. A change to the system
 * property therefore takes effect at once, and every folder below moves with it.
 */
package ch.dunes.util;

import ch.dunes.io.FileHelper;

/**
 * The folders of an installation, all below the install path (system property "install.path",
 * the working folder by default).
 */
public class VSOPathConstants {

    public static String getInstallPath() {
        return System.getProperty("install.path", System.getProperty("user.dir"));
    }

    public static String getConfigurationPath() {
        return FileHelper.appendToPath(getInstallPath(), "app-server/conf");
    }

    public static String getPluginsPath() {
        return FileHelper.appendToPath(getInstallPath(), "app-server/plugins");
    }

    /**
     * The license serial read when the stored license fails on the embedded database.
     */
    public static String getEmbeddedDatabaseFallbackLicensePath() {
        // Relative to the configuration folder, so it resolves to
        // app-server/conf/embedded-license.txt below the install path.
        return FileHelper.appendToPath(getConfigurationPath(), "embedded-license.txt");
    }
}
