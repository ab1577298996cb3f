/*
 * Command-line entry point that picks a license configurator from the first argument and the
 * argument count, runs it, and maps the outcome to an exit status. run holds all the logic and
 * returns the status, so it can be called without ending the JVM; main only hands that status to
 * System.exit. Any exception becomes an error line and status 1.
 */
package com.vmware.o11n.configuration.postinstaller;

import com.vmware.o11n.configuration.postinstaller.license.CisLicenseConfiguration;
import com.vmware.o11n.configuration.postinstaller.license.LicenseConfiguration;
import com.vmware.o11n.configuration.postinstaller.license.SerialLicenseConfiguration;
import com.vmware.o11n.configuration.postinstaller.license.VcLicenseConfiguration;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Runs one license configurator after install. Exit status 0 on success, 1 on a failure.
 */
public class LicensePostInstaller {
    private static final String USAGE = "usage: properties FILE | serial SERIAL OWNER | vc URL USER PASSWORD | cis LOOKUP_URL USER PASSWORD";

    public static void main(String[] args) {
        System.exit(run(args));
    }

    static int run(String[] a) {
        // With no arguments the mode is empty, which matches no branch and prints the usage.
        String mode = a.length > 0 ? a[0] : "";
        try {
            // Each mode needs an exact count; for example, "serial X" has length 2, not 3, so it
            // falls through to the usage.
            if (mode.equals("properties") && a.length == 2) {
                Properties p = new Properties();
                try (InputStream in = new FileInputStream(a[1])) {
                    p.load(in);
                }
                if (!new LicenseConfiguration().configure(p::getProperty))
                    return fail("license configuration failed (see the log above)");
            } else if (mode.equals("serial") && a.length == 3) {
                new SerialLicenseConfiguration().configure(a[1], a[2]);
            } else if (mode.equals("vc") && a.length == 4) {
                new VcLicenseConfiguration().configure(a[1], a[2], a[3]);
            } else if (mode.equals("cis") && a.length == 4) {
                new CisLicenseConfiguration().configure(a[1], a[2], a[3]);
            } else {
                return fail(USAGE);
            }
        } catch (Exception e) {
            // Exceptions without a message, such as a bare NullPointerException, are reported
            // through toString, that is, by class name.
            return fail(e.getMessage() != null ? e.getMessage() : e.toString());
        }
        System.out.println("done");
        return 0;
    }

    private static int fail(String message) {
        System.err.println("error: " + message);
        return 1;
    }
}
