package ch.dunes.vso.sdk;

import ch.dunes.vso.sdk.api.PluginLicense;
import ch.dunes.vso.sdk.api.PluginLicenseException;

public class SDKModuleDescription {

    public void registerPluginLicenses(PluginLicense[] licenses) throws PluginLicenseException {
    }

    public void uninitialize() {
    }
}
