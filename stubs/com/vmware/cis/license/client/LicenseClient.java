// Stand-in for the License Service client library: talks to the License Service stand-in server.
package com.vmware.cis.license.client;

import com.vmware.vim.binding.cis.license.Asset;
import com.vmware.vim.sso.client.SamlToken;

import java.security.Key;

public class LicenseClient {
    public void login(SamlToken token, Key key) {
    }

    public void logout() {
    }

    public SystemManagementService getSystemManagementService() {
        return null;
    }

    public class SystemManagementService {
        public Asset[] searchAssets(Object filter) {
            return null;
        }
    }
}
