/*
 * Locates license.xml under an installation path and answers isVcLicense and isCisLicense from a
 * LicenseXmlLoader that parses it. The yes/no queries swallow every failure and answer false,
 * while getLicenseXmlLoader returns the parsed loader and lets IOException through.
 */
package com.vmware.o11n.model.license;

import ch.dunes.io.FileHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for dealing with the VC specific license configuration file
 * ("app-server/conf/license.xml"). When deployed in a VC environment this file
 * can be used for obtaining additional licensing information.
 * 
 */
public class LicenseConfigFile {
    private static final String LICENSE_CONFIG_PATH = "app-server/conf/license.xml";
    private static final Logger log                 = LoggerFactory.getLogger(LicenseConfigFile.class);

    private final String        licenseFilePath;

    public LicenseConfigFile(String installPath) {
        // The path is fixed at construction; the file is not checked or read until a query runs.
        this.licenseFilePath = FileHelper.appendToPath(installPath, LICENSE_CONFIG_PATH);
    }

    public String getLicenseFilePath() {
        return licenseFilePath;
    }

    /**
     * A missing or unparsable file counts as false and is logged only at debug level;
     * isLicenseFromCis behaves the same way.
     */
    public boolean isLicenseFromVcServer() {
        boolean result = false;
        try {
            LicenseXmlLoader xmlLoader = getLicenseXmlLoader();
            result = xmlLoader.isVcLicense();
        } catch (Exception ex) {
            log.debug("Can't find/parse the license.xml file (Reason : " + ex.getMessage() + ")");
        }
        return result;
    }

    public boolean isLicenseFromCis() {
        boolean result = false;
        try {
            LicenseXmlLoader xmlLoader = getLicenseXmlLoader();
            result = xmlLoader.isCisLicense();
        } catch (Exception ex) {
            log.debug("Can't find/parse the license.xml file (Reason : " + ex.getMessage() + ")");
        }
        return result;
    }

    /**
     * Opens and parses the file afresh on every call, so changes to it are seen at once; the
     * finally block closes the stream whether parsing succeeds or throws.
     */
    public LicenseXmlLoader getLicenseXmlLoader() throws IOException {
        InputStream in = null;
        try {
            in = new FileInputStream(licenseFilePath);
            LicenseXmlLoader licenseXmlLoader = new LicenseXmlLoader();
            licenseXmlLoader.parseFromInputStream(in, "UTF-8");
            return licenseXmlLoader;
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }
}
