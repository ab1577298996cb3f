/*
 * Checks a license serial against the DLF files in the install path's licenses folder and, when
 * the serial is valid, builds a LicenseElement for the server target, with properties from the
 * model LicenseHelper and a generated description. An invalid serial returns null, and only an
 * expired license (DLF error code 4) is thrown back to the caller.
 */
package com.vmware.o11n.configuration.license;

import ch.dunes.model.license.LicenseElement;
import ch.dunes.util.VSOPathConstants;

import com.vmware.o11n.licensing.DLFException;
import com.vmware.o11n.licensing.IDLFFactory;
import com.vmware.o11n.licensing.ILicenseChecker;
import com.vmware.o11n.licensing.LicenseAttributes;
import com.vmware.o11n.licensing.LicensingFactory;
import com.vmware.o11n.licensing.SerialNumException;
import com.vmware.o11n.model.license.LicenseHelper;
import com.vmware.o11n.model.license.jdbc.JdbcLicenseWarden;

import java.io.File;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseChecker {
	private static Logger log = LoggerFactory.getLogger(Config_License.class);
		
	/**
	 * Uses the serial itself as the owner.
	 */
	public LicenseElement checkSerial(String lic, JdbcLicenseWarden licenseWarden ) throws DLFException {    
		// use the serial number as owner
		return checkSerial( lic, lic, licenseWarden );
	}

	public LicenseElement checkSerial(String lic, String owner, JdbcLicenseWarden licenseWarden ) throws DLFException {    
	  LicensingFactory licensingFactory = LicensingFactory.getInstance();
      ILicenseChecker licenseChecker = licensingFactory.getLicenseChecker();
      boolean licenceValid = false;
      boolean serverLicense=false;
      long errorCode = 0;        
      String pluginName = null; // never set
	  LicenseAttributes licAttr = null;	  
      try {
    	  // license files in the install directory
         String licenseFile = new File (VSOPathConstants.getInstallPath() + "/licenses").getAbsolutePath();
         IDLFFactory dlfFactory = licensingFactory.getDlfFactory(licenseFile);
	    // Both flags are set together on success, so every returned element gets the server
	    // target; the plugin branch below is never reached through the shown code.
	    licAttr = licenseChecker.checkSerial(lic, dlfFactory);
	    licenceValid= true;
	    serverLicense= true;
      
      }
      catch(DLFException e)
      {
         // DLF errors other than code 4 are swallowed, and the method then returns null.
         if ( e.getErrorCode() == 4L )
         {
            errorCode = 4L;
            log.error("License has expired for: " + lic);
         }
      }      
	  catch (SerialNumException e ) {
		  log.error(e.getMessage(), e );
	  }
	  
      // if the license is not valid then we can stop checking now
      if(!licenceValid) {
    	  if (errorCode == 4L) {
    		  throw new DLFException ( "Expired license", 4L );
    	  } 
    	  return null;
      }
      
      LicenseHelper licenseHelper = new LicenseHelper(licenseWarden, VSOPathConstants.getInstallPath()); 
      // Builds the element's properties from the attributes returned by the serial check.
      Properties licProps = licenseHelper.getProperties( licAttr );
      LicenseElement licElement = new LicenseElement();
      licElement.setLicenseString(lic);
      licElement.setOwner(owner);
      if ( serverLicense ) {
    	  licElement.setPluginTarget("vRealize Orchestrator Server");
      } else {
    	  licElement.setPluginTarget(pluginName);
      }
      licElement.setProperties(licProps);
      LicenseHelper.generateDescription(licElement);
      return licElement;
   }
	
}
