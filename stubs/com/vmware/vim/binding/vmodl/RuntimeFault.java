// Stand-in for the vSphere binding library: fault raised by the server for any call.
package com.vmware.vim.binding.vmodl;

public class RuntimeFault extends MethodFault {
    public RuntimeFault(String message) { super(message); }
}
