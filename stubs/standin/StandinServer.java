// Stand-in server: plays vCenter, the License Service with its lookup, and sign-on on loopback, from a data file.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plain protocol: POST /{service}/{object}/{method}, body and answer are java.util.Properties text,
 * header "Session" carries a session id. A fault answers HTTP 500 with keys fault and message.
 * Services: sdk (vCenter), sso (sign-on), lookup, ls (License Service). The data is read on each call.
 * As a licence server it refuses: no feature is ever licensed, no asset carries a feature.
 */
public class StandinServer {
    private static final System.Logger log = System.getLogger(StandinServer.class.getName());

    private final Properties data;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private HttpServer server;

    public StandinServer(Properties data) {
        this.data = data;
    }

    /** Starts on the loopback port (0: any free one) and returns the port. */
    public int start(int port) throws IOException {
        // Serves plain HTTP on the loopback address only, whereas vCenter and its services answer
        // over HTTPS, so no TLS failure can arise against this server.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: standin.StandinServer <port> <data file>");
            System.exit(2);
        }
        Properties data = new Properties();
        try (InputStream in = new FileInputStream(args[1])) {
            data.load(in);
        }
        int port = new StandinServer(data).start(Integer.parseInt(args[0]));
        System.out.println("Stand-in listening on http://127.0.0.1:" + port + "/ (vCenter /sdk, sign-on /sso, lookup /lookup, License Service /ls)");
    }

    private void handle(HttpExchange ex) throws IOException {
        Properties in = new Properties();
        Properties out = new Properties();
        int status = 200;
        try (InputStream body = ex.getRequestBody()) {
            in.load(body);
        }
        String[] p = ex.getRequestURI().getPath().split("/");
        try {
            if (p.length != 4) {
                throw new Fault("RuntimeFault", "Unknown path " + ex.getRequestURI().getPath());
            }
            call(p[1], p[2] + "." + p[3], in, ex.getRequestHeaders().getFirst("Session"), out);
        } catch (Fault f) {
            status = 500;
            out.clear();
            out.setProperty("fault", f.name);
            out.setProperty("message", f.getMessage());
            log.log(System.Logger.Level.INFO, ex.getRequestURI().getPath() + " -> " + f.name + ": " + f.getMessage());
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        out.store(buf, null);
        ex.sendResponseHeaders(status, buf.size());
        ex.getResponseBody().write(buf.toByteArray());
        ex.close();
    }

    private void call(String service, String op, Properties in, String session, Properties out) throws Fault {
        switch (service + "/" + op) {
            case "sdk/ServiceInstance.content" -> {
                out.setProperty("apiType", data.getProperty("vc.apiType", ""));
                out.setProperty("instanceUuid", data.getProperty("vc.instanceUuid", ""));
                out.setProperty("licenseManager", "LicenseManager");
            }
            case "sdk/SessionManager.login", "sso/TokenService.issue" -> {
                String user = in.getProperty("userName", "");
                // A solution user signs on here with a shared secret from the data file, whereas
                // vCenter Single Sign-On authenticates solution users by certificate.
                boolean solution = service.equals("sso") && user.equals(data.getProperty("sso.solution.user"))
                        && in.getProperty("secret", "").equals(data.getProperty("sso.solution.secret"));
                String password = in.getProperty("password");
                if (!solution && (password == null || !password.equals(data.getProperty("user." + user)))) {
                    throw new Fault(service.equals("sso") ? "InvalidCredentials" : "InvalidLogin",
                            "Cannot complete login due to an incorrect user name or password.");
                }
                if (service.equals("sso")) {
                    if (!Objects.equals(in.getProperty("tenant"), data.getProperty("sso.tenant"))) {
                        throw new Fault("InvalidCredentials", "Unknown tenant " + in.getProperty("tenant"));
                    }
                    // The token is a random UUID mapped to the user in memory, not a signed SAML
                    // assertion such as a real sign-on service issues.
                    String token = UUID.randomUUID().toString();
                    tokens.put(token, user);
                    out.setProperty("token", token);
                    out.setProperty("subject", user);
                } else {
                    openSession(service, user, out);
                }
            }
            case "sdk/SessionManager.loginByToken", "ls/SessionManager.login" -> {
                String subject = tokens.get(in.getProperty("token", ""));
                if (subject == null) {
                    throw new Fault("InvalidLogin", "The token is not valid.");
                }
                openSession(service, subject, out);
            }
            case "sdk/SessionManager.logout", "ls/SessionManager.logout" -> sessions.remove(Objects.toString(session));
            case "sdk/LicenseManager.licenseAssignmentManager" -> {
                user(service, session);
                out.setProperty("value", "LicenseAssignmentManager");
            }
            case "sdk/LicenseAssignmentManager.queryAssignedLicenses" -> {
                user(service, session);
                int n = 0;
                String key = data.getProperty("vc.license.key");
                String entity = in.getProperty("entityId");
                if (key != null && (entity == null || entity.equals(data.getProperty("vc.instanceUuid")))) {
                    out.setProperty("0.licenseKey", key);
                    out.setProperty("0.name", data.getProperty("vc.license.name", ""));
                    typed(out, "expirationHours", "long:");
                    typed(out, "expirationDate", "date:");
                    n = 1;
                }
                out.setProperty("count", String.valueOf(n));
            }
            case "sdk/LicenseAssignmentManager.isFeatureAvailable" -> {
                user(service, session);
                int n = Integer.parseInt(in.getProperty("count", "0"));
                for (int i = 0; i < n; i++) {
                    out.setProperty(i + ".licensed", "false");
                }
            }
            case "lookup/LookupService.find" -> {
                String type = in.getProperty("type", "");
                if (!type.equals("license") && !type.equals("sso")) {
                    throw new Fault("RuntimeFault", "No service of type " + type);
                }
                // Answers a plain http loopback address on this server's own port, where a real
                // lookup service returns the registered https endpoint of the service.
                out.setProperty("url", "http://127.0.0.1:" + server.getAddress().getPort() + (type.equals("sso") ? "/sso" : "/ls"));
            }
            case "ls/SystemManagementService.searchAssets" -> {
                user(service, session);
                TreeSet<String> ids = new TreeSet<>();
                for (String k : data.stringPropertyNames()) {
                    if (k.startsWith("asset.") && k.endsWith(".product")) {
                        ids.add(k.substring(6, k.length() - 8));
                    }
                }
                int i = 0;
                for (String id : ids) {
                    out.setProperty(i + ".id", id);
                    for (String f : new String[] {"name", "product", "license", "expiration", "evaluation"}) {
                        out.setProperty(i + "." + f, data.getProperty("asset." + id + "." + f, ""));
                    }
                    i++;
                }
                out.setProperty("count", String.valueOf(i));
            }
            default -> throw new Fault("RuntimeFault", "Unknown method " + service + "/" + op);
        }
    }

    private void typed(Properties out, String name, String type) {
        String v = data.getProperty("vc.license." + name);
        if (v != null) {
            out.setProperty("0.prop." + name, type + v.trim());
        }
    }

    private void openSession(String service, String user, Properties out) {
        String id = UUID.randomUUID().toString();
        sessions.put(id, service + "/" + user);
        out.setProperty("session", id);
        out.setProperty("userName", user);
        log.log(System.Logger.Level.INFO, service + " session opened for " + user);
    }

    private String user(String service, String session) throws Fault {
        String s = session == null ? null : sessions.get(session);
        if (s == null || !s.startsWith(service + "/")) {
            throw new Fault("NotAuthenticated", "The session is not authenticated.");
        }
        return s.substring(service.length() + 1);
    }

    private static class Fault extends Exception {
        final String name;

        Fault(String name, String message) {
            super(message);
            this.name = name;
        }
    }
}
