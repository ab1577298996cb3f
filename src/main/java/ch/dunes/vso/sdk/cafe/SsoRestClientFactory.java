package ch.dunes.vso.sdk.cafe;

/** Factory of REST clients authenticated by single sign-on; optional for the SDK. */
public interface SsoRestClientFactory {
}
