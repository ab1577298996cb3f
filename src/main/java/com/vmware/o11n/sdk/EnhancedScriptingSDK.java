/*
 * Spring bean that implements IScriptingSDK by building an EnhancedModulesFactory at start-up and
 * forwarding its finder, type, session, watcher, command and license calls to it. Spring injects
 * the collaborators and the root path, then calls afterPropertiesSet, which opens a JMS publisher
 * on the SDK notification topic and builds the factory around it. It then loads the plug-ins,
 * installs their licenses from the database warden and registers their type descriptions. destroy
 * reverses this by unloading the factory and closing the publisher. The factory and publisher
 * fields are the shared state: both are null before initialization and after destroy, so the
 * delegating methods only work between the two.
 */
package com.vmware.o11n.sdk;

import ch.dunes.jms.LocalPublisher;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.sdk.FinderAttribute;
import ch.dunes.model.sdk.FinderEvent;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.model.sdk.SDKFinderException;
import ch.dunes.model.sdk.SDKModuleExecuteCommandException;
import ch.dunes.model.sdk.SDKModuleLicenseException;
import ch.dunes.model.sdk.SDKNoSuchTypeException;
import ch.dunes.model.sdk.SDKTypeRelation;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.scripting.jsmodel.Definitions;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.URI;
import ch.dunes.vso.sdk.api.HasChildrenResult;
import ch.dunes.vso.sdk.api.IUserToken;
import ch.dunes.vso.sdk.api.PluginLicense;
import ch.dunes.vso.sdk.api.PluginWatcher;
import ch.dunes.vso.sdk.api.query.QuerySpec;
import ch.dunes.vso.sdk.cafe.CafeGateway;
import ch.dunes.vso.sdk.cafe.SsoRestClientFactory;
import ch.dunes.vso.sdk.mbean.ScriptingSDK;
import ch.dunes.vso.sdk.mbean.ScriptingSDKEventPublisher;

import com.vmware.o11n.messaging.policy.IPolicyNotificationCenter;
import com.vmware.o11n.model.license.jdbc.DBLicenseWarden;
import com.vmware.o11n.security.VcoSecurityService;
import com.vmware.o11n.security.services.ISsoRuntimeService;
import com.vmware.o11n.service.metrics.MetricAccess;
import com.vmware.o11n.service.sdk.IScriptingSDK;

import java.util.List;

import javax.jms.ConnectionFactory;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;

import org.hornetq.spi.core.naming.BindingRegistry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class EnhancedScriptingSDK implements IScriptingSDK, InitializingBean, DisposableBean {
    private static final Logger log = LoggerFactory.getLogger(ScriptingSDK.class);

    /**
     * Root directory passed to the factory constructor; it has to be set before afterPropertiesSet
     * runs, since it is read only there.
     */
    private String m_rootPath;
    /**
     * Created in afterPropertiesSet and set to null in destroy; the delegating methods dereference
     * it without a null check.
     */
    private transient EnhancedModulesFactory modulFactory;
    private transient ScriptingSDKEventPublisher eventPublisher;
    /**
     * Publisher on the SDK notification topic, handed to the factory at construction; it is
     * connected before the factory exists and disconnected after the factory is unloaded.
     */
    private transient LocalPublisher sdkNotificationPublisher;

    @Autowired(required=true)
    private VcoSecurityService securityService;

    @Autowired(required=true)
    private DBLicenseWarden warden;

    @Autowired
    private IPolicyNotificationCenter notificationCenter;

    @Autowired
    private MetricAccess metricAccess;

    /**
     * Optional collaborators: when no matching bean exists they stay null and are passed to the
     * factory as null.
     */
    @Autowired(required=false)
    private ISsoRuntimeService ssoRuntimeService;

    @Autowired(required=false)
    private CafeGateway cafeGateway;

    @Autowired(required=false)
    private SsoRestClientFactory ssoRestClientFactory;

    @Autowired
    private BindingRegistry bindingRegistry;

    /**
     * Has to be a TopicConnectionFactory, because connectSDKNotificationSender casts it to one.
     */
    @Autowired @Qualifier("localConnectionFactory")
    private ConnectionFactory connectionFactory;

    /**
     * Resolves the notification topic from the HornetQ binding registry, then creates and connects
     * a publisher on it. It runs from afterPropertiesSet before the factory is built, because the
     * factory constructor takes the connected publisher.
     */
    protected void connectSDKNotificationSender() {
        Topic topic = (Topic)bindingRegistry.lookup("/topic/SDKNotificationTopic");

        sdkNotificationPublisher = new LocalPublisher(topic, false);
        sdkNotificationPublisher.setTopicConnectionFactory((TopicConnectionFactory)connectionFactory);
        sdkNotificationPublisher.connect();
    }

    /**
     * Disconnects the publisher and drops the reference; it relies on connectSDKNotificationSender
     * having run first.
     */
    protected void disconnectSDKNotificationSender() {
        sdkNotificationPublisher.disconnect();
        sdkNotificationPublisher = null;
    }

    public String getRootPath() {
        return m_rootPath;
    }
    public void setRootPath(String value) {
        m_rootPath = value;
    }

    // ###### SDK interface method implementations

    public DunesQueryResult find(String sessionID, String type, String query, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException {
        // From here on the SDK methods forward straight to the factory; they assume
        // afterPropertiesSet has completed and destroy has not yet run.
        return this.modulFactory.find(sessionID, type, query, context);
    }

    public Object findForId(String sessionID, String type, String id, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException {
        return this.modulFactory.findForId(sessionID, type, id, context);
    }

    public List findRelation(String sessionID, String parentType, String parentId, String relation, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException {
        return this.modulFactory.findRelation(sessionID, parentType, parentId, relation, context);
    }

    /**
     * A null result from the factory is reported as the integer value of HasChildrenResult.Unknown
     * instead of causing a failure.
     */
    public int hasChildrenInRelation(String sessionID, String parentType, String parentId, String relation) throws SDKNoSuchTypeException, SDKFinderException {
        HasChildrenResult ret = this.modulFactory.hasChildrenInRelation(sessionID, parentType, parentId, relation);
        if(ret != null) {
            return ret.getValue();
        }
        return HasChildrenResult.Unknown.getValue();
    }

    public String[] getAvailableTypes() {
        return this.modulFactory.getAvailableTypes();
    }

    public String[] getAvailableTypes(boolean showHiddenTypes) throws DunesServerException {
        return this.modulFactory.getAvailableTypes(showHiddenTypes);
    }

    public FinderAttribute[] getAttributesForType(String type) throws  SDKNoSuchTypeException {
        return this.modulFactory.getAttributesForType(type);
    }

    public SDKTypeRelation[] getRelationsForType(String type) throws  SDKNoSuchTypeException {
        return this.modulFactory.getRelationsForType(type);
    }

    public FinderEvent[] getEventsForType(String type) throws  SDKNoSuchTypeException {
        return this.modulFactory.getEventsForType(type);
    }

    public byte[] getImageDataForType(String type) throws SDKNoSuchTypeException {
        return this.modulFactory.getImageDataForType(type);
    }

    public ModuleInfo[] getAllModuleInfo() {
        return this.modulFactory.getAllModuleInfo();
    }

    public boolean hasActiveSession(String sessionId) {
        return this.modulFactory.hasActiveSession(sessionId);
    }

    public void createSDKSession(String sessionID, IUserToken user) throws DunesServerException {
        this.modulFactory.createSDKSession(sessionID, user);
    }

    public void destroySDKSession(String sessionID) throws DunesServerException {
        this.modulFactory.destroySDKSession(sessionID);
    }

    public void addWatchedUri(URI uri) throws DunesServerException
    {
         this.modulFactory.addWatchedUri(uri);
    }

    public void removeWatchedUri(URI uri) throws DunesServerException
    {
        this.modulFactory.removeWatchedUri(uri);
    }

    public void executePluginCommand(String sessionID,
            String moduleName, String cmd)
            throws SDKModuleExecuteCommandException {
        this.modulFactory.executePluginCommand(sessionID, moduleName, cmd);
    }

    /**
     * Deprecated entry point that forwards to the factory's by-name registration, which logs an
     * unknown module name and otherwise ignores it.
     */
    @Deprecated
    public void registerPluginLicenses(String moduleName,
            PluginLicense[] licenses) throws SDKModuleLicenseException {
        this.modulFactory.registerPluginLicenses(moduleName, licenses);
    }

    public void invalidateSDKObject(String sessionID, String type, String id) throws SDKNoSuchTypeException, SDKFinderException {
        this.modulFactory.invalidateSDKObject(sessionID, type, id);
    }

    public void invalidateSDKPlugin(String sessionID, String plugin) throws SDKNoSuchTypeException, SDKFinderException {
        modulFactory.invalidateSDKPlugin(sessionID, plugin);
    }

    /**
     * Any exception from the factory becomes a DunesServerException whose text carries only the
     * cause's message; the log line in the finally block is written whether installation succeeded
     * or failed.
     */
    public void performPluginServerInstallation(IVSOFactoryClient factory) throws DunesServerException {
        try {
            modulFactory.performPluginServerInstallation(factory);
        } catch (Exception ex) {
            throw new DunesServerException("Unable to perform plug-in installation, reason : " + ex.getMessage());
        } finally {
            log.info("Sending started event, after all plug-ins are installed");

        }
    }

    public List<FinderResult> convertToFinderResults(List source) throws SDKFinderException {
        return this.modulFactory.convertToFinderResults(source);
    }

    public FinderResult convertToFinderResult(Object any) throws SDKFinderException {
        return this.modulFactory.convertToFinderResult(any);
    }

    public void addWatcher(PluginWatcher watcher) {
        this.modulFactory.addWatcher(watcher);
    }

    public void removeWatcher(PluginWatcher watcher) {
        this.modulFactory.removeWatcher(watcher);
    }

    @Override
    public void destroy() throws Exception {
        // The factory is unloaded before the publisher it was given is disconnected, which
        // reverses the start-up order.
        modulFactory.unload();

       modulFactory = null;

        disconnectSDKNotificationSender();
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // The publisher is connected first because the factory constructor below takes it as an
        // argument. This call sits outside the try block, so a failure here propagates before
        // anything else has been set up.
        connectSDKNotificationSender();

        try {
            this.eventPublisher = new ScriptingSDKEventPublisher(notificationCenter);

            this.modulFactory = new EnhancedModulesFactory(this.m_rootPath, sdkNotificationPublisher, this.eventPublisher, securityService, notificationCenter, ssoRuntimeService);
            // Gateway, REST client factory and metrics are handed to the factory before load()
            // runs.
            this.modulFactory.setCafeGateway(cafeGateway);
            this.modulFactory.setSsoRestClientFactory(ssoRestClientFactory);
            this.modulFactory.setMetricAccess(metricAccess);
            this.modulFactory.load();
            Definitions.getSharedDefinition().loadMappers();
            // Licenses are installed only after load, because installPluginLicenses walks the
            // modules already held in m_modules. A module whose licenses are rejected is removed
            // there, before the type descriptions are registered on the next line.
            this.modulFactory.installPluginLicenses(warden);

            this.modulFactory.registerSDKTypeDesciption();
        } catch (Exception e) {
            // destroy() is not called for a bean that failed to initialise: release what was set up here.
            if (modulFactory != null) {
                destroy();
            } else {
                disconnectSDKNotificationSender();
            }
            // The original exception is rethrown after cleanup, so Spring still sees the
            // initialization failure.
            throw e;
        }
    }

    /**
     * The QuerySpec overloads pass the extra query specification to the factory unchanged.
     */
    public DunesQueryResult find(String sessionID, String type, String query, QuerySpec qs, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException {
        return this.modulFactory.find(sessionID, type, query, qs, context);
    }

    public Object findForId(String sessionID, String type, String id, QuerySpec qs, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException {
        return this.modulFactory.findForId(sessionID, type, id, qs, context);
    }

    public List findRelation(String sessionID, String parentType, String parentId, String relation, QuerySpec qs, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException {
        return this.modulFactory.findRelation(sessionID, parentType, parentId, relation, qs, context);
    }

    /**
     * Uses the same null-to-Unknown mapping as the overload without a QuerySpec.
     */
    public int hasChildrenInRelation(String sessionID, String parentType, String parentId, String relation, QuerySpec qs) throws SDKNoSuchTypeException, SDKFinderException {
        HasChildrenResult ret = this.modulFactory.hasChildrenInRelation(sessionID, parentType, parentId, relation, qs);
        if(ret != null) {
            return ret.getValue();
        }
        return HasChildrenResult.Unknown.getValue();
    }

    public boolean hasQuerySupport(String sessionID, String moduleName) throws SDKNoSuchTypeException, SDKFinderException {
        return this.modulFactory.hasQuerySupport(sessionID, moduleName);
    }

}
