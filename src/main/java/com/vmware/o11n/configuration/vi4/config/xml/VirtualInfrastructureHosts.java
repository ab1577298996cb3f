/*
 * Root of the virtual-infrastructure-hosts document: it collects any number of host entries, then
 * any number of default property filters, in that element order. Both collections are live lists
 * created on first use. Callers build or inspect the configuration by calling the getters and
 * changing the returned lists, and a marshalled document mirrors their contents and order.
 */
package com.vmware.o11n.configuration.vi4.config.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * <complexType>
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element name="virtual-infrastructure-host" type="VirtualInfrastructureHost" maxOccurs="unbounded" minOccurs="0"/>
 *         <element name="default-property-filter" type="DefaultPropertyFilter" maxOccurs="unbounded" minOccurs="0"/>
 *       </sequence>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "virtualInfrastructureHost", "defaultPropertyFilter" })
@XmlRootElement(name = "virtual-infrastructure-hosts")
public class VirtualInfrastructureHosts {

    // Null until first accessed or filled by unmarshalling; a document with no
    // virtual-infrastructure-host elements still makes the getter return an empty list.
    @XmlElement(name = "virtual-infrastructure-host")
    protected List<VirtualInfrastructureHost>    virtualInfrastructureHost;
    // Independent of the host list; because of propOrder, all filter elements are written after
    // every host element, whatever order the caller filled the lists in.
    @XmlElement(name = "default-property-filter")
    protected List<DefaultPropertyFilter>        defaultPropertyFilter;

    /**
     * Gets the value of the virtualInfrastructureHost property.
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the virtualInfrastructureHost property.
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getVirtualInfrastructureHost().add(newItem);
     * </pre>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link VirtualInfrastructureHost }
     * 
     * 
     */
    public List<VirtualInfrastructureHost> getVirtualInfrastructureHost() {
        // Creating the list on first use keeps the result non-null and identical across calls; for
        // example, two hosts added through one call's result are both visible through a later
        // call.
        if (virtualInfrastructureHost == null) {
            virtualInfrastructureHost = new ArrayList<VirtualInfrastructureHost>();
        }
        return this.virtualInfrastructureHost;
    }

    /**
     * Gets the value of the defaultPropertyFilter property.
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the defaultPropertyFilter property.
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getDefaultPropertyFilter().add(newItem);
     * </pre>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DefaultPropertyFilter }
     * 
     * 
     */
    public List<DefaultPropertyFilter> getDefaultPropertyFilter() {
        // Follows the same create-on-first-use pattern as the host list; there is no setter, so
        // replacing the filters means clearing and refilling the returned list.
        if (defaultPropertyFilter == null) {
            defaultPropertyFilter = new ArrayList<DefaultPropertyFilter>();
        }
        return this.defaultPropertyFilter;
    }

}
