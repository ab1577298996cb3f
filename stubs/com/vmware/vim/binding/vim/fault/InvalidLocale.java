// Stand-in for the vSphere binding library: the InvalidLocale fault of a vCenter login.
package com.vmware.vim.binding.vim.fault;

import com.vmware.vim.binding.vmodl.MethodFault;

public class InvalidLocale extends MethodFault {
    public InvalidLocale(String message) { super(message); }
}
