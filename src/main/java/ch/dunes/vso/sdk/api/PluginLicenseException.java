/*
 * The checked exception a plug-in throws to refuse its licenses.
 */
package ch.dunes.vso.sdk.api;

public class PluginLicenseException extends Exception {
    public PluginLicenseException(String message) { super(message); }
}
