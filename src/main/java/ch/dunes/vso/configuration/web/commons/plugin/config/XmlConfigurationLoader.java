/*
 * Copies the name, display name, plug-in class and flags of a plug-in descriptor into the
 * package-private fields of the element it was built with. It uses the same descriptor parser as
 * the server's module registry.
 */
package ch.dunes.vso.configuration.web.commons.plugin.config;

import ch.dunes.vso.sdk.SDKModuleDescription;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.xml.sax.SAXException;

/** Fills a configuration element from the descriptor of its plug-in folder. */
public class XmlConfigurationLoader {
    private final PluginConfigurationElement element;

    public XmlConfigurationLoader(PluginConfigurationElement element) {
        this.element = element;
    }

    public void loadByUrl(URL moduleUrl) throws SAXException, IOException {
        // The URL path is used as a folder path, and a descriptor that can't be read throws before
        // any field of the element is written.
        SDKModuleDescription module = SDKModuleDescription.read(new File(moduleUrl.getPath()));
        element.pluginName = module.getName();
        element.displayName = module.getDisplayName();
        element.pluginClass = module.getPluginClass();
        element.state = module.isEnabled();
        element.hasConfiguration = module.hasConfiguration();
    }
}
