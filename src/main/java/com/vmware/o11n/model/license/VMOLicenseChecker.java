/*
 * Validates a serial number through the LicensingFactory checker and derives the server mode from
 * the resulting attributes. checkSerial reads a persisted state string from a stamp file under the
 * install path and hands it to the factory checker, together with a DLF factory for the configured
 * folder. When the checker reports itself dirty, its new state is written back to the file. An
 * expired or soon-expiring license only logs warnings. Both public methods run checkSerial and
 * then the mode check, which throws on null attributes and otherwise returns SERVER or PLAYER.
 */
package com.vmware.o11n.model.license;

import ch.dunes.model.annotation.VSOServerMode;
import ch.dunes.util.VSOPathConstants;

import com.vmware.o11n.licensing.DLFException;
import com.vmware.o11n.licensing.IDLFFactory;
import com.vmware.o11n.licensing.ILicenseChecker;
import com.vmware.o11n.licensing.LicenseAttributes;
import com.vmware.o11n.licensing.LicensingFactory;
import com.vmware.o11n.licensing.SerialNumException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VMOLicenseChecker {
	private static final Logger log = LoggerFactory.getLogger(VMOLicenseChecker.class.getName());

	/**
	 * 24 * 60 * 60 * 1000 milliseconds, used to step through the seven-day warning window.
	 */
	private static final long DAY_MILLIS = 86400000;

	private String dlfPath = "";
	
	//path segments of the file that stores the license stamp
	private static final int[][] elements = {{97,112,112,45,115,101,114,118,101,114},{99,111,110,102},{106,46,115,116,97,109,112}};

	private final String VC_LICENSE_EDITION_STANDARD = "vc";
	private final String VC_LICENSE_EDITION_EXPRESS = "vcExpress";
	private final String VC_LICENSE_EDITION_ESSENTIALS = "vcEssentials";

	public VMOLicenseChecker(String dlfPath){
		this.dlfPath = dlfPath;		
	}
	
	/** 
	 * Checks the serial number and retrieves the vco server mode from its license
	 * @param serialNum
	 * @throws DLFException
	 * @throws SerialNumException
	 */
	public VSOServerMode getServerTypeFromLicense(String serialNum) throws DLFException, SerialNumException{
		LicenseAttributes licenseAttr = checkSerial(serialNum);
		return getServerTypeFromLicenseAttributes(licenseAttr);
	}
	
	public LicenseAttributes checkLicense(String serialNum) throws DLFException, SerialNumException{
		LicenseAttributes licenseAttr = checkSerial(serialNum);
		
		// The result is discarded; the call serves to reject null attributes with
		// SerialNumException.
		getServerTypeFromLicenseAttributes(licenseAttr);
		return licenseAttr;
	}
	
	private LicenseAttributes checkSerial(String serialNum) throws DLFException, SerialNumException{
		
		LicensingFactory licensingFactory = LicensingFactory.getInstance();
		ILicenseChecker licenseChecker = licensingFactory.getLicenseChecker(
				getStamp());
		
		IDLFFactory dlFactory = LicensingFactory.getInstance().getDlfFactory(dlfPath);
	    LicenseAttributes licenseAttr =   licenseChecker.checkSerial(serialNum, dlFactory);
	    // The checker's changed state is saved right after the check, so the next call to getStamp
	    // reads the updated value.
	    if (licenseChecker.isDirty()){
			setStamp(licenseChecker.getState());
		}
	    		    
		/** 
		 *  we allow the serial to expire, but will have a warning in the log
		 */
		if ( licenseAttr.getExpirationDate() != null) {
      	  long now = System.currentTimeMillis();
      	  long expirationTime = licenseAttr.getExpirationDate().getTimeInMillis();
      	  if ( now >= expirationTime) {
      		final String msg = "****************************\n"
      			+ "vRO license has expired!!!\n"
      			+ "****************************";
      		  log.warn(msg);
      		  log.warn(msg);
      		  log.warn(msg);
      	  } 
      	  for ( int i = 1; i < 8; i++) 
      		  if ( now + i * DAY_MILLIS >= expirationTime) {
      			  log.warn("vCO license will expire in " + i + " days!");
      			  break;
      		  }
		}		   
        return licenseAttr;
		
	}

	private VSOServerMode getServerTypeFromLicenseAttributes( LicenseAttributes licenseAttr) throws SerialNumException{
		
		// Null attributes are the only case that makes this method throw.
		if (licenseAttr == null){
			throw new SerialNumException("Invalid License for VMO-Server: invalid VC License");
		}
		
		HashMap<String,String> extendedAttributes =  licenseAttr.getExtendedAttributes();
		if (extendedAttributes != null){
			String enableValuesString = extendedAttributes.get("enable");
			if (enableValuesString != null){
				String[] enableValues = enableValuesString.split(",");
				
				// Both woe and vac map to SERVER, so the two loops amount to one membership test.
				// Entries must match exactly, without trimming, and anything else gives PLAYER.
				for (int i = 0; i < enableValues.length; i++){
					if (enableValues[i].equals("woe")) { 
						return VSOServerMode.SERVER;
					}
				}
				for (int i = 0; i < enableValues.length; i++){
					if (enableValues[i].equals("vac")) { 
						return VSOServerMode.SERVER;
					}			
				}
			}
		}
			
	    return VSOServerMode.PLAYER;

	}
	

	
	
	
	/**
	 * Returns null when the stamp file does not exist, and that null is passed on to
	 * getLicenseChecker. The file is read whole in chunks of 4096 characters, and read errors
	 * become RuntimeException.
	 */
	private String getStamp() {
        String result = null;
        File file = new File( initStamp());
        if (file.exists()) {
            try {
            	char[] chr = new char[4096];
                StringBuffer buffer = new StringBuffer();
                FileReader reader = new FileReader(file);
                try {
                    int len;
                    while ((len = reader.read(chr)) > 0) {
                        buffer.append(chr, 0, len);
                    }
                } finally {
                    reader.close();
                }
                result =buffer.toString();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            
        }
        return result;
    }
	
	/**
	 * Replaces the whole file content with the new state; a write failure becomes
	 * RuntimeException, while a failure to close is ignored.
	 */
	private void setStamp(String state) {
        File file = new File( initStamp());
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(file));
            writer.write(state);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                // ignored
            }
        }
    }

    /**
     * Appends each row of elements to the install path as one character per number, with '/'
     * before each row, so the stamp file lies three path levels below the install directory.
     */
    private String initStamp() {
    	StringBuilder sb = new StringBuilder();
        sb.append(VSOPathConstants.getInstallPath());
        for (int i = 0; i < elements.length; i++) {
            sb.append('/');
            for (int j = 0; j < elements[i].length; j++) {
                sb.append((char)elements[i][j]);
            }
        }
        return sb.toString();
    }

	
}
