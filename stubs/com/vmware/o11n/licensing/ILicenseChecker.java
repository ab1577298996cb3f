// Stand-in for the licensing library: checks a serial against license files; the stand-in refuses every serial.
package com.vmware.o11n.licensing;

public interface ILicenseChecker {
    LicenseAttributes checkSerial(String serial, IDLFFactory dlfFactory) throws DLFException, SerialNumException;

    boolean isDirty();

    String getState();
}
