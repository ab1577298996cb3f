/*
 * Links a name to its ConfigurationElement and to the entries that must be valid before it, as
 * BaseAction.checkDependencies reads them. Validation errors go into lists the caller owns,
 * through createErrorValidationElement.
 */
package ch.dunes.vso.configuration.web.commons;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** A named part of the configuration: its element and the entries it depends on. */
public class ConfigurationEntry {
    private static final Logger log = LoggerFactory.getLogger(ConfigurationEntry.class);
    private final String name;
    private final ConfigurationElement configElement;
    private final List<ConfigurationEntry> dependencyEntries;

    public ConfigurationEntry(String name, ConfigurationElement configElement, ConfigurationEntry... dependencies) {
        this.name = name;
        this.configElement = configElement;
        // Copied into a new list, so later changes to the passed array do not show here, but
        // callers of getDependencyEntries can still change this list.
        this.dependencyEntries = new ArrayList<ConfigurationEntry>(Arrays.asList(dependencies));
    }

    public String getName() {
        return name;
    }

    public ConfigurationElement getConfigElement() {
        return configElement;
    }

    public List<ConfigurationEntry> getDependencyEntries() {
        return dependencyEntries;
    }

    public void createErrorValidationElement(List<ValidationElement> errors, String title, String text) {
        errors.add(new ValidationElement(title, text));
    }

    /** Stores the element's state after a change made on it. */
    public void applyChanges() {
        // A failed save is only logged, and the caller is not told.
        if (!configElement.saveState()) {
            log.warn("The configuration of '" + name + "' could not be saved");
        }
    }
}
