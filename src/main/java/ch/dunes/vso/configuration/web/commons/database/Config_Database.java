/*
 * Configuration element for the database settings, which it only reads. Validation reads the
 * settings file and opens a connection with them, which also runs the license schema script, then
 * closes the connection again. Any failure becomes a single error entry. The display, stream and
 * state hooks do nothing, and saveState always reports success.
 */
package ch.dunes.vso.configuration.web.commons.database;

import ch.dunes.util.jdbc.DatasourceConnectionFromXmlFile;
import ch.dunes.util.jdbc.DatasourceConnectionUtil;
import ch.dunes.vso.configuration.web.commons.ConfigurationElement;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.ValidationElement;

import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** The database settings (app-server/conf/database.xml); valid when a connection opens. */
public class Config_Database implements ConfigurationElement {

    public boolean isExternalDatabase() {
        try {
            // When the settings cannot be read, this and BaseAction.isEmbeddedDatabaseSelected
            // both report false.
            return !DatasourceConnectionUtil.getDatasourceInformation().isEmbeddedDatabase();
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public List<ValidationElement> validateConfiguration(ConfigurationEntry entry) {
        List<ValidationElement> errors = new ArrayList<ValidationElement>();
        DatasourceConnectionFromXmlFile connection = null;
        try {
            // Any exception, whether an IOException from the settings or an SQLException from the
            // driver or the schema script, lands in the one catch. If the settings could not be
            // read, connection is still null and finally skips the close.
            connection = new DatasourceConnectionFromXmlFile(DatasourceConnectionUtil.getDatasourceInformation());
            connection.getConnection();
        } catch (Exception e) {
            entry.createErrorValidationElement(errors, "Database", "Unable to connect to the database: " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
        return errors;
    }

    // The settings live in database.xml, which this element only reads.
    @Override
    public void initialize(ConfigurationEntry entry) {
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
    }

    @Override
    public void loadFromStream(InputStream inStream) {
    }

    @Override
    public boolean saveState() {
        // Returning true keeps ConfigurationEntry.applyChanges from logging a warning for this
        // element.
        return true;
    }

    @Override
    public void revertState() {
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
}
