// Stand-in for the vSphere binding library: the InvalidLogin fault of a vCenter login.
package com.vmware.vim.binding.vim.fault;

import com.vmware.vim.binding.vmodl.MethodFault;

public class InvalidLogin extends MethodFault {
    public InvalidLogin(String message) { super(message); }
}
