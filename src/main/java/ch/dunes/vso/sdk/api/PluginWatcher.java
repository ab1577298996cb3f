/*
 * An immutable pair of type and id; the registry routes a watcher to a plug-in by its type alone.
 */
package ch.dunes.vso.sdk.api;

/** A watcher on an object of a plug-in type; handed to the plug-in that serves the type. */
public class PluginWatcher {
    private final String type;
    private final String id;

    public PluginWatcher(String type, String id) {
        this.type = type;
        this.id = id;
    }

    public String getType() { return type; }
    public String getId() { return id; }
}
