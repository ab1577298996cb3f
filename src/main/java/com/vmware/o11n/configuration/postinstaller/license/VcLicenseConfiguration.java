/*
 * Points the stored licence configuration at a VC server given by URL and credentials, saves it,
 * then validates it. The URL is split into host, port, path and a secure flag that is set only for
 * the https scheme, and updateUrlField must succeed before anything is saved. Validation runs
 * after saving, so settings that fail validation are already written when the RuntimeException is
 * thrown.
 */
package com.vmware.o11n.configuration.postinstaller.license;

import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.VSOConfiguration;
import ch.dunes.vso.configuration.web.commons.ValidationElement;

import com.vmware.o11n.configuration.license.Config_License;
import com.vmware.o11n.configuration.license.IVcLicenseConfigurator;

import java.net.URI;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VcLicenseConfiguration implements IVcLicenseConfigurator {

	private static Logger log = LoggerFactory.getLogger(VcLicenseConfiguration.class);

	public void configure(String vcUrl, String vcUser, String vcPassword) {
		log.info("using license from standalone vCenter " + vcUrl);
		VSOConfiguration vc = VSOConfiguration.getConfiguration();
		ConfigurationEntry ce = vc.getConfigurationEntry("licenses");
		Config_License cl = (Config_License) ce.getConfigElement();
		
		URI url = URI.create(vcUrl);
		cl.setHost(url.getHost());
		// URI.getPort returns -1 when the URL has no explicit port, so "-1" is stored in that
		// case.
		cl.setPort(String.valueOf(url.getPort()));
		cl.setPath(url.getPath());
		cl.setSecureChannel("https".equals(url.getScheme()));
		cl.setUsername(vcUser);
		cl.setPassword(vcPassword);
		cl.setVcLicense(true);
		boolean validURL = cl.updateUrlField();
		if (!validURL)
			throw new RuntimeException("Malformed url " + cl.getUrl());
		cl.saveLicensesToXml();
			
		List<ValidationElement> validationErrors = cl.validateConfiguration(ce);
		// Every validation error is logged together before the single RuntimeException is raised.
		if (validationErrors.size() > 0) {
			log.error(validationErrors.toString());
			throw new RuntimeException("Failed to validate license information");
		}
		
		log.info("licensing configuration finished successfully");
	}
}
