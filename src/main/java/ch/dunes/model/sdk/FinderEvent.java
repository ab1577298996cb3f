/*
 * An immutable pair of an event name and its description, set once in the constructor.
 */
package ch.dunes.model.sdk;

public class FinderEvent {
    private final String name;
    private final String description;

    public FinderEvent(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() { return name; }
    public String getDescription() { return description; }
}
