// Stand-in for the License Service client library: talks to the License Service stand-in server (standin.StandinServer).
package com.vmware.cis.license.client;

import com.vmware.vim.binding.cis.license.Asset;
import com.vmware.vim.binding.cis.license.LicenseProductRestriction;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;

import java.net.URI;
import java.security.Key;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;

public class LicenseClient {
    private static final ManagedObjectReference SESSION_MANAGER = new ManagedObjectReference("SessionManager");
    private static final ManagedObjectReference SYSTEM_MANAGEMENT = new ManagedObjectReference("SystemManagementService");

    private final Client client;

    public LicenseClient(URI serviceUrl, HttpConfiguration config) {
        this.client = new Client(serviceUrl, config);
    }

    /** Opens a session with a sign-on token; the stand-in checks the token only, not the key. */
    public void login(SamlToken token, Key key) {
        Properties args = new Properties();
        args.setProperty("token", String.valueOf(token == null ? null : token.getId()));
        client.setSession(client.invoke(SESSION_MANAGER, "login", args).getProperty("session"));
    }

    public void logout() {
        if (client.getSession() != null) {
            try {
                client.invoke(SESSION_MANAGER, "logout", null);
            } finally {
                client.setSession(null);
            }
        }
    }

    public SystemManagementService getSystemManagementService() {
        return new SystemManagementService();
    }

    public class SystemManagementService {
        /** All assets; the stand-in takes no filter. Its licenses carry no restriction and so no feature. */
        public Asset[] searchAssets(Object filter) {
            Properties r = client.invoke(SYSTEM_MANAGEMENT, "searchAssets", null);
            Asset[] assets = new Asset[Integer.parseInt(r.getProperty("count", "0"))];
            for (int i = 0; i < assets.length; i++) {
                String p = i + ".";
                String expiration = r.getProperty(p + "expiration", "");
                Calendar exp = expiration.isEmpty() ? null
                        : GregorianCalendar.from(LocalDate.parse(expiration).atStartOfDay(ZoneId.systemDefault()));
                Asset.LicenseInfo license = new Asset.LicenseInfo(r.getProperty(p + "license"), exp, new LicenseProductRestriction[0]);
                assets[i] = new Asset(r.getProperty(p + "id"), new Asset.Info(r.getProperty(p + "name"),
                        new Asset.Product(r.getProperty(p + "product")), new Asset.License(license),
                        Boolean.parseBoolean(r.getProperty(p + "evaluation"))));
            }
            return assets;
        }
    }
}
