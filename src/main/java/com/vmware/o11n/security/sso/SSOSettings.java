/*
 * Every getter goes through get, which loads the whole file anew, looks up one key and trims the
 * value. A missing file and an absent or blank value both raise IllegalStateException, so callers
 * never receive null or empty text.
 */
package com.vmware.o11n.security.sso;

import ch.dunes.util.VSOPathConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Properties;

/**
 * Sign-on and lookup settings, read from app-server/conf/sso.properties on each call so edits apply
 * without a restart.
 */
public class SSOSettings {
    public static final String FILE_NAME = "sso.properties";

    public String getDefaultTenant() {
        return get("sso.tenant");
    }

    public URI getSsoUri() {
        return URI.create(get("sso.url"));
    }

    public String getSolutionUser() {
        return get("sso.solution.user");
    }

    public URI getLookupUri() {
        // URI.create throws IllegalArgumentException when the trimmed text is not a valid URI.
        return URI.create(get("cis.lookup.url"));
    }

    static String get(String key) {
        File file = new File(VSOPathConstants.getConfigurationPath(), FILE_NAME);
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            p.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Unable to read " + file, e);
        }
        String value = p.getProperty(key);
        // A value of spaces only counts as missing; " x " is returned as "x".
        if (value == null || value.trim().isEmpty()) {
            throw new IllegalStateException("Missing " + key + " in " + file);
        }
        return value.trim();
    }
}
