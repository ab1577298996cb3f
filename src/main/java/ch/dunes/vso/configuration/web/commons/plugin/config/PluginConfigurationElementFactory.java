/*
 * Builds a configuration element for one plug-in folder in the only order that works: fill it from
 * the descriptor, check that its plug-in class loads, then mark it configurable from the
 * descriptor's has-configuration flag.
 */
package ch.dunes.vso.configuration.web.commons.plugin.config;

import java.io.IOException;
import java.net.URL;

import org.xml.sax.SAXException;

public class PluginConfigurationElementFactory {

    /** Reads the plug-in folder at baseUrl into a configuration element. */
    public PluginConfigurationElement createFromUrl(URL baseUrl) throws SAXException, IOException, ClassNotFoundException {
        PluginConfigurationElement element = new PluginConfigurationElement(baseUrl);
        new XmlConfigurationLoader(element).loadByUrl(baseUrl);
        element.initialize();
        element.setConfigurable(element.hasConfiguration());
        return element;
    }
}
