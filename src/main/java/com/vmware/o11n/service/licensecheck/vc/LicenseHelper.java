/*
 * Answers license questions for a server whose license comes from a VC or CIS web service. Each
 * call reads the license config file through LicenseXmlLoader to get the endpoint URL, user name
 * and encrypted password, decrypts the password, and passes all of it to LicenseTester. A failure
 * to read the config is logged with a FATAL marker and rethrown as a ServerModeCheckerException
 * that names the license file path.
 */
package com.vmware.o11n.service.licensecheck.vc;

import ch.dunes.util.EncryptHelper;
import ch.dunes.util.ServerModeCheckerException;
import ch.dunes.util.VSOPathConstants;

import com.vmware.o11n.model.license.ILicenseHelper;
import com.vmware.o11n.model.license.LicenseConfigFile;
import com.vmware.o11n.model.license.LicenseXmlLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

public class LicenseHelper implements ILicenseHelper {
    private Logger log = LoggerFactory.getLogger(LicenseHelper.class);
    /**
     * Marker attached to each config-read error logged below.
     */
    private Marker fatal = MarkerFactory.getMarker("FATAL");

    private final LicenseConfigFile licenseConfigFile;

    public LicenseHelper(String vcoInstallPath) {
        licenseConfigFile = new LicenseConfigFile(vcoInstallPath);
    }

    public LicenseHelper() {
        // Same as the other constructor, with the server's install path filled in.
        licenseConfigFile = new LicenseConfigFile(VSOPathConstants.getInstallPath());
    }

    @Override
    public void checkLicense() throws ServerModeCheckerException {
        String licenseError = null;
        try {
            LicenseXmlLoader licenseXmlLoader = licenseConfigFile.getLicenseXmlLoader();
            // Only VC or CIS licenses are tested here; any other license type passes without a
            // check.
            if (licenseXmlLoader.isVcLicense() || licenseXmlLoader.isCisLicense()) {
                // A non-null return is taken as the error message, and null means the license
                // passed.
                licenseError = LicenseTester.test(licenseXmlLoader.getUrl(), licenseXmlLoader.getUsername(), EncryptHelper.decrypt(getPassword(licenseXmlLoader.getPassword())), "woe", licenseXmlLoader.isCisLicense());
            }
        } catch (IOException e) {
            log.error(fatal, "Unable to retrieve license configuration", e);
            throw new ServerModeCheckerException("Unable to read " + licenseConfigFile.getLicenseFilePath());
        }

        if(licenseError != null) {
            // The exception message is the LicenseTester text, unchanged.
            throw new ServerModeCheckerException(licenseError);
        }
    }

    @Override
    public Set<String> getLicensedServerTypes() throws ServerModeCheckerException {
        Set<String> serverTypes = new HashSet<String>();
        try {
            LicenseXmlLoader licenseXmlLoader = licenseConfigFile.getLicenseXmlLoader();
            // Unlike checkLicense, this queries the endpoint without first checking isVcLicense or
            // isCisLicense.
            String licenseType = LicenseTester.getLicenseType(licenseXmlLoader.getUrl(),
                licenseXmlLoader.getUsername(), EncryptHelper.decrypt(getPassword(licenseXmlLoader.getPassword())),
                "woe", licenseXmlLoader.isCisLicense());
            // The returned set always holds exactly this one type.
            serverTypes.add(licenseType);
            return serverTypes;
        } catch (FileNotFoundException e) {
            log.error(fatal, "Unable to retrieve license configuration", e);
            throw new ServerModeCheckerException("Unable to find " + licenseConfigFile.getLicenseFilePath());
        } catch (IOException e) {
            log.error(fatal, "Unable to retrieve license cconfiguration", e);
            throw new ServerModeCheckerException("Unable to read " + licenseConfigFile.getLicenseFilePath());
        }
    }

    private String getPassword(String password) {
        // Turns an empty or null password into null before decryption. For example, "" becomes
        // null and a non-empty value passes through unchanged.
        return StringUtils.isEmpty(password) ? null : password;
    }

    public String getLicenseDescription() throws ServerModeCheckerException {
        try {
            LicenseXmlLoader licenseXmlLoader = licenseConfigFile.getLicenseXmlLoader();
            // Uses the same connection values and CIS flag as the type lookup, so both calls reach
            // the same endpoint.
            String licenseDesc = LicenseTester.getLicenseDesc(licenseXmlLoader.getUrl(), licenseXmlLoader.getUsername(),
                EncryptHelper.decrypt(getPassword(licenseXmlLoader.getPassword())), "woe",
                licenseXmlLoader.isCisLicense());
            return licenseDesc;
        } catch (FileNotFoundException e) {
            log.error(fatal, "Unable to retrieve license cconfiguration", e);
            throw new ServerModeCheckerException("Unable to find " + licenseConfigFile.getLicenseFilePath());
        } catch (IOException e) {
            log.error(fatal, "Unable to retrieve license configuration", e);
            throw new ServerModeCheckerException("Unable to read " + licenseConfigFile.getLicenseFilePath());
        }
    }
}
