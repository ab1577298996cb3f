/*
 * An immutable pair of an attribute's internal name and the name shown to users.
 */
package ch.dunes.model.sdk;

public class FinderAttribute {
    private final String name;
    private final String displayName;

    public FinderAttribute(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    public String getName() { return name; }
    public String getDisplayName() { return displayName; }
}
