// Stand-in for the vSphere binding library: the caller's session lacks a privilege.
package com.vmware.vim.binding.vim.fault;

import com.vmware.vim.binding.vmodl.RuntimeFault;

public class NoPermission extends RuntimeFault {
    public NoPermission(String message) { super(message); }
}
