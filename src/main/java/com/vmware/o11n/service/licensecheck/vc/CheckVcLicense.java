/*
 * Wraps one VlsiHelper connection to an endpoint for license queries. It logs in by SAML token or
 * by user name, reads the endpoint's API type and instance UUID, and asks the license assignment
 * manager about features and assigned licenses. The service instance content and the license
 * manager stub are fetched on first use and cached in fields, so later calls reuse them; shutdown
 * clears the cached content.
 */
package com.vmware.o11n.service.licensecheck.vc;

import com.vmware.o11n.cis.VlsiHelper;
import com.vmware.vim.binding.vim.LicenseAssignmentManager;
import com.vmware.vim.binding.vim.LicenseManager;
import com.vmware.vim.binding.vim.ServiceInstanceContent;
import com.vmware.vim.binding.vim.UserSession;
import com.vmware.vim.binding.vim.fault.InvalidLocale;
import com.vmware.vim.binding.vim.fault.InvalidLogin;
import com.vmware.vim.binding.vim.fault.NoClientCertificate;
import com.vmware.vim.sso.client.SamlToken;

import java.net.URI;

public class CheckVcLicense {

	private final VlsiHelper vlsiHelper;
	/**
	 * Cached on first access; null means the content has not been fetched yet or was cleared by
	 * shutdown.
	 */
	private ServiceInstanceContent sic = null;
	private LicenseManager licenseManager = null;
	
	public CheckVcLicense(URI endpointUri) {
		vlsiHelper = new VlsiHelper(endpointUri);
	}

	/**
	 * Shutdown connection to the VC server.
	 */
	public void shutdown() {
		vlsiHelper.shutdown();
		sic = null;
	}

	public boolean isVcServer() {
		String apiType = getServiceInstanceContent().getAbout().getApiType();
		// A null API type counts as not a VC server. The match ignores case, so "virtualcenter"
		// also passes.
		return (apiType != null) && apiType.equalsIgnoreCase("VirtualCenter");
	}

    public String getEntityId( ) {
        return getServiceInstanceContent().getAbout().getInstanceUuid();
    }

    private ServiceInstanceContent getServiceInstanceContent() {
		if( null == sic ) {
			sic = vlsiHelper.getServiceInstanceContent();
		}
		return sic;
	}

	public UserSession login(SamlToken token) throws InvalidLogin, InvalidLocale {
		// Any open session is closed first, so the helper holds only the new login.
		if( vlsiHelper.isLoggedIn() ) {
			vlsiHelper.logout();
		}
		return vlsiHelper.loginInSSOAsSolution(token);
	}

	public UserSession login(String userName, String password, String locale) throws InvalidLogin, InvalidLocale, NoClientCertificate {
		if( vlsiHelper.isLoggedIn() ) {
			vlsiHelper.logout();
		}
		return vlsiHelper.loginWithUsername(userName, password, locale);
	}

	public void logout() {
		vlsiHelper.logout();
	}

	private LicenseManager getLicenseManager() {
		if( null == licenseManager ) {
			// The stub is built from the license manager reference held in the service instance
			// content.
			licenseManager = (LicenseManager) vlsiHelper.createStub(LicenseManager.class, getServiceInstanceContent().licenseManager);
		}
		return licenseManager;
	}

	public boolean hasLicenseAssignmentManager() {
		// The two methods below build their assignment manager stub from this same reference on
		// every call and do not cache it.
		return getLicenseManager().getLicenseAssignmentManager() != null;
	}

	public LicenseAssignmentManager.FeatureLicenseAvailability[] isFeatureAvailable(LicenseAssignmentManager.EntityFeaturePair[] entityFeaturePair) {
		LicenseAssignmentManager assignmentMgr = (LicenseAssignmentManager) vlsiHelper.createStub(LicenseAssignmentManager.class, getLicenseManager().getLicenseAssignmentManager());
		return assignmentMgr.isFeatureAvailable(entityFeaturePair);
	}

    public LicenseAssignmentManager.LicenseAssignment[] queryAssignedLicenses(String entityId) {
        LicenseAssignmentManager assignmentMgr = (LicenseAssignmentManager) vlsiHelper.createStub(LicenseAssignmentManager.class, getLicenseManager().getLicenseAssignmentManager());
        return assignmentMgr.queryAssignedLicenses(entityId);
    }
}
