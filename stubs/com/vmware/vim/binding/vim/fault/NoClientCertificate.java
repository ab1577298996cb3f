// Stand-in for the vSphere binding library: the NoClientCertificate fault of a vCenter login.
package com.vmware.vim.binding.vim.fault;

import com.vmware.vim.binding.vmodl.MethodFault;

public class NoClientCertificate extends MethodFault {
    public NoClientCertificate(String message) { super(message); }
}
