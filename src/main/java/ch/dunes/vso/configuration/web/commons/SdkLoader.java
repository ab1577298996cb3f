package ch.dunes.vso.configuration.web.commons;

import ch.dunes.vso.configuration.web.commons.plugin.config.PluginConfigurationElement;

import java.util.ArrayList;
import java.util.List;

public class SdkLoader {
    public List<PluginConfigurationElement> getAllConfigurationElements() {
        return new ArrayList<PluginConfigurationElement>();
    }
}
