package ch.dunes.vso.configuration.web.commons.plugin.config;

import java.io.IOException;
import java.net.URL;

import org.xml.sax.SAXException;

public class PluginConfigurationElementFactory {

    public PluginConfigurationElement createFromUrl(URL baseUrl) throws SAXException, IOException, ClassNotFoundException {
        return null;
    }
}
