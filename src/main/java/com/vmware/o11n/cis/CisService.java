package com.vmware.o11n.cis;

import java.net.URI;

public class CisService {
    public URI getCmUri() {
        return null;
    }

    public URI getLicensingServiceUrl(String cmUri) {
        return null;
    }
}
