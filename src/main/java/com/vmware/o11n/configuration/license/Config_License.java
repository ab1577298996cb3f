/*
 * Manages license configuration from two sources: license entries stored in the database, read
 * through a JdbcLicenseWarden, and a license XML file holding remote-license connection settings
 * (URL, username, encrypted password, VC and CIS flags). The three load methods each open a
 * datasource connection, fill one cached list and close the connection, and all of them return
 * early while the shared `loaded` flag is true. In the shown code only validateConfiguration and
 * setLoaded set that flag to true, and revertState clears it. validateConfiguration reads the
 * install-path license config to choose between a remote check and a database check, then checks
 * every enabled plugin against the cached licenses. initialize must run before the other methods
 * because every error path reports through configEntry.
 */
package com.vmware.o11n.configuration.license;

import ch.dunes.model.license.LicenseElement;
import ch.dunes.util.EncryptHelper;
import ch.dunes.util.Localizator;
import ch.dunes.util.ServerModeCheckerException;
import ch.dunes.util.VSOPathConstants;
import ch.dunes.util.jdbc.DatasourceConnectionFromXmlFile;
import ch.dunes.util.jdbc.DatasourceConnectionUtil;
import ch.dunes.util.jdbc.DatasourceInformation;
import ch.dunes.vso.configuration.web.commons.ConfigurationElement;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.ConfigurationUtils;
import ch.dunes.vso.configuration.web.commons.ValidationElement;
import ch.dunes.vso.configuration.web.commons.database.Config_Database;
import ch.dunes.vso.configuration.web.commons.plugin.config.PluginConfigurationElement;

import com.vmware.o11n.configuration.plugin.EnhancedPluginConfigurationElement;
import com.vmware.o11n.licensing.DLFException;
import com.vmware.o11n.licensing.IDLFFactory;
import com.vmware.o11n.licensing.ILicenseChecker;
import com.vmware.o11n.licensing.LicensingFactory;
import com.vmware.o11n.licensing.SerialNumException;
import com.vmware.o11n.model.license.ILicenseHelper;
import com.vmware.o11n.model.license.LicenseConfigFile;
import com.vmware.o11n.model.license.LicenseXmlLoader;
import com.vmware.o11n.model.license.jdbc.JdbcLicenseWarden;
import com.vmware.o11n.service.licensecheck.vc.LicenseHelper;
import com.vmware.o11n.service.licensecheck.vc.LicenseXmlWriter;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Config_License implements ConfigurationElement {
	private static Logger log = LoggerFactory.getLogger(Config_License.class);
	static Localizator _local = new Localizator(Config_License.class
			.getClassLoader(),
			"com/vmware/o11n/configuration/commons/extra/Configuration");
	private ConfigurationEntry configEntry;
	/**
	 * Every license element from the database; loadLicenses replaces it with a new list on each
	 * real load, and the plugin check in validateConfiguration iterates it.
	 */
	private List<LicenseElement> licenses;
	private List<LicenseElement> serverLicenses;
	private List<LicenseElement> pluginLicenses;
	/**
	 * Cache gate shared by all three load methods and all three getters; while true, no database
	 * access happens and the cached lists are returned as they are.
	 */
	private boolean loaded;
	private JdbcLicenseWarden licenseWarden;
	/**
	 * Errors from the most recent load attempt; each load method clears it first, so only the
	 * latest failure is kept.
	 */
	private List<ValidationElement> loadingErrors = new ArrayList<ValidationElement>();

	private String serialNum;
	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getSerialNum() {
		return serialNum;
	}

	public void setSerialNum(String serialNum) {
		this.serialNum = serialNum;
	}

	private String owner;

	/**
	 * Remote connection settings mirrored from the license XML; url is either copied from the XML
	 * or rebuilt from host, port, secureChannel and path by updateUrlField.
	 */
	private String url;
	private String host;
	private String port;
	private boolean secureChannel;
	private String path;
	private String username;
	private String password;
	public boolean vcLicense;
	private boolean cisLicense = false;

	/**
	 * Supplied from outside through setPluginList; when null, validateConfiguration skips the
	 * plugin checks and always reloads the database licenses.
	 */
	private List<PluginConfigurationElement> pluginList;

	@Override
	public void initialize(ConfigurationEntry entry) {
		// The entry has to be stored before loadLicenses runs, because that method's error paths
		// call configEntry.createErrorValidationElement.
		configEntry = entry;
		loadLicenses();
	}

	@Override
	public Component getConfigurationComponent() {
		return null;
	}

	@Override
	public Component getAccessoryComponent() {
		return null;
	}

	@Override
	public void saveToStream(OutputStream outStream) {
		loadLicensesFromXmlFile();
		if ( isVcLicense() ) {
			LicenseXmlWriter licenseXmlWriter = new LicenseXmlWriter(
					isVcLicense(), isCisLicense(), getUrl(), getUsername(), EncryptHelper.encrypt( getPassword() ) );
			try {
				licenseXmlWriter.saveToOpenStream( outStream );
			} catch (Exception e) {
				log.error("Error saving License XML file" + e);
			}
		}
	}

	@Override
	public void loadFromStream(InputStream inStream) {
		if (inStream != null) {
			InputStream loadStream=null;
			ByteArrayOutputStream readStream=new ByteArrayOutputStream();
			byte[] buffer = new byte[128];
			try {
				// The first read only tells an empty stream from a non-empty one; the loop below
				// writes this first chunk before reading the next, so no bytes are lost.
				int len = inStream.read(buffer);
			
			if (len == -1) {
				/* empty stream: remove the license XML file */
				new File(ConfigurationUtils.getLicenseXml()).delete();
				clearFields();
			} else {
				while (len != -1) {
					readStream.write(buffer, 0, len);
					len = inStream.read(buffer);
				}
				// The whole input is buffered in memory in 128-byte chunks before parsing.
				loadStream = new ByteArrayInputStream(
						readStream.toByteArray());

				LicenseXmlLoader licenseXmlLoader = new LicenseXmlLoader();
				licenseXmlLoader.parseFromInputStream(loadStream, "UTF-8");

				setUrl( licenseXmlLoader.getUrl() );
				// Splits the URL into its parts: with scheme https, port 443 and path /sdk this
				// gives port "443", secureChannel true and path "/sdk"; a URL with no explicit
				// port gives port "-1", because URL.getPort returns -1 then.
				if ( getUrl() != null &&  getUrl().length() > 0 ) {
					try {
						URL url = new URL ( licenseXmlLoader.getUrl() );
						setHost( url.getHost() );
						setPort( Integer.toString ( url.getPort() ) );
						setSecureChannel( url.getProtocol().equalsIgnoreCase( "https" ) );
						setPath( url.getPath() );
					} catch (MalformedURLException e) {
						log.error("Error loading license configuration " + e);
					}
				}
				setUsername( licenseXmlLoader.getUsername() );
				// An empty or missing password in the XML keeps the previous field value; a stored
				// one is decrypted, so the field always holds plain text that the save methods
				// encrypt again.
				if ( licenseXmlLoader.getPassword() != null && licenseXmlLoader.getPassword().length() > 0 ) {
					setPassword( EncryptHelper.decrypt( licenseXmlLoader.getPassword() ) );
				}
				// Only the VC flag is read here, and cisLicense keeps its previous value, unlike
				// loadLicensesFromXmlFile, which sets both flags.
				setVcLicense( licenseXmlLoader.isVcLicense() );
			}
			} catch (Exception ex) {
				// Any parse or IO failure is only logged, and the fields set before the failure
				// stay set.
				log.error(ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Resets the remote settings to their defaults (port "443", https, path "/sdk"); url and
	 * cisLicense are left unchanged.
	 */
	public void clearFields() {
		setOwner( "" );
		setSerialNum( "" );
		setHost( null );
		setPort( "443" ) ;
		setSecureChannel( true );
		setPath( "/sdk" );
		setUsername( null );
		setPassword( null );
		setVcLicense( false );
	}

	@Override
	public synchronized List<ValidationElement> validateConfiguration(
			ConfigurationEntry entry) {
		List<ValidationElement> errors = new ArrayList<ValidationElement>();
		boolean isVcLicense = false;
		boolean isCisLicense = false;
		// The license mode comes from the license config file under the install path, not from
		// this object's vcLicense and cisLicense fields.
		LicenseConfigFile licenseConfigFile = new LicenseConfigFile( VSOPathConstants.getInstallPath() );
		isVcLicense = licenseConfigFile.isLicenseFromVcServer();
		isCisLicense = licenseConfigFile.isLicenseFromCis();

		if ( isVcLicense || isCisLicense ) {
			LicenseHelper vcLicenseHelper = new LicenseHelper();
			try {
				vcLicenseHelper.checkLicense();
			} catch (ServerModeCheckerException e) {
                // Only the VC flag is cleared, so a failed VC check falls through to the database
                // checks below, while a CIS configuration still skips them.
                isVcLicense = false;
				configEntry.createErrorValidationElement(errors,
						_local.getResourceString("CONFIGURATION_ERROR"), e
								.getMessage());
			}
		}

		// Forces a fresh database read when no remote license is used, or when pluginList is null
		// or non-empty; `loaded` is reset first, otherwise loadLicenses would return at once. A
		// remote license together with an empty plugin list keeps the cached list.
		if ( ( !isVcLicense && !isCisLicense ) || (pluginList == null || !pluginList.isEmpty()) ) {
			loaded = false;
			loadLicenses();
		}

		if ( !isVcLicense && !isCisLicense ) {
			// Empty also when the load above failed, because loadLicenses assigns a new list
			// before connecting.
			if (licenses == null || licenses.size() == 0) {
				log.error("No licenses found");
				configEntry
						.createErrorValidationElement(errors, _local
								.getResourceString("NO_LICENSE_ENTERED"),
								_local
										.getResourceString("NO_LICENSE_ENTERED_DESC"));
			} else {
				DatasourceConnectionFromXmlFile dsConnection = null;
				try {
					DatasourceInformation dsInfo = DatasourceConnectionUtil
							.getDatasourceInformation();
					dsConnection = new DatasourceConnectionFromXmlFile(dsInfo);
					dsConnection.getConnection();
					this.licenseWarden = new JdbcLicenseWarden(dsConnection);
					ILicenseHelper licenseHelper = new com.vmware.o11n.model.license.LicenseHelper(
							this.licenseWarden, VSOPathConstants.getInstallPath());
				    
					licenseHelper.checkLicense();

					Set<String> licenseServerTypes = licenseHelper.getLicensedServerTypes();
			        	
					// Only the first element in the set's iteration order is tested for null, so a
					// set with several entries counts as valid whenever that first element is
					// non-null.
					if (licenseServerTypes == null || licenseServerTypes.size() == 0 || licenseServerTypes.toArray()[0] == null)
					{
						// No Server active
						log.error("Invalid server license");

						configEntry.createErrorValidationElement( errors, _local
								.getResourceString("CONFIGURATION_ERROR"),  _local
								.getResourceString("INVALID_SERVER_LICENSE_ENTERED"));
					}

				} catch (DLFException e) {
					// Maps the DLF error code to a message key: 1 or 3 gives NO_DLF, 2 gives
					// DLF_CORRUPTED, and any other code gives DLF_ERROR.
					if (e.getErrorCode() == 1L
							|| e.getErrorCode() == 3L) {
						/* no usable DLF */
						configEntry.createErrorValidationElement(errors,
								_local.getResourceString("NO_DLF"), e
										.getMessage());
					} else if (e.getErrorCode() == 2L) {
						/* Corrupt DLF */
						configEntry.createErrorValidationElement(errors,
								_local.getResourceString("DLF_CORRUPTED"), e
										.getMessage());
					} else {
						/* unknown error accessing the DLF */
						configEntry.createErrorValidationElement(errors,
								_local.getResourceString("DLF_ERROR"), e
										.getMessage());

					}
					log.error(e.getMessage());
				} catch (SerialNumException e) {
					configEntry.createErrorValidationElement(errors,
							_local.getResourceString("SERIALNUM_ERROR"), e
									.getMessage());
					log.error(e.getMessage());
				} catch (Exception e) {
					configEntry.createErrorValidationElement(errors, _local
							.getResourceString("CONFIGURATION_ERROR"), e
							.getMessage());
					log.error(e.getMessage());
				} finally {
					// Marks the cache loaded even after an error, so later getters skip the
					// database; getServerLicense and getPluginLicenses then return whatever their
					// lists hold, which is null if they were never loaded.
					this.loaded = true;
					if (dsConnection != null) {
						dsConnection.close();
					}
				}
			}
		}

		// Check the licenses of the registered plugins
		LicensingFactory factory = LicensingFactory.getInstance();
		ILicenseChecker licenseChecker = factory.getLicenseChecker();
		if (this.pluginList == null) {
			return errors;
		}
		for (PluginConfigurationElement plugin : this.pluginList) {
			// The cast requires each element of pluginList to be an
			// EnhancedPluginConfigurationElement; any other type throws ClassCastException here.
			EnhancedPluginConfigurationElement eplugin = (EnhancedPluginConfigurationElement) plugin;
			// check only if plugin is enabled and has valid dlf files
			if (plugin.getState() && eplugin.getValidDLFs().size() > 0) {
				boolean licenceValid = false;
				// A plugin counts as licensed when at least one license passes checkSerial against
				// this plugin's DLFs and has a pluginTarget equal to the plugin name; a license
				// that fails the check throws before the name comparison and is skipped.
				for (LicenseElement license : this.licenses) {
					try {
						IDLFFactory dlfFactory = factory.getDlfFactory(eplugin
								.getValidDLFs());
						licenseChecker.checkSerial(license.getLicenseString(),
								dlfFactory);
						if (license.getPluginTarget().equals(
								plugin.getPluginName())) {
							licenceValid = true;
						}
					} catch (Exception e) {
						// ignore: try the next license
					}
				}
				// Unlike the other messages, this text is built inline and is not taken from the
				// localized resources.
				if (!licenceValid) {
					log.error("No license for " + plugin.getDisplayName());
					configEntry
							.createErrorValidationElement(
									errors,
									_local
											.getResourceString("CONFIGURATION_ERROR"),
									"The plug-in "
											+ plugin.getDisplayName()
											+ " has no valid license");
				}
			}
		}

		return errors;
	}

	@Override
	public boolean saveState() {
		// Writes the XML only in remote-license mode; it returns true even when the write fails,
		// because saveLicensesToXml only logs errors.
		if (isVcLicense() || isCisLicense()) {
			saveLicensesToXml();
		}
		return true;
	}

	@Override
	public void revertState() {
		// Clearing the flag makes the next getter or validation read the database again.
		this.loaded = false;
	}

	@Override
	public void didSelectElement() {
	}

	@Override
	public void didDeselectElement() {
	}

	@Override
	public void willStartValidation() {
	}

	@Override
	public void didEndValidation() {
	}

	/**
	 * Does nothing when `loaded` is true, and never sets the flag itself, so every call made while
	 * it is false queries the database again.
	 */
	public synchronized void loadLicenses() {
		if (this.loaded) {
			return;
		}
		this.loadingErrors.clear();
		// The new list is assigned before connecting, so a failed load leaves getLicenses
		// returning an empty list rather than the old contents or null.
		this.licenses = new ArrayList<LicenseElement>();
		DatasourceConnectionFromXmlFile dsConnection = null;
		try {
			DatasourceInformation dsInfo = DatasourceConnectionUtil
					.getDatasourceInformation();
			dsConnection = new DatasourceConnectionFromXmlFile(dsInfo);
			// The connection is opened before the warden uses it; the finally block closes it on
			// success and on both failure paths.
			dsConnection.getConnection();
			this.licenseWarden = new JdbcLicenseWarden(dsConnection);
			this.licenses.addAll(this.licenseWarden.getAllLicenseElements());
		} catch (SQLException ex) {
			// Database errors get an extra hint about the database configuration; all other
			// exceptions are recorded with their message only.
			configEntry
					.createErrorValidationElement(this.loadingErrors,
							"Error while loading Licenses", ex.getMessage()
									+ ", check database confguration");
			log.error("Error while loading Licenses: " + ex);
			return;
		} catch (Exception ex) {
			configEntry.createErrorValidationElement(this.loadingErrors,
					"Error while loading Licenses", ex.getMessage());
			log.error("Error while loading Licenses: " + ex);
			return;
		} finally {
			if (dsConnection != null) {
				dsConnection.close();
			}
		}
	}

	/**
	 * Same load pattern as loadLicenses, but keeps only the elements whose target is the server
	 * target string.
	 */
	public synchronized void loadServerLicense() {
		if (this.loaded) {
			return;
		}
		this.loadingErrors.clear();
		this.serverLicenses = new ArrayList<LicenseElement>();
		DatasourceConnectionFromXmlFile dsConnection = null;
		try {
			DatasourceInformation dsInfo = DatasourceConnectionUtil
					.getDatasourceInformation();
			dsConnection = new DatasourceConnectionFromXmlFile(dsInfo);
			dsConnection.getConnection();
			this.licenseWarden = new JdbcLicenseWarden(dsConnection);
			this.serverLicenses.addAll(this.licenseWarden.getLicenseElementsForTarget("vRealize Orchestrator Server"));
		} catch (SQLException ex) {
			configEntry
					.createErrorValidationElement(this.loadingErrors,
							"Error while loading Licenses", ex.getMessage()
									+ ", check database confguration");
			log.error("Error while loading Licenses: " + ex);
			return;
		} catch (Exception ex) {
			configEntry.createErrorValidationElement(this.loadingErrors,
					"Error while loading Licenses", ex.getMessage());
			log.error("Error while loading Licenses: " + ex);
			return;
		} finally {
			if (dsConnection != null) {
				dsConnection.close();
			}
		}
	}

	/**
	 * Same load pattern again, keeping the complement: every element whose target is not the
	 * server target string.
	 */
	public synchronized void loadPluginLicenses() {
		if (this.loaded) {
			return;
		}
		this.loadingErrors.clear();
		this.pluginLicenses = new ArrayList<LicenseElement>();
		DatasourceConnectionFromXmlFile dsConnection = null;
		try {
			DatasourceInformation dsInfo = DatasourceConnectionUtil
					.getDatasourceInformation();
			dsConnection = new DatasourceConnectionFromXmlFile(dsInfo);
			dsConnection.getConnection();
			this.licenseWarden = new JdbcLicenseWarden(dsConnection);
			this.pluginLicenses.addAll(this.licenseWarden.getLicenseElementsNotForTarget("vRealize Orchestrator Server"));
		} catch (SQLException ex) {
			configEntry
					.createErrorValidationElement(this.loadingErrors,
							"Error while loading Licenses", ex.getMessage()
									+ ", check database confguration");
			log.error("Error while loading Licenses: " + ex);
			return;
		} catch (Exception ex) {
			configEntry.createErrorValidationElement(this.loadingErrors,
					"Error while loading Licenses", ex.getMessage());
			log.error("Error while loading Licenses: " + ex);
			return;
		} finally {
			if (dsConnection != null) {
				dsConnection.close();
			}
		}
	}

	/**
	 * Loads lazily on the first call; afterwards it returns the cached list until `loaded` is
	 * cleared.
	 */
	public List<LicenseElement> getLicenses() {
		if (this.loaded) {
			return licenses;
		} else {
			loadLicenses();
			return licenses;
		}
	}

	public List<LicenseElement> getServerLicense() {
		if (this.loaded) {
			return serverLicenses;
		} else {
			loadServerLicense();
			return serverLicenses;
		}
	}

	public List<LicenseElement> getPluginLicenses() {
		if (this.loaded) {
			return pluginLicenses;
		} else {
			loadPluginLicenses();
			return pluginLicenses;
		}
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public List<PluginConfigurationElement> getPluginList() {
		return pluginList;
	}

	public void setPluginList(List<PluginConfigurationElement> pluginList) {
		this.pluginList = pluginList;
	}

	/**
	 * Deletes the element from the database, wraps any failure in a new Exception, and calls
	 * applyChanges only after a successful delete and after the connection is closed; the cached
	 * license lists are not updated here.
	 */
	public void removeSelectedLicense(LicenseElement element) throws Exception {
		DatasourceConnectionFromXmlFile dsConnection = null;
			try {
				DatasourceInformation dsInfo = DatasourceConnectionUtil
						.getDatasourceInformation();
				dsConnection = new DatasourceConnectionFromXmlFile(dsInfo);
				dsConnection.getConnection();
				this.licenseWarden = new JdbcLicenseWarden(dsConnection);
				this.licenseWarden.deleteLicenseElement(element);
			} catch (Exception ex) {
				log.error("Error while deleting License: " + ex);
				throw new Exception(ex);
			} finally {
				if (dsConnection != null) {
					dsConnection.close();
				}
			}
			configEntry.applyChanges();

	}


	/**
	 * A malformed URL in the file raises MalformedURLException, which is an IOException, so it
	 * stops parsing at that point, and username, password and both flags keep their old values. A
	 * missing file clears only the VC flag.
	 */
	public void loadLicensesFromXmlFile() {
		InputStream in=null;
		try {
			 in = new FileInputStream(ConfigurationUtils.getLicenseXml());

			LicenseXmlLoader licenseXmlLoader = new LicenseXmlLoader();
			licenseXmlLoader.parseFromInputStream(in, "UTF-8");

			setUrl( licenseXmlLoader.getUrl() );
			if ( getUrl() != null &&  getUrl().length() > 0 ) {
				URL url = new URL ( licenseXmlLoader.getUrl() );
				setHost( url.getHost() );
				setPort( Integer.toString ( url.getPort() ) );
				setSecureChannel( url.getProtocol().equalsIgnoreCase( "https" ) );
				setPath( url.getPath() );
			}
			setUsername( licenseXmlLoader.getUsername() );
			if ( licenseXmlLoader.getPassword() != null && licenseXmlLoader.getPassword().length() > 0 ) {
				setPassword( EncryptHelper.decrypt( licenseXmlLoader.getPassword() ) );
			}
			setVcLicense( licenseXmlLoader.isVcLicense() );
			setCisLicense( licenseXmlLoader.isCisLicense() );

		} catch (FileNotFoundException e) {
			setVcLicense( false );
			log.info("License XML file not found");
		} catch (IOException e) {
			log.error("Error loading License XML file" + e);
		} finally {
			if (in != null) {
				// Errors from closing the stream are ignored.
				try { in.close(); } catch (IOException e) {}
			}
		}
	}

	/**
	 * Writes all current remote settings to the license XML path with the password encrypted;
	 * failures are only logged.
	 */
	public void saveLicensesToXml() {
		 LicenseXmlWriter licenseXmlWriter = new LicenseXmlWriter(
			 isVcLicense(), isCisLicense(), getUrl(), getUsername(), EncryptHelper.encrypt( getPassword() ) );
		 File f = new File( ConfigurationUtils.getLicenseXml() );
		try {
			licenseXmlWriter.saveToFile(f);
		} catch (Exception e) {
			log.error("Error saving License XML file" + e);
		}
	}

	/**
	 * Rebuilds url from the parts and returns whether it forms a valid URL. For example,
	 * secureChannel true, port "443" and path "\sdk" give protocol https, port 443 and file
	 * "/sdk". A non-numeric port becomes -1, so the URL has no port. On failure, url keeps its
	 * previous value, or becomes "Invalid URL" if it had none.
	 */
	public boolean updateUrlField() {
		boolean validUrl = true;

		String protocol = ( secureChannel ) ? "https" : "http" ;
		int thePort;
		try {
			thePort = Integer.parseInt( port );
		} catch (NumberFormatException e) {
			thePort = -1;
		}

		try {
			String thePath = path;
			// Backslashes are turned into forward slashes and one leading slash is removed, so the
			// file part below gets exactly one leading slash, or none when the path is empty.
			thePath = thePath.replace('\\', '/');
			if (thePath.startsWith("/")) {
				thePath = thePath.substring(1);
			}
			URL urlCheck = new URL(protocol, host, thePort, (thePath.equals( "" )) ? "" :  ( "/" + thePath ) );
			url = urlCheck.toExternalForm();

			// Parses the external form again, so a string that does not round-trip also counts as
			// invalid.
			new URL(url);
		} catch (MalformedURLException e) {
			if ( url == null ) {
				url = "Invalid URL";
			}
			validUrl = false;
		}
		return validUrl;
	}

	public String getUrl() {
		return url;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public boolean isSecureChannel() {
		return secureChannel;
	}

	public void setSecureChannel(boolean secureChannel) {
		this.secureChannel = secureChannel;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPasswordSecured() {
		// The UI only ever receives the fixed tab placeholder, never the real password, and gets
		// "" when no password is set.
		return StringUtils.isEmpty( password ) ? "" : "\t\t\t\t\t\t\t\t";
	}

	public void setPasswordSecured(String password) {
		// replace the old password only if the user changed it
		if ( StringUtils.isEmpty( password ) || "\t\t\t\t\t\t\t\t".equals( password ) ) {
			if ( this.password == null ) {
				this.password = "";
			}
		} else {
			this.password = password;
		}
	}

	public boolean isVcLicense() {
		return vcLicense;
	}

	public void setVcLicense(boolean vcLicense) {
		this.vcLicense = vcLicense;
	}

	public boolean getEnabled() {
		// True only when a dependency entry named "database" exists and its element, which must be
		// a Config_Database, reports an external database; the loop variable hides the configEntry
		// field.
		List<ConfigurationEntry> entries = this.configEntry.getDependencyEntries();
		for (ConfigurationEntry configEntry : entries) {
			if ( "database".equals( configEntry.getName() ) ) {
				return ((Config_Database)configEntry.getConfigElement()).isExternalDatabase();
			}
		}
		return false;
	}

	public boolean isCisLicense() {
		return cisLicense;
	}

	public void setCisLicense(boolean cisLicense) {
		this.cisLicense = cisLicense;
	}
}
