// Stand-in for the licensing library: source of the license files a serial is checked against.
package com.vmware.o11n.licensing;

import java.util.List;

public interface IDLFFactory {
    List<DormantLicense> getDLFList() throws DLFException;
}
