/*
 * Identifies the user behind an SDK session by name only.
 */
package ch.dunes.vso.sdk.api;

/** The user an SDK session is opened for. */
public interface IUserToken {
    String getUserName();
}
