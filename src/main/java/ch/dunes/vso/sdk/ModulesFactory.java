/*
 * Keeps the registry of loaded plug-in modules, keyed by module name, and routes SDK calls to a
 * module's plug-in. Calls that name a type find their module by scanning every module's declared
 * types, while calls that name a module look it up directly. load must run before
 * registerSDKTypeDesciption and before any dispatch: until then the map is empty and every type
 * lookup throws SDKNoSuchTypeException. Sessions are a separate map from id to user, announced to
 * every loaded plug-in on create and destroy. unload clears both maps, and call wraps plug-in
 * exceptions into SDKFinderException.
 */
package ch.dunes.vso.sdk;

import ch.dunes.jms.LocalPublisher;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.sdk.FinderAttribute;
import ch.dunes.model.sdk.FinderEvent;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.model.sdk.SDKFinderException;
import ch.dunes.model.sdk.SDKModuleExecuteCommandException;
import ch.dunes.model.sdk.SDKNoSuchTypeException;
import ch.dunes.model.sdk.SDKTypeRelation;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.scripting.jsmodel.Definitions;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.URI;
import ch.dunes.util.VSOPathConstants;
import ch.dunes.vso.sdk.api.HasChildrenResult;
import ch.dunes.vso.sdk.api.IPlugin;
import ch.dunes.vso.sdk.api.IPluginEventPublisher;
import ch.dunes.vso.sdk.api.IUserToken;
import ch.dunes.vso.sdk.api.PluginWatcher;
import ch.dunes.vso.sdk.api.query.QuerySpec;
import ch.dunes.vso.sdk.cafe.CafeGateway;
import ch.dunes.vso.sdk.cafe.SsoRestClientFactory;

import com.vmware.o11n.messaging.policy.IPolicyNotificationCenter;
import com.vmware.o11n.security.VcoSecurityService;
import com.vmware.o11n.security.services.ISsoRuntimeService;
import com.vmware.o11n.service.metrics.MetricAccess;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The plug-in modules found in the plug-in folders under the root path (relative to the install
 * path), and every SDK call dispatched to the plug-in that serves the type or module named.
 */
public class ModulesFactory {
    private static final Logger log = LoggerFactory.getLogger(ModulesFactory.class);

    /**
     * Concurrent, so dispatch can read while load or unload runs. Its iteration order, which every
     * loop over modules follows, is not the load order.
     */
    protected final Map<String, SDKModuleDescription> m_modules = new ConcurrentHashMap<String, SDKModuleDescription>();
    /**
     * Maps a session id to its user. putIfAbsent in createSDKSession makes a duplicate id fail
     * atomically.
     */
    private final Map<String, IUserToken> sessions = new ConcurrentHashMap<String, IUserToken>();
    private final File root;
    private final LocalPublisher jmsPublisher;
    private CafeGateway cafeGateway;
    private SsoRestClientFactory ssoRestClientFactory;
    private MetricAccess metricAccess;

    /** The security, notification and sign-on services are not used by the module layer itself. */
    public ModulesFactory(String rootPath, LocalPublisher jmsPublisher, IPluginEventPublisher eventPublisher,
            VcoSecurityService securityService, IPolicyNotificationCenter notificationCenter,
            ISsoRuntimeService ssoRuntimeService) {
        File path = new File(rootPath);
        // A relative root is resolved against the install path; for example, the relative path
        // plugins becomes the plugins folder under the install path. An absolute root is used
        // unchanged.
        this.root = path.isAbsolute() ? path : new File(VSOPathConstants.getInstallPath(), rootPath);
        this.jmsPublisher = jmsPublisher;
    }

    public void setCafeGateway(CafeGateway cafeGateway) {
        this.cafeGateway = cafeGateway;
    }

    public void setSsoRestClientFactory(SsoRestClientFactory factory) {
        this.ssoRestClientFactory = factory;
    }

    public void setMetricAccess(MetricAccess metricAccess) {
        this.metricAccess = metricAccess;
    }

    /** Loads the enabled module of each plug-in folder; a folder that fails is logged and skipped. */
    public void load() {
        // Only direct children that contain a descriptor file count as plug-in folders. listFiles
        // returns null when root is missing or is not a folder.
        File[] folders = root.listFiles(f -> new File(f, SDKModuleDescription.DESCRIPTOR).isFile());
        if (folders == null) {
            log.warn("No plug-in folder " + root);
            return;
        }
        // Sorting by path makes the load order deterministic, and so decides duplicates: the
        // alphabetically first folder keeps a module name, and later folders with that name are
        // rejected.
        Arrays.sort(folders);
        for (File folder : folders) {
            try {
                SDKModuleDescription module = SDKModuleDescription.read(folder);
                // A disabled module is neither initialized nor registered, so its types stay
                // unknown to every lookup.
                if (!module.enabled) {
                    log.info("Plug-in '{}' is disabled", module.name);
                } else if (m_modules.containsKey(module.name)) {
                    log.error("Plug-in '{}' in {} is already loaded", module.name, folder);
                } else {
                    // initialize runs before put, so a module whose classes fail to load never
                    // becomes visible in the map.
                    module.initialize();
                    m_modules.put(module.name, module);
                    log.info("Plug-in '{}' {} loaded", module.name, module.version);
                }
            } catch (Exception e) {
                // A failing initialize has already closed its own class loader, so nothing needs
                // releasing here.
                log.error("Unable to load the plug-in in " + folder + ": " + e, e);
            }
        }
    }

    public void unload() {
        for (SDKModuleDescription module : m_modules.values()) {
            // Types are unregistered from the shared scripting definitions before the plug-in is
            // uninstalled and its loader closed.
            for (String type : module.types.keySet()) {
                Definitions.getSharedDefinition().unregisterType(type);
            }
            // A plug-in that fails to uninstall is logged, so the remaining modules still unload.
            try {
                module.uninitialize();
            } catch (RuntimeException e) {
                log.error("Unable to unload plug-in " + module.name, e);
            }
        }
        // Clearing sessions sends no sessionEnded to the plug-ins, which have just been
        // uninstalled.
        m_modules.clear();
        sessions.clear();
    }

    /** Registers the types of the loaded modules as scripting types. */
    public void registerSDKTypeDesciption() {
        for (SDKModuleDescription module : m_modules.values()) {
            // Relies on javaClass having been set by initialize, which load guarantees for every
            // module in the map.
            for (SDKModuleDescription.Type type : module.types.values()) {
                Definitions.getSharedDefinition().registerType(type.name, type.javaClass);
            }
        }
    }

    protected SDKModuleDescription getModuleWithName(String name) {
        // The null check is needed because ConcurrentHashMap rejects a null key with
        // NullPointerException.
        return name == null ? null : m_modules.get(name);
    }

    private SDKModuleDescription moduleOf(String type) throws SDKNoSuchTypeException {
        // A linear scan over all modules, so the cost grows with the number of modules. The first
        // module in map order that declares the name wins.
        for (SDKModuleDescription module : m_modules.values()) {
            if (module.types.containsKey(type)) {
                return module;
            }
        }
        throw new SDKNoSuchTypeException(type);
    }

    private SDKModuleDescription.Type typeOf(String type) throws SDKNoSuchTypeException {
        // Both lookups use the same module, and moduleOf only returns a module whose map contains
        // the type.
        return moduleOf(type).types.get(type);
    }

    /**
     * The name-based counterpart of moduleOf. It reports an unknown or null name as
     * SDKFinderException rather than SDKNoSuchTypeException.
     */
    private SDKModuleDescription module(String name) throws SDKFinderException {
        SDKModuleDescription module = getModuleWithName(name);
        if (module == null) {
            throw new SDKFinderException("No plug-in named " + name);
        }
        return module;
    }

    /**
     * Any exception from the plug-in, checked or unchecked, becomes an SDKFinderException whose
     * message starts with what; for example, "find Folder failed: timeout".
     */
    private static <T> T call(String what, Callable<T> call) throws SDKFinderException {
        try {
            return call.call();
        } catch (Exception e) {
            throw new SDKFinderException(what + " failed: " + e.getMessage(), e);
        }
    }

    /**
     * Truncates to the spec's maxResult only when it is positive. For example, 250 found with
     * maxResult 100 gives the first 100, while maxResult 0 or no spec returns the list unchanged.
     * subList is a view on the plug-in's list, which is why callers copy the result.
     */
    private static List<?> limit(List<?> found, QuerySpec qs) {
        if (found == null) {
            return Collections.emptyList();
        }
        return qs != null && qs.getMaxResult() > 0 && found.size() > qs.getMaxResult() ? found.subList(0, qs.getMaxResult()) : found;
    }

    public DunesQueryResult find(String sessionID, String type, String query, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException {
        return find(sessionID, type, query, null, context);
    }

    public DunesQueryResult find(String sessionID, String type, String query, QuerySpec qs, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException {
        // The session and context are not passed on; the type alone picks the target plug-in.
        IPlugin plugin = moduleOf(type).plugin;
        List<?> found = call("find " + type, () -> plugin.find(type, query, qs));
        // The result carries the possibly truncated items plus the count before truncation, for
        // example 100 items with a total of 250. A null list from the plug-in gives an empty
        // result with a total of 0.
        return new DunesQueryResult(new ArrayList<Object>(limit(found, qs)), found == null ? 0 : found.size());
    }

    public Object findForId(String sessionID, String type, String id, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException {
        return findForId(sessionID, type, id, null, context);
    }

    public Object findForId(String sessionID, String type, String id, QuerySpec qs, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException {
        IPlugin plugin = moduleOf(type).plugin;
        // The spec is not forwarded. findById gets only the type and id, and its answer, null
        // included, is returned as is.
        return call("find " + type + " " + id, () -> plugin.findById(type, id));
    }

    public List findRelation(String sessionID, String parentType, String parentId, String relation, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException {
        return findRelation(sessionID, parentType, parentId, relation, null, context);
    }

    public List findRelation(String sessionID, String parentType, String parentId, String relation, QuerySpec qs, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException {
        IPlugin plugin = relationPlugin(parentType, relation);
        // A null list from the plug-in becomes an empty list, and the copy detaches the result
        // from the plug-in's own list.
        return new ArrayList<Object>(limit(call("find relation " + relation, () -> plugin.findRelation(parentType, parentId, relation, qs)), qs));
    }

    private IPlugin relationPlugin(String parentType, String relation) throws SDKNoSuchTypeException, SDKFinderException {
        // The relation must be declared on the parent type in the descriptor and match by exact
        // name. An undeclared relation fails before any plug-in is called.
        for (SDKTypeRelation r : typeOf(parentType).relations) {
            if (r.getName().equals(relation)) {
                // The relation's target type is not consulted; the parent's module serves the
                // call.
                return moduleOf(parentType).plugin;
            }
        }
        throw new SDKFinderException("Type " + parentType + " has no relation " + relation);
    }

    public HasChildrenResult hasChildrenInRelation(String sessionID, String parentType, String parentId, String relation) throws SDKNoSuchTypeException, SDKFinderException {
        return hasChildrenInRelation(sessionID, parentType, parentId, relation, null);
    }

    public HasChildrenResult hasChildrenInRelation(String sessionID, String parentType, String parentId, String relation, QuerySpec qs) throws SDKNoSuchTypeException, SDKFinderException {
        IPlugin plugin = relationPlugin(parentType, relation);
        // Uses the same declared-relation check as findRelation, so both calls reject the same
        // undeclared relations.
        return call("has children in " + relation, () -> plugin.hasChildrenInRelation(parentType, parentId, relation, qs));
    }

    public boolean hasQuerySupport(String sessionID, String moduleName) throws SDKNoSuchTypeException, SDKFinderException {
        // An unknown module name surfaces as SDKFinderException from module.
        return module(moduleName).plugin.hasQuerySupport();
    }

    public String[] getAvailableTypes() {
        return types(false);
    }

    public String[] getAvailableTypes(boolean showHiddenTypes) throws DunesServerException {
        return types(showHiddenTypes);
    }

    /**
     * Collects type names from every module in map order; hidden types are included only when
     * asked.
     */
    private String[] types(boolean showHidden) {
        List<String> names = new ArrayList<String>();
        for (SDKModuleDescription module : m_modules.values()) {
            for (SDKModuleDescription.Type type : module.types.values()) {
                if (showHidden || !type.hidden) {
                    names.add(type.name);
                }
            }
        }
        return names.toArray(new String[0]);
    }

    public FinderAttribute[] getAttributesForType(String type) throws SDKNoSuchTypeException {
        // toArray builds a new array, so callers can't change the module's own lists through it.
        return typeOf(type).attributes.toArray(new FinderAttribute[0]);
    }

    public SDKTypeRelation[] getRelationsForType(String type) throws SDKNoSuchTypeException {
        return typeOf(type).relations.toArray(new SDKTypeRelation[0]);
    }

    public FinderEvent[] getEventsForType(String type) throws SDKNoSuchTypeException {
        return typeOf(type).events.toArray(new FinderEvent[0]);
    }

    /** The bytes of the type's image file (path relative to the plug-in folder), or null. */
    public byte[] getImageDataForType(String type) throws SDKNoSuchTypeException {
        SDKModuleDescription module = moduleOf(type);
        String image = module.types.get(type).image;
        if (image == null) {
            return null;
        }
        try {
            return Files.readAllBytes(new File(module.folder, image).toPath());
        } catch (IOException e) {
            log.warn("Unable to read the image of type " + type + ": " + e);
            return null;
        }
    }

    public ModuleInfo[] getAllModuleInfo() {
        List<ModuleInfo> infos = new ArrayList<ModuleInfo>();
        for (SDKModuleDescription m : m_modules.values()) {
            // These values come straight from the descriptor's attributes, so version, display
            // name and description are null when the descriptor omits them.
            infos.add(new ModuleInfo(m.name, m.version, m.displayName, m.description));
        }
        return infos.toArray(new ModuleInfo[0]);
    }

    public boolean hasActiveSession(String sessionId) {
        // null is checked first because ConcurrentHashMap.containsKey rejects it.
        return sessionId != null && sessions.containsKey(sessionId);
    }

    public void createSDKSession(String sessionID, IUserToken user) throws DunesServerException {
        if (sessionID == null || user == null) {
            throw new DunesServerException("A session needs an id and a user");
        }
        // putIfAbsent reserves the id atomically, so two concurrent creates with one id can't both
        // notify the plug-ins.
        if (sessions.putIfAbsent(sessionID, user) != null) {
            throw new DunesServerException("Session " + sessionID + " already exists");
        }
        // Every loaded plug-in is told in map order. An exception from one stops the loop, with
        // the session already recorded.
        for (SDKModuleDescription module : m_modules.values()) {
            module.plugin.sessionStarted(sessionID, user);
        }
    }

    public void destroySDKSession(String sessionID) throws DunesServerException {
        // The short-circuit keeps null away from remove, which ConcurrentHashMap rejects. A null
        // or unknown id is reported the same way, and the plug-ins are told only after the removal
        // succeeds.
        if (sessionID == null || sessions.remove(sessionID) == null) {
            throw new DunesServerException("No session " + sessionID);
        }
        for (SDKModuleDescription module : m_modules.values()) {
            module.plugin.sessionEnded(sessionID);
        }
    }

    public void addWatchedUri(URI uri) throws DunesServerException {
        watchedPlugin(uri).setWatched(uri, true);
    }

    public void removeWatchedUri(URI uri) throws DunesServerException {
        watchedPlugin(uri).setWatched(uri, false);
    }

    /**
     * Maps the URI's type to its plug-in and turns an unknown type into the DunesServerException
     * the watch methods declare.
     */
    private IPlugin watchedPlugin(URI uri) throws DunesServerException {
        try {
            return moduleOf(uri.getType()).plugin;
        } catch (SDKNoSuchTypeException e) {
            throw new DunesServerException("Unable to watch " + uri, e);
        }
    }

    public void addWatcher(PluginWatcher watcher) {
        // An unknown watcher type is only logged, so addWatcher and removeWatcher never throw for
        // it.
        try {
            moduleOf(watcher.getType()).plugin.addWatcher(watcher);
        } catch (SDKNoSuchTypeException e) {
            log.error("Watcher not added: " + e.getMessage());
        }
    }

    public void removeWatcher(PluginWatcher watcher) {
        try {
            moduleOf(watcher.getType()).plugin.removeWatcher(watcher);
        } catch (SDKNoSuchTypeException e) {
            log.error("Watcher not removed: " + e.getMessage());
        }
    }

    public void executePluginCommand(String sessionID, String moduleName, String cmd) throws SDKModuleExecuteCommandException {
        // Both an unknown name and a plug-in failure arrive as SDKModuleExecuteCommandException,
        // unlike the finder calls.
        SDKModuleDescription module = getModuleWithName(moduleName);
        if (module == null) {
            throw new SDKModuleExecuteCommandException("No plug-in named " + moduleName, null);
        }
        try {
            module.plugin.executeCommand(sessionID, cmd);
        } catch (Exception e) {
            throw new SDKModuleExecuteCommandException("Plug-in " + moduleName + " failed to run '" + cmd + "': " + e.getMessage(), e);
        }
    }

    /** Tells the plug-in that an object is no longer valid and publishes it on the SDK topic. */
    public void invalidateSDKObject(String sessionID, String type, String id) throws SDKNoSuchTypeException, SDKFinderException {
        invalidate(moduleOf(type), type, id);
    }

    public void invalidateSDKPlugin(String sessionID, String plugin) throws SDKNoSuchTypeException, SDKFinderException {
        // Passes a null type and id, the module-wide form of both the plug-in call and the
        // published invalidation.
        invalidate(module(plugin), null, null);
    }

    private void invalidate(SDKModuleDescription module, String type, String id) throws SDKFinderException {
        // The plug-in is invalidated before the message goes out. If invalidate throws, nothing is
        // published and the error returns as SDKFinderException.
        call("invalidate " + module.name, () -> {
            module.plugin.invalidate(type, id);
            jmsPublisher.publishInvalidation(module.name, type, id);
            return null;
        });
    }

    /** Hands the packages of each plug-in (files under resources/packages) to the factory client. */
    public void performPluginServerInstallation(IVSOFactoryClient factory) throws DunesServerException {
        for (SDKModuleDescription module : m_modules.values()) {
            // listFiles returns null when the folder is missing, so such a module is skipped; the
            // filter leaves out subfolders.
            File[] packages = new File(module.folder, "resources/packages").listFiles(File::isFile);
            if (packages == null) {
                continue;
            }
            // Sorted so that packages import in file-name order within each module.
            Arrays.sort(packages);
            for (File file : packages) {
                try {
                    factory.importPackage(module.name, file.getName(), Files.readAllBytes(file.toPath()));
                } catch (IOException e) {
                    // A read failure aborts the whole installation, and packages imported before
                    // it stay imported.
                    throw new DunesServerException("Unable to read " + file + ": " + e.getMessage(), e);
                }
            }
        }
    }

    public List<FinderResult> convertToFinderResults(List source) throws SDKFinderException {
        List<FinderResult> results = new ArrayList<FinderResult>();
        // Stops at the first object that doesn't convert; a null source throws
        // NullPointerException from the loop.
        for (Object any : source) {
            results.add(convertToFinderResult(any));
        }
        return results;
    }

    /** The type of an object of a plug-in, its id (bean property id) and its declared attributes. */
    public FinderResult convertToFinderResult(Object any) throws SDKFinderException {
        // The object's class is mapped back to its scripting type name. An object whose class maps
        // to no declared type fails the lookup below and is reported as SDKFinderException.
        String name = any == null ? null : Definitions.getSharedDefinition().getTypeName(any.getClass());
        SDKModuleDescription.Type type;
        try {
            type = typeOf(name);
        } catch (SDKNoSuchTypeException e) {
            throw new SDKFinderException("Not an object of a plug-in type: " + any, e);
        }
        return call("convert " + any, () -> {
            Map<String, Method> getters = new HashMap<String, Method>();
            // Bean introspection maps each property name to its getter, for example name to
            // getName. A write-only property maps to null.
            for (PropertyDescriptor p : Introspector.getBeanInfo(any.getClass()).getPropertyDescriptors()) {
                getters.put(p.getName(), p.getReadMethod());
            }
            Map<String, Object> values = new LinkedHashMap<String, Object>();
            // Values keep the descriptor's attribute order, and an attribute without a getter is
            // recorded as null.
            for (FinderAttribute attribute : type.attributes) {
                Method getter = getters.get(attribute.getName());
                values.put(attribute.getName(), getter == null ? null : getter.invoke(any));
            }
            // A class without an id property fails here, and call reports that as
            // SDKFinderException.
            return new FinderResult(name, String.valueOf(getters.get("id").invoke(any)), values);
        });
    }
}
