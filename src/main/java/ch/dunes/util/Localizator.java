/*
 * Looks up texts in a resource bundle for the default locale, loaded once through the given class
 * loader. A key the bundle lacks comes back unchanged, so a page shows the key instead of failing.
 */
package ch.dunes.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Reads texts from a resource bundle; a missing key gives the key itself.
 */
public class Localizator {
    private final ResourceBundle bundle;

    public Localizator(ClassLoader loader, String bundleName) {
        bundle = ResourceBundle.getBundle(bundleName, java.util.Locale.getDefault(), loader);
    }

    public String getResourceString(String key) {
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
