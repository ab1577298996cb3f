/*
 * JAXB binding of a vCenter host that adds an optional shared-login-mode element, holding username
 * then password, to the base host fields. Binding goes through the fields, so the setters only
 * serve code that fills the object before it is marshalled.
 */
package com.vmware.o11n.configuration.vi4.config.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A vCenter host; with a shared login mode every user works through the one account given there.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VirtualCenterHost", propOrder = { "sharedLoginMode" })
public class VirtualCenterHost extends VirtualInfrastructureHost {

    // Null means no shared login mode, and the element is left out when the object is written.
    @XmlElement(name = "shared-login-mode")
    protected SharedLoginMode sharedLoginMode;

    public void setSharedLoginMode(SharedLoginMode value) {
        this.sharedLoginMode = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "username", "password" })
    public static class SharedLoginMode {
        protected String username;
        protected String password;

        public void setUsername(String value) {
            this.username = value;
        }

        public void setPassword(String value) {
            this.password = value;
        }
    }
}
