/*
 * Holds what the configuration side knows of one plug-in folder. The XML loader writes the
 * package-private fields straight from the folder's descriptor, and initialize then checks, with a
 * class loader it closes again, that the named plug-in class resolves. The factory runs these
 * steps in that order and afterwards copies hasConfiguration into configurable.
 */
package ch.dunes.vso.configuration.web.commons.plugin.config;

import ch.dunes.vso.sdk.SDKModuleDescription;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;

/** The configuration side of one plug-in folder, filled by XmlConfigurationLoader. */
public class PluginConfigurationElement {
    protected URL m_moduleUrl;
    String pluginName;
    String displayName;
    String pluginClass;
    boolean state;
    boolean hasConfiguration;
    private boolean configurable;

    public PluginConfigurationElement(URL moduleUrl) {
        m_moduleUrl = moduleUrl;
    }

    /** Checks that the plug-in folder holds the plug-in class its descriptor names. */
    public void initialize() throws ClassNotFoundException {
        // pluginClass must already be set by the loader, which is why the factory runs the
        // descriptor loader first.
        try (URLClassLoader loader = SDKModuleDescription.createClassLoader(new File(m_moduleUrl.getPath()))) {
            // Passing false skips static initialization, so no plug-in code runs during this
            // check.
            Class.forName(pluginClass, false, loader);
        } catch (IOException e) {
            // An I/O failure while building or closing the loader surfaces as the same
            // ClassNotFoundException, with the I/O cause kept.
            throw new ClassNotFoundException(pluginClass, e);
        }
    }

    protected boolean hasConfiguration() {
        return hasConfiguration;
    }

    public void setConfigurable(boolean configurable) {
        this.configurable = configurable;
    }

    public boolean getState() {
        return state;
    }

    public String getPluginName() {
        return pluginName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
