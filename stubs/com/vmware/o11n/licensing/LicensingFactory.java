// Stand-in for the licensing library: reads license-file folders for real and refuses every serial (no licence is granted).
package com.vmware.o11n.licensing;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class LicensingFactory {
    private static final LicensingFactory INSTANCE = new LicensingFactory();

    public static LicensingFactory getInstance() {
        return INSTANCE;
    }

    public ILicenseChecker getLicenseChecker() {
        return getLicenseChecker(null);
    }

    /** The state is the checker's stamp; the stand-in never changes it. */
    public ILicenseChecker getLicenseChecker(final String state) {
        return new ILicenseChecker() {
            public LicenseAttributes checkSerial(String serial, IDLFFactory dlfFactory) throws DLFException, SerialNumException {
                List<DormantLicense> files = dlfFactory.getDLFList();
                SerialNumberChecker syntax = getSerialNumberChecker();
                String formatted = syntax.formatSerial(serial);
                syntax.serialDecode(formatted);
                throw new SerialNumException("Serial number " + formatted + " is not licensed by any of the "
                        + files.size() + " license file(s): this licensing stand-in accepts no serial");
            }

            public boolean isDirty() {
                return false;
            }

            public String getState() {
                return state;
            }
        };
    }

    /** The files of the folder; a missing or empty folder gives code 1, an unreadable file code 2. */
    public IDLFFactory getDlfFactory(final String folder) {
        return new IDLFFactory() {
            public List<DormantLicense> getDLFList() throws DLFException {
                File[] entries = new File(folder).listFiles();
                List<DormantLicense> list = new ArrayList<DormantLicense>();
                for (File f : entries == null ? new File[0] : entries) {
                    if (f.isDirectory())
                        continue;
                    try {
                        list.add(new DormantLicense(f.getName(), Files.readAllBytes(f.toPath())));
                    } catch (IOException e) {
                        throw new DLFException("Cannot read license file " + f + ": " + e, 2L);
                    }
                }
                if (list.isEmpty())
                    throw new DLFException("No license file found in " + folder, 1L);
                return list;
            }
        };
    }

    public IDLFFactory getDlfFactory(final List<DormantLicense> licenses) {
        return new IDLFFactory() {
            public List<DormantLicense> getDLFList() throws DLFException {
                if (licenses == null || licenses.isEmpty())
                    throw new DLFException("No license file found", 1L);
                return licenses;
            }
        };
    }

    public SerialNumberChecker getSerialNumberChecker() {
        return new SerialNumberChecker();
    }
}
