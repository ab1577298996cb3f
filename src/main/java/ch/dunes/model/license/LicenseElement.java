/*
 * A serializable bean for one license entry. Every field is set and read through plain accessors,
 * none is checked, and a new instance starts with all of them null.
 */
package ch.dunes.model.license;

import java.io.Serializable;
import java.util.Properties;

/**
 * One license entry: the license string (a serial or encoded data), its owner, the plug-in or
 * server it is for, extra properties and a readable description.
 */
public class LicenseElement implements Serializable {
    /**
     * A fixed value, so serialized entries keep matching this class instead of depending on a
     * computed id.
     */
    private static final long serialVersionUID = 1L;

    private String licenseString;
    private String owner;
    private String pluginTarget;
    /**
     * The setter and getter hold the caller's Properties object as is, so later changes to it show
     * here.
     */
    private Properties properties;
    private String licenseDescription;

    public String getLicenseString() {
        return licenseString;
    }

    public void setLicenseString(String licenseString) {
        this.licenseString = licenseString;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getPluginTarget() {
        return pluginTarget;
    }

    public void setPluginTarget(String pluginTarget) {
        this.pluginTarget = pluginTarget;
    }

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    public String getLicenseDescription() {
        return licenseDescription;
    }

    public void setLicenseDescription(String licenseDescription) {
        this.licenseDescription = licenseDescription;
    }
}
