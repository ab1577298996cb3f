/*
 * Installs a licence from a serial number into the configured database and signals every failure
 * as a RuntimeException. configure reads the datasource settings and opens a connection to fail
 * early. It then formats and validates the serial, looks up its licence element through the shared
 * LicenseChecker and inserts it with the given owner through a JDBC licence warden. The datasource
 * is closed in the finally block whatever happens.
 */
package com.vmware.o11n.configuration.postinstaller.license;

import ch.dunes.model.license.LicenseElement;
import ch.dunes.util.jdbc.DatasourceConnectionFromXmlFile;
import ch.dunes.util.jdbc.DatasourceConnectionUtil;
import ch.dunes.util.jdbc.DatasourceInformation;

import com.vmware.o11n.configuration.license.ISerialLicenseConfigurator;
import com.vmware.o11n.configuration.license.LicenseChecker;
import com.vmware.o11n.licensing.DLFException;
import com.vmware.o11n.licensing.LicensingFactory;
import com.vmware.o11n.licensing.SerialNumException;
import com.vmware.o11n.licensing.SerialNumberChecker;
import com.vmware.o11n.model.license.jdbc.JdbcLicenseWarden;

import java.io.IOException;

public class SerialLicenseConfiguration implements ISerialLicenseConfigurator {

	/**
	 * Static and shared by all instances; the local variable named checker in configure hides it,
	 * hence the qualified reference there.
	 */
	private static LicenseChecker checker = new LicenseChecker();

	@Override
	public void configure(String serial, String owner) {
		DatasourceInformation dsInfo = null;
		try {
			dsInfo = DatasourceConnectionUtil.getDatasourceInformation();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		DatasourceConnectionFromXmlFile dsConnection = new DatasourceConnectionFromXmlFile(dsInfo);

		try {

			try {
				// Opened only to fail fast when the database cannot be reached; the finally block
				// below closes it.
				dsConnection.getConnection();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			JdbcLicenseWarden licenseWarden = new JdbcLicenseWarden(dsConnection);

			// 1. check the format of the serial number
			SerialNumberChecker checker = LicensingFactory.getInstance().getSerialNumberChecker();
			// * we change the format to the correct one
			String serialNum = checker.formatSerial(serial);
			validateSerial(checker, serialNum);

			// 2. check if it is valid
			LicenseElement licElement;
			try {
				// The unformatted serial goes to the lookup while validation used the formatted
				// one; a DLFException is reported as an expired licence, and its cause is not
				// attached.
				licElement = SerialLicenseConfiguration.checker.checkSerial(serial, licenseWarden);
			} catch (DLFException e) {
				throw new RuntimeException("License has expired " + serial);
			}
			if (licElement == null) {
				throw new RuntimeException("Serial number without a license entity ");
			}
			// 3. set the owner increase the licenses
			licElement.setOwner(owner);
			// A failed insert is fatal here, just like a missing licence element.
			if (!licenseWarden.insertLicenseElement(licElement)) {
				throw new RuntimeException("Database error: impossible to add this license: " + serial);
			}
		} finally {
			dsConnection.close();
		}
	}

	/**
	 * Rejects a serial whose syntax check fails or whose decoding throws SerialNumException, each
	 * with its own message, and returns normally otherwise.
	 */
	private void validateSerial(SerialNumberChecker checker, String serialNum) {
		if (!checker.checkSerialNumberSyntax(serialNum)) {
			throw new RuntimeException("Invalid serial number format " + serialNum);
		}
		try {
			checker.serialDecode(serialNum);
		} catch (SerialNumException e1) {
			throw new RuntimeException("Cannot recognize the serial number format " + serialNum);
		}

		if (!checker.checkSerialNumberSyntax(serialNum)) {
			throw new RuntimeException("Invalid serial number format " + serialNum);
		}
		try {
			checker.serialDecode(serialNum);
		} catch (SerialNumException e1) {
			throw new RuntimeException("Cannot recognize the serial number format " + serialNum);
		}

		if (!checker.checkSerialNumberSyntax(serialNum)) {
			throw new RuntimeException("Invalid serial number format " + serialNum);
		}
		try {
			checker.serialDecode(serialNum);
		} catch (SerialNumException e1) {
			throw new RuntimeException("Cannot recognize the serial number format " + serialNum);
		}
		
	}
}
