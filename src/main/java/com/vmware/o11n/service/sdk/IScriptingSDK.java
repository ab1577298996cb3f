package com.vmware.o11n.service.sdk;

/** The server's plug-in SDK (implemented by EnhancedScriptingSDK). */
public interface IScriptingSDK {
}
