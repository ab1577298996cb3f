/*
 * Chooses and holds the license helper that the server-mode checks delegate to, once at bean
 * startup and again on every reload. The choice reads the license config file under the install
 * path. A VC or CIS license source gets the web-service helper from the vc package; any other
 * source gets the model helper backed by the database warden. Integrity checks and server-type
 * queries go to whichever helper is current.
 */
package com.vmware.o11n.service.licensecheck;

import ch.dunes.model.annotation.VSOServerMode;
import ch.dunes.util.ServerModeCheckerException;
import ch.dunes.util.VSOPathConstants;

import com.vmware.o11n.model.license.ILicenseHelper;
import com.vmware.o11n.model.license.LicenseConfigFile;
import com.vmware.o11n.model.license.jdbc.DBLicenseWarden;
import com.vmware.o11n.service.impl.ServerModeCheckerServiceImpl;
import com.vmware.o11n.service.licensecheck.vc.LicenseHelper;

import java.util.HashSet;
import java.util.Set;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("licenseChecker")
@Transactional
@Primary
public class LicenseCheckerService extends ServerModeCheckerServiceImpl implements ILicenseChecker, InitializingBean {
    /**
     * Stays null until init runs; the public methods test for null rather than fail.
     */
    private ILicenseHelper licenseHelper;

    @Autowired
    private DBLicenseWarden licenseWarden;

    @Override
    @Transactional(readOnly = true)
    public void checkServerIntegrity() throws ServerModeCheckerException {
        //
        // ignore if not yet initialized
        //
        if (licenseHelper != null) {
            //
            // this throws a ServerModeCheckerException if the license check fails.
            //
            licenseHelper.checkLicense();
        }
    }

    @Override
    @Transactional(readOnly = true)
    public Set<String> getLicensedServerTypes() throws ServerModeCheckerException {
        if (licenseHelper != null) {
            return licenseHelper.getLicensedServerTypes();
        }

        //
        // not yet initialized: fall back to the default server type.
        //
        Set<String> set = new HashSet<>();
        // With no helper, the set holds only the SERVER mode's display name.
        set.add(VSOServerMode.SERVER.getDisplayName());
        return set;
    }

    @Override
    @Transactional(readOnly = true)
    public void reloadLicense() throws ServerModeCheckerException {
        // Builds the helper from scratch, so a change to the license source in the config file
        // takes effect here.
        init();
    }

    private void init() throws ServerModeCheckerException {
        if (isLicenseFromWebService()) {
            licenseHelper = new LicenseHelper(VSOPathConstants.getInstallPath());
        } else {
            licenseHelper = new com.vmware.o11n.model.license.LicenseHelper(licenseWarden, VSOPathConstants.getInstallPath());
        }
        // Runs only after the new helper has been assigned. If building the helper throws, neither
        // the field nor this step runs.
        loadAllowedMethods();
    }

    private boolean isLicenseFromWebService() {
        LicenseConfigFile licenseConfigFile = new LicenseConfigFile(VSOPathConstants.getInstallPath());
        // Either source flag is enough to select the web-service helper.
        return licenseConfigFile.isLicenseFromVcServer() || licenseConfigFile.isLicenseFromCis();
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Spring calls this after injection, so the warden that the database helper needs is
        // already set.
        init();
    }
}
