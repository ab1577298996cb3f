package ch.dunes.vso.configuration.web.commons.plugin.config;

import java.io.IOException;
import java.net.URL;

import org.xml.sax.SAXException;

public class XmlConfigurationLoader {
    private final PluginConfigurationElement element;

    public XmlConfigurationLoader(PluginConfigurationElement element) {
        this.element = element;
    }

    public void loadByUrl(URL moduleUrl) throws SAXException, IOException {
    }
}
