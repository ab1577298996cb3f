/*
 * Lazily builds one annotation-configured Spring context holding the sign-on configuration and the
 * LicenseTester class, and hands out beans from it by name. getContext is synchronized, so
 * concurrent first callers still build a single context.
 */
package com.vmware.o11n.security.util;

import com.vmware.cis.sso.client.SsoClient;
import com.vmware.o11n.cis.VlsiHelper;
import com.vmware.o11n.security.services.ISsoConfigurationService;
import com.vmware.o11n.security.sso.SSOKeystoreCache;
import com.vmware.o11n.security.sso.SSOSettings;
import com.vmware.o11n.service.licensecheck.vc.LicenseTester;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The Spring context shared by the server and the configuration web app: the sign-on beans and the
 * prototype "licenseTester". Started on first use.
 */
public final class SharedBootstrap {
    private static AnnotationConfigApplicationContext context;

    private SharedBootstrap() {
    }

    public static synchronized ApplicationContext getContext() {
        if (context == null) {
            AnnotationConfigApplicationContext c = new AnnotationConfigApplicationContext();
            c.register(SharedConfiguration.class, LicenseTester.class);
            // The field is set only after refresh succeeds, so a failed start leaves it null and
            // the next call tries again.
            c.refresh();
            context = c;
        }
        return context;
    }

    public static Object getBean(String name, Object[] args) {
        // The arguments are used only when a new instance is created, as with a prototype; the
        // call starts the context if it is not yet running.
        return getContext().getBean(name, args);
    }

    @Configuration(proxyBeanMethods = false)
    static class SharedConfiguration {
        @Bean
        SSOSettings ssoSettings() {
            return new SSOSettings();
        }

        @Bean
        ISsoConfigurationService ssoConfigurationService(SSOSettings settings) {
            // Each acquireSolutionToken call builds a new sign-on client for the tenant and reads
            // the URL, solution user and key at that moment.
            return () -> tenant -> new ISsoConfigurationService.AcquiredToken(
                    new SsoClient(settings.getSsoUri(), tenant, VlsiHelper.getHttpConfiguration())
                            .acquireSolutionToken(settings.getSolutionUser(), SSOKeystoreCache.getInstance().getSSOKey()));
        }
    }
}
