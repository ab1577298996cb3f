/*
 * Single-method lookup, so a method reference like p::getProperty implements it.
 */
package com.vmware.o11n.configuration.postinstaller;

/**
 * The install properties; null for a missing key.
 */
public interface I_Properties {
    String getProperty(String key);
}
