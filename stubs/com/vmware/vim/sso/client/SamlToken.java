// Stand-in for the sign-on client library: a token issued by the sign-on stand-in server.
package com.vmware.vim.sso.client;

import java.security.Principal;

public class SamlToken {
    private final String id;
    private final String subject;

    public SamlToken(String id, String subject) { this.id = id; this.subject = subject; }

    public String getId() { return id; }

    public Principal getSubject() { return () -> subject; }
}
