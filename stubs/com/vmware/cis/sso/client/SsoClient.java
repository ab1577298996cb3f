// Stand-in for the sign-on client library: asks the sign-on stand-in server for tokens.
package com.vmware.cis.sso.client;

import com.vmware.vim.sso.client.SamlToken;

import java.security.Key;

public class SsoClient {
    public SamlToken lastToken() {
        return null;
    }

    public Key lastPrivateKey() {
        return null;
    }
}
