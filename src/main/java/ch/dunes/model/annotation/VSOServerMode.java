/*
 * Two server modes, each carrying a readable name for display; name() still gives the constant
 * itself.
 */
package ch.dunes.model.annotation;

/**
 * The modes a server license allows.
 */
public enum VSOServerMode {
    SERVER("Server"), PLAYER("Player");

    private final String displayName;

    VSOServerMode(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
