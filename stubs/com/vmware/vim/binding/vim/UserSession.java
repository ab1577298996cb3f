// Stand-in for the vSphere binding library: the session a vCenter login opens.
package com.vmware.vim.binding.vim;

public class UserSession {
    public final String userName;

    /**
     * The user name is a public field here, whereas the vSphere binding exposes it through
     * getUserName and carries more session details.
     */
    public UserSession(String userName) { this.userName = userName; }
}
