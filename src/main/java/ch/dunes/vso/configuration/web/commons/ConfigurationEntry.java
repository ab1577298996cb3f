package ch.dunes.vso.configuration.web.commons;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationEntry {
    public String getName() {
        return null;
    }

    public ConfigurationElement getConfigElement() {
        return null;
    }

    public List<ConfigurationEntry> getDependencyEntries() {
        return new ArrayList<ConfigurationEntry>();
    }

    public void createErrorValidationElement(List<ValidationElement> errors, String title, String text) {
    }

    public void applyChanges() {
    }
}
