/*
 * Validates the server license held in the database and turns license data into display text.
 * checkLicense reads the license elements for the server target from the warden, takes the first
 * serial number and passes it to a VMOLicenseChecker built on the licenses folder under the
 * install path. On an embedded database it installs a demo license when none exists, and if
 * validation fails it retries with the first line of a fallback license file.
 * getLicensedServerTypes does the same lookup without fallbacks and returns the server mode, while
 * getProperties and generateDescription format attributes and elements. The warden and folder path
 * are fixed in the constructor, and each check builds a new checker.
 */
package com.vmware.o11n.model.license;

import ch.dunes.model.license.LicenseElement;
import ch.dunes.util.ServerModeCheckerException;
import ch.dunes.util.VSOPathConstants;
import ch.dunes.util.jdbc.DatasourceConnectionUtil;

import com.vmware.o11n.configuration.postinstaller.license.LicenseConfiguration;
import com.vmware.o11n.licensing.DLFException;
import com.vmware.o11n.licensing.LicenseAttributes;
import com.vmware.o11n.licensing.SerialNumException;
import com.vmware.o11n.model.license.jdbc.DBLicenseWarden;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseHelper implements ILicenseHelper{

	private static final String LICENSE_EXPIRED = "vCO License has expired!";
	private static final String INVALID_SERIAL = "Invalid License Serial Number!";
	private static final Logger log = LoggerFactory.getLogger(LicenseHelper.class);
	
	/**
	 * Source of every license element read here, set once by the constructor.
	 */
	private DBLicenseWarden jdbcLicenseWarden = null;
	private	String dlfPath = "";
	
	public LicenseHelper(DBLicenseWarden warden,String installPath) {
		jdbcLicenseWarden = warden;
		// For example, install path "/opt/vco" gives "/opt/vco/licenses" where the separator is
		// '/'; every VMOLicenseChecker created here uses this folder.
		dlfPath = installPath	+ File.separator + "licenses";
	}
	
	/* (non-Javadoc)
	 * @see com.vmware.o11n.model.license.ILicenseHelper#checkLicense()
	 */
	public void checkLicense() throws ServerModeCheckerException {		
		// Only elements registered under this exact target name are considered.
		Collection<LicenseElement> licItems = jdbcLicenseWarden.getLicenseElementsForTarget("vRealize Orchestrator Server");
		if (licItems == null || licItems.size() == 0){
			// Without an embedded database an empty license set is fatal; with one, a demo license
			// is installed and the lookup is repeated once.
			if (!isEmbeddedDatabase())
				throw new ServerModeCheckerException("No vCO License available");
			else{
				// The lookup below is run again after this call, and an empty result still fails.
				LicenseConfiguration.installDemoUser(jdbcLicenseWarden, "VMware");
				licItems = jdbcLicenseWarden.getLicenseElementsForTarget("vRealize Orchestrator Server");
				if (licItems == null || licItems.size() == 0){
					throw new ServerModeCheckerException("No vCO License available");
				}					
			}
			
		}
		
		// Only the first element is validated, so extra licenses produce just a warning; which one
		// is first depends on the iteration order of the collection the warden returns.
		if(licItems.size() > 1){
			log.warn("VMO Licensing mode allows only one vCO License");
		}
		String serialNum = ((LicenseElement)licItems.toArray()[0]).getLicenseString();  		    	

		
		// Both checker exception types go to the same handler, which may retry with the fallback
		// file on an embedded database.
		try {
			checkLicense(serialNum);
		} catch (DLFException e) {
			handleExceptionWithFallbackInCaseOfEmbeddedDatabase(e);
		} catch (com.vmware.o11n.licensing.SerialNumException e) {
			handleExceptionWithFallbackInCaseOfEmbeddedDatabase(e);
		}
	}

	/**
	 * Turns a validation failure into ServerModeCheckerException, using LICENSE_EXPIRED when the
	 * exception has no message. On an embedded database it tries the fallback license file instead
	 * and passes the original message along, so that message is reported if the file yields no
	 * serial.
	 */
	protected void handleExceptionWithFallbackInCaseOfEmbeddedDatabase(
			Exception e) throws ServerModeCheckerException {
		String message = e.getMessage();
		if (message == null) { 
			message = LICENSE_EXPIRED; 
		}
		if (isEmbeddedDatabase())
			checkLicenseFromFile(message,VSOPathConstants.getEmbeddedDatabaseFallbackLicensePath());
		else			
			throw new ServerModeCheckerException(message);
	}

	/**
	 * Validates only the first line of the file as a serial number. An empty or missing file
	 * rethrows the initial message, a failing file serial throws with its own message, and there
	 * is no further fallback.
	 */
	protected void checkLicenseFromFile(String initialErrorMessage,String filePath)
			throws ServerModeCheckerException {
		List<String> licItems = readLicenseFromFile(filePath);
		if (licItems.size() > 0){
			try {
				checkLicense(licItems.get(0));
			} catch (DLFException e) {
				handleLicenseException(e);
			} catch (com.vmware.o11n.licensing.SerialNumException e) {
				handleLicenseException(e);
			}
		}else{
			throw new ServerModeCheckerException(initialErrorMessage);
		}
	}

	private void handleLicenseException(Exception e)
			throws ServerModeCheckerException {
		String message = e.getMessage();
		if (message == null) { 
			message = LICENSE_EXPIRED; 
		}
		throw new ServerModeCheckerException(message);
	}

	/**
	 * Returns each line of the file as one untrimmed list entry. A missing file is logged and
	 * gives an empty list, which checkLicenseFromFile treats as no license.
	 */
	protected List<String> readLicenseFromFile(String filePath) {
	    Scanner scanner = null;
		ArrayList<String> licenses = new ArrayList<String>();		
		try {
		    scanner = new Scanner(new File(filePath));
		    while (scanner.hasNextLine()) {
		    	licenses.add( scanner.nextLine());
		    }
		} catch (FileNotFoundException e) {
			log.error("Unable to read the license serial number. " + e.getClass() + " " + e.getMessage());
		} finally{
			if (scanner != null){
				try{
					scanner.close();
				}catch(Exception e){}	
			}			
		}
		return licenses;
	}

	/**
	 * Any failure reading the datasource information counts as not embedded, so the strict path
	 * with no demo license and no file fallback is taken.
	 */
	private boolean isEmbeddedDatabase() {
		try{
			return DatasourceConnectionUtil.getDatasourceInformation().isEmbeddedDatabase();
		}catch(Exception e){
			log.error(e.getLocalizedMessage(), e);
			return false;
		}
	}
	
	/**
	 * When the checker yields null attributes, the server mode check inside
	 * VMOLicenseChecker.checkLicense throws SerialNumException, so a normal return carries
	 * non-null attributes.
	 */
	public LicenseAttributes checkLicense(String serialNum) throws DLFException, SerialNumException {
		VMOLicenseChecker licenseChecker = new VMOLicenseChecker(dlfPath);
		return licenseChecker.checkLicense(serialNum);
	}
	
	
	/* (non-Javadoc)
	 * @see com.vmware.o11n.model.license.ILicenseHelper#getLicensedServerTypes()
	 */
	public Set<String> getLicensedServerTypes() throws ServerModeCheckerException {
		// Ends up holding exactly one entry: the display name of the mode derived from the first
		// license.
		Set<String> serverTypes = new HashSet<String>(); 
		
		Collection<LicenseElement> licItems = jdbcLicenseWarden.getLicenseElementsForTarget("vRealize Orchestrator Server");
		// Unlike checkLicense, an empty set here never triggers a demo license or the file
		// fallback.
		if (licItems == null || licItems.size() == 0){
			throw new ServerModeCheckerException("No vCO License available");
		}
		
		if (licItems.size() > 1){
			log.warn("VMO Licensing mode allows only one vCO License");
		}
		String serialNum = ((LicenseElement)licItems.toArray()[0]).getLicenseString();   	
		    	
		VMOLicenseChecker licenseChecker = new VMOLicenseChecker(dlfPath);
	    
		String licenseType = null;
		// The default messages differ by exception type: a SerialNumException without a message
		// reports LICENSE_EXPIRED, and a DLFException without one reports INVALID_SERIAL.
		try {
			licenseType = licenseChecker.getServerTypeFromLicense(serialNum).getDisplayName();
		} catch (SerialNumException snex) {
			String message = snex.getMessage();
			if (message == null) { 
				message = LICENSE_EXPIRED; 
			}
			throw new ServerModeCheckerException(message);
		} catch (DLFException e) {
			String message = e.getMessage();
			if (message == null) { 
				message = INVALID_SERIAL; 
			}
			throw new ServerModeCheckerException(message);
		}
				
		serverTypes.add(licenseType);
		return serverTypes;
	}
	
	
	public Properties getProperties(LicenseAttributes licAttr){
		Properties prop = new Properties();
		// The "desc" extended attribute, when present, overrides the product name.
		String product = licAttr.getExtendedAttributes().get("desc");
		if ( product == null)
			product = licAttr.getProductName();
		prop.setProperty("Product", product);	
		prop.setProperty("License type", licAttr.getLicenseType());	
		prop.setProperty("License edition", licAttr.getLicenseEdition());	
		// Support codes outside 0 to 3 leave the "Support" key unset; for example, code 4 adds no
		// Support property.
		switch(licAttr.getSupport()) {
		case 0 :
			prop.setProperty("Support", "None");
			break;
		case 1:
			prop.setProperty("Support", "Platinum");
			break;
		case 2:
			prop.setProperty("Support", "Gold");
			break;
		case 3:
			prop.setProperty("Support", "Silver");
			break;
		}
		
		try {
			// A DLFException here only prints a stack trace, and the returned properties then lack
			// an "Expiration" key.
			Calendar expirationDate = licAttr.getExpirationDate(); //returns null if perpetual
			if (expirationDate == null)
				prop.setProperty("Expiration", "Permanent license");
			else
				prop.setProperty("Expiration", expirationDate.getTime().toString());			
		} catch (DLFException e1) {
			e1.printStackTrace();
		} 
		
		// The mode stays Player unless the comma-separated "enable" attribute has an entry exactly
		// equal to woe or vac. For example, "abc,vac" gives Server, but "abc, vac" does not,
		// because entries are not trimmed. This matches the rule in VMOLicenseChecker.
		String vcoMode = "Player";
		String enableValuesString = licAttr.getExtendedAttributes().get("enable");
		if (enableValuesString != null){
			String[] enableValues = enableValuesString.split(",");
			for (int i = 0; i < enableValues.length; i++){
				if (enableValues[i].equals("woe")) { 
					vcoMode = "Server";
					break;
				}
				if (enableValues[i].equals("vac")) { 
					vcoMode = "Server";
					break;
				}			
			}
		}
		
		prop.setProperty("vRealize Orchestrator mode", vcoMode);		
		return prop;
		
	}	
	
	/**
	 * Builds a multi-line text with the serial, the owner, the target when set, and then each
	 * property as "key : value" in the order the Properties enumeration yields. The text is stored
	 * on the element itself, and nothing is returned.
	 */
	public static void generateDescription(LicenseElement element) {
    	StringBuffer info = new StringBuffer("Serial number : " + element.getLicenseString()); 
    	info.append("\nLicense owner : " + element.getOwner());
    	if (element.getPluginTarget() != null)
    		info.append("\nTarget : " + element.getPluginTarget());
    	Properties moreInfo = element.getProperties();
    	if (moreInfo != null) {
    		Enumeration keys = moreInfo.keys();
    		while (keys.hasMoreElements()){
    			String k = (String) keys.nextElement();
    			String v = moreInfo.getProperty(k);
    			info.append("\n" + k +" : " + v);
    		}    		
    	}
    	
    	element.setLicenseDescription(info.toString());
    }	
}
