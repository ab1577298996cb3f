/*
 * Loads the licence list that a plugin ships under its module's resources/licenses directory and
 * keeps it alongside the inherited plugin configuration data. The factory constructs the element,
 * lets the XML loader and initialize fill the inherited state, and only then calls loadDLFs,
 * because the licence path is built from the inherited m_moduleUrl. The list starts empty, so a
 * plugin without usable licences exposes an empty list rather than null.
 */
package com.vmware.o11n.configuration.plugin;

import ch.dunes.vso.configuration.web.commons.plugin.config.PluginConfigurationElement;

import com.vmware.o11n.licensing.DLFException;
import com.vmware.o11n.licensing.DormantLicense;
import com.vmware.o11n.licensing.IDLFFactory;
import com.vmware.o11n.licensing.LicensingFactory;

import java.net.URL;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnhancedPluginConfigurationElement extends PluginConfigurationElement {

    /**
     * Replaced as a whole by loadDLFs or setValidDLFs, never merged with earlier contents.
     */
    private List<DormantLicense> validDLFs;
    
    protected EnhancedPluginConfigurationElement(URL baseUrl) {
        super(baseUrl);
        validDLFs = new Vector<DormantLicense>();
    }
    
    private static Logger log = LoggerFactory.getLogger(PluginConfigurationElement.class);
    
    /**
     * The licence directory is the module URL path plus "/resources/licenses", e.g. a module path
     * "/plugins/foo" gives "/plugins/foo/resources/licenses". On the no-licence error codes the
     * earlier list is kept, which is empty right after construction; any other failure is wrapped
     * in a new DLFException and rethrown.
     */
    void loadDLFs() throws DLFException {
        String path = m_moduleUrl.getPath() + "/resources/licenses";
        IDLFFactory dlfFactory = LicensingFactory.getInstance().getDlfFactory(path);
        try {
            validDLFs = dlfFactory.getDLFList();
        } catch (DLFException e) {
            // error codes 1 and 3 mean that no valid license was found; any other error is rethrown
            if (e.getErrorCode() == 1L || e.getErrorCode() == 3L) {
                    log.debug("No Valid License available in " + path);                
            } else {
                throw new DLFException(e);
            }
        }
    }
    
    public List<DormantLicense> getValidDLFs() {
        return validDLFs;
    }

    public void setValidDLFs(Vector<DormantLicense> validDLFs) {
        this.validDLFs = validDLFs;
    }
    
    @Override
    protected boolean hasConfiguration() { return super.hasConfiguration(); }

    @Override
    public void setConfigurable(boolean configurable) { super.setConfigurable(configurable); }

}
