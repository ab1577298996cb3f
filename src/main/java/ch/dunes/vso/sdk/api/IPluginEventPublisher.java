package ch.dunes.vso.sdk.api;

/** Where the SDK publishes the events of plug-in objects. */
public interface IPluginEventPublisher {
}
