// Stand-in for the licensing library: one license file (DLF) read from a license folder.
package com.vmware.o11n.licensing;

public class DormantLicense {
    private final String name;
    private final byte[] content;

    public DormantLicense(String name, byte[] content) {
        this.name = name;
        this.content = content;
    }
}
