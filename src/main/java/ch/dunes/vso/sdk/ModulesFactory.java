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
import ch.dunes.util.DunesServerException;
import ch.dunes.util.URI;
import ch.dunes.vso.sdk.api.HasChildrenResult;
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

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ModulesFactory {
    protected final Map<String, SDKModuleDescription> m_modules = new ConcurrentHashMap<String, SDKModuleDescription>();

    public ModulesFactory(String rootPath, LocalPublisher jmsPublisher, IPluginEventPublisher eventPublisher,
            VcoSecurityService securityService, IPolicyNotificationCenter notificationCenter,
            ISsoRuntimeService ssoRuntimeService) {
    }

    public void setCafeGateway(CafeGateway cafeGateway) {
    }

    public void setSsoRestClientFactory(SsoRestClientFactory factory) {
    }

    public void setMetricAccess(MetricAccess metricAccess) {
    }

    public void load() {
    }

    public void unload() {
    }

    public void registerSDKTypeDesciption() {
    }

    protected SDKModuleDescription getModuleWithName(String name) {
        return null;
    }

    public DunesQueryResult find(String sessionID, String type, String query, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException {
        return null;
    }

    public DunesQueryResult find(String sessionID, String type, String query, QuerySpec qs, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException {
        return null;
    }

    public Object findForId(String sessionID, String type, String id, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException {
        return null;
    }

    public Object findForId(String sessionID, String type, String id, QuerySpec qs, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException {
        return null;
    }

    public List findRelation(String sessionID, String parentType, String parentId, String relation, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException {
        return null;
    }

    public List findRelation(String sessionID, String parentType, String parentId, String relation, QuerySpec qs, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException {
        return null;
    }

    public HasChildrenResult hasChildrenInRelation(String sessionID, String parentType, String parentId, String relation) throws SDKNoSuchTypeException, SDKFinderException {
        return null;
    }

    public HasChildrenResult hasChildrenInRelation(String sessionID, String parentType, String parentId, String relation, QuerySpec qs) throws SDKNoSuchTypeException, SDKFinderException {
        return null;
    }

    public boolean hasQuerySupport(String sessionID, String moduleName) throws SDKNoSuchTypeException, SDKFinderException {
        return false;
    }

    public String[] getAvailableTypes() {
        return new String[0];
    }

    public String[] getAvailableTypes(boolean showHiddenTypes) throws DunesServerException {
        return new String[0];
    }

    public FinderAttribute[] getAttributesForType(String type) throws SDKNoSuchTypeException {
        return new FinderAttribute[0];
    }

    public SDKTypeRelation[] getRelationsForType(String type) throws SDKNoSuchTypeException {
        return new SDKTypeRelation[0];
    }

    public FinderEvent[] getEventsForType(String type) throws SDKNoSuchTypeException {
        return new FinderEvent[0];
    }

    public byte[] getImageDataForType(String type) throws SDKNoSuchTypeException {
        return null;
    }

    public ModuleInfo[] getAllModuleInfo() {
        return new ModuleInfo[0];
    }

    public boolean hasActiveSession(String sessionId) {
        return false;
    }

    public void createSDKSession(String sessionID, IUserToken user) throws DunesServerException {
    }

    public void destroySDKSession(String sessionID) throws DunesServerException {
    }

    public void addWatchedUri(URI uri) throws DunesServerException {
    }

    public void removeWatchedUri(URI uri) throws DunesServerException {
    }

    public void addWatcher(PluginWatcher watcher) {
    }

    public void removeWatcher(PluginWatcher watcher) {
    }

    public void executePluginCommand(String sessionID, String moduleName, String cmd) throws SDKModuleExecuteCommandException {
    }

    public void invalidateSDKObject(String sessionID, String type, String id) throws SDKNoSuchTypeException, SDKFinderException {
    }

    public void invalidateSDKPlugin(String sessionID, String plugin) throws SDKNoSuchTypeException, SDKFinderException {
    }

    public void performPluginServerInstallation(IVSOFactoryClient factory) throws DunesServerException {
    }

    public List<FinderResult> convertToFinderResults(List source) throws SDKFinderException {
        return null;
    }

    public FinderResult convertToFinderResult(Object any) throws SDKFinderException {
        return null;
    }
}
