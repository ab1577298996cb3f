/*
 * Registers the package's bound classes with JAXB through @XmlRegistry, so a context built on this
 * package can find them, and offers one creation method per type. Each method returns a new
 * instance in its default state; for example, a DefaultPropertyFilter comes back with no class
 * name and a property list not yet created.
 */
package com.vmware.o11n.configuration.vi4.config.xml;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.vmware.o11n.configuration.vi4.config.xml
 * package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package:
     * com.vmware.o11n.configuration.vi4.config.xml
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link VirtualCenterHost.SharedLoginMode }
     * 
     */
    public VirtualCenterHost.SharedLoginMode createVirtualCenterHostSharedLoginMode() {
        // SharedLoginMode is a static nested class of VirtualCenterHost, so it is built without
        // any enclosing host instance; the EsxHost variant below is a separate type.
        return new VirtualCenterHost.SharedLoginMode();
    }

    /**
     * Create an instance of {@link VirtualInfrastructureHost }
     * 
     */
    public VirtualInfrastructureHost createVirtualInfrastructureHost() {
        return new VirtualInfrastructureHost();
    }

    /**
     * Create an instance of {@link VirtualInfrastructureHosts }
     * 
     */
    public VirtualInfrastructureHosts createVirtualInfrastructureHosts() {
        // Returns the root element type; its host list and filter list stay null until their
        // getters are first called.
        return new VirtualInfrastructureHosts();
    }

    /**
     * Create an instance of {@link EsxHost.SharedLoginMode }
     * 
     */
    public EsxHost.SharedLoginMode createEsxHostSharedLoginMode() {
        return new EsxHost.SharedLoginMode();
    }

    /**
     * Create an instance of {@link DefaultPropertyFilter }
     * 
     */
    public DefaultPropertyFilter createDefaultPropertyFilter() {
        // Every call yields an independent object, so filters made here share no list with one
        // another.
        return new DefaultPropertyFilter();
    }

    /**
     * Create an instance of {@link VirtualCenterHost }
     * 
     */
    public VirtualCenterHost createVirtualCenterHost() {
        return new VirtualCenterHost();
    }

    /**
     * Create an instance of {@link EsxHost }
     * 
     */
    public EsxHost createEsxHost() {
        return new EsxHost();
    }

}
