/*
 * Contract for one configurable part, driven through its ConfigurationEntry. VSOConfiguration
 * initializes it when the entry is added, validation returns a list that is empty when the part is
 * valid, and ConfigurationEntry.applyChanges treats a false saveState() as a failure.
 */
package ch.dunes.vso.configuration.web.commons;

import java.awt.Component;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/** One part of the configuration, shown and checked through its entry. */
public interface ConfigurationElement {
    void initialize(ConfigurationEntry entry);

    Component getConfigurationComponent();

    Component getAccessoryComponent();

    void saveToStream(OutputStream outStream);

    void loadFromStream(InputStream inStream);

    List<ValidationElement> validateConfiguration(ConfigurationEntry entry);

    boolean saveState();

    void revertState();

    void didSelectElement();

    void didDeselectElement();

    void willStartValidation();

    void didEndValidation();
}
