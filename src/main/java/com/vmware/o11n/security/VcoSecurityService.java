package com.vmware.o11n.security;

/** The server's security service, handed to the plug-in modules. */
public class VcoSecurityService {
}
