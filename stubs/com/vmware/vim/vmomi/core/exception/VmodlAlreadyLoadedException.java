// Stand-in for the vSphere client library: a binding package was already loaded in this JVM.
package com.vmware.vim.vmomi.core.exception;

public class VmodlAlreadyLoadedException extends RuntimeException {
    public VmodlAlreadyLoadedException(String message) { super(message); }
}
