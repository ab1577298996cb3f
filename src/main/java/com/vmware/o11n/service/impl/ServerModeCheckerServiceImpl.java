package com.vmware.o11n.service.impl;

import ch.dunes.model.IServerModeChecker;
import ch.dunes.util.ServerModeCheckerException;

import java.util.Set;

public abstract class ServerModeCheckerServiceImpl implements IServerModeChecker {

    public abstract Set<String> getLicensedServerTypes() throws ServerModeCheckerException;

    protected void loadAllowedMethods() {
    }

    @Override
    public void checkIfMethodAllowed(String methodName) throws ServerModeCheckerException {
    }
}
