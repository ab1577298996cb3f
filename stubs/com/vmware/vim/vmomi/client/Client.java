// Stand-in for the vSphere client library: plain HTTP client of the stand-in server (standin.StandinServer).
package com.vmware.vim.vmomi.client;

import com.vmware.vim.binding.vim.fault.InvalidLogin;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.RuntimeFault;
import com.vmware.vim.vmomi.client.exception.SslException;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Properties;

import javax.net.ssl.SSLException;

/** Calls POST {base}/{object}/{method} with the arguments as Properties text; see standin.StandinServer. */
public class Client {
    private final String base;
    private final HttpConfiguration config;
    private volatile String session;

    public Client(URI base, HttpConfiguration config) {
        this.base = base.toString().replaceAll("/+$", "");
        this.config = config;
    }

    public String getSession() { return session; }

    public void setSession(String session) { this.session = session; }

    public Properties invoke(ManagedObjectReference ref, String method, Properties args) {
        URI uri = URI.create(base + "/" + ref.getValue() + "/" + method);
        try {
            HttpURLConnection c = (HttpURLConnection) uri.toURL().openConnection();
            c.setConnectTimeout(config.getTimeoutMs());
            c.setReadTimeout(config.getTimeoutMs());
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            if (session != null) {
                c.setRequestProperty("Session", session);
            }
            try (OutputStream out = c.getOutputStream()) {
                (args == null ? new Properties() : args).store(out, null);
            }
            int status = c.getResponseCode();
            Properties result = new Properties();
            try (InputStream in = status == 200 ? c.getInputStream() : c.getErrorStream()) {
                if (in != null) {
                    result.load(in);
                }
            }
            if (status != 200) {
                throw fault(result.getProperty("fault", ""), result.getProperty("message", "HTTP status " + status + " from " + uri));
            }
            return result;
        } catch (SSLException e) {
            throw new SslException(e.getMessage(), e);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot reach " + uri + ": " + e, e);
        }
    }

    /**
     * Only InvalidLogin keeps its own type here; every other fault name the server sends, such as
     * NotAuthenticated or InvalidCredentials, comes back as a RuntimeFault, whereas the vSphere
     * client library rebuilds the fault class the server reported.
     */
    private static RuntimeException fault(String name, String message) {
        return switch (name) {
            case "InvalidLogin" -> new InvalidLogin(message);
            default -> new RuntimeFault(message);
        };
    }

    /** Builds a stub class having a (Client, ManagedObjectReference) constructor. */
    public <T> T createStub(Class<T> type, ManagedObjectReference ref) {
        try {
            // Needs a concrete class with a (Client, ManagedObjectReference) constructor, whereas
            // the vSphere client library builds a proxy for a binding interface.
            return type.getConstructor(Client.class, ManagedObjectReference.class).newInstance(this, ref);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No stub for " + type, e);
        }
    }
}
