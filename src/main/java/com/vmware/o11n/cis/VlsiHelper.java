/*
 * Wraps one client for one endpoint. Every client here is built with the shared HTTP
 * configuration, and calls go to fixed ServiceInstance and SessionManager references. A login
 * stores the returned session on the client, so later calls and stubs run in it. isLoggedIn,
 * logout and shutdown all read that stored session, so logout does nothing until a login has
 * succeeded.
 */
package com.vmware.o11n.cis;

import com.vmware.vim.binding.vim.AboutInfo;
import com.vmware.vim.binding.vim.ServiceInstanceContent;
import com.vmware.vim.binding.vim.UserSession;
import com.vmware.vim.binding.vim.fault.InvalidLocale;
import com.vmware.vim.binding.vim.fault.InvalidLogin;
import com.vmware.vim.binding.vim.fault.NoClientCertificate;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;

import java.net.URI;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One connection to a vCenter endpoint: its service content, the login session and the stubs of
 * its managed objects.
 */
public class VlsiHelper {
    private static final Logger log = LoggerFactory.getLogger(VlsiHelper.class);
    private static final int TIMEOUT_MS = 10000;
    private static final ManagedObjectReference SERVICE_INSTANCE = new ManagedObjectReference("ServiceInstance");
    private static final ManagedObjectReference SESSION_MANAGER = new ManagedObjectReference("SessionManager");

    private final Client client;

    public VlsiHelper(URI endpointUri) {
        client = new Client(endpointUri, getHttpConfiguration());
    }

    /** Connection settings of every client: a call gives up after 10 s, within the license tester's 20 s. */
    public static HttpConfiguration getHttpConfiguration() {
        HttpConfiguration config = new HttpConfiguration();
        config.setTimeoutMs(TIMEOUT_MS);
        return config;
    }

    public ServiceInstanceContent getServiceInstanceContent() {
        // content takes no arguments; when the reply has no licenseManager, the content gets a
        // null reference rather than one with a null id.
        Properties r = client.invoke(SERVICE_INSTANCE, "content", null);
        String licenseManager = r.getProperty("licenseManager");
        return new ServiceInstanceContent(new AboutInfo(r.getProperty("apiType"), r.getProperty("instanceUuid")),
                licenseManager == null ? null : new ManagedObjectReference(licenseManager));
    }

    public boolean isLoggedIn() {
        return client.getSession() != null;
    }

    public UserSession loginWithUsername(String userName, String password, String locale) throws InvalidLogin, InvalidLocale, NoClientCertificate {
        Properties args = new Properties();
        args.setProperty("userName", userName);
        // A null password is sent as empty text because Properties rejects null values with a
        // NullPointerException; for the same reason a null locale is left out.
        args.setProperty("password", password == null ? "" : password);
        if (locale != null) {
            args.setProperty("locale", locale);
        }
        return open(client.invoke(SESSION_MANAGER, "login", args));
    }

    public UserSession loginInSSOAsSolution(SamlToken token) throws InvalidLogin, InvalidLocale {
        Properties args = new Properties();
        args.setProperty("token", token.getId());
        return open(client.invoke(SESSION_MANAGER, "loginByToken", args));
    }

    private UserSession open(Properties r) {
        // Both login methods end here: the reply's session id is put on the client, after which
        // isLoggedIn returns true.
        client.setSession(r.getProperty("session"));
        return new UserSession(r.getProperty("userName"));
    }

    public void logout() {
        if (isLoggedIn()) {
            try {
                client.invoke(SESSION_MANAGER, "logout", null);
            } finally {
                // Clearing in finally marks the helper as logged out even when the logout call
                // throws.
                client.setSession(null);
            }
        }
    }

    public Object createStub(Class<?> type, ManagedObjectReference ref) {
        return client.createStub(type, ref);
    }

    public void shutdown() {
        try {
            // A failed logout is only logged, so cleanup code can call shutdown without catching;
            // the session has already been cleared by then.
            logout();
        } catch (RuntimeException e) {
            log.warn("Logout failed: {}", e.getMessage());
        }
    }
}
