/*
 * Builds a Spring annotation context under the shared bootstrap context and registers
 * ServerConfiguration in it. main then fetches the licenseChecker bean and prints the outcome of
 * its integrity check. It then joins its own thread, which never returns, so the process runs
 * until it is killed. At that point the registered shutdown hook closes the context.
 */
package com.vmware.o11n.service.impl;

import ch.dunes.util.ServerModeCheckerException;

import com.vmware.o11n.security.util.SharedBootstrap;
import com.vmware.o11n.service.licensecheck.ILicenseChecker;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Starts the server context and reports the license check. Runs until stopped; the context
 * closes on exit.
 */
public class ServerMain {

    public static AnnotationConfigApplicationContext start() {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        // The parent has to be set before refresh so that beans declared in ServerConfiguration
        // can resolve beans held by the shared bootstrap context.
        context.setParent(SharedBootstrap.getContext());
        context.register(ServerConfiguration.class);
        context.refresh();
        return context;
    }

    static String check(ILicenseChecker checker) {
        try {
            checker.checkServerIntegrity();
            return "License check passed, licensed server types: " + checker.getLicensedServerTypes();
        } catch (ServerModeCheckerException e) {
            return "License refused: " + e.getMessage();
        }
    }

    public static void main(String[] args) throws Exception {
        AnnotationConfigApplicationContext context = start();
        context.registerShutdownHook();
        ILicenseChecker checker = context.getBean("licenseChecker", ILicenseChecker.class);
        System.out.println(check(checker));
        Thread.currentThread().join();
    }
}
