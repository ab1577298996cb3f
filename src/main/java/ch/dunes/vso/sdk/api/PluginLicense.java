/*
 * A mutable bean for one license entry handed to a plug-in: owner, description and license text.
 * Each field stays null until its setter runs.
 */
package ch.dunes.vso.sdk.api;

public class PluginLicense {
    private String owner;
    private String description;
    private String licenseString;

    public String getOwner() { return owner; }
    public void setOwner(String owner) { this.owner = owner; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getLicenseString() { return licenseString; }
    public void setLicenseString(String licenseString) { this.licenseString = licenseString; }
}
