/*
 * An object found by a finder: its type, its id and a property map. The map is stored and returned
 * as given, so changes its owner makes show here.
 */
package ch.dunes.model.sdk;

import java.util.Map;

public class FinderResult {
    private final String type;
    private final String id;
    private final Map<String, Object> properties;

    public FinderResult(String type, String id, Map<String, Object> properties) {
        this.type = type;
        this.id = id;
        this.properties = properties;
    }

    public String getType() { return type; }
    public String getId() { return id; }
    public Map<String, Object> getProperties() { return properties; }
}
