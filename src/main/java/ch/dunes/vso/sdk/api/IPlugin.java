/*
 * Defines the calls the module registry makes on a plug-in instance: lifecycle, session notices,
 * lookups by type, id and relation, commands, invalidation and watching.
 */
package ch.dunes.vso.sdk.api;

import ch.dunes.util.URI;
import ch.dunes.vso.sdk.api.query.QuerySpec;

import java.util.List;

/**
 * The contract a plug-in class (named in the plug-in descriptor, public no-argument constructor)
 * implements. Types are the names declared in the descriptor.
 */
public interface IPlugin {
    /** Decides on the licenses found for the module (null when none); throws to refuse them. */
    void registerLicenses(PluginLicense[] licenses) throws PluginLicenseException;

    void uninstall();

    void sessionStarted(String sessionId, IUserToken user);

    void sessionEnded(String sessionId);

    /**
     * May return null, which the registry reports as an empty result.
     */
    List<?> find(String type, String query, QuerySpec spec) throws Exception;

    Object findById(String type, String id) throws Exception;

    List<?> findRelation(String parentType, String parentId, String relation, QuerySpec spec) throws Exception;

    HasChildrenResult hasChildrenInRelation(String parentType, String parentId, String relation, QuerySpec spec) throws Exception;

    boolean hasQuerySupport();

    void executeCommand(String sessionId, String command) throws Exception;

    void invalidate(String type, String id);

    /**
     * Called with true when watching starts and false when it stops, for a URI whose type this
     * plug-in serves.
     */
    void setWatched(URI uri, boolean watched);

    void addWatcher(PluginWatcher watcher);

    void removeWatcher(PluginWatcher watcher);
}
