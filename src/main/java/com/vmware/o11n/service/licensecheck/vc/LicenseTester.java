/*
 * Checks on a background thread whether a licence server grants a given feature, and reports the
 * outcome through fields that are read after the thread ends. The static entry points get a
 * prototype bean through SharedBootstrap, start it, and poll its state once a second for up to
 * CONNECTION_TIMEOUT_SECONDS, then read the status, licence type or description from it. run()
 * picks either a vCenter path, which logs in with a username and password or with an SSO solution
 * token, or a licensing-service path, which always uses the solution token. A null status means
 * the check passed, and exceptions stored by the licensing-service path are rethrown to callers.
 */
package com.vmware.o11n.service.licensecheck.vc;

import ch.dunes.model.annotation.VSOServerMode;
import ch.dunes.util.ServerModeCheckerException;

import com.vmware.cis.license.client.LicenseClient;
import com.vmware.cis.license.client.impl.LicenseClientFactoryImpl;
import com.vmware.o11n.cis.CisService;
import com.vmware.o11n.cis.VlsiHelper;
import com.vmware.o11n.configuration.postinstaller.license.CisLicenseConfiguration;
import com.vmware.o11n.security.services.ISsoConfigurationService;
import com.vmware.o11n.security.sso.SSOKeystoreCache;
import com.vmware.o11n.security.sso.SSOSettings;
import com.vmware.o11n.security.util.SharedBootstrap;
import com.vmware.vim.binding.cis.license.Asset;
import com.vmware.vim.binding.cis.license.Feature;
import com.vmware.vim.binding.cis.license.LicenseProductCapability;
import com.vmware.vim.binding.cis.license.LicenseProductRestriction;
import com.vmware.vim.binding.cis.license.version.version1;
import com.vmware.vim.binding.vim.LicenseAssignmentManager;
import com.vmware.vim.binding.vim.fault.InvalidLogin;
import com.vmware.vim.binding.vim.fault.NoPermission;
import com.vmware.vim.binding.vmodl.KeyAnyValue;
import com.vmware.vim.binding.vmodl.RuntimeFault;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.vmomi.client.exception.SslException;
import com.vmware.vim.vmomi.core.exception.VmodlAlreadyLoadedException;

import java.net.URI;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.Executors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * This class allows to start a thread that checks the status of a license key
 * on a given URL/id/password combination.
 */
@Component("licenseTester")
@Scope("prototype")
public class LicenseTester extends Thread {

	protected final static Logger log = LoggerFactory.getLogger(LicenseTester.class);

	private String url;
	private boolean isCis;
	private String username;
	private String password;
	/**
	 * Failure message, left null when the check succeeds; test() returns it as is, so null means
	 * success.
	 */
	private String status;
	private String feature;
	/**
	 * Display name of server or player mode, set once the feature lookup completes.
	 */
	private String licenseType;
	/**
	 * Only testCis stores a caught exception here; testLicense rethrows it wrapped in a
	 * ServerModeCheckerException.
	 */
	private Exception exception;
	private String description;
	/**
	 * Upper bound for the poll loop in testLicense; with one-second sleeps the loop checks about
	 * 20 times before giving up.
	 */
	public static final int CONNECTION_TIMEOUT_SECONDS = 20;

	/**
	 * Both SSO beans are needed for token login; the vCenter path sets a status message instead
	 * when either one is null.
	 */
	@Autowired
	private ISsoConfigurationService ssoConfigurationService;

	@Autowired
	private SSOSettings ssoSettings;


	/**
	 * Constructor.
	 *
	 * @param url
	 * @param username
	 * @param password
	 */
	public LicenseTester(final String url, final String username, final String password, final String feature, final boolean isCis) {
		// testLicense passes the arguments in this same order through SharedBootstrap.getBean;
		// feature is the licence feature id that is later matched against assignments or
		// capabilities.
		super();
		this.url = url;
		this.username = username;
		this.password = password;
		this.feature = feature;

		this.isCis = isCis;
	}

	/**
	 * Tests the license against the licensing service or against vCenter.
	 */
	public void run() {
		// Runs on the started thread; isCis chooses the licensing service over a direct vCenter
		// connection.
		if (isCis) {
			testCis();
		} else {
			testVc();
		}
	}

	/**
	 * Connects to the vCenter at url, logs in, reads the first licence assigned to the server's
	 * entity and asks whether feature is available for it. The catch blocks turn every failure
	 * into a status message, and the finally block logs that status and shuts the connection down.
	 */
	private void testVc() {
		CheckVcLicense checkVcLicense = null;
		// Declared outside the try so that login failure messages can name the principal; it stays
		// n/a if the failure happens before login.
		String principalStr = "n/a";
		try {
			URI connectionUri = URI.create(url);
			checkVcLicense = new CheckVcLicense(connectionUri);

			// The exception thrown for a non-vCenter endpoint lands in the generic catch, and its
			// message becomes the status.
			if (!checkVcLicense.isVcServer()) {
				throw new ServerModeCheckerException("Only Virtual Center allowed as license server");
			}
			// A null or empty username selects SSO solution-token login for the default tenant
			// instead of username and password.
			if (StringUtils.isEmpty(username)) {
				if (this.ssoConfigurationService == null || this.ssoSettings == null) {
					this.setStatus("Neither username nor sso configuration detected");
					return;
				}
				SamlToken token = (SamlToken) ssoConfigurationService.getTokenServiceAdaptor().acquireSolutionToken(ssoSettings.getDefaultTenant()).getSamlToken();
				principalStr = token.getSubject().getName();
				checkVcLicense.login(token);
				log.info("LicenseTester ["+ token.getSubject().getName() + "] --> Login successful");
			} else {
				principalStr = username;
				checkVcLicense.login(username, password, null);
				log.info("LicenseTester ["+ username +"] --> Login successful");
			}

			// The same entity id serves both the assignment query and the feature check below.
			String entityId = checkVcLicense.getEntityId();

			// Without a licence assignment manager nothing is set and status stays null, so the
			// check counts as passed.
			if (checkVcLicense.hasLicenseAssignmentManager()) {
				LicenseAssignmentManager.LicenseAssignment[] la = checkVcLicense.queryAssignedLicenses(entityId);

				// Only the first returned assignment is reported.
				StringBuffer sb = new StringBuffer("Serial number : "
						+ la[0].getAssignedLicense().getLicenseKey());
				sb.append("\nLicense edition : " + la[0].getAssignedLicense().getName());

				KeyAnyValue[] kav = la[0].getAssignedLicense().getProperties();

				GregorianCalendar expirationDate = null;
				boolean licenseExpired = false;

				// An expirationHours property equal to 0 marks the licence as expired, and an
				// expirationDate property is kept for the description.
				for (int i = 0; i < kav.length; i++) {
					if (kav[i].getKey().equals("expirationHours")
							&& (Long)kav[i].getValue() == 0) {
						licenseExpired = true;
					}
					if (kav[i].getKey().equals("expirationDate")) {
						expirationDate = (GregorianCalendar)kav[i].getValue();
					}
				}

				// With no expirationDate property the licence is described as permanent.
				if (expirationDate == null) {
					sb.append("\nExpiration : Permanent license");
				} else {
					sb.append("\nExpiration : " + expirationDate.getTime().toString());
				}

				LicenseAssignmentManager.EntityFeaturePair fp = new LicenseAssignmentManager.EntityFeaturePair();
				fp.setEntityId(entityId);
				fp.setFeature(feature);

				LicenseAssignmentManager.FeatureLicenseAvailability[] fla =
						checkVcLicense.isFeatureAvailable(new LicenseAssignmentManager.EntityFeaturePair[] { fp });

				// A licensed feature maps to server mode; otherwise the server is reported as
				// player mode, so a missing feature is not treated as an error.
				if (fla[0].isLicensed()) {
					this.setLicenseType(VSOServerMode.SERVER.getDisplayName());
					log.info("This vCenter server is licensed for vRealize Orchestrator Server");
				} else {
					this.setLicenseType(VSOServerMode.PLAYER.getDisplayName());
					log.info("This vCenter server is licensed for vRealize Orchestrator Player");
				}

				sb.append("\nvRealize Orchestrator mode : " + this.getLicenseType());
				this.setDescription(sb.toString());

				// Thrown after the description and licence type are stored, so callers still see
				// them; the generic catch turns it into the status "License expired".
				if(licenseExpired) {
					throw new ServerModeCheckerException("License expired");
				}

			}
		} catch (SslException e) {
			this.setStatus("Ssl certificate, '" + e.getMessage() + "'");
			return;
		}  catch (NoPermission e) {
			// The login-related messages include principalStr so they name the account that was
			// used.
			this.setStatus("No permission, '" + e.getMessage() + "', user: " + principalStr);
			return;
		} catch (InvalidLogin e) {
			this.setStatus("Login failed, '" + e.getMessage() +  "', user: " + principalStr);
			return;
		} catch (RuntimeFault e) {
			this.setStatus("Runtime exception, '" + e.getMessage() + "'");
			return;
		} catch(Exception e) {
			this.setStatus(e.getMessage());
			return;
		} finally {
			// Logout from VC service
			if(null != this.getStatus()) {
				// Any failure message set above is logged once here, whichever catch produced it.
				log.error(this.getStatus());
			}
			if(checkVcLicense != null) {
				try {
					// Shutdown errors are only logged, so they cannot replace the status already
					// computed.
					checkVcLicense.shutdown();
				} catch(Exception e) {
					log.error("LicenseTester ["+ this +"] --> ", e);
				}
			}
		}
	}

	/**
	 * Starts the thread and tests the connection tester by waiting for the timeout period. If the timeout period is reached before the thread is terminated,
	 * this method interrupts the thread and returns an error.
	 * @param url
	 * @param username
	 * @param password
	 * @return null if the connection was successful or an error message.
	 */
	public static String test(final String url, final String username, final String password, final String feature, final boolean isCis) throws ServerModeCheckerException {
		// Returns null when the check passed and the failure message otherwise; timeouts and
		// stored exceptions surface as ServerModeCheckerException instead.
		final LicenseTester licenseTester = testLicense(url, username, password, feature,isCis);
		return licenseTester.getStatus();
	}

	/**
	 * Each of these static helpers runs a complete new check, so calling two of them contacts the
	 * server twice.
	 */
	public static String getLicenseType(final String url, final String username, final String password, final String feature, final boolean isCis) throws ServerModeCheckerException {
		final LicenseTester licenseTester = testLicense(url, username, password, feature,isCis);
		return licenseTester.getLicenseType();
	}

	public static String getLicenseDesc(final String url, final String username, final String password, final String feature, final boolean isCis) throws ServerModeCheckerException {
		final LicenseTester licenseTester = testLicense(url, username, password, feature, isCis);
		return licenseTester.getDescription();
	}

	/**
	 * A fresh prototype bean is created per call, so each check has its own fields and its own
	 * thread.
	 */
	private static LicenseTester testLicense(final String url, final String username, final String password, final String feature, final boolean isCis) throws ServerModeCheckerException {
		final LicenseTester licenseTester = (LicenseTester) SharedBootstrap.getBean("licenseTester", new Object[]{url, username, password, feature, isCis});
		licenseTester.start();
		final Date startDate = new Date();
		try {
			// For example, with the 20-second limit, elapsed time reaches 20 * 1000 = 20000 ms
			// after about 20 one-second sleeps, and the worker is then interrupted.
			while (licenseTester.getState() != Thread.State.TERMINATED) {
				if ((new Date()).getTime() - startDate.getTime() >= CONNECTION_TIMEOUT_SECONDS * 1000) {
					// Interrupting only signals the worker; the method throws at once without
					// waiting for the worker to end.
					licenseTester.interrupt();
					throw new ServerModeCheckerException("Timeout while trying to contact the host");
				} else {
					// sleep is the static Thread method, so it pauses the calling thread, not the
					// tester.
					sleep(1000);
				}
			}
		} catch (InterruptedException e) {
			// Raised when the waiting caller itself is interrupted.
			throw new ServerModeCheckerException("LicenseTester test interrupted");
		}
		// Reached only after the worker has terminated; a stored exception takes precedence over
		// the status.
		if(licenseTester.getException() != null) {
			throw new ServerModeCheckerException("License Tester exception "+licenseTester.getException().getMessage(),licenseTester.getException());
		}
		return licenseTester;
	}

	/**
	 * Synchronized because the worker thread writes status while the caller reads it after
	 * polling.
	 */
	public synchronized String getStatus() {
		return status;
	}

	public synchronized void setStatus(String status) {
		this.status = status;
	}

	public String getLicenseType() {
		return licenseType;
	}

	public void setLicenseType(String licenseType) {
		this.licenseType = licenseType;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Finds the licensing service through CisService, logs in with the SSO solution token, and
	 * scans the assets for the first one whose product family name equals the literal in the
	 * family check. For that asset it stores the licence name and expiry as the description: an
	 * unexpired licence with a feature whose id equals feature gives server mode, an unexpired one
	 * without it gives player mode, and an expired one sets the status to License expired.
	 */
	public void testCis() {
		LicenseClient lc = null;
		URI serviceUrl = null;
		try {

			CisService cm = new CisService();
			serviceUrl = cm.getLicensingServiceUrl(cm.getCmUri().toString());

			LicenseClientFactoryImpl fac = new LicenseClientFactoryImpl(
					version1.class,
					"com.vmware.vim.binding.cis.license",
					Executors.newFixedThreadPool(1));

			// The EVDATIX may already be loaded
			try {
				// Loading an already loaded model throws VmodlAlreadyLoadedException, which is
				// ignored so that repeated checks in the same process keep working.
				fac.initEvdatix();
			} catch (VmodlAlreadyLoadedException ex) {
			}

			lc = fac.createClient(serviceUrl,VlsiHelper.getHttpConfiguration());
			lc.login((SamlToken)ssoConfigurationService.getTokenServiceAdaptor().acquireSolutionToken(ssoSettings.getDefaultTenant()).getSamlToken(), SSOKeystoreCache.getInstance().getSSOKey());

			// The assets are scanned in order, and the first one whose family matches decides the
			// result.
			Asset[] as = lc.getSystemManagementService().searchAssets(null);
			for (Asset a : as) {
				log.debug(a.getId().toString() + " " + a.getInfo().getProduct().getFamily().getName() + "/" + a.getInfo().getName());
				if ("VMware VirtualCenter Server".equals(a.getInfo().getProduct().getFamily().getName())) {
					Calendar expiration = a.getInfo().getLicense().getInfo().getExpiration();
					// A null expiration counts as permanent; otherwise the licence must expire
					// after the current time.
					if ((null == expiration) || expiration.after(Calendar.getInstance())) {
						LicenseProductRestriction[] licenses = a.getInfo().getLicense().getInfo().getRestrictions();
						for (LicenseProductRestriction r : licenses) {
							LicenseProductCapability[] cap = r.getCapability();
							for (LicenseProductCapability c : cap) {
								for (Feature f : c.getFeatures()) {
									if (f.getId().equals(this.feature)) {
										if (a.getInfo().isInEvaluation()) {
											log.info("License is " + CisLicenseConfiguration.LicenseEnum.EVAL.name());
										} else {
											log.info("License is " + CisLicenseConfiguration.LicenseEnum.FULL.name());
										}

										setLicenseType(VSOServerMode.SERVER.getDisplayName());
										setDescription(a.getInfo().getLicense().getInfo().getName() + "; Expiration: " +(null == expiration ? "permanent " : expiration.getTime().toString()));

										// the finally block logs out from lc
										return;
									}
								}
							}
						}
						// Reached when no feature matched in any restriction; the result is player
						// mode rather than a failure, so status stays null.
						log.info("License is " + CisLicenseConfiguration.LicenseEnum.MISSING_FEATURE.name() + " " + this.feature);
						setDescription(a.getInfo().getLicense().getInfo().getName() + "; Expiration: " +(null == expiration ? "permanent " : expiration.getTime().toString()));
						setLicenseType(VSOServerMode.PLAYER.getDisplayName());
						return;
					} else {
						setDescription(a.getInfo().getLicense().getInfo().getName() + "; Expiration: " + expiration.getTime().toString());
						setStatus("License expired");
						return;
					}
				}
			}
			// Finding no matching asset at all is reported as a failure status.
			setStatus("Missing 'VMware VirtualCenter Server' product in licensing service");
			log.warn(getStatus());
		} catch (Exception e) {
			if (serviceUrl != null)
				log.error("Failed to verify license against " + serviceUrl, e);
			e.printStackTrace();
			// The exception is stored rather than turned into a status, so testLicense rethrows it
			// to the caller.
			this.exception = e;
		} finally {
			try {
				// Every return above also passes through this finally, so logout happens on each
				// path where a client was created.
				if (lc != null)
					lc.logout();
			} catch (Exception e) {
				log.warn(e.getMessage());
			}
		}
	}
}
