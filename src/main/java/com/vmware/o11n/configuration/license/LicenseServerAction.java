/*
 * Serves the server-license page, where the server license comes from one of three sources: a
 * vCenter Server connection, a serial entered manually into the database, or the License Service.
 * prepare loads the "licenses" entry, rereads its settings from the license XML file and reads the
 * server licenses. input picks which mode to show. vcLicenseSave, cisLicenseSave and
 * manualLicenseSave each set the vcLicense and cisLicense flags for their source and write them
 * with saveLicensesToXml, and remove deletes one table row. Serial checking for the manual mode
 * goes through one LicenseChecker held in a static field, which every instance of the action
 * shares.
 */
package com.vmware.o11n.configuration.license;

import ch.dunes.model.license.LicenseElement;
import ch.dunes.util.ServerModeCheckerException;
import ch.dunes.util.jdbc.DatasourceConnectionFromXmlFile;
import ch.dunes.util.jdbc.DatasourceConnectionUtil;
import ch.dunes.util.jdbc.DatasourceInformation;
import ch.dunes.vso.configuration.web.commons.BaseAction;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.ConfigurationUtils;
import ch.dunes.vso.configuration.web.commons.Message;
import ch.dunes.vso.configuration.web.commons.VSOConfiguration;
import ch.dunes.vso.configuration.web.commons.ValidationElement;

import com.opensymphony.xwork2.ModelDriven;
import com.vmware.o11n.licensing.DLFException;
import com.vmware.o11n.licensing.LicensingFactory;
import com.vmware.o11n.licensing.SerialNumException;
import com.vmware.o11n.licensing.SerialNumberChecker;
import com.vmware.o11n.model.license.jdbc.JdbcLicenseWarden;
import com.vmware.o11n.service.licensecheck.vc.LicenseHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server license configuration action
 */
public class LicenseServerAction extends BaseAction implements ModelDriven<Config_License> {

    /**
     * The Logger used for logging
     */
    private static Logger log = LoggerFactory.getLogger(LicenseServerAction.class);

    /**
     * Shared LicenseChecker instance
     */
    private static LicenseChecker checker = new LicenseChecker();

    /**
     * The generated ID for this class.
     */
    private static final long serialVersionUID = 1L;

    // the validation errors of the license entry.
    private List<ValidationElement> validationErrors = null;

    // the license configuration element.
    private Config_License cl;

    // the configuration entry to which the current configuration element is
    // assigned.
    private ConfigurationEntry ce;

    // dependency errors.
    private List<ConfigurationEntry> dependencyErrors;

    // the type of the license
    private HashMap<Integer, String> licenseType;

    // the mode of entering the license - vCenter Server license (1),
    // manual entry (2) or License Service (3); -99 when not chosen yet
    private int licenseMode = -99;

    // the license elements - items in the table of licenses.
    private List<LicenseElement> licenseElements;

    // the index of the row from which the current license will be removed.
    private int rowIndex = -99;

    // constants for location of license information
    private static int VC_LICENSE_MODE = 1;
    private static int DB_LICENSE_MODE = 2;
    private static int CIS_LICENSE_MODE = 3;

    // the description of the current license
    private String licenseDescription;

    /**
     * {@inheritDoc}
     */
    @Override
    public void prepare() throws Exception {
        // The tab and template are set before the embedded-database return, so this page renders
        // in both cases.
        super.prepare();
        log.debug("Executing LicenseServerAction: prepare method");
        setSelectedTabName("serverLicense");
        setTemplatePath("/WEB-INF/pages/license", "server_license.jsp");
        // These are the labels for the mode choice on the page, keyed by the same numbers
        // licenseMode takes.
        licenseType = new HashMap<Integer, String>();
        licenseType.put(VC_LICENSE_MODE, "Use vCenter Server license");
        licenseType.put(DB_LICENSE_MODE, "Add vCenter Server license manually");
        licenseType.put(CIS_LICENSE_MODE, "Use License Service");
        VSOConfiguration vc = getConfig();
        ce = vc.getConfigurationEntry("licenses");
        cl = (Config_License) ce.getConfigElement();
        // The settings are reread from the XML file that the save methods write, before input
        // consults isVcLicense and isCisLicense.
        cl.loadLicensesFromXmlFile();
        cl.setLoaded(false);
        // With the embedded database, all three lists are empty rather than null, so input and the
        // page can call size() on them.
        if (isEmbeddedDatabaseSelected()) {
            // if embedded database is selected, do nothing.
            validationErrors = new ArrayList<ValidationElement>();
            dependencyErrors = new ArrayList<ConfigurationEntry>();
            licenseElements = new ArrayList<LicenseElement>();
            return;
        }
        licenseElements = cl.getServerLicense();
        setLicenseElements(licenseElements);
    }

    @Override
    public String input() {
        log.debug("Executing LicenseServerAction: input method");
        // The default is VC mode when three things hold: no license XML file exists, the server
        // license table is empty, and no mode came with the request.
        if (!(new File(ConfigurationUtils.getLicenseXml()).exists()) && (licenseElements.size() == 0)
                && licenseMode == -99) {
            setLicenseMode(VC_LICENSE_MODE);
        }
        // Add the suitable text according what the user has chosen.
        if ((licenseMode == -99 && cl.isVcLicense())
                || (licenseMode == VC_LICENSE_MODE)) {
            setLicenseMode(VC_LICENSE_MODE);
            // With a stored URL, the description is fetched through LicenseHelper. A
            // ServerModeCheckerException is only logged, which leaves licenseDescription unset.
            if ((cl.getUrl() != null) && (cl.getUrl().length() > 0)) {
                try {
                    LicenseHelper licenseHelper = new LicenseHelper();
                    String licenseDesc = licenseHelper.getLicenseDescription();
                    setLicenseDescription(licenseDesc);
                } catch (ServerModeCheckerException e) {
                    log.info(" ServerModeCheckerException" + e.getMessage());
                }
            } else {
                // if no connection information is present, set default connection
                // details
                cl.setHost(null);
                // With no stored URL, the form gets defaults: port 443, a secure channel and path
                // /sdk, with host, user and password cleared.
                cl.setPort("443");
                cl.setSecureChannel(true);
                cl.setPath("/sdk");
                cl.setUsername(null);
                cl.setPassword(null);

            }

        } else if ((licenseMode == -99 && cl.isCisLicense()) || (licenseMode == CIS_LICENSE_MODE)) {
            setLicenseMode(CIS_LICENSE_MODE);
            try {
                LicenseHelper licenseHelper = new LicenseHelper();
                String licenseDesc = licenseHelper.getLicenseDescription();
                setLicenseDescription(licenseDesc);
            } catch (ServerModeCheckerException e) {
                log.info(" ServerModeCheckerException" + e.getMessage());
            }

        } else {
            setLicenseMode(DB_LICENSE_MODE);
            // Only the manual mode checks dependencies; unmet ones switch to depends.jsp and
            // return "depends" before the serial and owner are cleared.
            dependencyErrors = checkDependencies(ce);
            if (dependencyErrors.size() > 0) {
                setTemplatePath("/WEB-INF/pages", "depends.jsp");
                return "depends";
            }
        }

        // The serial and owner are cleared so the manual entry form opens blank.
        cl.setSerialNum(null);
        cl.setOwner(null);

        // With the embedded database, validation is skipped and an empty list is returned for the
        // page.
        if (isEmbeddedDatabaseSelected()) {
            validationErrors = new ArrayList<ValidationElement>();
            return SUCCESS;
        }

        validationErrors = cl.validateConfiguration(ce);
        return SUCCESS;
    }

    /**
     * Saves the vCenter mode. The flags are written to XML before validation, so they stay saved
     * even when validation then fails.
     */
    public String vcLicenseSave() throws Exception {
        log.debug("Executing LicenseServerAction: vcLicenseSave method");
        if (isEmbeddedDatabaseSelected()) {
            addMessage(Message.ERROR, getText("license.change.error.running"));
            return ERROR;
        }
        // A false result means the URL did not parse; the action then stops with ERROR before any
        // flag changes.
        boolean validURL = cl.updateUrlField();
        if (validURL == false) {
            addMessage(Message.ERROR, getText("error.malformed.url") + " " + cl.getUrl());
            return ERROR;
        }
        cl.setVcLicense(true);
        cl.setCisLicense(false);
        cl.saveLicensesToXml();
        validationErrors = cl.validateConfiguration(ce);
        if (validationErrors.size() > 0) {
            addMessage(Message.ERROR, getText("license.save.failure"));
        } else {
            // On success, the first row of the server license table (read in prepare) is removed
            // from the database. A removal failure adds an error, yet the success notice still
            // follows.
            if (licenseElements.size() > 0) {
                LicenseElement licenseElement = licenseElements.get(0);
                try {
                    cl.removeSelectedLicense(licenseElement);
                } catch (Exception ex) {
                    addMessage(Message.ERROR, getText("license.remove.fail") + ex.getMessage());
                    log.info("Failed to remove DB server license while saving VC license");
                }
            }
            addMessage(Message.NOTICE, getText("license.save.success"));
        }
        return SUCCESS;
    }

    /**
     * Saves the License Service mode by setting only the two flags. Unlike the other two saves, it
     * makes no embedded-database check and leaves any database server license in place.
     */
    public String cisLicenseSave() throws Exception {
        cl.setVcLicense(false);
        cl.setCisLicense(true);
        cl.saveLicensesToXml();
        validationErrors = cl.validateConfiguration(ce);
        if (validationErrors.size() > 0) {
            addMessage(Message.ERROR, getText("license.save.failure"));
        } else {
            addMessage(Message.NOTICE, getText("license.save.success"));
        }
        return SUCCESS;
    }

    public String manualLicenseSave() throws Exception {
        LicensingFactory factory = LicensingFactory.getInstance();
        // This local SerialNumberChecker shadows the static LicenseChecker field named checker
        // inside this method; checkSerialNumber still uses the static one.
        SerialNumberChecker checker = factory.getSerialNumberChecker();
        log.debug("Executing LicenseServerAction: manualLicenseSave method");
        if (isEmbeddedDatabaseSelected()) {
            addMessage(Message.ERROR, getText("license.change.error.embedded.db"));
            return ERROR;
        }
        // The owner limit of 30 characters applies even when no serial is given.
        if (cl.getOwner().length() > 30) {
            addMessage(Message.ERROR, getText("license.error.owner"));
            return ERROR;
        }
        // A blank serial, such as "   ", which trims to length 0, skips all database work and only
        // records the manual mode below.
        if (cl.getSerialNum().trim().length() > 0) {
            DatasourceConnectionFromXmlFile dsConnection = null;
            // Each step adds its own user message and throws into the single catch, which returns
            // ERROR, so the flags are not saved when adding the license fails.
            try {
                DatasourceInformation dsInfo = null;
                try {
                    dsInfo = DatasourceConnectionUtil.getDatasourceInformation();
                } catch (IOException e) {
                    addMessage(Message.ERROR, getText("license.save.error") + ": " + e.getMessage());
                    throw new Exception(e);
                }

                dsConnection = new DatasourceConnectionFromXmlFile(dsInfo);
                try {
                    // The connection is opened only to prove the database is reachable before the
                    // serial is checked.
                    dsConnection.getConnection();
                } catch (Exception e) {
                    addMessage(Message.ERROR, getText("license.save.error") + ": " + e.getMessage());
                    throw new Exception(e);
                }
                JdbcLicenseWarden licenseWarden = new JdbcLicenseWarden(dsConnection);

                LicenseElement licElement;

                // The syntax and decode checks use the formatted serial, while the shared checker
                // receives cl.getSerialNum() as entered.
                String serialNum = checker.formatSerial(cl.getSerialNum());
                // Check serial number
                if (!checker.checkSerialNumberSyntax(serialNum)) {
                    addMessage(Message.ERROR, getText("license.save.error") + ": "
                            + getText("license.save.error.serial.format"));
                    throw new SerialNumException("Invalid Serial Number Format " + cl.getSerialNum());
                }
                try {
                    // The decoded value is discarded; only whether it throws matters.
                    checker.serialDecode(serialNum);
                } catch (SerialNumException e) {

                    addMessage(Message.ERROR, getText("license.save.error") + ": "
                            + getText("license.save.error.serial.format") + " " + e.getMessage());
                    throw new SerialNumException("Invalid Serial Number Format " + cl.getSerialNum());
                }

                try {
                    // Any DLFException from the shared checker is reported to the user as an
                    // expired license.
                    licElement = checkSerialNumber(licenseWarden);
                } catch (DLFException e) {
                    addMessage(Message.ERROR, getText("license.save.error") + ": "
                            + getText("license.save.error.expired"));
                    throw new Exception("License has expired " + cl.getSerialNum());
                }
                if (licElement == null) {
                    addMessage(Message.ERROR, getText("license.save.error") + ": "
                            + getText("license.save.error.serial") + " " + cl.getSerialNum());
                    throw new Exception("Invalid serial number " + cl.getSerialNum());
                }
                // A false return from the insert becomes a database error and ends in ERROR.
                boolean result = licenseWarden.insertLicenseElement(licElement);
                if (result == false) {
                    addMessage(Message.ERROR, getText("license.save.error") + ": "
                            + getText("license.save.error.db"));
                    throw new SerialNumException("Database error: impossible to add this license."
                            + cl.getSerialNum());
                }
            } catch (Exception e) {
                log.error(getText("license.save.error") + ": " + e.getMessage());
                return ERROR;
            } finally {
                if (dsConnection != null) {
                    dsConnection.close();
                }
            }
        }

        // This is reached after a successful insert or a blank serial; clearing both flags records
        // the manual database mode in the XML file.
        cl.setVcLicense(false);
        cl.setCisLicense(false);
        cl.saveLicensesToXml();
        validationErrors = cl.validateConfiguration(ce);
        if (validationErrors.size() > 0) {
            addMessage(Message.ERROR, getText("license.save.failure"));
        } else {
            addMessage(Message.NOTICE, getText("license.save.success"));
            cl.setLoaded(false);
            // On a clean validation, the table is reread so the new license appears.
            licenseElements = cl.getServerLicense();
            setLicenseElements(licenseElements);
        }
        return SUCCESS;
    }

    /**
     * Remove the selected server license from the database.
     * 
     * @return the string success anyway after the method has ended.
     * @throws Exception If the operation is not successful.
     */
    public String remove() throws Exception {
        log.debug("Executing LicenseRemoveAction");
        // As with the save methods, nothing can be removed while the embedded database is
        // selected.
        if (isEmbeddedDatabaseSelected()) {
            addMessage(Message.ERROR, getText("license.remove.error.embedded.db"));
            return ERROR;
        }
        if (rowIndex >= 0) {
            // rowIndex is applied to a fresh read of the server licenses, so it must match the
            // order the page showed. A failed removal adds an error, but the method still returns
            // SUCCESS.
            licenseElements = cl.getServerLicense();
            LicenseElement licenseElement = licenseElements.get(rowIndex);

            try {
                cl.removeSelectedLicense(licenseElement);
                addMessage(Message.NOTICE, getText("license.remove.success"));
                cl.setLoaded(false);
                licenseElements = cl.getServerLicense();
                setLicenseElements(licenseElements);
            } catch (Exception ex) {
                addMessage(Message.ERROR, getText("license.remove.fail") + ex.getMessage());
            }
        }

        return SUCCESS;
    }

    private LicenseElement checkSerialNumber(JdbcLicenseWarden licenseWarden) throws DLFException {
        // Delegates to the static shared LicenseChecker, passing the serial as entered, the owner
        // and the open warden.
        return checker.checkSerial(cl.getSerialNum(), cl.getOwner(), licenseWarden);
    }

    // /////
    // ///// Getters and Setters
    // ///// Do not place code below.
    // /////

    @Override
    public Config_License getModel() {
        return cl;
    }

    public List<ValidationElement> getValidationErrors() {
        return validationErrors;
    }

    public void setValidationErrors(List<ValidationElement> validationErrors) {
        this.validationErrors = validationErrors;
    }

    public int getValidationErrorsSize() {
        // Reads validationErrors directly, so it relies on prepare, input or a save method having
        // set it.
        return this.validationErrors.size();
    }

    public List<ConfigurationEntry> getDependencyErrors() {
        return dependencyErrors;
    }

    public void setDependencyErrors(Vector<ConfigurationEntry> dependencyErrors) {
        this.dependencyErrors = dependencyErrors;
    }

    public HashMap<Integer, String> getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(HashMap<Integer, String> licenseType) {
        this.licenseType = licenseType;
    }

    /**
     * Stays -99 until the request or input sets it; input treats -99 as "choose from the saved
     * flags".
     */
    public int getLicenseMode() {
        return licenseMode;
    }

    public void setLicenseMode(int licenseMode) {
        this.licenseMode = licenseMode;
    }

    public List<LicenseElement> getLicenseElements() {
        return licenseElements;
    }

    public void setLicenseElements(List<LicenseElement> licenseElements) {
        this.licenseElements = licenseElements;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public String getLicenseDescription() {
        return licenseDescription;
    }

    public void setLicenseDescription(String licenseDescription) {
        this.licenseDescription = licenseDescription;
    }
}
