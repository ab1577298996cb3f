package com.vmware.o11n.cis;

import com.vmware.vim.binding.vim.ServiceInstanceContent;
import com.vmware.vim.binding.vim.UserSession;
import com.vmware.vim.binding.vim.fault.InvalidLocale;
import com.vmware.vim.binding.vim.fault.InvalidLogin;
import com.vmware.vim.binding.vim.fault.NoClientCertificate;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;

import java.net.URI;

public class VlsiHelper {
    public VlsiHelper(URI endpointUri) {
    }

    public static HttpConfiguration getHttpConfiguration() {
        return null;
    }

    public ServiceInstanceContent getServiceInstanceContent() {
        return null;
    }

    public boolean isLoggedIn() {
        return false;
    }

    public UserSession loginWithUsername(String userName, String password, String locale) throws InvalidLogin, InvalidLocale, NoClientCertificate {
        return null;
    }

    public UserSession loginInSSOAsSolution(SamlToken token) throws InvalidLogin, InvalidLocale {
        return null;
    }

    public void logout() {
    }

    public Object createStub(Class<?> type, ManagedObjectReference ref) {
        return null;
    }

    public void shutdown() {
    }
}
