package ch.dunes.vso.configuration.web.commons;

public class ConfigurationUtils {
    public static String getLicenseXml() {
        return null;
    }
}
