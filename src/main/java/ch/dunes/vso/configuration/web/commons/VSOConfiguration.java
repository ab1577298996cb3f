package ch.dunes.vso.configuration.web.commons;

public class VSOConfiguration {
    public static VSOConfiguration getConfiguration() {
        return null;
    }

    public ConfigurationEntry getConfigurationEntry(String name) {
        return null;
    }

    public SdkLoader getSdkLoader() {
        return null;
    }
}
