/*
 * Starts the whole server context over a copied sample install with two test plug-ins and a
 * license entry for the Demo target. It then drives EnhancedScriptingSDK through type lookup,
 * finders, relations, sessions, commands, JMS invalidation and shutdown. DemoPlugin.CALLS is a
 * shared log of what the plug-in was asked. It is cleared before each start, and tests assert on
 * the entries they expect. The license row is written before ServerMain.start, because module
 * loading reads licenses while the server starts. Every test closes its context in stop().
 */
package com.vmware.o11n.sdk;

import static org.junit.Assert.*;

import ch.dunes.model.license.LicenseElement;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.SDKFinderException;
import ch.dunes.model.sdk.SDKModuleExecuteCommandException;
import ch.dunes.model.sdk.SDKNoSuchTypeException;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.scripting.jsmodel.Definitions;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.URI;
import ch.dunes.util.jdbc.DatasourceConnectionFromXmlFile;
import ch.dunes.util.jdbc.DatasourceConnectionUtil;
import ch.dunes.vso.configuration.web.commons.VSOConfiguration;
import ch.dunes.vso.configuration.web.commons.plugin.config.PluginConfigurationElement;
import ch.dunes.vso.sdk.api.query.QuerySpec;
import ch.dunes.vso.sdk.demo.DemoPlugin;

import com.vmware.o11n.configuration.plugin.EnhancedPluginConfigurationElement;
import com.vmware.o11n.model.license.jdbc.JdbcLicenseWarden;
import com.vmware.o11n.service.impl.ServerMain;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import javax.jms.MapMessage;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSubscriber;
import javax.sql.DataSource;

import org.hornetq.core.server.HornetQServer;
import org.hornetq.jms.server.embedded.EmbeddedJMS;
import org.hornetq.spi.core.naming.BindingRegistry;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

public class EnhancedScriptingSDKTest {
    private Path install;
    private AnnotationConfigApplicationContext ctx;
    private EnhancedScriptingSDK sdk;

    /**
     * Files.walk visits each directory before its contents, so directories exist before files are
     * copied into them; Files.copy fails on an existing target, so the destination must be fresh.
     */
    private static void copy(Path from, Path to) throws Exception {
        try (Stream<Path> files = Files.walk(from)) {
            // Casting the method reference to Iterable lets the stream be used in a for loop while
            // try-with-resources still closes it.
            for (Path p : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(target); else Files.copy(p, target);
            }
        }
    }

    @Before
    public void start() throws Exception {
        install = Files.createTempDirectory("sdk");
        // install.path must be set before the datasource settings and ServerMain.start read it.
        System.setProperty("install.path", install.toString());
        copy(Paths.get("sample-install/app-server/conf"), install.resolve("app-server/conf"));
        copy(Paths.get("src/test/resources/plugins"), install.resolve("app-server/plugins"));
        DatasourceConnectionFromXmlFile db = new DatasourceConnectionFromXmlFile(DatasourceConnectionUtil.getDatasourceInformation());
        JdbcLicenseWarden warden = new JdbcLicenseWarden(db);
        // Only the Demo target gets a license; the other plug-in has none and is expected to be
        // disabled.
        LicenseElement license = new LicenseElement();
        license.setLicenseString("demo license");
        license.setOwner("ACME");
        license.setPluginTarget("Demo");
        warden.insertLicenseElement(license);
        db.close();
        // CALLS outlives each test, so it is cleared before the new server starts logging into it.
        DemoPlugin.CALLS.clear();
        ctx = ServerMain.start();
        sdk = ctx.getBean(EnhancedScriptingSDK.class);
    }

    @After
    public void stop() throws Exception {
        ctx.close();
    }

    @Test
    public void startKeepsLicensedModuleAndDisablesRefusingOne() throws Exception {
        // OtherHost, from the refused plug-in, is in neither list and is not registered in the
        // shared definitions.
        assertEquals(Arrays.asList("DemoHost"), Arrays.asList(sdk.getAvailableTypes()));
        assertEquals(Arrays.asList("DemoHost", "DemoVm"), Arrays.asList(sdk.getAvailableTypes(true)));
        assertEquals(DemoPlugin.Host.class, Definitions.getSharedDefinition().getType("DemoHost"));
        assertNull(Definitions.getSharedDefinition().getType("OtherHost"));
        assertEquals(1, sdk.getAllModuleInfo().length);
        assertEquals("Demo plug-in", sdk.getAllModuleInfo()[0].getDisplayName());
        // The log shows the licensed plug-in received its owner's license and the other reported a
        // refusal followed by an uninstall at start.
        assertTrue(DemoPlugin.CALLS.containsAll(Arrays.asList("licenses ACME", "licenses refused", "uninstall")));
        // A type of the disabled module is unknown to find, which throws rather than returning
        // nothing.
        try {
            sdk.find(null, "OtherHost", null, null);
            fail();
        } catch (SDKNoSuchTypeException expected) {
        }
    }

    @Test
    public void sdkCallsGiveThePluginsAnswers() throws Exception {
        // QuerySpec(1) limits the page to one element while the total count still reports both
        // hosts.
        DunesQueryResult found = sdk.find("s", "DemoHost", null, new QuerySpec(1), null);
        assertEquals(2, found.getTotalCount());
        assertEquals(1, found.getElements().size());
        Object h1 = sdk.findForId("s", "DemoHost", "h1", null);
        FinderResult result = sdk.convertToFinderResult(h1);
        assertEquals("DemoHost/h1/name of h1", result.getType() + "/" + result.getId() + "/" + result.getProperties().get("name"));
        List<FinderResult> vms = sdk.convertToFinderResults(sdk.findRelation("s", "DemoHost", "h1", "vms", null));
        assertEquals("vm2", vms.get(1).getId());
        assertEquals("DemoVm", vms.get(1).getType());
        // h1 gives 1 and h2 gives 0, through the overload without and with the extra null
        // argument.
        assertEquals(1, sdk.hasChildrenInRelation("s", "DemoHost", "h1", "vms"));
        assertEquals(0, sdk.hasChildrenInRelation("s", "DemoHost", "h2", "vms", null));
        assertTrue(sdk.hasQuerySupport("s", "demo"));
        assertEquals("Name", sdk.getAttributesForType("DemoHost")[0].getDisplayName());
        assertEquals("DemoVm", sdk.getRelationsForType("DemoHost")[0].getChildType());
        assertEquals("changed", sdk.getEventsForType("DemoHost")[0].getName());
        // Image bytes come straight from the plug-in's resources folder; a type with no image
        // gives null.
        assertArrayEquals(Files.readAllBytes(install.resolve("app-server/plugins/demo/resources/images/host.png")), sdk.getImageDataForType("DemoHost"));
        assertNull(sdk.getImageDataForType("DemoVm"));

        // The lambda supplies the session's user name, which the plug-in logs with the session id.
        sdk.createSDKSession("s1", () -> "alice");
        assertTrue(sdk.hasActiveSession("s1"));
        sdk.destroySDKSession("s1");
        assertFalse(sdk.hasActiveSession("s1"));
        // A command under a destroyed session id still reaches the plug-in without an exception.
        sdk.executePluginCommand("s1", "demo", "refresh");
        sdk.addWatchedUri(new URI("DemoHost", "h2"));
        List<String> packages = new ArrayList<String>();
        // The installer callback gets module name, package file name and content; the content is
        // trimmed before comparing.
        sdk.performPluginServerInstallation((module, name, content) -> packages.add(module + " " + name + " " + new String(content).trim()));
        assertEquals(Arrays.asList("demo demo.package demo package content"), packages);
        assertTrue(DemoPlugin.CALLS.containsAll(Arrays.asList("session s1 alice", "end s1", "command refresh", "watch DemoHost/h2 true")));
    }

    @Test
    public void sdkCallErrorsReachTheCaller() throws Exception {
        try {
            // hosts is not a relation of DemoHost, so the finder throws instead of returning an
            // empty list.
            sdk.findRelation("s", "DemoHost", "h1", "hosts", null);
            fail("undeclared relation");
        } catch (SDKFinderException expected) {
        }
        try {
            sdk.executePluginCommand("s", "demo", "fail now");
            fail();
        } catch (SDKModuleExecuteCommandException expected) {
            assertTrue(expected.getMessage().contains("unknown command fail now"));
        }
        try {
            sdk.convertToFinderResult("not an SDK object");
            fail();
        } catch (SDKFinderException expected) {
        }
        // A second session with an id already in use is rejected, whatever the user.
        sdk.createSDKSession("s1", () -> "alice");
        try {
            sdk.createSDKSession("s1", () -> "bob");
            fail();
        } catch (DunesServerException expected) {
        }
    }

    @Test
    public void invalidationReachesTopicSubscriber() throws Exception {
        // The subscriber uses the server's own topic from the context's binding registry and must
        // be started before the invalidation is sent; each receive waits up to five seconds.
        TopicConnection con = ctx.getBean(TopicConnectionFactory.class).createTopicConnection();
        try {
            TopicSubscriber subscriber = con.createTopicSession(false, Session.AUTO_ACKNOWLEDGE)
                    .createSubscriber((Topic) ctx.getBean(BindingRegistry.class).lookup("/topic/SDKNotificationTopic"));
            con.start();
            sdk.invalidateSDKObject("s", "DemoHost", "h1");
            MapMessage m = (MapMessage) subscriber.receive(5000);
            assertEquals("demo DemoHost h1", m.getString("module") + " " + m.getString("type") + " " + m.getString("id"));
            sdk.invalidateSDKPlugin("s", "demo");
            m = (MapMessage) subscriber.receive(5000);
            // Invalidating a whole plug-in sends no type, so getString gives null, which is joined
            // into the text as "null".
            assertEquals("demo null", m.getString("module") + " " + m.getString("type"));
            assertTrue(DemoPlugin.CALLS.containsAll(Arrays.asList("invalidate DemoHost h1", "invalidate null null")));
        } finally {
            con.close();
        }
    }

    @Test
    public void destroyUnloadsModulesAndDisconnectsPublisher() throws Exception {
        // destroy closes exactly one JMS connection and uninstalls the licensed module, the second
        // uninstall after the refused one at start.
        HornetQServer jms = ctx.getBean(EmbeddedJMS.class).getHornetQServer();
        int connections = jms.getConnectionCount();
        sdk.destroy();
        assertEquals(connections - 1, jms.getConnectionCount());
        assertEquals(2, DemoPlugin.CALLS.stream().filter("uninstall"::equals).count());
        assertNull(Definitions.getSharedDefinition().getType("DemoHost"));
    }

    @Test
    public void failedStartUnloadsModulesAndDisconnectsPublisher() throws Exception {
        HornetQServer jms = ctx.getBean(EmbeddedJMS.class).getHornetQServer();
        int connections = jms.getConnectionCount();
        // Dropping the license table makes the second SDK's start fail while reading licenses; the
        // failed start must leave no extra connection open and still uninstall its modules, the
        // third uninstall overall.
        new JdbcTemplate(ctx.getBean(DataSource.class)).execute("drop table vmo_licenseitem");
        EnhancedScriptingSDK broken = new EnhancedScriptingSDK();
        broken.setRootPath("app-server/plugins");
        // Collaborators come from the running context, so afterPropertiesSet is called by hand to
        // start it.
        ctx.getAutowireCapableBeanFactory().autowireBean(broken);
        try {
            broken.afterPropertiesSet();
            fail("no license table");
        } catch (DataAccessException expected) {
        }
        assertEquals(connections, jms.getConnectionCount());
        assertEquals(3, DemoPlugin.CALLS.stream().filter("uninstall"::equals).count());
    }

    @Test
    public void configurationSideListsThePlugins() throws Exception {
        List<String> listed = new ArrayList<String>();
        // Both plug-ins show state true on the configuration side, the refused one included, and
        // only demo counts a valid DLF.
        for (PluginConfigurationElement e : VSOConfiguration.getConfiguration().getSdkLoader().getAllConfigurationElements()) {
            listed.add(e.getPluginName() + "/" + e.getDisplayName() + "/" + e.getState() + "/" + ((EnhancedPluginConfigurationElement) e).getValidDLFs().size());
        }
        assertEquals(Arrays.asList("demo/Demo plug-in/true/1", "other/Other plug-in/true/0"), listed);
    }
}
