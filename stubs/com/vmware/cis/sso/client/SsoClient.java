// Stand-in for the sign-on client library: asks the sign-on stand-in server (standin.StandinServer) for tokens.
package com.vmware.cis.sso.client;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.util.Properties;

public class SsoClient {
    private static final ManagedObjectReference TOKEN_SERVICE = new ManagedObjectReference("TokenService");

    private final Client client;
    private final String tenant;
    private SamlToken lastToken;
    private Key lastKey;

    public SsoClient(URI ssoUrl, String tenant, HttpConfiguration config) {
        this.client = new Client(ssoUrl, config);
        this.tenant = tenant;
    }

    /** Token of a user signing on with a password. */
    public SamlToken acquireToken(String userName, String password) {
        lastKey = null;
        return issue(userName, "password", password);
    }

    /** Token of a solution user proving itself with its key. */
    public SamlToken acquireSolutionToken(String solutionUser, Key key) {
        lastKey = key;
        return issue(solutionUser, "secret", key == null ? null : new String(key.getEncoded(), StandardCharsets.UTF_8));
    }

    private SamlToken issue(String userName, String proofName, String proof) {
        Properties args = new Properties();
        args.setProperty("tenant", String.valueOf(tenant));
        args.setProperty("userName", String.valueOf(userName));
        if (proof != null) {
            args.setProperty(proofName, proof);
        }
        Properties r = client.invoke(TOKEN_SERVICE, "issue", args);
        lastToken = new SamlToken(r.getProperty("token"), r.getProperty("subject"));
        return lastToken;
    }

    public SamlToken lastToken() {
        return lastToken;
    }

    public Key lastPrivateKey() {
        return lastKey;
    }
}
