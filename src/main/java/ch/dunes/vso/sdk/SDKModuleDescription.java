/*
 * Parses one plug-in folder's descriptor into a module and its types. When initialize is called,
 * it builds a class loader over the folder's classes and jars, resolves each type's Java class and
 * creates the plug-in through its no-argument constructor. read always comes first. initialize
 * must run before registerPluginLicenses or uninitialize, which use the plugin and loader it
 * creates. The package-private fields are read directly by the module registry, and the getters
 * serve the configuration side.
 */
package ch.dunes.vso.sdk;

import ch.dunes.model.sdk.FinderAttribute;
import ch.dunes.model.sdk.FinderEvent;
import ch.dunes.model.sdk.SDKTypeRelation;
import ch.dunes.util.xml.BasicXmlReader;
import ch.dunes.vso.sdk.api.IPlugin;
import ch.dunes.vso.sdk.api.PluginLicense;
import ch.dunes.vso.sdk.api.PluginLicenseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * One plug-in module, read from its folder: the descriptor {@value #DESCRIPTOR} (element module
 * with its types), the classes under classes/ and lib/*.jar, and resources/ (licenses, packages,
 * images).
 */
public class SDKModuleDescription {
    public static final String DESCRIPTOR = "plugin.xml";
    private static final Logger log = LoggerFactory.getLogger(SDKModuleDescription.class);

    /** A type the module serves, as the descriptor declares it. */
    public static class Type {
        /**
         * The key of the type in the module's map, and the name that scripting registration and
         * dispatch use.
         */
        final String name;
        final String className;
        final String image;
        final boolean hidden;
        /**
         * Stays null until initialize loads className through the module's class loader.
         */
        Class<?> javaClass;
        final List<FinderAttribute> attributes = new ArrayList<FinderAttribute>();
        final List<SDKTypeRelation> relations = new ArrayList<SDKTypeRelation>();
        final List<FinderEvent> events = new ArrayList<FinderEvent>();

        Type(Attributes a) {
            name = a.getValue("name");
            className = a.getValue("class");
            image = a.getValue("image");
            // A missing attribute, or any text other than true in any case, means the type is
            // visible.
            hidden = Boolean.parseBoolean(a.getValue("hidden"));
        }
    }

    final File folder;
    String name, version, displayName, description, pluginClass;
    /**
     * A module is enabled unless its descriptor says otherwise; configurable defaults to false.
     */
    boolean enabled = true, configurable;
    /**
     * Insertion-ordered, so types keep descriptor order. A repeated type name replaces the earlier
     * entry but keeps its position.
     */
    final Map<String, Type> types = new LinkedHashMap<String, Type>();
    private URLClassLoader loader;
    IPlugin plugin;

    private SDKModuleDescription(File folder) {
        this.folder = folder;
    }

    /** Reads the descriptor of a plug-in folder. */
    public static SDKModuleDescription read(File folder) throws IOException {
        final SDKModuleDescription m = new SDKModuleDescription(folder);
        BasicXmlReader reader = new BasicXmlReader() {
            // The type most recently opened. Attribute, relation and event elements attach to it,
            // so they must follow a type element or the callback throws NullPointerException.
            Type type;

            protected void processStartElement(String elm, Attributes a) throws SAXException {
                if ("module".equals(elm)) {
                    m.name = a.getValue("name");
                    m.version = a.getValue("version");
                    m.displayName = a.getValue("display-name");
                    m.description = a.getValue("description");
                    m.pluginClass = a.getValue("plugin-class");
                    // Only the exact text false disables the module; FALSE or a missing attribute
                    // leaves it enabled.
                    m.enabled = !"false".equals(a.getValue("enabled"));
                    // Unlike enabled, parseBoolean ignores case here, so TRUE also counts.
                    m.configurable = Boolean.parseBoolean(a.getValue("has-configuration"));
                } else if ("type".equals(elm)) {
                    type = new Type(a);
                    m.types.put(type.name, type);
                } else if ("attribute".equals(elm)) {
                    type.attributes.add(new FinderAttribute(a.getValue("name"), a.getValue("display-name")));
                } else if ("relation".equals(elm)) {
                    type.relations.add(new SDKTypeRelation(a.getValue("name"), a.getValue("type")));
                } else if ("event".equals(elm)) {
                    type.events.add(new FinderEvent(a.getValue("name"), a.getValue("description")));
                }
            }

            protected void processEndElement(String elm) {
            }

            protected void preProcessDocument() {
            }

            protected void postProcessDocument() throws SAXException {
                // Checked after the whole document, so attribute order doesn't matter. A missing
                // name or plug-in class rejects the descriptor.
                if (m.name == null || m.pluginClass == null) {
                    throw new SAXException("module needs a name and a plugin-class");
                }
            }
        };
        InputStream in = new FileInputStream(new File(folder, DESCRIPTOR));
        try {
            reader.parseFromInputStream(in, "UTF-8");
        } finally {
            in.close();
        }
        return m;
    }

    /** The class loader of a plug-in folder: classes/ and the jars in lib/. */
    public static URLClassLoader createClassLoader(File folder) throws IOException {
        List<URL> urls = new ArrayList<URL>();
        // classes/ comes first, so its classes shadow same-named ones in the jars. A missing
        // classes folder is still added as a URL.
        urls.add(new File(folder, "classes").toURI().toURL());
        // listFiles returns null when lib/ is missing, hence the check below; the order of the
        // jars follows the file system.
        File[] jars = new File(folder, "lib").listFiles((dir, n) -> n.endsWith(".jar"));
        if (jars != null) {
            for (File jar : jars) {
                urls.add(jar.toURI().toURL());
            }
        }
        // Parent-first delegation means shared classes such as IPlugin come from the server's
        // loader, which the cast to IPlugin in initialize needs.
        return new URLClassLoader(urls.toArray(new URL[0]), SDKModuleDescription.class.getClassLoader());
    }

    /** Loads the plug-in class and the types' classes, and creates the plug-in. */
    void initialize() throws Exception {
        // A new loader on each call. It stays open for the module's lifetime and is closed by
        // uninitialize.
        loader = createClassLoader(folder);
        try {
            for (Type t : types.values()) {
                // Types are resolved before the plug-in is created, so no plug-in object exists if
                // a type class is missing.
                t.javaClass = loader.loadClass(t.className);
            }
            plugin = (IPlugin) loader.loadClass(pluginClass).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            // On any failure the loader is closed before rethrowing, so it isn't left open.
            loader.close();
            throw e;
        }
    }

    public void registerPluginLicenses(PluginLicense[] licenses) throws PluginLicenseException {
        // Needs initialize to have created the plug-in.
        plugin.registerLicenses(licenses);
    }

    public void uninitialize() {
        try {
            // The loader is closed in finally, even if the plug-in's uninstall throws; that
            // exception still propagates.
            plugin.uninstall();
        } finally {
            try {
                loader.close();
            } catch (IOException e) {
                log.warn("Unable to close the class loader of plug-in " + name, e);
            }
        }
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPluginClass() {
        return pluginClass;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns the descriptor's has-configuration flag, which is stored as configurable.
     */
    public boolean hasConfiguration() {
        return configurable;
    }
}
