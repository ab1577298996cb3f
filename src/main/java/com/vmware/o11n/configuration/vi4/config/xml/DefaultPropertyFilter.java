/*
 * Holds one filter entry of the XML configuration: an optional vim-class-name element and any
 * number of property-name elements, bound by JAXB through its fields in the order set by
 * propOrder. Callers read and set the class name directly. Property names are added or read only
 * through the live list that getPropertyName creates on first use.
 */
package com.vmware.o11n.configuration.vi4.config.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for DefaultPropertyFilter complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * <complexType name="DefaultPropertyFilter">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element name="vim-class-name" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         <element name="property-name" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
 *       </sequence>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DefaultPropertyFilter", propOrder = { "vimClassName", "propertyName" })
public class DefaultPropertyFilter {

    // Null when the vim-class-name element is absent, since the schema marks it optional.
    @XmlElement(name = "vim-class-name")
    protected String        vimClassName;
    // Stays null until getPropertyName is first called or unmarshalling fills it; a null list and
    // an empty list both marshal to no property-name elements.
    @XmlElement(name = "property-name")
    protected List<String>  propertyName;

    /**
     * Gets the value of the vimClassName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getVimClassName() {
        return vimClassName;
    }

    /**
     * Sets the value of the vimClassName property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setVimClassName(String value) {
        this.vimClassName = value;
    }

    /**
     * Gets the value of the propertyName property.
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the propertyName property.
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getPropertyName().add(newItem);
     * </pre>
     * <p>
     * Objects of the following type(s) are allowed in the list {@link String }
     * 
     * 
     */
    public List<String> getPropertyName() {
        // Creating the list on first access means callers never get null and their additions land
        // in this object; for example, two add calls on a fresh filter yield two property-name
        // elements when marshalled.
        if (propertyName == null) {
            propertyName = new ArrayList<String>();
        }
        return this.propertyName;
    }

}
