/*
 * Two kinds of message; BaseAction.addMessage sends ERROR to action errors and anything else to
 * notices.
 */
package ch.dunes.vso.configuration.web.commons;

/** The kind of a message shown on a configuration page. */
public enum Message {
    ERROR, NOTICE
}
