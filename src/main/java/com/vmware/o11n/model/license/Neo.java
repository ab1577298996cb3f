/*
 * Checks licenses stored under the target "VMO server" by decoding each one with
 * GenericLicenseManager into Properties and testing its version and validity period. checkLicense
 * passes when at least one license has version 3 and a current validity window. It throws when
 * there are no licenses or when a license cannot be decoded. getLicensedServerTypes collects the
 * "type" property of every license whose period is valid, without checking the version. The
 * validity window runs from validityStartDate, plus validityDuration in months or else up to
 * validityEndDate.
 */
package com.vmware.o11n.model.license;

import ch.dunes.model.license.LicenseElement;
import ch.dunes.util.ServerModeCheckerException;
import ch.dunes.util.TimeHelper;

import com.vmware.o11n.model.license.jdbc.DBLicenseWarden;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class Neo {
    
    private static final Logger log = LoggerFactory.getLogger(Neo.class);

    /**
     * Assigned once in the constructor; it supplies every license read by checkLicense and
     * getServerValidLicenses.
     */
    private DBLicenseWarden jdbcLicenseWarden = null;
    
    /**
     * Creates a new instance of the VMO server license manager.
     * 
     * @throws ch.dunes.util.ServerModeCheckerException
     */
    public Neo(DBLicenseWarden aWarden) throws ServerModeCheckerException {
        try {
        	jdbcLicenseWarden = aWarden;
        } catch (Exception ex) {
            log.error("Unable to retrieve JdbcLicenseWarden", ex);
            throw new ServerModeCheckerException("Unable to retrieve the VMO server license");
        }
    }
    
    /**
     * Verifies the current jdbc provided VMO server license.
     * 
     * @throws ch.dunes.util.ServerModeCheckerException
     */
    public void checkLicense() throws ServerModeCheckerException {
    	boolean isValid = false;
        String licenseType = "VMO server";
        Collection<LicenseElement> col = jdbcLicenseWarden.getLicenseElementsForTarget(licenseType);
               
        // Returns false only when licenses exist but none has version 3 and a current period;
        // missing licenses throw inside the helper.
        isValid = checkAllLicensesValidity(col);
        if (!isValid) {        	
            throw new ServerModeCheckerException("VMO server license has no valid activation period");
        }
    }
    
    /**
     * Returns the valid {@link java.util.Set} of all licensed server types.
     * 
     * @throws ch.dunes.util.ServerModeCheckerException
     */
	public Set<String> getLicensedServerTypes() throws ServerModeCheckerException {

        Set<String> serverTypes = new HashSet<String>();
    	Collection<Properties> licenses = getServerValidLicenses();
    	for (Properties license: licenses) {
    		String serverType = license.getProperty("type");
    		if (serverType != null) {
    			serverTypes.add(serverType);
    		}
    	}
    	
    	return serverTypes;
	}
	
	/**
	 * Checks whether at least one of the licenses has a valid version and
	 * validity period.
	 * 
	 * @param col
	 * @throws ch.dunes.util.ServerModeCheckerException
	 */
	private boolean checkAllLicensesValidity(Collection<LicenseElement> col) throws ServerModeCheckerException {
        // A null or empty collection throws at once. Any license that fails to decode aborts the
        // whole loop with an exception instead of being skipped.
        if ((col != null) && (!col.isEmpty())) {
	        for (LicenseElement lic : col) {
            	try {
	                GenericLicenseManager licManager = new GenericLicenseManager();
	                licManager.initWithBase64EncryptedData(lic.getLicenseString());
                	Properties licProperties = licManager.getProperties();		                	
                	
                	boolean isValid = false;
                	
            		// A license failing either test is skipped, and the first license that passes
            		// both ends the search with true.
            		isValid = isVersionValid(licProperties);
                	if (!isValid) { 
                		continue;
                	}
                	
                	isValid = isValidityPeriodValid(licProperties);
                	if (!isValid) { 
                		continue;
                	}
                	
                	// Matched: Current date / version is not expired or wrong
                	return true;
	            } catch (ServerModeCheckerException licEx) {
	                throw licEx;
	            } catch (Exception ex) {
	                log.error("Unable to decode the VMO server license(s)", ex);
	                throw new ServerModeCheckerException("Unable to decode the VMO server license(s)");
	            }
	        }
        } else {
            throw new ServerModeCheckerException("No VMO server license found");
        }
        
        return false;
	}
	
	/**
	 * Checks that the current date is between this license validity 
	 * start date and end date.
	 * 
	 * @param licProps
	 * @throws ch.dunes.util.ServerModeCheckerException
	 */
	private boolean isValidityPeriodValid(Properties licProps) throws ServerModeCheckerException {
        // A missing or unparseable start date makes the license invalid, whatever its end date or
        // duration says.
        Date licValidityStartDate = null;
        Date licValidityEndDate = null;
        
        String licValidityStartDateStr = licProps.getProperty("validityStartDate");
        if (licValidityStartDateStr != null) {
        	licValidityStartDate = TimeHelper.dateFromString(licValidityStartDateStr);
            if(licValidityStartDate == null) {
            	log.warn("Unable to get VMO server validity start period license entry (bad date format)");
                return false;
            }
        } else {
        	log.warn("Unable to get VMO server validity start period license entry");
        	return false;
        }
        
        // A duration takes precedence over an end date. It is parsed as a double and truncated, so
        // "12.9" gives 12 months. Calendar month addition clamps the day, so a start on the 31st
        // plus 1 month lands on the last day of a shorter month.
        String licValidityDurationStr = licProps.getProperty("validityDuration");
        if (licValidityDurationStr != null) {
        	int months = -1;
        	try {
 				months = (int) Double.parseDouble(licValidityDurationStr);
			} catch (NumberFormatException ex) {
                log.warn("Unable to get VMO server validity duration license entry (bad number format: '"+licValidityDurationStr+"')");
                log.debug("Unable to get VMO server validity duration license entry", ex);
                return false;
			}

            Calendar cal = Calendar.getInstance();
            cal.setTime(licValidityStartDate);
            cal.add(Calendar.MONTH, months);
            licValidityEndDate = cal.getTime();
        } else {
        	String licValidityEndDateStr = licProps.getProperty("validityEndDate");
	        if (licValidityEndDateStr != null) {
	        	licValidityEndDate = TimeHelper.dateFromString(licValidityEndDateStr);
	            if(licValidityEndDate == null) {
	            	log.warn("Unable to get VMO server validity end period license entry (bad date format)");
	                return false;
	            }
	        } else {
	        	log.warn("Unable to get VMO server validity end period / duration license entry");
	        	return false;
	        }
        }
        
        Date currentDate = new Date();
        // Both bounds are strict, so the exact start or end instant counts as invalid.
        if (currentDate.before(licValidityEndDate) && (currentDate.after(licValidityStartDate))) {
            log.debug("Validity from '"+licValidityStartDate+"' - to '"+licValidityEndDate+"' -> valid license");
	        return true;
        } else {
            log.debug("Validity from '"+licValidityStartDate+"' - to '"+licValidityEndDate+"' -> invalid license");
	        return false;
        }
	}
	
	/**
	 * Checks that the license version is 3.
	 * 
	 * @param licProps
	 */
	private boolean isVersionValid(Properties licProps) {
        // The value is parsed as a double and truncated, so "3.7" counts as version 3, while "4"
        // or a missing entry is rejected.
        String licVersionStr = licProps.getProperty("version");
        if (licVersionStr != null) {
        	int licVersion = -1;
        	try {
        		licVersion = (int) Double.parseDouble(licVersionStr);
        		
                return (licVersion == 3);
			} catch(NumberFormatException ex) {
	        	licVersion = -1;
	            log.warn("Unable to get VMO server version license entry (bad number format: '"+licVersionStr+"')");
	        	return false;
			}
        } else {
        	log.warn("Unable to get VMO server version license entry");
        	return false;
        }
	}

	/**
	 * Validates that the license validity period is valid.
	 * 
	 * @param lic
	 * @throws ch.dunes.util.ServerModeCheckerException
	 */
	private boolean isLicenseValidityPeriodValid(LicenseElement lic) throws ServerModeCheckerException {
		try {
            GenericLicenseManager licManager = new GenericLicenseManager();
            licManager.initWithBase64EncryptedData(lic.getLicenseString());
        	Properties licProperties = licManager.getProperties();		                	
        	
        	boolean isValid = false;
        	isValid = isValidityPeriodValid(licProperties);
        	if (isValid) { 
        		return true;
        	}
        	
        	return false;
	    } catch (ServerModeCheckerException licEx) {
	        throw licEx;
	    } catch (Exception ex) {
	        log.warn("Unable to decode the VMO server license (Reason: "+ex.getMessage()+")");
	        log.debug("Unable to decode the VMO server license", ex);
	        throw new ServerModeCheckerException("Unable to decode the VMO server license");
	    }
	}
	
	/**
	 * Performs the same decoding as the validity checks and returns the properties unchecked.
	 */
	private Properties decodeLicenseElement(LicenseElement lic) throws ServerModeCheckerException {
		try {
            GenericLicenseManager licManager = new GenericLicenseManager();
            licManager.initWithBase64EncryptedData(lic.getLicenseString());
        	Properties licProperties = licManager.getProperties();		                	
        	return licProperties;
	    } catch (ServerModeCheckerException licEx) {
	        throw licEx;
	    } catch (Exception ex) {
	        log.warn("Unable to decode the VMO server license (Reason: "+ex.getMessage()+")");
	        log.debug("Unable to decode the VMO server license", ex);
	        throw new ServerModeCheckerException("Unable to decode the VMO server license");
	    }
	}
	
	/**
	 * Returns all the valid licenses for the VMO server.
	 * 
	 * @throws ch.dunes.util.ServerModeCheckerException
	 */
	private Collection<Properties> getServerValidLicenses() throws ServerModeCheckerException {
		// Licenses with an invalid period are silently left out, and each kept license is decoded
		// twice. A null result from the warden gives an empty collection, so
		// getLicensedServerTypes then returns an empty set without throwing.
		Vector<Properties> retLicenses = new Vector<Properties>();
		String licenseType = "VMO server";
		
		Collection<LicenseElement> licItems = jdbcLicenseWarden.getLicenseElementsForTarget(licenseType);
		if (licItems != null) {
			for (LicenseElement licItem : licItems) {
				if (isLicenseValidityPeriodValid(licItem)) {
					retLicenses.add(decodeLicenseElement(licItem));
				}
			}
		}
		
		return retLicenses;
		
    }
	
}
