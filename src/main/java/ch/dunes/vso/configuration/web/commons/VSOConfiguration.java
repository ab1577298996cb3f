/*
 * A singleton, created on first use, that holds the configuration entries by name in the order
 * they were added. The constructor adds "database" first and then "licenses" with "database" as
 * its dependency, so the dependency already exists when "licenses" is built.
 */
package ch.dunes.vso.configuration.web.commons;

import ch.dunes.vso.configuration.web.commons.database.Config_Database;

import com.vmware.o11n.configuration.license.Config_License;

import java.util.LinkedHashMap;
import java.util.Map;

/** The configuration entries of the install, "database" and "licenses" (which needs "database"). */
public class VSOConfiguration {
    private static VSOConfiguration configuration;
    private final Map<String, ConfigurationEntry> entries = new LinkedHashMap<String, ConfigurationEntry>();
    private final SdkLoader sdkLoader = new SdkLoader();

    private VSOConfiguration() {
        ConfigurationEntry database = add(new ConfigurationEntry("database", new Config_Database()));
        add(new ConfigurationEntry("licenses", new Config_License(), database));
    }

    private ConfigurationEntry add(ConfigurationEntry entry) {
        entries.put(entry.getName(), entry);
        // Each element is initialized exactly once, with its entry, while the singleton is being
        // built.
        entry.getConfigElement().initialize(entry);
        return entry;
    }

    public static synchronized VSOConfiguration getConfiguration() {
        // Synchronized so that two first calls cannot build two instances; getConfigurationEntry
        // returns null for an unknown name.
        if (configuration == null) {
            configuration = new VSOConfiguration();
        }
        return configuration;
    }

    public ConfigurationEntry getConfigurationEntry(String name) {
        return entries.get(name);
    }

    public SdkLoader getSdkLoader() {
        return sdkLoader;
    }
}
