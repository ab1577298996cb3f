/*
 * Logs which licence state the licensing service reports for one product family, then always
 * switches the stored licence configuration to the CIS source. configure logs in through CisUtil,
 * looks up the licensing service URI, creates a license client that authenticates with the SSO
 * client's last token and private key, and scans every asset. The outcome is only written to the
 * log as one LicenseEnum name. Failures are logged as warnings rather than thrown, and the finally
 * block shuts CisUtil down and saves the licence settings whatever the result.
 */
package com.vmware.o11n.configuration.postinstaller.license;

import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.VSOConfiguration;

import com.vmware.cis.license.client.LicenseClient;
import com.vmware.cis.license.client.impl.LicenseClientFactoryImpl;
import com.vmware.cis.sso.client.SsoClient;
import com.vmware.o11n.cis.CisUtil;
import com.vmware.o11n.cis.VlsiHelper;
import com.vmware.o11n.configuration.license.Config_License;
import com.vmware.o11n.configuration.license.ICisLicenseConfigurator;
import com.vmware.vim.binding.cis.license.Asset;
import com.vmware.vim.binding.cis.license.Feature;
import com.vmware.vim.binding.cis.license.LicenseProductCapability;
import com.vmware.vim.binding.cis.license.LicenseProductRestriction;
import com.vmware.vim.binding.cis.license.version.version1;

import java.net.URI;
import java.util.Calendar;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CisLicenseConfiguration implements ICisLicenseConfigurator {

    /**
     * Possible outcomes of configure; each is reported only by logging its name.
     */
    public static enum LicenseEnum {
        EVAL, FULL, MISSING, EXPIRED, MISSING_FEATURE
    }
    private static Logger log = LoggerFactory.getLogger(CisLicenseConfiguration.class);

    public void configure(String cmurl, String ssoAdminUser, String ssoAdminPassword) {

        CisUtil util = new CisUtil(URI.create(cmurl));
        try {
            util.login(ssoAdminUser, ssoAdminPassword);

            URI licensingServiceUrl = util.getLicensingServiceUri();

            LicenseClientFactoryImpl clientFactory = new LicenseClientFactoryImpl(version1.class,
                    "com.vmware.vim.binding.cis.license", Executors.newFixedThreadPool(1));
            clientFactory.initEvdatix();

            LicenseClient licenseClient = clientFactory.createClient(licensingServiceUrl,
                    VlsiHelper.getHttpConfiguration());

            SsoClient ssoClient = util.getSsoClient();
            // Reuses the SSO session opened by util.login above, so this depends on that login
            // having succeeded.
            licenseClient.login(ssoClient.lastToken(), ssoClient.lastPrivateKey());

            // Every returned asset is examined; an empty array skips the loop and leads straight
            // to the warning and MISSING.
            Asset[] assets = licenseClient.getSystemManagementService().searchAssets(null);
            // the vCenter asset must carry the feature with id "woe"
            boolean foundVcenter = false;
            for (Asset a : assets) {

                if (log.isDebugEnabled()) {
                    log.debug(a.getId().toString() + " " + a.getInfo().getProduct().getFamily().getName() + "/" + a.getInfo().getName());
                }

                // The first asset whose product family name matches decides the outcome, since
                // every path inside this branch returns.
                if ("VMware VirtualCenter Server".equals(a.getInfo().getProduct().getFamily().getName())) {
                    foundVcenter = true;

                    // Calendar.after is strict, so a licence whose expiration is at or before the
                    // current time is reported as EXPIRED.
                    if (a.getInfo().getLicense().getInfo().getExpiration().after(Calendar.getInstance())) {
                        boolean hasFeature = false;
                        LicenseProductRestriction[] restrictions = a.getInfo().getLicense().getInfo().getRestrictions();
                        // Restrictions, their capabilities and their features are searched depth
                        // first; the first feature with the required id ends the method with EVAL
                        // when the asset is in evaluation, otherwise FULL.
                        for (LicenseProductRestriction r : restrictions) {
                            LicenseProductCapability[] capabilities = r.getCapability();
                            for (LicenseProductCapability c : capabilities) {
                                Feature[] features = c.getFeatures();
                                for (Feature f : features) {
                                    if (f.getId().equals("woe")) {
                                        hasFeature = true;
                                        if (a.getInfo().isInEvaluation()) {
                                            log.info(LicenseEnum.EVAL.name());
                                            return;
                                        } else {
                                            log.info(LicenseEnum.FULL.name());
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                        
                        // Reached when no restriction holds the feature, including when the
                        // restriction array is empty.
                        if (!hasFeature) {
                            log.info(LicenseEnum.MISSING_FEATURE.name());
                            return;
                        }
                        
                    } else {
                        log.info(LicenseEnum.EXPIRED.name());
                        return;
                    }

                    break;
                }
            }

            // Only reached when no asset matched the product family name, because every matched
            // path returns earlier.
            if (!foundVcenter) {
                log.warn("Missing 'VMware VirtualCenter Server' product in licensing service");

            }

            log.info(LicenseEnum.MISSING.name());
        } catch (Exception e) {
            log.warn(e.getLocalizedMessage());
        } finally {
            if (util != null) {
                // Shutdown errors are caught and logged so that the licence settings below are
                // still saved.
                try {
                    util.shutdown();
                } catch (Exception e) {
                    log.warn("CM client cleanup error", e);
                }
            }

            // Runs on every outcome, exceptions included: the stored configuration is set to the
            // CIS licence source with the VC licence flag cleared, then written out by
            // saveLicensesToXml.
            VSOConfiguration vc = VSOConfiguration.getConfiguration();
            ConfigurationEntry ce = vc.getConfigurationEntry("licenses");
            Config_License cl = (Config_License) ce.getConfigElement();
            cl.setCisLicense(true);
            cl.setVcLicense(false);
            cl.saveLicensesToXml();

        }
    }
}
