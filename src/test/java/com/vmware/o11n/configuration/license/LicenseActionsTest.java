/*
 * Drives the server and plug-in license actions through a real Struts Dispatcher without executing
 * their results, then inspects each action's errors, messages, model and result code. start
 * creates a test install and builds the dispatcher over a stub ServletContext. It also starts
 * StandinServer on a free port, which the vCenter and sign-on URLs point to. Each test recreates
 * the install first so that files and rows from one test do not leak into the next. run is the
 * common entry: it turns name/value pairs into request parameters and returns the executed proxy.
 */
package com.vmware.o11n.configuration.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.dunes.model.license.LicenseElement;
import ch.dunes.util.jdbc.DatasourceConnectionFromXmlFile;
import ch.dunes.util.jdbc.DatasourceConnectionUtil;
import ch.dunes.vso.configuration.web.commons.BaseAction;
import ch.dunes.vso.configuration.web.commons.ConfigurationUtils;

import com.opensymphony.xwork2.ActionProxy;
import com.opensymphony.xwork2.ActionProxyFactory;
import com.vmware.o11n.model.license.LicenseConfigFile;
import com.vmware.o11n.model.license.TestInstall;
import com.vmware.o11n.model.license.jdbc.JdbcLicenseWarden;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.dispatcher.Dispatcher;
import org.apache.struts2.dispatcher.HttpParameters;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandinServer;

/** The license pages' actions run through struts.xml (pages not rendered), against the stand-ins. */
public class LicenseActionsTest {
    /**
     * A well-formed serial that the license check rejects, used to get past the format checks and
     * reach the "not valid" message.
     */
    private static final String SERIAL = "ABCDE-12345-FGHIJ-67890-KLMNO";
    private static Dispatcher dispatcher;
    private static StandinServer standin;
    private static int port;

    @BeforeClass
    public static void start() throws Exception {
        TestInstall.create(false);
        dispatcher = new Dispatcher(stub(ServletContext.class, null), new HashMap<String, String>());
        dispatcher.init();
        // The dispatcher is initialised and registered as the current instance before run uses its
        // container and builds context maps with it.
        Dispatcher.setInstance(dispatcher);
        Properties data = new Properties();
        try (InputStream in = new FileInputStream("stubs/standin/standin-data.properties")) {
            data.load(in);
        }
        standin = new StandinServer(data);
        // Port 0 lets the server choose a free port; the chosen port is kept for the URLs that
        // saveVc and the sign-on settings build.
        port = standin.start(0);
    }

    @AfterClass
    public static void stop() {
        standin.stop();
    }

    /** A servlet object answering null (false, 0) to all, except getMethod. */
    static <T> T stub(Class<T> type, String httpMethod) {
        // Answers getMethod with httpMethod so that each run can pose as either a GET or a POST
        // request.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (o, m, a) ->
                m.getName().equals("getMethod") ? httpMethod : m.getReturnType() == boolean.class ? false
                : m.getReturnType() == int.class ? 0 : null));
    }

    static ActionProxy run(String httpMethod, String action, String... params) throws Exception {
        Map<String, String> p = new HashMap<String, String>();
        // params alternate name and value; an odd count throws ArrayIndexOutOfBoundsException when
        // it reaches the last name.
        for (int i = 0; i < params.length; i += 2) {
            p.put(params[i], params[i + 1]);
        }
        // Fresh request, session and application maps on every call, so no session state carries
        // from one run to the next; the response is null.
        Map<String, Object> ctx = dispatcher.createContextMap(new HashMap<String, Object>(), HttpParameters.create(p).build(),
                new HashMap<String, Object>(), new HashMap<String, Object>(), stub(HttpServletRequest.class, httpMethod), null);
        // Namespace "/" and a null method name, so the action name alone selects the struts.xml
        // mapping, for example serverLicense_remove.
        ActionProxy proxy = dispatcher.getContainer().getInstance(ActionProxyFactory.class).createActionProxy("/", action, null, ctx);
        // Interceptors and the action still run, but no page is rendered, so the result code and
        // action state can be read afterwards.
        proxy.setExecuteResult(false);
        proxy.execute();
        return proxy;
    }

    static String messages(ActionProxy proxy) {
        BaseAction action = (BaseAction) proxy.getAction();
        // Errors, then messages, each printed as a list and separated by one space, so a success
        // with no error reads "[] [The license settings were saved.]".
        return action.getActionErrors() + " " + action.getActionMessages();
    }

    static LicenseServerAction server(ActionProxy proxy) {
        return (LicenseServerAction) proxy.getAction();
    }

    static JdbcLicenseWarden warden() throws Exception {
        return new JdbcLicenseWarden(new DatasourceConnectionFromXmlFile(DatasourceConnectionUtil.getDatasourceInformation()));
    }

    /**
     * Saves vCenter mode (licenseMode 1) over plain HTTP at /sdk on the StandinServer port; only
     * the host varies, so a test can pass a malformed one.
     */
    static ActionProxy saveVc(String host) throws Exception {
        return run("POST", "serverLicense_vcLicenseSave", "licenseMode", "1", "host", host, "port", "" + port, "path", "/sdk",
                "secureChannel", "false", "username", "root", "passwordSecured", "vmware");
    }

    @Test
    public void firstVisitOpensVcModeWithDefaults() throws Exception {
        TestInstall.create(false);
        // With no license settings stored, the page opens in mode 1 with port 443, path /sdk and a
        // secure channel.
        ActionProxy proxy = run("GET", "serverLicense");
        assertEquals("success", proxy.getInvocation().getResultCode());
        assertEquals(1, server(proxy).getLicenseMode());
        Config_License cl = server(proxy).getModel();
        assertEquals("443/sdk", cl.getPort() + cl.getPath());
        assertTrue(cl.isSecureChannel());
    }

    @Test
    public void vcAndLicenseServiceModesAreSavedAndValidated() throws Exception {
        File install = TestInstall.create(false);
        LicenseConfigFile file = new LicenseConfigFile(install.getPath());
        assertEquals("[] [The license settings were saved.]", messages(saveVc("localhost")));
        assertTrue(file.isLicenseFromVcServer());
        assertEquals("http://localhost:" + port + "/sdk", file.getLicenseXmlLoader().getUrl());
        // A host of "[x" cannot form a URL, so the save ends with an error instead of the saved
        // message.
        assertTrue(messages(saveVc("[x")).startsWith("[The vCenter Server URL is malformed: "));

        // sso.properties text that ends at the secret key, so the test can append a matching
        // secret and then a wrong one to reach both outcomes.
        String signOn = "sso.url=http://localhost:" + port + "/sso\nsso.tenant=vsphere.local\nsso.solution.user=vco-solution\n"
                + "cis.lookup.url=http://localhost:" + port + "/lookup\nsso.solution.secret=";
        Path sso = new File(install, "app-server/conf/sso.properties").toPath();
        Files.write(sso, (signOn + "vco-solution-secret\n").getBytes("UTF-8"));
        assertEquals("[] [The license settings were saved.]", messages(run("POST", "serverLicense_cisLicenseSave", "licenseMode", "3")));
        assertTrue(file.isLicenseFromCis());
        Files.write(sso, (signOn + "wrong\n").getBytes("UTF-8"));
        // With the wrong secret the save still runs, but it reports "not valid" and fills the
        // validation errors.
        ActionProxy refused = run("POST", "serverLicense_cisLicenseSave", "licenseMode", "3");
        assertTrue(messages(refused).contains("not valid"));
        assertFalse(server(refused).getValidationErrors().isEmpty());
    }

    @Test
    public void manualModeRefusesEveryBadEntryAndStoresNothing() throws Exception {
        TestInstall.create(false);
        // A blank serial and an empty owner give the "No license" validation error, yet mode 2 is
        // remembered, as the following GET shows.
        ActionProxy proxy = run("POST", "serverLicense_manualLicenseSave", "licenseMode", "2", "serialNum", " ", "owner", "");
        assertEquals("No license", server(proxy).getValidationErrors().get(0).getTitle());
        assertEquals(2, server(run("GET", "serverLicense")).getLicenseMode());
        // The server and plug-in add actions apply the same checks: an owner of 31 characters
        // exceeds the 30 allowed, "12-34" is badly formed, and SERIAL is well formed but not
        // valid.
        for (String action : new String[] { "serverLicense_manualLicenseSave", "pluginLicense_execute" }) {
            assertTrue(messages(run("POST", action, "serialNum", SERIAL, "owner", "a name of thirty-one characters")).contains("30 characters"));
            assertTrue(messages(run("POST", action, "serialNum", "12-34", "owner", "Acme")).contains("badly formed"));
            assertTrue(messages(run("POST", action, "serialNum", SERIAL, "owner", "Acme")).contains("number is not valid: " + SERIAL));
        }
        // None of the refused entries reached the license table.
        assertTrue(warden().getAllLicenseElements().isEmpty());
        // The add action accepts only POST; the same parameters sent as GET end in
        // methodNotAllowed.
        assertEquals("methodNotAllowed", run("GET", "pluginLicense_execute", "serialNum", SERIAL, "owner", "Acme")
                .getInvocation().getResultCode());
    }

    @Test
    public void storedRowsAreListedAndRemoved() throws Exception {
        TestInstall.create(false);
        insertRows();
        // Mode 2 lists the server-target row S1, and the plug-in page lists the row with another
        // target, P1; rowIndex 0 removes the first listed row on each page.
        assertEquals("S1", server(run("GET", "serverLicense", "licenseMode", "2")).getLicenseElements().get(0).getLicenseString());
        assertTrue(messages(run("POST", "serverLicense_remove", "licenseMode", "2", "rowIndex", "0")).contains("The license was removed."));
        LicensePluginAction plugins = (LicensePluginAction) run("GET", "pluginLicense").getAction();
        assertEquals("P1", plugins.getLicenseElements().get(0).getLicenseString());
        assertTrue(messages(run("POST", "pluginLicense_remove", "rowIndex", "0")).contains("The license was removed."));
        assertTrue(warden().getAllLicenseElements().isEmpty());
    }

    private static void insertRows() throws Exception {
        JdbcLicenseWarden warden = warden();
        // One row for the server target and one for the demo plug-in, so each page has exactly one
        // row to list and remove.
        for (String[] row : new String[][] { { "S1", TestInstall.SERVER_TARGET }, { "P1", "demo" } }) {
            LicenseElement e = new LicenseElement();
            e.setLicenseString(row[0]);
            e.setPluginTarget(row[1]);
            assertTrue(warden.insertLicenseElement(e));
        }
    }

    @Test
    public void unreachableOrEmbeddedDatabase() throws Exception {
        Path settings = new File(TestInstall.create(false), "app-server/conf/database.xml").toPath();
        // Rewrites the database URL to an H2 database named none with IFEXISTS=TRUE, which H2 will
        // not create, so the connection fails. Both pages then end in "depends", with "database"
        // as the first dependency error.
        Files.write(settings, new String(Files.readAllBytes(settings), "UTF-8").replace("/vco<", "/none;IFEXISTS=TRUE<").getBytes("UTF-8"));
        for (ActionProxy proxy : new ActionProxy[] { run("GET", "pluginLicense"), run("GET", "serverLicense", "licenseMode", "2") }) {
            assertEquals("depends", proxy.getInvocation().getResultCode());
            assertEquals("database", proxy.getInvocation().getStack().findValue("dependencyErrors[0].name"));
        }

        // Switches to the embedded-database install: rows inserted into it are not listed, and
        // every add, remove and vCenter save is refused, so both rows stay stored.
        TestInstall.create(true);
        insertRows();
        assertTrue(((LicensePluginAction) run("GET", "pluginLicense").getAction()).getLicenseElements().isEmpty());
        assertTrue(server(run("GET", "serverLicense", "licenseMode", "2")).getLicenseElements().isEmpty());
        String added = "[Licenses cannot be added while the embedded database is selected.] []";
        String removed = "[Licenses cannot be removed while the embedded database is selected.] []";
        assertEquals(added, messages(run("POST", "serverLicense_manualLicenseSave", "serialNum", SERIAL, "owner", "Acme")));
        assertEquals(added, messages(run("POST", "pluginLicense_execute", "serialNum", SERIAL, "owner", "Acme")));
        assertTrue(messages(saveVc("localhost")).contains("embedded database"));
        assertEquals(removed, messages(run("POST", "serverLicense_remove", "rowIndex", "0")));
        assertEquals(removed, messages(run("POST", "pluginLicense_remove", "rowIndex", "0")));
        assertEquals(2, warden().getAllLicenseElements().size());
    }

    @Test
    public void installedPlugInWithoutLicenseIsReported() throws Exception {
        // A plug-in folder holding a license file and a plugin.xml that names DemoPlugin, but with
        // no stored license row, makes the plug-in page report the plug-in by its display name.
        File demo = new File(TestInstall.create(false), "app-server/plugins/demo");
        new File(demo, "resources/licenses").mkdirs();
        Files.write(new File(demo, "resources/licenses/demo.dlf").toPath(), "license file".getBytes("UTF-8"));
        Files.write(new File(demo, "plugin.xml").toPath(), ("<module name=\"demo\" display-name=\"Demo\" "
                + "plugin-class=\"ch.dunes.vso.sdk.demo.DemoPlugin\"/>").getBytes("UTF-8"));
        LicensePluginAction action = (LicensePluginAction) run("GET", "pluginLicense").getAction();
        assertTrue(action.getValidationErrors().toString().contains("The plug-in Demo has no valid license"));
    }

    @Test
    public void streamCarriesVcSettingsAndAnEmptyStreamDeletesTheFile() throws Exception {
        File install = TestInstall.create(false);
        // The license XML path used by the configuration utilities is the one that
        // LicenseConfigFile derives from the install folder.
        assertEquals(new LicenseConfigFile(install.getPath()).getLicenseFilePath(), ConfigurationUtils.getLicenseXml());
        Config_License cl = server(saveVc("localhost")).getModel();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        cl.saveToStream(out);
        // The password does not appear in clear text in the saved stream, yet loading the stream
        // back restores it along with host, port, path and user.
        assertFalse(out.toString("UTF-8").contains("vmware"));
        cl.clearFields();
        cl.loadFromStream(new ByteArrayInputStream(out.toByteArray()));
        assertEquals("localhost:" + port + "/sdk root vmware", cl.getHost() + ":" + cl.getPort() + cl.getPath() + " "
                + cl.getUsername() + " " + cl.getPassword());
        assertTrue(cl.isVcLicense() && !cl.isSecureChannel());
        // An empty stream deletes the license XML file and leaves the model out of vCenter mode.
        cl.loadFromStream(new ByteArrayInputStream(new byte[0]));
        assertFalse(new File(ConfigurationUtils.getLicenseXml()).exists());
        assertFalse(cl.isVcLicense());
    }
}
