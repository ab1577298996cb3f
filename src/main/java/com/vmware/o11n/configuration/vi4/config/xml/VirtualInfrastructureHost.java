/*
 * Describes one host entry as JAXB binds it: a required enabled flag followed by optional url,
 * administrator user name and administrator password elements, read and written in the propOrder
 * sequence. Fields are bound directly, so the plain getters and setters serve Java callers only
 * and check nothing; any string, including null, is accepted and returned as stored.
 */
package com.vmware.o11n.configuration.vi4.config.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for VirtualInfrastructureHost complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * <complexType name="VirtualInfrastructureHost">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element name="enabled" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         <element name="url" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         <element name="administrator-username" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         <element name="administrator-password" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       </sequence>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VirtualInfrastructureHost", propOrder = { "enabled", "url", "administratorUsername", "administratorPassword" })
public class VirtualInfrastructureHost {

    // The schema requires this element and binds it through Boolean, but the field is primitive,
    // so a host whose enabled element is missing reads as false rather than null.
    @XmlElement(type = Boolean.class)
    protected boolean   enabled;
    // Bound to an element named url by default, because no explicit name is given.
    protected String    url;
    @XmlElement(name = "administrator-username")
    protected String    administratorUsername;
    // Kept as the plain string found in the XML and returned unchanged by the getter; nothing in
    // this class encodes or decodes it.
    @XmlElement(name = "administrator-password")
    protected String    administratorPassword;

    /**
     * Gets the value of the enabled property.
     * 
     */
    public boolean isEnabled() {
        // A freshly created host reports false here until setEnabled or unmarshalling changes the
        // field.
        return enabled;
    }

    /**
     * Sets the value of the enabled property.
     * 
     */
    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    /**
     * Gets the value of the url property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getUrl() {
        // Null when the url element was absent or has never been set.
        return url;
    }

    /**
     * Sets the value of the url property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setUrl(String value) {
        this.url = value;
    }

    /**
     * Gets the value of the administratorUsername property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getAdministratorUsername() {
        return administratorUsername;
    }

    /**
     * Sets the value of the administratorUsername property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setAdministratorUsername(String value) {
        this.administratorUsername = value;
    }

    /**
     * Gets the value of the administratorPassword property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getAdministratorPassword() {
        return administratorPassword;
    }

    /**
     * Sets the value of the administratorPassword property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setAdministratorPassword(String value) {
        this.administratorPassword = value;
    }

}
