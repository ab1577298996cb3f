/*
 * Builds an enhanced plugin configuration element from a plugin URL in a fixed order: construct,
 * load the XML into it, initialize, mark it configurable when it has configuration, then load its
 * licence files. Licence loading runs last because it needs the fully initialized element.
 */
package com.vmware.o11n.configuration.plugin;

import ch.dunes.vso.configuration.web.commons.plugin.config.PluginConfigurationElement;
import ch.dunes.vso.configuration.web.commons.plugin.config.PluginConfigurationElementFactory;
import ch.dunes.vso.configuration.web.commons.plugin.config.XmlConfigurationLoader;

import com.vmware.o11n.licensing.DLFException;

import java.io.IOException;
import java.net.URL;

import org.xml.sax.SAXException;

public class EnhancedPluginConfigurationElementFactory extends PluginConfigurationElementFactory {
	
	@Override
	public PluginConfigurationElement createFromUrl(final URL baseUrl) throws SAXException, IOException, ClassNotFoundException { 
		
		EnhancedPluginConfigurationElement element = new EnhancedPluginConfigurationElement(baseUrl);
		
		XmlConfigurationLoader loader = new XmlConfigurationLoader(element);
		loader.loadByUrl(baseUrl);

		element.initialize();
		if (element.hasConfiguration()) {
			element.setConfigurable(true);
		}
		try {
			element.loadDLFs();
		} catch (DLFException e) {
			// The DLFException is kept as the cause, so callers only see the declared IOException.
			throw new IOException(e.getMessage(), e);
		}
		return element;

	}
}
