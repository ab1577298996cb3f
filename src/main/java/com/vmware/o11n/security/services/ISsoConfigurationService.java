/*
 * Getting a solution token takes two steps: fetch the adaptor, then ask it for a token for one
 * tenant. AcquiredToken simply carries the resulting SAML token.
 */
package com.vmware.o11n.security.services;

import com.vmware.vim.sso.client.SamlToken;

/**
 * Sign-on of this server as a solution user.
 */
public interface ISsoConfigurationService {
    TokenServiceAdaptor getTokenServiceAdaptor();

    interface TokenServiceAdaptor {
        AcquiredToken acquireSolutionToken(String tenant) throws Exception;
    }

    class AcquiredToken {
        private final SamlToken samlToken;

        public AcquiredToken(SamlToken samlToken) { this.samlToken = samlToken; }

        public SamlToken getSamlToken() { return samlToken; }
    }
}
