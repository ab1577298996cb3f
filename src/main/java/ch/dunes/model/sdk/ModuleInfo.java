/*
 * Immutable description of a module: its name, version, display name and description. All four are
 * set in the constructor and are not checked for null.
 */
package ch.dunes.model.sdk;

public class ModuleInfo {
    private final String name;
    private final String version;
    private final String displayName;
    private final String description;

    public ModuleInfo(String name, String version, String displayName, String description) {
        this.name = name;
        this.version = version;
        this.displayName = displayName;
        this.description = description;
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getDisplayName() { return displayName; }
    public String getDescription() { return description; }
}
