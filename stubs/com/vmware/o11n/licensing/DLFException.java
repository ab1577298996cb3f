// Stand-in for the licensing library: error of the license-file (DLF) list; codes 1 = no license file, 2 = unreadable file.
package com.vmware.o11n.licensing;

public class DLFException extends RuntimeException {
    private final long errorCode;

    public DLFException(String message, long errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public DLFException(DLFException e) {
        this(e.getMessage(), e.errorCode);
    }

    public long getErrorCode() {
        return errorCode;
    }
}
