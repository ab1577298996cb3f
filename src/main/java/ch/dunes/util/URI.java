/*
 * A type-and-id pair that is compared by its "type/id" text.
 */
package ch.dunes.util;

/** Identifies an object of an SDK type: the type name and the object's id. */
public class URI {
    private final String type;
    private final String id;

    public URI(String type, String id) {
        this.type = type;
        this.id = id;
    }

    public String getType() { return type; }
    public String getId() { return id; }

    @Override
    public boolean equals(Object o) {
        // Equality and hash both use the joined text, so ("a/b", "c") equals ("a", "b/c"), and
        // null parts compare as the text "null".
        return o instanceof URI && toString().equals(o.toString());
    }

    @Override
    public int hashCode() { return toString().hashCode(); }

    @Override
    public String toString() { return type + "/" + id; }
}
