/*
 * Reads the database settings from the configuration folder into a DatasourceInformation on every
 * call, with nothing cached.
 */
package ch.dunes.util.jdbc;

import ch.dunes.io.FileHelper;
import ch.dunes.util.VSOPathConstants;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class DatasourceConnectionUtil {

    /**
     * Reads app-server/conf/database.xml (a properties XML file with the keys driver, url, user,
     * password and embedded). "${install.path}" in the URL stands for the install path.
     */
    public static DatasourceInformation getDatasourceInformation() throws IOException {
        Properties props = new Properties();
        // A missing or unreadable file throws IOException, and loadFromXML reports malformed XML
        // as InvalidPropertiesFormatException, a subclass of IOException.
        try (InputStream in = new FileInputStream(FileHelper.appendToPath(VSOPathConstants.getConfigurationPath(), "database.xml"))) {
            props.loadFromXML(in);
        }
        // A missing url becomes empty text. The placeholder is replaced by the absolute install
        // path, so a relative install path still gives an absolute URL, and a missing "embedded"
        // key parses as false.
        String url = props.getProperty("url", "").replace("${install.path}",
                new java.io.File(VSOPathConstants.getInstallPath()).getAbsolutePath());
        return new DatasourceInformation(props.getProperty("driver"), url, props.getProperty("user"),
                props.getProperty("password"), Boolean.parseBoolean(props.getProperty("embedded")));
    }
}
