// Stand-in for the vSphere client library: connection settings of a client.
package com.vmware.vim.vmomi.client.http;

public class HttpConfiguration {
    private int timeoutMs = 10000;

    public int getTimeoutMs() { return timeoutMs; }

    public void setTimeoutMs(int timeoutMs) { this.timeoutMs = timeoutMs; }
}
