package ch.dunes.vso.configuration.web.commons.plugin.config;

import java.net.URL;

/** The configuration side of one plug-in folder. */
public class PluginConfigurationElement {
    protected URL m_moduleUrl;

    public PluginConfigurationElement(URL moduleUrl) {
        m_moduleUrl = moduleUrl;
    }

    public void initialize() throws ClassNotFoundException {
    }

    protected boolean hasConfiguration() {
        return false;
    }

    public void setConfigurable(boolean configurable) {
    }

    public boolean getState() {
        return false;
    }

    public String getPluginName() {
        return null;
    }

    public String getDisplayName() {
        return null;
    }
}
