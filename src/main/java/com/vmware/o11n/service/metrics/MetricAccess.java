package com.vmware.o11n.service.metrics;

/** Access to the server's metrics, handed to the module factory. */
public class MetricAccess {
}
