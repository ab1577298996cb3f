/*
 * Builds the path of a plug-in's XML configuration file under the server home directory. It
 * creates the plugins folder first, so a caller can write to the returned path at once.
 */
package ch.dunes.vso.sdk.helper;

import ch.dunes.util.VSOPathConstants;

import java.io.File;

public class SDKHelper {

    /**
     * The configuration file of a plug-in: conf/plugins/&lt;name&gt;.xml under the system property
     * "server.home.dir" (default &lt;install&gt;/app-server); its folder is created when missing.
     */
    public static String getConfigurationPathForPluginName(String pluginName) {
        String home = System.getProperty("server.home.dir", new File(VSOPathConstants.getInstallPath(), "app-server").getPath());
        File folder = new File(home, "conf" + File.separator + "plugins");
        folder.mkdirs();
        return new File(folder, pluginName + ".xml").getPath();
    }
}
