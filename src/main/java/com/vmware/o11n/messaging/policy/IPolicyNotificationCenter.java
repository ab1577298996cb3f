package com.vmware.o11n.messaging.policy;

/** Notification center of the policies, handed to the SDK's event publisher. */
public interface IPolicyNotificationCenter {
}
