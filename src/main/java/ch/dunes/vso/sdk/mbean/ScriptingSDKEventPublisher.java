/*
 * Plug-in event publisher that keeps, for its whole lifetime, the policy notification center
 * passed at construction.
 */
package ch.dunes.vso.sdk.mbean;

import ch.dunes.vso.sdk.api.IPluginEventPublisher;

import com.vmware.o11n.messaging.policy.IPolicyNotificationCenter;

public class ScriptingSDKEventPublisher implements IPluginEventPublisher {
    private final IPolicyNotificationCenter notificationCenter;

    public ScriptingSDKEventPublisher(IPolicyNotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }
}
