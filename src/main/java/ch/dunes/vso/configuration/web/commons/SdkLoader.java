/*
 * Builds a configuration element for each installed plug-in folder. A folder counts only when it
 * holds the module descriptor file. The folders are sorted by path and handed to the element
 * factory as URLs, and a folder the factory rejects is logged and skipped, so one bad plug-in does
 * not hide the others.
 */
package ch.dunes.vso.configuration.web.commons;

import ch.dunes.util.VSOPathConstants;
import ch.dunes.vso.configuration.web.commons.plugin.config.PluginConfigurationElement;
import ch.dunes.vso.sdk.SDKModuleDescription;

import com.vmware.o11n.configuration.plugin.EnhancedPluginConfigurationElementFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Reads the plug-ins installed under app-server/plugins, one folder each. */
public class SdkLoader {
    private static final Logger log = LoggerFactory.getLogger(SdkLoader.class);

    public List<PluginConfigurationElement> getAllConfigurationElements() {
        List<PluginConfigurationElement> elements = new ArrayList<PluginConfigurationElement>();
        File[] folders = new File(VSOPathConstants.getPluginsPath()).listFiles(f -> new File(f, SDKModuleDescription.DESCRIPTOR).isFile());
        // listFiles gives null when the plugins folder is missing or unreadable, which yields an
        // empty list.
        if (folders == null) {
            return elements;
        }
        // Sorting keeps the element order stable, because listFiles returns the folders in no set
        // order.
        Arrays.sort(folders);
        EnhancedPluginConfigurationElementFactory factory = new EnhancedPluginConfigurationElementFactory();
        for (File folder : folders) {
            try {
                elements.add(factory.createFromUrl(folder.toURI().toURL()));
            } catch (Exception e) {
                log.warn("Plug-in folder " + folder + " not loaded: " + e.getMessage());
            }
        }
        return elements;
    }
}
