// Stand-in for the vSphere client library: a TLS failure while talking to a server.
package com.vmware.vim.vmomi.client.exception;

public class SslException extends RuntimeException {
    public SslException(String message, Throwable cause) { super(message, cause); }
}
