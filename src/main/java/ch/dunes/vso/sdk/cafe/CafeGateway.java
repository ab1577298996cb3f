package ch.dunes.vso.sdk.cafe;

/** Gateway to the cloud automation services; optional for the SDK. */
public interface CafeGateway {
}
