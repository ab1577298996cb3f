/*
 * JAXB binding of a stand-alone ESX host that adds an optional shared-login-mode element to the
 * base host fields. Binding goes through the fields directly, and the nested type writes username
 * before password.
 */
package com.vmware.o11n.configuration.vi4.config.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A stand-alone ESX host, with the same shared login mode as a vCenter host.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EsxHost", propOrder = { "sharedLoginMode" })
public class EsxHost extends VirtualInfrastructureHost {

    @XmlElement(name = "shared-login-mode")
    protected SharedLoginMode sharedLoginMode;

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "username", "password" })
    public static class SharedLoginMode {
        protected String username;
        protected String password;
    }
}
