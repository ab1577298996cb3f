/*
 * Gives the path of the license settings file, worked out from the install path on each call.
 */
package ch.dunes.vso.configuration.web.commons;

import ch.dunes.io.FileHelper;
import ch.dunes.util.VSOPathConstants;

public class ConfigurationUtils {
    /** The license settings file: app-server/conf/license.xml below the install path. */
    public static String getLicenseXml() {
        return FileHelper.appendToPath(VSOPathConstants.getConfigurationPath(), "license.xml");
    }
}
