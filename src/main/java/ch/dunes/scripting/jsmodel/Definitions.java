/*
 * Keeps a table from scripting type names to Java classes in one shared instance. loadMappers()
 * adds the basic types, and types can be added or removed by name at any time. getTypeName() maps
 * a class back to a name.
 */
package ch.dunes.scripting.jsmodel;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/** The scripting types: the name of each type and the Java class of its objects. */
public class Definitions {
    private static final Definitions shared = new Definitions();
    /**
     * ConcurrentHashMap refuses null keys and values, so registerType with a null name or class
     * throws NullPointerException.
     */
    private final Map<String, Class<?>> types = new ConcurrentHashMap<String, Class<?>>();

    public static Definitions getSharedDefinition() {
        return shared;
    }

    /** Registers the mappers of the basic scripting types. */
    public void loadMappers() {
        registerType("string", String.class);
        registerType("number", Number.class);
        registerType("boolean", Boolean.class);
        registerType("Date", Date.class);
        registerType("Properties", Properties.class);
        registerType("Array", List.class);
    }

    public void registerType(String name, Class<?> javaClass) {
        types.put(name, javaClass);
    }

    public void unregisterType(String name) {
        types.remove(name);
    }

    public Class<?> getType(String name) {
        return types.get(name);
    }

    /** The type of a class: the type registered for the class itself, else one it extends. */
    public String getTypeName(Class<?> c) {
        // An exact match returns at once. Otherwise the last supertype match in map iteration
        // order wins, so a class under two registered types may get either name. For example,
        // ArrayList has no exact entry but is a List, so it gives "Array"; a class with no match
        // gives null.
        String found = null;
        for (Map.Entry<String, Class<?>> e : types.entrySet()) {
            if (e.getValue() == c) {
                return e.getKey();
            }
            if (e.getValue().isAssignableFrom(c)) {
                found = e.getKey();
            }
        }
        return found;
    }
}
