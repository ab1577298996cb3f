// Stand-in for the vSphere binding library: base of the faults a server call can raise.
package com.vmware.vim.binding.vmodl;

public class MethodFault extends RuntimeException {
    public MethodFault(String message) { super(message); }
}
