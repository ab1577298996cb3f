/*
 * Extends the base module factory with plug-in license handling: license records kept by a
 * database warden become PluginLicense objects and are handed to the loaded modules.
 * installPluginLicenses groups the records by plug-in target name, ignoring case, then walks each
 * module in the inherited m_modules map and registers the matching licenses, or null when none
 * match. A module that rejects its licenses is uninitialized and removed from m_modules, so later
 * lookups through that map no longer find it. registerPluginLicenses instead targets a single
 * module by name on request.
 */
package com.vmware.o11n.sdk;

import ch.dunes.jms.LocalPublisher;
import ch.dunes.model.license.LicenseElement;
import ch.dunes.model.sdk.SDKModuleLicenseException;
import ch.dunes.vso.sdk.ModulesFactory;
import ch.dunes.vso.sdk.SDKModuleDescription;
import ch.dunes.vso.sdk.api.IPluginEventPublisher;
import ch.dunes.vso.sdk.api.PluginLicense;
import ch.dunes.vso.sdk.api.PluginLicenseException;

import com.vmware.o11n.messaging.policy.IPolicyNotificationCenter;
import com.vmware.o11n.model.license.jdbc.DBLicenseWarden;
import com.vmware.o11n.security.VcoSecurityService;
import com.vmware.o11n.security.services.ISsoRuntimeService;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnhancedModulesFactory extends ModulesFactory {
    private static final Logger log = LoggerFactory.getLogger(EnhancedModulesFactory.class);

    public EnhancedModulesFactory(String rootPath, LocalPublisher jmsPublisher,
                                  IPluginEventPublisher eventPublisher, VcoSecurityService securityService,
                                  IPolicyNotificationCenter notificationCenter,
                                  ISsoRuntimeService ssoRuntimeService) {
        super(rootPath, jmsPublisher, eventPublisher, securityService, notificationCenter, ssoRuntimeService);
    }

    /**
     * Looks the module up by exact name; an unknown name is only logged, so the caller gets no
     * exception for it. A PluginLicenseException from the module is rethrown as an
     * SDKModuleLicenseException that carries just its message.
     */
    public void registerPluginLicenses(String moduleName,
            PluginLicense[] licenses) throws SDKModuleLicenseException {
        SDKModuleDescription module = getModuleWithName(moduleName);
        if (module != null) {
            try {
                module.registerPluginLicenses(licenses);
            } catch (PluginLicenseException e) {
                throw new SDKModuleLicenseException(e.getMessage());
            }
        } else {
            log.error("No plug-in with such name found  : " + moduleName);
        }
    }
    
    public void installPluginLicenses(DBLicenseWarden licenseWarden) {
        log.info("Installing plug-in licenses");
        Collection<LicenseElement> licenseElements = licenseWarden
                .getAllLicenseElements();
        
        // Keys are lower-cased plug-in targets, so records targeting "VC" and "vc" share one list,
        // and each list keeps the order in which the warden returned the records. Records whose
        // target is null are skipped.
        Hashtable<String, Vector<PluginLicense>> licenseMap = new Hashtable<String, Vector<PluginLicense>>();
        for (LicenseElement element : licenseElements) {
            String target = element.getPluginTarget();
            String name = target != null ? target.toLowerCase() : null;
            if(name != null) {
                Vector<PluginLicense> vec = licenseMap.get(name);
                if(vec == null) {
                    vec = new Vector<PluginLicense>();
                    licenseMap.put(name, vec);
                }
                
                PluginLicense pLicense = new PluginLicense();
                pLicense.setOwner(element.getOwner());
                pLicense.setDescription(element.getLicenseDescription());
                pLicense.setLicenseString(element.getLicenseString());
                vec.add(pLicense);
            }
        }
        

        // Iterating over a copy of the key set lets the loop remove a failing module from
        // m_modules without disturbing the iteration.
        Enumeration<String> keys = (new Vector<String>(m_modules.keySet()))
                .elements();
        while (keys.hasMoreElements()) {
            String module = keys.nextElement();
            // The module name is lower-cased to match the map keys, so a module named "Vc"
            // receives the licenses collected under target "vc".
            Vector<PluginLicense> vec = licenseMap.get(module.toLowerCase());
            SDKModuleDescription moduleDescription = m_modules.get(module);

            // A module with no matching records is still called, with null rather than an empty
            // array.
            PluginLicense[] pLicenses = null;
            if (vec != null) {
                pLicenses = new PluginLicense[vec.size()];
                vec.toArray(pLicenses);
            }
            
            try {
                moduleDescription.registerPluginLicenses(pLicenses);
            } catch (PluginLicenseException ex) {
                log.error("License Error\n"
                                        + "========================\n"
                                        + "Plug-in '"
                                        + module
                                        + "' report licensing error during its initialization : "
                                        + ex.getMessage()
                                        + ".\nThis plug-in is Disabled !\n"
                                        + "========================");
                // A module that fails registration is uninitialized and taken out of m_modules;
                // the loop then continues with the remaining modules.
                moduleDescription.uninitialize();
                m_modules.remove(module);
            }

        }
        log.info("Plug-in licenses installation done.");
    }
}
