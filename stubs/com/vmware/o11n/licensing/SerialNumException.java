// Stand-in for the licensing library: a serial number that is badly formed or refused.
package com.vmware.o11n.licensing;

public class SerialNumException extends RuntimeException {
    public SerialNumException(String message) {
        super(message);
    }
}
