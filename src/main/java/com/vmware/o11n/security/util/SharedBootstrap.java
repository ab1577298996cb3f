package com.vmware.o11n.security.util;

import org.springframework.context.ApplicationContext;

public final class SharedBootstrap {
    private SharedBootstrap() {
    }

    public static ApplicationContext getContext() {
        return null;
    }

    public static Object getBean(String name, Object[] args) {
        return null;
    }
}
