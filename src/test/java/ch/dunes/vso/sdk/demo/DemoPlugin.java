/*
 * Serves a fixed inventory of two hosts, h1 and h2, where only h1 has VMs (vm1 and vm2). It
 * records in CALLS every licensing, session, command, invalidation and watcher call it receives,
 * so a caller can check which calls arrived and in what order. Lookups by type and id go through
 * find, which filters by substring of the id. Relation queries go through children.
 */
package ch.dunes.vso.sdk.demo;

import ch.dunes.util.URI;
import ch.dunes.vso.sdk.api.HasChildrenResult;
import ch.dunes.vso.sdk.api.IPlugin;
import ch.dunes.vso.sdk.api.IUserToken;
import ch.dunes.vso.sdk.api.PluginLicense;
import ch.dunes.vso.sdk.api.PluginLicenseException;
import ch.dunes.vso.sdk.api.PluginWatcher;
import ch.dunes.vso.sdk.api.query.QuerySpec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Example plug-in: hosts (type DemoHost) and their VMs (DemoVm); it needs a license to run. */
public class DemoPlugin implements IPlugin {
    /** What the plug-ins were told, in order. */
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Its name is always derived from the id, so h1 gives "name of h1".
     */
    public static class Host {
        private final String id;
        public Host(String id) { this.id = id; }
        public String getId() { return id; }
        public String getName() { return "name of " + id; }
    }

    public static class Vm extends Host {
        public Vm(String id) { super(id); }
    }

    private final List<Host> hosts = Arrays.asList(new Host("h1"), new Host("h2"));

    /**
     * Builds new VM objects on every call; any id other than h1, including null, has no children.
     */
    private List<Host> children(String id) {
        return "h1".equals(id) ? Arrays.<Host>asList(new Vm("vm1"), new Vm("vm2")) : Collections.<Host>emptyList();
    }

    /**
     * Rejects a null or empty array, recording the refusal before it throws; otherwise it records
     * only the owner of the first license.
     */
    public void registerLicenses(PluginLicense[] licenses) throws PluginLicenseException {
        if (licenses == null || licenses.length == 0) {
            CALLS.add("licenses refused");
            throw new PluginLicenseException("no license for the demo plug-in");
        }
        CALLS.add("licenses " + licenses[0].getOwner());
    }

    public void uninstall() { CALLS.add("uninstall"); }
    public void sessionStarted(String sessionId, IUserToken user) { CALLS.add("session " + sessionId + " " + user.getUserName()); }
    public void sessionEnded(String sessionId) { CALLS.add("end " + sessionId); }

    public List<?> find(String type, String query, QuerySpec spec) {
        List<Host> found = new ArrayList<Host>();
        // The type DemoVm searches the VMs of h1; every other type, including an unknown one,
        // searches the hosts.
        for (Host h : "DemoVm".equals(type) ? children("h1") : hosts) {
            // A null query matches everything; otherwise the match is by substring, so the query h
            // returns both h1 and h2.
            if (query == null || h.getId().contains(query)) {
                found.add(h);
            }
        }
        return found;
    }

    public Object findById(String type, String id) throws Exception {
        // Returns the first substring match rather than an exact one, so the id h finds h1; it
        // returns null when nothing matches.
        for (Object h : find(type, id, null)) {
            return h;
        }
        return null;
    }

    public List<?> findRelation(String parentType, String parentId, String relation, QuerySpec spec) { return children(parentId); }

    public HasChildrenResult hasChildrenInRelation(String parentType, String parentId, String relation, QuerySpec spec) {
        return children(parentId).isEmpty() ? HasChildrenResult.No : HasChildrenResult.Yes;
    }

    public boolean hasQuerySupport() { return true; }

    public void executeCommand(String sessionId, String command) {
        if (command.startsWith("fail")) {
            throw new IllegalArgumentException("unknown command " + command);
        }
        CALLS.add("command " + command);
    }

    public void invalidate(String type, String id) { CALLS.add("invalidate " + type + " " + id); }
    public void setWatched(URI uri, boolean watched) { CALLS.add("watch " + uri + " " + watched); }
    public void addWatcher(PluginWatcher watcher) { CALLS.add("watcher " + watcher.getId()); }
    public void removeWatcher(PluginWatcher watcher) { CALLS.add("no watcher " + watcher.getId()); }
}
