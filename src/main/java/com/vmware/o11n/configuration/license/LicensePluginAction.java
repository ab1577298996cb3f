/*
 * Serves the plugin-licenses page of the configuration web UI. prepare loads the shared "licenses"
 * configuration entry into ce and cl, along with its plugin list and plugin licenses. input shows
 * the form, execute adds a license, and remove deletes one table row; all three read the ce and cl
 * that prepare set. Adding a license checks dependencies and the owner length, then opens a
 * datasource connection and checks the serial's syntax and decoding. It then matches the serial
 * against the enhanced plugins and inserts the resulting LicenseElement through a
 * JdbcLicenseWarden. Failures become page messages and return ERROR, but validation problems after
 * a save still return SUCCESS.
 */
package com.vmware.o11n.configuration.license;

import ch.dunes.model.license.LicenseElement;
import ch.dunes.util.VSOPathConstants;
import ch.dunes.util.jdbc.DatasourceConnectionFromXmlFile;
import ch.dunes.util.jdbc.DatasourceConnectionUtil;
import ch.dunes.util.jdbc.DatasourceInformation;
import ch.dunes.vso.configuration.web.commons.BaseAction;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.Message;
import ch.dunes.vso.configuration.web.commons.VSOConfiguration;
import ch.dunes.vso.configuration.web.commons.ValidationElement;
import ch.dunes.vso.configuration.web.commons.plugin.config.PluginConfigurationElement;

import com.opensymphony.xwork2.ModelDriven;
import com.vmware.o11n.configuration.plugin.EnhancedPluginConfigurationElement;
import com.vmware.o11n.licensing.DLFException;
import com.vmware.o11n.licensing.IDLFFactory;
import com.vmware.o11n.licensing.ILicenseChecker;
import com.vmware.o11n.licensing.LicenseAttributes;
import com.vmware.o11n.licensing.LicensingFactory;
import com.vmware.o11n.licensing.SerialNumException;
import com.vmware.o11n.licensing.SerialNumberChecker;
import com.vmware.o11n.model.license.LicenseHelper;
import com.vmware.o11n.model.license.jdbc.JdbcLicenseWarden;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that handles the admin "plugins/licenses" operations.
 */
public class LicensePluginAction extends BaseAction implements ModelDriven<Config_License> {

    /**
     * The Logger used for logging
     */
    private static Logger log = LoggerFactory.getLogger(LicensePluginAction.class);

    /**
     * The generated ID for this class.
     */
    private static final long serialVersionUID = 1L;

    // the validation errors of the license entry.
    private List<ValidationElement> validationErrors = null;

    // the license configuration element.
    private Config_License cl;

    // the license elements - items in the table of licenses.
    private List<LicenseElement> licenseElements;

    // the configuration entry to which the current configuration element is
    // assigned.
    private ConfigurationEntry ce;

    // dependency errors.
    private List<ConfigurationEntry> dependencyErrors;

    // the index of the row from which the current license will be removed.
    private int rowIndex = -99;

    /**
     * {@inheritDoc}
     */
    @Override
    public void prepare() throws Exception {
        super.prepare();
        log.debug("Executing LicensePluginAction: prepare method");
        VSOConfiguration vc = getConfig();
        ce = vc.getConfigurationEntry("licenses");
        cl = (Config_License) ce.getConfigElement();
        // The loaded flag is cleared before every getPluginLicenses call in this class that
        // follows a change, here and after an add or remove.
        cl.setLoaded(false);
        // checkSerialNumber walks this list to find the plugin a serial belongs to, so it must be
        // set before execute runs.
        cl.setPluginList(vc.getSdkLoader().getAllConfigurationElements());
        if (isEmbeddedDatabaseSelected()) {
            // if embedded database is selected, do nothing.
            // With the embedded database no licenses are read. The lists are set empty so that the
            // page and getValidationErrorsSize() never see null.
            validationErrors = new ArrayList<ValidationElement>();
            licenseElements = new ArrayList<LicenseElement>();
            dependencyErrors = new ArrayList<ConfigurationEntry>();
            return;
        }

        // Licenses for the table are read only when an external database is in use, as is the page
        // template set below.
        licenseElements = cl.getPluginLicenses();
        setLicenseElements(licenseElements);
        setSelectedTabName("pluginLicense");
        setTemplatePath("/WEB-INF/pages/license", "plugin_license.jsp");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String input() throws Exception {
        log.debug("Executing LicensePluginAction: input method");
        // Dependencies are checked before anything else; any unmet entry swaps the template to
        // depends.jsp and returns the "depends" outcome, so the form is never shown.
        dependencyErrors = checkDependencies(ce);
        if (dependencyErrors.size() > 0) {
            setTemplatePath("/WEB-INF/pages", "depends.jsp");
            return "depends";
        }
        String result = super.input();

        if (!isEmbeddedDatabaseSelected()) {
            // With the embedded database selected, validation is skipped and validationErrors
            // stays the empty list that prepare created.
            validationErrors = cl.validateConfiguration(ce);
        }
        // Clearing the serial and owner makes the form open blank, even after an earlier
        // submission filled them.
        cl.setSerialNum(null);
        cl.setOwner(null);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    public String execute() {
        log.debug("Executing LicensePluginAction: execute method");
        assertMethodIsNotGet();
        LicensingFactory factory = LicensingFactory.getInstance();
        SerialNumberChecker checker = factory.getSerialNumberChecker();
        dependencyErrors = checkDependencies(ce);
        if (dependencyErrors.size() > 0) {
            setTemplatePath("/WEB-INF/pages", "depends.jsp");
            return "depends";
        }

        // Owner name can't be more then 30 symbols.
        if (cl.getOwner().length() > 30) {
            addMessage(Message.ERROR, getText("license.error.owner"));
            return ERROR;
        }

        // Declared outside the try so the finally block can close it whatever step fails; it stays
        // null when the failure comes before the connection object is made.
        DatasourceConnectionFromXmlFile dsConnection = null;

        // Each check inside this block adds its own user message and then throws, so the single
        // catch below ends the action with ERROR at the first failed step. Later steps, such as
        // the insert, never run after an earlier failure.
        try {

            if (isEmbeddedDatabaseSelected()) {
                addMessage(Message.ERROR, getText("license.change.error.embedded.db"));
                // The embedded database cannot hold licenses, so this throws only to reach the
                // shared catch and return ERROR.
                throw new Exception(getText("license.change.error.embedded.db"));
            }
            DatasourceInformation dsInfo = null;
            try {
                dsInfo = DatasourceConnectionUtil.getDatasourceInformation();
            } catch (IOException e) {
                addMessage(Message.ERROR, getText("license.save.error") + ": " + e.getMessage());
                throw new Exception(e);
            }

            dsConnection = new DatasourceConnectionFromXmlFile(dsInfo);
            try {
                // The returned connection is not kept here; the call only proves the database is
                // reachable before any serial checks run.
                dsConnection.getConnection();
            } catch (Exception e) {
                addMessage(Message.ERROR, getText("license.save.error") + ": " + e.getMessage());
                throw new Exception(e);
            }
            JdbcLicenseWarden licenseWarden = new JdbcLicenseWarden(dsConnection);

            LicenseElement licElement;

            // The syntax and decode checks use the formatted serial, while checkSerialNumber and
            // the stored element use cl.getSerialNum() as it was entered.
            String serialNum = checker.formatSerial(cl.getSerialNum());
            // Check serial number
            if (!checker.checkSerialNumberSyntax(serialNum)) {
                addMessage(Message.ERROR, getText("license.save.error") + ": "
                        + getText("license.save.error.serial.format"));
                throw new SerialNumException("Invalid Serial Number Format " + cl.getSerialNum());
            }
            try {
                // The decoded value is discarded; the call is made only to see whether it throws
                // SerialNumException.
                checker.serialDecode(serialNum);
            } catch (SerialNumException e) {

                addMessage(Message.ERROR, getText("license.save.error") + ": "
                        + getText("license.save.error.serial.format") + " " + e.getMessage());
                throw new SerialNumException("Invalid Serial Number Format " + cl.getSerialNum());
            }

            try {
                // checkSerialNumber throws DLFException only when a plugin reported error code 4,
                // so the message always reports an expired license.
                licElement = checkSerialNumber(licenseWarden);
            } catch (DLFException e) {
                addMessage(Message.ERROR, getText("license.save.error") + ": "
                        + getText("license.save.error.expired"));
                throw new Exception("License has expired " + cl.getSerialNum());
            }
            // A null result means no enhanced plugin accepted the serial and none reported it
            // expired.
            if (licElement == null) {
                addMessage(Message.ERROR, getText("license.save.error") + ": "
                        + getText("license.save.error.serial") + " " + cl.getSerialNum());
                throw new Exception("Invalid serial number " + cl.getSerialNum());
            }
            // A false return from the insert is reported as a database error and ends in ERROR
            // through the shared catch.
            boolean result = licenseWarden.insertLicenseElement(licElement);
            if (result == false) {
                addMessage(Message.ERROR, getText("license.save.error") + ": "
                        + getText("license.save.error.db"));
                throw new SerialNumException("Database error: impossible to add this license."
                        + cl.getSerialNum());
            }
        } catch (Exception e) {
            // The user message was already added where the failure happened, so the catch only
            // logs and returns.
            log.error(getText("license.save.error") + ": " + e.getMessage());
            return ERROR;
        } finally {
            if (dsConnection != null) {
                dsConnection.close();
            }
        }

        // Validation runs only after a successful insert; errors still return SUCCESS with a
        // failure message, while a clean result reloads the table.
        validationErrors = cl.validateConfiguration(ce);
        if (validationErrors.size() > 0) {
            addMessage(Message.ERROR, getText("license.save.failure"));

        } else {
            addMessage(Message.NOTICE, getText("license.save.success"));
            cl.setLoaded(false);
            licenseElements = cl.getPluginLicenses();
            setLicenseElements(licenseElements);
        }

        return SUCCESS;
    }

    /**
     * This method is used to check the serial number of license before saving license element.
     * In case of success, the license element is returned, otherwise - null is returned
     * 
     * @param licenseWarden The license warden used for accessing the license SQL DB.
     * @return A LicenseElement with the data of processed license key.
     * @throws DLFException if problems occur with DLF
     */
    private LicenseElement checkSerialNumber(JdbcLicenseWarden licenseWarden) throws DLFException {
        // The serial is tried against each plugin in list order, and plugins that are not
        // EnhancedPluginConfigurationElement are skipped. The first plugin whose DLF factory
        // accepts the serial wins. For example, if plugin A reports error code 4 and plugin B
        // accepts the serial, B is used. If no plugin accepts it and any reported code 4, a
        // DLFException with code 4 is thrown; otherwise null is returned.
        LicensingFactory factory = LicensingFactory.getInstance();
        ILicenseChecker licenseChecker = factory.getLicenseChecker();
        IDLFFactory iFactory = null;
        LicenseAttributes licAttr = null;
        boolean licenceValid = false;
        boolean serverLicense = false;
        long errorCode = 0;
        String pluginName = null;
        for (PluginConfigurationElement plugin : cl.getPluginList()) {
            if (!(plugin instanceof EnhancedPluginConfigurationElement)) {
                continue;
            }

            EnhancedPluginConfigurationElement p = (EnhancedPluginConfigurationElement) plugin;
            try {
                iFactory = factory.getDlfFactory(p.getValidDLFs());
                licAttr = licenseChecker.checkSerial(cl.getSerialNum(), iFactory);
                licenceValid = true;
                pluginName = plugin.getPluginName();
                break;
            } catch (DLFException e) {
                // error code 4 marks an expired license
                if (e.getErrorCode() == 4L) {
                    errorCode = 4L;
                    log.error("License has expired for: " + cl.getSerialNum());
                }
                // Other DLF error codes and any other exception are not remembered, so that plugin
                // counts as a plain non-match.
                continue;
            } catch (Exception e) {
                continue;
            }
        }

        if (licenceValid == false) {
            if (errorCode == 4L) {
                throw new DLFException("Expired license", 4L);
            }

            return null;
        }

        // The license properties are derived from the attributes returned by the accepting
        // plugin's checkSerial call.
        LicenseHelper licenseHelper = new LicenseHelper(licenseWarden, VSOPathConstants.getInstallPath());
        Properties licProps = licenseHelper.getProperties(licAttr);

        LicenseElement licElement = new LicenseElement();
        licElement.setLicenseString(cl.getSerialNum());
        licElement.setOwner(cl.getOwner());
        if (serverLicense) {
            licElement.setPluginTarget("vRealize Orchestrator Server");
        } else {
            licElement.setPluginTarget(pluginName);
        }
        licElement.setProperties(licProps);
        LicenseHelper.generateDescription(licElement);

        return licElement;
    }

    /**
     * Remove the current license from the database of selected plugin.
     * 
     * @return the string success anyway after the method has ended.
     * @throws Exception If the operation is not successful.
     */
    public String remove() throws Exception {

        // rowIndex stays at -99 unless the request sets it, so only a non-negative index removes
        // anything.
        log.debug("Executing LicenseRemoveAction");
        if (isEmbeddedDatabaseSelected()) {
            addMessage(Message.ERROR, getText("license.remove.error.embedded.db"));
            return ERROR;
        }
        if (rowIndex >= 0) {
            // The index is applied to a fresh read of the plugin licenses, so it must match the
            // order the page showed. A failed removal is reported, but the method still returns
            // SUCCESS.
            licenseElements = cl.getPluginLicenses();
            LicenseElement licenseElement = licenseElements.get(rowIndex);

            try {
                cl.removeSelectedLicense(licenseElement);
                addMessage(Message.NOTICE, getText("license.remove.success"));
                cl.setLoaded(false);
                licenseElements = cl.getPluginLicenses();
                setLicenseElements(licenseElements);
            } catch (Exception ex) {
                addMessage(Message.ERROR, getText("license.remove.fail") + ex.getMessage());
            }
        }

        return SUCCESS;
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

    /**
     * Reads validationErrors directly, so it relies on prepare (for the embedded database), input
     * or execute having filled it.
     */
    public int getValidationErrorsSize() {
        return this.validationErrors.size();
    }

    public List<LicenseElement> getLicenseElements() {
        return licenseElements;
    }

    public void setLicenseElements(List<LicenseElement> licenseElements) {
        this.licenseElements = licenseElements;
    }

    public List<ConfigurationEntry> getDependencyErrors() {
        return dependencyErrors;
    }

    public void setDependencyErrors(Vector<ConfigurationEntry> dependencyErrors) {
        this.dependencyErrors = dependencyErrors;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }
}
