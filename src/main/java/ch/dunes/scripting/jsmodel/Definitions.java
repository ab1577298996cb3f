package ch.dunes.scripting.jsmodel;

public class Definitions {
    private static final Definitions shared = new Definitions();

    public static Definitions getSharedDefinition() {
        return shared;
    }

    public void loadMappers() {
    }
}
