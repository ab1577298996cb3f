/*
 * Installs a licence record into the configured database during post-install, either from a serial
 * number or, when the key is "-", as a built-in evaluation entry. configure derives an owner name
 * from the Customer_information property and opens the datasource. It then checks the formatted
 * serial's syntax and decodability, asks LicenseChecker for the matching licence element and
 * inserts it with that owner through a JDBC licence warden. The installDemoUser overloads write
 * the fixed evaluation entry either through a warden or by a direct SQL insert on a raw
 * connection. Failures are logged and reported as false rather than thrown.
 */
package com.vmware.o11n.configuration.postinstaller.license;

import ch.dunes.model.license.LicenseElement;
import ch.dunes.util.jdbc.DatasourceConnectionFromXmlFile;
import ch.dunes.util.jdbc.DatasourceConnectionUtil;
import ch.dunes.util.jdbc.DatasourceInformation;

import com.vmware.o11n.configuration.license.LicenseChecker;
import com.vmware.o11n.configuration.postinstaller.I_Configurator;
import com.vmware.o11n.configuration.postinstaller.I_Properties;
import com.vmware.o11n.licensing.DLFException;
import com.vmware.o11n.licensing.LicensingFactory;
import com.vmware.o11n.licensing.SerialNumException;
import com.vmware.o11n.licensing.SerialNumberChecker;
import com.vmware.o11n.model.license.jdbc.DBLicenseWarden;
import com.vmware.o11n.model.license.jdbc.JdbcLicenseWarden;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseConfiguration implements I_Configurator {

	private static Logger log = LoggerFactory.getLogger(LicenseConfiguration.class);
	/**
	 * Used for the licence lookup in step 2; the local SerialNumberChecker variable is also named
	 * checker, hence this.checker there.
	 */
	private LicenseChecker checker = new LicenseChecker();

	@Override
	public boolean configure(I_Properties prop) {

		// owner is the customer name
		String customerInfo = prop.getProperty("Customer_information");
		// Defaults to "Customer" when the property is absent. The value is split on '#' and the
		// first part is used unless a non-empty second part exists: "abc#def" gives "def", while
		// "abc#" gives "abc". The result is then cut to its first 30 characters.
		String owner = "Customer";
		if (customerInfo != null) {
			String[] info = customerInfo.split("#");
			owner = info[0];
			if (info.length > 1) {
				if (info[1].length() > 0)
					owner = info[1];
			}
		}
		if (owner.length() > 30)
			owner = owner.substring(0, 30);

		// The key is dereferenced below without a null check, so the property must be present; "-"
		// selects the evaluation entry instead of a serial.
		String cl = prop.getProperty("VC_License_key");
		DatasourceInformation dsInfo = null;
		try {
			dsInfo = DatasourceConnectionUtil.getDatasourceInformation();
		} catch (IOException e) {
			log.error(e.getMessage(), e);
			return false;
		}
		DatasourceConnectionFromXmlFile dsConnection = new DatasourceConnectionFromXmlFile(dsInfo);

		// The evaluation path opens and closes its own connection and skips the serial checks and
		// the finally block below.
		if (cl.equals("-"))
			return installDemoUser(dsConnection, owner);

		try {

			try {
				// Opened first so that an unreachable database fails with false before any serial
				// checks; the finally block closes it.
				dsConnection.getConnection();
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				return false;
			}
			JdbcLicenseWarden licenseWarden = new JdbcLicenseWarden(dsConnection);

			// 1. check the format of the serial number
			SerialNumberChecker checker = LicensingFactory.getInstance().getSerialNumberChecker();
			// * we change the format to the correct one
			String serialNum = checker.formatSerial(cl);
			// A serial is rejected when its formatted form fails the syntax check or serialDecode
			// throws SerialNumException.
			if (!checker.checkSerialNumberSyntax(serialNum)) {
				log.error("Invalid serial number format " + serialNum);
				return false;
			}
			try {
				checker.serialDecode(serialNum);
			} catch (SerialNumException e1) {
				log.error("Cannot recognize the serial number format " + serialNum);
				return false;
			}

			if (!checker.checkSerialNumberSyntax(serialNum)) {
				log.error("Invalid serial number format " + serialNum);
				return false;
			}
			try {
				checker.serialDecode(serialNum);
			} catch (SerialNumException e1) {
				log.error("Cannot recognize the serial number format " + serialNum);
				return false;
			}

			if (!checker.checkSerialNumberSyntax(serialNum)) {
				log.error("Invalid serial number format " + serialNum);
				return false;
			}
			try {
				checker.serialDecode(serialNum);
			} catch (SerialNumException e1) {
				log.error("Cannot recognize the serial number format " + serialNum);
				return false;
			}

			// 2. check if it is valid
			LicenseElement licElement;
			try {
				// The raw key cl is looked up here, not the formatted serialNum; any DLFException
				// is logged as an expired licence.
				licElement = this.checker.checkSerial(cl, licenseWarden);
			} catch (DLFException e) {
				log.error("License has expired " + cl);
				return false;
			}
			if (licElement == null) {
				log.error("Serial number without a license entity ");
				return false;
			}
			// 3. set the owner increase the licenses
			licElement.setOwner(owner);
			// A failed insert is only logged, and configure still returns true.
			if (!licenseWarden.insertLicenseElement(licElement)) {
				log.error("Database error: impossible to add this license: " + cl);
			}
		} finally {
			dsConnection.close();
		}

		return true;
	}

	/**
	 * The stored owner field is fixed, and the caller's owner only appears in the description
	 * text; the result is whatever the insert reports.
	 */
	public static boolean installDemoUser(DBLicenseWarden warden, String owner) {
		LicenseElement element = new LicenseElement();
		element.setLicenseDescription(createDemoUserDescription(owner));
		element.setLicenseString("XXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
		element.setPluginTarget("vRealize Orchestrator Server");
		element.setOwner("VMware");
		return warden.insertLicenseElement(element);
	}

	/**
	 * Inserts one row whose id, target, owner and licence string are fixed in the SQL; only the
	 * description is bound as a parameter. Any exception is logged and turns into false.
	 */
	private static boolean installDemoUser(Connection con, String owner) {
		try {
			PreparedStatement st = con.prepareStatement(
					"insert into vmo_licenseitem " + "(id, licensetarget, licenseowner, licensestring, licensedescription )" + "values "
							+ "('01306495905955f2f45a6556b','vRealize Orchestrator Server','VMware','XXXXXXXXXXXXXXXXXXXXXXXXXXXXX',?)");

			st.setString(1, createDemoUserDescription(owner));
			st.executeUpdate();
			st.close();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return false;
		}
		return true;
	}

	/**
	 * Builds a multi-line description with a masked serial, the given owner and a 90-day
	 * evaluation term.
	 */
	private static String createDemoUserDescription(String owner) {
		String description = "Serial number : " + "XXXXX-XXXXX-XXXXX-XXXXX-XXXXX" + "\n" + "License owner : " + owner + " \n"
				+ "Target : vRealize Orchestrator Server" + " \n" + "License edition : vcEval" + " \n" + "Support : None" + " \n"
				+ "vRealize Orchestrator mode : Server" + "\n" + "Product : Evaluation Mode" + "\n" + "Expiration : " + 90 + " days" + "\n"
				+ "License type : Site";
		return description;
	}

	/**
	 * Gets a connection from the XML datasource and closes the datasource only if one was
	 * obtained. The result reflects only whether getting the connection threw, because the inner
	 * insert's boolean is not read.
	 */
	public static boolean installDemoUser(DatasourceConnectionFromXmlFile xcon, String owner) {
		Connection con = null;
		try {
			con = xcon.getConnection();
			installDemoUser(con, owner);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return false;
		} finally {
			if (con != null)
				xcon.close();
		}

		return true;
	}

}
