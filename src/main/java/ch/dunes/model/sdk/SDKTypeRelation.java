/*
 * A named relation from a parent type to a child type, given by the child's type name.
 */
package ch.dunes.model.sdk;

public class SDKTypeRelation {
    private final String name;
    private final String childType;

    public SDKTypeRelation(String name, String childType) {
        this.name = name;
        this.childType = childType;
    }

    public String getName() { return name; }
    public String getChildType() { return childType; }
}
